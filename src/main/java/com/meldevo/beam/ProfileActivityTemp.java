/*
 * Shows and edits the user's own profile card. onCreate builds a ContactCardInfo, wires the
 * bottom-bar buttons and places the card in the scroll view. onStart then either binds the vCard
 * passed as EXTRA_VCARD or posts a VCardLoadTask when none was passed. Close, save and back all go
 * through finishOrSave: when the card is modified it records pendingAction and asks the card to
 * confirm a save, and otherwise the screen finishes at once. onComplete, the ActionCallback hook,
 * posts a ProfileUpdateTask on the handler. onActivityResult writes a new photo URL into the vCard
 * and forwards picked contacts to a file transfer.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ContactCard.ContactCardListener;
import com.meldevo.beam.views.ContactCardInfo;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.portal.controllers.ControllerStateException;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalFailureException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.vcard.VCard;

public class ProfileActivityTemp extends OblafenActivity implements  OnClickListener, ContactCardListener, ActionCallback {

    /**
     * Set to true in onCreate before any view setup; it decides the title, the avatar visibility,
     * the share-area visibility and whether the share button gets a listener.
     */
    boolean isMyProfile;
    /**
     * Null when the caller passed no EXTRA_VCARD; onStart then hands loading to a background task.
     * updateVcardField and onActivityResult write into this object.
     */
    VCard vcard;
    Buddy buddy;
    /**
     * Remembers the requested action while the card confirms a save; it is set only in
     * finishOrSave, and only when the card reports changes.
     */
    private int pendingAction;
    private Button privacyButton;
    ContactCardInfo contactCard;

    /**
     * The intent carries no EXTRA_VCARD, so a screen opened this way loads its vCard in onStart.
     */
    public static void start(Activity origin) {
        Intent intent = new Intent(origin, ProfileActivityTemp.class);
        origin.startActivityForResult(intent, 4324);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vcard_extended);

        TimeFormatter.refreshBackToCallBar(this, this);

        Intent intent = getIntent();
        isMyProfile = true;

        vcard = (VCard)intent.getSerializableExtra("EXTRA_VCARD");
        // The card is created and initialized before setupProfileViews runs and before the privacy
        // button is looked up, because both read views from contactCard.getView().
        contactCard = new ContactCardInfo(this,this, this, true);
        contactCard.initialize();

        if (vcard != null) {
            ((Button) findViewById(R.id.vcard_save_button)).setText(getString(R.string.bottom_bar_save));
        }

        setupProfileViews();
        this.privacyButton = ((Button)this.contactCard.getView().findViewById(R.id.vcard_privacy_button));
        privacyButton.setOnClickListener(this);
        // MATCH_PARENT in both directions; RelativeLayout.ABOVE keeps the card above
        // the bottom bar.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_bar);
        ((ScrollView)findViewById(R.id.vcard_scrollview)).addView(this.contactCard.getView(), layoutParams);
        findViewById(R.id.vcard_close_button).setOnClickListener(this);
        findViewById(R.id.vcard_save_button).setOnClickListener(this);
        findViewById(R.id.vcard_save_button).setVisibility(View.VISIBLE);
        findViewById(R.id.vcard_save_button_sep).setVisibility(View.VISIBLE);
        findViewById(R.id.vcard_avatar).setOnClickListener(this);
        // The share button gets this activity as its listener only on the own profile; otherwise
        // its listener is cleared with null.
        findViewById(R.id.vcard_myprofile_share_myvcard).setOnClickListener(this.isMyProfile?this:null);
        // The share area is visible only when this is the own profile and the app config enables
        // vCard sharing.
        findViewById(R.id.share_vcard_area).setVisibility(this.isMyProfile&&BeamApp.getConfig().shareVcardEnabled?View.VISIBLE:View.GONE);
    }

    /**
     * Sets the title and the avatar visibility. It throws IllegalStateException unless isMyProfile
     * is set, so it must run after onCreate sets that flag.
     */
    private void setupProfileViews() {
        if (!this.isMyProfile) {
            throw new IllegalStateException(getString(R.string.profile_myself_error));
        }

        buddy = OblafenController.getInstance().getMyself();


        if (this.isMyProfile) { findViewById(R.id.vcard_add_button_layout).setVisibility(View.GONE);
}else if (buddy == null) {
            findViewById(R.id.vcard_save_button).setVisibility(View.GONE);
            findViewById(R.id.vcard_add_button_layout).setVisibility(View.VISIBLE);

        }
       TextView titleText = (TextView)findViewById(R.id.vcard_title_text);
        if (this.isMyProfile) {
            titleText.setText(getString(R.string.profile_my_profile));
            this.contactCard.getView().findViewById(R.id.vcard_template_avatar).setVisibility(View.VISIBLE);

            return;
        }


        this.contactCard.getView().findViewById(R.id.vcard_template_avatar).setVisibility(View.GONE);

        // Name fallback order: the buddy's resolved name, else the vCard FN value, else the
        // unknown-contact string.
        String name = buddy==null?vcard==null?getString(R.string.contact_unknown):vcard.getValue("FN"):StyleHelper.resolveBuddyName(buddy, null, getString(R.string.contact_unknown));

        titleText.setText(String.format(getString(R.string.profile_name), name));
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // With no vCard, a VCardLoadTask holding this activity is posted with no delay and this
        // method returns without binding; with a vCard, the card is bound right away.
        if (this.vcard == null) {
            ThreadManager.post(new VCardLoadTask(this), 0);
            return;
        }
        bindContactCard();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen with unsaved edits triggers the card's save confirmation with save
        // set to true.
        if (contactCard.isModified())
            contactCard.confirmSave(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like the save button, calling finishOrSave with action 1 and save true;
        // returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finishOrSave(1, true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key-up is consumed too, so the default back handling cannot finish the activity
        // around finishOrSave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.vcard_close_button) {
            finishOrSave(1, false);
        }else if (id == R.id.vcard_save_button) {
            finishOrSave(1, true);
        }else if (id == R.id.vcard_avatar) {
            // avatar clicks are not handled on this screen
        }else  if (id == R.id.back_to_call_btn) {
            TimeFormatter.openCallScreenDefault(this);
            finish();
        }else  if (id == R.id.vcard_myprofile_share_myvcard) {
            handler.post(new ProfileCheckTask(this));
        }
    }

    final void launchContactPicker() {
        ContactPickerBuilder pickerBuilder = new ContactPickerBuilder();
        pickerBuilder.rowMode = 1;
        pickerBuilder.listType = 5;
        pickerBuilder.maxSelection = 4327;
        pickerBuilder.requestCode = 2;
        ContactPickerActivity.launch(this, pickerBuilder);
    }

    /**
     * With unsaved changes it stores the action in pendingAction and lets the card confirm,
     * passing save through. Without changes it finishes directly, clearing the app caches first
     * only when action is 2. Example: close with no edits gives action 1, so the screen finishes
     * with no cache clearing.
     */
    private void finishOrSave(int action, boolean save) {
        if (contactCard.isModified()) {
            pendingAction = action;
            contactCard.confirmSave(save);
        } else {
            if (action == 2) {
                BeamApp.getInstance().clearCaches(this);
            }
            finish();
        }
    }

    @Override
    public void onComplete()
    {
        // The update task is posted only when a handler exists; with a null handler the completion
        // is dropped.
        if (this.handler != null) {
            this.handler.post(new ProfileUpdateTask(this));
            return;
        }
    }

   final void bindContactCard() {
        if (vcard != null) {
            // For the own profile the self buddy is fetched again at bind time rather than read
            // from the buddy field.
            Buddy shownBuddy = isMyProfile ? OblafenController.getInstance().getMyself() : buddy;
            this.contactCard.bindBuddy(shownBuddy, this.vcard);
        }
    }

    /**
     * A null or empty value removes the entry instead of storing an empty string; for example
     * ("FN", "") removes FN.
     */
    void updateVcardField(String entryName, String value) {
        if ((value == null) || (value.length() == 0)) {
            vcard.removeValue(entryName);
            return;
        }
        vcard.setValue(entryName, value);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap;

        // Request 100 carries a captured avatar: the photo URL goes into the vCard's PHOTO entry,
        // and the local file is decoded through decodeScaledFile with factor 2 for the avatar
        // view.
        if (requestCode == 100) {
            Log.log(new Object[]{"VcardActivity: resultCode=" + resultCode + ", OK=-1"});
            if (resultCode == RESULT_OK) {
                try {
                    String mLocalFilePath = data.getStringExtra("EXTRA_LOCAL_FILE");
                    String mPhotoUrl = data.getStringExtra("EXTRA_PHOTO_URL");

                    Log.log(new Object[]{"VCardActivity: setting photo url to: " + mPhotoUrl});

                    vcard.setValue("PHOTO", mPhotoUrl);

                    bitmap = UIController.decodeScaledFile(mLocalFilePath, 2);
                    ((ImageView) findViewById(R.id.vcard_avatar)).setImageBitmap(bitmap);
                } catch (Exception e) {
                    // Failures are logged and the avatar view is left unchanged; a PHOTO value set
                    // before the failure stays in the vCard.
                    Log.log("VCardActivity: failed to load captured avatar", e);
                }
            }
        }
        // Picked contact URIs arrive under EXTRA_CONTACT_PICKER_RESULT; a missing list is ignored.
        if ((requestCode == 4327) && (resultCode == RESULT_OK)) {
            ArrayList uris = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
            if(uris != null)
                sendToContacts(uris);
        }
    }

    /**
     * Only the first picked URI is used. It is wrapped in a one-element list and passed to
     * FileTransferActivity.startTransfer with the argument 6, after which this screen finishes.
     */
    private void sendToContacts(ArrayList uris) {
        try {
            Uri uri = (Uri)uris.get(0);
            if (uri != null) {
                ArrayList data = new ArrayList();
                data.add(uri);
                FileTransferActivity.startTransfer(this, data, 6, false, null);
                finish();
            }
        } catch (PortalFailureException e) {
            BeamDialog.showSdcardMissingDialog(this);
        } catch (ControllerStateException e) {
            e.printStackTrace();
           BeamDialog.showServiceUnavailableInCallDialog(this);
        }
    }
}
