/*
 * The intent's int array "com.meldevo.client.EXTRA_SELECTION" decides which of seven chooser
 * entries are shown, and exactly one entry is launched at once. Each entry starts a system picker,
 * the camera, FileBrowserActivity or AudioRecorderActivity under its own request code.
 * onActivityResult turns each reply into a path: content Uris are resolved through MediaStore in
 * extractFilePath, file browser replies carry the path directly, and a camera photo uses the path
 * that createImageFile stored in imagePath before the camera started. Results leave through
 * deliverResult or deliverFailure, which set the result and finish.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lets the user pick or capture one media item. It finishes with RESULT_OK and the absolute path
 * in "com.meldevo.client.EXTRA_PATH", or with RESULT_CANCELED.
 */
public class MediaChooserActivity extends Activity implements View.OnClickListener {

    private static final String TAG = MediaChooserActivity.class.getSimpleName();

    /**
     * Request codes let onActivityResult tell the launched screens apart. REQUEST_CODE_IMAGE
     * serves the older ACTION_PICK image picker, and REQUEST_CODE_PICK_IMAGE serves the document
     * picker on KitKat and later.
     */
    protected static final int REQUEST_CODE_IMAGE = 0;
    protected static final int REQUEST_CODE_CAPTURE_IMAGE = 2;
    protected static final int REQUEST_CODE_CAPTURE_AUDIO = 4;
    protected static final int REQUEST_CODE_PICK_VIDEO = 5;
    protected static final int REQUEST_CODE_CAPTURE_VIDEO = 6;
    protected static final int REQUEST_CODE_CAPTURE_FILE = 7;

    protected static final int REQUEST_CODE_PICK_IMAGE = 1;
    protected static final int REQUEST_CODE_PICK_AUDIO = 3;

    private View capturePictureView;
    private View pickPictureView;
    private View captureAudioView;
    private View pickAudioView;
    private View captureVideoView;
    private View pickVideoView;
    private View pickFileView;
    /**
     * Has one slot per chooser index 0..6; handleSelection sets a slot to 1 for each enabled
     * index.
     */
    private final int[] selectionFlags = new int[7];

    /**
     * Absolute path of the file the camera is asked to write into. It is set by createImageFile
     * and read back when REQUEST_CODE_CAPTURE_IMAGE returns.
     */
    private String imagePath;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores imagePath after the activity is recreated while the camera app was in front;
        // without it a captured photo would have no path to deliver.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("imagePath");
        }

        setContentView(R.layout.media_chooser);

        setupViews();
        handleSelection();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imagePath", imagePath);
    }

    /**
     * Every entry starts hidden and uses this activity as its click listener; handleSelection
     * later reveals only the requested entries. A tap on the surrounding layout cancels the
     * chooser.
     */
    private void setupViews() {
        pickPictureView = findViewById(R.id.pick_puture);
        pickPictureView.setVisibility(View.GONE);
        pickPictureView.setOnClickListener(this);

        capturePictureView = findViewById(R.id.capture_picture);
        capturePictureView.setVisibility(View.GONE);
        capturePictureView.setOnClickListener(this);

        pickAudioView = findViewById(R.id.pick_audio);
        pickAudioView.setVisibility(View.GONE);
        pickAudioView.setOnClickListener(this);

        captureAudioView = findViewById(R.id.capture_audio);
        captureAudioView.setVisibility(View.GONE);
        captureAudioView.setOnClickListener(this);

        pickVideoView = findViewById(R.id.pick_video);
        pickVideoView.setVisibility(View.GONE);
        pickVideoView.setOnClickListener(this);

        captureVideoView = findViewById(R.id.capture_video);
        captureVideoView.setVisibility(View.GONE);
        captureVideoView.setOnClickListener(this);

        pickFileView = findViewById(R.id.pick_file);
        pickFileView.setVisibility(View.GONE);
        pickFileView.setOnClickListener(this);

        final View view = findViewById(R.id.layout);
        view.setOnClickListener(this);
    }

    /**
     * Maps each index in EXTRA_SELECTION to an entry: 0 pick picture, 1 capture picture, 2 pick
     * audio, 3 capture audio, 4 pick video, 5 capture video, 6 pick file. An index outside 0..6
     * throws ArrayIndexOutOfBoundsException when selectionFlags is written. A missing or empty
     * array leaves every entry hidden.
     */
    public void handleSelection() {
        final int[] selectionEnabled = getIntent().getIntArrayExtra("com.meldevo.client.EXTRA_SELECTION");
        if (selectionEnabled != null && selectionEnabled.length > 0) {
            // selection indexes follow the order of the chooser entries
            for (final int selectionIndex : selectionEnabled) {
                selectionFlags[selectionIndex] = 1;
                View mediaView = null;
                if (selectionIndex == 0) {
                    mediaView = pickPictureView;
                } else if (selectionIndex == 1) {
                    mediaView = capturePictureView;
                } else if (selectionIndex == 2) {
                    mediaView = pickAudioView;
                } else if (selectionIndex == 3) {
                    mediaView = captureAudioView;
                } else if (selectionIndex == 4) {
                    mediaView = pickVideoView;
                } else if (selectionIndex == 5) {
                    mediaView = captureVideoView;
                } else if (selectionIndex == 6) {
                    mediaView = pickFileView;
                }
                if (mediaView != null) {
                    mediaView.setVisibility(View.VISIBLE);
                    // if there is only 1 item for selction, display the selector for it directly
                    if (selectionEnabled.length == 1) {
                        // just call the installed button click listener
                        mediaView.performClick();
                        return;
                    }
                }
            }
}
}

