/*
 * Keeps the service's foreground notification in step with service state, connection state, call
 * state, Wi-Fi calling and the show-service-notification setting. Every callback that reacts ends
 * in refreshNotification, which derives text from getStatusText, an icon from getIconName and a
 * tap target, then calls startForeground, or stopForeground when stopped or no text applies.
 * onOblafenServiceStateChanged registers this object for client events when signing in and
 * telephony events when running. Entering reconnecting schedules a ConnectionCheckTask on the
 * shared TaskScheduler timer; if still reconnecting it sets disconnectedMode and refreshes or
 * posts a separate notification, and a later state cancels it and schedules
 * NotificationCancelTask. The static refreshEnrichedNotification separately summarizes unread
 * enriched call entries.
 */
package com.oblafen.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.oblafen.service.controller.ControllerListener;
import com.oblafen.service.controller.OblafenController;
import com.oblafen.service.controller.SettingsChangeListener;
import com.oblafen.service.controller.SettingsController;
import com.meldevo.beam.CallLogHistoryEntry;
import com.meldevo.beam.EnrichedCallDetailActivity;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.R;
import com.meldevo.beam.ReconnectingDialogActivity;
import com.meldevo.beam.TabType;
import com.meldevo.beam.notification.NotificationBuilder;
import com.meldevo.beam.notification.NotificationHelper;
import com.meldevo.beam.views.PagerTab.PagerTabType;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.OblafenClientListener;
import oblafen.Uri;
import oblafen.device.DeviceQuirks;
import oblafen.history.EnrichedCallMediaTable;
import oblafen.history.EnrichedCallTable.EnrichedCallInfo;
import oblafen.history.EnrichedCallTable.EnrichedCallInfo.EnrichedCallObject;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

/**
 * StatusBarHelper handles updates of the notification area (status bar) to reflect the current status of the Beam service.
 */
public class StatusBarHelper implements SettingsChangeListener, OblafenServiceListener, OblafenClientListener, TelephonyServiceListener, ControllerListener {

    /**
     * The service whose foreground notification this class owns; NotificationCancelTask also
     * reaches the notification service through this field.
     */
    final OblafenService oblafenService;
    public static final String TAG = StatusBarHelper.class.getSimpleName();

    /**
     * Set only by stop and never cleared here, so after stop every refreshNotification removes the
     * foreground notification.
     */
    private boolean stopped;
    /**
     * Set by ConnectionCheckTask on the timer thread and by scheduleReconnectCheck in airplane
     * mode; getStatusText clears it whenever the service is not running or the connection is not
     * reconnecting, so it can only stay true while both hold.
     */
    boolean disconnectedMode;
    /**
     * The pending reconnect check, or null; cancelReconnectTimer treats non-null as the sign that
     * a separate reconnecting notification may need clearing.
     */
    private ConnectionCheckTask reconnectTask;

    /**
     * Shown by default until loadSettings or onSettingChanged says otherwise; when false and no
     * call or Wi-Fi icon applies, refreshNotification demotes the notification.
     */
    boolean showServiceNotification = true;
    /**
     * ID for the enriched call summary, kept apart from 656565 for the foreground notification and
     * 6565651 for the reconnecting one.
     */
    private static final int ENRICHED_NOTIF_ID = 6565652;

    /**
     * Create and bind the status bar handler to the given oblafen service
     */
    public StatusBarHelper(OblafenService oblafenService) {
        this.oblafenService = oblafenService;
    }

    /**
     * Stop the status bar handler and remove any notifications from the status bar.
     */
    public void stop() {
        // The flag is set before refreshing so refreshNotification takes its stopForeground path.
        stopped = true;
        refreshNotification();
    }

