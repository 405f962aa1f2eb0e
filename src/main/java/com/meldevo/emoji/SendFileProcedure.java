package com.meldevo.emoji;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.meldevo.beam.R;
import com.meldevo.beam.SettingsChatFileShareActivity;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Creates a procedure that handles validating, compressing, and sending a file.
 */
public class SendFileProcedure {
	/**
	 * AUTO asks the user, FORCE_COMPRESS compresses without asking, and SKIP_COMPRESS makes
	 * isCompressionPossible always false.
	 */
	public static int MODE_AUTO = 1;
	public static int MODE_FORCE_COMPRESS = 2;
	public static int MODE_SKIP_COMPRESS = 3;
	
	final Activity activity;
	private final SendFileCallback callback;
	/**
	 * Replaced by the compressed file's path after compression, and overwritten with each scanned
	 * name while start() checks several files.
	 */
	public String filePath;
	private final boolean isVideo;
    private final boolean forceWarning;
	public boolean isMultiple;
	private ProgressDialog progressDialog;
	private final boolean isMms;
	/**
	 * Holds String paths. compressAllFiles replaces entries in place, so the list must support
	 * remove and add.
	 */
	public List files;
	private int mode;
	
	/**
	 * Create a new procedure.
	 * @param _activity activity that is prompting the procedure; used to construct dialogs
	 * @param _callback callback to notify after the procedure is complete
	 * @param _filePath path of the original file to send
	 * @param _isVideo determines if this file should be treated as video or not
	 * @param forceWarning passed on to the file size dialogs
	 * @param isMms whether the file is sent by MMS
	 */
	public SendFileProcedure(Activity _activity,
			SendFileCallback _callback, String _filePath, boolean _isVideo, boolean forceWarning, boolean isMms) {
		Log.log("SendFileProcedure 1");
		activity = _activity;
		callback = _callback;
		filePath = _filePath;
		isVideo = _isVideo;
		this.forceWarning = forceWarning;
		this.isMultiple = false;
		this.isMms = isMms;
		this.mode = MODE_AUTO;
	}
	
	/**
	 * Create a new procedure.
	 * @param _activity activity that is prompting the procedure; used to construct dialogs
	 * @param _callback callback to notify after the procedure is complete
	 * @param _filePath path of the original file to send
	 * @param _isVideo determines if this file should be treated as video or not
	 * @param forceWarning passed on to the file size dialogs
	 * @param mode compression mode
	 * @param isMms whether the file is sent by MMS
	 */
	public SendFileProcedure(Activity _activity,
			SendFileCallback _callback, String _filePath, boolean _isVideo, boolean forceWarning, boolean isMultiple, int mode, boolean isMms) {
		activity = _activity;
		Log.log("SendFileProcedure 2");
		callback = _callback;
		filePath = _filePath;
		isVideo = _isVideo;
		this.forceWarning = forceWarning;
		this.isMms = isMms;
		this.isMultiple = isMultiple;
		this.mode = mode;
	}
	
	/**
	 * Create a new procedure.
	 * @param _activity activity that is prompting the procedure; used to construct dialogs
	 * @param _callback callback to notify after the procedure is complete
	 * @param _files paths of the original files to send
	 * @param forceWarning passed on to the file size dialogs
	 */
	public SendFileProcedure(Activity _activity,
			SendFileCallback _callback, List _files, boolean forceWarning, boolean isMms) {
		// Multi-file procedure. Its files are never treated as video, so size checks use the
		// non-video limits.
		Log.log("SendFileProcedure 4");
		activity = _activity;
		callback = _callback;
		files = _files;
		isVideo = false;
		this.forceWarning = forceWarning;
		this.isMultiple = true;
		this.isMms = false;
		this.mode = MODE_AUTO;
	}
	
