/*
 * Lets the user review and edit a set of files and recipients before a send, then hands both back
 * to the activity that started it. The caller passes recipients, an optional preselected file, an
 * add-file action and a modification flag through start; onCreate builds a recipients adapter for
 * the main list and a files adapter for the file list. The add-file button opens a media picker,
 * the file browser or the camera, chosen by addFileAction, and onActivityResult turns each
 * returned item into a path. Each new path goes through loadFileInfo, whose SendFileProcedure
 * calls onReadyToSend, which appends the path and refreshes the send button. Send returns the
 * recipients and paths with RESULT_OK, or RESULT_CANCELED when no recipient remains.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.FileConfirmationFileListRowAdapater;
import com.meldevo.beam.views.FileConfirmationRecipentsListRowAdapater;
import com.meldevo.beam.views.FileConfirmationRecipentsListRowAdapater.CallBack;
import com.meldevo.emoji.SendFileCallback;
import com.meldevo.emoji.SendFileProcedure;
import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;

/**
 * Activity for file confirmation.
 * Shows a file list and a recipient list before sending, so the user can
 * add files and add or remove recipients.
 *
 */
public class FileTransferConfirmationActivity extends OblafenListActivity implements View.OnClickListener, SendFileCallback {

    /** If true allow user to add or remove recipients. If false the
     * contact picker button and list-item-remove feature will be disabled. */
    private boolean allowRecipientsModification;

    /** latest image id before the camera was started */
    private long lastMediaId;

    /**
     * Path returned by TimeFormatter.startTakePictureActivity when the camera is launched; the
     * camera result uses it only when no newer MediaStore image is found.
     */
    private String cameraPhotoPath;

    /** Size of the preselected file **/
    private long totalSize = 0;

    /**
     * Holds the most recent dialog from showProgressDialog, so dismissProgressDialog closes only
     * that one; each call to showProgressDialog replaces the reference.
     */
    private ProgressDialog progressDialog;
 
    /** true when onStart should try to load the thumbnail icon */
    private boolean iconLoadPending = true;

    /**
     * Read from the intent in onCreate and put straight into the file list without going through
     * SendFileProcedure; onStart also passes it to showFileIcon.
     */
    private String preselectedFilePath;

    /**
     * One callback instance, built with this activity, is shared by both the recipients adapter
     * and the files adapter.
     */
    private final CallBack callback = new ConfirmationRecipientCallback(this);

    /**
     * Package-visible; its files list is used both for the duplicate check before loading a new
     * path and as the list of paths returned on send.
     */
    FileConfirmationFileListRowAdapater filesAdapter;

    private FileConfirmationRecipentsListRowAdapater recipientsAdapter;

    /**
     * Replaced in onCreate by the intent extra, which defaults to 5 (the file browser in
     * openFilePicker) when absent.
     */
    private int addFileAction = 1;

