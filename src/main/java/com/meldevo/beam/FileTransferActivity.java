/*
 * Gets a file for one or more recipients and hands it off for sending, inside a transparent
 * activity that supports swipe. The static starters put the recipient list, an action code and
 * some flags into the launching intent, and onCreate reads them back. Only on a fresh creation,
 * onStart opens the picker, camera, recorder, file browser or contact list that the action code
 * selects. Each result reaches onActivityResult, which handles it at once or parks it until
 * onNetworkChanged replays it. Most results become a local path that preprocessFile sends to a
 * preview screen, and that screen's result (request code 7) builds the SendFileProcedure;
 * multi-recipient camera results go straight to sendFiles.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.st.android.mms.common.PduException;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.mms.SignInChecker;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ControllerStateException;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalFailureException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.service.mms.MessagingManager;
import com.meldevo.emoji.SendFileProcedure;
import com.meldevo.utils.Log;
import com.meldevo.utils.VCardUtils;
import com.meldevo.utils.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.device.DeviceQuirks;
import oblafen.ft2.FileTransferService;
import oblafen.presence.PresenceService;
import oblafen.vcard.VCard;

/**
 * Activity responsible to send a file which is attached by user.
 */
public class FileTransferActivity extends OblafenActivity {
    /**
     * True when the launch intent asked for image-share delivery, which createIntent allows only
     * for actions 1 and 4. It adds the lock-screen window flags, selects the image-share route in
     * sendFiles and makes shouldGoToConfirmScreen return false.
     */
    private boolean imageShare;
    /**
     * Recipients read from the intent as oblafen Uri objects. The routing checks read only element
     * 0, so with an empty list get(0) throws, and the outer catch in handleActivityResult then
     * finishes the activity.
     */
    ArrayList remoteUris;
    /**
     * Progress bar from the filetransfer layout; onCreate sets its range to 0..100.
     */
    private ProgressBar progressBar = null;

    /**
     * Intent extra keys shared by the static starters and onCreate; what createIntent and
     * startTransferToThread write must match what onCreate reads back.
     */
    public static final String EXTRA_ACTION = "EXTRA_ACTION";
    public static final String EXTRA_SHOW_CONFIMATION = "EXTRA_SHOW_CONFIMATION";
    public static final String EXTRA_GROUP_CHAT_SESSION = "EXTRA_GROUP_CHAT_SESSION";
    public static final String EXTRA_MMS_THREAD_ID = "EXTRA_MMS_THREAD_ID";

    public static final String IMAGE_SHARE = "IMAGE_SHARE";
    private static final String EXTRA_REMOTE_URI = "EXTRA_REMOTE_URI";

    /**
     * Request codes let handleActivityResult tell which launched screen produced a result, so each
     * value must stay distinct. REQUEST_CODE_VIEW_PICTURE (7) is the preview step that most paths
     * end in.
     */
    private static final int REQUEST_CODE_PICK_A_FILE = 2;
    private static final int REQUEST_CODE_VCARD = 3;
    static final int REQUEST_CODE_TAKE_PHOTO = 4;
    private static final int REQUEST_CODE_OPEN_PICTURE_GALLERY = 1;
    private static final int REQUEST_CODE_TAKE_PHOTO_NATIVE = 9988;
    private static final int REQUEST_CODE_VIEW_PICTURE = 7;
    private static final int REQUEST_CODE_TAKE_VIDEO = 5;
    private static final int REQUEST_CODE_PICK_A_FILE_NATIVE = 6;
    private static final int REQUEST_CODE_TAKE_VOICE = 9;
    private static final int REQUEST_CODE_TAKE_VOICE_NATIVE = 8;
    private static final int REQUEST_CODE_STORE_IMAGE = 9977;

    /**
     * Selectors for getOutputMediaFile that choose the file name prefix and extension.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;
    private static final int MEDIA_TYPE_AUDIO = 3;

    /**
     * Action code from the intent; it is 0 when the extra is absent. onStart maps each value from
     * 1 to 11 to one capture or pick screen and does nothing for 0.
     */
    int action;
    /**
     * Null for one-to-one sends. When set, sendFiles adds the files to that group session and then
     * opens the group chat.
     */
    String groupChatSessionId;
    /**
     * -1 means no MMS thread; any other value makes sendFiles send every path as MMS to that
     * thread.
     */
    private long mmsThreadId = -1;

    /**
     * True only for a fresh creation without saved state. It is reset on first use because onStart
     * runs again when the chooser returns, and the chooser must not open a second time.
     */
    private boolean pickMediaOnStart = true;
    /**
     * Carries the isSendtoMultiple flag and defaults to true when the extra is absent, as with
     * startTransferDefault.
     */
    private boolean showConfirmation = true;

    /**
     * Path from the last step. preprocessFile stores it before the preview result comes back, the
     * voice branches set it directly, and the non-confirm send branch clears it after use.
     */
    private String selectedFilePath;
    /**
     * Result parked by onActivityResult when neither readiness condition holds. Only one is held,
     * so a later unready result replaces it.
     */
    private FileTransferRequest pendingActivityResult;
    /**
     * Set when a picker fails to start. From then on every activity result is dropped, after the
     * screen lock has been released.
     */
    private boolean ignoreActivityResult;
    /**
     * Newest image or audio row id, recorded before the camera or sound recorder starts, so that
     * the new capture can be found later as a row with a larger id.
     */
    private long startRowId;

    /**
     * Path returned when the camera was started. When non-null, handleCapturedPhoto uses it
     * directly instead of querying the media store.
     */
    private String takePhotoPath;

    private ProgressDialog progressDialog;

    /**
     * The send procedure currently in progress, kept so that onVideoCompressed can forward a
     * compressed path to it.
     */
    private SendFileProcedure fileSender;

    /**
     * Builds the launch intent with the recipients, the action and the image-share flag. Only
     * actions 1 and 4 keep the caller's sendAsImageShare; any other action stores false, so
     * createIntent(ctx, uris, 5, true) stores IMAGE_SHARE=false. The list goes in as a parcelable
     * extra, and onCreate reads it back the same way.
     */
    public static Intent createIntent(Context context, ArrayList remoteUris, int action, boolean sendAsImageShare) {
        Intent intent = new Intent(context, FileTransferActivity.class);
        // only these actions can be sent as image share
        if (action == 1 || action == 4) {
            intent.putExtra(IMAGE_SHARE, sendAsImageShare);
        } else {
            Log.debug("FileTransferActivity getIntent");
            intent.putExtra(IMAGE_SHARE, false);
        }
        intent.putParcelableArrayListExtra(EXTRA_REMOTE_URI, remoteUris);
        intent.putExtra(EXTRA_ACTION, action);
        return intent;
    }