	/**
	 * Starts the procedure. The callback will be notified when the procedure is complete.
	 */
	public void start() {
        // Requires files to be set, which only the list constructor does. An empty list takes the
        // multi-file branch and ends up sending nothing.
        int compressionNeededCount;
        //Multi files.
        if (files.size() != 1) {
            this.ensureTempDir();

            // One blocked extension aborts the whole batch before anything is compressed.
            for(String filename : (List<String>)this.files) {
                if(TimeFormatter.isBlockedExtension(filename)) {
                    this.showErrorDialog(this.activity, this.activity.getString(R.string.dialog_error),
                            this.activity.getString(R.string.beamdialog_sending_unsupported_file_type));
                    return;
                }
            }

            compressionNeededCount = 0;

            // The loop stops at the first compressible file, so the count is at most 1 and only
            // acts as a flag.
            for(String filename : (List<String>)this.files) {
                this.filePath = filename;
                if(this.isCompressionPossible()) {
                    compressionNeededCount++;
                    break;
                }
            }

            if(compressionNeededCount > 0) {
                if(this.mode == MODE_AUTO) {
                    this.showCompressMultipleDialog();
                } else {
                    this.compressAllFiles();
                }
            } else if(!this.isMms) {
                this.checkMultipleFilesSize();
            } else {
                this.proceedToSend();
            }
        } else {
            // A one-element list goes through the single-file flow, with its own compress prompt
            // and video handling.
            this.filePath = (String)this.files.get(0);
            this.isMultiple = false;
            this.startSingleFile();
        }

    }

    private boolean isCompressionPossible() {
        return UIController.needsCompression(this.filePath) && (this.mode == MODE_FORCE_COMPRESS || this.mode == MODE_AUTO);
    }


	public void startSingleFile() {
		String fileSize = TimeFormatter.formatFileSize(new File(filePath).length());
		ensureTempDir();
		
		if(TimeFormatter.isBlockedExtension(filePath)) {
			showErrorDialog(activity,
					activity.getString(R.string.dialog_error),
					activity.getString(R.string.beamdialog_sending_unsupported_file_type));
			return;
		}
	
		boolean isCompressionPossible = isCompressionPossible(); 
		
		Log.log("SendFileProcedure: isCompressionPossible=", isCompressionPossible);
		Log.log("SendFileProcedure: start filepath=", filePath);
		Log.log("SendFileProcedure: start filesize(not compressed)=", fileSize);
		Log.log("SendFileProcedure: start isMMS = ", isMms);
		
		// AUTO shows the prompt, while FORCE_COMPRESS compresses straight away.
		if (isCompressionPossible) {
			if(mode == MODE_AUTO)
				showCompressDialog(activity, filePath);
			else
				compressSingleFile();
		} else if (!isMms) {
			checkFileSizeWarnings();
		} else {
			proceedToSend();
		}
	}
	
	
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Ensure that the directory for temporary files exist.
	 */
	private void ensureTempDir() {
		// ensure the temp dir exists
		String dir = BeamApp.getInstance().getSentFolder();
		// The mkdirs result is ignored. It is also false when the folder already exists, and a
		// real failure shows up later when writing.
		File tempDir = new File(dir);
		tempDir.mkdirs();
	}
	
	/**
	 * Gives the user the option to compress an image.
	 * @param context context to use with the dialog
	 * @param filePath path to compress
	 */
	private void showCompressDialog(Context context, final String filePath) {
		String fileSize = TimeFormatter.formatFileSize(new File(filePath).length());
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle(context.getString(R.string.dialog_info));
		ab.setMessage(String.format(context.getString(R.string.beamdialog_compress_file_msg), fileSize));
		
		// build the checkbox
		final CheckBox checkbox = new CheckBox(context);
		checkbox.setText(String.format(context.getString(R.string.beamdialog_compress_file_keep), fileSize));
		
		// - - - if we setup our own view, we lose padding around the checkbox, so let's construct our own
		// prepare our own layout so we can define our own padding
		FrameLayout padding = new FrameLayout(context);
		// Values are raw pixels, not dp.
		padding.setPadding(10, 0, 10, 0);
		
		// add the checkbox
		padding.addView(checkbox);
		
		// set the padded layout as the view
		ab.setView(padding);
		
		ab.setCancelable(false);
		
		// the user wants to compress it
        ab.setPositiveButton(context.getString(R.string.dialog_ok), new CompressPromptListener(this, checkbox));
        ab.setNegativeButton(context.getString(R.string.dialog_cancel), new ErrorCancelListener(this));
		ab.show();
	}
	
