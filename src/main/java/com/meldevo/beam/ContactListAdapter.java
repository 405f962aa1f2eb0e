/*
 * Adapts contacts split into sections for a pinned-header list. sectionTitles gives the headers by
 * index, and sectionContacts maps the same index to that section's contact list. Each item row
 * reuses a RowHolder, fills the name and presence from the buddy list, and shows a cached avatar
 * or starts an AvatarLoadTask. Its badge comes from the owner fragment's selectedIds and
 * pendingIds maps. The UI cache, blocked URIs and presence mode are loaded in the constructor and
 * again from getItemView until they are set. Many steps log the time elapsed since getItemView
 * began.
 */
package com.meldevo.beam;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.PinnedHeaderListView.SectionedBaseAdapter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.BeamUiCache;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;

import java.util.ArrayList;
import java.util.List;

import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListService;
import oblafen.config.AppSettings;

class ContactListAdapter extends SectionedBaseAdapter
{
    /**
     * Maps a section index to a List of Contact; a missing entry counts as an empty section.
     */
    private final SparseArray sectionContacts;
    /**
     * Header strings by section index; the size of this list is the section count.
     */
    private final ArrayList sectionTitles;
    private final String unknownName;
    private final LayoutInflater inflater;
    private BeamUiCache uiCache;
    /**
     * Holds the HomeActivityPager.startTime for which the open-to-first-row time was last logged.
     */
    private long loggedStartTime;
    private ArrayList blockedUris;
    /**
     * Read from the controller once the user is ready; presence badges are computed only while it
     * is set.
     */
    private boolean rcs4PresenceMode;
    private boolean presenceDisabled;
    final ContactsFragment owner;

/**
 * Keeps the given section structures by reference and resolves the unknown-contact text once,
 * since every row needs it.
 */
ContactListAdapter(ContactsFragment fragment, Context context, int layoutResourceId, SparseArray contactsBySection, ArrayList titles, ArrayList contacts)
{
    super(context, layoutResourceId, contacts);
    inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    loggedStartTime = 0L;
    owner = fragment;
    sectionTitles = titles;
    sectionContacts = contactsBySection;
    unknownName = fragment.getString(R.string.contact_unknown);
    loadSettings();
}


/**
 * uiCache, blockedUris and rcs4PresenceMode are set only once the user is ready. When offline,
 * blockedUris becomes an empty list, so it is not fetched again while uiCache is set.
 */
private void loadSettings()
{
    AppSettings appsettings = BeamApp.getConfig();
    // presenceDisabled is set only when presence is not enabled in the configuration
    if (appsettings != null && appsettings.presenceEnabled)
    {
        presenceDisabled = false;
    } else
    {
        presenceDisabled = true;
    }
    if (BeamApp.isUserReady())
    {
        uiCache = BeamApp.getInstance().getCallbacks();
        blockedUris = new ArrayList();
        if (OblafenController.isOnline())
        {
            String[] blockedList = OblafenController.getInstance().getMessagingService().getBlockedList();
            int count = blockedList.length;
            for (int i = 0; i < count; i++)
            {
                blockedUris.add(blockedList[i]);
            }
        }
        rcs4PresenceMode = OblafenController.isRcs4PresenceMode();
    }
}


