/*
 * Binds group chat participants to group_chat_members_row rows. Each row is filled by
 * TimeFormatter.refreshContactRow, then gets an avatar from avatarCache, an optional status
 * tagline read from the contact's tag, and, at position 0, the user's own label and profile
 * avatar. Contact avatars are fetched once per uid for the adapter's lifetime.
 */
package com.meldevo.beam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.UIController;

import java.util.ArrayList;
import java.util.HashMap;

import oblafen.chat.RcsGroupChatParticipant;

class GroupChatMembersAdapter extends ArrayAdapter {
    final GroupChatMembersActivity activity;
    /**
     * Maps contact uid to an AvatarWrapper holding either the contact's bitmap or the default
     * avatar resource id.
     */
    private final HashMap avatarCache = new HashMap();
    private final boolean showTagline;
    /**
     * Profile avatar for row 0, built on first need and reused afterwards.
     */
    private Bitmap myProfileBitmap;

    public GroupChatMembersAdapter(GroupChatMembersActivity activity, Context context, int textViewResourceId,
                                   ArrayList objects, boolean showTagline) {
        super(context, textViewResourceId, objects);
        this.activity = activity;
        this.showTagline = showTagline;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows are reused as they are, so every field below is reset on each call, not
        // only on inflation.
        if (view == null) {
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.group_chat_members_row, null);
        }
        Contact contact = (Contact)getItem(position);
        TimeFormatter.refreshContactRow(null, view, ContactHelper.getBuddyForContact(contact), contact, false);

        // avatars are cached per contact
        ImageView iv = (ImageView) view.findViewById(R.id.contact_row_avatar);
        AvatarWrapper wrapper = (AvatarWrapper) avatarCache.get(contact.uid);
        // First sight of a uid fetches the avatar; later calls reuse the wrapper, so a changed
        // contact picture isn't shown until a new adapter is made.
        if (wrapper == null) {
            wrapper = new AvatarWrapper();
            avatarCache.put(contact.uid, wrapper);
            Bitmap bitmap = UIController.getContactRecordAvatar(contact, 1);
            if (bitmap == null) {
                wrapper.resourceId = UIController.getDefaultAvatarId(1);
            } else {
                wrapper.bitmap = bitmap;
            }
        }
        if (wrapper.bitmap == null) {
            iv.setImageResource(wrapper.resourceId);
        } else {
            iv.setImageBitmap(wrapper.bitmap);
        }

        TextView tv = (TextView) view.findViewById(R.id.contact_row_tagline);
        if (showTagline) {
            // With showTagline set, each contact's tag must be an RcsGroupChatParticipant, or this
            // cast throws.
            RcsGroupChatParticipant participant = (RcsGroupChatParticipant) contact.tag;
            String s = TimeFormatter.getParticipantStatusText(getContext(), participant);
            // Setting GONE explicitly matters because a recycled row may still show an earlier
            // participant's text.
            if (s == null) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(s);
                tv.setVisibility(View.VISIBLE);
                applyTaglineStyle(getContext(), participant, tv);
            }
        } else {
            tv.setVisibility(View.GONE);
        }

        // the first row shows the user's own profile
        if (position == 0) {
            tv = (TextView) view.findViewById(R.id.contact_row_name);
            String me = activity.getString(R.string.mylocation_me);
            tv.setText(me);
            // While the profile has no avatar this stays null, so the lookup repeats on each row-0
            // bind and the default avatar is shown meanwhile.
            if (myProfileBitmap == null) {
                Bitmap bitmap = BeamApp.getInstance().getProfile().getProfile().getAvatar();
                if (bitmap != null)
                    myProfileBitmap = UIController.makeAvatarForSize(bitmap, 1, 0.0F);
            }
            if (myProfileBitmap == null) {
                int drawable = UIController.getDefaultAvatarId(1);
                iv.setImageResource(drawable);
            } else {
                iv.setImageBitmap(myProfileBitmap);
            }
        }
        return view;
    }

    /**
     * A connectivityState of 2 gets bold italic in chat_activity_group_chat_mode_count; any other
     * state gets italic in chat_group_chat_icon_group.
     */
    private void applyTaglineStyle(Context c, RcsGroupChatParticipant participant, TextView tv) {
        tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        if (participant.connectivityState == 2) {
            tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            tv.setTextColor(c.getResources().getColor(R.color.chat_activity_group_chat_mode_count));
        } else {
            tv.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
            tv.setTextColor(c.getResources().getColor(R.color.chat_group_chat_icon_group));
        }
    }
}