    public static void start(Activity from, ArrayList<Uri> recipientUris,
                              String preselectedFilePath, int responseCode, int addFileAction, boolean allowRecipientsModification)
    {
        // Every extra read back in onCreate is set here, so callers that use start always supply
        // the recipients, the add-file action and the modification flag.
        Intent i = new Intent(from, FileTransferConfirmationActivity.class);
        i.putParcelableArrayListExtra("EXTRA_URIS", recipientUris);
        i.putExtra("EXTRA_PRESELECTED_FILE_PATH", preselectedFilePath);
        i.putExtra("EXTRA_ADD_FILE_ACTION", addFileAction);
        i.putExtra("EXTRA_ALLOW_RECIPIENTS_MODIFICATION", allowRecipientsModification);
        from.startActivityForResult(i, responseCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent data)
    {
        // Branches on the request codes used by the pickers this activity starts; any result other
        // than RESULT_OK skips every branch and only refreshes the send button at the end.
        Log.logDebug("FileTransferConfirmationActivity: onActivityResult: requestCode: ", requestCode
                , ", resultCode: ", result);

        // contact picker result
        if (requestCode == 1497873 && result == RESULT_OK)
        {
            // Check that at least one contact was selected
            List contactList = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
            // A result without the contact list extra changes nothing; new contacts are appended
            // to the existing recipients, with no check for ones already present.
            if (contactList != null)
            {
                Log.logDebug("FileTransferConfirmationActivity: onActivityResult: size: " , contactList.size());

                // The extra is read as a raw List and cast back to ArrayList of Uri so each entry
                // can be added to the adapter.
                for (Uri recipient : (ArrayList<Uri>) contactList)
                {
                    recipientsAdapter.add(recipient);
                }

                // notifyDataSetChanged updates the rows, and notifyDataSetInvalidated then forces
                // the list to rebuild them.
                recipientsAdapter.notifyDataSetChanged();
                // Repaint
                recipientsAdapter.notifyDataSetInvalidated();
            }
        }
        // file browser result
        else if (requestCode == 1497 && result == RESULT_OK)
        {
            String filePath = data.getStringExtra("EXTRA_PICK_FILE_ABS_PATH");
            // The contains check keeps a path already in the list from being loaded a second time;
            // null or empty paths are ignored.
            if (filePath != null && filePath.length() > 0 && !filesAdapter.files.contains(filePath))
            {
                loadFileInfo(filePath);
            }
        }
        // media picker result
        else if (requestCode == 149743 && result == RESULT_OK)
        {
            try
            {
                // Check that intent data has uri
                android.net.Uri selectedImage = data.getData();
                
                // A missing uri shows an error and returns early, so refreshSendButton at the end
                // of this method does not run on this path.
                if(selectedImage == null)
                {
                    Log.log("FileTransferConfirmationActivity: onActivityResult: selectedImage is NULL");
                    UIController.postMessage(this, getString(R.string.dialog_error),
                            getString(R.string.filetransfer_sent_file_failed), false);
                    return;
                }
                
                // Empty uri: inform the user
                if(selectedImage.toString().length() == 0)
                {
                    // An empty uri string shows an info message and also returns before the send
                    // button refresh.
                    UIController.postMessage(this, getString(R.string.dialog_info),
                            getString(R.string.beamdialog_gallery_invalid_intent), true);
                    return;
                }

                String[] columns = { MediaStore.Images.Media.DATA, OpenableColumns.DISPLAY_NAME };
                // The cursor is opened only to learn whether the provider answers this uri; its
                // columns are never read.
                Cursor cursor = getContentResolver().query(selectedImage, columns, null, null, null);
                Log.logIntent(data);
                Log.logDebug("FileTransferConfirmationActivity: onActivityResult: selectedImage=", selectedImage);

                // quick fix: convert com.android.gallery3d to com.google.android.gallery3d
                if( selectedImage.toString().startsWith("content://com.android.gallery3d.provider") )
                {
                    // The rewritten uri is used by the resolution steps below, while the cursor
                    // above was already opened on the original uri.
                    final String str = selectedImage.toString()
                            .replace("com.android.gallery3d", "com.google.android.gallery3d");
                    selectedImage = android.net.Uri.parse(str);
                }

                Log.logDebug("FileTransferConfirmationActivity: onActivityResult: cursor=", cursor);

                // Resolve the file path, in a background thread for the remote providers
                if (cursor != null)
                {
                    // Closing right after moveToFirst means the cursor only serves as a check that
                    // the query returned something.
                    cursor.moveToFirst();
                    cursor.close();

                    // Uris from these provider prefixes are resolved on a background thread behind
                    // the non-cancelable progress dialog; others are resolved synchronously here.
                    if (selectedImage.toString().startsWith("content://com.google.android") ||
                            selectedImage.toString().startsWith("content://com.sec.android"))
                    {
                        try
                        {
                            showProgressDialog();
                            new ConfirmPathResolveThread(this, selectedImage).start();
                        }
                        catch (final Exception e)
                        {
                            e.printStackTrace();
                            Log.logStackTrace(e, "FileTransferConfirmationActivity: onActivityResult: failed to handle selected file");
                            UIController.postMessage(UIController.getCurrentActivity(), getString(R.string.dialog_error),
                                    getString(R.string.filetransfer_sent_file_failed), false);
                        }
                    }
                    else
                    {
                        try
                        {
                            // A path that is null, empty or already in the list is dropped without
                            // any message.
                            final String selectedPath  = FileTransferActivity.getPathFromUri(this, selectedImage);
                            Log.log("FileTransferConfirmationActivity: onActivityResult: selected path = ", selectedPath);
                            if((selectedPath != null) && !TextUtils.isEmpty(selectedPath) && !filesAdapter.files.contains(selectedPath))
                            {
                                loadFileInfo(selectedPath);
                            }
                        }
                        catch (final Exception e)
                        {
                            e.printStackTrace();
                            Log.logStackTrace(e, "FileTransferConfirmationActivity: onActivityResult: failed to handle selected file");
                            UIController.postMessage(UIController.getCurrentActivity(), getString(R.string.dialog_error),
                                    getString(R.string.filetransfer_sent_file_failed), false);
                        }

                    }
                }
                else if (selectedImage != null && selectedImage.toString().length() > 0)
                {
                    // When the query gives no cursor but the uri is non-empty, resolution still
                    // runs on a separate thread behind the progress dialog.
                    showProgressDialog();
                    new Thread(new ConfirmPathResolveRunnable(this, selectedImage)).start();
                }
                else
                {
                    Log.logDebug("FileTransferConfirmationActivity: onActivityResult: unhandled case");
                }
            }
            catch (final UnsupportedOperationException e)
            {
                // UnsupportedOperationException gets its own message; any other exception in this
                // branch shows the generic send-failed error.
                Log.logStackTrace(e, "FileTransferConfirmationActivity: onActivityResult: failed to handle selected file");
                final String message = getString(R.string.filetransfer_picasa_not_supported);
                FileTransferActivity.showErrorDialog(this, getString(R.string.dialog_error),
                        message);
            }
            catch (final Exception e)
            {
                Log.logStackTrace(e, "FileTransferConfirmationActivity: onActivityResult: failed to handle selected file");
                final String message = getString(R.string.filetransfer_sent_file_failed);
                FileTransferActivity.showErrorDialog(this, getString(R.string.dialog_error),
                        message);
            }
        }
        else if (requestCode == 9977 && result == RESULT_OK)
        {
            // Resolve uri to file path
            try
            {
                // This result's uri goes straight to getPathFromUri, with none of the provider
                // checks or background threads used for the media picker result.
                final String path = FileTransferActivity.getPathFromUri(this, data.getData());
                if (path != null && path.length() > 0 && !filesAdapter.files.contains(path))
                {
                    loadFileInfo(path);
                }
            }
            catch (final UnsupportedOperationException e)
            {
                Log.logStackTrace(e, "FileTransferConfirmationActivity: onActivityResult: failed to handle selected file");
                final String message = getString(R.string.filetransfer_picasa_not_supported);
                FileTransferActivity.showErrorDialog(this, getString(R.string.dialog_error),
                        message);
            }
            catch (final Exception e)
            {
                Log.logStackTrace(e, "FileTransferConfirmationActivity: onActivityResult: failed to handle selected file");
                final String message = getString(R.string.filetransfer_sent_file_failed);
                FileTransferActivity.showErrorDialog(this, getString(R.string.dialog_error),
                        message);
            }
        }
        // camera result
        else if (9988 == requestCode && result == RESULT_OK)
        {
            try
            {
                String path = null;

                // lastMediaId was stored in prepareCameraCapture before the camera started, so a
                // larger newest id means a picture was saved meanwhile; for example 120 stored and
                // 121 now gives the path of image 121, while 120 again leaves path null.
                long latestId = UIController.getLatestImageId(getContentResolver());
                if(latestId > lastMediaId)
                {
                    path = UIController.getImagePath(getContentResolver(), latestId);
                }

                // log
                Log.log("FileTransferConfirmationActivity: onActivityResult: data = ", data == null ? "NULL" : data.getExtras());
                Log.log("FileTransferConfirmationActivity: onActivityResult: mCurrentTakePhotoPath = ", cameraPhotoPath);

                // With no new MediaStore image, the path given by the camera launch is tried next.
                if (TextUtils.isEmpty(path))
                {
                    path = cameraPhotoPath;
                }

                // Only a null path reaches the bitmap fallback; an empty cameraPhotoPath skips it
                // and is then dropped by the length check below.
                if (path == null)
                {
                    // The thumbnail bitmap from the data extra is stored in MediaStore and its new
                    // uri is resolved to a path; if data or its extras are missing, the exception
                    // is caught below and an error dialog is shown.
                    final Bitmap photo = (Bitmap) data.getExtras().get("data");
                    final String photoPath = MediaStore.Images.Media.insertImage(getContentResolver(), photo, null, null);
                    final android.net.Uri mediaUri = android.net.Uri.parse(photoPath);
                    path = FileTransferActivity.getPathFromUri(FileTransferConfirmationActivity.this, mediaUri);
                }

                if (path != null && path.length() > 0 && !filesAdapter.files.contains(path))
                {
                    loadFileInfo(path);
                }
            }
            catch(final Exception e)
            {
                Log.logStackTrace(e, "FileTransferConfirmationActivity: onActivityResult: failed to handle selected file");
                final String message = getString(R.string.filetransfer_sent_file_failed);
                FileTransferActivity.showErrorDialog(this, getString(R.string.dialog_error),
                        message);
            }
        }

        // recompute the enable state of send button
        refreshSendButton();
    }

    @SuppressWarnings("deprecation")
    private void showProgressDialog()
    {
        // The dialog cannot be cancelled, so it stays up until dismissProgressDialog is called.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.dialog_loading));
        progressDialog.show();
    }

    /**
     * Not private, so other classes in this package can close the dialog; a null reference means
     * no dialog was shown and nothing happens.
     */
    final void dismissProgressDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    /** Loads the file and info about it.
     * this will result in a callback to onReadyToSend */
    void loadFileInfo(final String filePath)
    {
        // The path is added to the list only when the procedure calls onReadyToSend; onCancelled
        // does nothing, so a cancelled load leaves the list unchanged.
        new SendFileProcedure(this, this, filePath, false, false, false).startSingleFile();
    }

    /** Add an incoming file to the UI. */
    private void addFile(String filePath)
    {
        addFileToList(filePath);
    }

    /** Adds the file to the file list and refreshes the send button */
    private void addFileToList(String filePath)
    {
	    // No duplicate check happens here; callers check filesAdapter.files before loading a path.
	    filesAdapter.files.add(filePath);
	    filesAdapter.notifyDataSetChanged();
	    refreshSendButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_transfer_confirmation);

        ArrayList<Uri> initialRecipients = new ArrayList<Uri>();

        Intent intent = getIntent();
        // The recipients are copied into a new list, so the adapter gets that list and not the one
        // read from the extra; a missing extra leaves it empty.
        ArrayList<Uri> intentRecipients = intent.getParcelableArrayListExtra("EXTRA_URIS");
        if (intentRecipients != null)
        {
            // copy the recipients
            for (Uri uri : intentRecipients)
            {
                initialRecipients.add(uri);
            }
        }
        this.addFileAction = intent.getIntExtra("EXTRA_ADD_FILE_ACTION", 5);

        allowRecipientsModification = intent.getBooleanExtra("EXTRA_ALLOW_RECIPIENTS_MODIFICATION",
                true);

        recipientsAdapter = new FileConfirmationRecipentsListRowAdapater(this, R.layout.file_transfer_confirmation_row,
                initialRecipients, allowRecipientsModification, callback);

        // The file list starts empty, and the preselected file, if any, is added further down.
        filesAdapter = new FileConfirmationFileListRowAdapater(this, R.layout.file_transfer_confirmation_files_row,
                new ArrayList(5), callback);

        getListView().setAdapter(recipientsAdapter);
        getListView().setSelector(R.drawable.gen_selector);

        ((ListView) findViewById(R.id.file_list)).setAdapter(filesAdapter);
        ((ListView) findViewById(R.id.file_list)).setSelector(R.drawable.gen_selector);

        // Set listener for the close button
        findViewById(R.id.bottom_bar_close_button).setOnClickListener(this);

        // When modification is not allowed the add area is disabled and made invisible but still
        // takes up its space in the layout.
        View addArea = findViewById(R.id.chat_add_participant_area);
        if (allowRecipientsModification)
        {
            addArea.setOnClickListener(this);
        }
        else
        {
            addArea.setEnabled(false);
            addArea.setVisibility(View.INVISIBLE);
        }

        // Add the preselected file
        this.preselectedFilePath = intent.getStringExtra("EXTRA_PRESELECTED_FILE_PATH");
        // A null or empty extra adds no file; otherwise its size is added to totalSize, counting 0
        // for a file that cannot be read.
        if (preselectedFilePath != null && preselectedFilePath.length() > 0)
        {
            filesAdapter.files.add(preselectedFilePath);
            filesAdapter.notifyDataSetChanged();
            totalSize += fileSize(preselectedFilePath);
        }

        findViewById(R.id.send_file_btn).setOnClickListener(this);

        // Listener for 'ADD' button
        View btn = findViewById(R.id.chat_add_participant_button);
        if (btn != null) btn.setOnClickListener(this);

        findViewById(R.id.add_file_area).setVisibility(View.VISIBLE);
        findViewById(R.id.add_file).setOnClickListener(this);

        updateTitle();

        // Runs after the preselected file is added, so the button is enabled at once when both a
        // recipient and a file were passed in.
        refreshSendButton();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Recomputed on every resume so the button matches whatever the lists hold when the
        // activity returns to the foreground.
        refreshSendButton();
    }

