/*
 * Handles confirmation of the compression choice dialog for a media preview. The first radio
 * button turns compression on and any other selection turns it off, and the fragment's flag and
 * checkbox image are updated to match. When the dialog's checkbox is ticked, the choice is also
 * stored as a default: under the video keys when previewType is 2, and under the picture key
 * otherwise.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.meldevo.oblafen.settings.PreferencesController;

class CompressionPreferenceListener implements DialogInterface.OnClickListener {
    
    MediaPreviewFragment owner;
    
    RadioGroup group;
    RadioButton[] buttons;
    CheckBox checkBox;
    
    CompressionPreferenceListener(MediaPreviewFragment owner, RadioGroup group, RadioButton[] buttons, CheckBox checkBox) {
        this.owner = owner;
        this.group = group;
        this.buttons = buttons;
        this.checkBox = checkBox;
    }

    public void onClick(DialogInterface dialog, int id) {
        // Matched by view id against buttons[0]. With nothing selected, RadioGroup returns -1,
        // which falls into the else branch and turns compression off.
        int selectedId = group.getCheckedRadioButtonId();

        if (selectedId == buttons[0].getId()) {
            owner.compressEnabled = true;
            owner.compressCheckBox.setImageResource(R.drawable.contact_picker_checked);
            
            // if video, then compress immediately
            if (owner.previewType == 2)
                owner.compressVideoFile();
        } else {
            owner.compressEnabled = false;
            owner.compressCheckBox.setImageResource(R.drawable.contact_picker_unchecked_white);
        }                   
        
        // The default is written only when the box is ticked. For previewType 2 it also stores
        // false under the offer key.
        if (checkBox.isChecked()) {
            if (owner.previewType == 2) {
                PreferencesController.setPreference(owner.getActivity().getApplicationContext(), "USER_PREF_VIDEO_COMPRESS_ENABLED_DEFAULT", owner.compressEnabled);
                PreferencesController.setPreference(owner.getActivity().getApplicationContext(), "USER_PREF_SHOW_OFFER_COMPRESSION_ACCREDITATION", false);
            } else {
                PreferencesController.setPreference(owner.getActivity().getApplicationContext(), "USER_PREF_PICTURE_COMPRESS_ENABLED_DEFAULT", owner.compressEnabled);
            }
        }
    }
}
