/*
 * Adapter that binds CallLogHistoryEntry items to recent-call rows, reusing row views through the
 * ViewHolder kept in each row's tag. A row becomes a load-more row, a grouped date header, or a
 * call row. A call row has time, identity or enriched-call text, a tappable call-type icon, the
 * caller name or call duration depending on displayMode, and a direction icon. The constructors
 * record the newest on-device entry per remote URI so getView animates the icon on that row only.
 * Display names come from contactCache, filled lazily per remote URI, with formatted URI usernames
 * as fallback.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;

import com.meldevo.beam.CallLogHistoryEntry;
import com.meldevo.beam.EnrichedCallDetailActivity;
import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import oblafen.Uri;
import oblafen.history.HistoryEntry;

public class RecentCallAdapter extends ArrayAdapter {

    private static final String LOG_TAG = RecentCallAdapter.class.getSimpleName();
    private final HashMap nameCache = new HashMap();
    /**
     * Keyed by remote URI; getDisplayName fills it with the looked-up Contact.
     */
    public final HashMap contactCache = new HashMap();
    /**
     * Maps a remote URI to its newest HistoryEntry among calls on this device; built only in the
     * constructors, so it reflects the list as passed in.
     */
    private final HashMap latestEntries = new HashMap();
    private int missedCallColor = -1;
    /**
     * 1 shows relative time or date and the name with call count; any other value shows clock time
     * and the call duration in place of the name.
     */
    private int displayMode = 1;
    final Context context;
    private final int layoutResource;
    private final String accountId;
    
    public RecentCallAdapter(Context context, int layout, List entries) {
        super(context, layout, entries);
        this.context = context;
        layoutResource = layout;
        accountId = OblafenController.getInstance().getLocalUserUri();
        missedCallColor = context.getResources().getColor(R.color.call_log_missed_call);
        // Every entry must be a CallLogHistoryEntry with a non-null historyEntry, since the scan
        // dereferences both.
        populateLatestEntries(entries);
    }

    public RecentCallAdapter(Context context, int layout, List entries, int displayMode) {
        super(context, layout, entries);
        this.context = context;
        this.displayMode = displayMode;
        layoutResource = layout;
        accountId = OblafenController.getInstance().getLocalUserUri();
        missedCallColor = context.getResources().getColor(R.color.call_log_missed_call);
        populateLatestEntries(entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecentCallAdapter$ViewHolder holder;
        // A fresh row is inflated with no parent and gets its holder as tag; a recycled row reuses
        // the holder, so a view property set on only some paths keeps the previous row's value on
        // the others.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResource, null);
            holder = new RecentCallAdapter$ViewHolder(convertView);
            convertView.setTag(holder);
        } else
        {
            holder = (RecentCallAdapter$ViewHolder)convertView.getTag();
        }
        ThemeWrapper.applyTextSize(getContext(), holder.nameText);
        CallLogHistoryEntry entry = null;
        // A failed getItem is printed and leaves entry null, in which case the row is returned as
        // it was.
        try {
            entry = (CallLogHistoryEntry)getItem(position);
        }
        catch (Throwable excep) {
            excep.printStackTrace();
        }
        Log.log(LOG_TAG, " getView: entry = ", entry);

        if(entry != null){
            // INVISIBLE keeps mainView's space in the layout while only the load-more text shows;
            // the early return skips all other binding.
            if (entry.isLoadMore) {
                holder.loadMoreText.setVisibility(View.VISIBLE);
                holder.mainView.setVisibility(View.INVISIBLE);
                holder.secondaryView.setVisibility(View.GONE);
                return convertView;
            }
            holder.loadMoreText.setVisibility(View.GONE);
            if(entry.isGrouped()){
                holder.secondaryView.setVisibility(View.VISIBLE);
                holder.mainView.setVisibility(View.GONE);
                String timeFormat = DateUtils.formatDateTime(context, entry.historyEntry.timestamp, DateUtils.FORMAT_ABBREV_WEEKDAY
                        | DateUtils.FORMAT_SHOW_DATE);
                // Today's group shows the localized today text; other days show abbreviated
                // weekday plus date.
                if(DateUtils.isToday(entry.historyEntry.timestamp))
                    holder.date2Text.setText(context.getString(R.string.keypad_call_log_today_text));
                else
                    holder.date2Text.setText(timeFormat);
            } else {

            holder.secondaryView.setVisibility(View.GONE);
            holder.mainView.setVisibility(View.VISIBLE);

            String timeFormat;
            // Mode 1 lets TimeFormatter choose time or date; other modes show only the clock time.
            if(displayMode ==1) {
                   timeFormat = TimeFormatter.formatTimeOrDate(getContext(), entry.historyEntry.timestamp);
            }else{
                timeFormat = DateUtils.formatDateTime(context, entry.historyEntry.timestamp, DateUtils.FORMAT_SHOW_TIME);
            }

                if(CustomerVariations.isEnterpriseVariant(BeamApp.getConfig())){
                    holder.dateText.setGravity(Gravity.RIGHT);
                    Log.log("RecentCallAdapter : getView : entry.entry.remoteDisplayName = ",entry.historyEntry.remoteDisplayName,",entry.entry.content3 = ",
                                           entry.historyEntry.fileSizeText);



                    // The identity label is read from fileSizeText: personal, corporate, or empty
                    // text when it is null or matches neither; the view stays visible in all three
                    // cases.
                    if((entry.historyEntry.fileSizeText != null) && TimeFormatter.isPersonalIdentity(entry.historyEntry.fileSizeText)){
                            holder.typeText.setText(getContext().getString(R.string.dailer_tab_personal));
                    }else if((entry.historyEntry.fileSizeText != null) && TimeFormatter.isCorporateIdentity(entry.historyEntry.fileSizeText)){
                            holder.typeText.setText(getContext().getString(R.string.dailer_tab_corporate));
                        }else{
                        holder.typeText.setText("");
                    }
                    holder.typeText.setVisibility(View.VISIBLE);
                  }else{
                    holder.typeText.setVisibility(View.GONE);
                }

            // The listener is cleared when there is no enriched object so a recycled row cannot
            // open the previous row's details.
            if (entry.enrichedCallObject!=null) {
                holder.enrichedLogoView.setVisibility(View.VISIBLE);
                holder.enrichedLogoView.setOnClickListener(new EnrichedCallDetailsClickListener(this, entry));
            } else {
                holder.enrichedLogoView.setVisibility(View.GONE);
                holder.enrichedLogoView.setOnClickListener(null);
            }

            // Joins up to three lines: title, subject with newlines turned into spaces, and a
            // priority label. For title "Lunch", subject "Meet\nnow" and priority 1 the lines are
            // "Lunch", "Meet now" and caller_priority item 2; the array index is priority + 1 and
            // priority 0 adds no label.
            String nameText="";
            if (entry.enrichedCallObject!=null && !TextUtils.isEmpty(entry.enrichedCallObject.title)) {
                nameText = entry.enrichedCallObject.title;
            }
            if (entry.enrichedCallObject!=null && !TextUtils.isEmpty(entry.enrichedCallObject.subject)) {
                if (!TextUtils.isEmpty(nameText)) {
                    nameText+="\n";
                }
                nameText+=entry.enrichedCallObject.subject.replaceAll("\n", " ");
            }
            if (entry.enrichedCallObject!=null && entry.enrichedCallObject.priority!=0) {
                if (!TextUtils.isEmpty(nameText)) {
                    nameText+="\n";
                }
                nameText += convertView.getContext().getResources().getStringArray(R.array.caller_priority)[entry.enrichedCallObject.priority + 1];
            }

            // Non-empty enriched text replaces the identity label and shows typeText even on
            // non-enterprise builds; empty text leaves typeText as set above.
            if (!TextUtils.isEmpty(nameText)) {
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setText(nameText);
            } 

            holder.dateText.setText(timeFormat);

            // MMS and group entries get the video icon and are dialed as video calls from the
            // icon.
            boolean isSpecialType = isSpecialCallType(entry.historyEntry);

            if (TimeFormatter.isCallOnThisDevice(context, entry.historyEntry.remoteUri)) {
                HistoryEntry latestEntry = (HistoryEntry)latestEntries.get(entry.historyEntry.remoteUri);
                // Only the row whose timestamp equals the newest on-device entry for this URI
                // glows; older rows for the same URI get the static icons below.
                if (latestEntry != null && latestEntry.timestamp == entry.historyEntry.timestamp) {

                    Log.log("RecentCallAdapter: getView: uri = ", entry.historyEntry.remoteUri);
                    if (TimeFormatter.isWiFiCallingActive()) {
                        holder.callTypeIcon.setImageResource(R.drawable.icon_call_log_type_wifi_call_glow);
                    } else {
                        holder.callTypeIcon.setImageResource(R.drawable.icon_call_log_type_call_glow);

                    }
                    // Each bind starts a new animation that RepeatAnimationListener restarts
                    // whenever it ends; the other branches call clearAnimation so a recycled row
                    // stops showing it.
                    Animation glow = AnimationUtils.loadAnimation(context, R.anim.active_call_glow);
                    RepeatAnimationListener repeatAnim = new RepeatAnimationListener(holder.callTypeIcon);
                    glow.setAnimationListener(repeatAnim);
                    holder.callTypeIcon.startAnimation(glow);
                } else {
                    holder.callTypeIcon.clearAnimation();
                    holder.callTypeIcon.setImageResource(isSpecialType ? R.drawable.icon_call_log_type_video_call
                            : TimeFormatter.isWiFiCallingActive() ? R.drawable.icon_call_log_type_wifi_call
                            : R.drawable.icon_call_log_type_call);
                }
            }
            else if (isSpecialType) {
                holder.callTypeIcon.clearAnimation();
                holder.callTypeIcon.setImageResource(R.drawable.icon_call_log_type_video_call);
            } else if (TimeFormatter.isWiFiCallingActive()) {
                holder.callTypeIcon.clearAnimation();
                holder.callTypeIcon.setImageResource(R.drawable.icon_call_log_type_wifi_call);
            }
            else {
                holder.callTypeIcon.clearAnimation();
                holder.callTypeIcon.setImageResource(R.drawable.icon_call_log_type_call);
            }
            // A new listener per bind carries this row's URI and video flag, replacing any from
            // the row's previous use.
            holder.callTypeIcon.setOnClickListener(new RecentCallAdapter$OnCallClickListener(entry.historyEntry.remoteUri, isSpecialType));

            int callcount = entry.getCallCount();
            String callername = getDisplayName(entry);

                 if(displayMode ==1){
                     // For example, a count of 3 for "Alice" shows "Alice (3)"; a count of 0 shows
                     // just the name.
                     if(callcount > 0){
                         holder.nameText.setText(  callername + " (" + String.valueOf(callcount)+ ")");
                      }else{
                          holder.nameText.setText(callername);
                   }
                 }
                else{

                         // content2 is read as seconds; if it is null or not a number the parse
                         // fails silently and 0 shows as "00:00".
                         Long durationSeconds = 0L;
                         try{
                             durationSeconds = Long.valueOf(entry.historyEntry.content2);
                          }
                         catch(Exception e){}
                         String durationText =DateUtils.formatElapsedTime(durationSeconds.longValue());
                         holder.nameText.setText(durationText);
                 }

            // Outgoing takes precedence; an incoming entry with the 4 bit of extraFlags set gets
            // the missed icon.
            if (entry.historyEntry.isOutgoing) {
                holder.callDirIcon.setImageResource(R.drawable.icon_outgoing_arrow);
            } else if ((entry.historyEntry.extraFlags & 4) != 0){
                holder.callDirIcon.setImageResource(R.drawable.icon_missed_call);
            } else {
                holder.callDirIcon.setImageResource(R.drawable.icon_incoming_arrow);
            }

            }

            Log.log("RecentCallAdapter: getView: entry.entry.content4 = ", entry.historyEntry.deferredUrl);
            // Runs for grouped header rows as well as call rows: a deferredUrl of "0" puts the
            // small Wi-Fi icon right of the name with 10 px right padding.
            if(entry.historyEntry.deferredUrl != null && entry.historyEntry.deferredUrl.equals(String.valueOf(0))){
                 holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_wifi_small, 0);
                 holder.nameText.setPadding(holder.nameText.getPaddingLeft(), holder.nameText.getPaddingTop(), 10, holder.nameText.getPaddingBottom());
            } else {
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }


        }

        return convertView;
    }

    // Keeps the newest entry per remote URI for calls that are on this device.
    private void populateLatestEntries(List entries) {
        // Clearing first makes repeated calls rebuild the map from scratch; an empty list leaves
        // it empty.
        latestEntries.clear();
        Iterator iterator = entries.iterator();
        do {
            if (!iterator.hasNext())
                break;
            CallLogHistoryEntry entry = (CallLogHistoryEntry)iterator.next();
            HistoryEntry historyEntry = entry.historyEntry;

            if (TimeFormatter.isCallOnThisDevice(context, historyEntry.remoteUri)) {
                // Only a strictly newer timestamp replaces the stored entry, so on equal
                // timestamps the earlier entry in the list is kept.
                if (!latestEntries.containsKey(historyEntry.remoteUri) || ((HistoryEntry)latestEntries.get(historyEntry.remoteUri)).timestamp < historyEntry.timestamp)
                    latestEntries.put(historyEntry.remoteUri, historyEntry);
            }
        } while (true);
    }

    private String getDisplayName(CallLogHistoryEntry entry) {
        // A lookup that throws is not cached and is retried on the next bind; a null result is
        // stored, but reads back as null and is retried too.
        Contact contact = (Contact)contactCache.get(entry.historyEntry.remoteUri);
        if (contact == null) {
            try {
                contact = ContactHelper.getContactByAndroidUri(getContext().getContentResolver(), new Uri(entry.historyEntry.remoteUri,entry.historyEntry.remoteDisplayName));
                contactCache.put(entry.historyEntry.remoteUri, contact);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String result;
        if (contact == null || contact.isUnknown) {
            // Unknown callers fall back to the username in the URI, with contact_unknown as its
            // default. A phone-number username is formatted by PhoneNumberUtils, falling back to
            // capitalizeUri when that returns null; other usernames are capitalized. A null, empty
            // or "null" username shows keypad_contact_unknown.
            String username = StyleHelper.usernameFromUri(entry.historyEntry.remoteUri, getContext().getString(R.string.contact_unknown));
            Log.log("CallHistoryActivity: getView unknow,  entry.remoteUri: ", entry.historyEntry.remoteUri, " username: ", username);
            if (username != null && !"null".equalsIgnoreCase(username) && username.length() != 0) {
                if (StyleHelper.isPhoneNumber(username)) {
                    result = PhoneNumberUtils.formatNumber(username);
                    if (result == null) {
                        result = StyleHelper.capitalizeUri(username);
                    }
                } else {
                    result = StyleHelper.capitalizeUri(username);
                }
            } else {
                result = getContext().getString(R.string.keypad_contact_unknown);
            }
        } else {
            result = contact.displayName;
        }

        return result;
    }

    public void clearCache() {
        // Only nameCache is cleared; contactCache keeps its contacts.
        nameCache.clear();
    }

    private static boolean isSpecialCallType(HistoryEntry entry) {
        return entry.type == HistoryEntry.TYPE_MMS || entry.type == HistoryEntry.TYPE_GROUP;
    }

    static class EnrichedCallDetailsClickListener
            implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the details of the entry captured when the row was bound, not the row's
            // current entry.
            adapter.context.startActivity(EnrichedCallDetailActivity.createIntent(adapter.context, clickedEntry));
        }

        final RecentCallAdapter adapter;
        final CallLogHistoryEntry entry;
        private final CallLogHistoryEntry clickedEntry;

        EnrichedCallDetailsClickListener(RecentCallAdapter adapter, CallLogHistoryEntry entry) {
            this.adapter = adapter;
            this.entry = entry;
            clickedEntry = entry;
        }
    }
}