    /**
     * Get the status text.
     */
    private String getStatusText() {

        // Stays null when the service is not running or its state has no case below, which makes
        // refreshNotification drop the notification; an empty string instead means connectivity is
        // hidden, and the notification stays without text.
        String statusText = null;

        if(OblafenApiController.isServiceRunning()) {
            final OblafenApiController controller = OblafenApiController.getInstance();
        	
            int state = controller.getServiceState();

            // 4: service running
            if(state != 4) {
                // Any service state other than running ends disconnected mode, so a stale
                // reconnect flag cannot carry into a later run.
                disconnectedMode = false;
            }

            switch(state) {
            case 2: // starting
                // A positive provisioning fault id leaves the text null, which removes the
                // notification while starting.
                if (controller.getProvisioningFaultId() <= 0 ) {
                    statusText = getLocalizedString("status_bar_starting_up");
                }
                break;
            case 3: // signing in
                statusText = getLocalizedString("status_bar_signing_in");
                break;
            case 4: // running
                // Read through the controller instance here, while getIconName reads it through
                // getClientImpl.
                int connectionState = OblafenController.getInstance().getConnectionState();
                // 6: reconnecting
                if(connectionState != 6) {
                    disconnectedMode = false;
                }
                // While reconnecting, the text is the network-specific description once
                // ConnectionCheckTask has set disconnectedMode and the short reconnecting string
                // before that; both become "" when connectivity is hidden.
                if(6 == connectionState) {
                    statusText =
                            OblafenController.isConnectivityShown() ?
                                    (disconnectedMode ? getReconnectingDescription() : getLocalizedString("status_bar_reconnecting")) :
                                    "";
                }
                else if(4 != connectionState && 5 != connectionState) {
                    // For the remaining connection states a call wins over Wi-Fi calling, which
                    // wins over signed in; the Wi-Fi calling text goes through getStringResource
                    // directly, so it still shows when connectivity is hidden.
                    boolean inCall = isInCall();
                    boolean isWiFiCallingEnabled = OblafenController.isWiFiCallingEnabled();
                    
                    statusText = inCall ? 
                    		getLocalizedString("notification_return_to_call") :
                    		(isWiFiCallingEnabled ? 
                    				getStringResource(oblafenService, "status_bar_wifi_calling_active") 
                    				: getLocalizedString("status_bar_signed_in"));
                    
                }
                else {
                    // 4 and 5: disconnected or failed
                    statusText = getLocalizedString("status_bar_signed_out");
                }
                break;
            }
        }

        return statusText;
    }

    /**
     * Blanks connectivity strings to "" when OblafenController hides connectivity; callers tell
     * this empty text apart from null.
     */
    private String getLocalizedString(String key) {
        return OblafenController.isConnectivityShown() ? getStringResource(oblafenService, key) : "";
    }

