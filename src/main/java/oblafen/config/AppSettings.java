package oblafen.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The application settings read from the shipped config file (see NetworkConfigHandler): product
 * identity, the feature flags the screens read, and the names of the network configs that
 * NetworkConfigLoader can create. A flag missing from the file is false, a text null.
 */
public class AppSettings extends StackConfig
{
    /** Names of the network configs offered, in order; the first is the default. */
    public final List configNames = new ArrayList();

    /** Auto-configuration server URLs, tried in order. */
    public final List autoConfigUrls = new ArrayList();

    // product identity

    public String appVariant;
    public String brand;
    public String brandCode;
    public String build;
    public String buildVersion;
    public String carrierProfile;
    public String customerVariation;
    public String debugInfoRecipient;
    public String domain;
    public String flavor;
    public String product;
    public String productId;
    public String productName;
    public String productRevision;
    public String profileName;
    public String providerId;
    public String revision;
    public String stackName;
    public String variant;
    public String variantId;
    public String provisioningSmsSenders;
    /** Base URL (ending in "/") of the server that feedback and call ratings are posted to. */
    public String feedbackServerUrl;
    /** URL of the page that bug reports with their logs are posted to. */
    public String bugReportServerUrl;
    /** URL (https) of the bug tracker's page that new bugs are posted to. */
    public String bugTrackerUrl;

    // feature flags

