/*
 * Backs an expandable contact list in which each group is an ItemRecord and its children are that
 * group's Contact members. Group members and member counts are read lazily from the content
 * resolver the first time a group is sized or drawn, and are then kept on the ItemRecord. Each
 * child row combines the contact's buddy presence, blocked state, a cached or freshly read avatar,
 * and a badge. The badge is chosen from the owner fragment's selectedIds and pendingIds maps and
 * from the configuration. The blocked URI list is fetched once while online, and later child views
 * retry the fetch until it exists.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ItemRecord;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;

import java.util.ArrayList;

import oblafen.buddylist.Buddy;
import oblafen.config.AppSettings;

public class ContactGroupAdapter extends BaseExpandableListAdapter
{
    /**
     * Stays null until a load runs while online, and is never reloaded after that.
     */
    private ArrayList blockedUris;
    /**
     * Group records indexed by group position; the caller's list is kept by reference, not copied.
     */
    public final ArrayList groups;
    /**
     * True when the configuration enables presence; it is recomputed on every loadBlockedList
     * call.
     */
    private boolean presenceEnabled;
    final ContactsFragment owner;

    /**
     * Reads the presence flag right away and, if online, the blocked list as well.
     */
    public ContactGroupAdapter(ContactsFragment fragment, Context context, ArrayList groupRecords)
    {
        super();
        owner = fragment;
        groups = groupRecords;
        loadBlockedList();
    }

    /**
     * A missing configuration counts as presence disabled. When offline, blockedUris is left null
     * so that getChildView tries again.
     */
    private void loadBlockedList()
    {
        AppSettings appsettings = BeamApp.getConfig();
        if (appsettings != null && appsettings.presenceEnabled)
        {
            presenceEnabled = true;
        } else
        {
            presenceEnabled = false;
        }
        if (blockedUris == null && OblafenController.isOnline())
        {
            blockedUris = new ArrayList();
            String[] blockedList = OblafenController.getInstance().getMessagingService().getBlockedList();
            int count = blockedList.length;
            int index = 0;
            while (index < count)
            {
                blockedUris.add(blockedList[index]);
                index++;
            }
        }
    }

    /**
     * Only logs the id computed by the base class and returns it unchanged.
     */
    @Override
    public long getCombinedChildId(long groupId, long childId)
    {
        long combinedId = super.getCombinedChildId(groupId, childId);
        Log.log("MW2Groups getCombinedChildId groupId = ", Long.valueOf(groupId), ", childId", Long.valueOf(childId), ", id = ", Long.valueOf(combinedId));
        return combinedId;
    }

    /**
     * Relies on items having already been loaded by getChildrenCount for this group, since items
     * is only filled there.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return ((ItemRecord)groups.get(groupPosition)).items.get(childPosition);
    }

    /**
     * Child ids are just positions, so they are unique only within one group; getCombinedChildId
     * pairs them with the group id.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    /**
     * Fills itemrecord.items from the group members matching itemrecord.type on the first request,
     * so later calls and getChild reuse that list. The owner fragment must be attached, because
     * the content resolver comes from its activity.
     */
    @Override
    public int getChildrenCount(int groupPosition)
    {
        ItemRecord itemrecord = (ItemRecord)groups.get(groupPosition);
        if (itemrecord.items == null)
        {
            itemrecord.items = ContactHelper.getGroupMembers(owner.getActivity().getContentResolver(), itemrecord.type);
        }
        return itemrecord.items.size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewgroup)
    {
        // Retries the blocked-list load that was skipped while offline.
        if (blockedUris == null)
        {
            loadBlockedList();
        }
        LayoutInflater layoutinflater = (LayoutInflater)owner.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view is reused as it is, so the layout choice applies only to newly inflated
        // rows. presenceMode 1 picks contacts_row, and any other value picks the no-presence
        // layout.
        if (view == null)
        {
            if (owner.presenceMode == 1)
            {
                view = layoutinflater.inflate(R.layout.contacts_row, null);
            } else
            {
                view = layoutinflater.inflate(R.layout.contacts_row_no_presence, null);
            }
        }
        Contact contact = (Contact)getChild(groupPosition, childPosition);
        Buddy presenceInfo = ContactHelper.getBuddyForContact(contact);
        Log.logDebug("ContactsScreen: contact.displayName=", contact.displayName, ", presenceInfo.displayName=", presenceInfo.presenceDisplayName, ", tagline=", presenceInfo.tagLine);
        // In presence mode, the row's presence text and the three sns icons are set from the
        // buddy's snsMask entries 0, 1 and 2.
        if (owner.presenceMode == 1)
        {
            TimeFormatter.refreshContactRow(null, view, presenceInfo, contact, true);
            ContactsAdapter2.setSnsIconVisible(presenceInfo.snsMask[0], (ImageView)view.findViewById(R.id.contact_row_f_icon));
            ContactsAdapter2.setSnsIconVisible(presenceInfo.snsMask[1], (ImageView)view.findViewById(R.id.contact_row_g_icon));
            ContactsAdapter2.setSnsIconVisible(presenceInfo.snsMask[2], (ImageView)view.findViewById(R.id.contact_row_t_icon));
            view.findViewById(R.id.contact_row_name);
        }
        ImageView avatarView = (ImageView)view.findViewById(R.id.contact_row_avatar);
        TextView textview = (TextView)view.findViewById(R.id.contact_row_name);
        // StyleHelper picks the shown name from the buddy, the contact's display name and the
        // localized unknown-contact text.
        textview.setText(StyleHelper.resolveBuddyName(presenceInfo, contact.displayName, owner.getString(R.string.contact_unknown)));
        // Clears any compound drawables a recycled row may still carry before the blocked
        // indicator is applied.
        textview.setCompoundDrawablePadding(0);
        textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        TimeFormatter.showBlockedIndicator(owner.getActivity(), blockedUris, textview, contact);
        if (avatarView != null)
        {
            // Looks the avatar up in the shared cache by uid. On a miss, it reads the contact's
            // avatar synchronously on this thread and caches the result. A default-icon wrapper is
            // also cached when no bitmap exists, so later rows skip the read.
            AvatarCache avatarcache = BeamApp.getAvatarCache();
            AvatarWrapper avatarwrapper = null;
            if (avatarcache != null)
            {
                avatarwrapper = avatarcache.getAvatar(contact.uid);
            }
            if (avatarwrapper == null)
            {
                avatarwrapper = new AvatarWrapper();
                avatarwrapper.uid = contact.uid;
                // A failed avatar read is only printed, and the row then falls through to the
                // default icon.
                try
                {
                    avatarwrapper.bitmap = UIController.getContactRecordAvatar(contact, 1);
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                if (avatarwrapper.bitmap == null)
                {
                    avatarwrapper.resourceId = R.drawable.contacts_icon_profile_black;
                    avatarwrapper.type = 5;
                }
                if (avatarcache != null)
                {
                    avatarcache.putAvatar(avatarwrapper);
                }
            }
            // A wrapper without a bitmap is drawn from its resourceId instead.
            if (avatarwrapper.bitmap == null)
            {
                avatarView.setImageResource(avatarwrapper.resourceId);
            } else
            {
                avatarView.setImageBitmap(avatarwrapper.bitmap);
            }
        }
        ImageView badgeView = (ImageView)view.findViewById(R.id.contact_row_badge_icon);
        // rcsEnabled and coolVoice come from the uid being present in the owner's selectedIds and
        // pendingIds maps. coolVoice additionally requires the feature to be enabled.
        boolean rcsEnabled = owner.selectedIds.containsKey(contact.uid);
        boolean coolVoice;
        if (TimeFormatter.isCoolVoiceEnabled() && owner.pendingIds.containsKey(contact.uid))
        {
            coolVoice = true;
        } else
        {
            coolVoice = false;
        }
        boolean presenceContact;
        // presenceContact holds only when presence is disabled in the configuration, the buddy
        // exists and its kind is 0.
        if (!presenceEnabled && presenceInfo != null && presenceInfo.kind == 0)
        {
            presenceContact = true;
        } else
        {
            presenceContact = false;
        }
        // When flagUnknown is set, a presence contact must also be allowed by OblafenController;
        // in every other case allowed is true.
        boolean allowed = presenceContact && owner.flagUnknown ? OblafenController.isBuddyAllowed(presenceInfo.getUri()) : true;
        // Badge precedence: VIP markup for an allowed presence contact first. Otherwise, with
        // neither rcsEnabled nor coolVoice set, a down arrow appears only when presenceEnabled.
        // Otherwise a service icon is shown.
        if (presenceContact && allowed)
        {
            badgeView.setImageResource(R.drawable.icon_vip_markup);
            badgeView.setVisibility(View.VISIBLE);
        } else
        if (!rcsEnabled && !coolVoice)
        {
            if (presenceEnabled)
            {
                badgeView.setImageResource(R.drawable.contacts_row_arrow_down);
                badgeView.setVisibility(View.VISIBLE);
            } else
            {
                badgeView.setVisibility(View.GONE);
            }
        } else
        {
            AppSettings appsettings = BeamApp.getConfig();
            // The volte carrier profile overrides the other icons. Otherwise both flags pick the
            // combined icon, coolVoice alone picks its own icon, and rcsEnabled alone picks the
            // rcse icon. For example, rcsEnabled true and coolVoice false under another profile
            // gives icon_rcse_contacts.
            badgeView.setImageResource(appsettings != null && "beammeto_volte".equals(appsettings.carrierProfile) ? R.drawable.icon_volte_beta
                    : rcsEnabled && coolVoice ? R.drawable.icon_contacts_coolvoice_rcse
                    : coolVoice ? R.drawable.icon_contacts_coolvoice : R.drawable.icon_rcse_contacts);
            badgeView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    /**
     * Inflates a header once and caches its three views in a HeaderHolder tag, so recycled headers
     * skip the findViewById lookups.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewgroup)
    {
        LayoutInflater layoutinflater = (LayoutInflater)owner.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        HeaderHolder holder;
        if (view == null)
        {
            view = layoutinflater.inflate(R.layout.list_header, null);
            // The height comes from the header dimension resource.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, owner.getActivity().getResources().getDimensionPixelSize(R.dimen.contact_list_header_height)));
            holder = new HeaderHolder();
            holder.indicator = (ImageView)view.findViewById(R.id.indicator);
            holder.expandButton = (ImageView)view.findViewById(R.id.expandable_btn);
            holder.title = (TextView)view.findViewById(R.id.list_header_title);
            view.setTag(holder);
        } else
        {
            holder = (HeaderHolder)view.getTag();
        }
        ItemRecord group = (ItemRecord)getGroup(groupPosition);
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(group.label);
        // group.index serves as the cached member count, with -1 meaning not counted yet, so the
        // count is read only once. For example, label Family with 3 members shows FAMILY (3).
        if (group.index == -1)
        {
            group.index = ContactHelper.countGroupMembers(owner.getActivity().getContentResolver(), group.type);
        }
        stringbuilder.append(" (").append(group.index).append(")");
        holder.title.setText(stringbuilder.toString().toUpperCase());
        holder.title.setTypeface(null);
        // The indicator's selected state follows expansion. A new click listener bound to this
        // group's type replaces whatever listener the recycled view had.
        holder.indicator.setSelected(isExpanded);
        holder.expandButton.setOnClickListener(new GroupCardClickListener(owner, group.type));
        return view;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
}
