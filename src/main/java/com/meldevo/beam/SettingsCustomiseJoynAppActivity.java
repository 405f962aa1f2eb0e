/*
 * Shows the appearance and notification settings screen, and provides static getters that other
 * code uses to read the chosen colour theme, base theme, bubble style, font, font size and
 * background-photo flag. Values live in two stores: the default shared preferences, which the
 * XML-bound preferences persist into, and a private file named SettingsCustomiseJoynAppActivity2,
 * which every getter reads. The init helpers seed both stores from string resources, and
 * onPreferenceChange copies each accepted change into the private file. The static changed flag
 * lets other code notice changes. Background pictures come back from the media picker or the
 * camera through onActivityResult and are cropped into a portrait file and a landscape file.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.beam.views.BeamRingtonePickerPerference;
import com.meldevo.beam.views.ListPreferenceCustomised;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.PortalPreferences;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.Locale;

import oblafen.config.AppSettings;

/**
 * Serves as both change and click listener for most rows; both callbacks pick their branch by
 * comparing the preference key.
 */
public class SettingsCustomiseJoynAppActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /** Preference category key */
    public static String TITLE_PREFERENCE_CUSTOMISE_JOYN_APP_KEY = "TITLE_PREFERENCE_CUSTOMISE_JOYN_APP_KEY";
    /** Colour theme setting key */
    public static String SETTING_CHANGE_COLOUR_THEME_KEY = "SETTING_CHANGE_COLOUR_THEME_KEY";
    /** Bubble style setting key */
    public static String SETTING_CHANGE_BUBBLE_STYLE_KEY = "SETTING_CHANGE_BUBBLE_STYLE_KEY";
    /**
     * Used as the row key and as the boolean key in the private store that isBackgroundPhoto
     * reads.
     */
    public static String SETTING_SET_BACKGROUND_PHOTO_KEY = "SETTING_SET_BACKGROUND_PHOTO_KEY";
    public static String SETTING_CHANGE_FONT_KEY = "SETTING_CHANGE_FONT_KEY";
    public static String SETTING_FONT_SIZE_KEY = "SETTING_FONT_SIZE_KEY";
    public static String SETTING_SOUND_NOTIFICATION_KEY = "SETTING_SOUND_NOTIFICATION_KEY";
    public static String SETTING_IM_SOUND_NOTIFICATION_KEY = "SETTING_IM_SOUND_NOTIFICATION_KEY";
    public static String SETTING_VIBRATION_KEY = "SETTING_VIBRATION_KEY";
    public static String SETTING_CHANGE_BASE_THEME_KEY = "SETTING_CHANGE_BASE_THEME_KEY";
    /**
     * The language value is written to both stores by initLanguagePreferences and applied to the
     * resources locale.
     */
    public static String SETTING_CHANGE_LANGUAGE_KEY = "SETTING_CHANGE_LANGUAGE_KEY";

    /**
     * Starts the screen with a plain intent that carries no extras.
     */
    public static void start(Context ctx) {
        Intent i = new Intent(ctx, SettingsCustomiseJoynAppActivity.class);
        ctx.startActivity(i);
    }

    /**
     * Row callbacks handed to the four list preferences in onCreate; each is built with this
     * activity when the instance is constructed.
     */
    private final ListPreferenceCustomised.CallBack themeCallback = new PreferenceRowFactory(
            SettingsCustomiseJoynAppActivity.this);
    private final ListPreferenceCustomised.CallBack bubbleStyleCallback = new CustomiseRowCallback(
            SettingsCustomiseJoynAppActivity.this);
    private final ListPreferenceCustomised.CallBack fontCallback = new CustomiseRowWithTypefaceCallback(
            SettingsCustomiseJoynAppActivity.this);
    private final ListPreferenceCustomised.CallBack languageCallback = new CustomisePlainRowCallback(
            SettingsCustomiseJoynAppActivity.this);

    private ListPreferenceCustomised colourThemePreference;
    private ListPreferenceCustomised bubbleStylePreference;
    private ListPreferenceCustomised fontPreference;
    private ListPreferenceCustomised languagePreference;
    private Preference backgroundPreference;
    private CheckBoxPreference imSoundPreference;
    private CheckBoxPreference vibrationPreference;
    /**
     * getPictureFileName returns this name only in portrait orientation, and saveBackgroundPicture
     * writes it at the display's portrait size.
     */
    static  String pictureFileName = "beam_picture.png";
    private static String landscapePictureFileName = "beam_picture_land.png";
    private BeamRingtonePickerPerference ringtonePreference;
    /**
     * Static, so the flag outlives this screen. Theme, base theme, font and language changes set
     * it, and so does setBackgroundPhotoEnabled, but bubble style and font size changes do not.
     * Only clearChanged resets it.
     */
    private static boolean changed;

    /**
     * Runs the seeding first, so on a fresh install the result is the R.string.theme resource
     * rather than null.
     */
    public static String getColourTheme(Context context) {
        initThemePreferences(context);
        SharedPreferences prefs = context.getSharedPreferences("SettingsCustomiseJoynAppActivity2", Context.MODE_PRIVATE);
        return prefs.getString(SETTING_CHANGE_COLOUR_THEME_KEY, null);
    }

    private static  void initThemePreferences(Context context) {
        String defaultTheme = context.getString(R.string.theme);
        SharedPreferences dPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences prefs = context.getSharedPreferences("SettingsCustomiseJoynAppActivity2", Context.MODE_PRIVATE);

        // If either store lacks the key, both stores are overwritten with the resource default,
        // even a store that already held a choice. For example, a default store holding a value
        // while the private key is missing ends with both stores holding the default.
        if (dPrefs.getString(SETTING_CHANGE_COLOUR_THEME_KEY, null) == null ||
                prefs.getString(SETTING_CHANGE_COLOUR_THEME_KEY, null) == null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SETTING_CHANGE_COLOUR_THEME_KEY, defaultTheme.toString());
            editor.apply();

            editor = dPrefs.edit();
            editor.putString(SETTING_CHANGE_COLOUR_THEME_KEY, defaultTheme.toString());
            editor.apply();
        }
    }

    /**
     * Seeds from R.string.mood first, so a fresh install returns the resource value rather than
     * null.
     */
    public static String getBaseTheme(Context context) {
        initBaseThemePreferences(context);
        SharedPreferences prefs = context.getSharedPreferences("SettingsCustomiseJoynAppActivity2", Context.MODE_PRIVATE);
        return prefs.getString(SETTING_CHANGE_BASE_THEME_KEY, null);
    }

    private static  void initBaseThemePreferences(Context context) {
        String defaultBasetheme = context.getString(R.string.mood);
        SharedPreferences dPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences prefs = context.getSharedPreferences("SettingsCustomiseJoynAppActivity2", Context.MODE_PRIVATE);

        if (dPrefs.getString(SETTING_CHANGE_BASE_THEME_KEY, null) == null ||
                prefs.getString(SETTING_CHANGE_BASE_THEME_KEY, null) == null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SETTING_CHANGE_BASE_THEME_KEY, defaultBasetheme);
            editor.apply();

            editor = dPrefs.edit();
            editor.putString(SETTING_CHANGE_BASE_THEME_KEY, defaultBasetheme);
            editor.apply();
        }
    }

    /**
     * No seeding happens here, unlike the theme and bubble getters, so this returns null until a
     * font change has passed through onPreferenceChange.
     */
    public static String getFont(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SettingsCustomiseJoynAppActivity2", Context.MODE_PRIVATE);
        return prefs.getString(SETTING_CHANGE_FONT_KEY, null);
    }

    public static String getBubbleStyle(Context context) {
        initBubbleStylePreferences(context);

        SharedPreferences prefs = context.getSharedPreferences("SettingsCustomiseJoynAppActivity2", Context.MODE_PRIVATE);
        return prefs.getString(SETTING_CHANGE_BUBBLE_STYLE_KEY, null);
    }

    /**
     * Writes only the private store; the default store, which the bubble list row displays, keeps
     * its old value.
     */
    public static void setBubbleStyle(Context context, String theme) {
        SharedPreferences prefs = context.getSharedPreferences("SettingsCustomiseJoynAppActivity2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SETTING_CHANGE_BUBBLE_STYLE_KEY, theme);
        editor.apply();
    }

    /**
     * Writes the stored language, or the current locale's language when none is stored, into both
     * stores whenever they disagree with the locale. A
     * missing default-store value also triggers this, because the third test compares the locale
     * language against an empty string.
     */
    private void initLanguagePreferences(Context context) {
        SharedPreferences dPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences prefs = context.getSharedPreferences("SettingsCustomiseJoynAppActivity2", Context.MODE_PRIVATE);

        Log.log("Setting : ", " defaultSharedPreferences = ", dPrefs.getString(SETTING_CHANGE_LANGUAGE_KEY, null));
        Log.log("Setting : ", " localSharedPreferences = ", prefs.getString(SETTING_CHANGE_LANGUAGE_KEY, null));
        Log.log("Setting : ", " Locale.getDefault().getLanguage() = ", Locale.getDefault().getLanguage());
        // Takes the default-store language when it is non-empty, and otherwise the current
        // locale's language; an empty store on a French locale yields fr.
        String language = TextUtils.isEmpty(dPrefs.getString(SETTING_CHANGE_LANGUAGE_KEY, "")) ? Locale.getDefault().getLanguage() : dPrefs.getString(SETTING_CHANGE_LANGUAGE_KEY, "");

        if (dPrefs.getString(SETTING_CHANGE_LANGUAGE_KEY, "") == "" ||
                prefs.getString(SETTING_CHANGE_LANGUAGE_KEY, null) == null ||
                !Locale.getDefault().getLanguage().equalsIgnoreCase(dPrefs.getString(SETTING_CHANGE_LANGUAGE_KEY, ""))) {

            Log.log("Setting : ", "SetSharePref");
            SharedPreferences.Editor editor = prefs.edit();
            SharedPreferences.Editor eeditor = dPrefs.edit();

            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();

            Log.log("Setting : ", Locale.getDefault().getDisplayLanguage());
            Log.log("Setting : ", Locale.getDefault().getLanguage());
            Log.log("Setting : ", Locale.getDefault().getDisplayName());

            // The locale is built from PreferencesController's value for the language key, with
            // the computed language as the fallback.
            conf.locale = new Locale(PreferencesController.getPreference(context, SETTING_CHANGE_LANGUAGE_KEY, language));

            // Running before addPreferencesFromResource in onCreate means the preference XML
            // strings load in the applied language.
            res.updateConfiguration(conf, dm);

            // Both stores get the stored language, or the current locale language when none is
            // stored, not the value applied above.
            editor.putString(SETTING_CHANGE_LANGUAGE_KEY, language);
            eeditor.putString(SETTING_CHANGE_LANGUAGE_KEY, language);

            editor.apply();
            eeditor.apply();
        }
    }

    /**
     * The resource default is read only when seeding is needed; the same overwrite-both rule as
     * the theme applies.
     */
    private static void initBubbleStylePreferences(Context context) {
        SharedPreferences dPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences prefs = context.getSharedPreferences("SettingsCustomiseJoynAppActivity2", Context.MODE_PRIVATE);

        if (dPrefs.getString(SETTING_CHANGE_BUBBLE_STYLE_KEY, null) == null ||
                prefs.getString(SETTING_CHANGE_BUBBLE_STYLE_KEY, null) == null) {
            String defaultTheme = context.getString(R.string.bubble);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SETTING_CHANGE_BUBBLE_STYLE_KEY, defaultTheme);
            editor.apply();

            editor = dPrefs.edit();
            editor.putString(SETTING_CHANGE_BUBBLE_STYLE_KEY, defaultTheme);
            editor.apply();
        }
    }

    /**
     * Any orientation other than portrait, including square or undefined, maps to the landscape
     * file.
     */
    public static String getPictureFileName(Context context) {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return pictureFileName;
        }
        else {
            return landscapePictureFileName;
        }
    }

    /**
     * Returns true when the flag was never written. The flag becomes false after a picture is
     * saved and true again when picking or capture is cancelled.
     */
    public static boolean isBackgroundPhoto(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SettingsCustomiseJoynAppActivity2", Context.MODE_PRIVATE);
        return prefs.getBoolean(SETTING_SET_BACKGROUND_PHOTO_KEY, true);
    }

    /**
     * Not seeded, so this returns null until a font size change has been stored through
     * onPreferenceChange.
     */
    public static String getFontSize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SettingsCustomiseJoynAppActivity2", Context.MODE_PRIVATE);
        return prefs.getString(SETTING_FONT_SIZE_KEY, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Seeding runs before the XML is inflated so that the list rows bound to the default store
        // find a value, and so the language is applied before any row text loads.
        initBaseThemePreferences(this);
        initThemePreferences(this);
        initBubbleStylePreferences(this);
        initLanguagePreferences(this);
        addPreferencesFromResource(R.xml.preferences_customise_joyn_app);

        AppSettings appConfig = BeamApp.getConfig();

        PreferenceCategory category = (PreferenceCategory)findPreference(TITLE_PREFERENCE_CUSTOMISE_JOYN_APP_KEY);

        imSoundPreference = (CheckBoxPreference) findPreference(SETTING_SOUND_NOTIFICATION_KEY);
        imSoundPreference.setOnPreferenceClickListener(this);

        ringtonePreference = (BeamRingtonePickerPerference)findPreference(SETTING_IM_SOUND_NOTIFICATION_KEY);
        ringtonePreference.prepareRingtones(this);

        vibrationPreference = (CheckBoxPreference) findPreference(SETTING_VIBRATION_KEY);
        vibrationPreference.setOnPreferenceClickListener(this);
        // The checkbox state comes from USER_PREF_VIBRATION (default true) instead of the row's
        // own key; onPreferenceClick writes the tapped state back there.
        vibrationPreference.setChecked(PreferencesController.getBooleanPreference(this, "USER_PREF_VIBRATION", true));

        // Colour theme, language, bubble style and font rows each get both listeners and a row
        // callback; their clicks all return false from onPreferenceClick.
        colourThemePreference = (ListPreferenceCustomised) findPreference(SETTING_CHANGE_COLOUR_THEME_KEY);
        colourThemePreference.setOnPreferenceChangeListener(this);
        colourThemePreference.setOnPreferenceClickListener(this);
        colourThemePreference.setCallBack(themeCallback);

        languagePreference = (ListPreferenceCustomised) findPreference(SETTING_CHANGE_LANGUAGE_KEY);
        languagePreference.setOnPreferenceChangeListener(this);
        languagePreference.setOnPreferenceClickListener(this);
        languagePreference.setCallBack(languageCallback);

        // Names and keys are comma-separated string resources paired by position, so the nth name
        // selects the nth key; both lists need the same length.
        String availableLanguageNames = this.getApplicationContext().getString(R.string.languages_available);
        String[] _availableLanguageNames = availableLanguageNames.split(",");
        if (_availableLanguageNames.length > 0) {
            languagePreference.setEntries(_availableLanguageNames);
            String availableLanguageKeys = this.getApplicationContext().getString(R.string.languages_available_keys);
            String[] _availableLanguageKeys = availableLanguageKeys.split(",");
            languagePreference.setEntryValues(_availableLanguageKeys);
        }
        else {
            category.removePreference(languagePreference);
        }

        if (appConfig != null && appConfig.hideThemeSettings) {
            category.removePreference(colourThemePreference);
        }

        // This row's value is never stored through onPreferenceChange; a click opens the
        // background option dialog instead.
        backgroundPreference = findPreference(SETTING_SET_BACKGROUND_PHOTO_KEY);
        backgroundPreference.setOnPreferenceChangeListener(this);
        backgroundPreference.setOnPreferenceClickListener(this);

        bubbleStylePreference = (ListPreferenceCustomised) findPreference(SETTING_CHANGE_BUBBLE_STYLE_KEY);
        bubbleStylePreference.setOnPreferenceClickListener(this);
        bubbleStylePreference.setOnPreferenceChangeListener(this);
        bubbleStylePreference.setCallBack(bubbleStyleCallback);

        fontPreference = (ListPreferenceCustomised) findPreference(SETTING_CHANGE_FONT_KEY);
        fontPreference.setOnPreferenceClickListener(this);
        fontPreference.setOnPreferenceChangeListener(this);
        fontPreference.setCallBack(fontCallback);

        findPreference(SETTING_CHANGE_FONT_KEY).setOnPreferenceChangeListener(this);

        // Bubble style and font rows are removed together when CustomerVariations reports that
        // style settings are hidden for the current config.
        if (CustomerVariations.hidesStyleSettings(BeamApp.getConfig())) {
            category.removePreference(bubbleStylePreference);
            category.removePreference(fontPreference);
        }

        // Font size gets only a change listener; onPreferenceChange stores the new size without
        // setting the changed flag.
        findPreference(SETTING_FONT_SIZE_KEY).setOnPreferenceChangeListener(this);

        // Disable theme change option for the res_beam skin
        if (this.getString(R.string.skin).equals("res_beam"))
            colourThemePreference.setEnabled(false);

        if (appConfig != null && appConfig.hideThemeSettings) {
            category.removePreference(colourThemePreference);
            category.removePreference(bubbleStylePreference);
        }
    }

    /**
     * Reloads the sound checkbox from the portal preference each time the screen comes back to the
     * foreground; any exception is printed and swallowed so the screen still shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            refreshImSoundState();
        } catch (Exception e) {
            // Log or ignore any exception to not crash the application
            e.printStackTrace();
        }
    }

    /**
     * Skipped when PortalPreferences has no instance. Otherwise any stored state other than
     * SETTINGS_MUTE_IM_MESSAGES, including no value at all, shows the box as checked.
     */
    private void refreshImSoundState() {
        if (PortalPreferences.getInstance() != null) {
            String state = PortalPreferences.getInstance().get("IM_SOUND_SETTINGS");
            boolean previouslyActivated = !"SETTINGS_MUTE_IM_MESSAGES".equals(state);
            imSoundPreference.setChecked(previouslyActivated);
        }
    }

    /**
     * Returns true only for the background row, whose dialog is shown here; every other key
     * returns false. For the checkbox rows, Android toggles the box before calling this listener,
     * so isChecked reads the state after the tap.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        if (preference.getKey().equals(SETTING_CHANGE_COLOUR_THEME_KEY)) {
            return false;
        }
        else if (preference.getKey().equals(SETTING_CHANGE_BUBBLE_STYLE_KEY)) {
            return false;
        }
        else if (preference.getKey().equals(SETTING_SET_BACKGROUND_PHOTO_KEY)) {
            showBackgroundDialog();
            return true;
        }
        else if (preference.getKey().equals(SETTING_CHANGE_FONT_KEY)) {
            return false;
        }
        else if (preference.getKey().equals(SETTING_FONT_SIZE_KEY)) {
            return false;
        }
        else if (preference.getKey().equals(SETTING_SOUND_NOTIFICATION_KEY)) {
            // Saves the portal sound setting, then stores the inverted value under
            // pref_key_enable_notifications: checked gives false and unchecked gives true.
            boolean isChecked = imSoundPreference.isChecked();
            if (isChecked) {
                PortalPreferences.getInstance().put("IM_SOUND_SETTINGS", "SETTINGS_SOUND_IM_MESSAGES");
            }
            else {
                PortalPreferences.getInstance().put("IM_SOUND_SETTINGS", "SETTINGS_MUTE_IM_MESSAGES");
            }

            PortalPreferences.getInstance().savePreferences();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pref_key_enable_notifications", !isChecked);
            editor.apply();
            return false;
        }
        else if (preference.getKey().equals(SETTING_IM_SOUND_NOTIFICATION_KEY)) {
            return false;
        }
        else if (preference.getKey().equals(SETTING_VIBRATION_KEY)) {
            boolean isChecked = vibrationPreference.isChecked();
            // Copies the vibration state into USER_PREF_VIBRATION, the value onCreate reads back
            // to set this checkbox.
            PreferencesController.setPreference(this, "USER_PREF_VIBRATION", isChecked);
        }
        return false;
    }

    public static boolean isChanged() {
        return changed;
    }

    public static void clearChanged() {
        changed = false;
    }

    /**
     * Returning true lets Android also persist newValue into the default store, so both stores end
     * up equal. The background key returns false before apply, which rejects the change and leaves
     * both stores untouched. Every storing branch casts newValue to String.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        SharedPreferences prefs = getSharedPreferences("SettingsCustomiseJoynAppActivity2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Store the new value of the changed preference
        if (preference.getKey().equals(SETTING_CHANGE_BASE_THEME_KEY)) {
            editor.putString(SETTING_CHANGE_BASE_THEME_KEY, (String)newValue);
            changed = true;
        }
        else if (preference.getKey().equals(SETTING_CHANGE_COLOUR_THEME_KEY)) {
            editor.putString(SETTING_CHANGE_COLOUR_THEME_KEY, (String)newValue);
            changed = true;
            ThemeWrapper.updateChatBubbleStyle(this, (String)newValue);
        }
        else if (preference.getKey().equals(SETTING_CHANGE_BUBBLE_STYLE_KEY)) {
            editor.putString(SETTING_CHANGE_BUBBLE_STYLE_KEY, (String)newValue);
        }
        else if (preference.getKey().equals(SETTING_SET_BACKGROUND_PHOTO_KEY)) {
            return false;
        }
        else if (preference.getKey().equals(SETTING_CHANGE_FONT_KEY)) {
            editor.putString(SETTING_CHANGE_FONT_KEY, (String)newValue);
            changed = true;
        }
        else if (preference.getKey().equals(SETTING_FONT_SIZE_KEY)) {
            editor.putString(SETTING_FONT_SIZE_KEY, (String)newValue);
        }
        else if (preference.getKey().equals(SETTING_IM_SOUND_NOTIFICATION_KEY)) {
        }
        else if (preference.getKey().equals(SETTING_CHANGE_LANGUAGE_KEY)) {
            // The code is lower-cased and set as both the resources locale and the JVM default
            // locale, so later Locale.getDefault calls, such as those in initLanguagePreferences,
            // see it. A null code changes nothing but the change is still accepted.
            String language_code = (String)newValue;
            Log.logDebug("SettingsCustomizeJoynAppActivity: onLanguage changed: language_code=", language_code);
            if (language_code != null) {
                Resources res = getApplicationContext().getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.locale = new Locale(language_code.toLowerCase());
                Locale.setDefault(conf.locale);
                res.updateConfiguration(conf, dm);
                changed = true;
            }
        }

        // Applied for every branch that reaches this line; branches that put nothing, such as the
        // ringtone key, apply an empty edit.
        editor.apply();
        return true;
    }

    /**
     * Create and show background dialog
     */
    private void showBackgroundDialog() {
        // Option labels come from the list_background_option array, and the chosen item goes to
        // CustomiseDialogClickListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.settings_customise_joyn_set_background_title));
        builder.setItems(R.array.list_background_option,
                         new CustomiseDialogClickListener(this));
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Baseline image id and the path returned when the camera activity was started;
     * loadLastPhotoInfo records both and the PICTURE_REQUEST branch of onActivityResult reads
     * them.
     */
    private long lastPhotoId;
    private String cameraImagePath;

    /**
     * Must run just before the camera is launched, so that an image with a higher id in the result
     * can be treated as the new capture.
     */
    final void loadLastPhotoInfo() {
        this.lastPhotoId = UIController.getLatestImageId(getContentResolver());
        this.cameraImagePath = TimeFormatter.startTakePictureActivity(this, false);
    }

    /**
     * Writes the flag that isBackgroundPhoto reads and also sets the static changed flag.
     */
    void setBackgroundPhotoEnabled(boolean enable) {
        SharedPreferences prefs = this.getSharedPreferences("SettingsCustomiseJoynAppActivity2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SETTING_SET_BACKGROUND_PHOTO_KEY, enable);
        editor.apply();
        changed = true;
    }

    // Opens the system picker for the given media type
    void pickMedia(String mediaType) {
        try {

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(mediaType);
            // Request code 0x01 equals MEDIA_REQUEST, so the result reaches the media branch of
            // onActivityResult.
            startActivityForResult(intent, 0x01);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static final int MEDIA_REQUEST = 1;
    /**
     * Request code matched by the camera branch of onActivityResult.
     */
    private static final int PICTURE_REQUEST = 9988;

    @Override
    protected void
    onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // handle media picker app response
        if (MEDIA_REQUEST == requestCode) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri selectedMediaUri = data.getData();
                    Log.log("FileTransferActivity: selected URI = ", selectedMediaUri);
                    String selectedPath = getRealPathFromUri(this, selectedMediaUri);
                    Log.log("FileTransferActivity: selected path = ", selectedPath);

                    saveBackgroundPicture(selectedPath);

                    setBackgroundPhotoEnabled(false);
                } catch (Exception e) {
                    Log.logStackTrace(e, "FileTransferActivity: failed to handle selected file");
                }
            }
            else {
                // by default use application background picture
                this.setBackgroundPhotoEnabled(true);
            }
        }
        // handle camera picture response
        else if (PICTURE_REQUEST == requestCode) {
            if (resultCode == RESULT_OK) {
                try {
                    String capturePath = null;
                    long photoId = UIController.getLatestImageId(getContentResolver());
                    // A photo counts as new only when its id is greater than the baseline. With
                    // baseline 41 and latest 42, image 42's path is used. With latest 41,
                    // capturePath stays null, the path recorded at launch is used if non-empty,
                    // and otherwise an error toast is shown.
                    if (photoId > this.lastPhotoId) {
                        capturePath = UIController.getImagePath(getContentResolver(), photoId);
                    }
                    Log.log("FileTransferActivity: most recent photo path: ", capturePath);
                    if (capturePath == null && !TextUtils.isEmpty(this.cameraImagePath)) {
                        saveBackgroundPicture(this.cameraImagePath);

                        this.setBackgroundPhotoEnabled(false);
                    }
                    else if (capturePath != null) {
                        this.saveBackgroundPicture(capturePath);

                        this.setBackgroundPhotoEnabled(false);
                    }
                    else {
                        Toast.makeText(this.getApplicationContext(), 
                                       this.getString(R.string.avatar_capture_error),
                                       Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Log or ignore any exception to not crash the application
                    e.printStackTrace();
                }
            }
            else {
                // by default use application background picture
                this.setBackgroundPhotoEnabled(true);
            }
        }
    }

    /**
     * Find the file path for given URI.
     * @param context with contentResolver
     * @param contentUri which has to be resolved to local file path
     * @return realPath - path to file
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        // Reads the DATA column of the first row; the finally block closes the cursor whether the
        // read returns or throws.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
        try {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(proj[0]);
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void saveBackgroundPicture(String selectedPath) {
        // apply new background from file and scale it to the display size

        // resolve display size in pixels
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Width and height are the display size in portrait orientation.
        int width = Math.min(display.getWidth(), display.getHeight());
        int height = Math.max(display.getWidth(), display.getHeight());

        UIController.saveCroppedBitmap(this,
                                    selectedPath,
                                    pictureFileName,
                                    width,
                                    height);

        UIController.saveCroppedBitmap(this,
                                    selectedPath,
                                    landscapePictureFileName,
                                    height,
                                    width);
    }
}
