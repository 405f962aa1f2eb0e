/*
 * Shows the user's profile card, sends taps on its rows to other screens and runs the avatar
 * change flow. The avatar button opens a three-item dialog that starts the camera, the image
 * picker or the default avatar screen. Results return through onActivityResult, which resolves the
 * image to a file, crops or resizes it and passes the bitmap to saveAvatar, which compresses and
 * stores it on a new thread. The static profile is refreshed by ProfileRefreshTask, posted from
 * onCreateView, onResume, refreshWithService and each profile change; the profile listener is
 * added in onResume and removed in onPause.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.cropimage.CropImageActivity;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.beam.views.MyProfile.Profile;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.portal.android.ActivityCallbacks;
import com.meldevo.portal.android.views.OnKeyboardEventListener;
import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.scheduling.ThreadManager;

import java.io.File;

import oblafen.config.AppSettings;
import oblafen.device.DeviceQuirks;

public class ProfileVcardFragment extends Fragment
  implements View.OnClickListener, TextView.OnEditorActionListener, ProgressCallback, MyProfile.Listener, ActivityCallbacks, OnKeyboardEventListener, ActionCallback {

  public static ProfileVcardFragment newInstance() {
    return create(new Bundle());
  }

  private static ProfileVcardFragment create(Bundle args) {
    ProfileVcardFragment fragment = new ProfileVcardFragment();
    fragment.setArguments(args);
    return fragment;
  }

  TextView profileNameView;
  TextView profilePhoneView;
  private ProgressDialog loadingDialog;
  ImageView avatarView;
  /**
   * Path of the file the camera was told to write; null when startTakePicture gave no output file,
   * which makes handleCapturedPhoto search the media store instead.
   */
  String takePhotoFilePath;
  /**
   * Static, so every instance shares it; it is written by background refresh tasks, onCreateView
   * and onProfileChanged.
   */
  static Profile profile;
  /**
   * Newest media-store image id read just before the camera starts; 0 makes handleCapturedPhoto
   * use BeamApp's fileRoot instead of comparing ids.
   */
  long latestPhotoRowId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this the framework would not call onCreateOptionsMenu and onPrepareOptionsMenu
    // below.
    setHasOptionsMenu(true);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.profile_vcard_extended, container, false);
    view.findViewById(R.id.profile_settings_area).setOnClickListener(this);
    view.findViewById(R.id.profile_share_myprofile_area).setOnClickListener(this);
    view.findViewById(R.id.profile_edit).setOnClickListener(this);
    view.findViewById(R.id.avater_photo_take_btn).setOnClickListener(this);
    View wifiCallingInfoArea = view.findViewById(R.id.profile_wifi_calling_information_area);
    // Without the config flag the Wi-Fi calling row keeps its layout visibility and gets no click
    // listener, so its onClick branch cannot fire.
    if (BeamApp.getConfig().wifiCallingInfoEnabled){
      view.findViewById(R.id.profile_wifi_calling_information_line).setVisibility(View.VISIBLE);
      wifiCallingInfoArea.setVisibility(View.VISIBLE);
      wifiCallingInfoArea.setOnClickListener(this);
    }
    profileNameView = (TextView) view.findViewById(R.id.profile_name);
    profileNameView.setOnClickListener(this);
    profilePhoneView = (TextView) view.findViewById(R.id.profile_phone);
    avatarView = (ImageView) view.findViewById(R.id.profile_avatar);
    Log.log("ProfileVcardScreen: onCreate: mProfile = ", profile);
    getString(R.string.contact_card_menu_item_edit).toLowerCase();

    // Loaded synchronously before the refresh task is posted, so the share row sees a profile as
    // soon as the view exists.
    profile = BeamApp.getInstance().getProfile().getProfile();
    ThreadManager.post(new ProfileRefreshTask(this), 0);

    return view;
  }

  @Override public void onPause() {
    super.onPause();
    try {
      MyProfile profile = BeamApp.getInstance().getProfile();
      // Pairs with addListener in onResume so profile changes stop reaching a paused fragment;
      // failures are printed and ignored.
      if (profile != null) profile.removeListener(this);
    }
    catch (Exception e) { e.printStackTrace(); }
  }

  @Override public void onStart() {
    super.onStart();
    if (BeamApp.isUserReady()) refreshWithService();
  }

  @Override public void onResume() {
    super.onResume();
    ThreadManager.post(new ProfileRefreshTask(this), 0);
    // The listener is registered only once the user is ready; until a later resume, profile
    // changes do not reach this fragment.
    if (BeamApp.isUserReady()) {
      MyProfile profile = BeamApp.getInstance().getProfile();
      if (profile != null) profile.addListener(this);
    }
    ThreadManager.post(new ProfileRefreshTask(this), 0);
  }

  public void refreshWithService() {
    Log.log("ProfileVcardScreen: onStartWithService");
    try {
      Activity activity =  getActivity();
      // Skips the refresh when the fragment is detached or its activity is closing.
      if (activity != null && !activity.isFinishing()) {
        ThreadManager.post(new ProfileRefreshTask(this), 0);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.profile_share_myprofile_area) {
      // Sharing needs a loaded profile; without one the user only sees a toast.
      if(profile != null) {
        ContactPickerBuilder builder = new ContactPickerBuilder();
        builder.rowMode = 0;
        builder.requestCode = 8;
        if(UIController.isMmsEnabled(getContext())){
          builder.listType = 6;
        }else {
          builder.listType = 7;
        }
        builder.maxSelection = 2;
        ContactPickerActivity.launch(getActivity(), builder);
      }else
        Toast.makeText(getActivity(), getString(R.string.profile_edit_profile_toast), Integer.MAX_VALUE).show();
    }
    else if (id == R.id.back_to_call_btn){
      TimeFormatter.openCallScreenDefault(getActivity());
    }
    else if (id == R.id.profile_location_area) {
      Log.logDebug("ProfileActivity: isSecurityDemo="+BeamApp.getConfig().securityDemo);
      LocationPublishV2Activity.start(getActivity());
    }
    else if (id == R.id.profile_social_circles_area) {
      SocialCirclesActivity.start(getActivity());
    }
    else if (id == R.id.profile_vip_contact_area) {
      MyVIPContactsActivity.start(getActivity());
    }
    else if (id == R.id.profile_message_button_area) {
      // The invitation screen opens only when at least one invitation is pending; otherwise a
      // short toast is shown.
      if(ContactHelper.getPresenceInvitationCount() > 0){
        IncomingPresenceInvitationActivity.start(getActivity());
      }else {
        Toast.makeText(getActivity(), getString(R.string.profile_no_invitation), Toast.LENGTH_SHORT).show();
      }
    }
    else if (id == R.id.profile_edit || id == R.id.profile_name) {
      OutTheBoxActivity.startChangeName(getActivity());
    }
    else if (id == R.id.avater_photo_take_btn) {
      showAvatarDialog();
    }
    else if (id == R.id.profile_settings_area) {
      BeamSettingsActivity.launch(getActivity(), false);
    }
    else if (id == R.id.main_dots_btn){
      getActivity().openOptionsMenu();
    }
    else if (id == R.id.profile_wifi_calling_information_area)
      OutTheBoxActivity.startWifiCalling(getActivity());
  }

  private void showAvatarDialog() {
    final Context context = getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(context.getString(R.string.contact_card_edit_btn));
    // Item order sets the indices AvatarDialogListener tests: 0 take photo, 1 select photo, 2 the
    // default avatar screen.
    final CharSequence[] items = {
        context.getString(R.string.beamdialog_edit_picture_take_photo),
        context.getString(R.string.beamdialog_edit_picture_select_photo),
        context.getString(R.string.beamdialog_edit_picture_title)
    };
    final DialogInterface.OnClickListener listener = new AvatarDialogListener(this);
    builder.setItems(items, listener);
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Returns the output file path given to the camera, or null when no output file was set or
   * another capture screen is used.
   */
  public String startTakePicture(boolean fromCall) {
    String mCurrentTakePhotoPath = null;
    // Parsed as (A && B) || C, so API 14 and up always use the system camera intent; below that,
    // it is used only on a device without the quirk and, when fromCall is true, only if the camera
    // app is allowed in a call. Example: a quirk device on API 10 gets CameraCaptureActivity with
    // request 9977.
    if (!DeviceQuirks.isHwm920Or931Device() && (!fromCall || CameraSwitcher.isCameraAppEnabledInCall())
        || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // Only these devices get an EXTRA_OUTPUT file; elsewhere the path stays null and the camera
      // returns a small bitmap in the data extra, which handleCapturedPhoto falls back to.
      if (DeviceQuirks.isIcsOrSonyJellyBean()) {
        try {
          File file = TimeFormatter.createTakePhotoFile(getActivity());
          mCurrentTakePhotoPath = file.getAbsolutePath();
          // Copied into fileRoot, which handleCapturedPhoto reads when latestPhotoRowId is 0.
          BeamApp.getInstance().fileRoot = mCurrentTakePhotoPath;
          Uri uri = Uri.fromFile(file);
          intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
          Log.logDebug("ProfileVcardScreen: startTakePictureActivity: takePhotoFilePath=", mCurrentTakePhotoPath);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Result 9988 goes through handleCapturedPhoto and then the crop screen in onActivityResult.
      startActivityForResult(intent, 9988);
    }
    else {
      CameraCaptureActivity.launch(getActivity(), fromCall, 9977);
    }
    return mCurrentTakePhotoPath;
  }

  final void openGallery() {
    try {
      Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      photoPickerIntent.setType("image/*");
      // Result 9966 is handled by the picker branch of onActivityResult.
      startActivityForResult(photoPickerIntent, 9966);
    }
    catch (Exception e) {
      Log.logStackTrace(e, "OutTheBoxProfilePicFragment: openGallery: exception");
    }
  }

  final void openDefaultGallery() {
    try { ProfileAvatarDefaultActivity.start(getActivity()); }
    catch (Exception e) {
      Log.logStackTrace(e, "ProfileAvatarDefaultActivity: openDefaultGallery: exception");
    }
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Clear any items before adding them again.
    menu.clear();
    addOptionsItems(menu);
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    addOptionsItems(menu);
  }


  private void addOptionsItems(Menu menu) {
    // Ids Menu.FIRST and Menu.FIRST + 1 are the ones onOptionsItemSelected matches; titles are
    // read from the current activity, so one must be in front.
    menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, UIController.getCurrentActivity().getString(R.string.about_title));
    menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, UIController.getCurrentActivity().getString(R.string.contacts_menu_title_settings));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if(Menu.FIRST == id) {
      AppSettings settings = BeamApp.getConfig();
      FragmentActivity activity = getActivity();
      // Enterprise variants open phone line management under the About item's id; others open the
      // About screen. Every item, matched or not, returns true.
      if(CustomerVariations.isEnterpriseVariant(settings)){
        PhoneLinesManagementActivity.start((Context) activity);
      }
      else {
        AboutActivity.start(activity);
      }
    }else if(Menu.FIRST + 1== id){
      BeamSettingsActivity.launch(getActivity(), false);
    }
    return true;
  }

  @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {}

  @Override public boolean onContextItemSelected(MenuItem item) {
    return false;
  }

  @Override public void onComplete() {
  }

  @Override public void onKeyboardChange(boolean visible, int height) {
  }

  @Override public boolean onEditorAction(TextView tv, int actionId, KeyEvent keyEvent) {
    return false;
  }

  @Override
  public void onConfirmed(boolean confirmed) {}

  @Override
  public void onCancelled() {}

  @Override
  public void onIndexChanged(int newIndex) {}

  @Override
  public void onProfileChanged(Profile profile) {
    // Stores the new profile in the shared field and repaints through the same refresh task used
    // elsewhere.
    ProfileVcardFragment.profile = profile;
    Log.logDebug("ProfileVcardScreen: onProfileChanged");
    ThreadManager.post(new ProfileRefreshTask(this), 0);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
    super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    Log.log("OutTheBoxProfilePicFragment, onActivityResult, requestCode:", requestCode, " resultCode:", resultCode);
    try {
      switch(requestCode) {
        case 9966:
          // Only an OK result that carries an intent continues; a cancelled pick does nothing.
          if (resultCode == Activity.RESULT_OK) {
            if (resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {
              Uri selectedFile = imageReturnedIntent.getData();
              // A null or empty Uri ends with a message rather than a load.
              if (selectedFile == null) {
                Log.log("FileTransferActivity: selectedFile is NULL");
                UIController.postMessage(getActivity(), getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed), true);
              }
              else if (selectedFile.toString().length() == 0) {
                UIController.postMessage(getActivity(), getString(R.string.dialog_info), getString(R.string.beamdialog_gallery_invalid_intent),
                                         true);
              }
              else {
                String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                // Only tests whether the provider answers: a non-null cursor is closed unread and
                // picks the local or remote branch, while a null one sends the Uri to
                // FileLoadRunnable.
                Cursor cursor = getActivity().getContentResolver().query(selectedFile,
                  filePathColumn, null, null, null);
                Log.logIntent(imageReturnedIntent);
                Log.logDebug("FiletransferActivity: onActivityResult: selectedFile=", selectedFile);
                if (selectedFile.toString().startsWith("content://com.android.gallery3d.provider")) {
                  selectedFile = Uri.parse(selectedFile.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
                }
                Log.logDebug("FileTransferActivity: onActivityResult: cursor=", cursor);
                if(cursor != null) {
                  cursor.moveToFirst();
                  cursor.close();
                  // Uris under these two authority prefixes go to FileLoadThread; all others are
                  // resolved with resolveImagePath and resized right here.
                  if (selectedFile.toString().startsWith("content://com.google.android") || selectedFile.toString().startsWith("content://com.sec.android")) {
                    // Remote gallery providers are resolved off the UI thread
                    try {
                      showProgress();
                      new FileLoadThread(this, selectedFile).start();
                    } catch (Exception e) {
                      Log.logStackTrace(e, "ProfileVCardScreen: failed to handle selected file");
                      showErrorDialog(getActivity(), getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
                    }
                  } else {
                    try {
                      // resolveImagePath throws for Google gallery3d Uris, but those were sent to
                      // the remote branch above; any failure here shows an error dialog.
                      String filePath = resolveImagePath(getActivity(), selectedFile);
                      Log.log("FiletransferActivity: selected path = ", filePath);
                      Bitmap bitmap = UIController.resizeForFileTransfer(filePath);
                      saveAvatar(bitmap);
                    }
                    catch (Exception e) {
                      Log.logStackTrace(e, "FiletransferActivity: failed to handle selected file");
                      showErrorDialog(getActivity(), getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
                    }
                  }
                }
                else if(selectedFile != null && selectedFile.toString().length() > 0){
                  // With no cursor the Uri is still tried: FileLoadRunnable copies it to a file on
                  // a new thread and hides this progress dialog when done.
                  showProgress();
                  new Thread(new FileLoadRunnable(this, selectedFile)).start();
                }
                else{
                  Log.logDebug("FileTransferActivity: onActivityResult: unhandled case");
                  showErrorDialog(getActivity(), getString(R.string.dialog_error), getString(R.string.filetransfer_sent_file_failed));
                }
              }
            }
          }
          break;
        case 9988:
          if(resultCode == Activity.RESULT_OK){
            // The captured photo's path goes to CropImageActivity under image-path; NO_HISTORY
            // keeps the crop screen off the back stack, and its result returns as 9999.
            String fileName = handleCapturedPhoto(imageReturnedIntent);
            Intent i = new Intent(getActivity(), CropImageActivity.class);
            Bundle extras = new Bundle();
            extras.putString("image-path", fileName);
            i.putExtras(extras);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivityForResult(i, 9999);
          }
          break;
        case 9999:
          if (resultCode == Activity.RESULT_OK) {
            // The crop screen returns the cropped file under the same image-path key; a file that
            // fails to decode gives a null bitmap, which saveAvatar ignores.
            String path = imageReturnedIntent.getExtras().getString("image-path");
            Bitmap image = BitmapFactory.decodeFile(path);

            Log.log("OutTheBoxProfilePicFragment: usePicture: image=", image);
            saveAvatar(image);
            // Cleared right after the save thread starts, not after it has stored the image.
            BeamApp.getAvatarCache().clear();
          }
          break;
      }
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  public void saveAvatar(Bitmap image){
    Log.log("ProfileVcardScreen: saveAvatar: image=", image);
    // Null images are dropped silently; a non-null one is compressed and stored by
    // AvatarUploadTask4 on its own named thread.
    if (image != null) {
      new Thread(new AvatarUploadTask4(this, image), "ProfileVcardScreen.setProfilePic()").start();
    }
  }

  public void showErrorDialog(Activity activity, String title, String message) {
    // Posted to the activity's UI thread so background loaders can call it; the activity must not
    // be null.
    activity.runOnUiThread(new ErrorDialogTask3(this, activity, title, message));
  }

  @Override
  public Context getContext() {
    // Returns the hosting activity, so it is null while the fragment is detached.
    return getActivity();
  }

  @Override public boolean supportsSwipe() {
    return false;
  }

  @Override public void finishImmediately() {
  }

  @Override public void onErrorReported(int code, String message) { }

  @Override public boolean isLocked() {
    return false;
  }

  @Override public void onNetworkChanged() {
    // A network change reruns the same refresh as onStart.
    refreshWithService();
  }

  public boolean isScreenActive() {
    return false;
  }

  @Override public void onDisplayReady() { }

  /** Returns the file path of a gallery image; Picasa images are not supported. */
  public String resolveImagePath(Activity context, Uri uri) throws Exception {
    // Reads the DATA column of the first row. Uris under the Google gallery3d authority throw a
    // not-supported error, a null cursor with an empty Uri gives an empty path, and a null cursor
    // otherwise throws; the cursor is closed in every case.
    Cursor cursor = context.getContentResolver().query(uri, new String[]{ MediaStore.Images.Media.DATA }, null, null, null);
    String path;
    try {
      if (cursor != null) {
        cursor.moveToFirst();
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        //It is Google Picasa file.
        if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
          throw new Exception(context.getString(R.string.filetransfer_picasa_not_supported));
        } else {
          path = cursor.getString(column_index);
        }
      } else if (uri == null || uri.toString().length() <= 0) {
        path = "";
      } else {
        throw new Exception(context.getString(R.string.filetransfer_picasa_not_supported));
      }
    } finally {
      if (cursor != null) cursor.close();
    }
    return path;
  }

  private String handleCapturedPhoto(Intent imageReturnedIntent) {
    // Works out the captured photo's file path, stores it in takePhotoFilePath and returns it; any
    // failure is printed and leaves the field as it was.
    try {
      String photoPath = null;
      Log.log("ProfileVcardActivity: handleCapturedPhoto : mCurrentTakePhotoPath = ", takePhotoFilePath);
      Log.log("ProfileVcardActivity: handleCapturedPhoto : imageReturnedIntent = ", imageReturnedIntent);
      // With no output file the new photo is searched for: fileRoot when no row id was recorded,
      // else the newest row if its id grew. Example: 120 recorded and 121 now gives row 121's
      // path; 120 both times leaves photoPath null.
      if(takePhotoFilePath == null) {
        long recentRowId = UIController.getLatestImageId(getActivity().getContentResolver());
        if(latestPhotoRowId == 0)
          photoPath = BeamApp.getInstance().fileRoot;
        else if(recentRowId > latestPhotoRowId)
          photoPath = UIController.getImagePath(getActivity().getContentResolver(), recentRowId);
        Log.log("ProfileVcardActivity: most recent photo path: ", photoPath, ", recentRowId=", recentRowId);
        if(photoPath == null) {
          // Last resort: the thumbnail bitmap from the data extra is inserted into the media store
          // and the returned content Uri is resolved to a file path.
          Bitmap bitmap = (Bitmap) imageReturnedIntent.getExtras().get("data");
          String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
          Uri selectedImage = Uri.parse(path);
          photoPath = resolveImagePath(getActivity(), selectedImage);
        }
        Log.log("ProfileVcardActivity: selected path = ", photoPath);
        takePhotoFilePath = photoPath;
      }
      else {
        // When an output file was given, it is only added to the media store and the path is kept;
        // a failed insert is ignored.
        try { MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), takePhotoFilePath, null, null); }
        catch(Throwable t) { t.printStackTrace(); }
      }
    }
    catch(Throwable t) {
      t.printStackTrace();
    }

    // May be null if every step failed, in which case the crop screen receives a null image-path.
    return takePhotoFilePath;
  }

  private void showProgress() {
    // A new non-cancelable dialog on each call, so the user cannot dismiss it during a background
    // load; hideProgress dismisses only the most recent one.
    loadingDialog = new ProgressDialog(getActivity());
    loadingDialog.setCancelable(false);
    loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    loadingDialog.setMessage(getResources().getString(R.string.dialog_loading));
    loadingDialog.show();
  }

  final void hideProgress() {
    // The null check covers a call made before showProgress ever ran.
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  @Override public int getDefaultMode() { return 0; }
}