    /** File transfers that were interrupted are resumed. */
    public boolean Z;
    public boolean addParticipantEnabled;
    public boolean addVideoChoiceEnabled;
    public boolean addressBookSyncEnabled;
    public boolean alwaysUseSmsOip;
    public boolean autoConfigEnabled;
    public boolean autoConnect;
    public boolean autoLinkDisabled;
    public boolean autoTurnCallSoundInMeetingEnabled;
    public boolean avatarEnabled;
    public boolean avatarFallbackEnabled;
    public boolean avatarPublishEnabled;
    public boolean avatarSyncEnabled;
    public boolean avatarUploadEnabled;
    public boolean callBlockingDisabled;
    public boolean callFeedbackEnabled;
    public boolean callPlusEnabled;
    public boolean callSetEnabled;
    public boolean capEnabled;
    public boolean capFilterDisabled;
    public boolean chatAlwaysEnabled;
    public boolean chatAlwaysShown;
    public boolean chatCapsForAll;
    public boolean chatEnabled;
    public boolean chatWithAllUris;
    public boolean contactCapsEnabled;
    public boolean contentSharingEnabled;
    public boolean convergedInbox;
    public boolean convergedInboxEnabled;
    public boolean coolVoiceEnabled;
    public boolean csFallbackEnabled;
    public boolean debugEnabled;
    public boolean disableLogs;
    public boolean displayNameEnabled;
    public boolean displayNameLocked;
    public boolean displayNameSettingEnabled;
    public boolean draggableEnabled;
    public boolean emojiTab0Enabled;
    public boolean enabled;
    public boolean enrichedCallDemo;
    public boolean enrichedCallingEnabled;
    public boolean extendedContactList;
    public boolean favoriteLinkHidden;
    public boolean featureEnabled;
    public boolean feedbackEnabled;
    public boolean fileTransferButtonHidden;
    public boolean fileTransferEnabled;
    public boolean fileTransferHidden;
    public boolean fileTransferToMultiRecipientsEnabled;
    public boolean ftAlwaysAvailable;
    public boolean ftHttpEnabled;
    public boolean ftHttpInGroupChatEnabled;
    public boolean gameSharingEnabled;
    public boolean gcmEnabled;
    public boolean ghostModeEnabled;
    public boolean groupCapsRefreshEnabled;
    public boolean groupChatEnabled;
    public boolean groupFileTransferEnabled;
    public boolean groupIntegrationEnabled;
    public boolean groupLocationEnabled;
    public boolean groupMmsEnabled;
    public boolean groupVideoShareEnabled;
    public boolean hasNextSetupStep;
    public boolean hdCallIgnoreCaps;
    public boolean hdVoiceCallEnabled;
    public boolean hideContactAvailability;
    public boolean hideCsCallOptions;
    public boolean hideFileTransfer;
    public boolean hideMenuButton;
    public boolean hideThemeSettings;
    public boolean holdButtonHidden;
    public boolean homepageHidden;
    public boolean ignoreCapabilityChecks;
    public boolean ignoreCaps;
    public boolean ignoreMissedCallEvents;
    public boolean ignoreServiceCaps;
    public boolean ignoreUserAvailability;
    public boolean ignoreVideoCaps;
    public boolean imAlwaysOn;
    public boolean imagePreviewDisabled;
    public boolean imsCallForAll;
    public boolean inCallServicesDisabled;
    public boolean inCallServicesDisabledByConfig;
    public boolean inCallServicesInVoipEnabled;
    public boolean inviteAllNumbers;
    public boolean inviteWithCountryCode;
    public boolean isAddParticipantEnabled;
    public boolean isBeamEnabled;
    public boolean isCapabilityEnabled;
    public boolean isDropdownMenuEnabled;
    public boolean isDropdownMenuSuppressed;
    public boolean isFileTransferEnabled;
    public boolean isGam;
    public boolean isGamEnabled;
    public boolean isGamingApiEnabled;
    public boolean isHDVoiceCallEnabled;
    public boolean isHdCallIgnoreCaps;
    public boolean isHomeScreenRoot;
    public boolean isIncomingCallUiDisabled;
    public boolean isLivecast;
    public boolean isLivecastEnabled;
    public boolean isLocationShareEnabled;
    public boolean isNativePhone;
    public boolean isNativePhoneMode;
    public boolean isSecondaryCallEnabled;
    public boolean isSecurityDemo;
    public boolean isSmsNotificationEnabled;
    public boolean isSyncEnabled;
    public boolean isUnreadCountEnabled;
    public boolean isUpgradeMandatory;
    public boolean isVideoOverVowifiEnabled;
    public boolean isWiFiCallingEnabled;
    public boolean limitedCapsSync;
    public boolean listenToForegroundWithoutRinging;
    public boolean liveCastEnabled;
    public boolean loggingDisabled;
    public boolean logsDisabled;
    public boolean lookupActiveCallsOnly;
    public boolean maxEnabledDevice;
    public boolean medicalEnabled;
    public boolean meetingModeEnabled;
    public boolean memoryMonitorEnabled;
    public boolean mergeCallEnabled;
    public boolean messagingEnabled;
    public boolean mmsEnabled;
    public boolean mmsPreferenceEnabled;
    public boolean mmsSwitchEnabled;
    public boolean mtsMode;
    public boolean multiCallEnabled;
    public boolean multipleSelectEnabled;
    public boolean myProfileEnabled;
    public boolean nativeMessagingMode;
    public boolean nativeSmsEnabled;
    public boolean networkDiscoveryEnabled;
    public boolean nfcEnabled;
    public boolean noPresenceBarEnabled;
    public boolean oneWayVideoAllowed;
    public boolean openMaxEnabled;
    public boolean openmax;
    public boolean orientationEnabled;
    public boolean overlayDisabled;
    public boolean ownCsCallHandling;
    public boolean pageModeEnabled;
    public boolean pnsEnabled;
    public boolean preferDisplayName;
    public boolean presenceBarEnabled;
    public boolean presenceEnabled;
    public boolean presenceStatusSettingEnabled;
    public boolean probeEnabled;
    public boolean profileEnabled;
    public boolean psCallAllowedDuringCsCall;
    public boolean rcsEnabled;
    public boolean registrationEnabled;
    public boolean releaseBuild;
    public boolean removeLocalCameraFeature;
    public boolean removeVideoEnabled;
    public boolean restrictedMode;
    public boolean roamingSettingEnabled;
    public boolean schoolWatchDemo;
    public boolean secondaryCallEnabled;
    public boolean securityCameraMode;
    public boolean securityDemo;
    public boolean securityDemoEnabled;
    public boolean sendMmsPreferenceEnabled;
    public boolean sendSmsAsDefault;
    public boolean shareEnabled;
    public boolean shareFileAsChatText;
    public boolean shareVcardEnabled;
    public boolean showCallLogInChat;
    public boolean showConfirmationEnabled;
    public boolean showContactDropdown;
    public boolean showFilePreview;
    public boolean showFileSizeWarningCheckbox;
    public boolean showPresence;
    public boolean showRecordingStatus;
    public boolean showUsMapEnabled;
    public boolean signInWorkerEnabled;
    public boolean simplifiedMode;
    public boolean singleLineIncomingMessage;
    public boolean sizeWarningDialogEnabled;
    public boolean skipBackgroundTask;
    public boolean smsChatEnabled;
    public boolean smsDeliveryReportEnabled;
    public boolean smsEnabled;
    public boolean smsInvitationDisabled;
    public boolean smsInvitationForAll;
    public boolean smsOnlyMode;
    public boolean smsOverIpEnabled;
    public boolean socialCirclesEnabled;
    public boolean socialNetworksEnabled;
    public boolean statsEnabled;
    public boolean stripCsPrefix;
    public boolean syncAdapterEnabled;
    public boolean tasXdmsEnabled;
    public boolean temporaryPresenceEnabled;
    public boolean testMode;
    public boolean topTabBarHidden;
    public boolean transferEnabled;
    public boolean useContactDisplayName;
    public boolean useFloatingWindow;
    public boolean useMockConnectivity;
    public boolean useSocialProfile;
    public boolean videoCallAlwaysOn;
    public boolean videoCallButtonHidden;
    public boolean videoCallDialogsEnabled;
    public boolean videoCallEnabled;
    public boolean videoCallFloatingEnabled;
    public boolean videoCallForAll;
    public boolean videoCallSupported;
    public boolean videoCapsEnabled;
    public boolean videoCompressionEnabled;
    public boolean videoPerformanceEnabled;
    public boolean videoShareAllowed;
    public boolean videoShareAvailable;
    public boolean videoShareEnabled;
    public boolean videoShareTestEnabled;
    public boolean videoTypeDialogEnabled;
    public boolean vncSpecific;
    public boolean voWifiEnabled;
    public boolean voiceBadgeDisabled;
    public boolean voiceCallEnabled;
    public boolean voiceCallIntegrationDisabled;
    public boolean voiceCallSupported;
    public boolean voiceCapsEnabled;
    public boolean voiceIntegrationDisabled;
    public boolean voipCallAlwaysAllowed;
    public boolean vowifiEnabled;
    public boolean webGatewayEnabled;
    public boolean webGwEnabled;
    public boolean webPassEnabled;
    public boolean whiteboardEnabled;
    public boolean wifiCallEnabled;
    public boolean wifiCallingEnabled;
    public boolean wifiCallingInfoEnabled;
    public boolean wifiCallingSimulation;
    public boolean wifiCallingSupported;
    public boolean wifiOrCsCallsOnly;

    /** Resetting the buddy list is offered in the settings. */
    public boolean buddyResetSupported;

    /** The background service stops itself after two days without use. */
    public boolean autoKillEnabled;

    /**
     * Whether this build uses the OpenMAX video codecs.
     */
    public boolean isMaxBuild()
    {
        return openmax;
    }

    /**
     * False when there are no settings.
     */
    public static boolean isBuddyResetSupported(AppSettings settings)
    {
        return settings != null && settings.buddyResetSupported;
    }

    /**
     * False when there are no settings.
     */
    public static boolean isAutoKillEnabled(AppSettings settings)
    {
        return settings != null && settings.autoKillEnabled;
    }
}
