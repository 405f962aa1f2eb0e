package com.meldevo.beam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.emoji.SendFileCallback;
import com.meldevo.emoji.SendFileProcedure;
import com.meldevo.mms.SignInChecker;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.VCardUtils;
import com.meldevo.utils.scheduling.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oblafen.OblafenException;
import oblafen.avatar.AvatarService;
import oblafen.config.AppSettings;
import oblafen.history.HistoryHandler;
import oblafen.vcard.VCard;

public class CameraIntegrationActivity extends OblafenActivity implements
		View.OnClickListener, SendFileCallback {
	
	private static final String VCALENDAR = "vcalendar";
	private String mimeType;
	/**
	 * One entry per shared uri that loaded; null results are never added.
	 */
	private final ArrayList fileInfos;
	/**
	 * 0 shows the shared files for sending, 1 offers text to a chat through the contact picker,
	 * and 2 logs and finishes.
	 */
	private int launchMode;
	boolean groupChatSelected;
	Handler handler;
	/**
	 * Holds the shared text while the contact picker is open; onActivityResult uses it to prefill
	 * the chat.
	 */
	private String pendingText;

	public CameraIntegrationActivity() {
		super();
		fileInfos = new ArrayList<>(3);
		launchMode = 0;
        groupChatSelected=false;
        handler = new CameraIntegrationHandler(this);
	}
	
	@Override
	public boolean supportsSwipe() {
		return true;
	}
	
	/**
     * Launches with Intent. It shows first item in the selected view. If there
     * are multiple items then number of files will be shown. Upon hit of send
     * button, it asks user for the contacts to send the files to.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Read before the vCalendar branch adds EXTRA_STREAM, so this reflects only what the
        // caller sent.
        boolean hasUri = intent.hasExtra(Intent.EXTRA_STREAM);
        mimeType = intent.getType();
        Log.logIntent(intent);
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        String vCalendar = intent.getStringExtra(VCALENDAR);
        
        String action = intent.getAction();
        boolean isSingle = Intent.ACTION_SEND.equals(action);
        if (hasUri) {
			AppSettings config = BeamApp.getConfig();
			// Without a config, a shared stream cannot be handled and the activity finishes.
			if (config == null) {
				launchMode = 2;
			} else if (config.shareFileAsChatText) {
				if (isSingle) {
					Uri uri = (Uri)intent.getParcelableExtra("android.intent.extra.STREAM");
					// the shared file's name becomes the text offered to the chat
					text = getFileNameFromUri(uri);
					Log.log("CameraIntegrationActivity: onCreate: getFileNameFromUri = ", text);
					if (TextUtils.isEmpty(text)) {
						launchMode = 2;
					} else {
						launchMode = 1;
					}
	            } else {
	            	launchMode = 2;
	            }
	        } else {
	        	launchMode = 0;
	        }
		} else {
			// EXTRA_TEXT takes precedence over a vCalendar extra when both are present.
			if (text != null) {
				launchMode = 1;
			} else if (vCalendar != null) {
				// The vCalendar text is written to a file and put back on the intent as
				// EXTRA_STREAM, so handleIntentSingle reads it like any shared file. isSingle is
				// forced to true because the action need not be ACTION_SEND. If writing fails, no
				// uri is added, fileInfos stays empty and the screen reports a failed load.
				launchMode = 0;
				try {
					FileOutputStream fileos = openFileOutput("vcalendar.vcs",
							Context.MODE_PRIVATE);
					OutputStreamWriter outputWriter = new OutputStreamWriter(
							fileos);
					outputWriter.write(vCalendar);
					outputWriter.flush();
					outputWriter.close();
					// This path must match the exemption in isInAppDataDir, or the file would be
					// rejected as lying in the data directory.
					File file = new File(getFilesDir() + File.separator
							+ "vcalendar.vcs");
					Uri uri = Uri.fromFile(file);

					intent.putExtra(Intent.EXTRA_STREAM, uri);
					Log.log("CameraIntegrationActivity: onCreate: path = ", uri,
							" vcalendar = ", vCalendar);
					isSingle = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					isSingle = true;
				} catch (IOException e) {
					e.printStackTrace();
					isSingle = true;
				}
			} else {
				Log.log("CameraIntegrationActivity",
						"unexpected type ", intent.getExtras());
				launchMode = 2;
			}
		}

        if (launchMode == 0) {
        	setContentView(R.layout.camera_integration);
        	// The generic area stays hidden until a single generic file or
        	// several files are shown.
        	findViewById(R.id.cam_integration_generic_area).setVisibility(View.GONE);
        	findViewById(R.id.cam_integration_send_button)
        			.setOnClickListener(this);
        	findViewById(R.id.cam_integration_send_groupchat_button)
        			.setOnClickListener(this);
        	// The avatar button is wired and visible only when a config exists and avatars are
        	// enabled.
        	boolean isAvatarEnabled = BeamApp.getConfig() != null && BeamApp.getConfig().avatarEnabled;
            findViewById(R.id.cam_integration_setasavatar_button)
                    .setOnClickListener(isAvatarEnabled?this:null);
            findViewById(R.id.cam_integration_setasavatar_button)
            		.setVisibility(isAvatarEnabled? 0x0:0x8);
            findViewById(R.id.bottom_bar_close_button)
            		.setOnClickListener(this);

            Log.log("CameraIntegrationActivity: action=", intent.getAction());
			if (isSingle) {
				handleIntentSingle(intent);
			} else {
				handleMultipleIntent(intent);
			}
            // Must run after fileInfos has been filled by the handlers above.
            showSelectedFiles();
        } else if (launchMode == 1) {
        	// A signed-in user and an activated but signed-out user both get a contact picker,
        	// with different settings. A user who is not activated is sent to activation, and in
        	// every other case the activity finishes.
        	if (SignInChecker.isSignedIn(this)) {
        		pendingText = text;
        		ContactPickerBuilder builder = new ContactPickerBuilder();
				builder.listType = 6;
				builder.rowMode = 3;
				builder.maxSelection = 2;
				builder.requestCode = 4;
				ContactPickerActivity.launch(this, builder);
            } else if (!BeamApp.isUserReady()) {
                SignInServiceActivity.startSignIn(this);
                BeamApp.getInstance().clearCaches((Context) this);
            } else if (!TextUtils.isEmpty(text)) {
            	pendingText = text;
            	ContactPickerBuilder builder = new ContactPickerBuilder();
            	builder.rowMode = 1;
            	builder.maxSelection = 2;
            	builder.requestCode = 4;
            	builder.listType = 4;
                ContactPickerActivity.launch(this, builder);
            } else {
                finish();
            }
        } else {
            Log.log("CameraIntegrationActivity", " handleIntentSingle : unexpected!");
            finish();
        }
	}

	@Override
	public void onStart() {
		super.onStart();
		refresh();
		refreshGroupChatButton();
	}

	
	@Override
	public void onNetworkChanged() {
		// The file limit depends on whether the controller is online, so it is checked again when
		// the network changes.
		refresh();
		refreshGroupChatButton();
	}

	
	/**
	 * Checks the bundle size and refreshes the group chat button.
	 */
	public void refresh() {
		checkBundleSize();
		refreshGroupChatButton();
	}
	
	/**
	 * The group chat button shows only when HTTP file transfer in group chat is enabled and the
	 * server flag "RCS.FileTransfer.MsrpGc" is not "1". Offline, the flag counts as unset. Any
	 * exception, for example from a view lookup, is only logged and leaves the visibility
	 * unchanged.
	 */
	private void refreshGroupChatButton() {
		try {
			boolean isFtInGroupChatEnabled = TimeFormatter
					.isFtHttpInGroupChatEnabled();
			boolean isFtUsingMSRPforGroupChat = false;
			if (OblafenController.isOnline()) {
				final String msrpEnabled = "1";
				final String msrpGcConfig = OblafenController.getInstance().getConfig(
						"RCS.FileTransfer.MsrpGc");
				// Comparing from the constant side gives false when the config value is null.
				isFtUsingMSRPforGroupChat = msrpEnabled.equals(msrpGcConfig);
			}
			Log.logDebug(
					"CameraIntegrationActivity: refreshSendtoGroupBtn: isFtInGroupChatEnabled=",
					isFtInGroupChatEnabled, ", isChatFtUsingMSRP=",
					isFtUsingMSRPforGroupChat);
			if (isFtInGroupChatEnabled && !isFtUsingMSRPforGroupChat) {
				findViewById(R.id.cam_integration_send_groupchat_button)
						.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.cam_integration_send_groupchat_button)
						.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loop over the uris and loads fileInfos for each uri and add to array which fileInfos to show the number of files selected.
	 * @param intent
	 */
	private void handleMultipleIntent(Intent intent) {
		if (intent.hasExtra(Intent.EXTRA_STREAM)) {
			// Uris that fail to load are skipped, so fileInfos can end up shorter than the shared
			// list.
			ArrayList fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			Iterator iterator = fileUris.iterator();
			do {
				if (!iterator.hasNext()) {
					break;
				}
				Uri uri = (Uri) iterator.next();
				CameraIntegrationImageInfo fileInfo = createFileInfo(uri);
				if (fileInfo != null) {
					fileInfos.add(fileInfo);
				}
			} while (true);
		}
	}

	/**
	 * Checks for max files that user is trying to send
	 */
	private void checkBundleSize() {
		// Offline the limit stays at 10; online it comes from ftMaxBundleSize. Going over the
		// limit only shows the dialog: with 12 files and a limit of 10 the dialog appears, but no
		// file is removed.
		int maxSize = 10;
		if (OblafenController.isOnline()) {
			maxSize = OblafenController.getInstance().getIntegerConfig("ftMaxBundleSize", 10);
		}
		if (fileInfos.size() > maxSize) {
			BeamDialog.showMaxFilesDialog(this, maxSize, true);
		}
	}

	private String getFileNameFromUri(Uri uri) {
		String fileName = null;
		if (uri !=  null) {
			fileName = UIController.getFileName(getFilePath(uri));
		}
		return fileName;
	}
	
    /**
     * When it is called in single file, intent can be a calendar intent or a file (with ACTION_SEND)
     * @param intent
     */
    private void handleIntentSingle(Intent intent) {
        Uri uri = (Uri)intent.getParcelableExtra("android.intent.extra.STREAM");
		Log.log("CameraIntegrationActivity: handleIntentSingle: uri.toString() = ", String.valueOf(uri));
        if (uri != null) {
			Log.log("CameraIntegrationActivity: handleIntentSingle: filename = ", getFilePath(uri));
			// Videos from these providers are only logged and never added, so a single such video
			// ends in the failed-to-load message.
			if (uri.toString().startsWith("content://com.google.android.app")
					&& intent.getType().toLowerCase().contains("video")) {
				Log.log("CameraIntegrationActivity: handleIntentSingle: uri.toString() = ",
						uri.toString(), ", intent.getType() = ", intent.getType());
			} else {
				CameraIntegrationImageInfo fileInfo = createFileInfo(uri);
				Log.log("CameraIntegrationActivity: handleIntentSingle: fileInfo = ", fileInfo);
				if (fileInfo != null) {
					fileInfos.add(fileInfo);
				}
			}
        }
    }

    /**
     * Displays the selected files and the operations that can be performed
     * like set avatar and send video 
     */
    private void showSelectedFiles() {
    	// The blocked-extension check runs before the empty check, so an unsupported file shows
    	// that message instead of the failed-load one.
    	if (hasUnsupportedFile()) {
    		UIController.postMessage(this,
    				getString(R.string.dialog_error),
    				getString(R.string.beamdialog_sending_unsupported_file_type),
                    true);
    	} else {
			int size = fileInfos.size();
			if (size == 0) {
				UIController
						.postMessage(
								this,
								getString(R.string.dialog_error),
								getString(R.string.camera_integration_failed_to_load_files),
								true);
			} else {
				if(size == 1) {
                    CameraIntegrationImageInfo fileInfo = (CameraIntegrationImageInfo)fileInfos.get(0);
                    // label holds the MIME type derived from the path. A null or unknown type
                    // falls back to the generic view, and images are loaded in a scheduled task.
                    if(fileInfo.label == null) {
                        showGenericFileView(fileInfo);
                    } else if(fileInfo.label.startsWith("image")) {
                        ThreadManager.schedule2(new CameraIntegrationLoadTask(this, fileInfo), 0, 250);
                    } else if(fileInfo.label.startsWith("video")) {
                        showVideoView(fileInfo);
                    } else {
                        showGenericFileView(fileInfo);
                    }
                } else {
                    showMultipleFilesView();
                }
			}
		}
	}

    /**
     * Returns true at the first file whose path is set and has a blocked extension. Files without
     * a path never count, and an empty list gives false.
     */
    private boolean hasUnsupportedFile() {
        Iterator iterator = fileInfos.iterator();

        CameraIntegrationImageInfo fileInfo;
        do {
            if(!iterator.hasNext()) {
                return false;
            }

            fileInfo = (CameraIntegrationImageInfo)iterator.next();
        } while(fileInfo.path == null || !TimeFormatter.isBlockedExtension(fileInfo.path));

        return true;
    }

    /**
     * Set all the necessary information in the fileInfo object. If mimetype 
     * is of vcard type then the vcard is written to a temp file in the cache
     * and that path is saved. Otherwise the path is derived from the uri and
     * the length and mime type of the file are read from it.
     * 
     * @param uri Object uri of the file.
     * 
     * @return a new object fileinfo which has all the information about the file
     * like path of file, length of file and mime type of the file, or null.
     */
    private CameraIntegrationImageInfo createFileInfo(Uri uri) {
        // The vcard check uses the intent's type, so every uri of a vcard share is loaded as a
        // vcard. The fileLength field is filled with the file length in bytes. Any exception yields
        // null, so the file is dropped.
        try {
            if("text/x-vcard".equalsIgnoreCase(this.mimeType)) {
                return createVCardFileInfo(uri);
            } else {
                CameraIntegrationImageInfo fileInfo = new CameraIntegrationImageInfo();
                fileInfo.avatarUri = uri;
                // Uris from these providers are first copied to a file with createFileFromUri. All
                // other uris are resolved to a path through getFilePath.
                if(!uri.toString().startsWith("content://com.google.android") && !uri.toString().startsWith("content://com.sec.android")) {
                    try {
                        fileInfo.path = this.getFilePath(uri);
                        Log.log("d", "CameraIntegrationActivity: filePath=" + fileInfo.path);
                        // A path inside this app's own data directory yields null, so the file is
                        // left out of fileInfos.
                        if(fileInfo.path == null || this.isInAppDataDir(fileInfo.path)) {
                            return null;
                        }

                        File f = new File(fileInfo.path);
                        fileInfo.fileLength = f.length();
                        fileInfo.label = UIController.getMimeTypeFromPath(fileInfo.path);
                        return fileInfo;
                    } catch (Exception e) {

                    }
                } else {
                    try {
                        fileInfo.path = TimeFormatter.createFileFromUri(this.getContext(), uri);
                        Log.log("d", "CameraIntegrationActivity: filePath=" + fileInfo.path);
                        if(fileInfo.path == null) {
                            return null;
                        }

                        File f = new File(fileInfo.path);
                        fileInfo.fileLength = f.length();
                        fileInfo.label = UIController.getMimeTypeFromPath(fileInfo.path);
                        return fileInfo;
                    } catch (Exception e) {

                    }
                }

                return null;
            }
        } catch (Throwable t) {
            Log.logStackTrace(t, new String[]{"CameraIntegrationActivity: failed to get file name"});
            return null;
        }
    }

    /**
     * Tells whether the path lies inside this app's own data directory, apart
     * from the vcalendar file that this activity writes itself.
     */
    private boolean isInAppDataDir(String path) throws IOException {
        // Canonical paths resolve ".." and symbolic links before the prefix test. The separator
        // suffix keeps a sibling directory from matching: with dataDir "/data/data/pkg", the path
        // "/data/data/pkg2/x" is not inside.
        String target = new File(path).getCanonicalPath();
        // The vcalendar file written in onCreate lives in the files directory, so it is exempted
        // here; otherwise the shared calendar would always be rejected.
        if (target.equals(new File(getFilesDir(), "vcalendar.vcs").getCanonicalPath())) {
            return false;
        }
        String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
        return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
    }

    /**
     * Sets the path of the vcard to edit and the saves the paths of that file.
     * 
     * @param vcard the uri of the vcard 
     * 
     * @return the object fileinfo which has the path of the file, the size
     * of the file and its mime type, or null if the vcard could not be loaded.
     */
    private CameraIntegrationImageInfo createVCardFileInfo(Uri vcard) {
        String path = this.writeVCardToTempFile(vcard);
        Log.logDebug("CameraIntegrationActivity: getFileInfo: loaded as vcard: filepath=", path);
        // The edit button is shown and wired before the path is checked, so it appears even when
        // the vcard failed to load.
        this.findViewById(R.id.btn_edit_layout).setVisibility(View.VISIBLE);
        this.findViewById(R.id.btn_edit).setOnClickListener(new VCardOpenClickListener(this, path));
        CameraIntegrationImageInfo fileInfo = null;
        if(path != null) {
            fileInfo = new CameraIntegrationImageInfo();
            fileInfo.path = path;
            File f = new File(fileInfo.path);
            fileInfo.fileLength = f.length();
            fileInfo.label = UIController.getMimeTypeFromPath(fileInfo.path);
        }

        return fileInfo;
    }

    /**
     * Loads the vcard behind the uri, from the contacts when the uri ends with
     * a contact id and otherwise by parsing the stream, and writes it to a
     * temp file in the cache.
     * @param uri the uri which points to vcard location
     * 
     * @return the filepath location where the vcard is saved, or null on failure.
     */
    private String writeVCardToTempFile(Uri uri) {
        String filePath = null;
        FileOutputStream fos = null;
        InputStream input = null;
        Log.logDebug("CameraIntegrationActivity: loadVCardToTmpFile: uri=", uri);
        try {
            input = this.getContentResolver().openInputStream(uri);
            File tempFile = File.createTempFile("vcard_", ".vcf", this.getCacheDir());
            // available() is only an estimate, so the buffer starts at no less than 102400 bytes
            // and grows as needed. Reading continues in 5120-byte chunks until read returns -1.
            int size = Math.max(input.available(), 102400);
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(size);
            byte[] buffer = new byte[5120];
            int n = 0;

            while(n > -1) {
                n = input.read(buffer, 0, buffer.length);
                if(n > 0) {
                    byteBuffer.write(buffer, 0, n);
                }
            }

            // The bytes are decoded with the platform default charset.
            String vcardStr = new String(byteBuffer.toByteArray());
            VCard vcard = null;
            boolean empty = false;

            String[] parts;
            try {
                // When the last segment of the uri is a number, the card is built from that
                // contact; for example, ".../42" loads contact 42. A non-numeric segment throws
                // and is caught, and a lookup that returns null also falls back to parsing the
                // stream.
                parts = uri.toString().split("/");
                if(parts.length > 0) {
                    long contactId = Long.parseLong(parts[parts.length - 1]);
                    Log.logDebug("CameraIntegrationActivity: loadVCardToTmpFile: contactID =", Long.valueOf(contactId));
                    vcard = VCardUtils.getContactVCard(this.getContentResolver(), contactId);
                } else {
                    empty = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(empty || vcard == null) {
                vcard = VCard.parse(vcardStr);
            }

            // Any failure leaves filePath null; both streams are closed in the finally block
            // either way.
            fos = new FileOutputStream(tempFile);
            fos.write(vcard.toString().getBytes());
            filePath = tempFile.getAbsolutePath();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if(input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }

            if(fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }

        }

        return filePath;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.bottom_bar_close_button) {
            this.finish();
        } else if(viewId == R.id.cam_integration_setasavatar_button) {
            OblafenController.getInstance();
            if(OblafenController.isConnected()) {
                this.uploadFirstFile();
            } else {
                UIController.showMessage(UIController.getString(R.string.dialog_info), UIController.getString(R.string.beam_dialog_service_offline));
            }
        } else if(viewId == R.id.cam_integration_send_button) {
            this.groupChatSelected = false;
            this.startSend();
        } else if(viewId == R.id.cam_integration_send_groupchat_button) {
            this.groupChatSelected = true;
            Log.log("CameraIntegrationActivity", " : CameraIntegrationActivity : cam_integration_send_groupchat_button");
            this.startSend();
        }
    }

    /**
     * Checks that file transfer is available and then starts sending.
     */
    private void startSend() {
        try {
            // With MMS enabled, sending goes ahead without a connection. Otherwise
            // requireConnected throws PortalErrorException, which shows the offline message.
            if (!UIController.isMmsEnabled(this)) {
                OblafenController.requireConnected();
            }

            if (BeamApp.getConfig().fileTransferEnabled) {
                // Sending goes ahead when the service reports the capability or the config marks
                // file transfer as always available.
                if (OblafenController.getInstance().hasServiceCap(32) || BeamApp.getConfig().ftAlwaysAvailable) {
                    this.checkFileSizeAndSend();
                } else {
                    UIController.postMessage(this, getString(R.string.dialog_error), 
                            getString(R.string.camera_integration_ft_service_unavailable), true);
                }
            } else {
                BeamDialog.showFeatureNotAvailableDialog(this);
            }
        } catch (PortalErrorException e) {
            UIController.showMessage(UIController.getString(R.string.dialog_info),
                    UIController.getString(R.string.beam_dialog_service_offline));
        }
    }

    /**
     * gets the total size of all the files, as the files can be 
     * multiple in numbers.
     * 
     * @return total size in long for the files.
     *  
     */
    private long getTotalSize() {
        long totalSize = 0L;

        CameraIntegrationImageInfo fileInfo;
        // Sums the byte lengths stored in fileLength; for example, files of 1000, 2000 and 500
        // bytes give 3500.
        for(Iterator iterator = this.fileInfos.iterator(); iterator.hasNext(); totalSize += fileInfo.fileLength) {
            fileInfo = (CameraIntegrationImageInfo)iterator.next();
        }

        return totalSize;
    }

    /**
     * show all the files in the view with the size information.
     */
    private void showMultipleFilesView() {
        int size = this.fileInfos.size();
        long totalSize = this.getTotalSize();
        String manyFilesLabel = String.format(
        		getString(R.string.camera_integration_total_size), 
        		TimeFormatter.formatFileSize(totalSize));
        this.findViewById(R.id.cam_integration_generic_area).setVisibility(View.VISIBLE);
        TextView filename = (TextView)this.findViewById(R.id.cam_integration_filename_text);
        filename.setText(size + " " + this.getString(R.string.camera_integration_files));
        filename.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_multi_files_big, 0, 0);
        TextView filesize = (TextView)this.findViewById(R.id.cam_integration_filesize_text);
        filesize.setText(manyFilesLabel);
        this.findViewById(R.id.cam_integration_image).setVisibility(View.GONE);
        this.findViewById(R.id.cam_integration_setasavatar_button).setVisibility(View.GONE);
    }

    /**
     * Plays the selected video.
     * @param fileInfo
     */
    private void showVideoView(CameraIntegrationImageInfo fileInfo) {
        ImageView thumb = (ImageView)this.findViewById(R.id.cam_integration_image);
        thumb.setImageResource(R.drawable.icon_file_transfer_file);
        thumb.setScaleType(ImageView.ScaleType.CENTER);
        // The thumbnail is hidden and the video plays from the original uri, not from the resolved
        // path. Setting a video as avatar is not offered.
        thumb.setVisibility(View.GONE);
        VideoView video = (VideoView)this.findViewById(R.id.cam_integration_video);
        video.setVideoURI(fileInfo.avatarUri);
        video.setVisibility(View.VISIBLE);
        video.start();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.camera_snapshot_opening);
        video.startAnimation(animation);
        this.findViewById(R.id.cam_integration_setasavatar_button).setVisibility(View.GONE);
        this.findViewById(R.id.cam_integration_setasavatar_button).setEnabled(false);
    }

    /**
     * get the generic view of the file and shows the name of file and the file size.
     * 
     * @param fileInfo Object info where there is all the information of the file name and file size.
     */
    void showGenericFileView(CameraIntegrationImageInfo fileInfo) {
        File file = new File(fileInfo.path);
        this.findViewById(R.id.cam_integration_generic_area).setVisibility(View.VISIBLE);
        ((TextView)this.findViewById(R.id.cam_integration_filename_text)).setText(file.getName());
        ((TextView)this.findViewById(R.id.cam_integration_filesize_text))
                .setText(String.format(this.getString(R.string.camera_integration_filesize), String.valueOf(fileInfo.fileLength)));
        this.findViewById(R.id.cam_integration_image).setVisibility(View.GONE);
        this.findViewById(R.id.cam_integration_setasavatar_button).setVisibility(View.GONE);
    }

    /**
     * interface callback, which is called when the result of the activity is ready.
     * 
     * @param requestCode code to which the request was send.
     * @param resultCode code from which the request was delivered.
     * @param data Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 carries the picked recipients. A picker built with rowMode 0 marks a group
        // chat pick, and more than one recipient then goes to a group chat send.
        if(1 == requestCode) {
            if(resultCode == RESULT_OK) {
                ArrayList result = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                ContactPickerBuilder pickerBuilder = (ContactPickerBuilder)data
                		.getSerializableExtra("EXTRA_CONTACT_PICKER_BUILDER");
                if(result == null) {
                    return;
                }

                int size = result.size();
                boolean isGroupChat = pickerBuilder.rowMode == 0;
                Log.logDebug("CameraIntegrationActivity: onActivityResult: isGroupChat=", Boolean.valueOf(isGroupChat),
                		", size=", Integer.valueOf(size),
                		", builder.selectMode=", Integer.valueOf(pickerBuilder.rowMode));
                if(isGroupChat && size > 1) {
                    ChatActivity.sendFilesToGroupChat(this, result, (String[])this.filePaths.toArray(new String[0]), 2);
                } else {
                    try {
                        Log.log("CameraIntegrationActivity", " : onActivityResult : isGCSelection = ", Boolean.valueOf(this.groupChatSelected));
                        Log.log("CameraIntegrationActivity", " : onActivityResult : result uri = ", result);
                        this.sendFiles(result);
                    } catch (Exception e) {
                        Log.logStackTrace(e, new String[]{"CameraIntegrationActivity: failed to send file"});
                        UIController.showMessage(this.getString(R.string.dialog_error), this.getString(R.string.camera_integration_photo_failed));
                    }
                }
            }
        } else if(2 == requestCode) {
            // Request 2 opens a chat with the first recipient, prefilled with pendingText. The
            // activity finishes whether or not a recipient was picked.
            if(resultCode == RESULT_OK) {
                ArrayList result = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                if(result == null || result.size() < 1) {
                    return;
                }

                oblafen.Uri recipient = (oblafen.Uri)result.get(0);
                ChatActivity.startChatWithPreFill(this, recipient, pendingText);
                finish();
            } else {
                finish();
            }
        }

    }

    /**
     * Checks the size of the file and then send that send file procedure
     * to the server.
     */
    ProgressDialog progressDialog;
    private List filePaths;
    private void checkFileSizeAndSend() {
        Log.log(new Object[]{"CameraIntegrationActivity checkFileSizeAndSend "});
        // The file names keep the order of fileInfos. The procedure reports back through
        // onReadyToSend, because this activity is its callback.
        ArrayList filenames = new ArrayList(this.fileInfos.size());

        CameraIntegrationImageInfo fileInfo;
        for(Iterator iterator = this.fileInfos.iterator(); iterator.hasNext(); filenames.add(fileInfo.path)) {
            fileInfo = (CameraIntegrationImageInfo)iterator.next();
        }

        SendFileProcedure sendFileProcedure = new SendFileProcedure(this, this, filenames, false, true);
        sendFileProcedure.start();
    }

    /**
     * sends the content of the ArrayList for the file exchange to various components 
     * present in server and then starts the chat operation and finishes the activity.
     * 
     * @param recipients the uris picked in the contact picker
     */
    private void sendFiles(ArrayList recipients) {
        try {
            Iterator pathIterator;
            // With group chat chosen, the first picked entry is taken as the session id of an
            // existing group chat. Otherwise, more than one recipient with HTTP file transfer in
            // group chat enabled starts a new group chat. Otherwise every file goes to every
            // recipient one by one; for example, 2 recipients and 3 files make 6 sendFile calls.
            if(this.groupChatSelected) {
                Log.log("CameraIntegrationActivity", " : sendFiles: sendFile to group");
                String sessionIdToSend = ((oblafen.Uri)recipients.get(0)).getUri();
                Log.log("CameraIntegrationActivity", " : sendFiles: sessionId = ", sessionIdToSend);
                ChatActivity.sendFilesToRemote(this, sessionIdToSend, (String[])this.filePaths.toArray(new String[this.filePaths.size()]), 2);
            } else if(TimeFormatter.isFtHttpInGroupChatEnabled() && recipients.size() > 1) {
                ChatActivity.sendFilesToGroupChat(this, recipients, (String[])this.filePaths.toArray(new String[this.filePaths.size()]), 2);
            } else {
                Iterator uriIterator = recipients.iterator();

                oblafen.Uri uri;
                while(uriIterator.hasNext()) {
                    uri = (oblafen.Uri)uriIterator.next();
                    pathIterator = this.filePaths.iterator();

                    while(pathIterator.hasNext()) {
                        String path = (String)pathIterator.next();
                        OblafenController.getInstance().sendFile(uri.getUri(), path);
                    }
                }

                if(recipients.size() > 0) {
                    uri = (oblafen.Uri)recipients.get(0);
                    ChatActivity.startChat(this, uri);
                }
            }

            this.finish();
        } catch (Exception e) {
            e.printStackTrace();
            UIController.postMessage(this, this.getString(R.string.dialog_error), this.getString(R.string.camera_integration_file_failed), true);
        }

    }

    /**
     * opens the contact picker interface to select the user from for 
     * which group needs to be created or selected.
     */
    private void openContactPicker() {
        Log.log("CameraIntegrationActivity", " : openContactPicker : isGCSelection = ", Boolean.valueOf(this.groupChatSelected));
        ContactPickerBuilder builder = new ContactPickerBuilder();
        // For a group send, an existing group chat can be picked when there is any; with none, the
        // group chat picker asks for at least one contact to start one.
        if(this.groupChatSelected) {
            String localUri = OblafenController.getInstance().getLocalUserUri();
            ArrayList gcHis = HistoryHandler.getAllGroupChatEntries(getContentResolver(), localUri);
            Log.log(new Object[]{"CameraIntegrationActivity allGCEntry size:" + gcHis.size()});
            if(gcHis.size() > 0) {
                builder.rowMode = 4;
                builder.maxSelection = 1;
                builder.requestCode = 0;
                builder.listType = 5;
                ContactPickerActivity.launch(this, builder);
            } else {
                builder.rowMode = 0;
                builder.maxSelection = 1;
                builder.requestCode = 0;
                builder.listType = 4;
                builder.minSelection = 1;
                GroupChatContactPickerActivity.startFromActivity(this, builder);
            }
        } else {
            builder.rowMode = 1;
            builder.maxSelection = 1;
            builder.requestCode = 0;
            builder.listType = 5;
            ContactPickerActivity.launch(this, builder);
        }
		
    }

    /**
     * If the selected file has a path as a uri, then the path of the file is
     * return from the uri. If the uri of the path is not available, then it finds the
     * required information from the cursor. 
     * 
     * @param uri - Uri of the file to get the path of the file.  
     * 
     * @return the filepath location of the file that was being retrieved from the attachments.
     */
    private String getFilePath(Uri uri) {
        String filePath;
        // Any uri with the "file" scheme is read with getPath. Other uris are looked up
        // through the content resolver's "_data" column, using the first row.
        if("file".equals(uri.getScheme())) {
            filePath = uri.getPath();
        } else {
            String[] filePathColumn = new String[]{"_data"};
            Cursor cursor = this.getContentResolver().query(uri, filePathColumn, (String)null, (String[])null, (String)null);
            try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                filePath = cursor.getString(columnIndex);
                Log.log("CameraIntegrationActivity: path=", filePath);
            } finally {
                cursor.close();
            }
        }

        return filePath;
    }

    /**
     * selects the first file present in fileInfos and then 
     * sets a new ProgressDialog to let user know the operation
     * in progress. Launches a new CameraIntegrationAvatarTask to set 
     * the avatar and related operations.
     * 
     */
    private void uploadFirstFile() {
        // Only the first file is used for the avatar, behind a wait dialog that cannot be
        // cancelled while the task runs.
        if(this.fileInfos.size() > 0) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setMessage(this.getString(R.string.dialog_wait));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            CameraIntegrationImageInfo fileInfo = (CameraIntegrationImageInfo)this.fileInfos.get(0);
            ThreadManager.post(new CameraIntegrationAvatarTask(this, fileInfo), 0);
        }

    }

    @Override
    public void onReadyToSend(SendFileProcedure sendFileProcedure) {
        // filePaths holds the file paths prepared by the procedure: the whole list
        // when several files are sent, or the single filePath otherwise. sendFiles and the group
        // chat calls read it as the list of files.
        if(sendFileProcedure.isMultiple) {
            this.filePaths = sendFileProcedure.files;
        } else {
            this.filePaths = new ArrayList(1);
            this.filePaths.add(sendFileProcedure.filePath);
        }

        Iterator iterator = this.filePaths.iterator();

        while(iterator.hasNext()) {
            String path = (String)iterator.next();
            Log.log("CameraIntegrationActivity: file path: ", path);
        }

        this.openContactPicker();
    }

    @Override
    public void onCancelled() {
    }

    /**
     * Sets the bitmap of the avatar.
     * @param avatarBitmap - bitmap of the avatar. 
     */
    public void setAvatarBitmap(Bitmap avatarBitmap) {
        // The tinted bitmap is posted as JPEG only when avatars are enabled, and the publish time
        // is saved only when posting succeeds. The PNG copy is always saved to the local profile,
        // even after a failed post; PNG ignores the quality value.
        Bitmap b = TimeFormatter.tintBitmapWithColor(avatarBitmap, this.getResources().getColor(R.color.avatar_bg));
        if(BeamApp.getConfig().avatarEnabled) {
            byte[] data = UIController.toJpegBytes(b);
            AvatarService avatarService = OblafenController.getInstance().getAvatarService();

            try {
                avatarService.postAvatarPhoto(data);
                MyProfile.getInstance(UIController.getAppContext()).savePublishTime();
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, stream);
        BeamApp.getInstance().getProfile().saveAvatar(stream.toByteArray());
    }
}