    /**
     * Check if we are currently in a call.
     */
    private boolean isInCall() {
        // A null controller, a null telephony service or any exception all count as not in a call.
        boolean incall = false;

        try {
            OblafenController controller = OblafenController.getInstance();
            if(controller != null) {
                TelephonyService service = controller.getTelephonyService();
                if(service != null) {
                    int state = service.getCallState();

                    // 1: in call
                    if(state == 1) {
                        incall = true;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return incall;
    }

    /**
     * Gets the name of the current foreground caller.
     */
    private String getForegroundCallerName() {
        // Looks up the foreground call's remote party in contacts by URI and display name; returns
        // null when there is no foreground call or any step throws, such as a null telephony
        // service or contact result.
        String displayName = null;

        try {
            OblafenController controller = OblafenController.getInstance();
            if(controller != null) {
                MMtelSession session = controller.getTelephonyService().getForegroundCall();
                if(session != null) {
                    String pAssertedDisp = session.getRemoteDisplayName();
                    String pAssertedID = session.getRemoteURI();

                    Uri uri = new Uri(pAssertedID, pAssertedDisp);
                    displayName =
                        ContactHelper.getContactByUri(oblafenService.getContentResolver(), uri).displayName;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return displayName;
    }

    /**
     * Get the name of the current iconName resource, which depends on the current state of the beam service.
     */
    private String getIconName() {

        // A call takes priority over every service state; the Wi-Fi icon needs running, connected
        // and Wi-Fi calling on, the colour icon needs running and connected without it, and every
        // other case gets notification_icon_rcse_bw.
        String iconName;
        if(OblafenApiController.isServiceRunning()) {
            if(isInCall()) {
                iconName = "notification_icon_incall";
            }
            else {
                int serviceState = OblafenApiController.getInstance().getServiceState();

                switch(serviceState) {
                case 3: // signing in
                    iconName = "notification_icon_rcse_bw";
                    break;
                case 4: // running
                    int connectionState = OblafenController.getClientImpl().getConnectionState();
                    // 2: connected; 4, 5 and 6: disconnected, failed and reconnecting
                    iconName =
                        connectionState == 2 ?
                            (OblafenController.isWiFiCallingEnabled() ? "notification_icon_wifi" : "notification_icon_rcse") :
                            ((connectionState != 4 &&
                                    connectionState != 5 &&
                                    connectionState != 6) ?
                                "notification_icon_rcse_bw" :
                                        "notification_icon_rcse_bw");
                    break;
                default:
                    iconName = "notification_icon_rcse_bw";
                    break;
                }
            }
        }
        else {
            iconName = "notification_icon_rcse_bw";
        }

        return iconName;
    }

    /**
     * Resolves a string by name at run time; a missing name yields "" rather than an exception, so
     * a misspelled key produces blank text.
     */
    private static String getStringResource(Context context, String name) {
        Resources resources = context.getResources();
        int id = getResourceId(context, name, "string");

        return id == 0 ? "" : resources.getString(id);
    }

    private static int getResourceId(Context context, String name, String type) {
        Resources resources = context.getResources();

        // Looks up resources by name in the com.meldevo.beam package, which lets icon and string
        // names be chosen at run time. Returns 0 when the name does not exist.
        return resources.getIdentifier(name, type, "com.meldevo.beam");
    }

    /**
     * Refreshes the notification in the status bar to show the latest beam status
     */
    final void refreshNotification() {

        String contentText = getStatusText();
        // An empty status gets no ticker; null text is handled below by removing the notification.
        String tickerText = "".equals(contentText) ? null : contentText;

        Log.logDebug("StatusBarHelper: refreshNotification: isDisconnectedMode=",disconnectedMode," ,contentBody=",contentText,", tickerText=",tickerText);
        PendingIntent contentIntent = null;
        // The app name is the default title, replaced below for calls and disconnected mode.
        String contentTitle = getAppName();

        if(stopped || contentText == null) {
            // If beam service is stopped, remove any current notification
            oblafenService.stopForeground(true);
            return;
        }

        String iconName = getIconName();
        int iconId;

        // With connectivity hidden, the state icon is swapped for the colour icon, except the
        // in-call and Wi-Fi icons, which always show; an unknown name resolves to 0.
        if (OblafenController.isConnectivityShown()
                || "notification_icon_incall".equals(iconName)
                || "notification_icon_wifi".equals(iconName)) {
            iconId = getResourceId(oblafenService, iconName, "drawable");
        } else {
            iconId = getResourceId(oblafenService, "notification_icon_rcse", "drawable");
        }
        // If we are in call, link the notification to the current inCall screen, otherwise go to the main activity.
        if("notification_icon_incall".equals(iconName)) {
            Intent intent = new Intent();
            intent.setAction("com.oblafen.service.mmtel.call.back.to.call");
            // The request code comes from the clock so successive refreshes use distinct
            // PendingIntents; the int cast truncates the millisecond time, which only serves as a
            // varying number.
            contentIntent =
                PendingIntent.getBroadcast(oblafenService, (int) System.currentTimeMillis(), intent,
                                           PendingIntent.FLAG_UPDATE_CURRENT);
            // Calls never show a ticker.
            tickerText = null;

            String caller = getForegroundCallerName();
            if(!TextUtils.isEmpty(caller)) {
                // With a known caller, the status text moves into the title and the caller's name
                // becomes the body, so the title reads the notification_return_to_call text.
                contentTitle = contentText;
                contentText = caller;
            }
        }
        else if(disconnectedMode) {
            // status_bar_reconnecting_title is a format string filled with the app name; the
            // result is both title and ticker, and a tap opens ReconnectingDialogActivity with the
            // same title and text.
            contentTitle = String.format(getStringResource(oblafenService, "status_bar_reconnecting_title"), contentTitle);
            Intent intent = ReconnectingDialogActivity.createIntent(oblafenService, contentTitle, contentText);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            contentIntent =
                PendingIntent.getActivity(oblafenService, (int) System.currentTimeMillis(), intent,
                                          PendingIntent.FLAG_UPDATE_CURRENT);
            tickerText = contentTitle;
        }
        else {
            // Set the intent to open the main activity when clicking on the notification.
            Intent intent = new Intent(oblafenService, HomeActivityPager.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contentIntent =
                    PendingIntent.getActivity(oblafenService, (int) System.currentTimeMillis(), intent,
                                              PendingIntent.FLAG_UPDATE_CURRENT);
        }


        // Built through NotificationHelper's builder, unlike the separate reconnecting
        // notification, which uses the older Notification constructor.
        NotificationBuilder builder = NotificationHelper.create(oblafenService);

        Notification notification = builder.setSmallIcon(iconId)
            .setLargeIcon(BitmapFactory.decodeResource(oblafenService.getResources(), R.drawable.icon))
            .setContentText(contentText).setContentTitle(contentTitle).setContentIntent(contentIntent)
            .setTicker(tickerText).build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;


        // If not a call, check the service notification preferences.
        int notificationID = 656565;
        Log.logDebug("StatusBarHandler: refreshNotification: currentShowServiceNotificationStatusValue=", showServiceNotification);

        // With the service notification hidden and no call or Wi-Fi icon: on Jelly Bean MR2 or
        // newer the notification gets minimum priority and ID 0, otherwise its icon is 0. For
        // example, showServiceNotification false while signed in uses ID 0 on newer devices, while
        // an active call still posts under 656565 at normal priority.
        if(!"notification_icon_incall".equals(iconName) && !"notification_icon_wifi".equals(iconName) && !showServiceNotification) {
            if(DeviceQuirks.isJellyBeanMr2OrNewer()) {
                notification.priority = Notification.PRIORITY_MIN;
                notificationID = 0;
                Log.logDebug("StatusBarHandler: refreshNotification: notifId=", notificationID, " priority=", notification.priority);
            }
            else {
                notification.icon = 0;
            }
        }

        Log.logDebug("StatusBarHandler: refreshNotification: notifId=", notificationID, " notification.icon =", notification.icon);

        // Every refresh that gets this far replaces the foreground notification, keeping the
        // service in foreground while status text exists.
        oblafenService.startForeground(notificationID, notification);
    }

    /**
     * Reads the "show notification on disconnect" resource value.
     * @return the resource value if it can be read; otherwise true.
     */
    private boolean isDisconnectNotificationEnabled() {

        // Defaults to true so a missing or unreadable resource still allows the reconnecting
        // notification.
        boolean isDisconnctNotifcationEnabled = true;

        try {
            isDisconnctNotifcationEnabled = oblafenService.getResources().getBoolean(R.bool.show_notification_on_disconnect);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isDisconnctNotifcationEnabled;
    }

    /**
     * Blank when the app_name string is missing, which also blanks the title and the format
     * argument of reconnecting strings.
     */
    private String getAppName() {
        return getStringResource(oblafenService, "app_name");
    }

    @Override
    public void onOblafenServiceFailure(int errorCode, int resourceId, String resourceData) {

        // A failure only triggers a refresh; the error code and resource data are not shown.
        refreshNotification();
    }

    @Override
    public void onOblafenServiceStateChanged(int state) {

        // Refreshes first, then registers itself as a client listener on signing in (3) and as a
        // telephony listener on running (4); the casts pick the addListener overload because this
        // class implements several listener types. Each entry into those states calls addListener
        // again.
        refreshNotification();

        if(state == 3) {
            // Register for connection changes
            OblafenController.getInstance().getListener().addListener((OblafenClientListener) this);
        }
        else if(state == 4) {
            // Receive calls and notify status bar of call states
            OblafenController.getInstance().getListener().addListener((TelephonyServiceListener) this);
        }
    }

    @Override
    public void onStateChanged(int state) {

        Log.log("StatusBarHandler: onConnectionStateChanged: state = ",state);

        // Entering reconnecting schedules a delayed check only when connectivity is shown; any
        // other state clears disconnected mode and the pending check, and the refresh runs either
        // way.
        try {
            // 6: reconnecting
            if(state == 6) {
                if(OblafenController.isConnectivityShown()) {
                    scheduleReconnectCheck();
                }
            }
            else {
                disconnectedMode = false;
                cancelReconnectTimer();
            }

            refreshNotification();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleReconnectCheck() {

        // Cancelling first keeps at most one check pending, and when one existed it also schedules
        // the separate reconnecting notification's removal.
        cancelReconnectTimer();

        reconnectTask = new ConnectionCheckTask(this);
        // In airplane mode disconnected mode starts at once, and the task is scheduled after 100
        // ms only when the service notification is hidden, so it can post the separate
        // notification; otherwise the task stays assigned but unscheduled and the following
        // refresh shows reconnecting text directly.
        if(isAirplaneModeOn(oblafenService)) {
            // If we are in airplane mode, notify immediately
            disconnectedMode = true;
            if (!showServiceNotification) {
                TaskScheduler.getTimer().schedule(reconnectTask, 100);
            }
        }
        else {
            // Other networks, Wi-Fi included, wait 60 s before the check.
            if(getNetworkType(oblafenService) == 2) {
                // On 1xRTT/EVDO-A data check again after ten seconds
                TaskScheduler.getTimer().schedule(reconnectTask, 10 * 1000);
            }
            else {
                TaskScheduler.getTimer().schedule(reconnectTask, 60 * 1000);
            }
        }
    }

    private void cancelReconnectTimer() {

        // Only a pending check leads to NotificationCancelTask after 100 ms; the cancel runs even
        // if the separate notification was never posted, which is harmless for an unknown ID.
        if(reconnectTask != null) {
            reconnectTask.cancel();
            reconnectTask = null;
            TaskScheduler.getTimer().schedule(new NotificationCancelTask(this), 100);
        }
    }

    private String getReconnectingDescription() {

        // Picks the description by network type, e.g. 1 selects status_bar_reconnecting_desc_wifi,
        // then fills the string's format slot with the app name.
        int networkType = getNetworkType(oblafenService);

        String appName = getStringResource(oblafenService, "app_name");
        String resourceName;

        switch (networkType) {
        case 1: // Wi-Fi
            resourceName = "status_bar_reconnecting_desc_wifi";
            break;
        case 2: // 1xRTT/EVDO-A mobile data
            resourceName = "status_bar_reconnecting_desc_cdma";
            break;
        default:
            resourceName = "status_bar_reconnecting_desc_short";
            break;
        }

        return String.format(getStringResource(oblafenService, resourceName), appName);
    }

    /**
     * Called by ConnectionCheckTask when the service notification is hidden, so in that path
     * posting depends on the show_notification_on_disconnect resource.
     */
    final void notifyReconnectingIssue() {

        final boolean isDisconnectedNotificationEnabled = isDisconnectNotificationEnabled();
        Log.log("StatusBarHandler: notifyReconnectingIssue: isDisconnectedNotificationEnabled=", isDisconnectedNotificationEnabled,
                ", currentShowServiceNotificationStatusValue=", showServiceNotification);

        // if services notifications are shown or notify on disconnect is true, notify.
        if (showServiceNotification || isDisconnectedNotificationEnabled) {
            // Uses the state icon without the connectivity-hidden substitution refreshNotification
            // applies.
            String iconName = getIconName();
            int iconId = getResourceId(oblafenService, iconName, "drawable");

            String appName = getStringResource(oblafenService, "app_name");

            String title = String.format(getStringResource(oblafenService, "status_bar_reconnecting_title"), appName);
            String msg = getReconnectingDescription();

            Intent intent = ReconnectingDialogActivity.createIntent(oblafenService, title, msg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent contentIntent =
                PendingIntent.getActivity(oblafenService, (int) System.currentTimeMillis(), intent,
                                          PendingIntent.FLAG_UPDATE_CURRENT);

            // Posted through NotificationManager rather than startForeground, so it can sit beside
            // the foreground notification.
            Notification notification = new Notification(iconId, title, System.currentTimeMillis());
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            notification.setLatestEventInfo(oblafenService, title, msg, contentIntent);

            NotificationManager notificationMgr =
                (NotificationManager) oblafenService.getSystemService(Context.NOTIFICATION_SERVICE);

            String tag = null;
            // A null tag with ID 6565651 lets NotificationCancelTask remove it with cancel(id)
            // alone.
            notificationMgr.notify(tag, 6565651, notification);
        }
    }

    @Override
    public void onReconnected() {
    }

    @Override
    public void onMessageReceived(EndUserMessage message) {
    }

    @Override
    public void onSignedIn() {

    }

    @Override
    public void onSignedOut() {

    }

    @Override
    public void onFailure(int errorCode, String message) {

    }

    @Override
    public void onFailureDetails(int errorCode, String message, String details) {

    }

    @Override
    public void onUserAction(int errorCode) {

    }

    @Override
    public void onMessage(String mnsLogin) {

    }

    @Override
    public void onConfirmationRequest(EndUserConfirmation msg) {

    }

    @Override
    public void onConnectionLost() {

    }

    /**
     * Loads the notification preference setting.
     */
    public void loadSettings(SettingsController provider) {
        // Reads the given provider, or stored settings when provider is null; any value other than
        // a case-insensitive "true" hides the notification, e.g. "TRUE" shows it and "yes" hides
        // it. It does not refresh the notification itself.
        String showStatus;
        if (provider != null) {
            showStatus = provider.getSetting("SHOW_SERVICE_NOTIFICATION_STATUS");
        }
        else {
            showStatus = (String) SettingsController.loadSettings(oblafenService).get("SHOW_SERVICE_NOTIFICATION_STATUS");
        }
        // If the preference setting does not exist, then show the notification.
        showServiceNotification = showStatus == null ? true  : "true".equalsIgnoreCase(showStatus);
    }

    /**
     * Handles notification preference changes.
     */
    @Override
    public void onSettingChanged(String key, String value) {

        try {
                if("SHOW_SERVICE_NOTIFICATION_STATUS".equals(key)) {
                    // Only an actual change of the flag triggers a refresh; a null value counts as
                    // false here, unlike loadSettings, where a missing value means shown.
                    boolean settingEnabled = "true".equalsIgnoreCase(value);

                    if (settingEnabled != showServiceNotification) {
                        Log.log("StatusBarHandler : maches! refreshNotification : ");
                        showServiceNotification = settingEnabled;
                        refreshNotification();
                    }
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTelephonyStateChanged(int state) {

        // Call state changes can switch the icon, text and tap target between call and status
        // modes.
        refreshNotification();
    }

    @Override
    public void onCallDiverted(String action, String type, String remoteUserUri) {

    }

    @Override
    public void onRemoteCallStateChanged() {

    }

    @Override
    public void onCallReplaced() {
    }

    /**
     * Returns 1 for Wi-Fi, 2 for 1xRTT/EVDO-A mobile data and 0 otherwise.
     */
    private static int getNetworkType(Context context) {
        // No active network or any failure yields 0; mobile subtypes other than 1xRTT and EVDO-A,
        // such as LTE, also give 0.
        int connectivityType = 0;

        try {
            ConnectivityManager connectivityMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();
            if (networkInfo != null) {
                if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    connectivityType = 1;
                }
                else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE &&
                        (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_1xRTT ||
                                networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A)) {
                    connectivityType = 2;
                }
            }
        }
        catch(Throwable e) {
            e.printStackTrace();
        }

        return connectivityType;
    }

    @Override
    public void onEnabledChanged(boolean isEnabled) {

        // Wi-Fi calling changes the icon and the signed-in text, so a refresh picks up both.
        Log.logDebug("StatusBarHelper: onWifiCallingStateChange: isActive=", isEnabled);

        refreshNotification();
    }

    private static boolean isAirplaneModeOn(Context context) {
        boolean isOn = false;

        try {
            ContentResolver cr = context.getContentResolver();
            // A missing setting throws SettingNotFoundException, which is caught and treated as
            // off.
            isOn = Settings.System.getInt(cr, Settings.System.AIRPLANE_MODE_ON) == 1;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return isOn;
    }
    
    //Refresh Enriched call notification
    public static void refreshEnrichedNotification(Context context){

        Log.log(TAG," refreshEnrichedNotification: ");
        NotificationCompat.Builder builder;
        NotificationCompat.InboxStyle inbox;
        NotificationManager notificationManager;
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        ContentResolver contentResolver = context.getContentResolver();

        // Column indexes 1 to 4 read in the loop follow this projection order, so change both
        // together.
        String[] projection =
            new String[] {
                "_id", "name",
                "body",
                "number","call_info_id"
            };

        // Newest rows first, so the inbox lines list the latest entries at the top.
        String sortOrder = "_id DESC";
        // inbox entries, unread, of type 5 or 6
        String[] selectionArgs = new String[]{
                Integer.toString(1),
                Integer.toString(0),
                Integer.toString(5),
                Integer.toString(6)
        };
        String criteria = "box=? AND read_type=? AND (type=? OR type=?)";
        Cursor cursor = contentResolver.query(EnrichedCallMediaTable.CONTENT_URI,projection,criteria,selectionArgs,sortOrder);

        if(cursor!=null){
            try {
                // An empty result cancels the summary; otherwise each row adds one "number : name"
                // line to both the inbox style and the collapsed text.
                if (cursor.moveToFirst()){
                    builder = new NotificationCompat.Builder(context);
                    String bodyTitle;
                    String name;
                    String body;
                    String number;
                    long callInfoId;
                    builder.setSmallIcon(getResourceId(context,"notification_icon_chat","drawable"));
                    inbox = new NotificationCompat.InboxStyle();
                    StringBuilder sb = new StringBuilder();
                    int count = cursor.getCount();
                    do {
                        name = cursor.getString(1);
                        body = cursor.getString(2);
                        number = cursor.getString(3);
                        callInfoId = cursor.getLong(4);
                        bodyTitle = number+" : "+name;
                        sb.append(number).append(" : ").append(name).append("\n");
                        inbox.addLine(bodyTitle);

                    }
                    while (cursor.moveToNext());
                    
                    builder.setContentTitle(getStringResource(context,"dialog_note"));
                    builder.setContentText(sb);
                    builder.setStyle(inbox);
                    // The badge count is the row count, equal to count above.
                    builder.setNumber(cursor.getCount());
                    

                    Intent intent = null;
                    // With several rows a tap opens the recent calls tab; with exactly one, that
                    // row's callInfoId leads to its call detail screen through the call history
                    // entry. Any exception on this path is caught below before notify, leaving the
                    // previous summary in place.
                    if(count > 1){
                        intent = HomeActivityPager.createIntent(context, PagerTabType.TAB_DIALER, TabType.TAB_RECENT_CALL);
                    }else{
                        EnrichedCallObject callObject = EnrichedCallInfo.loadCallObject(context,callInfoId);
                        HistoryEntry entry = HistoryHandler.findCallHistoryEntry(contentResolver,
                                OblafenController.getClientImpl().getLocalUserUri(), callObject.callId);
                        intent = EnrichedCallDetailActivity.createIntent(context, new CallLogHistoryEntry(entry, callObject));
                    }
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // replaces its extras on each refresh.
                    PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pending);
                    builder.setAutoCancel(true);
                    notificationManager.notify(ENRICHED_NOTIF_ID, builder.build());
                }
                else {
                    notificationManager.cancel(ENRICHED_NOTIF_ID);
                }
            }catch(Throwable e){
               e.printStackTrace();
            }finally {
                    // Runs after posting, cancelling or failing: closes the cursor, then marks
                    // every unread row as read, not just the queried box and types, so the next
                    // call counts only rows arriving later.
                    cursor.close();
                    // mark all unread entries as read
                    ContentValues values = new ContentValues();
                    values.put("read_type", 1);
                    String selection = "read_type=?";
                    String[] selectionArg = { Integer.toString(0)};
                    int update = contentResolver.update(EnrichedCallMediaTable.CONTENT_URI, values, selection, selectionArg);
                    Log.log(TAG," refreshEnrichedNotification: update ",update);
                
            }
        }
        else {
            // A null cursor cancels the summary without marking any rows read.
            notificationManager.cancel(ENRICHED_NOTIF_ID);
        }
    }
}
