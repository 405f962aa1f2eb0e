/*
 * Shows and stores the chat and file-share settings screen, and offers static readers of those
 * settings for other code. Most values live in the private SharedPreferences file
 * "SettingsChatFileShareActivity2". onPreferenceChange writes each toggled or picked value into
 * that file. onPreferenceClick instead pushes certain checkboxes to other stores:
 * PortalPreferences and the connected client for thumbnails, SettingsStore for read reports, and
 * PreferencesController for SMS delivery reports and auto-accept. onCreate inflates the XML, wires
 * the listeners, removes entries that the app config or client state rule out, and builds the
 * auto-accept size list from the server warn size; onResume then re-reads the read-report,
 * thumbnail and SMS states. The static getters work without the activity and fall back to fixed
 * defaults when a key was never written.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.widget.Toast;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.backup.HistoryChatBackup;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalPreferences;
import com.meldevo.utils.Log;

import java.io.File;
import java.util.ArrayList;

import oblafen.OblafenClient;
import oblafen.config.AppSettings;
import oblafen.config.SettingsStore;

/**
 * The activity registers itself as both click and change listener: change callbacks persist values
 * into the local file, while click callbacks run actions and sync other stores.
 */
public class SettingsChatFileShareActivity extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Keys of the two PreferenceCategory groups in the XML; entries are taken out of these
     * categories at runtime rather than merely hidden.
     */
    public static String chatFileShareTitleKey = "TITLE_PREFERENCE_CHAT_FILE_SHARE_KEY";
    public static String chatFileShareMessagesTitleKey = "TITLE_PREFERENCE_CHAT_FILE_SHARE_MESSAGES_KEY";

    /**
     * These two checkbox states are pushed to other stores by onPreferenceClick and are never
     * written to the local file by this class.
     */
    public static String sendReadMessagesKey = "SETTING_SEND_READ_MESSAGES_KEY";
    public static String imagePreviewKey = "SETTING_IMAGE_PREVIEW_KEY";
    /**
     * These keys name action entries (blocked list, chat backup); this class stores no value under
     * them.
     */
    public static String blockedListKey = "BEAM_IM_BLOCKED_LIST";
    public static String backupChatKey = "BEAM_IM_BACKUP_AND_SEND_CHAT";

    /**
     * Each key here is both the XML key and the name under which onPreferenceChange or a static
     * setter writes to the local file, so renaming one affects the screen binding and the stored
     * value together.
     */
    public static String chatFloatingWindowKey = "SETTING_CHAT_FLOATING_WINDOW_KEY";
    public static String audioRecorderKey = "SETTING_CHAT_FILE_SHARE_AUDIO_RECORDER_KEY";
    public static String videoRecorderKey = "SETTING_CHAT_FILE_SHARE_VIDEO_RECORDER_KEY";
    public static String videoViewerKey = "SETTING_CHAT_FILE_SHARE_VIDEO_VIEWER_KEY";
    public static String imageViewerKey = "SETTING_CHAT_FILE_SHARE_IMAGE_VIEWER_KEY";
    public static String userAutoAcceptKey = "SETTING_CHAT_FILE_SHARE_USER_AUTO_ACCEPT_KEY";
    public static String userAutoAcceptSizeKey = "SETTING_CHAT_FILE_SHARE_USER_AUTO_ACCEPT_SIZE_KEY";
    public static String autoAcceptShowPopupKey = "SETTING_CHAT_FILE_SHARE_AUTO_ACCEPT_SHOW_POPUP_KEY";
    public static String autoAcceptOnRoamingKey = "SETTING_CHAT_FILE_SHARE_USER_AUTO_ACCEPT_ON_ROAMING_KEY";
    public static String oldChatMessageKey = "SETTING_CHAT_FILE_SHARE_OLD_CHAT_MESSAGE_KEY";
    public static String chatMessageLimitKey = "SETTING_CHAT_FILE_SHARE_CHAT_MESSAGE_LIMIT_KEY";
    public static String showUsMapKey = "SETTING_CHAT_FILE_SHARE_SHOW_US_MAP_KEY";
    /**
     * Bound on screen only; its state is kept in PreferencesController, not in the local file.
     */
    public static String sendSmsDeliveryReportKey = "SETTING_SEND_SMS_DELIVERY_REPORT";


    /**
     * Read and written by the static size-warning accessors and by onPreferenceChange; its
     * checkbox is removed unless the app config enables it.
     */
    public static String sizeWarningDialogKey = "SETTING_CHAT_FILE_SHARE_SIZE_WARNING_DIALOG";

    // Preferences
    private CheckBoxPreference sendReadMessagesPreference;
    /**
     * References kept from onCreate so that click and resume handlers can read or set check state;
     * they are set only once onCreate has run.
     */
    private CheckBoxPreference imagePreviewPreference;
    private CheckBoxPreference userAutoAcceptPreference;
    private CheckBoxPreference smsDeliveryReportPreference;
    /**
     * ListPreference whose entries and values are built in setupAutoAcceptSizeList; each value is
     * a size held as a string.
     */
    private ListPreference autoAcceptSizePreference;
    private CheckBoxPreference autoAcceptOnRoamingPreference;

    private CheckBoxPreference sizeWarningPreference;



    /**
     * Return status of audio recorder option enable in settings
     *
     * @param context context
     * @return boolean
     */
    public static boolean isAudioRecorderEnabled(Context context) {
        // Defaults to true, so the recorder counts as enabled until the user clears the checkbox
        // and onPreferenceChange stores false.
        return context.getSharedPreferences("SettingsChatFileShareActivity2", Context.MODE_PRIVATE).getBoolean(audioRecorderKey, true);
    }

    /**
     * Return status of video recorder option enable in settings
     *
     * @param context context
     * @return boolean
     */
    public static boolean isVideoRecorderEnabled(Context context) {
        // Same file and same true default as the audio recorder check.
        return context.getSharedPreferences("SettingsChatFileShareActivity2", Context.MODE_PRIVATE).getBoolean(videoRecorderKey, true);
    }

    /**
     * Return status of video viewer option enable  in settings
     *
     * @param context context
     * @return boolean
     */
    public static boolean isVideoViewerEnabled(Context context) {
        return context.getSharedPreferences("SettingsChatFileShareActivity2", Context.MODE_PRIVATE).getBoolean(videoViewerKey, true);
    }

    /**
     * Return status of image viewer option enable in settings
     *
     * @param context context
     * @return boolean
     */
    public static boolean isImageViewerEnabled(Context context) {
        return context.getSharedPreferences("SettingsChatFileShareActivity2", Context.MODE_PRIVATE).getBoolean(imageViewerKey, true);
    }

    /**
     * Return status of chat floating window option enable in settings
     *
     * @param context context
     * @return boolean
     */
    public static boolean isFloatingWindowEnabled(Context context) {
        // Starts as false, so any exception while reading yields false, whereas a key that was
        // never written yields the stored default of true.
        boolean res = false;
        try {
            res = context.getSharedPreferences("SettingsChatFileShareActivity2", Context.MODE_PRIVATE).getBoolean(chatFloatingWindowKey, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * It use for, warning dialog on file sharing
     * @param context : Context
     * @return true/false
     */
    public static boolean isSizeWarningEnabled(Context context) {
        // Defaults to true, so the warning stays on until it is turned off here or through the
        // checkbox.
        return context.getSharedPreferences("SettingsChatFileShareActivity2", Context.MODE_PRIVATE).getBoolean(sizeWarningDialogKey, true);
    }

    /**
     * Set warning dialog on file sharing
     * @param context : Context
     * @param enabled : true/false
     */
    public static void setSizeWarningEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor edit = context.getSharedPreferences("SettingsChatFileShareActivity2", Context.MODE_PRIVATE).edit();
        edit.putBoolean(sizeWarningDialogKey, enabled);
        // apply() writes to disk asynchronously, but reads in the same process see the new value
        // immediately.
        edit.apply();
    }

    /**
     * Return if the auto-accept pop-up is shown or not
     *
     * @param context context
     * @return true if the auto-accept pop-up is enabled or false otherwise
     */
    public static boolean isAutoAcceptPopupEnabled(Context context) {
        return context.getSharedPreferences("SettingsChatFileShareActivity2",
                Context.MODE_PRIVATE).getBoolean(autoAcceptShowPopupKey, true);
    }

    /**
     * Set if show or not auto-accept pop-up.
     *
     * @param context context
     * @param val     Set to true show pop-up, false otherwise.
     */
    public static void setAutoAcceptPopupEnabled(Context context, boolean val) {
        SharedPreferences.Editor edit = context.getSharedPreferences("SettingsChatFileShareActivity2",
                Context.MODE_PRIVATE).edit();
        edit.putBoolean(autoAcceptShowPopupKey, val);
        // commit() writes synchronously, unlike the apply() used elsewhere in this class, so the
        // call blocks until the write finishes.
        edit.commit();
    }

    /**
     * Start activity
     *
     * @param context context
     */
    public static void launch(Context context) {
        // No extras are passed; the screen builds its whole state in onCreate.
        Intent i = new Intent(context, SettingsChatFileShareActivity.class);
        context.startActivity(i);
    }

    /**
     * Return the maximum amount of message to keep per conversation
     *
     * @param context context
     * @return int value
     */
    public static int getChatMessageLimit(Context context) {
        // Falls back to 200 when no limit was ever picked; onPreferenceChange stores it as an int
        // parsed from the list's string value.
        return context.getSharedPreferences("SettingsChatFileShareActivity2", Context.MODE_PRIVATE).getInt(chatMessageLimitKey, 200);
    }

    /**
     * Return the value for show us map in UI
     *
     * @param context context
     * @return int value
     */
    public static int getShowUsMapValue(Context context) {
        // Defaults to 2; this class only stores the value and puts it into the summary text.
        return context.getSharedPreferences("SettingsChatFileShareActivity2", Context.MODE_PRIVATE).getInt(showUsMapKey, 2);
    }

    /**
     * Return status of old chat messages option enabled in settings
     *
     * @param context context
     * @return boolean
     */
    public static boolean isOldChatMessageEnabled(Context context) {
        return context.getSharedPreferences("SettingsChatFileShareActivity2", Context.MODE_PRIVATE).getBoolean(oldChatMessageKey, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The auto-accept size is read from PreferencesController (key
        // USER_PREF_AUTO_ACCEPT_FT_SIZE, default 0) and copied into the local file, so both stores
        // start in step; onPreferenceChange later writes both again.
        int userPrefFtAutoAcceptMaxSize = 0;
        boolean userPrefFtAutoAccept = false;
        userPrefFtAutoAcceptMaxSize = PreferencesController
                .getIntPreference(SettingsChatFileShareActivity.this, "USER_PREF_AUTO_ACCEPT_FT_SIZE", 0);

        Log.info("SettingsChatFileShareActivity: onCreate: userPrefFtAutoAcceptMaxSize=",
                userPrefFtAutoAcceptMaxSize);


        SharedPreferences.Editor edit = getSharedPreferences("SettingsChatFileShareActivity2",
                Context.MODE_PRIVATE).edit();
        edit.putInt(userAutoAcceptSizeKey, userPrefFtAutoAcceptMaxSize);
        edit.apply();

        // Inflated after the copy above; every findPreference call below relies on the keys
        // declared in this XML.
        addPreferencesFromResource(R.xml.preferences_chat_file_share);


        // These casts and calls assume each key exists in the XML; a missing entry throws and
        // stops onCreate, unlike the two guarded blocks further down.
        sendReadMessagesPreference = (CheckBoxPreference) findPreference(sendReadMessagesKey);
        sendReadMessagesPreference.setOnPreferenceClickListener(this);

        imagePreviewPreference = (CheckBoxPreference) findPreference(imagePreviewKey);
        imagePreviewPreference.setOnPreferenceClickListener(this);

        smsDeliveryReportPreference = (CheckBoxPreference) findPreference(sendSmsDeliveryReportKey);
        smsDeliveryReportPreference.setOnPreferenceClickListener(this);

        findPreference(blockedListKey).setOnPreferenceClickListener(this);

        findPreference(backupChatKey).setOnPreferenceClickListener(this);

        // onPreferenceChange has no branch for this key, so a change here only applies an empty
        // edit.
        findPreference(blockedListKey).setOnPreferenceChangeListener(this);

        // Set image preview disabled if there are no app settings or the option is switched off
        AppSettings appSettings = BeamApp.getConfig();
        // A null config is handled the same as the disabled flag: the checkbox is greyed out and
        // cannot be clicked.
        if (appSettings == null || appSettings.imagePreviewDisabled) {
            imagePreviewPreference.setEnabled(false);
            imagePreviewPreference.setSelectable(false);
        }

        // Listener for audio recorder
        try {
            // Wrapped in catch-all blocks, so a missing or mistyped entry only prints a stack
            // trace and the rest of onCreate still runs.
            findPreference(audioRecorderKey).setOnPreferenceClickListener(this);
            findPreference(audioRecorderKey).setOnPreferenceChangeListener(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Listener for chat floating window
        try {
            findPreference(chatFloatingWindowKey).setOnPreferenceClickListener(this);
            findPreference(chatFloatingWindowKey).setOnPreferenceChangeListener(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Listener for video recorder
        findPreference(SettingsChatFileShareActivity.videoRecorderKey).setOnPreferenceClickListener(this);
        findPreference(SettingsChatFileShareActivity.videoRecorderKey).setOnPreferenceChangeListener(this);
        // Listener for video viewer
        findPreference(SettingsChatFileShareActivity.videoViewerKey).setOnPreferenceClickListener(this);
        findPreference(SettingsChatFileShareActivity.videoViewerKey).setOnPreferenceChangeListener(this);
        // Listener for image viewer
        findPreference(imageViewerKey).setOnPreferenceClickListener(this);
        findPreference(imageViewerKey).setOnPreferenceChangeListener(this);
        // Listener for roaming auto accept.
        findPreference(autoAcceptOnRoamingKey).setOnPreferenceClickListener(this);
        findPreference(autoAcceptOnRoamingKey).setOnPreferenceChangeListener(this);

        // Listener for old chat message.
        findPreference(oldChatMessageKey).setOnPreferenceClickListener(this);
        findPreference(oldChatMessageKey).setOnPreferenceChangeListener(this);

        // Listener for chat message limitation.
        findPreference(chatMessageLimitKey).setOnPreferenceClickListener(this);
        findPreference(chatMessageLimitKey).setOnPreferenceChangeListener(this);

        // Listener for show us map.
        findPreference(SettingsChatFileShareActivity.showUsMapKey).setOnPreferenceClickListener(this);
        findPreference(SettingsChatFileShareActivity.showUsMapKey).setOnPreferenceChangeListener(this);

        // The summary shows the stored limit, for example 200 when none was ever set;
        // onPreferenceChange refreshes it on each new pick.
        final int chatMessageLimit = SettingsChatFileShareActivity.getChatMessageLimit(this);
        findPreference(SettingsChatFileShareActivity.chatMessageLimitKey).setDefaultValue(chatMessageLimit);
        findPreference(SettingsChatFileShareActivity.chatMessageLimitKey).setSummary(getString(R.string.settings_chat_file_share_chat_message_limit_desc, chatMessageLimit));

        final int showUsMap = SettingsChatFileShareActivity.getShowUsMapValue(this);
        findPreference(SettingsChatFileShareActivity.showUsMapKey).setDefaultValue(showUsMap);
        findPreference(SettingsChatFileShareActivity.showUsMapKey).setSummary(getString(R.string.settings_chat_file_share_show_us_map_desc, showUsMap));

        // 10 * 1024 = 10240 is used when no client exists, when the config key is absent, or when
        // its text is not an integer; the size-list labels treat this number as kilobytes.
        int defaultFtWarnSize = 10 * 1024;

        // Server-side permission for auto-accept; when false, the user's stored choice is shown as
        // off further below.
        boolean isAutoAcceptAllowed = OblafenController.isFtAutoAccept();

        int ftMaxSize = defaultFtWarnSize;

        OblafenClient oblafenClient = OblafenController.getOblafenClient();
        if (oblafenClient != null) {
            try {
                String ftWarnSizeStr = oblafenClient.getConfig("RCS.FT_WARN_SIZE");
                if (ftWarnSizeStr != null) {
                    // Integer.parseInt throws on non-numeric text, and the catch then falls back
                    // to 10240.
                    ftMaxSize = Integer.parseInt(ftWarnSizeStr);
                } else {
                    ftMaxSize = defaultFtWarnSize;
                }
            } catch (Exception e) {
                ftMaxSize = defaultFtWarnSize;
                e.printStackTrace();
            }
        }

        PreferenceCategory chatFileShareCat = (PreferenceCategory) findPreference(chatFileShareTitleKey);

        // IM blocked user list is not visible if the service is disabled
        if (!TimeFormatter.isImServiceEnabled() || oblafenClient == null || oblafenClient.getLocalUserUri() == null) {
            // The entry is removed rather than disabled when IM is off, there is no client, or the
            // client has no local user URI; only onCreate decides this.
            chatFileShareCat.removePreference(findPreference(blockedListKey));
        }

        if (appSettings == null || !appSettings.smsDeliveryReportEnabled) {
            // The field still refers to the removed checkbox, so syncStateFromServices can keep
            // setting its state without a null check.
            chatFileShareCat.removePreference(smsDeliveryReportPreference);
        }

        Log.debug(" SettingsChatFileShareActivity: onCreate: oblafenClient.getLocalUserUri() = ",
                oblafenClient != null ? oblafenClient.getLocalUserUri() : null);

        userPrefFtAutoAccept = PreferencesController.getUserPrefFtAutoAccept(this);
        // Forced off when the server disallows auto-accept, so the checkbox, the size list and the
        // roaming entry below all appear off or disabled whatever the stored choice is.
        if (!isAutoAcceptAllowed) {
            userPrefFtAutoAccept = false;
        }

        boolean userPrefFtAutoAcceptOnRoaming = PreferencesController.getUserPrefFtAutoAcceptOnRoaming(this);

        userAutoAcceptPreference = (CheckBoxPreference) findPreference(userAutoAcceptKey);
        userAutoAcceptPreference.setOnPreferenceClickListener(this);
        userAutoAcceptPreference.setOnPreferenceChangeListener(this);
        userAutoAcceptPreference.setChecked(userPrefFtAutoAccept);
        userAutoAcceptPreference.setEnabled(isAutoAcceptAllowed);
        userAutoAcceptPreference.setSelectable(isAutoAcceptAllowed);

        autoAcceptSizePreference = (ListPreference) findPreference(userAutoAcceptSizeKey);
        autoAcceptSizePreference.setOnPreferenceClickListener(this);
        autoAcceptSizePreference.setOnPreferenceChangeListener(this);
        //Disable auto pull of file setting if auto accept is not enabled
        autoAcceptSizePreference.setSelectable(userAutoAcceptPreference.isChecked());
        autoAcceptSizePreference.setEnabled(userAutoAcceptPreference.isChecked());


        autoAcceptOnRoamingPreference = (CheckBoxPreference) findPreference(autoAcceptOnRoamingKey);
        autoAcceptOnRoamingPreference.setOnPreferenceClickListener(this);
        autoAcceptOnRoamingPreference.setOnPreferenceChangeListener(this);
        autoAcceptOnRoamingPreference.setChecked(userPrefFtAutoAcceptOnRoaming);
        // Roaming is usable only while auto-accept is effectively on, using the same value that
        // was given to the checkbox above.
        autoAcceptOnRoamingPreference.setEnabled(userPrefFtAutoAccept);
        autoAcceptOnRoamingPreference.setSelectable(userPrefFtAutoAccept);

        // ListPreference entries (will change depending of the max file size accepted ie ; 20%, 40%, ... 100%)
        setupAutoAcceptSizeList(ftMaxSize, userPrefFtAutoAcceptMaxSize);

        // The checked state comes from the local file (default true); the entry is removed when
        // the config is null or its flag is off.
        sizeWarningPreference = (CheckBoxPreference) findPreference(SettingsChatFileShareActivity.sizeWarningDialogKey);
        sizeWarningPreference.setOnPreferenceClickListener(this);
        sizeWarningPreference.setOnPreferenceChangeListener(this);
        sizeWarningPreference.setChecked(isSizeWarningEnabled(this));
        if (appSettings == null || !appSettings.sizeWarningDialogEnabled) {
            PreferenceCategory category = (PreferenceCategory) findPreference(chatFileShareTitleKey);
            category.removePreference(sizeWarningPreference);
        }

        if (appSettings == null || !appSettings.showUsMapEnabled) {
            // Show-us-map sits in the messages category, not the file-share one, so it is removed
            // from that category.
            PreferenceCategory category = (PreferenceCategory) findPreference(SettingsChatFileShareActivity.chatFileShareMessagesTitleKey);
            final Preference showUsMapPreference = findPreference(SettingsChatFileShareActivity.showUsMapKey);
            category.removePreference(showUsMapPreference);
        }
    }

    /**
     * Builds choices at 20, 40, 60, 80 and 100 percent of the server warn size, using the integer
     * step ((k+1)*100/5)*size/100. For 10240 that gives 2048, 4096, 6144, 8192 and 10240; for 3 it
     * gives 0, 1, 1, 2 and 3, and the 0 is dropped. A server size of 0 means unlimited: the
     * percentages are then taken of 10240, and an Unlimited choice with value 0 is appended last.
     * Must run after autoAcceptSizePreference is assigned.
     */
    private void setupAutoAcceptSizeList(int serverFtMaxSize, int userPrefMaxFtAutoAcceptSize) {

        ArrayList<String> sizeListEntries = new ArrayList<String>(5);
        ArrayList<String> sizeListVal = new ArrayList<String>(5);
        int entry = 0;
        int smallestVal = serverFtMaxSize;
        boolean valueFound = false;

        if (smallestVal == 0)   // serverFtMaxSize == 0 means "unlimited"
        {
            /* Assume the apn max size is 10mb this is needed for the following logic
                of generating value for the listPreference */
            smallestVal = 10 * 1024;
        }

        for (int k = 0; k < 5; k++) {
            entry = ((k + 1) * 100 / 5) * smallestVal / 100;

            // The match is tested on the raw computed value; in unlimited mode the loop never
            // yields 0, so a stored 0 is not matched here.
            if (entry == userPrefMaxFtAutoAcceptSize) {
                valueFound = true;
            }

            if (entry > 0) {
                // Values hold the plain number, while labels format entry * 1024 as a byte count;
                // for example, 2048 is labelled with the formatted size of 2097152 bytes.
                sizeListVal.add(String.valueOf(entry));
                // Entry label shows the size in a readable unit
                sizeListEntries.add(TimeFormatter.formatFileSize(
                        (long) (entry * 1024)));
            }
        }

        if (serverFtMaxSize == 0) {
            sizeListVal.add(String.valueOf(0));
            sizeListEntries.add(getString(R.string.settings_chat_file_share_auto_accept_unlimited));

        }
        autoAcceptSizePreference.setEntries(sizeListEntries.toArray(new CharSequence[sizeListEntries.size()]));
        autoAcceptSizePreference.setEntryValues(sizeListVal.toArray(new CharSequence[sizeListVal.size()]));
        // A stored size that matches a choice is selected. Otherwise the last choice is selected,
        // which is either 100 percent or the Unlimited entry when the server is unlimited. The
        // stored size is then removed from both stores, so the next onCreate reads 0.
        if (valueFound) {
            autoAcceptSizePreference.setValue(String.valueOf(userPrefMaxFtAutoAcceptSize));
        } else {
            autoAcceptSizePreference.setValueIndex(sizeListVal.size() - 1);

            PreferencesController.removePreference(this, "USER_PREF_AUTO_ACCEPT_FT_SIZE");
            SharedPreferences.Editor edit = getSharedPreferences("SettingsChatFileShareActivity2",
                    Context.MODE_PRIVATE).edit();
            edit.remove(SettingsChatFileShareActivity.userAutoAcceptSizeKey);
            edit.apply();
        }

        // Disable if list count is zero .
        if (sizeListVal.size() == 0) {
            autoAcceptSizePreference.setEnabled(false);
            autoAcceptSizePreference.setSelectable(false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on every resume so that changes made elsewhere while the screen was hidden
            // appear; any exception is printed, and the checkbox updates left in that call are
            // skipped.
            syncStateFromServices();
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    private void syncStateFromServices() {
        // Sync send read messages setting with im service
        if (PortalPreferences.getInstance() != null) {
            // Read reports live as IMDN_ENABLED in SettingsStore, the same key onPreferenceClick
            // writes as "1" or "0".
            boolean isSendReadEnabled = SettingsStore.getBoolean(getContentResolver(), "IMDN_ENABLED", "1");
            sendReadMessagesPreference.setChecked(isSendReadEnabled);

            boolean thumbnailSetting = PortalPreferences.getInstance().getBoolean("RCS_SEND_FT_THUMBNAIL");

            // Image preview should be set off if it is switched off in the app settings
            if (BeamApp.getConfig().imagePreviewDisabled) {
                thumbnailSetting = false;
            }

            // Shows the thumbnail setting as off whenever the app config disables previews, even
            // if the stored setting is on.
            imagePreviewPreference.setChecked(thumbnailSetting);
        }
        boolean sendSmsDeliveryReport = PreferencesController.isSendSmsDeliveryReportEnabled(this);

        smsDeliveryReportPreference.setChecked(sendSmsDeliveryReport);
    }

    /**
     * Checkbox clicks arrive after the box has toggled, so isChecked() returns the new state. Each
     * branch syncs one entry to its own store or starts an action. Returning false lets the
     * framework carry on with its default click handling.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        Log.debug(" SettingsChatFileShareActivity: onPreferenceClick ");

        if (preference.getKey().equals(backupChatKey)) {

            try {
                // A null client makes getLocalUserUri throw, and the catch turns that into the
                // same failure toast as a null backup file.
                HistoryChatBackup chatBackup = new HistoryChatBackup(this, OblafenController.getOblafenClient().getLocalUserUri());
                File file = chatBackup.backupChatHistory();
                if (file == null) {
                    throw new Exception("Failed to create backup file");
                }
                chatBackup.shareBackup(file, true);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.filetransfer_send_failed),
                        Toast.LENGTH_LONG).show();
            }
        } else if (preference.getKey().equals(blockedListKey)) {
            // launch blocked user activity
            BlockedListActivity.start(this);
        } else if (preference.getKey().equals(imagePreviewKey)) {
            // Saved as the string "true" or "false".
            String isPreviewChecked = "true";
            // If preview is checked set preference as true.
            if (!imagePreviewPreference.isChecked()) {
                isPreviewChecked = "false";
            }

            // Set status in local config
            if (!BeamApp.getConfig().imagePreviewDisabled) {
                // Saved locally first and sent to the server only while connected, so a change
                // made while disconnected reaches only the local store.
                PortalPreferences.getInstance().put("RCS_SEND_FT_THUMBNAIL", isPreviewChecked);
                PortalPreferences.getInstance().savePreferences();
                // If connected, set option on the server too
                if (OblafenController.isConnected()) {
                    OblafenController.getOblafenClient().setConfig("RCS_SEND_FT_THUMBNAIL", isPreviewChecked);
                }
            }
        } else if (preference.getKey().equals(sendReadMessagesKey)) {
            if (sendReadMessagesPreference.isChecked()) {
                // IMDN_ENABLED holds "1" or "0", and syncStateFromServices reads it back on
                // resume.
                SettingsStore.updateSetting(getContentResolver(), "IMDN_ENABLED", "1");
            } else {
                SettingsStore.updateSetting(getContentResolver(), "IMDN_ENABLED", "0");
            }
        } else if (preference.getKey().equals(SettingsChatFileShareActivity.sendSmsDeliveryReportKey)) {

            // Kept in PreferencesController, which syncStateFromServices reads back through
            // isSendSmsDeliveryReportEnabled.
            PreferencesController.setPreference(this, "USER_PREF_SEND_SMS_DELIVERY_REPORT",
                    smsDeliveryReportPreference.isChecked());
        } else if (preference.getKey().equals(userAutoAcceptKey)) {
            // Ignored when the server disallows auto-accept; in that case onCreate has already
            // disabled the checkbox.
            if (OblafenController.isFtAutoAccept()) {
                // Enabling the size list follows the new check state, so a size can be picked only
                // while auto-accept is on.
                findPreference(userAutoAcceptSizeKey).setSelectable(((CheckBoxPreference) preference).isChecked());
                findPreference(userAutoAcceptSizeKey).setEnabled(((CheckBoxPreference) preference).isChecked());
                boolean userPrefFtAutoAccept = userAutoAcceptPreference.isChecked();

                // Saved under USER_PREF_AUTO_ACCEPT_FT; the roaming entry is then usable only
                // while auto-accept is on.
                PreferencesController.setPreference(this,
                        "USER_PREF_AUTO_ACCEPT_FT",
                        userPrefFtAutoAccept);

                autoAcceptOnRoamingPreference.setEnabled(userPrefFtAutoAccept);
                autoAcceptOnRoamingPreference.setSelectable(userPrefFtAutoAccept);
            }
        } else if (preference.getKey().equals(userAutoAcceptKey)) {
            if (OblafenController.isFtAutoAccept()) {
                PreferencesController.setPreference(this,
                        "USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT",
                        autoAcceptOnRoamingPreference.isChecked());
            }
        }
        // false lets default click handling continue after the sync above.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // One editor collects the write for whichever key changed and is applied once at the end.
        SharedPreferences.Editor edit = getSharedPreferences("SettingsChatFileShareActivity2",
                Context.MODE_PRIVATE).edit();
        if (preference.getKey().equals(audioRecorderKey)) {
            // Checkbox values arrive as Boolean and list values as String, which is why there are
            // two kinds of cast; a value of the other type throws ClassCastException.
            edit.putBoolean(audioRecorderKey, (Boolean) newValue);
        } else if (preference.getKey().equals(videoRecorderKey)) {
            edit.putBoolean(videoRecorderKey, (Boolean) newValue);
        } else if (preference.getKey().equals(videoViewerKey)) {
            edit.putBoolean(videoViewerKey, (Boolean) newValue);
        } else if (preference.getKey().equals(imageViewerKey)) {
            edit.putBoolean(imageViewerKey, (Boolean) newValue);
        } else if (preference.getKey().equals(userAutoAcceptKey)) {
            edit.putBoolean(userAutoAcceptKey, (Boolean) newValue);
        } else if (preference.getKey().equals(chatFloatingWindowKey)) {
            edit.putBoolean(chatFloatingWindowKey, (Boolean) newValue);
        } else if (preference.getKey().equals(userAutoAcceptSizeKey)) {
            // The list value is a string such as "2048". It is stored as an int in the local file
            // and mirrored to USER_PREF_AUTO_ACCEPT_FT_SIZE, the key onCreate reads on the next
            // launch.
            int size = Integer.valueOf((String) newValue);
            edit.putInt(userAutoAcceptSizeKey, size);

            PreferencesController.setPreference(this,
                    "USER_PREF_AUTO_ACCEPT_FT_SIZE",
                    size);

            Log.info("SettingsChatFileShareActivity: onPreferenceChange: ftMaxSize: value=", size);
        } else if (preference.getKey().equals(autoAcceptOnRoamingKey)) {
            edit.putBoolean(autoAcceptOnRoamingKey, (Boolean) newValue);
            // Roaming is mirrored into PreferencesController as well as the local file, so both
            // stores hold the same choice.
            PreferencesController.setPreference(this,
                    "USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT",
                    ((Boolean) newValue).booleanValue());
        } else if (preference.getKey().equals(oldChatMessageKey)) {
            edit.putBoolean(oldChatMessageKey, (Boolean) newValue);
        } else if (preference.getKey().equals(chatMessageLimitKey)) {
            final int value = Integer.valueOf((String) newValue);
            edit.putInt(chatMessageLimitKey, value);
            // The summary is rebuilt with the new number, so picking "500" shows 500 immediately
            // without reopening the screen.
            findPreference(chatMessageLimitKey).setSummary(getString(R.string.settings_chat_file_share_chat_message_limit_desc, value));
        } else if (preference.getKey().equals(showUsMapKey)) {
            final int value = Integer.valueOf((String) newValue);
            edit.putInt(showUsMapKey, value);
            findPreference(showUsMapKey).setSummary(getString(R.string.settings_chat_file_share_show_us_map_desc, value));
        } else if (preference.getKey().equals(sizeWarningDialogKey)) {
            edit.putBoolean(sizeWarningDialogKey, (Boolean) newValue);
        }
        edit.apply();
        // Returning true lets the preference framework accept the new value as well as the
        // local-file write above.
        return true;
    }

}
