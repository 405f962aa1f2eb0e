/*
 * A screen for composing the extra content of an outgoing call: subject, an avatar picture,
 * location and a priority of -1, 0 or 1. It is opened through start or startForPhone, or by a DIAL
 * or CALL intent whose tel: data supplies the phone when no phone extra is given. onCreate runs
 * initialize before bindViews, since bindViews reads the contact and phone that initialize
 * resolves, then opens the call composer; the back key closes it again. User actions become
 * messages: location, done and priority changes go to mapHandler, which runs on a background
 * HandlerThread, while avatar changes go to uiHandler. The avatar comes from MediaChooserActivity,
 * is loaded by imageLoader, and reaches onLoaded through the ImageDiskLoader callback.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.tool.ImageDiskLoader;
import com.meldevo.utils.Log;
import com.meldevo.utils.NetworkMode;
import com.meldevo.utils.StyleHelper;

import java.io.File;

import oblafen.OblafenException;
import oblafen.callsharing.CallSharingService;

public class EnrichedCallEditProfileActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, ImageDiskLoader.Callback
{

    static final String TAG = EnrichedCallEditProfileActivity.class.getSimpleName();

    EditText subjectEdit;

    View avatarArea;

    ImageView eraseAvatarButton;

    private View locationLabel;

    ImageView locationButton;

    private ImageView doneButton;

    private ImageView importanceLowerButton;

    private ImageView importanceRaiseButton;

    private TextView importanceText;

    /**
     * Taken from EXTRA_PHONE, or else from the tel: data of a DIAL or CALL intent.
     */
    String phone;

    /**
     * Set only in initialize, when the launching action is ACTION_CALL.
     */
    private boolean isCall;

    /**
     * Set only in initialize, when the launching action is ACTION_DIAL.
     */
    private boolean isDial;

    /**
     * The increase and decrease buttons keep this at -1, 0 or 1; setPriority stores whatever value
     * it is given.
     */
    private int priority;

    /**
     * Holds the chosen picture's path under "image"; erasing the avatar removes that key.
     */
    Bundle extras;

    Uri nativeIntentUri;

    private Contact contact;

    GoogleMap map;

    /**
     * Set by onLoaded and cleared by erase; each change is followed by message 1 to uiHandler.
     */
    Bitmap avatarBitmap;

    ImageDiskLoader imageLoader;

    MarkerOptions markerOptions;

    NetworkMode mode = null;

    EditProfileUiHandler uiHandler;

    /**
     * Bound to the background looper created in initialize, so the messages it receives (1, 5 and
     * 6) are handled off the UI thread.
     */
    EditProfileWorkerHandler mapHandler;

    private String contactUid;

    /**
     * Kept so onDestroy can quit the background thread.
     */
    private Looper looper;


    /**
     * Unlike startForPhone, this adds no FLAG_ACTIVITY_NEW_TASK, so the sender should be an
     * activity.
     */
    public static void start(Context sender, NetworkMode mode, String phone, String contactUid){
        Intent intent = new Intent(sender,EnrichedCallEditProfileActivity.class);
        intent.putExtra("com.meldevo.beam.EXTRA_MODE", mode);
        intent.putExtra("EXTRA_PHONE", phone);
        intent.putExtra("EXTRA_CONTACT_UID", contactUid);

        sender.startActivity(intent);
    }

    public static void startForPhone(Context sender, String phone) {
        Intent intent = new Intent(sender, EnrichedCallEditProfileActivity.class);
        intent.putExtra("EXTRA_PHONE", phone);
        // startForPhone always sets MODE_CS.
        intent.putExtra("com.meldevo.beam.EXTRA_MODE", NetworkMode.MODE_CS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sender.startActivity(intent);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enriched_call_edit_profile);

        // Must come before bindViews, which reads contact and phone.
        initialize();

        bindViews();


        try {
            // Opens the composer for this phone; a failure is only printed and the screen still
            // shows. onKeyDown closes the composer when back is pressed.
            CallSharingService callSharingService = (CallSharingService)OblafenController.getInstance().getService("callplus");
            callSharingService.openCallComposer(phone);
        } catch (OblafenException e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {

        avatarArea = findViewById(R.id.avatar_area);
        avatarArea.findViewById(R.id.avatar_label).setOnClickListener(this);
        eraseAvatarButton = (ImageView) avatarArea.findViewById(R.id.erase_avatar);
        eraseAvatarButton.setOnClickListener(this);

        // The avatar starts in its "pick" state: label shown and value hidden.
        avatarArea.findViewById(R.id.avatar_label).setVisibility(View.VISIBLE);
        avatarArea.findViewById(R.id.avatar_value).setVisibility(View.GONE);
        avatarArea.findViewById(R.id.avatar).setOnClickListener(this);

        locationLabel = findViewById(R.id.location_label);
        locationLabel.setOnClickListener(this);


        subjectEdit = (EditText)findViewById(R.id.subject);

        doneButton = (ImageView) findViewById(R.id.done_btn);

        doneButton.setOnClickListener(this);

        locationButton = (ImageView)findViewById(R.id.location_btn);
        locationButton.setOnClickListener(this);

        importanceLowerButton = (ImageView)findViewById(R.id.importance_lower_btn);
        importanceLowerButton.setOnClickListener(this);
        importanceRaiseButton = (ImageView)findViewById(R.id.importance_raise_btn);
        importanceRaiseButton.setOnClickListener(this);
        importanceText = (TextView) findViewById(R.id.importance_txt);

        // The map stays hidden and the location label shown until a location is requested.
        findViewById(R.id.map_contenair).setVisibility(View.GONE);
        findViewById(R.id.location_label).setVisibility(View.VISIBLE);

        // The header shows the contact's name when one was resolved, otherwise the phone without
        // its country code, and it is hidden when there is no phone either.
        if (this.contact == null) {
            if (phone == null) {
               
                ((TextView)findViewById(R.id.contact_name)).setText("");
                ((TextView)findViewById(R.id.contact_name)).setVisibility(View.GONE);
            } else {
               
                ((TextView)findViewById(R.id.contact_name)).setText(StyleHelper.stripCountryCode(phone));
            }
        } else {
            ((TextView)findViewById(R.id.contact_name)).setText(contact.displayName);

            AvatarCache avatarCache = BeamApp.getAvatarCache();
            AvatarWrapper avatar = null;
            if (avatarCache != null) {
                avatar = avatarCache.getAvatar(contact.uid);
            }

            // The avatar is set only when the cache exists and holds a bitmap for this uid;
            // otherwise the layout's default image stays.
            if (avatar != null && avatar.bitmap != null) {
                ((ImageView)findViewById(R.id.contact_avatar)).setImageBitmap(avatar.bitmap);
            }
        }
    }


    private void initialize() {

        imageLoader = ImageDiskLoader.getInstance(this, EnrichedCallEditProfileActivity.class.getSimpleName(), 400);

        extras = new Bundle();

        phone = getIntent().getStringExtra("EXTRA_PHONE");
        NetworkMode m = (NetworkMode) getIntent().getSerializableExtra("com.meldevo.beam.EXTRA_MODE");
        // Missing mode extra falls back to MODE_PS.
        mode = (m == null ?NetworkMode.MODE_PS:m);

        contactUid = getIntent().getStringExtra("EXTRA_CONTACT_UID");

        Intent intent = getIntent();
        Log.logIntent(intent);

        final String action = intent.getAction();

        // A null action matches neither branch, so nativeIntentUri stays null.
        if (Intent.ACTION_DIAL.equalsIgnoreCase(action)) {
            isDial = true;
            nativeIntentUri = intent.getData();
        } else if (Intent.ACTION_CALL.equalsIgnoreCase(action)) {
            isCall = true;
            nativeIntentUri = intent.getData();
        }

        if (nativeIntentUri != null && this.phone == null) {
            // Drops the "tel:" prefix and URL-decodes the rest, so "tel:%2B123" becomes "+123";
            // this runs only when no phone extra was given.
            phone = Uri.decode(nativeIntentUri.toString().substring("tel:".length()));
        }


        // Lookup is by uid when one was passed, otherwise by the phone formatted as a SIP URI; any
        // exception there is printed and leaves contact null.
        if (this.contactUid != null) {
            contact = ContactHelper.getContactByUid(this.getContentResolver(), contactUid);
        } else {
            try {
                oblafen.Uri oblafenUri = new oblafen.Uri(ContactHelper.formatToSipUri(phone));
                contact = ContactHelper.getContactByAndroidUri(getContentResolver(), oblafenUri);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }


        Log.logDebug("EnrichedCallEditProfileActivity: initialize: action=", action, ", nativeIntentUri=", nativeIntentUri, ", mPhone=", this.phone, ", mEnrichedMode=", this.mode);

        uiHandler = new EditProfileUiHandler(this);


        // Background priority keeps this thread from competing with the UI; the thread lives until
        // onDestroy quits its looper.
        HandlerThread handlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();


        looper = handlerThread.getLooper();
        mapHandler = new EditProfileWorkerHandler(this, looper);


        this.map = ((SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.location_map)).getMap();
        map.getUiSettings().setZoomControlsEnabled(false);
        markerOptions = new MarkerOptions();
        // Marker options are prepared once with the other-person icon for later use on the map.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_otherperson));
    }

        @Override
        public void onClick(View v) {
        switch (v.getId()) {

            case R.id.location_btn:
            case R.id.location_label:
                 // The location button and the label both send message 5 to the worker.
                 mapHandler.sendEmptyMessage(5);
                break;

            case R.id.avatar:
              try {
                  // With no picture chosen the path is null, so File's constructor throws
                  // NullPointerException; the catch swallows it and the tap does nothing.
                  File image = new File(extras.getString("image"));
                  Intent imageIntent = new Intent( Intent.ACTION_VIEW);
                  imageIntent.setDataAndType(android.net.Uri.fromFile(image),"image/*");
                  startActivity(imageIntent);
              } catch (Throwable th) {
                 th.printStackTrace();
              }
               break;

            case R.id.avatar_label:
                Intent pickIntent = new Intent(this, MediaChooserActivity.class);
                pickIntent.putExtra("com.meldevo.client.EXTRA_SELECTION", new int[]{0, 1});
                // Request code 1 is the one onActivityResult handles.
                startActivityForResult(pickIntent, 1);
                break;


            case R.id.erase_avatar:
                extras.remove("image");
                avatarBitmap= null;
                // refresh the avatar on the UI thread
                uiHandler.sendEmptyMessage(1);
                break;


            case R.id.importance_lower_btn:
                decreasePriority();
                break;


            case R.id.importance_raise_btn:
                increasePriority();
                break;


            case R.id.done_btn:
                // Done only sends message 1 to the worker; the activity is not finished here.
                mapHandler.sendEmptyMessage(1);
                break;

            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Closes the composer, then falls through to the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
	            CallSharingService callSharingService = (CallSharingService)OblafenController.getInstance().getService("callplus");
	            callSharingService.closeCallComposer(phone);
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    final void setPriority(int priority) {
        this.priority = priority;
        // The button state follows the sign, so 5 selects raise just as 1 does, while
        // updatePriorityText leaves its text unchanged for such a value.
        if (priority <= -1) {
            importanceLowerButton.setSelected(true);
            importanceRaiseButton.setSelected(false);
        } else if (priority >= 1) {
            importanceLowerButton.setSelected(false);
            importanceRaiseButton.setSelected(true);
        } else {
            importanceLowerButton.setSelected(false);
            importanceRaiseButton.setSelected(false);
        }

         // pass the new priority to the worker thread
         Message message = mapHandler.obtainMessage();
         message.what = 6;
         message.obj = priority;
         mapHandler.sendMessage(message);

        updatePriorityText();
    }


    /**
     * Toggles between low and standard: -1 becomes 0, and 0 or 1 becomes -1; raise is always
     * cleared.
     */
    private void decreasePriority() {
        if (priority <= -1) {
            priority = 0;
            importanceLowerButton.setSelected(false);
        } else {
            priority = -1;
            importanceLowerButton.setSelected(true);
        }
        importanceRaiseButton.setSelected(false);
        
        updatePriorityText();

         Message message = mapHandler.obtainMessage();
         message.what = 6;
         message.obj = priority;
         mapHandler.sendMessage(message);

    }

    /**
     * Mirror of decreasePriority: 1 becomes 0, and -1 or 0 becomes 1; lower is always cleared.
     */
    private void increasePriority() {

        if (priority >= 1) {
            priority = 0;
            importanceRaiseButton.setSelected(false);
        } else {
            priority = 1;
            importanceRaiseButton.setSelected(true);
        }
        importanceLowerButton.setSelected(false);
        
        updatePriorityText();


         Message message = mapHandler.obtainMessage();
         message.what = 6;
         message.obj = priority;
         mapHandler.sendMessage(message);
    }


    /**
     * Values outside -1..1 match no case and keep the previous text.
     */
    private void updatePriorityText() {
        switch(priority) {
            case -1:
                importanceText.setText(R.string.enriched_call_priority_not_important);
                break;
            case 0:
                importanceText.setText(R.string.enriched_call_priority_standard);
                break;
            case 1:
                importanceText.setText(R.string.enriched_call_priority_important);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {

                    final String path = data.getStringExtra("com.meldevo.client.EXTRA_PATH");
                    // The path is stored before loading, so it stays in extras even if onFailed is
                    // called.
                    extras.putString("image", path);

                      imageLoader.getBitmap(path, this);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

  @Override
    public void onDestroy() {

        super.onDestroy();
        // Quitting the looper ends the worker thread; messages still queued for mapHandler are
        // dropped.
        looper.quit();
    }


    @Override
    public void onLoaded(String url, Bitmap b) {
        // Shares uiHandler's message 1 with erase, so both redraw the avatar from avatarBitmap.
        avatarBitmap = b;
        Message message = uiHandler.obtainMessage();
        message.what = 1;
        uiHandler.sendMessage(message);
    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {


       Message message = mapHandler.obtainMessage();
       message.what = 6;
       // Spinner positions map to priorities by subtracting 1: 0 becomes -1, 1 becomes 0 and 2
       // becomes 1.
       message.obj = position -1 ;
       mapHandler.sendMessage(message);



    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {


       // The same priority message is sent with a null object when nothing is selected.
       Message message = mapHandler.obtainMessage();
       message.what = 6;
       message.obj = null;
       mapHandler.sendMessage(message);


    }
}
