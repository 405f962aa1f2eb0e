/*
 * Shows the user's profile screen, with entry points to edit the profile, open settings and share
 * the profile vCard with contacts. onCreate only wires click listeners. onResume schedules a
 * WeakActivityTimerTask with no delay, and returning from the profile editor (request 1) schedules
 * one after 1000 ms. Sharing depends on the profile field: when it is set the contact picker
 * opens, and a result with request code 2 sends the built vCard to each picked contact's URI. The
 * buddy, watcher and service-caps callbacks only log.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.beam.views.ProfileHelper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.views.OnKeyboardEventListener;
import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;


public class ProfileVcardActivity extends OblafenActivity implements OnClickListener, TextView.OnEditorActionListener, OnKeyboardEventListener, ActionCallback {

    /**
     * When null, the share area shows the edit-profile toast instead of opening the picker.
     */
    MyProfile.Profile profile;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ProfileVcardActivity.class));
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Log.log(new Object[]{"ProfileVcardActivity: onCreate: "});
        setContentView(R.layout.profile_vcard_extended);

        TimeFormatter.refreshBackToCallBar(this, this);

        findViewById(R.id.profile_settings_area).setOnClickListener(this);

        findViewById(R.id.profile_share_myprofile_area).setOnClickListener(this);

        findViewById(R.id.profile_edit).setOnClickListener(this);
        findViewById(R.id.avater_photo_take_btn).setOnClickListener(this);
        findViewById(R.id.profile_name).setOnClickListener(this);

        findViewById(R.id.bottom_bar_close_button).setOnClickListener(this);


        Log.log(new Object[]{"ProfileVcardActivity: onCreate: mProfile = ", profile});

        // The edit button label is the edit menu-item string, lowercased with the default locale.
        String edit = this.getString(R.string.contact_card_menu_item_edit).toLowerCase();
        ((Button) findViewById(R.id.profile_edit)).setText(edit);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The task gets this activity and runs on the shared timer with no delay on every resume.
        TaskScheduler.getTimer().schedule(new WeakActivityTimerTask(this), 0L);
    }

    @Override
    public void onBuddiesUpdated(Buddy[] buddies) {
        Log.log(new Object[]{"ProfileVcardActivity: onBuddiesModified:"});
    }

    public void onProfileChanged(boolean paramBoolean, int paramInt) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onWatcherUpdate(Watcher[] watchers) {
        Log.log(new Object[]{"ProfileVcardActivity: onWatcherUpdate:"});
    }

    @Override
    public void onServiceCapsUpdated(boolean isMyself, Uri uri, int serviceCaps) {
        Log.log(new Object[]{"ProfileVcardActivity: onServiceCapsUpdated:"});

    }



    @Override
    public void onClick(View view) {
        int id;
        id = view.getId();
        if (id == R.id.bottom_bar_close_button) {
            finish();
        } else if (id == R.id.profile_share_myprofile_area) {
            if (this.profile != null) {
                ContactPickerBuilder pickerBuilder = new ContactPickerBuilder();
                pickerBuilder.rowMode = 0;
                pickerBuilder.requestCode = 8;
                pickerBuilder.listType = 7;
                pickerBuilder.maxSelection = 2;
                // the picked contacts come back in onActivityResult
                ContactPickerActivity.launch(this, pickerBuilder);
            } else {
                Toast.makeText(this, getString(R.string.profile_edit_profile_toast), Integer.MAX_VALUE).show();
            }
        } else if (id == R.id.back_to_call_btn) {
            TimeFormatter.openCallScreenDefault(this);
            finish();
        } else if ((id == R.id.profile_edit)||(id == R.id.avater_photo_take_btn)||(id == R.id.profile_name)) {
            ProfileHelper.openProfileEditor(this, 1);
        } else if (id == R.id.profile_settings_area) {
            BeamSettingsActivity.launch(this, false);
        }

    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
        // Returning false leaves editor actions to the default handling.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList uris;

        Log.log("ProfileVcardActivity: onActivityResult: requestCode =", Integer.valueOf(requestCode), " resultCode =", Integer.valueOf(resultCode));


        try {
            Log.log("ProfileVcardActivity: onActivityResult: mProfile =", profile);

            int count, i;
            // Returning from the editor schedules a refresh after 1000 ms, whatever the result
            // code.
            if (requestCode == 1) {
                TaskScheduler.getTimer().schedule(new WeakActivityTimerTask(this), 1000L);
            } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
                uris = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                count = uris.size();
                Log.log("ProfileVcardActivity: onActivityResult: count =", Integer.valueOf(count));
                if (uris != null && (count > 0)) {
                    String[] arrayOfString = new String[count];
                    for (i = 0; i < count; i++) {
                        arrayOfString[i] = ((Uri) uris.get(i)).getUri();
                    }
                    TimeFormatter.sendVcardToContacts(this, arrayOfString, MyProfile.getInstance(getApplicationContext()).buildVCard().toString(), false);
                    Toast.makeText(this, this.getString(R.string.profile_profile_send_toast), Integer.MAX_VALUE).show();
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onKeyboardChange(boolean isOpen, int keyboardHeight) {
        // no field of this screen reports keyboard changes
    }
}