    /**
     * Same as startTransferToThread with no MMS thread (-1).
     */
    public static void startTransfer(Context context, ArrayList remoteUris, int action,
            boolean isSendtoMultiple, String groupChatSessionId) throws PortalFailureException, ControllerStateException {
        startTransferToThread(context, remoteUris, action, isSendtoMultiple, groupChatSessionId, -1);
    }

    /**
     * Runs the pre-launch checks, then starts the activity. If a check throws, startActivity is
     * never reached and the caller gets the exception.
     */
    public static void startTransferToThread(Context context, ArrayList remoteUris, int action,
            boolean isSendtoMultiple, String groupChatSessionId, long threadId) throws PortalFailureException, ControllerStateException {
        
        final Intent intent = createIntent(context, remoteUris, action, false);
        // Every action except 1 (image gallery) and 3 (video picker) gets the storage check.
        if (action == 9 ||
                action == 10 || 
                action == 4 || 
                action == 7 || 
                action == 8 || 
                action == 2 ||
                action == 5 ||
                action == 6 ||
                action == 11) {
            UIController.checkStorage();
        }

        // Only the recording actions 7, 8, 9 and 10 also get the call-restriction check.
        if(action == 9 || 
                action == 10 || 
                action == 7 ||
                action == 8) {
            UIController.checkCallRestriction();
        }
    
        // isSendtoMultiple is stored under the confirmation key, which onCreate reads into
        // showConfirmation.
        intent.putExtra(FileTransferActivity.EXTRA_SHOW_CONFIMATION, isSendtoMultiple);
        intent.putExtra(EXTRA_GROUP_CHAT_SESSION, groupChatSessionId);
        intent.putExtra(EXTRA_MMS_THREAD_ID, threadId);
        context.startActivity(intent);
        
    }

    /**
     * Starts the activity without any checks and asks for image share, which createIntent honours
     * only for actions 1 and 4. Confirmation, group session and thread keep onCreate's defaults:
     * true, null and -1.
     */
    public static void startTransferDefault(Context context, ArrayList remoteUris, int action) {
        context.startActivity(createIntent(context, remoteUris, action, true));
    }

    @Override
    public boolean supportsSwipe() {
        return true;
    }

    /**
     * Reads the launch parameters from the intent on every creation, a restore included, but arms
     * pickMediaOnStart only when there is no saved state. While online, recipients whose
     * serviceCaps is still 0 have their capabilities loaded, so the later hasServiceCap routing
     * checks can see them. Any exception from that loop is printed and creation goes on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pickMediaOnStart = savedInstanceState == null;
        Log.info("FileTransferActivity: onCreate: pickMediaOnStart=", pickMediaOnStart, ", savedInstanceState=", savedInstanceState);
        this.setContentView(R.layout.filetransfer);
        this.progressBar = (ProgressBar) this.findViewById(R.id.filetransfer_progress_bar);
        this.progressBar.setMax(100);
        final Intent intent = this.getIntent();
        // A missing action defaults to 0, and onStart dispatches nothing for 0.
        action = intent.getIntExtra(EXTRA_ACTION, 0);
        imageShare = intent.getBooleanExtra(IMAGE_SHARE, false);
        showConfirmation = intent.getBooleanExtra(EXTRA_SHOW_CONFIMATION, true);
        groupChatSessionId = intent.getStringExtra(EXTRA_GROUP_CHAT_SESSION);
        mmsThreadId = intent.getLongExtra(EXTRA_MMS_THREAD_ID, -1);
        Log.info("FileTransferActivity: onCreate: mmsThreadId=", mmsThreadId);

        remoteUris = intent.getParcelableArrayListExtra(EXTRA_REMOTE_URI);

        // Show over the lock screen and dismiss it
        if (imageShare) {
        	this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        	this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        Log.debug("FileTransferActivity: onCreate: buddyUri size :", remoteUris.size(), ", action=", action, " isSendTOMultiple ", showConfirmation);
        try {
            for (Uri uri : (ArrayList<Uri>) remoteUris) {
                Log.debug("FileTransferActivity: onCreate: uri=", uri.getUri(), ", caps=", uri.serviceCaps);
                // The load runs only when online and the caps are still 0; the log after it reads
                // serviceCaps again from the same object.
                if (OblafenController.isOnline() && uri.serviceCaps == 0) {
                    OblafenController.getInstance().getBuddyListService().loadServiceCaps(uri);
                    Log.debug("FileTransferActivity: onCreate: uri=", uri.getUri(), ", caps AFTER=", uri.serviceCaps);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.debug("FileTransferActivity: onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Dispatches on action once per fresh creation. The mapping is: 1 image gallery, 3 video
     * picker, 2 file browser at the public Music folder, 4 camera, 5 file browser, 6 contact
     * picker, 7 system video capture, 8 in-app video recorder unless the device quirk applies, 10
     * in-app audio recorder, 9 system sound recorder, 11 whiteboard.
     */
    @Override
    public void onStart() {
        super.onStart();

        Log.info("FileTransferActivity: onStart: pickMediaOnStart=", pickMediaOnStart);

        if (pickMediaOnStart) {
            pickMediaOnStart = false;

            // Unlock screen
            if (imageShare) {
                UIController.unlockScreen(this);
            }

            Log.info("FileTransferActivity: onStart: send intents...");
            if (action == 1) {
                openImagePicker();
            }  else if (action == 3) {
                openPicker("video/*");
            } else if (action == 2) {
                // The browser's result comes back under REQUEST_CODE_PICK_A_FILE, with the chosen
                // file in EXTRA_PICK_FILE_ABS_PATH.
                FileBrowserActivity.startWithPath(this, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath(),
                        REQUEST_CODE_PICK_A_FILE, 0);
            } else if (action == 4) {
                takePhotoAndSend();
            } else if (action == 5) {
                FileBrowserActivity.start(this, REQUEST_CODE_PICK_A_FILE, 0);
            } else if (action == 6) {
                // The picker settings are set as fields on the builder, and launchWithUris also
                // receives the current recipients.
                ContactPickerBuilder item = new ContactPickerBuilder();
                item.listType = 8;
                item.rowMode = 1;
                item.requestCode = 2;
                item.maxSelection = FileTransferActivity.REQUEST_CODE_VCARD;
                item.showSelf = false;
                ContactPickerActivity.launchWithUris(this, item, remoteUris);
            } else if (action == 7) {
                recordVideoAndSend();
            } else if (action == 8) {
                if (DeviceQuirks.isGtS5830mGroupWithTouch()) {
                    recordVideoAndSend();
                } else {
                    sendToVideoRecorder();
                }
            } else if (action == 10) {
                recordAudioAndSend();
            } else if (action == 9) {
                recordSoundAndSend();
            } else if (action == 11) {
                WhiteBoardActivity.start(this, 2);
            }

        }

    }

