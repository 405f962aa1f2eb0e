/*
 * Click handler for contact card action rows. It runs the action or shows a dialog depending on
 * the action's status, the clicked view's id and config flags. The dialogs' yes callbacks lead
 * back through this listener: the video-disabled dialog starts a file transfer, and the invite
 * dialog calls sendInvitation. sendInvitation picks the URIs to invite, then opens a dialog
 * activity for one number or a number chooser for several.
 */
package com.meldevo.beam;

import android.text.TextUtils;
import android.view.View;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.Uri;

class ContactRowClickListener implements View.OnClickListener {
    final ContactAction action;
    final ContactCardFragment fragment;

    public ContactRowClickListener(ContactCardFragment fragment, ContactAction action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Log.logDebug("ContactCardFragment", ": onClick: action=", this.action.type);
        if (this.action.status == ContactStatus.online) {
            this.fragment.onActionSelected(this.action);
        } else if (this.action.status == ContactStatus.offline) {
            // An offline action still runs, except on the video call button while video dialogs
            // are enabled.
            if (v.getId() == R.id.video_call_btn && BeamApp.getConfig().videoCallDialogsEnabled) {
                showVideoDisabledDialog();
            } else {
                this.fragment.onActionSelected(this.action);
            }
        } else if (this.action.status == ContactStatus.disabled && v.getId() == R.id.video_call_btn && BeamApp.getConfig().videoCallDialogsEnabled) {
            // RCSE contacts get the video-disabled dialog; other contacts are offered an
            // invitation.
            if (fragment.isRcse()) {
                showVideoDisabledDialog();
            } else {
                showInviteDialog();
            }
        }
    }

    private void showVideoDisabledDialog() {
        BeamDialog.showYesNoDialog(this.fragment.getActivity(), new FileTransferCallBack(this), R.string.dialog_info, R.string.contact_card_video_call_disabled_dialog);
    }

    private void showInviteDialog() {
        String contact = this.fragment.contact.displayName;
        String app_name = UIController.getAppContext().getResources().getString(R.string.app_name);
        BeamDialog.showFormattedYesNoDialog(this.fragment.getActivity(), new InviteCallBack(this), R.string.dialog_info, R.string.contact_card_video_call_invite_contact_dialog, contact, app_name);
    }

    final void sendInvitation() {
        Log.log(new Object[]{"ContactCardFragment: onClick: invitation"});
        ArrayList uriList = null;
        boolean valid = true;
        // inviteAllNumbers takes precedence. With only inviteWithCountryCode set, the URIs are
        // filtered by filterByMcc and the invite is refused when countryPrefix is null or empty.
        if (BeamApp.getConfig().inviteAllNumbers) {
            uriList = this.fragment.buddyUris;
        } else if (BeamApp.getConfig().inviteWithCountryCode) {
            uriList = this.fragment.filterByMcc(this.fragment.buddyUris);
            valid = !TextUtils.isEmpty(this.fragment.countryPrefix);
        } else {
            uriList = this.fragment.buddyUris;
        }
        Log.log("ContactCardFragment: onActionSelected : action ACTION_SEND_INVITATION : ", uriList == null ? null : Integer.valueOf(uriList.size()));
        // One URI opens the dialog activity with that URI and the country prefix, or with an empty
        // string when the prefix is null. Two or more URIs open the number chooser. A null list,
        // an empty list or a refused prefix only logs.
        if (valid && uriList != null && uriList.size() >= 1) {
            if (uriList.size() == 1) {
                String countryCode = "";
                if (this.fragment.countryPrefix != null) {
                    countryCode = this.fragment.countryPrefix;
                }
                BeamDialogActivity.launch(UIController.getCurrentActivity(), 4, ((Uri) uriList.get(0)).getUri(), countryCode);
            } else {
                ChoosePhoneNumberActivity.startWithUrisFromFragment(this.fragment, uriList, this.fragment.getString(R.string.contact_card_entry_sms_invitation), 50);
            }
        } else {
            Log.log(new Object[]{"ContactCardFragment: onActionSelected : unexpected : country code is empty!"});
        }
    }
}