    @Override
    public View getItemView(int sectionIndex, int itemIndex, View itemView, ViewGroup viewgroup)
    {
        AvatarCache avatarcache;
        View view;
        RowHolder holder;
        long startTime;
        startTime = System.currentTimeMillis();
        // Runs loadSettings again while an earlier call found the user not ready.
        if (uiCache == null || blockedUris == null)
            loadSettings();
        // Logs the time since start once per startTime value.
        if (loggedStartTime != HomeActivityPager.startTime)
        {
            Log.logDebug("ContactsScreen: [PERF]: onCreate to getView: ", Long.valueOf(HomeActivityPager.elapsedSinceStart()));
            loggedStartTime = HomeActivityPager.startTime;
        }
        view = itemView;
        // Only newly inflated rows choose a layout by presenceEnabled, get a RowHolder and have
        // the theme text size applied; recycled rows keep all of this through their tag.
        if (itemView == null)
        {
            AppSettings appsettings = BeamApp.getConfig();
            if (appsettings.presenceEnabled)
            {
                view = inflater.inflate(R.layout.contacts_row, null);
            } else
            {
                view = inflater.inflate(R.layout.contacts_row_no_presence, null);
            }
            view.setTag(holder = new RowHolder());
            holder.badgeIcon = (ImageView)view.findViewById(R.id.contact_row_badge_icon);
            holder.divider = view.findViewById(R.id.contacts_row_divider);
            holder.avatar = (ImageView)view.findViewById(R.id.contact_row_avatar);
            holder.nameView = (TextView)view.findViewById(R.id.contact_row_name);
            ThemeWrapper.applyTextSize(getContext(), holder.nameView);
            Log.logDebug("ContactsScreen: getView: inflate=", Long.valueOf(System.currentTimeMillis() - startTime));
        } else {
            holder = (RowHolder)view.getTag();
        }
        Contact contact = getContact(sectionIndex, itemIndex);
        Buddy buddy = null;
        Log.logDebug("ContactsScreen: getView: contact.displayName duration=", contact.displayName);
        Log.logDebug("ContactsScreen: getView: buddyList duration=", Long.valueOf(System.currentTimeMillis() - startTime));
        // The buddy is looked up by the contact's URI from uiCache's uid map, and only when
        // presence is enabled. buddy stays null when the service is missing, and any exception is
        // only printed.
        if(BeamApp.getConfig().presenceEnabled){
            BuddyListService buddyListService;
            try {
                buddyListService = OblafenController.getInstance().getBuddyListService();
    
                if(buddyListService != null) {
                    BuddyList buddyList = buddyListService.getBuddyList();
                    String contactUri = (String) uiCache.getUidToUriMap().get(contact.uid);
                    // Drops the presence left on the contact before getBuddyFromList resolves it
                    // again.
                    contact.presenceInfo = null;
                    buddy = ContactHelper.getBuddyFromList(contact, contactUri, buddyList);
                    Log.logDebug("ContactsScreen: getView: getCachedPresenceInfo duration=", Long.valueOf(System.currentTimeMillis() - startTime));
                    Log.logDebug("ContactsScreen: getView: contactUri=", contactUri, ", contact.displayName=", contact.displayName, ", presenceInfo.displayName=", buddy.presenceDisplayName, ", tagline=", buddy.tagLine, ", status=", Integer.valueOf(buddy.presenceStatus));
                    TimeFormatter.refreshContactRow(null, view, buddy, contact, true);
                } 
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }


        // buddy may still be null here, for example when presence is off.
        holder.nameView.setText(StyleHelper.resolveBuddyName(buddy, contact.displayName, unknownName));
        holder.nameView.setCompoundDrawablePadding(0);
        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        Log.logDebug("ContactsScreen: getView: set name duration=", Long.valueOf(System.currentTimeMillis() - startTime));
        // On a cache miss, the row shows the default icon at once and an AvatarLoadTask replaces
        // it later. Before Honeycomb, execute is used. From Honeycomb on, the thread pool executor
        // is named explicitly so that several row loads run in parallel rather than one after
        // another.
        if (holder.avatar != null)
        {
            avatarcache = BeamApp.getAvatarCache();
            AvatarWrapper avatarwrapper = null;
            if (avatarcache != null)
            {
                avatarwrapper = avatarcache.getAvatar(contact.uid);
            }
            if (avatarwrapper == null)
            {
                Log.log("ContactsScreen: getView: setAvatar via Thread uid=", contact.uid);
                holder.avatar.setImageResource(R.drawable.contacts_icon_profile_black);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                {
                    new AvatarLoadTask(owner, holder, contact, buddy).execute(new Object[0]);
                } else
                {
                    new AvatarLoadTask(owner, holder, contact, buddy).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[0]);
                }
            } else
            {
                Log.log("ContactsScreen: getView: setAvatar via Cache  uid=", contact.uid);
                if (avatarwrapper.bitmap == null)
                {
                    holder.avatar.setImageResource(R.drawable.contacts_icon_profile_black);
                } else
                {
                    holder.avatar.setImageBitmap(avatarwrapper.bitmap);
                }
            }
        }
        Log.logDebug("ContactsScreen: getView: rcsEnabledUIDMap duration=", Long.valueOf(System.currentTimeMillis() - startTime));
        boolean rcsEnabled = owner.selectedIds.containsKey(contact.uid);
        int coolVoice;
        if (TimeFormatter.isCoolVoiceEnabled() && owner.pendingIds.containsKey(contact.uid))
        {
            coolVoice = 1;
        } else
        {
            coolVoice = 0;
        }
        // Presence badges are computed only in rcs4PresenceMode. presenceContact needs presence
        // enabled and a buddy of kind 0. presenceActive comes from the buddy itself, unless
        // flagUnknown lets OblafenController decide for presence contacts.
        boolean presenceActive = false;
        boolean presenceContact = false;
        if (rcs4PresenceMode)
        {
            if (!presenceDisabled && buddy != null && buddy.kind == 0)
            {
                presenceContact = true;
            } else
            {
                presenceContact = false;
            }
            Log.logDebug("ContactsScreen: getView: isPresenceContact duration=", Long.valueOf(System.currentTimeMillis() - startTime));
            presenceActive = buddy != null && buddy.isPresenceActive();
            if (presenceContact && owner.flagUnknown)
            {
                presenceActive = OblafenController.isBuddyAllowed(buddy.getUri());
            }
        }
        Log.logDebug("ContactsScreen: getView: isPresenceContact && isVipContact duration=", Long.valueOf(System.currentTimeMillis() - startTime), Boolean.valueOf(presenceContact), Boolean.valueOf(presenceActive));
        // Precedence: VIP markup for an active presence contact; no badge when neither rcsEnabled
        // nor coolVoice is set; otherwise a service icon.
        if (presenceContact && presenceActive)
        {
            holder.badgeIcon.setImageResource(R.drawable.icon_vip_markup);
            holder.badgeIcon.setVisibility(View.VISIBLE);
        } else
        if (!rcsEnabled && coolVoice == 0)
        {
            if (presenceDisabled)
            {
                holder.badgeIcon.setImageResource(R.drawable.contacts_row_arrow_down);
                holder.badgeIcon.setVisibility(View.GONE);
            } else
            {
                holder.badgeIcon.setVisibility(View.GONE);
            }
        } else
        {
            // The volte carrier profile wins. Otherwise both flags pick the combined icon,
            // coolVoice alone picks its own icon, and rcsEnabled alone picks the rcse icon.
            int badgeResource = "beammeto_volte".equals(BeamApp.getConfig().carrierProfile) ? R.drawable.icon_volte_beta
                    : rcsEnabled && coolVoice != 0 ? R.drawable.icon_contacts_coolvoice_rcse
                    : coolVoice != 0 ? R.drawable.icon_contacts_coolvoice : R.drawable.icon_rcse_contacts;
            holder.badgeIcon.setImageResource(badgeResource);
            holder.badgeIcon.setVisibility(View.VISIBLE);
        }
        // The last item of a section hides its divider. For example, in a 4-item section itemIndex
        // 3 hides it, while 0 to 2 show it.
        if (itemIndex == getCountForSection(sectionIndex) - 1)
        {
            holder.divider.setVisibility(View.GONE);
        } else
        {
            holder.divider.setVisibility(View.VISIBLE);
        }
        if (itemIndex == getCountForSection(sectionIndex) - 1)
        {
            holder.divider.setVisibility(View.GONE);
        } else
        {
            holder.divider.setVisibility(View.VISIBLE);
        }
        Log.logDebug("ContactsScreen: getView: duration=", Long.valueOf(System.currentTimeMillis() - startTime));
        return view;
    }

/**
 * Returns null when there are no titles. Otherwise sectionIndex must be within range.
 */
public String getSectionTitle(int sectionIndex)
{
    if (sectionTitles != null && sectionTitles.size() > 0)
    {
        return (String)sectionTitles.get(sectionIndex);
    } else
    {
        return null;
    }
}
/**
 * Returns null when the section has no list or itemIndex falls outside 0 to size minus 1. For
 * example, index 5 in a 5-item section returns null.
 */
public Contact getContact(int sectionIndex, int itemIndex)
{
    List list = (List)sectionContacts.get(sectionIndex);
    Log.log("ContactsScreen: ContactListRowAdapter: getItem: section =", Integer.valueOf(sectionIndex), " position =", Integer.valueOf(itemIndex), " sectionContactList.size() = ", Integer.valueOf(sectionContacts.size()));
    if (list != null)
    {
        if (itemIndex < 0 || itemIndex >= list.size())
        {
            return null;
        } else
        {
            return (Contact)list.get(itemIndex);
        }
    } else
    {
        return null;
    }
}