    /**
     * Replays the result that onActivityResult parked, without checking readiness again. The slot
     * is cleared afterwards so the same result is not handled twice.
     */
    @Override
    public void onNetworkChanged() {
        Log.info("FileTransferActivity: onServiceReady: onActivityResultCache=", pendingActivityResult);
        if (pendingActivityResult != null) {
            handleActivityResult(pendingActivityResult.requestCode, pendingActivityResult.resultCode,
                    pendingActivityResult.data);
            pendingActivityResult = null;
        }
    }

    /**
     * Maps the picker actions 1, 3 and 2 to image, video and audio MIME wildcards. Any other
     * action throws IllegalArgumentException; action 5, for example, throws.
     */
    public static String mimeTypeForAction(int action) {
        if (action == 1) return "image/*";
        if (action == 3) return "video/*";
        if (action == 2) return "audio/*";
        throw new IllegalArgumentException("only multimedium files can be opend in native picker, others use own picker");
    }

    /**
     * Records the newest image row id before the camera starts and keeps the path the camera
     * helper returns. handleCapturedPhoto later uses either that path or a row newer than
     * startRowId.
     */
    private void takePhotoAndSend() {


        startRowId = UIController.getLatestImageId(getContentResolver());
        
        Log.debug("FileTransferActivity shotPhotoAndSend: startMostRecentRowId=", startRowId);

        takePhotoPath = TimeFormatter.startTakePictureActivity(this, imageShare);
    
        Log.debug("FileTransferActivity shotPhotoAndSend: mCurrentTakePhotoPath=", takePhotoPath);
        
    }