@Override
public void onClick(final View v) {
    switch (v.getId()) {
        // Tapping outside the entries cancels with RESULT_CANCELED.
        case R.id.layout:
            deliverFailure();
            break;
        case R.id.pick_puture:
            // KitKat and later use ACTION_OPEN_DOCUMENT, whose reply allows a persistable read
            // grant to be taken in onActivityResult. Older versions use ACTION_PICK under a
            // different request code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
            } else {
                final Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_IMAGE);
            }

            break;
        case R.id.capture_picture:

            final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // When no camera app resolves the intent, a toast is shown and the chooser stays open.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    // createImageFile also sets imagePath. If it throws, photoFile stays null, the
                    // camera is not started and the chooser stays open.
                    photoFile = createImageFile(".jpg");
                } catch (final IOException ex) {
                    ex.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // EXTRA_OUTPUT makes the camera write into the prepared file, so the reply's
                    // data is not needed to locate the photo.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(photoFile));
                    startActivityForResult(takePictureIntent, REQUEST_CODE_CAPTURE_IMAGE);
                }
            } else {
                final String message = "can not find a resolver for the intent";
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.pick_audio:
            try {
                // FileBrowserActivity opens in the public Music folder. If starting it throws, the
                // chooser cancels.
                FileBrowserActivity.startWithPath(this, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath(), REQUEST_CODE_PICK_AUDIO, 0);
            } catch (final Throwable t) {
                t.printStackTrace();
                deliverFailure();
            }
            break;

        case R.id.capture_audio:
            try {
                final Intent intent = new Intent(this, AudioRecorderActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CAPTURE_AUDIO);
            } catch (final Throwable t) {
                t.printStackTrace();
                deliverFailure();
            }
            break;

        case R.id.pick_video:

            final Intent videoIntent = new Intent(Intent.ACTION_PICK);
            videoIntent.setType("video/*");
            startActivityForResult(videoIntent, REQUEST_CODE_PICK_VIDEO);
            break;

        case R.id.capture_video:

            final Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takeVideoIntent, REQUEST_CODE_CAPTURE_VIDEO);
            } else {
                final String message = "can not find a resolver for the intent";
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.pick_file:
            try {
                // A null start path is passed, which leaves the starting folder to
                // FileBrowserActivity.
                FileBrowserActivity.startWithPath(this, null, REQUEST_CODE_CAPTURE_FILE, 0);
            } catch (final Throwable t) {
                t.printStackTrace();
                deliverFailure();
            }
            break;
    }
}