    @Override
    public long getItemIdForItem(int sectionIndex, int itemIndex)
    {
        return 0L;
    }

    /**
     * Sections are counted from the titles, so a title with no sectionContacts entry becomes an
     * empty section.
     */
    @Override
    public int getSectionCount()
    {
        int count;
        if (sectionTitles != null)
        {
            count = sectionTitles.size();
        } else
        {
            count = 0;
        }
        return count;
    }


    @Override
    public int getCountForSection(int sectionIndex)
    {
        List list = (List)sectionContacts.get(sectionIndex);
        int count;
        if (list == null)
        {
            count = 0;
        } else
        {
            count = list.size();
        }
        Log.log("ContactsScreen: ContactListRowAdapter: getCountForSection: section =", Integer.valueOf(sectionIndex), " count =", Integer.valueOf(count));
        return count;
    }

    /**
     * Recycles the header view and sets its title, which is null when there are no titles.
     */
    @Override
    public View getHeaderView(int sectionIndex, View convertView, ViewGroup viewgroup)
    {

    if (convertView == null)
    {
        convertView = inflater.inflate(R.layout.contacts_row_header, null);
    }
        ((TextView)convertView.findViewById(R.id.title)).setText(getSectionTitle(sectionIndex));
            return convertView;
    }

    /**
     * A section's item is its title, and the item at a position within it is its contact.
     */
    @Override
    public Object getSectionItem(int sectionIndex)
    {
        return getSectionTitle(sectionIndex);
    }

    @Override
    public Object getItemInSection(int sectionIndex, int itemIndex)
    {
        return getContact(sectionIndex, itemIndex);
    }

}