    /**
     * Asks the system video capture for low quality (0) and a 20-second limit. The result returns
     * under REQUEST_CODE_TAKE_VIDEO, and its content Uri is resolved through
     * getPathFromContentUri.
     */
    private void recordVideoAndSend() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        takeVideoIntent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 0);
        takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20);
        startActivityForResult(takeVideoIntent, REQUEST_CODE_TAKE_VIDEO);
    }

    /**
     * Turns the recipients into plain Uri strings for the in-app recorder. Its result returns
     * under REQUEST_CODE_PICK_A_FILE_NATIVE, with the path in EXTRA_FILE_PATH.
     */
    private void sendToVideoRecorder() {
        ArrayList<String> remoteUriStrings = new ArrayList(remoteUris.size());
        for (Uri uri : (ArrayList<Uri>) remoteUris) {
            remoteUriStrings.add(uri.getUri());
        }

        VideoRecorderActivity.start(this, REQUEST_CODE_PICK_A_FILE_NATIVE, remoteUriStrings);
    }

    /**
     * Turns the recipients into strings for the in-app audio recorder, whose result under
     * REQUEST_CODE_TAKE_VOICE carries recordAudioPath. If the recorder cannot be started, the
     * activity finishes.
     */
    private void recordAudioAndSend() {
        try {
            ArrayList<String> remoteUriStrings = new ArrayList(remoteUris.size());
            for (Uri uri : (ArrayList<Uri>) remoteUris) {
                remoteUriStrings.add(uri.getUri());
            }

            AudioRecorderActivity.startForResult(this, REQUEST_CODE_TAKE_VOICE, remoteUriStrings);
        } catch (Exception e) {
            e.printStackTrace();
            this.finish();
        }
    }

    /**
     * Records the newest audio row id, then starts the system sound recorder with an output Uri.
     * When the recorder is cancelled, handleActivityResult compares the newest audio id with
     * startRowId to find a recording that was saved anyway. Any exception here finishes the
     * activity.
     */
    private void recordSoundAndSend() {
        try {

            startRowId = UIController.getLatestAudioId(getContentResolver());

            Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputMediaUri(MEDIA_TYPE_AUDIO));
            // On devices where the quirk check passes, the size limit is 1024*1024 bytes, which is
            // 1048576.
            if (DeviceQuirks.isNotCaymanDevice()) {
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024*1024l);
            }
            startActivityForResult(intent, REQUEST_CODE_TAKE_VOICE_NATIVE);
        } catch (Exception e) {
            e.printStackTrace();
            this.finish();
        }
    }

    private static android.net.Uri getOutputMediaUri(int type) {
        File fileToBeRecorded = getOutputMediaFile(type);
        Log.info("FileTransferActivity: getOutputMediaFileUri: fileToBeRecorded=", fileToBeRecorded);
        return android.net.Uri.fromFile(fileToBeRecorded);
    }

    /**
     * Builds a timestamped path in a MyCameraApp folder under public Pictures, creating that
     * folder but not the file. It returns null when the folder cannot be made or the type is
     * unknown. For example, audio at 14:03:05 gives AUD_<yyyyMMdd>_140305.mp3, and two calls in
     * the same second give the same name.
     */
    private static File getOutputMediaFile(int type) {

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.debug("FileTransferActivity: failed to create directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else if (type == MEDIA_TYPE_AUDIO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "AUD_" + timeStamp + ".mp3");
        } else {
            return null;
        }

        return mediaFile;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.debug("FileTransferActivity: onActivityResult: requestCode=", requestCode, ", resultCode=", resultCode, ", ignoreOnActivityResultEvent=", ignoreActivityResult);

        UIController.releaseScreenLock();

        if (ignoreActivityResult)
            return;

        boolean isInitialized = BeamApp.isInitialized();
        boolean isMinimumInitialized = BeamApp.isInitialized();
        boolean isConnected = OblafenController.isConnected();
        boolean isDefaultSmsApp = SignInChecker.isDefaultSmsApp(this);

        Log.debug("FileTransferActivity: onActivityResult: isInitialized=", isInitialized, ", isConnected=", isConnected, ", isMinimumInitialized=", isMinimumInitialized, ", isDefaultSmsApp=", isDefaultSmsApp);

        if (isDefaultSmsApp && isMinimumInitialized) {
            // Minimum initialized and default sms app, handle it now
            handleActivityResult(requestCode, resultCode, data);

        } else if (isConnected) {
            // Oblafen Service is ready, handle it now
            handleActivityResult(requestCode, resultCode, data);

        } else {
            // The Intent is kept by reference and read only when the result is replayed.
            pendingActivityResult = new FileTransferRequest();
            pendingActivityResult.requestCode = requestCode;
            pendingActivityResult.resultCode = resultCode;
            pendingActivityResult.data = data;

        }

    }

    /**
     * Dispatches on the request code. Picker, camera, browser and contact results become a local
     * path and go through preprocessFile to the preview, and the preview's result then creates the
     * SendFileProcedure. Multi-recipient camera results go straight to sendFiles. Any exception
     * that escapes a branch is printed and ends the activity.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        try {

            // True only when multi-recipient file transfer is enabled in config, confirmation was
            // requested, and this is not an image share.
            boolean goToConfirmScreen = shouldGoToConfirmScreen();

            Log.debug("FileTransferActivity handleOnActivityResult [requestCode=" + requestCode + ",resultCode=" + resultCode + ",action=" + action + ", addRecipient=" + goToConfirmScreen + "]");

            if (requestCode == REQUEST_CODE_VIEW_PICTURE) {
                if (resultCode == Activity.RESULT_OK) {
                    if (goToConfirmScreen) {
                        Log.debug("FileTransferActivity: handleOnActivityResult: goToAddRecipientScreen");
                        FileTransferListener listener = new FileTransferListener(this);
                        // Only the first recipient's capabilities choose the route. Capability 32,
                        // or 8388608 when FT over HTTP is available, goes to the first sender;
                        // otherwise MMS must be enabled or the activity just finishes.
                        if (((Uri) remoteUris.get(0)).hasServiceCap(32) || (OblafenController.isFtHttpAvailable() && (((Uri) remoteUris.get(0)).hasServiceCap(8388608)))) {
                            // Both confirm-screen senders force compression. They differ only in
                            // their last constructor flag: false for the capability route and true
                            // for the MMS route.
                            fileSender = new SendFileProcedure(this, listener, selectedFilePath, imageShare, true, false);
                            fileSender.setMode(SendFileProcedure.MODE_FORCE_COMPRESS);
                            fileSender.startSingleFile();
                        } else if (BeamApp.getConfig().mmsEnabled) {
                            fileSender = new SendFileProcedure(this, listener, selectedFilePath, imageShare, true, true);
                            fileSender.setMode(SendFileProcedure.MODE_FORCE_COMPRESS);
                            fileSender.startSingleFile();
                        } else {
                            Log.info("FileTransferActivity: handleOnActivityResult: unexpected case, finish");
                            finish();
                        }
                    } else {
                        Log.debug("FileTransferActivity: handleOnActivityResult: not goToAddRecipientScreen");
                        // A missing compress_file extra means compress, so MODE_FORCE_COMPRESS is
                        // the default. This branch reads extras, so it needs a non-null result
                        // intent.
                        boolean compress = imageReturnedIntent.getBooleanExtra("compress_file", true);
                        FileTransferReadyListener readyListener = new FileTransferReadyListener(this);
                        int mode = compress ? SendFileProcedure.MODE_FORCE_COMPRESS : SendFileProcedure.MODE_SKIP_COMPRESS;
                        // This branch takes the path from the preview's extra when it carries one,
                        // otherwise it keeps selectedFilePath. The confirm branch
                        // above uses the selectedFilePath stored by preprocessFile instead.
                        if (imageReturnedIntent.hasExtra("com.meldevo.beam.PreviewActivity.image_path")) {
                            selectedFilePath = imageReturnedIntent.getStringExtra("com.meldevo.beam.PreviewActivity.image_path");
                        }
                        Log.info("FileTransferActivity: handleOnActivityResult: filepath=", selectedFilePath);
                        
                        // isMms is true only when both MMS config flags are on and the stored
                        // USER_PREF_SEND_MMS_KEY value equals the first recipient's Uri string,
                        // ignoring case; "abc" matches "ABC".
                        String mmsNumber = null;
                        boolean isMms = false;
                        if(BeamApp.getConfig().mmsPreferenceEnabled && BeamApp.getConfig().mmsEnabled) {
                             mmsNumber = PreferencesController.getPreference(
                                    getContext(), "USER_PREF_SEND_MMS_KEY", null);
                             isMms = mmsNumber != null && mmsNumber.equalsIgnoreCase(((Uri) remoteUris.get(0)).getUri());
                        }
                        Log.info("FileTransferActivity: handleOnActivityResult: isMMS = ", isMms, ", isMmsEnabled = ", BeamApp.getConfig().mmsEnabled);
                        
                        // The first recipient lacks file-transfer capability when it has neither
                        // cap 32 nor cap 8388608 together with HTTP FT. In that case, or when
                        // isMms is true, MMS-enabled config gives a sender whose last flag is
                        // true; with MMS disabled, the flag is false. Example: cap 32 present and
                        // isMms false reaches the last else, with flag false.
                        if((!((Uri) remoteUris.get(0)).hasServiceCap(32)
                                && (!OblafenController.isFtHttpAvailable() || !((Uri) remoteUris.get(0)).hasServiceCap(8388608))) || isMms) { 
                            if (BeamApp.getConfig().mmsEnabled) {
                                fileSender = new SendFileProcedure(this, readyListener, selectedFilePath, imageShare, true, false, mode, true);
                                fileSender.startSingleFile();
                            } else {
                                Log.info("FileTransferActivity: handleOnActivityResult: unexpected case, send FT anyway");
                                fileSender = new SendFileProcedure(this, readyListener, selectedFilePath, imageShare, true, false, mode, false);
                                fileSender.startSingleFile();
                            }
                        } else {
                            fileSender = new SendFileProcedure(this, readyListener, selectedFilePath, imageShare, true, false, mode, false);
                            fileSender.startSingleFile();
                        }
                        // Cleared after the path is handed to the sender; the confirm branch above
                        // leaves selectedFilePath set.
                        selectedFilePath = null;

                    }
                } else {
                    // go back anyway
                    finish();
                }
            } else if (REQUEST_CODE_TAKE_PHOTO == requestCode) {
                // The result must carry both the recipients (EXTRA_RESULT_URIS) and the paths
                // (EXTRA_RETURN_SELECTED_FILE_PATH); if either is missing, the activity finishes.
                // The recipients are copied to a new list and all paths are sent through
                // sendFiles, without the preview.
                if (resultCode == RESULT_OK) {
                    final ArrayList<Uri> returnUris = imageReturnedIntent.getParcelableArrayListExtra("EXTRA_RESULT_URIS");
                    final ArrayList<String> filePaths = imageReturnedIntent.getStringArrayListExtra("EXTRA_RETURN_SELECTED_FILE_PATH");
                    if (returnUris == null || filePaths == null) {
                        finish();
                    } else {
                        ArrayList<Uri> remotes = new ArrayList<Uri>(returnUris.size());
                        for (Uri remote : returnUris) {
                            remotes.add(remote);
                        }
                        sendFiles(remotes, filePaths.toArray(new String[filePaths.size()]));
                    }
                } else {
                    // go back anyway
                    finish();
                }
            } else if (REQUEST_CODE_PICK_A_FILE == requestCode) {
                if (resultCode == RESULT_OK) {
                    // A null path ends the activity; otherwise the file goes to the preview.
                    final String filePath = imageReturnedIntent.getStringExtra("EXTRA_PICK_FILE_ABS_PATH");
                    Log.debug("FileTransferActivity: onActivityResult: filePath=", filePath);
                    if (filePath == null) {
                        finish();
                    } else {
                        preprocessFile(filePath);
                    }
                } else {
                    // go back anyway
                    finish();
                }
            } else if( requestCode == REQUEST_CODE_TAKE_PHOTO_NATIVE) {
                if (resultCode == RESULT_OK) {
                    Log.debug("FileTransferActivity: handleOnActivityResult : REQUEST_CODE_TAKE_PHOTO_NATIVE : BeamApp.getInstance().lastTakePhotoPath = ", BeamApp.getInstance().fileRoot);
                    // handleCapturedPhoto reads the photo from takePhotoPath, from the media store
                    // or from the intent's bitmap.
                    handleCapturedPhoto(imageReturnedIntent);
                } else {
                    // go back anyway
                    finish();
                }

            } else if ((requestCode == REQUEST_CODE_OPEN_PICTURE_GALLERY
                    || requestCode == REQUEST_CODE_STORE_IMAGE)) {
                // Gallery and video-picker results are resolved from the returned content Uri.
                // Uris from the com.google.android or com.sec.android providers are resolved on a
                // FilePathResolveThread behind the progress dialog; other providers go through
                // getPathFromUri on this thread. When the query gives no cursor but the Uri is
                // non-empty, a FilePathResolveRunnable thread does the work.
                if (resultCode == RESULT_OK) {
                    if (resultCode == RESULT_OK && imageReturnedIntent != null) {
                        android.net.Uri selectedImage = imageReturnedIntent.getData();
                        if (selectedImage == null) {
                            Log.debug("FileTransferActivity: selectedImage is NULL");
                            showErrorDialog(this, getString(R.string.dialog_error), this.getString(R.string.filetransfer_sent_file_failed));
                        }
                        if (selectedImage.toString().length() == 0) {
                            UIController.postMessage(this,getString(R.string.dialog_info), getString(R.string.beamdialog_gallery_invalid_intent), true);
                        } else {
                            String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };
                            // The cursor is opened only to learn whether the provider answers the
                            // query; it is closed below without any column being read.
                            final Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

                            Log.debug(imageReturnedIntent);

                            Log.info("FiletransferActivity: onActivityResult: selectedImage=", selectedImage);
                            if (selectedImage.toString().startsWith("content://com.android.gallery3d.provider")) {
                                selectedImage = android.net.Uri.parse(selectedImage.toString()
                                        .replace("com.android.gallery3d", "com.google.android.gallery3d"));
                            }

                            Log.info("FileTransferActivity: onActivityResult: cursor=", cursor);
                            if (cursor != null) {
                                cursor.moveToFirst();
                                cursor.close();
                                if (selectedImage.toString().startsWith(
                                        "content://com.google.android") || selectedImage.toString().startsWith(
                                                "content://com.sec.android")) {
                                    try {
                                        showProgressDialog();
                                        FilePathResolveThread picasaThread = new FilePathResolveThread(this, selectedImage);
                                        picasaThread.start();
                                    } catch (Exception e) {
                                        Log.error(e, "FileTransferActivity: failed to handle selected file");
                                        showErrorDialog(
                                                this, getString(R.string.dialog_error), this
                                                        .getString(R.string.filetransfer_sent_file_failed));
                                    }
                                } else {
                                    try {
                                        String filePath = getPathFromUri(this, selectedImage);
                                        Log.debug("FileTransferActivity: selected path = ", filePath);
                                        preprocessFile(filePath);
                                    } catch (Exception e) {
                                        Log.error(e, "FileTransferActivity: failed to handle selected file");
                                        showErrorDialog(
                                                this, getString(R.string.dialog_error), this
                                                        .getString(R.string.filetransfer_sent_file_failed));
                                    }
                                }
                            } else if (selectedImage != null && selectedImage.toString().length() > 0) {
                                // Try to resolve the file path in a new
                                // thread
                                showProgressDialog();
                                new Thread(new FilePathResolveRunnable(this, selectedImage)).start();
                            } else {
                                Log.info("FileTransferActivity: onActivityResult: unhandled case");
                                finish();
                            }

                        }
                    } else {
                        // go back anyway
                        finish();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // go back anyway
                    finish();
                }
            }else if (REQUEST_CODE_VCARD == requestCode) {
                // If the user picked themselves, their own vCard from the ContactManagementService
                // is written to a file. Otherwise only the first picked contact is used, and only
                // when its contactId is positive. Either file then goes through the preview.
                if (resultCode == RESULT_OK) {
                    Log.debug("FileTransferActivity: onActivityResult: vcard piced for : ");
                    final ArrayList<Uri> returnUris = imageReturnedIntent
                            .getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                    boolean isMyself = imageReturnedIntent.getBooleanExtra("EXTRA_IS_MYSELF_SELECTED",false);
                    if (isMyself) {
                        try {
                            PresenceService presence = (PresenceService) OblafenController.getInstance()
                                    .getService("ContactManagementService");
                            // The return value of writeVcardToFile is used as the path to preview,
                            // like any picked file.
                            preprocessFile(TimeFormatter.writeVcardToFile(presence.getMyVCard().toString()));
                        } catch (OblafenException e) {
                            Log.error(e, "FileTransferActivity: failed to handle selected file");
                            showErrorDialog(this, getString(R.string.dialog_error),
                                    this.getString(R.string.filetransfer_sent_file_failed));
                        } catch (IOException e) {
                            Log.error(e, "FileTransferActivity: failed to handle selected file");
                            showErrorDialog(this, getString(R.string.dialog_error),
                                    this.getString(R.string.filetransfer_sent_file_failed));
                        }

                    } else if (returnUris != null && returnUris.size() > 0) {
                        // A contactId of 0 or below ends the activity instead of loading a card.
                        long contactsId = returnUris.get(0).contactId;
                        Log.debug("FileTransferActivity: onActivityResult: vcard piced for :contactId  ", contactsId);
                        if (contactsId > 0) {
                            try {
                                // When loadVCard returns null, the error dialog is shown and the
                                // activity does not finish.
                                VCard vCard = VCardUtils.loadVCard(this.getContentResolver(), contactsId);
                                if (vCard != null) {
                                    Log.debug("FileTransferActivity: onActivityResult: vcard piced for :vcard  ", vCard == null ? "null "
                                            : vCard.toString());
                                    Log.debug("FileTransferActivity: onActivityResult: vcard piced send to   ", remoteUris.get(0));
                                    String path = TimeFormatter.writeVcardToFile(vCard.toString());
                                    preprocessFile(path);
                                } else {
                                    // not loaded anything
                                    Log.debug("FileTransferActivity: failed to handle selected file");
                                    showErrorDialog(this, getString(R.string.dialog_error),
                                            this.getString(R.string.filetransfer_sent_file_failed));
                                }
                            } catch (Exception e) {
                                Log.error(e, "FileTransferActivity: failed to handle selected file");
                                showErrorDialog(this, getString(R.string.dialog_error),
                                        this.getString(R.string.filetransfer_sent_file_failed));
                            }

                        } else {
                            // go back anyway
                            finish();
                        }
                    } else {
                        // go back anyway
                        finish();
                    }
                } else {
                    // go back anyway
                    finish();
                }
            } else if (REQUEST_CODE_TAKE_VIDEO == requestCode) {
                if (resultCode == RESULT_OK) {
                    android.net.Uri selectedVideo = imageReturnedIntent.getData();
                    // A null Uri or an empty path ends the activity; otherwise the DATA column
                    // gives the file path.
                    if (selectedVideo == null || TextUtils.isEmpty(selectedVideo.getPath())) {
                        finish();
                    } else {
                        try {
                            String videoPath = getPathFromContentUri(this, selectedVideo);
                            Log.debug("FileTransferActivity : onactivityresult: path ", videoPath);
                            preprocessFile(videoPath);
                        } catch (Exception e) {
                            Log.error(e, "FileTransferActivity: failed to handle selected file");
                            showErrorDialog(this, getString(R.string.dialog_error), this.getString(R.string.filetransfer_sent_file_failed));
                        }
                    }

                } else {
                    // finish anyway
                    finish();
                }

            } else if (REQUEST_CODE_PICK_A_FILE_NATIVE == requestCode) {
                if (resultCode == RESULT_OK) {
                    final String filePath = imageReturnedIntent.getStringExtra("EXTRA_FILE_PATH");
                    // A null or empty EXTRA_FILE_PATH ends the activity.
                    if (TextUtils.isEmpty(filePath)) {
                        finish();
                    } else {
                        preprocessFile(filePath);
                    }

                } else {
                    // finish anyway
                    finish();
                }

            } else if (REQUEST_CODE_TAKE_VOICE == requestCode) {
                if (resultCode == RESULT_OK) {
                    Bundle returnParameters = imageReturnedIntent.getExtras();

                    if (returnParameters != null) {
                        try {
                            // The path goes to selectedFilePath, and the result re-enters as a
                            // preview result, skipping the preview screen. Re-entering through
                            // onActivityResult rather than handleActivityResult repeats the
                            // readiness checks, so the send may be parked.
                            String recordAudioPath = returnParameters.getString("recordAudioPath");
                            Log.debug("FileTransferActivity : OnActivityResult: Internal Audio recorded: path=", recordAudioPath);
                            selectedFilePath = recordAudioPath;
                            onActivityResult(REQUEST_CODE_VIEW_PICTURE, resultCode, imageReturnedIntent);
                        } catch (Exception e) {
                            Log.error(e, "FileTransferActivity: failed to handle selected file");
                            showErrorDialog(this, this.getString(R.string.dialog_error),
                                    this.getString(R.string.filetransfer_sent_file_failed));
                        }
                    } else {
                        // finish anyway
                        finish();
                    }
                } else {
                    // finish anyway
                    finish();
                }
            } else if (REQUEST_CODE_TAKE_VOICE_NATIVE == requestCode) {
                if (resultCode == RESULT_OK) {
                    android.net.Uri selectedAudio = imageReturnedIntent.getData();
                    if (selectedAudio == null || TextUtils.isEmpty(selectedAudio.getPath())) {
                        finish();
                    } else {
                        try {
                            // The recorder's content Uri is resolved to a file path, the media
                            // scanner is asked to index it, and the result re-enters as a preview
                            // result, as with the in-app recorder.
                            String audioPath = getPathFromContentUri(this, selectedAudio);
                            Log.debug("FileTransferActivity : OnActivityResult: Audio recorded: path=", selectedAudio.getPath());
                            selectedFilePath = audioPath;
                            scanMediaFile(selectedFilePath);

                            onActivityResult(REQUEST_CODE_VIEW_PICTURE, resultCode, imageReturnedIntent);
                        } catch (Exception e) {
                            Log.error(e, "FileTransferActivity: failed to handle selected file");
                            showErrorDialog(this, getString(R.string.dialog_error), this.getString(R.string.filetransfer_sent_file_failed));
                        }
                    }
                } else {

                    // A non-OK result may still leave a new recording, so the newest audio row is
                    // taken if its id is above startRowId. With startRowId 40 and latest 41, row
                    // 41 is used; if the latest is still 40, nothing is found and the activity
                    // finishes.
                    String audioPath = null;
                    
                    long latestId = UIController.getLatestAudioId(getContentResolver());
                    
                    if(latestId > startRowId) {
                    
                        audioPath = UIController.getAudioPath(getContentResolver(), latestId);
                    }
                    
                    Log.debug("FileTransferActivity: most recent sound path: ", audioPath);
                    
                    if (audioPath != null) {
                        // A .3gp recording is first copied to .m4a.
                        audioPath = fixAudioFilePath(audioPath);
                        Log.debug("FileTransferActivity: selected path = ", audioPath);
                        preprocessFile(audioPath);
                    } else {
                        finish();
                    }
                    

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Connects a MediaScannerConnection whose client is a MediaScanClient for the given path, and
     * keeps the connection in the mediaScanner field.
     */
    public void scanMediaFile(String filePath) {
        mediaScanner = new MediaScannerConnection(FileTransferActivity.this,
                new MediaScanClient(this, filePath));
        mediaScanner.connect();
    }

    /**
     * The latest scanner connection; each scanMediaFile call replaces it.
     */
    MediaScannerConnection mediaScanner = null;

    /**
     * Finds the captured photo's path in one of three ways. With takePhotoPath set, the file is
     * inserted into the media store, ignoring any failure, and then previewed. Without it, a
     * startRowId of 0 uses BeamApp's fileRoot, and an image row newer than startRowId gives that
     * row's path. Otherwise the intent's bitmap is saved. Any failure shows the error dialog.
     */
    private void handleCapturedPhoto(Intent imageReturnedIntent) {
        try {
            String filePath = null;
            Log.debug("FileTransferActivity: handleCapturedPhoto : mCurrentTakePhotoPath = ", takePhotoPath);
            Log.debug("FileTransferActivity: handleCapturedPhoto : imageReturnedIntent = ", imageReturnedIntent);

            if (takePhotoPath == null) {

                long recentRowId = UIController.getLatestImageId(getContentResolver());
                
                // Example: startRowId 120 and recentRowId 121 use row 121's path; recentRowId 120
                // leaves filePath null and falls through to the bitmap.
                if (startRowId == 0) {
                    filePath = BeamApp.getInstance().fileRoot;
                } else if(recentRowId > startRowId){
                
                    filePath = UIController.getImagePath(getContentResolver(), recentRowId);
                }
                
                Log.debug("FileTransferActivity: most recent photo path: ", filePath, ", recentRowId=", recentRowId);
                
                if (filePath == null) {
                    // Fallback: the bitmap in the camera's "data" extra is inserted into the media
                    // store, and the content Uri string it returns is resolved through
                    // getPathFromUri.
                    Bitmap bitmap = (Bitmap) imageReturnedIntent.getExtras().get("data");
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
                    filePath = getPathFromUri(this, android.net.Uri.parse(path));
                }
                Log.debug("FileTransferActivity: selected path = ", filePath);
                preprocessFile(filePath);

            } else {
                try {
                    MediaStore.Images.Media.insertImage(getContentResolver(), takePhotoPath, null, null);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                preprocessFile(takePhotoPath);
                // Cleared so a later capture result does not reuse this path.
                takePhotoPath = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            showErrorDialog(this, this.getString(R.string.dialog_error), this.getString(R.string.filetransfer_sent_file_failed));
        }
    }

    /**
     * Copies a .3gp recording to a sibling .m4a and returns the new path only if the copy
     * succeeds; /x/rec.3gp becomes /x/rec.m4a. Other extensions, null, a failed copy or any
     * exception return the input unchanged.
     */
    private String fixAudioFilePath(String path) {
        try {
            if(path != null) {
                if(path.endsWith(".3gp")) {
                    
                    String newPath = path.substring(0,path.length()-4) + ".m4a";
                    
                    if(UIController.copyFile(new File(path), new File(newPath))) {
                        Log.info("FileTransferActivity: fixAudioFilePath: copied ", path, " to ", newPath);
                        path = newPath; 
                    }
                    
                } 
            }
            
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        return path;
    }

    /**
     * Reads the DATA column from the first row. Uris of the com.google.android.gallery3d authority
     * give null. A missing cursor with a non-empty Uri throws the localized not-supported message,
     * and a missing cursor with an empty Uri string gives an empty string. Checked exceptions are
     * rethrown unchecked through sneakyThrow.
     */
    public static String getPathFromUri(Activity activity, android.net.Uri uri) {
        try {
            String filePath = null;
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            final Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
            try {
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                    if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                        // gallery3d content is not resolved to a path here
                    } else {
                        filePath = cursor.getString(columnIndex);
                    }
                } else if (uri != null && uri.toString().length() > 0) {
                    throw new Exception(activity.getString(R.string.filetransfer_picasa_not_supported));
                } else {
                    filePath = "";
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return filePath;
        } catch (Throwable e) {
            // sneakyThrow never returns; the throw in front lets the method end without a return
            // statement.
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads the DATA column of the first row. Unlike getPathFromUri, it has no provider special
     * cases, and its callers catch its exceptions.
     */
    public static String getPathFromContentUri(Context context, android.net.Uri contentUri) {
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        final Cursor cursor = context.getContentResolver().query(contentUri, filePathColumn, null, null, null);
        String filePathByCursor = null;
        try {
            cursor.moveToFirst();
            filePathByCursor = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return filePathByCursor;
    }

    /**
     * Worked cases: config on, showConfirmation true and imageShare false give true; the same with
     * imageShare true gives false; config off gives false whatever the flags.
     */
    private boolean shouldGoToConfirmScreen() {
        boolean addRecipient = BeamApp.getConfig().fileTransferToMultiRecipientsEnabled
                && showConfirmation;

        Log.debug("FileTransferActivty isGoToConfirmScreen [isFileTransferToMultiRecipientsEnabled=" + BeamApp.getConfig().fileTransferToMultiRecipientsEnabled
                + ", isSendToMultiple=" + showConfirmation + "]");

        // The ternary reduces to addRecipient && !imageShare.
        return addRecipient && imageShare ? !imageShare : addRecipient;

    }

    /**
     * Opens the preview for the path with request code 7 and records the path. The preview's
     * result comes back to handleActivityResult, where the confirm branch sends selectedFilePath
     * and the other branch may replace it with the preview's image_path extra.
     */
    final void preprocessFile(final String filePath) {
        Log.debug("FileTransferActivity: preprocessFile : filepath = ", filePath, ", isSendTOMultiple = ", showConfirmation);
        PreviewActivity.show(this, REQUEST_CODE_VIEW_PICTURE, filePath, showConfirmation, remoteUris);
        selectedFilePath = filePath;
    }

    /**
     * Sends each path by one of three routes: to an MMS thread when mmsThreadId is set, as an
     * image share to every recipient when imageShare is on, or else by file transfer. Afterwards
     * the chat screen that fits opens and the activity finishes. Any exception skips finish() here
     * and posts the send-failed message instead.
     */
    void sendFiles(ArrayList remoteUris2, String[] filePaths) {
        Log.debug("FileTransferActivity: sendFile:  sendAsImageShare =", imageShare, " uri =", remoteUris2 != null ? remoteUris2.size() : null, " file = ", filePaths[0], " groupChatSessionId =", groupChatSessionId);
        boolean success = false;
        // Fetched before the try, so a failure here does not produce the send-failed message.
        FileTransferService fileService = OblafenController.getInstance().getFt2Service();
        try {
            
            Log.debug("FileTransferActivity: sendFile:  mmsThreadId = ", mmsThreadId, ", sendAsImageShare = ", imageShare);
            if(mmsThreadId != -1) {
                for (String path : filePaths) {
                    try {
                        MessagingManager.peekInstance().sendMmsToThread(mmsThreadId, path, null);
                    } catch (PduException e) {
                        throw e;
                    }
                }
            } else if (imageShare) {
                for (String path : filePaths) {
                    for (Uri remoteUri : (ArrayList<Uri>) remoteUris2) {
                        OblafenController.getInstance().sendImageShare(remoteUri.getUri(), path);
                        ContactHelper.touchContactsByUri(this.getContentResolver(), remoteUri);
                    }
                }
            } else {
                // Each recipient's contact is touched, and its Uri string is collected in the same
                // order as remoteUris2, so index 0 matches get(0) below.
                String[] remoteUris = new String[remoteUris2.size()];
                int dstLength = remoteUris2.size();
                for (int i = 0; i < dstLength; ++i) {
                    ContactHelper.touchContactsByUri(this.getContentResolver(), (Uri) remoteUris2.get(i));
                    remoteUris[i] = ((Uri) remoteUris2.get(i)).getUri();
                }

                // One recipient with no group session uses sendFile per path. Several recipients
                // with no session go to group chat when HTTP FT in group chat is enabled, and to
                // addMultiple otherwise. With a session id, addMultiple gets that id.
                if (groupChatSessionId == null && remoteUris.length == 1) {
                    for (String path : filePaths) {
                        // success becomes true if any sendFile call returned true; false then true
                        // gives true.
                        success |= OblafenController.getInstance().sendFile(remoteUris[0], path);
                    }
                } else if(groupChatSessionId == null){
                    // This route returns early after the group chat hand-off, so the chat screens
                    // below are not opened.
                    if(TimeFormatter.isFtHttpInGroupChatEnabled()) {
                        ChatActivity.sendFilesToGroupChat(this, remoteUris2, filePaths, dstLength);
                        this.finish();
                        return;
                    } else {
                        fileService.addMultiple(remoteUris, filePaths, null);   
                    }
                } else {
                    fileService.addMultiple(remoteUris, filePaths, groupChatSessionId);
                }

                if (groupChatSessionId == null) {
                    // A one-to-one send with at least one success in inbox mode 2 opens the chat
                    // with thread argument -10; otherwise a plain chat opens with the first
                    // recipient.
                    if (success && TimeFormatter.getInboxMode() == 2) {
                        ChatActivity.startChatWithThread(this, (Uri) remoteUris2.get(0), -10, null);
                    } else {
                        ChatActivity.startChat(this, (Uri) remoteUris2.get(0));
                    }
                } else {
                    ChatActivity.startGroupChat(this, null, groupChatSessionId);
                }

            }
            finish();
        } catch (Exception e) {
            Log.error(e, "FileTransferActivity: sendFile: failed to send file");
            UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.filetransfer_send_failed), true);
        }

    }

    /**
     * Open a picker to allow user to pick an image that the user want to
     * send.
     */
    private void openImagePicker() {
        // If the gallery cannot be started, ignoreActivityResult is set so every later result is
        // dropped, and a generic not-supported message is posted.
        try {

            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_OPEN_PICTURE_GALLERY);

        } catch (Exception e) {
            ignoreActivityResult = true;
            Log.error(e, "FileTransferActivity: openPicker: exception");

            getTypeLabel();

            String message = this.getString(R.string.filetransfer_generic_file_not_supported);
            UIController.postMessage(this, getString(R.string.dialog_error), message, true);

        }
    }

    /**
     * Same as openImagePicker, but with a plain ACTION_PICK for the given MIME type. Results share
     * REQUEST_CODE_OPEN_PICTURE_GALLERY and so go through the gallery branch.
     */
    private void openPicker(String mimeType) {
        try {

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(mimeType);
            startActivityForResult(intent, REQUEST_CODE_OPEN_PICTURE_GALLERY);

        } catch (Exception e) {
            ignoreActivityResult = true;
            Log.error(e, "FileTransferActivity: openPicker: exception");

            getTypeLabel();

            String message = this.getString(R.string.filetransfer_generic_file_not_supported);
            UIController.postMessage(this, getString(R.string.dialog_error), message, true);

        }
    }

    /**
     * Maps actions 2, 1 and 3 to music, photo and video; any other action gives an empty string.
     */
    private String getTypeLabel() {
        return action == 2 ? "music" : (action == 1 ? "photo" : (action == 3 ? "video" : ""));
    }

    /*
     * Shows the error dialog on the UI thread
     */
    public static void showErrorDialog(Activity activity, String title, String message) {
        // Callers off the main thread can use this; on the main thread, runOnUiThread runs the
        // task at once.
        activity.runOnUiThread(new ErrorDialogTask(activity, title, message));
    }

    @Override
    public ThemeWrapper.WindowType getWindowType() {
        return ThemeWrapper.WindowType.TRANSPARENT;
    }


    /**
     * A spinner that cannot be cancelled, shown while a path resolver runs. Each call creates a
     * new dialog and replaces the stored reference.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(this.getResources().getString(R.string.dialog_loading));
        progressDialog.show();
    }

    /**
     * Does nothing until showProgressDialog has been called once.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Forwards the compressed path to the current SendFileProcedure, and drops it when no sender
     * has been created yet.
     */
    public void onVideoCompressed(String compressedVideoPath) {
        Log.debug("FileTransferActivity: onVideoCompressed");
        
        if(fileSender != null) {
            fileSender.onVideoCompressed(compressedVideoPath);
        } 
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
