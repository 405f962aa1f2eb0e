/*
 * Shows the settings of a bound remote settings service as a list and writes each edit back to
 * that service one key at a time. onStart binds the service, and onCreate starts a SettingsLoader
 * on a background thread. buildSettingsList merges the service's setting map with a local network
 * config file: it adds, hides or restricts rows by provider id and config flags, then swaps in a
 * new adapter. Row clicks go to a choice, picker or free-text dialog chosen by key and value, and
 * the dialog listeners call back into saveSetting and applyAccountSettings. The shared flags
 * settingChanged, needsRestart and rcsEnabled decide, on close, whether the restart dialog appears
 * and what restartServices sends.
 */
package com.meldevo.beam.serviceui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.oblafen.service.remote.RemoteServiceInterface;
import com.oblafen.service.controller.SettingsController;
import com.meldevo.beam.R;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.serviceui.transport.AccountDetails;
import com.meldevo.beam.serviceui.transport.ItemList;
import com.meldevo.beam.serviceui.transport.Protocol;
import com.meldevo.utils.Log;
import oblafen.config.AppSettings;
import oblafen.config.NetworkConfigLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ServiceSettingsActivity extends ListActivity implements
        View.OnClickListener, View.OnKeyListener, AdapterView.OnItemLongClickListener {

    /**
     * Serves as both the values and the labels of the dialog for rows whose current value is
     * already "true" or "false".
     */
    private static final String[] booleanValues = {
            "true",
            "false"
    };
    /**
     * Paired by index with enabledLabels: the dialog shows the label and the matching entry here
     * is the stored value, so both arrays must keep the same length and order.
     */
    private static final String[] zeroOneValues = {
            "0",
            "1"
    };
    private static final String[] enabledLabels = {
            "0 - disabled",
            "1 - enabled"
    };
    /**
     * Stored values for the codec.h264.rc row, in the same order as rateControlLabels.
     */
    private static final String[] rateControlValues = {
            "abr", "crf"
    };
    private static final String[] rateControlLabels = {
            "Adaptive Bitrate (abr)",
            "Constant Rate (crf)"
    };
    /**
     * Stored values for the MediaDialog.DTMF row, paired by index with dtmfLabels.
     */
    private static final String[] dtmfValues = {
            "Default",
            "RFC4733",
            "INFO",
            "InBand"
    };

    private static final String[] dtmfLabels = {
            "Default",
            "RTP (RFC4733)",
            "SIP INFO",
            "In-Band"
    };
    /**
     * Shown by showBitrateDialog for the RCS_VIDEOSHARE_BITRATE row; each entry lines up with
     * audioBitrateValues at the same index.
     */
    public static final String[] audioBitrateLabels = {
            "0 (use default)", 
            "64 kbps",
            "128 kbps",
            "192 kbps",
            "384 kbps"
    };
    /**
     * The first entry, "0", is the value whose label reads "use default".
     */
    public static final String[] audioBitrateValues = {
            "0", 
            "64",
            "128",
            "192",
            "384"
    };
    /**
     * Shown by showVideoCallBandwidthDialog for the VideoCall.BW.AS row, paired by index with
     * videoBitrateValues.
     */
    public static final String[] videoBitrateLabels = {
            "64 kbps",
            "128 kbps",
            "256 kbps",
            "384 kbps",
            "512 kbps"
    };
    public static final String[] videoBitrateValues = {
            "64", "128", "256", "384", "512"
    };
    /**
     * Rows built by buildSettingsList: "Network Config" at index 0, optionally the auto-config URL
     * row at index 1, then the sorted service settings, then the appended extra rows.
     */
    private List settings;
    /**
     * Starts as an empty adapter in onCreate and is replaced once buildSettingsList succeeds;
     * applyAccountSettings looks rows up through it.
     */
    SettingsAdapter adapter;
    /**
     * Must be set before buildSettingsList, saveSetting, showEditDialog or restartServices run,
     * because each of them calls it directly.
     */
    RemoteServiceInterface settingsService;
    /**
     * Created in onStart and set to null after unbinding, either in onStop or in restartServices,
     * so the same connection is never unbound twice.
     */
    SettingsServiceConnection serviceConnection;
    /** The account names. */
    List accountNames;
    /** The selected account. */
    int selectedAccount;
    /** Whether any settings were modified. */
    boolean settingChanged;
    /** Whether a service restart is required. */
    boolean needsRestart = false;
    /** The selected provider. */
    Protocol selectedProvider;
    /** The providers. */
    ItemList providers;
    /** Whether RCS is enabled. */
    boolean rcsEnabled = false;
    private Button closeButton;
    /** Auto-configuration URLs. */
    String[] autoConfigUrls;
    /**
     * Stays null when the config file fails to load, and every config-driven row is then skipped.
     */
    private AppSettings config;


    /**
     * Called when the activity is first created.
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_settings);

        // Starts with an empty list so the screen has an adapter before the background load
        // finishes.
        this.adapter = new SettingsAdapter(this, this, R.layout.service_settings_row, new ArrayList(0));
        setListAdapter(adapter);

        // start loading the settings on a background thread
        SettingsLoader loader = new SettingsLoader(this);
        // Loading makes remote calls, so it runs off the UI thread.
        new Thread(loader).start();

        setupCloseButton();
    }

    private void setupCloseButton() {
        closeButton = (Button) findViewById(R.id.bottom_bar_close_button);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Binds by action; BIND_AUTO_CREATE starts the service if it is not already running.
        Intent intent = new Intent("com.oblafen.service.settings");
        serviceConnection = new SettingsServiceConnection(this);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onStop() {
        super.onStop();

        // restartServices may already have unbound and nulled the connection, so this guard
        // prevents a second unbind.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /**
     * Turns every entry of the service's map into a SettingItem of kind 0 and sorts the rows with
     * SettingItemComparator. RCS_SERVICE_ENABLED is not listed; only its value is kept, in
     * rcsEnabled. Example: {A="x", RCS_SERVICE_ENABLED="true"} yields one row, A, and rcsEnabled
     * becomes true.
     */
    private List loadSettings() throws RemoteException {
        Map allSettings = settingsService.getAllSettings();
        int size = allSettings.size();
        List result = new ArrayList(size);

        Iterator it = allSettings.entrySet().iterator();

        // iterate through all the settings and add them to the list
        while (it.hasNext()) {
            Map.Entry each = (Map.Entry) it.next();

            SettingItem setting = new SettingItem();
            setting.kind = 0;
            setting.key = (String) each.getKey();
            setting.value = (String) each.getValue();

            // This is the only key that gets a friendly label here; every other row is shown
            // through getDisplayName.
            if ("codec.h264.rc".equals(setting.key)) {
                setting.label = "Video bitrate mode";
            }

            Log.logDebug("ServiceSettingsActivity: loadMergedSettings: name: ", setting.key, " value : ", setting.value);

            // the RCS_SERVICE_ENABLED setting is not listed
            if (!setting.key.equals( "RCS_SERVICE_ENABLED")) {
                result.add(setting); // adds items to the list
            } else {
                // grab the settings value for RCS_SERVICE_ENABLED
                rcsEnabled = setting.value.equals("true"); // sets the rcsEnabled
            }
        }

        Collections.sort(result, new SettingItemComparator());
        return result;
    }

    /**
     * The order of steps matters. The config file is loaded first, then the service settings are
     * loaded and sorted. Network Config is put in front, and credential rows are hidden and the
     * URL row added when auto-configuration is on. Provider and flag rows are appended unsorted,
     * and the account index is clamped. Under one provider id the list is then cut down to four
     * keys. The OverrideOma rows are added only after that filter, so they always appear, even
     * with no config. A RemoteException at any step stops the build.
     */
    final void buildSettingsList() {

        try {
            // On failure config keeps its previous value, which is null on the first load.
            config = NetworkConfigLoader.loadConfig("/com/meldevo/beam/app/config.xml");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            settings = loadSettings();
            SettingItem item = new SettingItem();
            item.key = "Network Config";
            // Inserted after sorting so it is always the first row; it carries no value, and a
            // click on it opens the network picker.
            settings.add(0, item);

            if (config != null) {

                if (config.autoConfigEnabled) {
                    // hide the IMS credential and transport settings when auto-configuration is enabled
                    for (int i = settings.size() - 1; i >= 0; i--) {
                        item = (SettingItem) settings.get(i);
                        if ("IMS_USERNAME".equalsIgnoreCase(item.key)
                                || "IMS_PASSWORD".equalsIgnoreCase(item.key)
                                || "IMS_AUTH_USER".equalsIgnoreCase(item.key)
                                || "SETTINGS_TRANSPORT_TYPE".equalsIgnoreCase(item.key)) {
                            settings.remove(item);

                        }
                    }

                    // Kept in a field because showAutoConfigDialog lists these same URLs.
                    autoConfigUrls = (String[])config.autoConfigUrls.toArray(new String[0]);

                    SettingItem autoConfigUrlItem = new SettingItem();
                    autoConfigUrlItem.key = "RCS Auto-config URL";
                    // The stored URL is kept only if it exactly equals one of the config URLs;
                    // otherwise the first config URL is stored and written back to the service.
                    // Example: stored "x" with config [a, b] becomes a. The config must list at
                    // least one URL, or the index below throws ArrayIndexOutOfBoundsException.
                    autoConfigUrlItem.value = settingsService.getSetting("RCSe.Autoconfig.URL");
                    if (autoConfigUrlItem.value != null) {
                        boolean isAutoConfigUrlValid = false;
                        for (String autoConfigUrl : autoConfigUrls) {
                            if (autoConfigUrlItem.value.equals(autoConfigUrl)) {
                                isAutoConfigUrlValid = true;
                                break;
                            }
                        }
                        if (!isAutoConfigUrlValid) {
                            autoConfigUrlItem.value = null;
                        }
                    }
                    if (autoConfigUrlItem.value == null) {
                        autoConfigUrlItem.value = autoConfigUrls[0];
                        settingsService.setSetting("RCSe.Autoconfig.URL", autoConfigUrlItem.value);
                    }
                    // Index 1 places the URL row right after Network Config.
                    settings.add(1, autoConfigUrlItem);
                }


                // Rows added only for the provider id tested here. choiceFlag 1 makes a tap offer
                // the 0/1 choice, unless the value is "true" or "false", which takes the boolean
                // branch first.
                if ("beammeto_volte".equals(config.providerId)) {
                    item = new SettingItem();
                    item.key = "Sip.SigComp";
                    item.value = settingsService.getSetting("Sip.SigComp");
                    item.choiceFlag = 1;
                    settings.add(item);

                    item = new SettingItem();
                    item.key = "MediaDialog.100rel";
                    item.value = settingsService.getSetting("MediaDialog.100rel");
                    item.choiceFlag = 1;
                    settings.add(item);

                    item = new SettingItem();
                    item.key = "Volte.PComHeader";
                    item.value = settingsService.getSetting("Volte.PComHeader");
                    item.choiceFlag = 1;
                    settings.add(item);

                    item = new SettingItem();
                    item.key = "Timer.ReRegister";
                    item.value = settingsService.getSetting("Timer.ReRegister");
                    settings.add(item);
                }

                // Extra rows added only in test mode; the frame-rate row has no choiceFlag and so
                // opens a text editor.
                if (config.testMode) {
                    item = new SettingItem();
                    item.key = "VideoMediaSession.MaxFPS";
                    item.value = settingsService.getSetting("VideoMediaSession.MaxFPS");
                    settings.add(item);
                    item = new SettingItem();
                    item.key = "TEST_MODE_ACS";
                    item.label = "ACS Test Mode";
                    item.value = settingsService.getSetting("TEST_MODE_ACS");
                    item.choiceFlag = 1;
                    settings.add(item);
                }

                if ("beammeto_nsn_volte".equalsIgnoreCase(config.providerId)) {
                    item = new SettingItem();
                    item.key = "MediaDialog.DTMF";
                    item.value = settingsService.getSetting("MediaDialog.DTMF");
                    settings.add(item);
                }

                if ("beammeto_nsn".equalsIgnoreCase(config.providerId)) {
                    item = new SettingItem();
                    item.key = "RCS.IMDN.ForceEnable";
                    item.label = "RCS-e IMDN";
                    item.choiceFlag = 1;
                    item.value = settingsService.getSetting("RCS.IMDN.ForceEnable");
                    settings.add(item);
                }

                // Needs both the provider id match and the alwaysUseSmsOip flag.
                if ("beammeto_nsn_us_volte".equalsIgnoreCase(config.providerId)
                        && config.alwaysUseSmsOip) {
                    item = new SettingItem();
                    item.key = "CHAT_ALWAYS_USE_SMSOIP";
                    item.label = "Always use SMSoIP";
                    item.choiceFlag = 1;
                    item.value = settingsService.getSetting("CHAT_ALWAYS_USE_SMSOIP");
                    settings.add(item);
                }

                // This row uses its own bandwidth dialog in onListItemClick, and it is one of the
                // four rows kept by the provider filter further down.
                if ("beammeto_movistar_hdvc".equals(config.providerId)) {
                    item = new SettingItem();
                    item.key = "VideoCall.BW.AS";
                    item.label = "Video call bitrate";
                    item.value = settingsService.getSetting("VideoCall.BW.AS");
                    settings.add(item);
                }

                // These four rows are appended whenever the config loaded, whatever the provider.
                item = new SettingItem();
                item.key = "RCS_FT_HTTP_USERNAME";
                item.label = "FT HTTP: Username";
                item.value = settingsService.getSetting("RCS_FT_HTTP_USERNAME");
                settings.add(item);

                item = new SettingItem();
                item.key = "RCS_FT_HTTP_PASSWORD";
                item.label = "FT HTTP: Password";
                item.value = settingsService.getSetting("RCS_FT_HTTP_PASSWORD");
                settings.add(item);

                item = new SettingItem();
                item.key = "Codec.H264.Bitrate";
                item.label = "Video bitrate (in bps)";
                item.value = settingsService.getSetting("Codec.H264.Bitrate");
                settings.add(item);

                item = new SettingItem();
                item.key = "MediaDialog.RTPDemux";
                item.label = "MediaDialog.RTP_DEMUX";
                item.choiceFlag = 1;
                item.value = settingsService.getSetting("MediaDialog.RTPDemux");
                settings.add(item);

                if (config.convergedInbox) {
                    item = new SettingItem();
                    item.key = "RCS_SMS_CONVERGED_INBOX";
                    item.label = "SMS Converged Inbox";
                    item.choiceFlag = 1;
                    item.value = settingsService.getSetting("RCS_SMS_CONVERGED_INBOX");
                    settings.add(item);
                }
            }


            // An index outside the account list falls back to 0. Example: index 5 with three names
            // becomes 0, and so does -1.
            accountNames = settingsService.getAccountNames();
            selectedAccount = settingsService.getSelectedAccountIndex();
            if (selectedAccount < 0 || selectedAccount >= accountNames.size()) {
                selectedAccount = 0;
            }

            // Removes every row except the four named keys, by index and from the end, so the
            // indices still to be visited stay valid.
            if (config != null && "beammeto_movistar_hdvc".equals(config.providerId)) {
                // leave only IMS_USERNAME, IMS_PASSWORD, VideoCall.BW.AS and Network Config
                for (int i = settings.size() - 1; i > -1; i--) {
                    SettingItem settingItem = (SettingItem) settings.get(i);
                    if (!"IMS_USERNAME".equals(settingItem.key) &&
                            !"IMS_PASSWORD".equals(settingItem.key) &&
                            !"VideoCall.BW.AS".equals(settingItem.key) &&
                            !"Network Config".equals(settingItem.key)) {
                        settings.remove(i);
                    }
                }
            }

            // The OverrideOma rows below are added after the provider filter, so they appear in
            // every case, including when config is null. getSetting may return null values.
            item = new SettingItem();
            item.key = "OverrideOma[APPLICATION/SERVICEPROVIDEREXT/joyn/UX/messagingUX]";
            item.label = "FIM";
            item.value = settingsService.getSetting("OverrideOma[APPLICATION/SERVICEPROVIDEREXT/joyn/UX/messagingUX]");
            settings.add(item);

            item = new SettingItem();
            item.key = "OverrideOma[APPLICATION/IM/imCapAlwaysON]";
            item.label = "IM_CAP_ALWAYS_ON";
            item.value = settingsService.getSetting("OverrideOma[APPLICATION/IM/imCapAlwaysON]");
            settings.add(item);

            item = new SettingItem();
            item.key = "OverrideOma[APPLICATION/IM/ftCapAlwaysON]";
            item.label = "FT_CAP_ALWAYS_ON";
            item.value = settingsService.getSetting("OverrideOma[APPLICATION/IM/ftCapAlwaysON]");
            settings.add(item);

            item = new SettingItem();
            item.key = "OverrideOma[APPLICATION/SERVICEPROVIDEREXT/joyn/Messaging/ftHTTPCapAlwaysOn]";
            item.label = "FT_HTTP_CAP_ALWAYS_ON";
            item.value = settingsService.getSetting("OverrideOma[APPLICATION/SERVICEPROVIDEREXT/joyn/Messaging/ftHTTPCapAlwaysOn]");
            settings.add(item);

            item = new SettingItem();
            item.key = "OverrideOma[APPLICATION/SERVICEPROVIDEREXT/joyn/Messaging/deliveryTimeout]";
            item.label = "DELIVERY_TIMEOUT";
            item.value = settingsService.getSetting("OverrideOma[APPLICATION/SERVICEPROVIDEREXT/joyn/Messaging/deliveryTimeout]");
            settings.add(item);

            item = new SettingItem();
            item.key = "OverrideOma[APPLICATION/CAPDISCOVERY/Ext/joyn/msgCapValidity]";
            item.label = "MESSAGING_CAPABILITIES_VALIDITY";
            item.value = settingsService.getSetting("OverrideOma[APPLICATION/CAPDISCOVERY/Ext/joyn/msgCapValidity]");
            settings.add(item);

            item = new SettingItem();
            item.key = "OverrideOma[APPLICATION/IM/ftAutAccept]";
            item.label = "FT_AUT_ACCEPT";
            item.value = settingsService.getSetting("OverrideOma[APPLICATION/IM/ftAutAccept]");
            settings.add(item);

            item = new SettingItem();
            item.key = "OverrideOma[APPLICATION/IM/ftWarnSize]";
            item.label = "FT_WARN_SIZE";
            item.value = settingsService.getSetting("OverrideOma[APPLICATION/IM/ftWarnSize]");
            settings.add(item);

            item = new SettingItem();
            item.key = "OverrideOma[APPLICATION/IM/MaxSizeFileTr]";
            item.label = "FT_MAX_SIZE";
            item.value = settingsService.getSetting("OverrideOma[APPLICATION/IM/MaxSizeFileTr]");
            settings.add(item);

            item = new SettingItem();
            item.key = "OverrideOma[APPLICATION/IM/imSessionStart]";
            item.label = "IM_SESSION_START";
            item.value = settingsService.getSetting("OverrideOma[APPLICATION/IM/imSessionStart]");
            settings.add(item);

            item = new SettingItem();
            item.key = "Client.FtHttp";
            item.label = "FT HTTP";
            item.value = settingsService.getSetting("Client.FtHttp");
            settings.add(item);


            // Replaces the empty placeholder adapter from onCreate with the finished list.
            adapter = new SettingsAdapter(this, this, R.layout.service_settings_row, settings);
            setListAdapter(adapter);
        } catch (RemoteException e) {
            e.printStackTrace();
            Toast.makeText(this,
                    getString(R.string.service_settings_conn_failed),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Copies the username, password, transport type and auth user of the chosen account into their
     * rows and saves each one to the service. All four rows must be present in the adapter, and
     * buildSettingsList removes them when auto-configuration is on or when the provider filter
     * runs.
     */
    void applyAccountSettings(AccountDetails account) {
        // searchItem is only a lookup probe: it is reused with a new key before each findPosition
        // call.
        SettingItem item, searchItem = new SettingItem();
        int index;

        searchItem.key = "IMS_USERNAME";
        index = adapter.findPosition(searchItem);
        item = (SettingItem) adapter.getItem(index);
        item.value = account.getUsername();
        saveSetting(item);

        searchItem.key = "IMS_PASSWORD";
        index = adapter.findPosition(searchItem);
        item = (SettingItem) adapter.getItem(index);
        item.value = account.getPassword();
        saveSetting(item);

        searchItem.key = "SETTINGS_TRANSPORT_TYPE";
        index = adapter.findPosition(searchItem);
        item = (SettingItem) adapter.getItem(index);
        item.value = account.getTransportType();
        saveSetting(item);

        searchItem.key = "IMS_AUTH_USER";
        index = adapter.findPosition(searchItem);
        item = (SettingItem) adapter.getItem(index);
        item.value = account.getAuthUser();
        saveSetting(item);

        // Marks that closing the screen must first offer the restart dialog.
        needsRestart = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the account choices of the provider with the given name
     * and remembers that provider as selected.
     *
     * @return the account choices
     */
    private String[] loadChoices(String name) {
        // Linear search over the providers; the !found test stops the loop at the first match.
        // Example: when the second provider matches, index is 1 and the loop ends. With no match,
        // index stays -1, an empty array is returned and selectedProvider is left unchanged.
        int index, i;
        boolean found = false;
        String[] result;

        for (index = -1, i = 0; (i < providers.getItems().size()) && !found; i++) {
            if (((Protocol) providers.getItems().get(i)).matchesName(name)) {
                index = i;
                found = true;
            }
        }

        if (index != -1) {
            selectedProvider = (Protocol) providers.getItems().get(index);

            Vector<AccountDetails> accountList = ((Protocol) providers.getItems().get(index)).getItems();
            result = new String[accountList.size()];

            for (i = 0; i < result.length; i += 1) {
                // Each choice is the account's toString, in the provider's own list order, so a
                // picked position matches the account at the same index.
                result[i] = accountList.get(i).toString();
            }
        } else {
            result = new String[0];
        }

        return (result);
    }

    private void showUserPicker() {
        // Does nothing while providers is still null.
        if (providers != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.service_settings_sel_user));

            // The name of the selected account doubles as the provider name that loadChoices
            // matches.
            builder.setItems(loadChoices((String) accountNames.get(selectedAccount)),
                    new AccountSelectListener(this)
            );

            AlertDialog dialog = builder.create();

            dialog.show();
        }
    }

    /**
     * Only a long press on IMS_USERNAME opens the account picker. Returning true for every row
     * consumes the long press, so it never also counts as a normal click.
     */
    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
        SettingItem item = (SettingItem) adapter.getItem(position);
        if ("IMS_USERNAME".equals(item.key)) {
            showUserPicker();
        }
        return true;
    }

    /**
     * The branch order is significant. Key-specific dialogs are checked first, then a
     * "true"/"false" value, then the transport type, then choiceFlag 1, and anything left falls
     * back to free text. Example: Sip.SigComp with value "0" and choiceFlag 1 gets the
     * enabled/disabled dialog, while the same row with value "true" gets the true/false dialog.
     * While RCS is disabled, any other row only shows the access warning.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final SettingItem item = (SettingItem) adapter.getItem(position);
        if (rcsEnabled || item.key.equals("RCS_SERVICE_ENABLED")) {
            if ("Network Config".equals(item.key)) {
                showNetworkDialog();
            } else if (item.key.equals("IMS_USERNAME")) {
                // Checked before the generic branches so that a tap edits the username as text;
                // the account picker is reached by long press.
                showEditDialog(l, position, item);
            } else if ("RCS Auto-config URL".equals(item.key)) {
                showAutoConfigDialog(item);
            } else if ("VideoCall.BW.AS".equals(item.key)) {
                showVideoCallBandwidthDialog(item);
            } else if ("RCS_VIDEOSHARE_BITRATE".equals(item.key)) {
                showBitrateDialog(item);
            } else if ("codec.h264.rc".equals(item.key)) {
                showChoiceDialog(item,
                        rateControlValues,
                        rateControlLabels
                );
            } else if (item.key.equals("MediaDialog.DTMF")) {
                showChoiceDialog(item, dtmfValues, dtmfLabels);
            } else if ((item.value != null) &&
                    (item.value.equalsIgnoreCase("true") ||
                            item.value.equalsIgnoreCase("false"))) {
                showChoiceDialog(item,
                        booleanValues,
                        booleanValues
                );
            } else if (item.key.equals("SETTINGS_TRANSPORT_TYPE")) {
                showChoiceDialog(item,
                        SettingsController.TRANSPORT_TYPES,
                        SettingsController.TRANSPORT_TYPES
                );
            } else if (item.choiceFlag == 1) {
                showChoiceDialog(item, zeroOneValues, enabledLabels);
            } else {
                showEditDialog(l, position, item);
            }
        } else {
            showAccessWarning();
        }
    }

    private void showChoiceDialog(SettingItem item, String[] choices, String[] labels) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String description = SettingsController.getDescription(item.key);
        // Prefers the description from SettingsController and falls back to the row's display name
        // when there is none.
        builder.setTitle(null == description ? item.getDisplayName() : description);

        builder.setItems(labels, new ChoiceSelectListener(this, item, choices));

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Free-text editor titled with the raw key. The description from the remote service is
     * optional: any failure fetching it is caught, so the dialog still opens without a message.
     */
    private void showEditDialog(ListView l, int position, SettingItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(item.key);

        EditText input = new EditText(this);
        // The URI variation gives a keyboard suited to the addresses and plain values typed here.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        input.setText(item.value);
        builder.setView(input);

        try {
            String description = settingsService.getDescription(item.key);
            if (description != null) {
                builder.setMessage(description);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        builder.setPositiveButton(getString(R.string.dialog_ok),
                new EditSaveListener(this, input, item, position)
        );
        builder.setNegativeButton(getString(R.string.dialog_cancel),
                new EditCancelListener(this)
        );

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showAccessWarning() {
        String app = getString(R.string.app_name);
        // The warning text is a format resource filled with the application name.
        String fmt = getString(R.string.service_settings_access_warning),
                msg = String.format(fmt, app),
                title = getString(R.string.dialog_info);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg).setCancelable(true);
        alertDialogBuilder.setPositiveButton(getString(R.string.dialog_ok),
                new AccessWarningListener(this)
        );
        alertDialogBuilder.create().show();
    }

    /**
     * settingChanged is set only after the remote write returns, so a failed write never triggers
     * the service restart in restartServices.
     */
    void saveSetting(SettingItem item) {
        try {
            settingsService.setSetting(item.key, item.value);
            settingChanged = true;
        } catch (RemoteException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.service_settings_fail), Toast.LENGTH_LONG).show();
        }
    }

    private void showAutoConfigDialog(SettingItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.service_settings_sel_autoconf));
        // The auto-config URL row exists only when auto-configuration is on, which is also the
        // only case in which autoConfigUrls is filled.
        builder.setItems(autoConfigUrls, new AutoConfigSelectListener(this, item));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Show network dialog.
     */
    private void showNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.service_settings_sel_network));
        // Lists the account names from the service, in the same order used by selectedAccount.
        builder.setItems((String[]) accountNames.toArray(new String[accountNames.size()]), new NetworkSelectListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showBitrateDialog(SettingItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select bitrate");
        // Shows the audio labels; the listener receives the row so it can store the chosen value.
        builder.setItems(audioBitrateLabels, new BitrateSelectListener(this, item));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Show video call bandwidth dialog.
     */
    private void showVideoCallBandwidthDialog(SettingItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select video call bandwidth");
        builder.setItems(videoBitrateLabels, new BandwidthSelectListener(this, item));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The close button behaves like the back key: it offers a restart first if account settings
     * changed, and otherwise just finishes.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.bottom_bar_close_button) {
            if (needsRestart) {
                showRestartDialog();
            } else {
                finish();
            }
        }
    }



    /**
     * Checks up to 500 running services and kills the process of each one whose process name
     * equals name exactly. Android lets an app kill only processes it is permitted to, such as
     * those under its own user id.
     */
    private void killProcessesNamed(String name) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(500);
        for (ActivityManager.RunningServiceInfo info : services) {
            Log.logDebug("Running service: pid=", info.pid, ", name=", info.process);
            if (info.process.equals(name)) {
                android.os.Process.killProcess(info.pid);
            }
        }
    }

    private void showRestartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.service_settings_restart_serv));
        builder.setMessage(getString(R.string.service_settings_need_restart));
        builder.setPositiveButton(getString(R.string.service_settings_restart), new RestartConfirmListener(this));
        builder.setNegativeButton(getString(R.string.dialog_cancel), new RestartDismissListener(this));
        builder.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Asks the service to restart only when a save succeeded and RCS is enabled. Example: no saved
     * change but RCS enabled means no remote restart, yet the process is still killed and SIGN_IN
     * is sent.
     */
    final void restartServices() {

        Log.logDebug("ServiceSettingsActivity: restartServices: ", rcsEnabled);

        if (settingChanged && rcsEnabled) {
            try {
                settingsService.restartServices();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Unbinds before the service process may be killed, and nulls the field so onStop does not
        // unbind again.
        if (serviceConnection != null) {
            try {
                unbindService(serviceConnection);
                serviceConnection = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        Intent service = new Intent();

        // With RCS enabled, the service process is killed and a sign-in request restarts it;
        // otherwise a sign-out request is sent and nothing is killed.
        if (rcsEnabled) {
            killProcessesNamed(BeamApp.getServiceProcessName(this));
            service.setAction("com.oblafen.service.SIGN_IN");
        } else {
            service.setAction("com.oblafen.service.SIGN_OUT");
        }

        startService(service);

        finish();
    }


    /**
     * Never consumes a key event, so keys pass on to normal handling.
     */
    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        return false;
    }


    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean retVal = true;

        // Back is handled here and always consumed, even when the restart dialog is shown instead
        // of finishing; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (needsRestart) {
                showRestartDialog();
            } else {
                finish();
            }
        } else {
            retVal = super.onKeyDown(keyCode, event);
        }

        return retVal;
    }

}
