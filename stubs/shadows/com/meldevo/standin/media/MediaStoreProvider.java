// Stand-in for the device's media store, Android's media provider (authority "media"), which
// Robolectric does not have. It keeps the images, videos and audio files added to it: a row per
// item with its id, file (_data), display name and MIME type, the bytes written through
// openFile in a folder of the external storage. A test registers it with
// Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
package com.meldevo.standin.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] COLUMNS = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE };

    /** Rows by id: the values of COLUMNS, and the collection ("images", "video", "audio"). */
    private final Map<Long, Object[]> rows = new TreeMap<Long, Object[]>();
    private final Map<Long, String> collections = new TreeMap<Long, String>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** "images", "video" or "audio" from content://media/external/images/media[/id]. */
    private static String collection(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 ? segments.get(1) : "";
    }

    private static long idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("[0-9]+") ? Long.parseLong(last) : -1;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        String name = values == null ? null : values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        String mime = values == null ? null : values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        String data = values == null ? null : values.getAsString(MediaStore.MediaColumns.DATA);
        if (data == null) {
            File dir = Environment.getExternalStoragePublicDirectory(
                    "images".equals(collection(uri)) ? Environment.DIRECTORY_PICTURES
                            : "video".equals(collection(uri)) ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_MUSIC);
            dir.mkdirs();
            String extension = mime != null && mime.endsWith("jpeg") ? ".jpg"
                    : mime != null && mime.startsWith("video/") ? ".mp4" : "";
            data = new File(dir, (name == null ? "media" : name) + "_" + id + extension).getPath();
        }
        rows.put(id, new Object[] { id, data, name == null ? new File(data).getName() : name, mime });
        collections.put(id, collection(uri));
        return ContentUris.withAppendedId(uri.buildUpon().path(uri.getPath().replaceAll("/[0-9]+$", "")).build(), id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        if (columns.length == 1 && columns[0].replace(" ", "").equalsIgnoreCase("max(_id)")) {
            // the newest id of the collection, null when it is empty
            Long max = null;
            for (Map.Entry<Long, String> e : collections.entrySet()) {
                if (e.getValue().equals(collection(uri))) {
                    max = e.getKey();
                }
            }
            cursor.addRow(new Object[] { max });
            return cursor;
        }
        long only = idOf(uri);
        if (only < 0 && selection != null && selection.replace(" ", "").equals(MediaStore.MediaColumns._ID + "=?")
                && selectionArgs != null && selectionArgs.length == 1) {
            only = Long.parseLong(selectionArgs[0]);
        }
        List<Long> ids = new ArrayList<Long>(rows.keySet());
        if (sortOrder != null && sortOrder.toUpperCase().contains("DESC")) {
            java.util.Collections.reverse(ids);
        }
        for (Long id : ids) {
            if ((only >= 0 && id != only) || !collection(uri).equals(collections.get(id))) {
                continue;
            }
            Object[] row = rows.get(id);
            Object[] out = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                for (int c = 0; c < COLUMNS.length; c++) {
                    if (COLUMNS[c].equals(columns[i])) {
                        out[i] = row[c];
                    }
                }
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return rows.containsKey(idOf(uri)) ? 1 : 0;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Object[] row = rows.remove(idOf(uri));
        if (row != null) {
            new File((String) row[1]).delete();
            return 1;
        }
        return 0;
    }

    /**
     * "scan_file" adds the file named by arg (when not listed yet) and answers its content Uri
     * under Intent.EXTRA_STREAM, as the media scanner does.
     */
    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method) || arg == null) {
            return null;
        }
        String name = arg.toLowerCase();
        String collection = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") ? "images"
                : name.endsWith(".mp4") || name.endsWith(".3gp") ? "video" : "audio";
        Uri base = Uri.parse("content://" + MediaStore.AUTHORITY + "/external/" + collection + "/media");
        Uri found = null;
        for (Map.Entry<Long, Object[]> e : rows.entrySet()) {
            if (arg.equals(e.getValue()[1])) {
                found = ContentUris.withAppendedId(base, e.getKey());
            }
        }
        if (found == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, arg);
            found = insert(base, values);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, found);
        return out;
    }

    @Override
    public String getType(Uri uri) {
        Object[] row = rows.get(idOf(uri));
        return row == null ? null : (String) row[3];
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Object[] row = rows.get(idOf(uri));
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File((String) row[1]), ParcelFileDescriptor.parseMode(mode));
    }
}