@Override
protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

    Log.log(TAG, " onActivityResult: requestCode = ", requestCode, " resultCode = ", resultCode);

    // Any result other than RESULT_OK, including a user cancel, ends the chooser with
    // deliverFailure. A request code not listed below leaves the activity open.
    if (resultCode == Activity.RESULT_OK) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
            case REQUEST_CODE_IMAGE:
                final android.net.Uri uri = data.getData();
                if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                    // Only the read and write grant bits present on the reply are kept. The
                    // persistable permission is taken only for document picker replies.
                    final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(uri, takeFlags);
                }

                // A content Uri that MediaStore cannot map to a file path yields an empty result,
                // which shows a toast and cancels.
                final String fileAbsPath = extractFilePath(uri);
                if (!TextUtils.isEmpty(fileAbsPath)) {
                    deliverResult(fileAbsPath);
                } else {
                    final String msg = " error file is not accessible";
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    deliverFailure();
                }
                break;
            case REQUEST_CODE_CAPTURE_IMAGE:
                // The new photo is announced to the media scanner before its path is returned.
                scanFile(MediaChooserActivity.this, imagePath);
                deliverResult(imagePath);
                break;

            case REQUEST_CODE_PICK_AUDIO:
                if (resultCode == RESULT_OK) {
                    final String path = data.getStringExtra("EXTRA_PICK_FILE_ABS_PATH");
                    Log.log(TAG, " onActivityResult: REQUEST_CODE_PICK_AUDIO path = ", path);
                    if (!TextUtils.isEmpty(path)) {
                        // The extension comes from the substring starting at the last dot, or from
                        // the whole path when there is no dot. For example "song.mp3" gives
                        // ".mp3", then "mp3", then a MIME type containing "audio", so the path is
                        // delivered.
                        final String extension = MimeTypeMap.getFileExtensionFromUrl(path.substring(Math.max(0, path.lastIndexOf("."))));
                        final MimeTypeMap mime = MimeTypeMap.getSingleton();
                        final String type = mime.getMimeTypeFromExtension(extension);
                        if (type != null && type.contains("audio")) {
                            deliverResult(path);
                        } else {
                            final String msg = " error file is an audio";
                            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                            deliverFailure();
                        }
                    } else {
                        final String msg = " error file is not accessible";
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                        deliverFailure();
                    }
                }
                break;
            case REQUEST_CODE_CAPTURE_AUDIO:

                // AudioRecorderActivity returns the recording's full path in the "recordAudioPath"
                // extra, and that path is delivered unchanged.
                final String fullFilePath = data.getStringExtra("recordAudioPath");
                deliverResult(fullFilePath);
                break;

            case REQUEST_CODE_PICK_VIDEO:

                final android.net.Uri videoUri = data.getData();
                final String videoPath = extractFilePath(videoUri);
                if (!TextUtils.isEmpty(videoPath)) {
                    deliverResult(videoPath);
                } else {
                    final String msg = " error file is not accessible";
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    deliverFailure();
                }
                break;

            case REQUEST_CODE_CAPTURE_VIDEO:

                if (resultCode == RESULT_OK) {
                    // The camera app returns a content Uri, which is resolved to a path, scanned
                    // and delivered.
                    final android.net.Uri capturedVideoUri = data.getData();
                    final String capturedVideoPath = extractFilePath(capturedVideoUri);
                    scanFile(this, capturedVideoPath);
                    deliverResult(capturedVideoPath);
                } else {
                    final String msg = " error file is not accessible";
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    deliverFailure();
                }

                break;
            case REQUEST_CODE_CAPTURE_FILE:
                if (resultCode == RESULT_OK) {
                    // FileBrowserActivity returns the chosen path in "EXTRA_PICK_FILE_ABS_PATH";
                    // no type check is made for plain files.
                    final String filePath = data.getStringExtra("EXTRA_PICK_FILE_ABS_PATH");
                    deliverResult(filePath);
                }
                break;
        }
    } else {
        deliverFailure();
    }
}

