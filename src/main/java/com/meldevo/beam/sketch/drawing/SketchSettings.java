package com.meldevo.beam.sketch.drawing;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Repository for keeping the sketch settings, including draw size, draw color, background color and background image.
 */
public class SketchSettings {

    private static final String TAG = SketchSettings.class.getSimpleName();

    /** the context for this setting repository */
    private final Context context;

    /** draw color setting */
    private String drawColor;

    /** size of draw setting */
    private int drawSize;

    /** background color setting */
    private String backgroundColor;

    /** background image setting */
    private String backgroundImage;

    /** the listeners to changes on the settings */
    private final Vector listeners;

    /** the singleton instance of the repository */
    private static SketchSettings instance;

    /**
     * Initiate the singleton instance of the sketch settings.
     * 
     * @param context
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new SketchSettings(context);
        }
    }

    /**
     * @return the singleton instance of the settings.
     */
    public static SketchSettings getInstance() {
        return instance;
    }

    /**
     * Initiate the settings repository with a context.
     * 
     * @param context neccessary to retrieve the previously stored settings.
     */
    private SketchSettings(Context context) {
        Log.log(TAG, " <constructor>");
        this.context = context;
        listeners = new Vector();

        // All reads and writes use this same preferences file. The defaults apply only when
        // nothing has been stored yet.
        SharedPreferences sp = this.context.getSharedPreferences("com.meldevo.beam.sketch.SketchToolbarSettings", Context.MODE_PRIVATE);
        drawSize = sp.getInt(SettingKey.DRAW_SIZE.name(), 20);
        backgroundColor = sp.getString(SettingKey.BACKGROUND_COLOR.name(), "#DDDDDD");
        drawColor = sp.getString(SettingKey.DRAW_COLOR.name(), "#FF00FF");
        backgroundImage = sp.getString(SettingKey.BACKGROUND_IMAGE.name(), "");
    }

    /**
     * Add a listener to the setting changes.
     * 
     * @param listener to listen for changes
     */
    public void addListener(SettingsListener listener) {
        // Listeners are held through weak references, so registering does not keep them alive. A
        // listener already present is not added twice.
        for (WeakReference entry : (Vector<WeakReference>) listeners) {
            SettingsListener entryListener = (SettingsListener) entry.get();
            if (entryListener != null) {
                if (entryListener == listener) {
                    // already in the list, so return directly.
                    return;
                }
            }
        }

        if (!listeners.contains(listener)) {
            listeners.add(new WeakReference(listener));
        }
    }

    /**
     * Remove the given listener to the setting changes.
     * 
     * @param listener the unwanted listener to changes
     */
    public void removeListener(SettingsListener listener) {
        // Walks backward so removing at index i does not skip the next entry. Cleared references
        // met on the way are dropped too.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            WeakReference entry = (WeakReference) listeners.get(i);
            SettingsListener entryListener = (SettingsListener) entry.get();
            if (entryListener != null) {
                if (entryListener == listener) {
                    listeners.remove(i);
                    return;
                }
            } else {
                // remove empty weak references
                listeners.remove(i);
            }
        }
    }

    /**
     * @return current draw size
     */
    public int getDrawSize() {
        return drawSize;
    }

    /**
     * Set the draw size
     */
    public void setDrawSize(int size) {
        SharedPreferences sp = context.getSharedPreferences("com.meldevo.beam.sketch.SketchToolbarSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(SettingKey.DRAW_SIZE.name(), size);
        // commit() writes synchronously, before the field is updated and listeners are told. The
        // returned success flag is ignored.
        edit.commit();

        drawSize = size;
        notifyListeners(SettingKey.DRAW_SIZE);
    }

    /**
     * @return current draw color
     */
    public String getDrawColor() {
        return drawColor;
    }

    /**
     * Set the draw color
     */
    public void setDrawColor(String drawColor) {
        SharedPreferences sp = context.getSharedPreferences("com.meldevo.beam.sketch.SketchToolbarSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(SettingKey.DRAW_COLOR.name(), drawColor);
        edit.commit();

        this.drawColor = drawColor;
        notifyListeners(SettingKey.DRAW_COLOR);
    }

    /**
     * @return current background color
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Set the color of the background.
     */
    public void setBackgroundColor(String backgroundColor) {
        SharedPreferences sp = context.getSharedPreferences("com.meldevo.beam.sketch.SketchToolbarSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(SettingKey.BACKGROUND_COLOR.name(), backgroundColor);
        edit.commit();

        this.backgroundColor = backgroundColor;
        notifyListeners(SettingKey.BACKGROUND_COLOR);
    }

    /**
     * @return current background image in base 64 format
     */
    public String getBackgroundImage() {
        Log.log(TAG, " getBackgroundImage: mBackgroupImage = ", backgroundImage != null ? backgroundImage.length() : 0);
        return backgroundImage;
    }

    /**
     * Set the image in the background
     */
    public void setBackgroundImage(String image) {
        Log.log(TAG, " setBackgroundImage: image = ", image == null ? 0 : image.length());
        SharedPreferences sp = context.getSharedPreferences("com.meldevo.beam.sketch.SketchToolbarSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Storing null removes the key, so the next start falls back to the "" default.
        edit.putString(SettingKey.BACKGROUND_IMAGE.name(), image);
        edit.commit();

        backgroundImage = image;
        notifyListeners(SettingKey.BACKGROUND_IMAGE);
    }

    /**
     * Notify the listeners about the change in setting
     * 
     * @param key the key to the setting changes
     */
    private void notifyListeners(SettingKey key) {

        // Walks backward so cleared references can be removed in place. Listeners are called in
        // reverse order of registration, on the caller's thread.
        for (int i = listeners.size() - 1; i >= 0; i--) {

            WeakReference entry = (WeakReference) listeners.get(i);
            SettingsListener entryListener = (SettingsListener) entry.get();

            if (entryListener != null) {
                entryListener.onSettingChanged(key);
            } else {
                listeners.remove(i);
            }

        }
    }

}