	/**
	 * Gives the user the option to compress images.
	 * 
	 */
	private void showCompressMultipleDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(activity);
		ab.setTitle(activity.getString(R.string.dialog_info));
		ab.setMessage(activity.getString(R.string.beamdialog_compress_file_msg_multiple));
		
		final CheckBox checkbox = new CheckBox(activity);
		checkbox.setText(activity.getString(R.string.beamdialog_compress_file_keep_multiple));
		
		FrameLayout padding = new FrameLayout(activity);
		padding.setPadding(10, 0, 10, 0);
		
		padding.addView(checkbox);
		
		ab.setView(padding);
		
		ab.setCancelable(false);
		
		// the user wants to compress it
		ab.setPositiveButton(activity.getString(R.string.dialog_ok), new MultiCompressPromptListener(this, checkbox));
        ab.setNegativeButton(activity.getString(R.string.dialog_cancel), new MultiCancelListener(this));
		ab.show();
	}
	
	/**
	 * Compresses all pictures in this.files.
	 */
	final void compressAllFiles() {
		try {
			int len = files.size();
			
			for(int i = 0; i < len; i++) {
				String filepath = (String)files.get(i);
				
				if(!UIController.needsCompression(filepath))
					continue; 
				
				Bitmap bitmap = UIController.resizeForFileTransfer(filepath);
				
				// could be null if image failed to decode
				if(bitmap == null)
					throw new IllegalArgumentException("this image failed to be resized: " + filepath);
				
				// okay, save the file to the temp dir
				String dir = BeamApp.getInstance().getSentFolder();
				// A unique name keeps an existing file in the sent folder from being overwritten.
				String decodedPath = dir + UIController.uniqueFileName(dir, UIController.getFileName(filepath));
				try {
					FileOutputStream out = new FileOutputStream(new File(decodedPath));
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
					} finally {
						out.close();
					}
					
					// Removing and adding at the same index keeps the file order. Unlike the
					// single-file path, the JPEG is kept even if it is larger.
					files.remove(i);
					files.add(i, decodedPath);
				} finally {
					// be sure to recycle the bitmap to release memory
					UIController.recycleBitmap(bitmap);
				}
			}
			
			// go to the next step, set by checking model's default
			checkMultipleFilesSize();
		} catch (Exception ex) {
			ex.printStackTrace();
			showErrorDialog(activity,
					activity.getString(R.string.dialog_error),
					activity.getString(R.string.beamdialog_compress_file_error));
			return;
		}
	}
	
	/**
	 * Compress a single file
	 */
	final void compressSingleFile() {
		Bitmap bitmap = null;
		boolean success = false;
		
		try {
			bitmap = UIController.resizeForFileTransfer(filePath);
			
			// could be null if image failed to decode
			if(bitmap != null) {
				try {
					// okay, save the file to the temp dir
					String dir = BeamApp.getInstance().getSentFolder();
					String decodedPath = dir + UIController.uniqueFileName(dir, UIController.getFileName(filePath));
					File decodedFile = new File(decodedPath);
					FileOutputStream out = new FileOutputStream(decodedFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
					out.close();
					
					// if the compressed file is smaller, use it instead of the original
					if(decodedFile.length() < new File(filePath).length()) {
						Log.log("SendFileProcedure: start filesize(after compressed)=", decodedFile.length());
						filePath = decodedPath;
					}
					
					success = true;
					
				} catch(Exception ex) {
					ex.printStackTrace();
					success = false;
				} finally {
					// be sure to recycle the bitmap to release memory
					UIController.recycleBitmap(bitmap);
				}
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
		
		if(success) {
			// go to the next step, set by checking model's default
			checkFileSizeWarnings();
		} else {
			// compression error, warn the user
			showErrorDialog(activity,
					activity.getString(R.string.dialog_error),
					activity.getString(R.string.beamdialog_compress_file_error));
		}
	}
	
	/**
	 * Determine the next step for processing this file based on its size and settings.
	 * This method will eventually get to uploading the file.
	 */
	final void checkFileSizeWarnings() {
		// Without video compression the warnings are always shown; otherwise the user's setting
		// decides.
		boolean videoCompressionEnabled = BeamApp.getConfig().videoCompressionEnabled;
		boolean sizeWarningEnabled;
		
		// do we show the size warning or not?
		if(!videoCompressionEnabled)
			sizeWarningEnabled = true;
		else if(videoCompressionEnabled) {
			if(SettingsChatFileShareActivity.isSizeWarningEnabled(UIController.getCurrentActivity()))
				sizeWarningEnabled = true;
			else
				sizeWarningEnabled =  false;
		} else
			sizeWarningEnabled = false;

		long fileSize = new File(filePath).length();

		// Only statuses 1, 2 and 4 get special handling; any other value sends directly.
		int fileSizeStatus = TimeFormatter.getFileTransferSizeStatus(fileSize, isVideo);
		
		
		long ftMaxSize;
		
		// Videos are limited by getImageShareMaxSize, all other files by getFtMaxSizeBytes.
		if(isVideo)
			ftMaxSize = OblafenController.getInstance().getImageShareMaxSize();
		else
			ftMaxSize = OblafenController.getInstance().getFtMaxSizeBytes();

		Log.log("SendFileProcedure checkFileSizeWarnings [fileSize=" + fileSize + ", fileSizeStatus=" + fileSizeStatus + ", maxSize=" + ftMaxSize + "]");
		
		// okay, continue
		if((videoCompressionEnabled && fileSizeStatus == 4 ||
			 !videoCompressionEnabled && (fileSizeStatus == 4 || fileSizeStatus == 2))) {
			// overly large files
            BeamDialog.showFileErrorDialog(activity, fileSizeStatus, ftMaxSize, forceWarning);
		} else if(videoCompressionEnabled && fileSizeStatus == 2) {
			// files that require compression (warning + compress warning)
			if(sizeWarningEnabled) {
                BeamDialog.showCompressWarningDialog(activity, ftMaxSize, new WarningDialogListener(this));
			} else {
                compressVideoFile();
			}
		} else if(fileSizeStatus == 1) {
			// files that require warning
			if(sizeWarningEnabled) {
                // The flag tells the listener whether the dialog's checkboxes are meaningful.
                BeamDialog.showFileSizeWarningDialog(activity, fileSize,
                        new SizeWarningListener(this, videoCompressionEnabled),
                        new SizeWarningCancelListener(this));
			} else {
				// otherwise, continue and proceed with the upload
				proceedToSend();
			}
		} else {
			// continue and proceed with the upload
			proceedToSend();
		}
	}
	
	/**
	 * Requests compression of this video by broadcast and shows a progress dialog. Relies on a callback.
	 * @see {@link #onVideoCompressed(String)}
	 */
	final void compressVideoFile() {
		// The result arrives later through onVideoCompressed. This step uses the current activity,
		// not the one the procedure was built with.
		Intent intent = new Intent("com.meldevo.ffmpeg4android.COMPRESS_VIDEO");
		intent.putExtra("filepath", filePath);
		Log.log("SendFileProcedure: compressVideoFile: intent.action=" + intent.getAction());
		UIController.getCurrentActivity().sendBroadcast(intent);
		
		progressDialog = new ProgressDialog(UIController.getCurrentActivity());
		// Back cancels the send; a late onVideoCompressed is then ignored because the dialog is no
		// longer showing.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(UIController.getCurrentActivity().getString(R.string.dialog_compressing_video));
		progressDialog.setOnCancelListener(new ProgressCancelListener(this));
		progressDialog.show();
	}
	
	/**
	 * Checks the sizes of the files in this.files and shows the matching warning, if any.
	 */
	final void checkMultipleFilesSize() {
        // Any file with status 2 or 4 blocks the batch, and 2 is reported before 4. Example:
        // statuses 1, 4, 2 show the limit dialog for 2. Status 1 only warns.
        long ftMaxSize = OblafenController.getInstance().getFtMaxSizeBytes();
		String largePath = null; // last file with size status 4
		String warningPath = null; // last file with size status 1, needs a size warning
		String mediumPath = null; // last file with size status 2
		
		for(String filepath : (List<String>)files) {
			int fileSizeStatus = TimeFormatter.getFileTransferSizeStatus(new File(filepath).length(), isVideo);
			
			if(fileSizeStatus == 4)
				largePath = filepath;
			else if(fileSizeStatus == 2)
				mediumPath = filepath;
			else if(fileSizeStatus == 1)
				warningPath = filepath;
		}
		
		if(mediumPath != null) {
            BeamDialog.showFileErrorDialog(activity, 2, ftMaxSize, forceWarning);
		} else if(largePath != null) {
			// maximum possible size, the whole amount is maxed out
            BeamDialog.showFileErrorDialog(activity, 4, ftMaxSize, forceWarning);
		} else {
			if(warningPath != null) {
                BeamDialog.showMultipleChargesDialog(activity, new SendOriginalListener(this), new CancelPromptListener(this));
			} else {
				// cool! they have no files that need warnings
				proceedToSend();
			}
		}
	}
	
	/**
	 * Displays an error message to the client.
	 * @param activity activity used to build the dialog
	 * @param title dialog title
	 * @param message dialog message
	 */
	private void showErrorDialog(Activity activity, String title, String message) {
		// Both OK and back end in onSendCancelled, so every error reaches the callback as a
		// cancellation.
		AlertDialog.Builder ab = new AlertDialog.Builder(activity);
		ab.setTitle(title);
		ab.setMessage(message);
		
		// call the callback with an error as well
		ab.setPositiveButton(activity.getString(R.string.dialog_ok), new ErrorOkListener(this));
		ab.setOnCancelListener(new CancelDialogListener(this));
		ab.create().show();
	}
	
	/**
	 * User or app canceled the send.
	 */
	final void onSendCancelled() {
		// Callback exceptions are swallowed so the dialog listener that triggered this does not
		// crash.
		try {
			callback.onCancelled();
		} catch(Throwable ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * We are ready to send the file.
	 */
	final void proceedToSend() {
		try {
			callback.onReadyToSend(this);
		} catch(Throwable ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * BroadcastReceiver sent us the path of the compressed video.
	 * @param compressedPath path of the compressed video
	 */
	public void onVideoCompressed(String compressedPath) {
		Log.log("SendFileProcedure: onVideoCompressed");
		// The result is used only while the progress dialog is still showing, which means the user
		// has not cancelled.
		if(progressDialog != null && progressDialog.isShowing()) {
			// the user has not canceled this one
			filePath = compressedPath;
			
			int fileSizeStatus = TimeFormatter.getFileTransferSizeStatus(new File(filePath).length(), isVideo);
			
			// Compression repeats until the status is no longer 2.
			if(fileSizeStatus == 2) {
				// still too large after compression, compress again
				progressDialog.dismiss();
				compressVideoFile();
			} else {
				progressDialog.cancel();
				// send it
				proceedToSend();
			}
		}
	}
	
}