/**
 * Returns the path to the caller in "com.meldevo.client.EXTRA_PATH" with RESULT_OK and closes the
 * chooser.
 */
private void deliverResult(final String filePath) {
    Log.log(TAG, " deliverResult: filePath = ", filePath);
    final Intent chooserSet = new Intent();
    chooserSet.putExtra("com.meldevo.client.EXTRA_PATH", filePath);
    setResult(Activity.RESULT_OK, chooserSet);
    finish();
}

private void deliverFailure() {
    Log.log(TAG, " deliverFailure:");
    setResult(RESULT_CANCELED);
    finish();
}

// Resolves a content Uri to a file path through the MediaStore
private String extractFilePath(final android.net.Uri mediaUri) {
    String result = null;
    final ContentResolver cr = getContentResolver();
    String selection = null;
    String[] selectionArgs = null;
    final String[] filePathColumn = {MediaStore.MediaColumns.DATA};
    Uri finalContentUri = mediaUri;

    // Document Uris carry an id of the form "type:rowId". For example "image:42" selects the
    // Images table and queries it with _id = 42. A document type other than image, video or audio
    // keeps the document Uri but still applies the _id selection.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            && DocumentsContract.isDocumentUri(getApplicationContext(), mediaUri)) {
        final String[] split = DocumentsContract.getDocumentId(mediaUri).split(":");
        final String documentId = split[0];
        final String value = split.length > 1 ? split[1] : split[0];
        // MediaStore.Images.Media._ID is the shared BaseColumns "_id" column, so the same
        // selection also works for the video and audio tables.
        selection = MediaStore.Images.Media._ID + "=?";
        selectionArgs = new String[]{value};
        if ("image".equals(documentId)) {
            finalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("video".equals(documentId)) {
            finalContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if ("audio".equals(documentId)) {
            finalContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
    }

    Log.log(TAG, " extractImageFromMediaStore: contentUri = ",
            mediaUri, ", finalContentUri = ", finalContentUri);
    // A non-document Uri is queried directly with no selection, and the DATA column of its first
    // row is used.
    final Cursor cursor = cr.query(finalContentUri, filePathColumn, selection, selectionArgs, null);

    if (cursor != null) {
        try {
            // An empty cursor, a null cursor or a missing DATA column (its exception is caught)
            // all leave result null.
            if (cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                result = cursor.getString(columnIndex);
            }
        } catch (final Throwable t) {
            t.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    return result;
}

/**
 * Builds "JPEG_" plus a yyyyMMdd_HHmmss timestamp plus the extension inside the app's sent folder,
 * creating the folder when needed. Two calls within the same second reuse the existing file. As a
 * side effect it records the absolute path in imagePath, which the camera result depends on.
 */
private File createImageFile(final String extension) throws IOException {
    // Create an image file name
    final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    final String imageFileName = "JPEG_" + timeStamp + extension;

    final String sentPath = BeamApp.getInstance().getSentFolder();
    final File storageDir = new File(sentPath);
    if (!storageDir.exists()) {
        storageDir.mkdirs();
    }
    final File image = new File(storageDir, imageFileName);
    Log.log(TAG, "createImageFile: photoFile = ", image.getPath());
    if (!image.exists()) {
        image.createNewFile();
    }
    imagePath = image.getAbsolutePath();
    return image;
}

/**
 * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri so the media scanner indexes the file
 * at the given path. It is static, so other classes can call it with any Context.
 */
public static final void scanFile(final android.content.Context context, final String imagePath) {
    final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    final File recordFile = new File(imagePath);
    final android.net.Uri contentUri = android.net.Uri.fromFile(recordFile);
    mediaScanIntent.setData(contentUri);
    context.sendBroadcast(mediaScanIntent);
}
}
