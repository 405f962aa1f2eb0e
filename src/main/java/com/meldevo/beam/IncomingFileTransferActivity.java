/*
 * Shows one incoming file transfer, identified by the "FT_ID" intent extra, and lets the user
 * accept or decline it, then shows its progress, the finished file or an error. onCreate looks up
 * the transfer in the ft2 service, picks a unique save path in the portal's folder and fills in
 * the contact and file details. The activity registers as the service's listener while started,
 * and onStop rejects the request unless ignoreOnStop was set first. Service callbacks post
 * Runnables to handler, and those Runnables update the progress or move the state field. refreshUI
 * turns that state into the visibility of each screen area.
 */
package com.meldevo.beam;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.LocationShareInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * Screen that displays an incoming file transfer request
 */
public class IncomingFileTransferActivity extends OblafenActivity
      implements View.OnClickListener, FileTransferListener
{
   /**
    * Transfer id read from the intent. Every service lookup uses it, including the ones made later
    * by the posted tasks.
    */
   private String ftId;
   /**
    * While false, onStop rejects the incoming transfer. Accepting, declining or calling
    * ignoreOnStop() sets it, and nothing here clears it again.
    */
   private boolean ignoreOnStop;
   /**
    * Makes onFileTransferEnded post its task only for the first end report. It is never reset.
    */
   private boolean ended;
   /**
    * Path opened by openFile. It stays null until accepting or completing copies savePath into it.
    */
   private String filePath;
   /**
    * Set in onCreate as folder + displayName. It is passed both to checkDiskSpace and to
    * acceptIncoming, so the checked path and the written path are the same.
    */
   private String savePath;
   private String displayName;
   /**
    * Time in milliseconds of the last posted progress update, used to throttle updates to one per
    * 50 ms.
    */
   private long lastProgressTime;
   private String fileName;
   /**
    * One Runnable reused for every throttled progress event; it reads the current progress from
    * the service itself.
    */
   private final UpdateProgressTask progressUpdater;
   /**
    * Set in onCreate and cleared on the first onStart, so the disk check runs once per creation
    * even though onStart runs again after every restart.
    */
   private boolean needsDiskCheck;
   private View acceptButton;
   /**
    * Set when the size status is 2, which is also when the accept button is hidden.
    */
   private boolean sizeExceeded;

   /**
    * Built from the remote URI and display name; initUI uses it to find the matching contact.
    */
   private Uri contactUri;
   /**
    * Snapshot of the session. It is re-read in onResume, and while it is null most lifecycle work
    * is skipped.
    */
   FileTransferInfo transferInfo;
   FileTransferService transferController;
   private Contact contactInfo;
   ProgressBar progressBar = null;
   /** last percent displayed, store in order to update progresswheel only when necessary */
   int lastPercent = -1;
   TextView percentText;

   /** starting state of the activity: no accept/deny response from the user */
   static final int STATE_STARTING = 0;

   /** accepted state of the activity: file transfer is in progress */
   static final int STATE_ACCEPTED = 1;

   /** completed state of the activity: requested file is displayed */
   static final int STATE_COMPLETED = 2;

   /** error state of the activity: requesting picture info has failed */
   static final int STATE_ERROR = 3;


   /**
    * Holds one of the STATE_ constants.
    */
   int state;

   public IncomingFileTransferActivity()
   {
      // Created in the constructor because the field is final and the inner class needs this
      // instance.
      progressUpdater = new UpdateProgressTask(this);
   }

   /**
    * Launch this activity, in a new task through an alarm if requested.
    */
   public static void show(Context context, FileTransferInfo transferInfo, boolean newTask)
   {
      Log.log("IncomingFileTransferActivity: show: sessionId=", transferInfo.ftId, ", newTask=",
            newTask);
      Intent i = new Intent(context, IncomingFileTransferActivity.class);
      i.putExtra("FT_ID", transferInfo.ftId);
      // With newTask, the start goes through a one-shot PendingIntent that AlarmManager fires 200
      // ms later with RTC_WAKEUP. The activity then opens in a separate task that is kept out of
      // recents.
      if (newTask)
      {
         i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
         i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
         PendingIntent pIntent = PendingIntent.getActivity(context, -1, i,
               PendingIntent.FLAG_ONE_SHOT);
         AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
         mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 200L, pIntent);
      }
      else
         context.startActivity(i);
   }

   /** Called when the activity is first created */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
      // Dims the window behind by 70 percent, so the screen shows as an overlay on top of the
      // previous one.
      layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
      layoutParams.dimAmount = 0.7f;
      getWindow().setAttributes(layoutParams);

      setContentView(R.layout.incoming_filetransfer);

      state = STATE_STARTING;

      acceptButton = findViewById(R.id.incomingft_accept_button);
      acceptButton.setOnClickListener(this);
      findViewById(R.id.incomingft_decline_button).setOnClickListener(this);

      findViewById(R.id.filetransfer_open_button).setOnClickListener(this);
      findViewById(R.id.filetransfer_cancel_button).setOnClickListener(this);
      findViewById(R.id.filetransfer_cancel_button2).setOnClickListener(this);
      findViewById(R.id.incomingft_cancel_ft_button).setOnClickListener(this);
      progressBar = (ProgressBar)findViewById(R.id.filetransfer_progress_bar);
      // The maximum is 100 because the bar receives whole percent values.
      progressBar.setMax(100);
      percentText = (TextView)findViewById(R.id.filetransfer_text_percent);
      percentText.setText("0%");
      try
      {
         // Any exception from here through initUI is logged and finishes the activity.
         ftId = getIntent().getStringExtra("FT_ID");
         Log.log("IncomingFileTransferActivity: ftId=", ftId);
         transferController = (FileTransferService)OblafenController.getInstance().getService("ft2");
         transferInfo = transferController.getFileTransferInfo(ftId);
         
         if (transferInfo == null)
         {
            Log.log("IncomingFileTransferActivity: invalid session, finish");
            // Something weird happened with the info associated to our filetransfer ID: do nothing
            finish();
         }
         else
         {
            contactUri = new Uri(transferInfo.remoteUri, transferInfo.remoteDisplayName);
            // Keeps only the last path segment of the name the sender supplied. If none is usable,
            // the localized "unknown" text becomes the source name.
            String filename = baseFileName(transferInfo.filename);
            String sourceName = TimeFormatter.lowercaseExtension(
                  filename == null ? getString(R.string.incoming_filetransfer_unknown) : filename);

            String folder = getPortal().getTag();

            // uniqueFileName picks the name inside folder. The folder is joined to it with no
            // separator added, so folder has to end with one.
            displayName = UIController.uniqueFileName(folder, sourceName);
            savePath = folder + displayName;
            needsDiskCheck = true;

            Log.log("IncomingFileTransferActivity: saveAs=", savePath);

            initUI();
         }
      }
      catch (Exception e)
      {
         Log.logStackTrace(e, "IncomingFileTransferActivity: failed to retrieve file transfer session");
         finish();
      }
   }

   @Override
   public void onPause()
   {
      Log.log("IncomingFileTransferActivity: onPause");
      super.onPause();
   }

   @Override
   public void onStart()
   {
      Log.log("IncomingFileTransferActivity: onStart!");
      super.onStart();
      // The listener is added in both onStart and onResume and removed in onStop.
      OblafenController.getInstance().getFt2Service().addListener(this);

      if (transferInfo != null)
      {
         if (needsDiskCheck)
         {
            needsDiskCheck = false;
            try
            {
               // A failure here is only printed; the screen stays as it is.
               OblafenController.getInstance().getFt2Service().checkDiskSpace(transferInfo.ftId,
                     savePath);
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
         }
         // Both bars slide in on every start while a session exists.
         View topBar = findViewById(R.id.incomingft_top_bar);
         topBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_center));

         View bottomBar = findViewById(R.id.incoming_file_animation_lower_part);
         bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_center));
      }
   }

   @Override
   public void onResume()
   {
      Log.log("IncomingFileTransferActivity: onResume!");
      super.onResume();
      OblafenController.getInstance().getFt2Service().addListener(this);
      if (transferInfo != null)
      {
         try
         {
            // Re-reads the session because it may have changed while the activity was paused. A
            // null result means it is gone and the activity finishes.
            transferInfo = transferController.getFileTransferInfo(ftId);
            if (transferInfo == null)
            {
               finish();
            }
            else
            {
               // states 5 and 6: the transfer ended without success; state 4: completed
               if (transferInfo.state == FileTransferInfo.STATE_FAILED
                  || transferInfo.state == FileTransferInfo.STATE_FORBIDDEN)
                  onFileTransferEnded(false, 1);
               else if (transferInfo.state == FileTransferInfo.STATE_SUCCESSFUL)
                  onFileTransferEnded(true, 0);
            }
         }
         catch (Exception e)
         {
            e.printStackTrace();
            finish();
         }
      }
   }

   @Override
   public void onStop()
   {
      Log.log("IncomingFileTransferActivity: onStop");
      super.onStop();
      OblafenController.getInstance().getFt2Service().removeListener(this);
      // After accept or decline, ignoreOnStop is true, so only leaving an unanswered request, for
      // example by pressing home, rejects it here.
      if (ignoreOnStop == false && transferInfo != null && transferController != null)
         try
         {
            transferController.rejectIncoming(transferInfo.ftId);
         }
         catch (OblafenException e)
         {
            e.printStackTrace();
         }
   }

   /**
    * Lets other code keep the request pending when this activity stops.
    */
   public void ignoreOnStop()
   {
      Log.log("IncomingFileTransferActivity: ignoreOnStop");
      ignoreOnStop = true;
   }

   /** Returns the last path component of the given name, or null if there is none usable */
   private static String baseFileName(String name)
   {
      if (name == null)
         return null;
      // Cuts after the later of the last '/' and '\'. With neither present the index is -1 + 1 = 0
      // and the whole name is kept, so "C:\x\a.jpg" gives "a.jpg". A name like "dir/" gives "" and
      // therefore null.
      String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
      if (base.length() == 0 || base.equals(".") || base.equals(".."))
         return null;
      return base;
   }

   /** Initializes the activity UI with picture informations */
   private void initUI()
   {
      contactInfo = ContactHelper.getContactByAndroidUri(getContentResolver(), contactUri);
      Buddy buddy = ContactHelper.getBuddyForContact(contactInfo);

      ImageView av = (ImageView)findViewById(R.id.contact_row_avatar);
      // A null avatar falls back to the default drawable.
      Bitmap avatar = UIController.getContactRecordAvatar(contactInfo, 1);
      if (avatar == null)
         av.setImageResource(R.drawable.avatar_default_comm);
      else
         av.setImageBitmap(avatar);

      TimeFormatter.refreshContactRow(this, findViewById(R.id.incomingft_top_bar), buddy,
            contactInfo, false);
      ((TextView)findViewById(R.id.contact_row_name)).setTextColor(getResources().getColor(
            R.color.text_light_theme));

      TextView headerText = (TextView)findViewById(R.id.incomingft_title);
      TextView headerFileSize = (TextView)findViewById(R.id.incomingft_file_size);
      TextView bottomName = (TextView)findViewById(R.id.incomingft_file_name);
      TextView bottomName2 = (TextView)findViewById(R.id.incomingft_file_name2);
      ImageView bottomImage = (ImageView)findViewById(R.id.ft_type_icon);

      // The raw filename is used only for the null test; the shown name is the sanitized, unique
      // displayName.
      String filename = transferInfo.filename;
      headerFileSize.setText(TimeFormatter.formatFileSize(transferInfo.fileSize));

      if (filename == null)
      {
         bottomName.setText(getString(R.string.incoming_filetransfer_unknown));
         bottomName2.setText(getString(R.string.incoming_filetransfer_unknown));
         bottomImage.setImageResource(R.drawable.icon_file_transferphoto);
      }
      else
      {
         bottomName.setText(displayName);
         bottomName2.setText(displayName);

         String extension = UIController.getFileExtension(displayName);
         String mimetype = UIController.getMimeTypeFromPath(displayName);
         Log.log("IncomingFileTransferActivity: initInfo: mimetype: ", mimetype, " extension: ",
               extension);
         // The MIME type comes from displayName's extension, so the header says photo, video or
         // file by extension alone.
         if (mimetype != null && mimetype.startsWith("image/"))
            headerText.setText(getString(R.string.incoming_filetransfer_simple_ft_type_photo));
         else if (mimetype != null && mimetype.startsWith("video/"))
            headerText.setText(getString(R.string.incoming_filetransfer_simple_ft_type_video));
         else
            headerText.setText(getString(R.string.incoming_filetransfer_simple_ft_type_file));

         // The size warning runs only for named files.
         initWarningLabel();

         // The history entry is found by transfer id. When it is missing or is not a file
         // transfer, one is built from transferInfo so an icon can still be made.
         HistoryEntry entry = HistoryHandler.getEntryByMsgId(
               getContentResolver(), transferInfo.ftId,
               OblafenController.getInstance().getLocalUserUri());
         if (entry == null || entry.type != HistoryEntry.TYPE_FILE_TRANSFER)
         {
            Log.log("IncomingFileTransferActivity: initUI couldnt load historyentry");

            entry = transferInfo.toHistoryEntry(null);
         }

         AvatarWrapper mediaInfo = TimeFormatter.buildFileTransferAvatar(this, entry, 60, 60);
         // type 5: drawable resource, type 4: bitmap
         if (mediaInfo.type == 5)
            bottomImage.setImageResource(mediaInfo.resourceId);
         else if (mediaInfo.type == 4)
            bottomImage.setImageBitmap(mediaInfo.bitmap);
      }
   }

   /**
    *  initialize (and possibly display) the "warning" label:
    * display a label if receiving charges may apply, or a label and hide the "accept" button
    * if the file exceeds the maximum transfer size 
    */
   private void initWarningLabel()
   {
      // Status 1 shows a receive-charges notice. Status 2 shows the too-large text and removes
      // accept, so the user can only decline. Any other value shows no label.
      int fileSizeStatus = TimeFormatter.getFileTransferSizeStatus(transferInfo.fileSize, true);
      Log.logDebug("IncomingFileTransferActivity: initWarningLabel: fileSizeStatus=", fileSizeStatus);
      
      if (fileSizeStatus == 1)
      {
         TextView status = (TextView)findViewById(R.id.warn_text);
         status.setVisibility(View.VISIBLE);
         status.setText(BeamDialog.formatReceiveChargesMessage(transferInfo.fileSize));
      }
      else if (fileSizeStatus == 2)
      {
         sizeExceeded = true;
         // Status 16 maps to the too-large text, which needs contactInfo to be already set by
         // initUI.
         String txt = getStatusText(16);

         TextView status = (TextView)findViewById(R.id.warn_text);
         status.setVisibility(View.VISIBLE);
         status.setText(txt);

         acceptButton.setVisibility(View.GONE);
      }
   }
   
   @Override
   public void onClick(View v)
   {
      int buttonId = v.getId();
      if (buttonId == R.id.incomingft_accept_button)
      {
          acceptFile();
      }
      else if (buttonId == R.id.incomingft_decline_button)
      {
         // Set before rejectFile and finish, so the onStop that follows does not send a second
         // reject.
         ignoreOnStop = true;
         rejectFile();
         finish();
         overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
      }
      else if (buttonId == R.id.bottom_bar_close_button)
      {
         finish();
         overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
      }
      else if (buttonId == R.id.filetransfer_open_button)
      {
         // The file is opened before the activity closes, with the slide-down exit.
         openFile();
         finish();
         overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
      }
      else if (buttonId == R.id.filetransfer_cancel_button
         || buttonId == R.id.filetransfer_cancel_button2)
      {
         /*
          * File transfer reception state = STATE_COMPLETED or STATE_ERROR: finish the
          * activity
          */
         finish();
         overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
      }
      else if (buttonId == R.id.incomingft_cancel_ft_button)
      {
         // If cancel throws, including when transferInfo is null, the error is printed and the
         // screen stays open.
         try
         {
            if (transferController != null)
               transferController.cancel(transferInfo.ftId);
            finish();
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }
   }

   /**
    * Called when the user presses 'decline' button, near the received file request
    */
   private void rejectFile()
   {
      Log.logDebug("IncomingFileTransferActivity: rejectImageShare: currentState=", state);
      // No reject is sent in the error state or when no service was found.
      if (state != STATE_ERROR && transferController != null)
         try
         {
            transferController.rejectIncoming(transferInfo.ftId);
         }
         catch (OblafenException e)
         {
            e.printStackTrace();
         }
   }

   /**
    * Open the received file in a viewer
    */
   private void openFile()
   { 
      try
      {
         Log.log("IncomingFileTransferActivity: openFile : path : ", filePath);
         // The MIME type comes from the path's extension. Any Throwable, such as having no
         // activity to handle the file, is only logged.
         TimeFormatter.openFileInViewer(filePath,
               UIController.getMimeTypeFromPath(filePath), this, true);
      }
      catch (Throwable e)
      {
         Log.log(
               "FileTransferActivity: open: there is no activity able to handle the file: filename=",
               fileName);
      }
   }

   /**
    * Called when the user presses 'accept' button, on the received file request
    */
   private void acceptFile()
   {
      Log.logDebug("IncomingFileTransferActivity: acceptFile: currentState=", state);
      // Accepting with no session shows an alert instead of calling the service.
      if (state != STATE_ERROR)
      {
         if (transferInfo == null)
            showNoSessionAlert();
         else
         {
            // Set before the service call and kept even if the call fails, so a later onStop will
            // not reject.
            ignoreOnStop = true;
            try
            {
               transferController.acceptIncoming(transferInfo.ftId, savePath);
               contactUri = new Uri(transferInfo.remoteUri, transferInfo.remoteDisplayName);
               fileName = transferInfo.filename;
               filePath = savePath;
               state = STATE_ACCEPTED;

               Log.log("IncomingFileTransferActivity: acceptFile: filepath=", filePath);
               refreshUI();
            }
            catch (OblafenException e)
            {
               // On failure a message is queued and state stays STARTING, so the accept and
               // decline buttons remain.
               UIController.postPendingTask(getString(R.string.incoming_filetransfer_accept_failed),
                     true, false);
               e.printStackTrace();
            }
         }
      }
   }

   private int visibilityFor(boolean visible)
   {
      // INVISIBLE keeps the view's space in the layout, unlike GONE.
      return visible ? View.VISIBLE : View.INVISIBLE;
   }

   final void refreshUI()
   {
      Log.log("IncomingFileTransfer: refreshUI: ", state);
      Log.log("IncomingFileTransfer: refreshUI: visible is ", View.VISIBLE, " invisilbe is ",
            View.INVISIBLE);
 

      View mainArea = findViewById(R.id.incomingft_main_area);
      View acceptButtons = findViewById(R.id.incomingft_no_answer_box);
      View progressArea = findViewById(R.id.incoming_transfer_progress_area);
      View preview = findViewById(R.id.incomingft_preview_area);
      View error = findViewById(R.id.incomingft_error_area);

      // STARTING shows main area and answer buttons; ACCEPTED shows main area and progress;
      // COMPLETED shows only the preview; ERROR shows main area and error area.
      int visibility = visibilityFor(state == STATE_ACCEPTED);
      Log.log("IncomingFileTransfer: refreshUI: progressArea: vis", visibility);
      progressArea.setVisibility(visibility);

      visibility = visibilityFor(state == STATE_STARTING);
      Log.log("IncomingFileTransfer: refreshUI: acceptButtons: vis", visibility);
      acceptButtons.setVisibility(visibility);

      visibility = visibilityFor(state == STATE_ACCEPTED || state == STATE_STARTING || state == STATE_ERROR);
      Log.log("IncomingFileTransfer: refreshUI: topBar: vis", visibility);
      mainArea.setVisibility(visibility);

      visibility = visibilityFor(state == STATE_COMPLETED);
      Log.log("IncomingFileTransfer: refreshUI: preview: vis", visibility);
      preview.setVisibility(visibility);

      visibility = visibilityFor(state == STATE_ERROR);
      Log.log("IncomingFileTransfer: refreshUI: preview: vis", visibility);
      error.setVisibility(visibility);
   }

   /**
    * Called when an error has occured concerning the file transfer.
    */
   private void showNoSessionAlert()
   {
      Log.log("IncomingFileTransfer: showNoSessionAlert: error occured");
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(getString(R.string.dialog_error));
      builder.setMessage(getString(R.string.incoming_filetransfer_session_failed));
      builder.setPositiveButton(getString(R.string.dialog_ok), new TransferDialogClickListener(this));
      builder.create().show();
   }

   /** Called when the file transfer has ended, successfully or not **/
   private synchronized void onFileTransferEnded(boolean success, int errorId)
   {
      Log.log("IncomingFileTransferActivity: onFileTransferEnded!");
      if (ended == false)
      {
         ended = true;
         if (success)
            handler.post(new UpdateSuccessTask(this));
         else
            handler.post(new TransferStatusTask(this, errorId));
      }
   }
   

   void showError(String errorText)
   {
      // Shows the message in place and leaves state and the other areas unchanged.
      TextView errorMsg = (TextView)findViewById(R.id.filetransfer_error);
      errorMsg.setText(errorText);
      errorMsg.setVisibility(View.VISIBLE);
   }

   String getStatusText(int status)
   {
      String statusText;
      // Status 1 gives cancelled, 3 rejected, 100 no space, 16 too large with the configured
      // maximum size, and any other value the generic error text.
      if (status == 1 || status == 1)
         statusText = getString(R.string.incoming_filetransfer_cancelled_desc);
      else if (status == 3)
         statusText = getString(R.string.incoming_filetransfer_rejected_desc);
      else if (status == 100)
         statusText = getString(R.string.incoming_filetransfer_no_space_desc);
      else if (status == 16)
      {
         long maxSize = OblafenController.getInstance().getImageShareMaxSize();
         statusText = BeamDialog.formatReceiveFileTooLarge(contactInfo.displayName, maxSize);
      }
      else
         statusText = getString(R.string.incoming_filetransfer_error_desc);

      return statusText;
   }

   @Override
   public void onFileTransferStateChanged(String id)
   {
      // Only logs; state changes are handled through progress and completion callbacks.
      Log.log("IncomingFileTransferActivity: onFileTransferStateChanged=", id);
   }

   @Override
   public void onIncomingFileTransfer(final String id)
   {
   }

   @Override
   public void onFileTransferProgress(String id, double value)
   {
      // Posts only for this transfer, only when the integer percent differs from the last one
      // shown, and only if more than 50 ms have passed. For example, with lastPercent 42, a value
      // of 42.7 casts to 42 and is skipped.
      long now = System.currentTimeMillis();
      if (transferInfo != null && transferInfo.ftId.equals(id) && lastPercent != (int)value
            && now - lastProgressTime > 50L)
      {
         lastProgressTime = now;
         handler.post(progressUpdater);
      }
   }

   @Override
   public void onFileTransferComplete(String id, boolean isSending, int errorId)
   {
      // isSending is passed on as the success flag, and events for other transfers are ignored.
      Log.log("IncomingFileTransferActivity: onFileTransferComplete: success=", isSending,
            ", errorId=", errorId, ", info=");
      if (transferInfo != null && transferInfo.ftId.equals(id))
         onFileTransferEnded(isSending, errorId);
   }

 
   @Override
   public int getDefaultMode()
   {
      return 3;
   }

   @Override
   public void onLocationShareReceived(LocationShareInfo locationShare)
   {
   } 

   @Override
   public WindowType getWindowType()
   {
      // A transparent window type, used together with the dimming set in onCreate.
      return WindowType.TRANSPARENT;
   }

   /**
    * update the progress bar
    */
   private class UpdateProgressTask implements Runnable
   {
      IncomingFileTransferActivity p;

      UpdateProgressTask(IncomingFileTransferActivity p)
      {
         this.p = p;
      }

      @Override
      public void run()
      {
         // The info is fetched before the isFinishing check; a finishing activity updates nothing.
         FileTransferInfo info = transferController.getFileTransferInfo(p.ftId);

         if (p.isFinishing())
         {
            Log.log("IncomingFileTransferActivity: info=", info, ", isFinishing");
            return;
         }

         if (info != null)
         {
            // The progress is truncated to an int and stored so onFileTransferProgress can skip
            // repeats.
            p.lastPercent = (int)info.getProgress();
            p.progressBar.setProgress(p.lastPercent);
            p.percentText.setText(p.lastPercent + "%");
            // Success can also be noticed here while polling progress. lastPercent is reset to -1,
            // and ended still limits the end handling to one run.
            if (info.state == FileTransferInfo.STATE_SUCCESSFUL)
            {
               p.lastPercent = -1;
               p.onFileTransferEnded(true, 0);
            }
         }
      }
   }

   @Override
   public void onFileTransferFailed(String id)
   { 
   }

   /**
    * update activity after success
    */
   private class UpdateSuccessTask implements Runnable
   {
      IncomingFileTransferActivity p;

      UpdateSuccessTask(IncomingFileTransferActivity p)
      {
         this.p = p;
      }

      @Override
      public void run()
      {
         // Re-reads the session from the service instead of using the stored transferInfo.
         FileTransferInfo transferInfo = transferController.getFileTransferInfo(p.ftId);

         if (p.isFinishing())
         {
            Log.log("IncomingFileTransferActivity: info=", transferInfo, ", isFinishing");
            return;
         }
         
         // The success message is queued even when the file name is missing.
         UIController.postPendingTask(getString(R.string.incoming_filetransfer_success), false, false);

         if (transferInfo == null || transferInfo.filename == null)
            p.showError(p.getString(R.string.incoming_filetransfer_file_not_found));
         else
         {
            // The file to open is savePath, which already holds the file name; without a
            // filename only an error text is shown and the state stays unchanged.
            p.filePath = p.savePath;
            p.state = STATE_COMPLETED;
            p.refreshUI();
         }
      }
   }

   /**
    * update activity when transfer fails
    */
   private class TransferStatusTask implements Runnable
   {
      IncomingFileTransferActivity p;
      String statusText;

      TransferStatusTask(IncomingFileTransferActivity p, int status)
      {
         this.p = p;
         // The status text is resolved when the task is created, on the thread that reported the
         // end, not when it runs.
         statusText = p.getStatusText(status);
      }

      @Override
      public void run()
      {
         // The status message is queued before the finishing check, so it appears even if the
         // screen is closing.
         UIController.postPendingTask(statusText, true, false);
         FileTransferInfo info = transferController.getFileTransferInfo(p.ftId);

         if (p.isFinishing())
            return;

         // A missing session shows "no longer exists". A session found successful despite the
         // failure report is treated as completed. Otherwise the status text is shown.
         if (info == null)
            showError(p.getString(R.string.incoming_filetransfer_no_longer_exists));
         else if (info.state == FileTransferInfo.STATE_SUCCESSFUL)
         {
            UIController.postPendingTask(getString(R.string.incoming_filetransfer_success), false,
                  false);
            if (info.filename == null)
               p.showError(getString(R.string.incoming_filetransfer_file_not_found));
            else
            {
               p.state = STATE_COMPLETED;
               p.filePath = p.savePath;
               refreshUI();
            }
         }
         else
            showError(statusText);
      }
   }

   /**
    * Closes the screen with the slide-down exit; onDisplayReady posts it.
    */
   private class TransferFinishTask implements Runnable
   {
      IncomingFileTransferActivity p;

      TransferFinishTask(IncomingFileTransferActivity p)
      {
         this.p = p;
      }

      @Override
      public void run()
      {
         Log.log("IncomingFileTransferActivity: onPhoneCallTerminated: finishing invatation");
         p.finish();
         overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
      }
   }

   @Override
   public void onDisplayReady()
   {
      try
      {
         Log.logDebug("IncomingFileTransferActivity: onPhoneCallTerminated");
         // Posts the finish only while not already finishing; any exception is printed.
         if (isFinishing() == false)
            this.handler.post(new TransferFinishTask(this));
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   @Override
   public void onLocationPullReceived(String messageId, String shareId)
   {
   }
}
