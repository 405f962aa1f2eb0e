/*
 * Handles submitting the display name dialog: it closes the dialog, saves the text from the edit
 * field as the display name, and schedules a profile refresh.
 */
package com.meldevo.beam;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class ProfileEditSubmitListener implements View.OnClickListener {
    
    ProfileActivity activity;
    Dialog dialog;
    View editView;
    
    ProfileEditSubmitListener(ProfileActivity activity, Dialog dialog, View editView) {
        this.activity = activity;
        this.dialog = dialog;
        this.editView = editView;
    }

    /** Saves the entered display name */
    public void onClick(View view) {
        dialog.dismiss();
        
        String name = ((EditText)editView.findViewById(R.id.edit)).getText().toString();
        
        SettingsMoreActivity.saveDisplayName(activity, name);

        // The refresh runs 2000 ms later on the activity's handler, not at once.
        activity.handler.postDelayed(new RefreshProfileTask(activity), 2000); 
    }
}
