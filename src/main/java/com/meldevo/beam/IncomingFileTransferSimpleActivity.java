package com.meldevo.beam;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.io.File;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.LocationShareInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * Dialog-style screen that lets the user accept, minimize or decline an
 * incoming file transfer.
 */
public class IncomingFileTransferSimpleActivity extends OblafenActivity implements View.OnClickListener,
		FileTransferListener {

	/**
	 * Set before any reject, so that onFileTransferComplete ignores the termination event the
	 * reject itself causes.
	 */
	private boolean declined = false;
	private boolean errorShown = false;
	private boolean resumed;
	private boolean mimeSupported = true;
	private boolean sizeTooLarge = false;

	/**
	 * Cleared only while the file browser is open. onStart sets it back, and onStop finishes the
	 * activity while it is true.
	 */
	private boolean finishOnStop = true;

	private FileTransferInfo transferInfo;
	private String savePath;
	/**
	 * Makes the blocked-type and disk-space checks in onStart run once, and only after onCreate
	 * has loaded a session.
	 */
	private boolean checkPending;

	private String fileName;

	private Contact contact;

	private Uri fileUri;

	/**
	 * Defaults to true when the extra is absent, as with intents built by createIntent.
	 */
	private boolean openChatAfter = true;

	/**
	 * 
	 * @param ctx
	 * @param ftSession
	 * @param newTask
	 *            - if true, start as a new task through a short alarm
	 */
	public static void start(Context ctx, FileTransferInfo ftSession, boolean newTask,
			boolean tranToChatNeeded) {
		Log.log("IncomingFileTransferActivity: sessionId=", ftSession.ftId, ", newTask=",
				newTask);
		Intent intent = new Intent(ctx, IncomingFileTransferSimpleActivity.class);
		intent.putExtra("FT_ID", ftSession.ftId);
		intent.putExtra("EXTRA_TRAN_TO_CHAT_NEEDED", tranToChatNeeded);
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

			// With newTask the launch goes through a one-shot PendingIntent fired by an RTC_WAKEUP
			// alarm about 200 ms from now, which wakes the device if it is asleep, instead of
			// through startActivity.
			PendingIntent pendingIntent = PendingIntent.getActivity(ctx, -1, intent,
					PendingIntent.FLAG_ONE_SHOT);
			AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ 200L, pendingIntent);
		} else {
			ctx.startActivity(intent);
		}
	}

	/**
	 * Build an intent that opens this activity for the given file transfer
	 * 
	 * @param ctx
	 * @param ftSession
	 * @return filled in Intent
	 */
	public static Intent createIntent(Context ctx, FileTransferInfo ftSession) {
		// Unlike start, sets no EXTRA_TRAN_TO_CHAT_NEEDED, so onCreate treats opening the chat
		// afterwards as wanted.
		Intent intent = new Intent(ctx, IncomingFileTransferSimpleActivity.class);
		intent.putExtra("FT_ID", ftSession.ftId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These flags let the dialog show over the lock screen, dismiss the keyguard, and turn the
		// display on and keep it on, over a 70% dim.
		LayoutParams params = getWindow().getAttributes();
		params.flags |= LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.7f;
		params.flags |= LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		params.flags |= LayoutParams.FLAG_DISMISS_KEYGUARD;
		params.flags |= LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.flags |= LayoutParams.FLAG_TURN_SCREEN_ON;
		getWindow().setAttributes(params);

		setContentView(R.layout.incoming_filetransfer_simple);

		findViewById(R.id.save_as_btn).setOnClickListener(this);

		Intent intent = getIntent();
		String ftId = intent.getStringExtra("FT_ID");
		openChatAfter = intent.getBooleanExtra("EXTRA_TRAN_TO_CHAT_NEEDED", true);

		try {
			// A missing or unknown FT_ID gives null here and closes the screen before any view is
			// filled.
			transferInfo = OblafenController.getInstance().getFt2Service().getFileTransferInfo(ftId);

			if (transferInfo == null) {
				Log.log("IncomingFileTransferActivity: invalid session, finish");
				finish();
				return;
			}

			fileUri = transferInfo.getRemoteUri();

			String name = transferInfo.filename;
			if (name == null) {
				name = getString(R.string.incoming_filetransfer_unknown);
			}

			// Keeps only the last path part of the sender's name and lowercases its extension.
			// fileName is then made unique inside dir.
			name = TimeFormatter.lowercaseExtension(baseFileName(name));

			String dir = getPortal().getTag();
			fileName = UIController.uniqueFileName(dir, name);

			// deferred transfers keep the original file name
			if (transferInfo.state == FileTransferInfo.STATE_DEFERRED) {
				savePath = dir + name;
				Log.logDebug("IncomingFileTransferActivity: FT is deferred, use saveAs=",
						savePath, " ftSession.filepath =", transferInfo.filepath);
			}

			// Every state except 8 saves under the unique name, e.g. dir + fileName.
			if (savePath == null) {
				savePath = dir + fileName;
			}

			((TextView) findViewById(R.id.file_path)).setText(dir);

			// The MIME type comes from the chosen save path, so the saved name decides it.
			String mimeType = UIController.getMimeTypeFromPath(savePath);
			mimeSupported = TimeFormatter.canHandleMimeType(this, mimeType);
			checkPending = true;

			Log.log("IncomingFileTransferActivity: saveAs=", savePath, ", mimeType=", mimeType,
					", canHandle=", mimeSupported, " iscomplete: ", transferInfo.isFinished(),
					" state : ", transferInfo.state);

			initUi();

			// For a transfer that is already finished on arrival, state 4 closes the screen and
			// any other state shows its error code.
			if (transferInfo.isFinished()) {
				if (transferInfo.state == FileTransferInfo.STATE_SUCCESSFUL) {
					finish();
				} else {
					handleError(transferInfo.errorCode, null);
				}
			}
		} catch (Exception e) {
			// Any failure while loading is only logged and reported through a pending task, and
			// the activity stays open.
			e.printStackTrace();
			UIController.postPendingTask(
					getString(R.string.incoming_filetransfer_error_desc),
					true, false);
		}
	}

	private void updateUnsupportedArea(long fileSize) {
		// toggle: show complete area or just hide it
		if (mimeSupported && !sizeTooLarge) {
			findViewById(R.id.upsupported_type_area).setVisibility(View.GONE);
		} else {
			findViewById(R.id.upsupported_type_area).setVisibility(View.VISIBLE);

			TextView textView = (TextView) findViewById(R.id.upsupported_type_text);
			textView.setVisibility(View.VISIBLE);

			// With both flags set, the text is the unsupported-type text, then "..." and a line
			// break, then the charges message with its own line breaks removed.
			StringBuilder sb = new StringBuilder();

			if (!mimeSupported) {
				sb.append(getResources().getString(
						R.string.incoming_filetransfer_simple_unsupported_type));
			}

			if (sizeTooLarge) {
				if (sb.length() > 0) {
					sb.append("...").append("\n");
				}

				// the message is a multi-line message, put it on a single line
				sb.append(BeamDialog.formatReceiveChargesMessage(fileSize).replaceAll("\n", ""));
			}

			textView.setText(sb.toString());
		}
	}

	/**
	 * Fills the sender, type, name and size views, and needs transferInfo, fileUri and fileName
	 * already set. Without a matching file-transfer history entry it finishes the activity and
	 * returns before the size checks.
	 */
	public void initUi() {

		contact = ContactHelper.getContactByAndroidUri(getContentResolver(), fileUri);
		TimeFormatter.refreshContactRow(null, findViewById(R.id.sender_contact_area), null,
				contact, false);
		((TextView) findViewById(R.id.contact_row_name)).setTextColor(getResources().getColor(
				R.color.text_light_theme));

		ImageView icon = (ImageView) findViewById(R.id.ft_type_icon);
		TextView typeTxt = (TextView) findViewById(R.id.ft_type_desc);
		TextView nameTxt = (TextView) findViewById(R.id.ft_name_desc);
		TextView sizeTxt = (TextView) findViewById(R.id.ft_size_text);

		findViewById(R.id.ft_accpt_btn).setOnClickListener(this);

		Button minimizeBtn = (Button) findViewById(R.id.ft_accpt_minimize_btn);
		minimizeBtn.setOnClickListener(this);
		minimizeBtn.setText(getString(R.string.incoming_filetransfer_simple_accept_min_btn));

		findViewById(R.id.ft_decline_btn).setOnClickListener(this);

		String extension;
		String filename = transferInfo.getFilename();
		sizeTxt.setText(TimeFormatter.formatFileSize(transferInfo.getFileSize()));

		if (filename == null) {
			typeTxt.setText(getString(R.string.incoming_filetransfer_simple_unknown_type));
			nameTxt.setText(getString(R.string.incoming_filetransfer_simple_unknown_file));
			icon.setImageResource(R.drawable.icon_file_transfer_file);
		} else {
			nameTxt.setText(fileName);
			extension = UIController.getFileExtension(filename);

			HistoryEntry historyEntry = HistoryHandler.getEntryByMsgId(getContentResolver(),
					transferInfo.ftId,
					OblafenController.getInstance().getLocalUserUri());

			if (historyEntry == null || historyEntry.type != HistoryEntry.TYPE_FILE_TRANSFER) {
				Log.log("IncomingFileTransferActivity: initUI couldnt load historyentry");
				finish();
				return;
			} else {
				String mimeType = null;
				if (extension != null) {
					mimeType = UIController.getMimeTypeFromExtension(extension);
				}

				if (mimeType != null && "text/x-vcard".equalsIgnoreCase(mimeType)) {
					typeTxt.setText(getString(R.string.notification_file_transfer_vcard_share));
					icon.setImageResource(R.drawable.file_transfer_popup_vcard_share);
				} else {
					AvatarWrapper avatarWrapper = TimeFormatter.buildFileTransferAvatar(this,
							historyEntry, 60, 60);

					if (mimeType != null && mimeType.startsWith("image/")) {
						typeTxt.setText(getString(R.string.incoming_filetransfer_simple_ft_type_photo));
						icon.setImageResource(R.drawable.icon_file_transferphoto);
					} else if (mimeType != null && mimeType.startsWith("video/")) {
						typeTxt.setText(getString(R.string.incoming_filetransfer_simple_ft_type_video));
						icon.setImageResource(R.drawable.icon_file_transfervideo);
					} else {
						typeTxt.setText(getString(R.string.incoming_filetransfer_simple_ft_type_file));
						icon.setImageResource(R.drawable.icon_file_transfer_file);
					}

					// 5: avatar given as resource id, 4: avatar given as bitmap
					if (avatarWrapper.type == 5) {
						icon.setImageResource(avatarWrapper.resourceId);
					} else if (avatarWrapper.type == 4) {
						icon.setImageBitmap(avatarWrapper.bitmap);
					}
				}
			}
		}

		// handleFileSize must run first because it sets sizeTooLarge, which updateUnsupportedArea
		// reads.
		handleFileSize(transferInfo.getFileSize());

		updateUnsupportedArea(transferInfo.getFileSize());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.log("IncomingFileTransferSimpleActivity: onActivityResult : result code: ", resultCode,
				" request code: ", requestCode);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Request code passed to FileBrowserActivity.start by the save-as button.
				case 93478:

					Log.log("IncomingFileTransferSimpleActivity: onActivityResult :1");

					// An empty or missing path keeps the earlier save location.
					String path = data.getStringExtra("EXTRA_PICK_FILE_ABS_PATH");
					if (path != null && path.length() > 0) {

						Log.log("IncomingFileTransferSimpleActivity: onActivityResult new path :", path);

						((TextView) findViewById(R.id.file_path)).setText(path);
						String name = transferInfo.filename;
						if (name == null) {
							name = getString(R.string.incoming_filetransfer_unknown);
						}
						// Same name clean-up as in onCreate, but uniqueness is checked in the
						// picked folder.
						name = baseFileName(name);

						fileName = UIController.uniqueFileName(path, name);
						fileName = TimeFormatter.lowercaseExtension(fileName);
						savePath = path + "//" + fileName;
					}
			}
		}
	}

	/**
	 * Drops any directory parts from a name, e.g. "../docs/a.PDF" becomes "a.PDF". An empty
	 * result, "." or ".." falls back to the unknown-file string.
	 */
	private String baseFileName(String name) {
		String base = new File(name).getName();
		if (base.length() == 0 || ".".equals(base) || "..".equals(base)) {
			return getString(R.string.incoming_filetransfer_unknown);
		}
		return base;
	}

	private void handleFileSize(long fileSize) {

		boolean imgShare;

		imgShare = transferInfo.isImageShare();

		// Status 0 accepts as is and 1 only flags a warning. Status 2 and 4 reject at once with an
		// error message, and any other value throws.
		int fileSizeStatus = TimeFormatter.getFileTransferSizeStatus(fileSize, imgShare);
		Log.log("IncomingFileTransferActivity: handleFileSize: fileSizeStatus =", fileSizeStatus);
		// This limit goes into the too-large message: the image-share limit for image shares, the
		// file-transfer limit otherwise.
		long maxSize = imgShare ? OblafenController.getInstance().getImageShareMaxSize() :
				OblafenController.getInstance().getFtMaxSizeBytes();

		switch (fileSizeStatus) {
			case 2:
				if (transferInfo != null) {
					declined = true;
					// reject the transfer immediately
					try {
						OblafenController.getInstance().getFt2Service()
								.rejectIncoming(transferInfo.ftId);
					} catch (OblafenException e) {
						e.printStackTrace();
					}
				}
				handleError(0, BeamDialog.formatReceiveFileTooLarge(contact.displayName, maxSize));
				break;

			case 1:
				// show a warning for this file size
				sizeTooLarge = true;
				break;

			case 0:
				break;

			case 4:
				if (transferInfo != null) {
					declined = true;
					// reject the transfer immediately
					try {
						OblafenController.getInstance().getFt2Service()
								.rejectIncoming(transferInfo.ftId);
					} catch (OblafenException e) {
						e.printStackTrace();
					}
				}
				handleError(0, BeamDialog.formatReceiveBrokenFile(contact.displayName));
				break;
			default:
				throw new IllegalArgumentException(
						getString(R.string.incoming_filetransfer_simple_unexpected_size));
		}

		Log.log("IncomingFileTransfer: handleFileSize finished: staut code", fileSizeStatus);
	}

	private void showNoSessionAlert() {

		Log.log("IncomingFileTransfer: showNoSessionAlert: error occured");

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.dialog_error));
		alert.setMessage(getString(R.string.incoming_filetransfer_session_failed));
		alert.setPositiveButton(getString(R.string.dialog_ok),
				new SimpleTransferDialogListener(this));
		alert.create().show();
	}

	/**
	 * Accept and minimize both accept into savePath. A failing accept is only logged, and the
	 * screen still closes. Only the accept button, with fromNotification false, may open a chat.
	 */
	private void acceptFile(boolean fromNotification) {
		// will be triggered by accept in popup or minimize btn

		if (transferInfo == null) {
			showNoSessionAlert();
		} else {

			try {
				Log.log("IncomingFileTransferSimpleActivity : acceptFile save path: ", savePath);

				OblafenController.getInstance().getFt2Service()
						.acceptIncoming(transferInfo.ftId, savePath);
			} catch (OblafenException e) {
				e.printStackTrace();
			}

			// directly open chat AFTER accepting file transfer
			if (!fromNotification) {
				String contentId = HistoryHandler.getContent2ByMsgId(getContentResolver(),
						transferInfo.ftId);
				// The listener is dropped before the chat starts, so later events of this transfer
				// no longer reach this activity.
				OblafenController.getInstance().getFt2Service().removeListener(this);
				if (openChatAfter) {
					// A non-empty content id for the message opens a group chat; otherwise a
					// one-to-one chat with the sender opens.
					if ((contentId != null) && (contentId.length() >= 1)) {
						ChatActivity.startGroupChat(this, null, contentId);
					} else {
						ChatActivity.startChat(this, fileUri);
					}
				}
			}

			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		finishOnStop = true;

		// Paired with removeListener in onStop, so events are received only while the activity is
		// started.
		OblafenController.getInstance().getFt2Service().addListener(this);

		if (checkPending && transferInfo != null) {
			checkPending = false;
			// Runs once. A blocked extension cancels the transfer before the disk-space check.
			checkBlockedType();
			try {
				OblafenController.getInstance().getFt2Service()
						.checkDiskSpace(transferInfo.ftId, savePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void checkBlockedType() {

		boolean isBlockedType = TimeFormatter.isBlockedExtension(savePath);
		Log.log("IncomingFileTransferActivity: isFileTypeBlocked=", isBlockedType);

		if (isBlockedType) {
			try {
				// The listener is removed before cancel, and the 101 outcome is then delivered by
				// hand. handleError shows the blacklisted-type message for 101.
				OblafenController.getInstance().getFt2Service().removeListener(this);
				OblafenController.getInstance().getFt2Service().cancel(transferInfo.ftId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			onFileTransferComplete(transferInfo.ftId, false, 101);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (transferInfo != null && !resumed) {
			resumed = true;
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		OblafenController.getInstance().getFt2Service().removeListener(this);

		// finish when sent to background, unless the file browser was opened
		if (finishOnStop && !isFinishing()) {
			Log.log("IncomingFileTransferActivity: onStop: finish");
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ft_accpt_btn:
				acceptFile(false);
				break;
			case R.id.ft_accpt_minimize_btn:
				acceptFile(true);
				break;
			case R.id.ft_decline_btn:
				// After an error this button reads cancel, and a tap only closes the screen
				// without rejecting again.
				if (errorShown) {
					// when clicking again, dismiss the error and the activity too
					errorShown = false;
					finish();
				} else {
					declineFile();
				}
				break;
			case R.id.save_as_btn:
				// Keeps the activity alive while the file browser covers it. The result comes back
				// in onActivityResult with 93478.
				finishOnStop = false;
				FileBrowserActivity.start(this, 93478, 1);
				break;
		}
	}

	private void declineFile() {
		// cancel the reception

		if (transferInfo == null) {
			showNoSessionAlert();
		} else {
			declined = true;

			try {
				OblafenController.getInstance().getFt2Service().rejectIncoming(transferInfo.ftId);
			} catch (OblafenException e) {
				e.printStackTrace();
			}

			finish();
			// The slide-down exit animation must follow finish to take effect.
			overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
		}
	}

	/**
	 * Switches the dialog to its error state. A non-null msg wins over errCode. Codes 1, 3, 100
	 * and 101 have their own texts, and any other code gets the generic error text.
	 */
	final void handleError(int errCode, String msg) {

		Log.log("IncomingFileTransferActivity: handleError: errorId =", errCode,
				" forceMsg =", msg);

		// INVISIBLE keeps the buttons' space, so the layout does not shift.
		findViewById(R.id.accept_decline_area).setVisibility(View.INVISIBLE);
		findViewById(R.id.error_msg_area).setVisibility(View.VISIBLE);

		TextView errorTxt = (TextView) findViewById(R.id.error_msg);

		String txt;

		if (msg == null) {
			if (errCode == 1) {
				txt = getString(R.string.incoming_filetransfer_cancelled_desc);
			} else if (errCode == 3) {
				txt = getString(R.string.incoming_filetransfer_rejected_desc);
			} else if (errCode == 100) {
				txt = getString(R.string.incoming_filetransfer_no_space_desc);
			} else if (errCode == 101) {
				txt = getString(R.string.incoming_filetransfer_mime_type_blacklisted);
			} else {
				Log.log(
						"IncomingFileTransferSimpleActivity: handleError: error: ",
						errCode);
				txt = getString(R.string.incoming_filetransfer_error_desc);
			}
		} else {
			txt = msg;
		}

		errorTxt.setText(txt);
		((TextView) findViewById(R.id.ft_decline_btn_txt))
				.setText(getString(R.string.incoming_filetransfer_cancel_btn));
		// Save-as is disabled and its listener removed, so the path can no longer change.
		findViewById(R.id.save_as_btn).setEnabled(false);
		findViewById(R.id.save_as_btn).setOnClickListener(null);

		errorShown = true;
	}

	/**
	 * Closes the activity when the no-session alert is confirmed.
	 */
	private class SimpleTransferDialogListener implements DialogInterface.OnClickListener {

		private Activity activity;

		public SimpleTransferDialogListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.finish();
		}
	}

	/**
	 * Carries an error code to handleError when it runs through the handler.
	 */
	private class SimpleTransferUpdateTask implements Runnable {

		private IncomingFileTransferSimpleActivity callback;
		private int errorId;

		public SimpleTransferUpdateTask(IncomingFileTransferSimpleActivity callback, int errorId) {
			super();
			this.callback = callback;
			this.errorId = errorId;
		}

		@Override
		public void run() {
			callback.handleError(errorId, null);
		}
	}

	@Override
	public void onFileTransferStateChanged(String sessionId) {
	}

	@Override
	public void onFileTransferProgress(String sessionId, double progress) {
	}

	@Override
	public void onFileTransferFailed(String sessionId) {
	}

	@Override
	public void onIncomingFileTransfer(String sessionId) {

	}

	@Override
	public void onFileTransferComplete(final String sessionId, boolean success,
			final int errorId) {
		Log.log("IncomingFileTrasnferSimpleActivity: onFileTransferTerminated, errorId", errorId,
				" isSucces", success);

		// Ignores events that arrive after this screen declined or rejected, and events of other
		// transfers.
		if (!declined && transferInfo != null) {
			if (transferInfo.ftId.equals(sessionId)) {
				// handleError changes views, so it is posted through handler rather than run
				// inside the callback.
				handler.post(new SimpleTransferUpdateTask(this, errorId));
			}
		}
	}

	@Override
	public void onLocationShareReceived(LocationShareInfo info) {
	}

	@Override
	public void onLocationPullReceived(String sessionId, String remote) {
	}

	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.DIALOG;
	}
}