    private void updateTitle()
    {
        ((TextView) findViewById(R.id.file_transfer_participant_title))
                .setText(getString(allowRecipientsModification ? R.string.file_transfer_confirmation_recipients
                        : R.string.file_transfer_confirmation_recipients_group_chat));
    }

    /** @return file size, 0 on error */
    private static long fileSize(String filePath)
    {
        // File.length gives 0 for a missing file, and any exception also leaves the result at 0.
        long fileSize = 0;
        try
        {
            java.io.File f = new java.io.File(filePath);
            fileSize = f.length();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return fileSize;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The flag is cleared before loading, so only the first onStart tries the icon and later
        // restarts skip it.
        if (iconLoadPending)
        {
            iconLoadPending = false;
            ImageView type = (ImageView) findViewById(R.id.ft_type_icon);
            showFileIcon(preselectedFilePath, type);
        }
    }

    private void showFileIcon(String path, ImageView type)
    {

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Tapping a recipient removes it when modification is allowed; the bounds check ignores
        // positions outside the recipients list.
        if (allowRecipientsModification && recipientsAdapter != null)
        {
            if (position >= 0 && recipientsAdapter.recipients.size() > position)
            {
                recipientsAdapter.recipients.remove(position);
                recipientsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.bottom_bar_close_button)
        {
            setResult(RESULT_CANCELED);
            finish();
        }
        else if (id == R.id.send_file_btn)
        {
            Log.logDebug("FileTransferConfirmationActivity: send_file_btn clicked: ");

            // Even with files selected, sending with no recipients returns RESULT_CANCELED instead
            // of an empty recipient list.
            if(recipientsAdapter == null || recipientsAdapter.recipients.size() < 1)
            {
                setResult(RESULT_CANCELED);
                Log.logDebug("FileTransferConfirmationActivity: send_file_btn canceld: ");
                finish();
            }
            else
            {
                Log.logDebug("FileTransferConfirmationActivity: send_file_btn setresult ok: ");
                // Set result to calling activity
                Intent intent = new Intent();
                // The cast needs the adapter's recipients to be an ArrayList; any other List type
                // would throw ClassCastException here.
                intent.putParcelableArrayListExtra("EXTRA_RESULT_URIS",
                        (ArrayList<Uri>) recipientsAdapter.recipients);

                // Set filenames
                intent.putStringArrayListExtra("EXTRA_RETURN_SELECTED_FILE_PATH", filesAdapter.files);

                setResult(RESULT_OK, intent);
                finish();
            }
        }
        else if (id == R.id.chat_add_participant_button)
        {
            openContactPicker();
        }
        else if (id == R.id.add_file)
        {
            openFilePicker();
        }
    }

    private void openContactPicker()
    {
        // Does nothing when modification is off, even though the add area is already hidden in
        // that case.
        if (allowRecipientsModification)
        {
            ContactPickerBuilder cpb = new ContactPickerBuilder();
            cpb.multiSelect = true;
            cpb.rowMode = 0;
            cpb.listType = 5;
            if (recipientsAdapter != null)
            {
                cpb.selectedContacts = recipientsAdapter.recipients;
            }
            cpb.requestCode = 0;
            cpb.maxSelection = 1497873;

            ContactPickerActivity.launch(FileTransferConfirmationActivity.this, cpb);
        }
    }

    private void openFilePicker()
    {
        // The limit comes from the ftMaxBundleSize config, 10 by default; for example with 10
        // files listed and a limit of 10 the dialog shows and no picker opens.
        int maxBundleSize = OblafenController.getInstance().getIntegerConfig("ftMaxBundleSize", 10);
        if (filesAdapter.getCount() >= maxBundleSize) {
            BeamDialog.showMaxFilesDialog(this, maxBundleSize, false);
        }
        else
        {
            try
            {
                // the configured action decides between media picker, file browser and camera
                if (addFileAction == 3)
                {
                    // Actions 1, 3, 7 and 8 open the media picker under code 149743; 7 and 8 reuse
                    // the type for action 3.
                    String type = FileTransferActivity.mimeTypeForAction(3);
                    startPicker(this, type, 149743);
                }
                else if (addFileAction == 5)
                {
                    // Actions 5 and 6 open the browser in mode 0, which lists files, under code
                    // 1497; 9 and any unlisted action start it in the public Music directory.
                    FileBrowserActivity.start(this, 1497, 0);
                }
                else if (addFileAction == 4)
                {
                    // Action 4 opens the camera, whose result is handled by the camera branch of
                    // onActivityResult.
                    prepareCameraCapture();
                }
                else if (addFileAction == 1)
                {
                    String type = FileTransferActivity.mimeTypeForAction(1);
                    startPicker(this, type, 149743);
                }
                else if (addFileAction == 6)
                {
                    FileBrowserActivity.start(this, 1497, 0);
                }
                else if (addFileAction == 7)
                {
                    String type = FileTransferActivity.mimeTypeForAction(3);
                    startPicker(this, type, 149743);
                }
                else if (addFileAction == 9)
                {
                    FileBrowserActivity.startWithPath(this, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                            .getAbsolutePath(), 1497, 0);
                }
                else if (addFileAction == 8)
                {

                    String type = FileTransferActivity.mimeTypeForAction(3);
                    startPicker(this, type, 149743);
                }
                else
                {
                    FileBrowserActivity.startWithPath(this, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                            .getAbsolutePath(), 1497, 0);
                }
            }
            catch (final Exception e) {
                e.printStackTrace();
                // An exception while starting any picker shows the generic not-supported message
                // instead of leaving the activity.
                final String message = String.format(getString(R.string.filetransfer_generic_file_not_supported));
                UIController.postMessage(this, getString(R.string.dialog_error), message, true);
            }
        }
    }

    private void prepareCameraCapture()
    {
        // The newest image id must be stored before the camera starts, since the camera result
        // compares against it to find the new photo.
        lastMediaId = UIController.getLatestImageId(getContentResolver());
        cameraPhotoPath = TimeFormatter.startTakePictureActivity(FileTransferConfirmationActivity.this, false);
    }

    private static void startPicker(Activity activity, String type, int code)
    {
        try
        {
            // ACTION_PICK with the given MIME type lets the system show a matching picker app; if
            // starting it fails, the user gets an error message.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(type);
            activity.startActivityForResult(intent, code);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            type.replace("/*", "");
            String message = activity.getString(R.string.filetransfer_generic_file_not_supported);
            UIController.postMessage(activity, activity.getString(R.string.dialog_error), message, true);
        }
    }

    @Override
    public void onReadyToSend(SendFileProcedure sendFileProcedure)
    {
        // The procedure's filePath is the one passed to loadFileInfo, so this appends it to the
        // list and refreshes the button.
        addFile(sendFileProcedure.filePath);
    }

    @Override
    public void onCancelled()
    {
    }

    final void refreshSendButton()
    {
        // Sending needs both at least one recipient and at least one file; if either list is empty
        // the button is shown disabled.
        if (recipientsAdapter.getCount() != 0 && filesAdapter.getCount() != 0)
        {
            ViewUtils.setViewEnabledState(FileTransferConfirmationActivity.this,
                    findViewById(R.id.send_file_btn), true);
        }
        else
        {
            Log.logDebug("FileTransferConfirmationActivity: refreshSendButton =", filesAdapter.getCount());

            ViewUtils.setViewEnabledState(FileTransferConfirmationActivity.this,
                    findViewById(R.id.send_file_btn), false);
        }
    }
}
