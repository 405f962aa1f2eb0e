/*
 * Keeps one process-wide controller that holds an Oblafen client and the service sessions fetched
 * from it, and wraps their configuration reads and actions in static and instance helpers.
 * getInstance creates the controller lazily, and its constructor makes one ListenerManager and
 * starts ThreadManager. init, called directly or through signIn, then builds or obtains a client,
 * looks up each service by name and registers that same listener on it, so callbacks from all
 * services reach one object. Many static helpers read the volatile instance and first check
 * hasClient, isConnected or isOnline, returning a fixed fallback such as false, null, -1 or an
 * empty array when no usable client exists. signOut signs the client out and schedules a
 * ControllerReleaseTask one second later, while shutdown releases the listener, clears fields and
 * stops ThreadManager. Routing helpers such as sendFile and shouldSendByMms combine contact
 * capability bits with configuration to choose between file transfer and MMS.
 */
package com.meldevo.portal.controllers;

import static com.meldevo.utils.Log.logDebug;
import static com.meldevo.utils.Log.logd;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.st.android.mms.common.PduException;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.media.VideoOutCameraGL20Impl;
import com.meldevo.media.VideoOutCameraGLImpl;
import com.meldevo.media.VideoOutCameraImpl;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.stub.OblafenClientStub;
import com.meldevo.service.mms.MessagingManager;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.OblafenService2;
import oblafen.OblafenSession;
import oblafen.Uri;
import oblafen.avatar.AvatarService;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyListService;
import oblafen.call.CallService;
import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.VideoDevice;
import oblafen.callsetup.VideoOutput;
import oblafen.callsharing.CallSharingService;
import oblafen.chat.RcsGroupChatService;
import oblafen.chat.RcsMessagingService;
import oblafen.config.NetworkConfig;
import oblafen.config.VideoPacketLossHelper;
import oblafen.core.AbstractOblafenConnector;
import oblafen.diagnostics.DiagnosticReporter;
import oblafen.ft2.FileTransferService;
import oblafen.gaming.GamingService;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryService;
import oblafen.im.InstantMessagingService;
import oblafen.location.LocationService;
import oblafen.poc.PocService;
import oblafen.presence.PresenceService;
import oblafen.provisioning.ProvisioningManager;
import oblafen.session.SessionService;
import oblafen.sharing.ServiceRegistrationListener;
import oblafen.snas.SnasService;
import oblafen.telephony.TelephonyService;
import oblafen.testing.TestRunner;
import oblafen.voicemail.VoicemailService;

/**
 * Utility class that helps to work with Oblafen service.
 */
public class OblafenController
{
    /**
     * Whether the stub client is used instead of a real Oblafen client.
     */
    public static boolean useStubClient = false;

    /**
     * Written only under the class lock in getInstance and shutdown, but read without a lock by
     * the static helpers, so volatile makes a newly published or cleared controller visible to
     * those readers.
     */
    private static volatile OblafenController instance;

    private final int initialState = -1;

    /**
     * The single callback object registered on every service in init and on VoiceCallHandler;
     * release releases it and sets it to null, so getListener returns null afterwards.
     */
    private ListenerManager listener;
    
    /** Oblafen client */
    OblafenClient oblafenClient;
    
    private BuddyListService buddyListService;

    private AvatarService avatarService;
    private DiagnosticReporter statisticsService;

    private InstantMessagingService imService;
    
    private RcsMessagingService messagingService;
    private RcsGroupChatService groupChatService;

    private TelephonyService telephonyService;
    private ServiceRegistrationListener communitiesService;

    private VoicemailService voicemailService;

    private PocService pocService;
    private GamingService gamingService;
    private SnasService snasService;
    private PresenceService contactService;
    private HistoryService historyService;

    private SessionService sessionService;
    private TestRunner probeService;
    
    private LocationService locationService;
    private VideoDevice mediaService;
    private CallService videoShareService;
    private FileTransferService ft2Service;
    
    private CallSharingService callPlusService;
    
	private ProvisioningManager provisioningService;
	/**
	 * Cancelled by signOut and by release; only release also clears the reference.
	 */
	private IdleDetectionTask pendingTimer;
    /**
     * The last idle value handed to the buddy list service, so that setIdle can skip calls that
     * would repeat it.
     */
    private boolean idle = false;
    // true while one of the app's activities is shown
    private boolean foreground = false;
    
    /**
     * Once set by setOblafenClientProvider, createOblafenClient takes the client from the provider
     * instead of building one, unless useStubClient is set.
     */
    private boolean usingExternalClient = false;
    /**
     * Computed on the first non-stub, non-external client creation and reused by later creations
     * of this controller.
     */
    private String avatarThumbFolder;
    
    /**
     * The source of the client when usingExternalClient is true; it is read only in
     * createOblafenClient.
     */
    OblafenService2 oblafenClientProvider;
    
    /**
     * flag indicating that we have taken the user initiated registration period and saved it
     */
    private boolean reRegisterSaved = false;
    
    /**
     * the user initiated registration period
     */
    private int reRegisterPeriod = 0;

    /**
     * Private so that getInstance is the only way to create the controller; the ThreadManager
     * started here is stopped by release, which shutdown calls.
     */
    private OblafenController()
    {
        logd("OblafenController: <constructor>");
        listener = new ListenerManager();
        
        ThreadManager.initialize();
    }

    /**
     * Release instance.
     */
    public static synchronized void shutdown()
    {
        // Resetting the stub flag here means the next controller builds a real or external client
        // unless a caller sets the flag again.
        useStubClient = false;
        if ( instance != null )
        {
            // release runs before the field is cleared, so helpers that read instance during
            // release still see this controller.
            instance.release();
            instance = null;
        }
    }

    public static void requireConnected() throws PortalErrorException
    {
        // Requires connection state 2 exactly; state 6, which isOnline accepts, still throws
        // PortalErrorException.
        if ( !OblafenController.isConnected() ){
            throw new PortalErrorException();
        }
    }
    
    /**
     * Indicates is Oblafen client is available.
     *
     * @return
     */
    public static boolean hasClient()
    {
        // Checks only that a client object exists, not its connection state; a signed-out client
        // still counts.
        return instance != null && instance.oblafenClient != null;
    }

    /**
     * Indicates whether Oblafen client is in ONLINE state.
     *
     * @return
     */
    public static boolean isConnected()
    {
        // Reads the volatile field once into a local, so a shutdown running at the same time
        // cannot turn the second dereference into a null access.
        OblafenController current = instance;
        OblafenClient client = current == null ? null : current.oblafenClient;
        // Only state 2 counts here, while isOnline also accepts 6; with no controller or no client
        // the result is false.
        return client != null && client.getConnectionState() == 2;
    }

    /**
     * Indicates whether Oblafen client is in one of the connected states (2 or 6).
     *
     * @return
     */
    public static boolean isOnline()
    {
        boolean flag = false;
        if ( hasClient() )
        {
            // getConnectionState is read once, so both comparisons test the same value even if the
            // state changes meanwhile.
            int state = instance.oblafenClient.getConnectionState();
            flag = state == 2 || state == 6;
        }

        return flag;
    }

    public static OblafenClient getOblafenClient() {
        return (instance == null) ? null : instance.oblafenClient;
    }
    
    /**
     * Get singleton instance.
     *
     * @return Instance
     */
    public static synchronized OblafenController getInstance()
    {
        // Lazy creation under the class lock, so concurrent first callers get the same controller.
        if ( instance == null )
        {
            instance = new OblafenController();
        }
        return instance;
    }

    /**
     * Free resources.
     */
    private void release()
    {
        logd( "OblafenController: release" );
        // The pending timer is cancelled first so that no scheduled idle check runs against a
        // controller whose fields are being cleared.
        if ( pendingTimer != null )
        {
            pendingTimer.cancel();
            pendingTimer = null;
        }
        // Only these references and the listener are cleared; the other service fields keep their
        // values, but shutdown drops the whole controller right after.
        oblafenClient = null;
        buddyListService = null;
        if ( listener != null )
        {
            listener.release();
        }
        listener = null;

        imService = null;
        communitiesService = null;
        pocService = null;
        gamingService = null;
        avatarService = null;
        statisticsService = null;

        messagingService = null;
        provisioningService = null;
        
        // Pairs with ThreadManager.initialize in the constructor.
        ThreadManager.shutdown();
    }

    /**
     * Get contact service.
     */
    public PresenceService getContactService()
    {
        return contactService;
    }

    /**
     * Get service by name.
     */
	public OblafenSession getService( String pServiceName )
			throws OblafenException{
		logd("OblafenController: getService(...) oblafenClient = "
				+ oblafenClient + " IMServiceSDK =" + oblafenClientProvider);
		// Returns null rather than throwing when no client has been created yet; init uses this
		// path for the contact service.
		return (oblafenClient == null) ? null : oblafenClient.getService(pServiceName);
	}

    /**
     * Get singleton listener manager.
     *
     * @return
     */
    public ListenerManager getListener()
    {
        return listener;
    }

    /**
     * @return   The avatar service
     */
    public AvatarService getAvatarService() {
        return avatarService;
    }
    
    /**
     * Initialize.
     * 
     * @throws OblafenException
     */
    public void init( NetworkConfig pNetworkConfiguration ) throws OblafenException
    {
        // Instance creation.
        createOblafenClient( pNetworkConfiguration );

        // Connection state watchdog.
        oblafenClient.addConnectionStateListener( listener );

        // Buddy list service.
        buddyListService = (BuddyListService) oblafenClient.getService( "buddylist" );
        // The buddylist, ContactManagementService, im, history, ft2 and ProvisioningManager
        // services are dereferenced without null checks, so init requires each of them; if one
        // lookup returns null, a NullPointerException stops init partway with the earlier fields
        // already set.
        buddyListService.addBuddyListListener( listener );

        // Fetched through getService, which logs the client and provider first; the listener is
        // registered like the others.
        contactService = (PresenceService) getService( "ContactManagementService" );
        contactService.addListener( listener );
       
        // Instant message service.
        imService = (InstantMessagingService) oblafenClient.getService( "im" );
        imService.addInstantMessageListener( listener );
        imService.addSessionListener( listener );
        imService.addIsComposingListener( listener );
               
        // separate service for RCS-e messaging service
        messagingService = (RcsMessagingService) oblafenClient.getService( "chat" );
        // Services from here on are null-checked, so a client that does not offer chat, groupchat,
        // callplus, communities, poc, gaming, sessionService, videoshare or telephony still
        // initializes and the matching getter returns null.
        if( messagingService != null )
        {
            messagingService.addInstantMessageListener( listener );
            messagingService.addIsComposingListener( listener  );
        }
        
        // Group chat service.
        groupChatService = (RcsGroupChatService) oblafenClient.getService( "groupchat" );
        if( groupChatService != null )
        {
            groupChatService.addGroupChatListener( listener );
        }

        callPlusService = (CallSharingService) oblafenClient.getService( "callplus" );
        if( callPlusService != null )
        {
            callPlusService.addListener( listener );
        }
        
        // Communities service.
        communitiesService = (ServiceRegistrationListener) oblafenClient.getService( "communities" );
        if( communitiesService != null )
        {
            // The communities service receives the listener through onSharingServiceAvailable
            // rather than through an add or set listener method.
            communitiesService.onSharingServiceAvailable( listener );
        }

        // Push to talk service.
        pocService = (PocService) oblafenClient.getService( "poc" );
        if( pocService != null )
        {
            pocService.setPocServiceListener( listener );
        }

        // Game service
        gamingService = (GamingService) oblafenClient.getService( "gaming" );
        if( gamingService != null )
        {
            gamingService.setGamingListener( listener );
        }
        
        // Avatar service.
        avatarService = (AvatarService) oblafenClient.getService( "avatar" );

        // Statistics service.
        statisticsService = (DiagnosticReporter) oblafenClient.getService( "statistics" );

        // History service.
        historyService = (HistoryService) oblafenClient.getService( "history" );
        // Registered without a null check, so the history service must be present.
        historyService.addListener( listener );
        
        // Session service.
        sessionService = (SessionService) oblafenClient.getService( "sessionService" );
        if ( sessionService != null )
        {
            sessionService.addSessionServiceListener( listener );
        }
        
        // Voicemail service.
        voicemailService = (VoicemailService) oblafenClient.getService( "voicemail" );

        // SNAS service.
        snasService = (SnasService) oblafenClient.getService( "snas" );

        // Media service.
        mediaService = (VideoDevice) oblafenClient.getService( "media" );
        
        // Video share service.
        videoShareService = (CallService) oblafenClient.getService( "videoshare" );
        if ( videoShareService != null )
        {
            videoShareService.addVideoShareListener( listener );
        }
        
        ft2Service = (FileTransferService) oblafenClient.getService( "ft2" );        
        // Registered without a null check; sendImageShare and sendFile also use this service
        // directly.
        ft2Service.addListener( listener );

        // Provisioning service.
        provisioningService = (ProvisioningManager) oblafenClient.getService( "ProvisioningManager" );
        logd( "OblafenController: init : provisionManger: ", provisioningService );
        // The provisioning manager is logged before use, and a missing one fails at addListener.
        provisioningService.addListener( listener );
        
        telephonyService = (TelephonyService) oblafenClient.getService( "telephony" );
        if( telephonyService != null )
        {
            telephonyService.addTelephonyServiceListener( listener );
        }
        
        // The voice call handler singleton gets the same listener as the Oblafen services.
        VoiceCallHandler.getInstance().addSessionListener( listener );
        probeService = (TestRunner) oblafenClient.getService( "probe" );
        locationService = (LocationService) oblafenClient.getService( "location" );
        
        // Reached only when every required service was present and every registration succeeded.
        logd( "OblafenController: init: done" );
    }

    /**
     * Use the client supplied by an external provider.
     * @param   oblafenClientProvider  The oblafen provider
     */
    public void setOblafenClientProvider(OblafenService2 oblafenClientProvider) {
        // The current client is dropped, so the next signIn sees a null client and runs init,
        // which then takes the client from this provider.
        usingExternalClient = true;
        this.oblafenClientProvider = oblafenClientProvider;
        oblafenClient = null;
    }
    
    /**
     * Get 'provisioning service'.
     * 
     * @return
     */
    public ProvisioningManager getProvisioningService()
    {
        return provisioningService;
    }
    
    /**
     * Initialize Oblafen client.
     * 
     * @throws OblafenException
     */
    private void createOblafenClient( NetworkConfig pNetworkConfig ) throws OblafenException
    {
        // The stub flag is checked before the external provider, so a stub is used even after
        // setOblafenClientProvider.
        if ( useStubClient )
        {
            oblafenClient = new OblafenClientStub();
        }
        else if ( usingExternalClient )
        {
            try
            {
                // Any exception from the provider, unchecked ones included, is wrapped below; a
                // provider that returns null without throwing leaves oblafenClient null, and the
                // next line in init then fails.
                oblafenClient = oblafenClientProvider.getOblafenClient();
                logd( "OblafenController: createOblafenClient: oblafenClient=", oblafenClient );
            }
            catch ( Exception e )
            {
                // Any provider failure, unchecked ones included, surfaces as OblafenException code
                // 8, the same code createClient uses.
                throw new OblafenException( 8, e );
            }
        }
        else
        {
            // The portal_mode and Avatar.ThumbFolder keys are written into the caller's
            // NetworkConfig, which then goes to createClient and from there to init.
            pNetworkConfig.set( "portal_mode", "on" );
            // Resolved only once per controller; later creations reuse the same path with its
            // trailing slash.
            if ( avatarThumbFolder == null )
            {
                // the app's private "thumbs" folder, as the service uses
                avatarThumbFolder = UIController.getAppContext().getDir( "thumbs", Context.MODE_PRIVATE ).getAbsolutePath() + "/";
            }
            pNetworkConfig.set( "Avatar.ThumbFolder", avatarThumbFolder );
            
            // The port defaults to 0 when oblafen_domain_port is absent, and the NAT argument is
            // passed as null.
            oblafenClient = createClient( pNetworkConfig.get( "oblafen_domain" ), 
                                        pNetworkConfig.getInt( "oblafen_domain_port", 0 ),
                                        pNetworkConfig.get( "oblafen_proxy" ), 
                                        null, pNetworkConfig );    
        }
        
    }

    private OblafenClient createClient( String pDomain, int pPort, String pProxy, String pNat, NetworkConfig pNetworkConfig ) throws OblafenException
    {
        AbstractOblafenConnector lOblafenClient = null;
        try
        {
            Context context = UIController.getAppContext();
            // Only the constructor is inside the try, so a failure to construct OblafenClientImpl,
            // or to get the app context, becomes OblafenException code 8 after its stack trace is
            // printed.
            lOblafenClient = new OblafenClientImpl( context );
        }
        catch ( Exception exception )
        {
            exception.printStackTrace();
            throw new OblafenException( 8, exception );
        }
        // Runs outside the try, so a OblafenException from init propagates unchanged instead of
        // being rewrapped.
        lOblafenClient.init( pDomain, pPort, pProxy, pNat, pNetworkConfig );
                                                
        return lOblafenClient;
    }

    /**
     * 
     * @param pUser
     * @param pPassword
     * @param pRealm
     * @throws OblafenException
     */
    public void signIn( NetworkConfig pNetworkConfig, String pUser, String pPassword, String pRealm ) throws OblafenException
    {
        // getConnectionState reports 5 when there is no client, and state 5 is handled here like a
        // missing client: the old client is dropped and init builds a fresh client with all its
        // services.
        if ( oblafenClient == null || oblafenClient.getConnectionState() == 5 )
        {
            oblafenClient = null;
            // init registers the listener again on the new client's services; an exception from
            // init leaves oblafenClient as whatever createOblafenClient managed to set.
            init( pNetworkConfig );
        }
        // Identity is set after init, so it applies to the newly created client as well as to a
        // reused one.
        oblafenClient.setUserIdentity( pUser, pPassword, pRealm );       
        oblafenClient.signIn();
    }

    /**
     * Get session service.
     * 
     * @return
     */
    public SessionService getSessionService()
    {
        return sessionService;
    }
    
    SignOutSignInTask wifiCallingGuard;

    /**
     * Sign out the Oblafen client and schedule the follow-up task.
     */
    public void signOut()
    {
        // With no client nothing happens, and no release task is scheduled.
        if ( oblafenClient != null )
        {
            try
            {
                logd( "OblafenController: signOut ..." );
                long startTime = System.currentTimeMillis();
                // The elapsed time logged below covers only this call and the timer cancel.
                oblafenClient.signOut();
                // The timer is cancelled but its reference is kept; release clears it later.
                if ( pendingTimer != null )
                {
                    pendingTimer.cancel();
                }
                logd( "OblafenController: signOut done: ", System.currentTimeMillis() - startTime, "ms" );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
            finally
            {
                // In finally, so the release task is scheduled one second later whether or not
                // signOut threw.
                TaskScheduler.getInstance().schedule( new ControllerReleaseTask( this ), 1000L );
            }
        }
    }

    /**
     * @return connection state of the client, 5 if there is no client
     */
    public int getConnectionState()
    {
        // 5 is the same value signIn treats as "needs a new client", so a missing client and a
        // client in state 5 look the same to callers.
        return oblafenClient == null ? 5 : oblafenClient.getConnectionState();
    }
     
    /**
     * Publish using oblafen Client.
     */
    public void publishMyPresence()
    {
        logd( "OblafenController: publishMyPresenceAsIs" );
        // Requires init to have set buddyListService; before that this throws
        // NullPointerException.
        buddyListService.publishMyPresence();
    }
    
    /**
     * 
     * Builds snas headers based on the service
     *
     * @param   serviceId  snas service Id
     * @return The corresponding string snas service
     */
    HashMap buildSnasHeaders(int serviceId) 
    {
        // Only ids 0, 1 and 2 yield a name; any other id gives null.
        String serviceSnas = getSnasServiceName(serviceId);

        // A raw map is returned; when the id has no name the map stays empty and no header is
        // added.
        HashMap headers = new HashMap();
        if (serviceSnas != null) {
            headers.put("X-SNAS-Service", serviceSnas);
            logd("OblafenController: sendMessage: X-SNAS-Service: ", serviceSnas);
        }
        return headers;
    }

    /**
     * Send message to contact.
     * 
     * @param pContactUri
     * @param pMessageText
     * @throws OblafenException
     */
    public void sendMessage(String pContactUri, String pMessageText, int serviceId, boolean useLockedMessageId )
            throws OblafenException {
        // Any id above -1 takes the byte path with SNAS headers. Ids without a name, such as 3,
        // still take this path with an empty header map. Every failure on this path, including a
        // null message text, becomes OblafenException code 3. Ids of -1 or below use the plain-text
        // overload.
        if ( serviceId > -1 ) 
        {
            try {
                // Headers are built inside the try, so any failure here also becomes
                // OblafenException code 3.
                HashMap headers = buildSnasHeaders(serviceId);
                // The text is encoded as UTF-8 bytes to match the content type declared on the
                // next line.
                imService.sendMessage(pContactUri, pMessageText.getBytes("UTF-8"),
                        "text/plain;charset=UTF-8", headers,  useLockedMessageId );
            } catch (Exception e) {
                throw new OblafenException(3, e);
            }
        } else {
            // This overload is outside the try, so its OblafenException propagates unchanged and a
            // null imService throws NullPointerException.
            imService.sendMessage(pContactUri, pMessageText, useLockedMessageId);
        }

        // Reached only when the send did not throw; the report is skipped when the client offers
        // no statistics service.
        if ( statisticsService != null )
        {
            statisticsService.report( 2, "portal" );
        }
        
    }
    
    /**
     * Retrieves the corresponding service string based on its id.
     *
     * @param serviceId  snas service Id
     * @return             The corresponding string snas service
     */
    public static String getSnasServiceName(int serviceId) 
    {
        String serviceSnas = null;
        // FACEBOOK=0, NONE=-1 , TWITTER=2 , GOOGLE=1
        if (serviceId == 0) {
            serviceSnas = "facebook";
        } else if (serviceId == 1) {
            serviceSnas = "google";
        } else if (serviceId == 2) {
            serviceSnas = "twitter";
        } else {
            serviceSnas = null;
        }
        // For example, getSnasServiceName(2) gives "twitter", while 3 or -1 gives null.
        return serviceSnas;
    }
    
    /**
     * Get myself buddy.
     *
     * @return
     */
    public Buddy getMyself()
    {
        // Safe to call before init; returns null until the buddy list service is set.
        return buddyListService == null ? null : buddyListService.getMyself();
    }    
    
    /**
     * Gets local user URI.
     * 
     * @return
     */
    public String getLocalUserUri()
    {
        return oblafenClient == null ? null : oblafenClient.getLocalUserUri();
    }
    
    /**
     * Set whether the app is shown (one of its activities is current).
     *
     * @param isForeground
     */
    public void setForeground(boolean isForeground)
    {
        logd( "OblafenController: setForeground: ", String.valueOf( isForeground ) );
        // Only stores the flag; this method does not change the re-register period, which
        // onForegroundChanged handles.
        foreground = isForeground;
    }

    public boolean isForeground()
    {
        return foreground;
    }

    /**
     * @return <code>true</code> if the configuration turns the app's own outgoing call tone off
     * (the network plays the ringback)
     */
    public static boolean isOutgoingSoundSuppressed()
    {
        // hasClient is checked first because isConfigEqual dereferences the client; the comparison
        // is exact and case-sensitive, so "TRUE" does not count.
        return hasClient() && instance.isConfigEqual( "SUPPRESS_OUTGOING_CALL_SOUND", "true" );
    }

    /**
     * Set idle state.
	 * 
     * @param isIdle
     */
    public void setIdle(boolean isIdle)
	{
        // Repeated calls with the same value do nothing, so only changes are published.
        if ( isIdle != idle )
        {
            try
            {
        		// The field is updated before publishing, so if the publish below throws, the new
        		// value is still recorded and the same value will not be retried.
        		idle = isIdle;
                // The idle start is the current time when going idle and -1 when leaving idle.
                long idleSince = isIdle ? System.currentTimeMillis() : -1;
        		buddyListService.setUserIdle( idle, idleSince );
        	}
            catch ( Throwable t )
        	{
                // Any Throwable is logged and swallowed, including a NullPointerException when
                // buddyListService is not yet set.
                Log.logStackTrace( t, "OblafenController: setIdle: failed to publish idle" );
            }
    	}
	}
	
    /**
     * Get buddy list service.
     *
     * @return
     */
    public BuddyListService getBuddyListService()
    {
        return buddyListService;
    }    
    
    /**
     * Set client settings by name.
     * 
     * @param pSettingName Setting name.
     * @param pSettingValue Setting value. 
     */
    public void setSetting( String pSettingName, String pSettingValue )
    {
        logd( "OblafenController: setSetting: name=", pSettingName, ", value=", pSettingValue );
        // Requires a client; before init this throws NullPointerException.
        oblafenClient.setConfig( pSettingName, pSettingValue );
    }

    public OrientationListener getVideoInCamera()
    {
        // false asks the media service for a normal video-in camera, while getVideoInCameraPreview
        // passes true for the preview one.
        return getMediaService().createVideoInCamera( false );
    }

    public OrientationListener getVideoInCameraPreview()
    {
        return getMediaService().createVideoInCamera( true );
    }

    public VideoOutput getVideoOutCamera(boolean isPreview)
    {
        // 0 selects the plain implementation, 1 the GL one and 2 the GL20 one; any other value
        // throws IllegalArgumentException.
        final int resultInt = CameraSwitcher.isUseOpenGLVideOut( isPreview );
        VideoOutput videoOutputImpl = null;
        if ( resultInt == 1)
        {
            videoOutputImpl = VideoOutCameraGLImpl.getCurrentInstance();
        }
        else if (resultInt == 0)
        {
            videoOutputImpl = VideoOutCameraImpl.getCurrentInstance();
        }
        else if (resultInt == 2)
          // GL20
        {
          videoOutputImpl = VideoOutCameraGL20Impl.getCurrentInstance();
        }
        else
        {
          throw new IllegalArgumentException( "unexpected video out type" + resultInt );
        }

        // When the chosen implementation has no current instance, a new camera comes from the
        // media service; for example, type 2 with no GL20 instance gives
        // createVideoOutCamera(isPreview).
        if ( videoOutputImpl == null )
        {
            videoOutputImpl = createVideoOutCamera( isPreview );
        }

        return videoOutputImpl;
    }

    public VideoOutput createVideoOutCamera(boolean isPreview)
    {
        return getMediaService().createVideoOutCamera( isPreview );
    }

    /**
     * Get media service.
     *
     * @return
     */
    public VideoDevice getMediaService()
    {
        return mediaService;
    }

    /**
     * Get instant messaging service.
     *
     * @return
     */
    public InstantMessagingService getImService()
    {
        return imService;
    }    
    
    /**
     * Checks IM_CAP_ALWAYS_ON config
     * @return <code>true</code> if IM_CAP_ALWAYS_ON equal to 1
     */
    public boolean isImAlwaysOn()
    {
        // Only the exact string "1" counts; a missing value or no client gives false.
        return oblafenClient == null ? false : "1".equals( oblafenClient.getConfig( "IM_CAP_ALWAYS_ON" ) );
    }
    
    /**
     * Checks OVERRIDE_FT_HTTP_CAP_ALWAYS_ON config
     * @return <code>true</code> if OVERRIDE_FT_HTTP_CAP_ALWAYS_ON equal to 1
     */
    public boolean isFtHttpCapsAlwaysOn() 
	{
	    boolean capsAlwaysOn = false;
		if ( oblafenClient != null ) 
		{
			// Reads an override key of its own, not the ftCapAlwaysOn key that isFtCapAlwaysOn
			// reads, and does not check the connection state.
			String OVERRIDE_FT_HTTP_CAP_ALWAYS_ON = oblafenClient
					.getConfig("OverrideOma[APPLICATION/SERVICEPROVIDEREXT/joyn/Messaging/ftHTTPCapAlwaysOn]");
			logd("OblafenController: isFTHTTPCapsAlwaysOn: OVERRIDE_FT_HTTP_CAP_ALWAYS_ON = ",
			        OVERRIDE_FT_HTTP_CAP_ALWAYS_ON );
			capsAlwaysOn = "1".equals(OVERRIDE_FT_HTTP_CAP_ALWAYS_ON);
		}
		return capsAlwaysOn;
	}
    
    /**
     * Checks OVERRIDE_FT_CAP_ALWAYS_ON config
     * @return <code>true</code> if OVERRIDE_FT_CAP_ALWAYS_ON equal to 1
     */
    public boolean isFtCapsAlwaysOn() 
    {
        boolean capsAlwaysOn = false;
        if ( oblafenClient != null )
        {
            // Like isFtHttpCapsAlwaysOn but for a different override key; only "1" gives true.
            String OVERRIDE_FT_CAP_ALWAYS_ON = oblafenClient.getConfig("OverrideOma[APPLICATION/IM/ftCapAlwaysON]");
            logd("OblafenController: isFTCapsAlwaysOn: OVERRIDE_FT_CAP_ALWAYS_ON = ",
                    OVERRIDE_FT_CAP_ALWAYS_ON);
            capsAlwaysOn = "1".equals(OVERRIDE_FT_CAP_ALWAYS_ON);
        }
        return capsAlwaysOn;
    }

    /**
     * @return The delivery time out in seconds
     */
    public static int getDeliveryTimeoutSeconds() 
    {
        // 300 seconds is used when the client has no value or the value cannot be parsed.
        int timeoutSeconds = 300;

        if ( instance != null && instance.oblafenClient != null )
        {
            try
            {
                String defValue = null;
                // The null default means a missing setting comes back as null or empty, and both
                // keep the 300-second default.
                String deliveryTimeout = instance.oblafenClient.getOmaAcsConfig(
                        "APPLICATION/SERVICEPROVIDEREXT/joyn/Messaging/deliveryTimeout", defValue );
                if ( deliveryTimeout != null && deliveryTimeout.length() > 0 )
                {
                    // For example "120" gives 120, while "abc" throws NumberFormatException, which
                    // is caught below and leaves 300.
                    timeoutSeconds = Integer.parseInt( deliveryTimeout );
                }
            }
            catch ( Exception exception )
            {
                exception.printStackTrace();
            }
        }
        else
        {
            // Without a client the result is -1 rather than the 300-second default.
            timeoutSeconds = -1;
        }

        return timeoutSeconds;
    }
    /**
     * Evaluates the messagingUX OMA ACS setting against the given default value.
     * 
     * @param pDefaultValue the default value
     */
    public static boolean isMessagingUxAllowed( boolean pDefaultValue )
	{
	    boolean ret = false;
		
	    // With a client, an empty or missing setting returns false when pDefaultValue is true, a
	    // value of "1" also returns false, and any other value, or a read failure, falls through
	    // to pDefaultValue. Without a client the result is the inverse of pDefaultValue.
	    if ( instance != null && instance.oblafenClient != null )
	    {
		    try
			{
				String defValue = null;
				String messagingAllowed = instance.oblafenClient.getOmaAcsConfig(
				        "APPLICATION/SERVICEPROVIDEREXT/joyn/UX/messagingUX", defValue );
				if ( ( messagingAllowed == null ) || ( messagingAllowed.length() == 0 ) )
				{
					if ( pDefaultValue )
					{
						return ret;
					}
				}
				
				if ( "1".equals( messagingAllowed ) )
				{
				    return ret;
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		    ret = pDefaultValue;
		}
		else
		{
            ret = !pDefaultValue;
		}
	    
	    return ret;
	}

    /**
     * Checks if specified History Entry is expired or not
     */
    public static boolean isExpired(HistoryEntry historyEntry)
    {
        boolean isExpired = false;
        if ( historyEntry != null )
        {
            // Entries with error code 10 never count as expired, and neither do entries whose type
            // is not a call.
            int errorCode = historyEntry.errorCode;
            if ( errorCode != 10
                    && historyEntry.type == HistoryEntry.TYPE_CALL )
            {
                // only outgoing entries without the excluded flags
                if ( historyEntry.isOutgoing
                        && historyEntry.extraFlags != 128
                        && historyEntry.extraFlags != 1
                        && historyEntry.extraFlags != 2
                        && historyEntry.extraFlags != 4096 )
                {
                    // Seconds are converted to milliseconds; with the default 300 s the limit is
                    // 300000 ms, so an entry stamped 400000 ms ago is expired while one stamped
                    // 200000 ms ago is not.
                    int timeout = getDeliveryTimeoutSeconds() * 1000;
                    long now = System.currentTimeMillis();
                    if ( ( now - historyEntry.timestamp ) > timeout )
                    {
                        isExpired = true;
                    }
                }
            }
        }
        
        return isExpired;
    }
    /**
     * Checks config, which was defined by string
     * @return <code>true</code> if config defined by string equal <code>pValue</code>
     */
    public boolean isConfigEqual( String pConfigName, String pValue )
    {
        // Requires a client, since oblafenClient is dereferenced without a check; a non-null
        // pValue is also required.
        return pValue.equals( oblafenClient.getConfig( pConfigName ) );
    }
    
    /**
     * Get config
     * @param name
     * @return
     */
    public String getConfig( String name )
    {
        return oblafenClient == null ? null : oblafenClient.getConfig(name);
    }
    
    /**
     * Get config
     * @param name
     * @return
     */
    public String getOmaAcsConfig( String name, String defValue )
    {
        // Without a client this returns null, not defValue.
        return oblafenClient == null ? null : oblafenClient.getOmaAcsConfig(name, defValue);
    }

    /**
     * Check if "Oblafen options" are disabled
     * @return true when oblafen_options_enabled = false
     */
    public boolean isOblafenOptionsOff()
    {
        boolean isOff = false;
        
        if( isOnline() )
        {
            // Only an explicit "false", in any letter case, turns the options off; a missing
            // value, or a connection state other than 2 or 6, gives false.
            isOff = "false".equalsIgnoreCase( oblafenClient.getConfig( "oblafen_options_enabled" ) );
        }
        return isOff;
    }

 	/**
	 * Map parameter <FT_ALWAYS_ON>.
	 * @return whether ftCapAlwaysOn is 1 while online
	 */
    public boolean isFtCapAlwaysOn()
    {
        // Reads the plain ftCapAlwaysOn key, not the override keys; used by sendFile for its 2048
        // capability check.
        return isOnline() ? "1".equals( getConfig( "ftCapAlwaysOn" ) ) : false;
    }

    public RcsMessagingService getMessagingService()
    {
    	return messagingService;
    }
    
    public CallSharingService getCallPlusService() 
    {
    	return callPlusService;
    }

    public RcsGroupChatService getGroupChatService()
    {
        return groupChatService;
    }

    public TelephonyService getTelephonyService() {
        return telephonyService;
    }

    public CallService getVideoShareService()
    {
        return videoShareService;
    }

    public FileTransferService getFt2Service()
    {
        return ft2Service;
    }
    
    /**
     * @return The voicemail uri
     */
    public String getVoicemailUri()
    {
        // Returns null when there is no client or the key is unset.
        return getConfig( "voicemail_uri" );
    }

    /**
     * @param      pServiceCap  capability descriptor
     * @return     Client supports the service capabilty
     */
	public boolean hasServiceCap(int pServiceCap) {
		if (buddyListService != null) {
			// Checks this client's own capabilities through its own URI, not a contact's; missing
			// service or URI gives false.
			Uri uri = buddyListService.getMyselfUri();
			if (uri != null) {
				return uri.hasServiceCap(pServiceCap);
			}
		}
		return false;
	}
    
    public int getIntegerConfig( String pConfigKey, int pDefaultValue )
    {
        int intValue = pDefaultValue;
        try 
        {
            // A missing client or key keeps the default; a non-numeric value throws inside the try
            // and also keeps the default.
            final String sValue = oblafenClient ==  null ? null : oblafenClient.getConfig( pConfigKey );
            if ( sValue != null ) 
            {
                // For example, "250" gives 250, while "2.5" or "" throws NumberFormatException and
                // the default is returned.
                intValue = Integer.parseInt( sValue );
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        
        logd( "OblafenController: getIntegerConfig: " + pConfigKey + "=" + intValue );
        
        return intValue;
    }
    
    private boolean getBooleanConfig( String pConfigKey, String pTrueValue, boolean pDefaultValue )
    {
        boolean boolValue = pDefaultValue;
        try 
        {
            // There is no null check here; with no client the NullPointerException is caught below
            // and the default is returned.
            final String sValue = oblafenClient.getConfig( pConfigKey );
            if ( sValue != null ) 
            {
                // The match ignores letter case, so with pTrueValue "1" only "1" is true, and any
                // other present value, such as "0" or "yes", is false.
                boolValue = pTrueValue.equalsIgnoreCase( sValue );
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        
        logd( "OblafenController: getBooleanConfig: " + pConfigKey + "=" + boolValue );
        
        return boolValue;
    }
    
    /** The warning size for a file transfer */
    public long getFtWarnSizeBytes()
    {
        // The config is in KiB and multiplied as a long, so large values do not overflow int; for
        // example, 2048 gives 2097152 bytes. A missing value gives 0.
        return 1024L * getIntegerConfig( "RCS.FT_WARN_SIZE", 0 );
    }

    /** The max size of the file transfer */
    public long getFtMaxSizeBytes()
    {
        return 1024L * getIntegerConfig( "RCS.MAX_SIZE_FILE_TR", 0 );
    }

    /** The max size of the image share */
    public long getImageShareMaxSize()
    {
        // Unlike the two file-transfer sizes above, this value is returned as read, without
        // scaling by 1024.
        return getIntegerConfig( "RCS.MAX_SIZE_IMAGE_SHARE", 0 );
    }
    
    /**
     * Get the maximum allowed chat message size
     * @param isGroup <true> for group chats, <false> for 1-to-1
     * @return maximum allowed chat message size
     */
    public static int getMaxSizeForChat( boolean isGroup, boolean isUnlimited )
    {
        // 500 applies when there is no controller; isUnlimited takes priority and gives 2000 even
        // without one.
        int sizeLimit = 500;
        
        if( isUnlimited )
        {
            sizeLimit = 2000;
        }
        else if( instance != null )
        {
            // Each key falls back to 500 if missing, unparsable or when the controller has no
            // client.
            sizeLimit = isGroup ? instance.getIntegerConfig( "RCS.MAX_SIZE_1_TO_M", 500 )
                                : instance.getIntegerConfig( "RCS.MAX_SIZE_1_TO_1", 500 );
        }
        
        return sizeLimit;
    }
    
    /**
     * @return maximum size of the IM AdhocGroup chat
     */
    public int getMaxAdhocGroupSize()
    {
        return getIntegerConfig( "max_adhoc_group_size", 100 );
    }
    
    /**
     * Checks whether the warning for the file transfer should be shown:
     * <RCS.IM_WARN_SF>=1, IM capability is always on, the remote party lacks
     * capability 64 and has capability 2048.
     * @return whether the warning for the file transfer should be shown
     */
    public boolean isFileWarningApplicable( Uri pUri )
    {
        boolean isApplicable = false;

        if ( oblafenClient != null )
        {
            // The checks short-circuit left to right, so pUri is dereferenced only once both the
            // RCS.IM_WARN_SF flag and IM always-on are true; it must then be non-null.
            isApplicable = getBooleanConfig( "RCS.IM_WARN_SF", "1", false ) && isImAlwaysOn()
                            && !pUri.hasServiceCap( 64 ) && pUri.hasServiceCap( 2048 );
        }
        
        return isApplicable;
    }
    
    /** Returns true if we're eligible for sending or receiving videos */
    public boolean isVideoCapable() 
    {
        // Only bit 1 of the video caps is tested; requires buddyListService to be set.
        return ( buddyListService.getMyVideoCaps() & 1 ) != 0;
	}

    /**
     * Checks the configuration parameter RCS.IM_SESSION_START.
     * @return <code>true</code> if IM_SESSION_START value equals to <code>pStartValue</code>
     */
    public  boolean matchesImSessionStart(int pStartValue)
    {
        // A missing or unparsable value compares as 0, so matchesImSessionStart(0) is also true
        // when the key is absent.
        return getIntegerConfig( "RCS.IM_SESSION_START", 0 ) == pStartValue;
    }
    
	public static int[] getPreferredVideoResolution(Context context) 
	{
		int[] videoDimensions = null;
		try 
		{
            // The user choice is a "WxH" string, "auto" or absent; both "auto" and absent fall
            // back to the media service's recommendation.
            String userSelectedRes = PortalPreferences.getInstance().get( "VIDEO_CALL_PREFERRED_RESOLUTION" );
            logDebug("OblafenController: getPreferredVideoResolution: userSelectedRes=", userSelectedRes);

            if ("auto".equals(userSelectedRes)) 
            {
				userSelectedRes = null;
			}

			// The recommendation is fetched even when the user chose a size, because it is also
			// logged; with no media service this throws and the default resolution is returned.
			String recommendedRes = OblafenController.getInstance()
					.getMediaService().getRecommendedVideoResolution();
			if (userSelectedRes == null) 
			{
				userSelectedRes = recommendedRes;
			}
			logDebug("OblafenController: getPreferredVideoResolution: res=",
					userSelectedRes, ", recommendedRes=", recommendedRes);

			// if SDK is 11+, check for mobile data connection
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			{
				final int networkType = NetworkAccessHelper.getConnectionMobileDataType(context);
				// The downgrade applies only to a positive mobile data type other than LTE, and
				// only on SDK 11 or later.
				if (networkType > 0 && networkType != TelephonyManager.NETWORK_TYPE_LTE) 
				{
					// connected to mobile data
					if ("640x480".equals(userSelectedRes)) 
					{
						logDebug("OblafenController: getPreferredVideoResolution: connected to mobile data ",
								networkType, " therefore downgrade to QVGA");
						// Only 640x480 is downgraded; for example, the user choice "640x480" on a
						// non-LTE mobile connection becomes "320x240" and yields {320, 240}, while
						// "1280x720" is kept.
						userSelectedRes = "320x240";
					}
				}
			}

			if (userSelectedRes != null) 
			{
				final int index = userSelectedRes.indexOf('x');
				// The separator must come after at least one character; "x480" has index 0 and
				// falls to the default, and a non-numeric part throws and is caught.
				if (index > 0) 
				{
					String w = userSelectedRes.substring(0, index);
					String h = userSelectedRes.substring(index + 1);
					videoDimensions = new int[] { Integer.parseInt(w),
							Integer.parseInt(h) };
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		// return the default resolution if nothing else specified
		if (videoDimensions == null) 
		{
			// Used whenever no size was parsed, including after an exception.
			videoDimensions = VideoPacketLossHelper.DEFAULT_VIDEO_RESOLUTION;
		}
		return videoDimensions;
	}
    
    /** Check FT received file auto accept setting (RCS.FT_AUTO_ACCEPT config) */
    public static boolean isFtAutoAccept()
    {
        OblafenClient client = OblafenController.getOblafenClient();
        if( client != null )
        {
            final String value = client.getConfig( "RCS.FT_AUTO_ACCEPT" );
            // With a client, a missing setting means auto-accept is on, and a set value must equal
            // "1" in any case; with no client the result is false.
            return value == null ? true : "1".equalsIgnoreCase( value );
        }
        return false;
    }

    /**
     * CoolVoice feature is enabled on backend.
     * @return
     */
    public static boolean isCoolVoiceEnabled()
    {
        OblafenClient client = OblafenController.getOblafenClient();
        if( client != null )
        {
            try
            {
                // Exceptions from the client are printed and the method reports false.
                return client.isCoolVoiceEnabled();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        
        return false;
    }

    /**
     * CoolVoice configured to use VOIP as call transport. 
     * 
     * @return
     */
    public static boolean isCoolVoiceVoip()
    {
        OblafenClient client = OblafenController.getOblafenClient();
        // Compares the transport key with "VoIP" ignoring case; no client or missing key gives
        // false.
        return (client != null) ? "VoIP".equalsIgnoreCase( client.getConfig( "Vodafone.CoolVoice.csOrIp" ) ) : false;
    }
    
    
    public static boolean isBlockedUri(String uri) {
        OblafenClient client = OblafenController.getOblafenClient();
        if( client != null ) 
        {
            try 
            {                    
                // Looks the chat service up again by name rather than using messagingService; a
                // missing service fails the cast or call and is caught, giving false.
                return ((RcsMessagingService)client.getService("chat")).isBlockedUri(uri);
            } 
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * @param uri
     * @param filePath
     */
    public void sendImageShare(String uri, String filePath) 
    {
        logDebug( "OblafenController: sendImageShare" );
        FileTransferService ftService = getFt2Service();
        // The third argument is true here and false in sendFile; the difference lies inside
        // FileTransferService.
        ftService.addFile(uri, filePath, true);
    }

    /**
     * @param uri
     * @param filePath
     * @return <code>true</code> if the file was sent as MMS
     */
    public boolean sendFile(String uri, String filePath) throws PduException
    {
        // Capabilities are loaded into a new Uri object, and every routing check below reads them.
        Uri uriObject = new Uri(uri);
        ContactHelper.loadServiceCaps(uriObject);
        logDebug("OblafenController: sendFile: to ", uri, ", caps=", uriObject.serviceCaps,
                ", isMmsEnabled = ", BeamApp.getConfig().mmsEnabled);

        boolean isMMS = false;
        // The saved preference is consulted only when the app config enables it; otherwise isMMS
        // stays false.
        if ( BeamApp.getConfig().sendMmsPreferenceEnabled )
        {
            Context context = UIController.getAppContext();

            // Detect whether this is a MMS or a 1to1 chat attachment
            String uriMMS = null;
            // The stored value is the URI of a contact marked for MMS; it counts only when it
            // equals this uri ignoring case and MMS is enabled in the app config.
            uriMMS = PreferencesController.getPreference( context, "USER_PREF_SEND_MMS_KEY", null );

            isMMS = (uriMMS != null && uriMMS.equalsIgnoreCase( uri ) && BeamApp.getConfig().mmsEnabled);

            // Clean the key if it's already been read
            PreferencesController.setPreference( context, "USER_PREF_SEND_MMS_KEY", null );
            logDebug( "OblafenController: sendFile: isMMS ", isMMS, ", remoteUri = ", uri, ", uriMMS.equalsIgnoreCase(remoteUri) = ", uriMMS != null ? uriMMS.equalsIgnoreCase( uri ) : null );
        }

        boolean isSentAsMms = false;
        // Holds the result of isFtCapAlwaysOn, which reads the ftCapAlwaysOn key and is false when
        // offline.
        boolean isFtHttpCapAlwaysOn = isOnline() ? getInstance().isFtCapAlwaysOn() : false;
        // The contact qualifies for file transfer with cap 32, or with cap 8388608 when HTTP
        // transfer is available, or with cap 2048 when ftCapAlwaysOn is 1.
        if (uriObject.hasServiceCap(32)
                || (isFtHttpAvailable() && uriObject.hasServiceCap(8388608))
                || (isFtHttpCapAlwaysOn && uriObject.hasServiceCap(2048))) 
        {

            // Even a transfer-capable contact goes by MMS when the one-shot preference marked this
            // uri for MMS.
            if (!isMMS) 
            {
                logDebug("OblafenController: sendFile: send as FT to ", uri);
                FileTransferService ftService = getFt2Service();
                ftService.addFile(uri, filePath, false);
            } 
            else 
            {
                // MMS recipients are the local form of the uri's user part, not the uri itself.
                String localizedPhone = TimeFormatter.formatToLocalPhoneNumber(new Uri( uri ).getUsername());
                logDebug("OblafenController: sendFile: send as MMS to ", uri, ", localalizedNumber=",
                        localizedPhone);
                ArrayList<String> recipients = new ArrayList<String>();
                recipients.add(localizedPhone);
                // The MMS result is only logged; the method reports true for an MMS attempt
                // whether or not the send succeeded.
                boolean res = MessagingManager.peekInstance().sendMmsToRecipients(
                        recipients, getLocalUserUri(), filePath, null);
                logDebug("OblafenController: sendFile: result=", res);
                isSentAsMms = true;
            }
        } 
        else if( UIController.isMmsEnabled( UIController.getCurrentActivity() ) || isMMS )
        {
            // The fallback for contacts without transfer capability: MMS when the current activity
            // allows it or the preference marked this uri.
            String localizedPhone = TimeFormatter.formatToLocalPhoneNumber( new Uri(uri).getUsername() );
            logDebug( "OblafenController: sendFile: send as MMS to ", uri, ", localalizedNumber=", localizedPhone );

            ArrayList<String> recipients = new ArrayList<String>();
            recipients.add( localizedPhone );
            boolean res = MessagingManager.peekInstance().sendMmsToRecipients( recipients, getLocalUserUri(), filePath, null );

            logDebug( "OblafenController: sendFile: result=", res );
            isSentAsMms = true;
        }
        else
        {
            // With no transfer capability and no MMS option, the file still goes out as a
            // transfer.
            logDebug( "OblafenController: sendFile: default case, send file as FT to ", uri );
            FileTransferService ftService = getFt2Service();
            ftService.addFile( uri, filePath, false );
        }
        // true only on the two MMS paths; both transfer paths return false.
        return isSentAsMms;
    }
    
    /**
     * @param remoteUri
     * @return
     */
    public boolean shouldSendByMms(String remoteUri) 
    {
        Uri uri = new Uri(remoteUri);
        ContactHelper.loadServiceCaps(uri);
        logDebug("OblafenController: shouldSendByMMS: remoteUri=", remoteUri, ", uri.serviceCaps=",
                uri.serviceCaps);

		boolean isShouldSendByMMS = false;
        boolean isMMSEnabled = UIController.isMmsEnabled( UIController.getCurrentActivity() );
		// Mirrors the first two capability checks of sendFile but not the ftCapAlwaysOn and 2048
		// check or the stored MMS preference, so the two methods can disagree for such contacts.
		boolean hasFileTransfer = uri.hasServiceCap(32);
		boolean supportsHttp = isFtHttpAvailable()
				&& uri.hasServiceCap(8388608);
		// MMS is advised only when MMS is enabled and the contact has neither plain nor HTTP
		// transfer capability.
		if (isMMSEnabled && (!hasFileTransfer) && (!supportsHttp)) 
		{
            logDebug( "OblafenController: shouldSendByMMS: send as MMS, isMMSEnabled=", isMMSEnabled,
                      " hasFileTransfer=",  hasFileTransfer,
                      " hasHttpFileTransfer=" , supportsHttp);
            isShouldSendByMMS = true;
        } else {
            logDebug("OblafenController: shouldSendByMMS: do not send as MMS");
        }
        return isShouldSendByMMS;
    }

    public static boolean isWiFiCallingEnabled() {
        OblafenClient client = OblafenController.getOblafenClient();
        // false when no client exists.
        return client != null ? client.isWiFiCallingEnabled() : false;
    }
    
    /**
     * Returns whether FT HTTP capability is available.
     */
    public static boolean isFtHttpAvailable()
    {
        boolean isOk = false;
        
        try
        {
            if ( isOnline() )
            {
                // Requires state 2 or 6; a missing ft2 service or any client error is caught and
                // gives false.
                isOk = OblafenController.getInstance().getFt2Service().isFtHttpAvailable();
            }
        }
        catch ( Exception exception )
        {
            exception.printStackTrace();
        }
        
        return isOk;
    }

    
    /**
     * Poll presence of the particular buddy if necessary
     * @param uri remote uri 
     * @return <code>true</code> if the poll list subscription was triggered
     */
    public static boolean pollPresenceIfNecessary( String uri )
    {
        boolean isWaitingForPresence = false;
        
        if( isOnline() )
        {
            BuddyListService buddyService = OblafenController.getInstance().getBuddyListService();
            
            // The permission values are used as plain numbers: 5 and 6 mean polled presence here,
            // 2 and 0 mean allowed in isBuddyAllowed.
            int privacy = buddyService.getBuddyPermissions( uri );
            
            logDebug( "OblafenController: pollPresenceIfNecessary: uri=", uri, ", privacy=", privacy );
            
            if( privacy == 5 || privacy == 6 )
            {
                isWaitingForPresence = true;
                // For permission 5 or 6 a poll-list subscription is requested and the method
                // reports that presence is awaited; offline it does nothing and returns false.
                buddyService.subscribeToPollList();
            }
        }
        
        return isWaitingForPresence;
    }

    /**
     * @return <code>true</code> if the buddy permission is 2 or 0
     */
    public static boolean isBuddyAllowed( String uri )
    {
        boolean isAllowed = false;
        if ( isOnline() )
        {
            BuddyListService buddyService = OblafenController.getInstance().getBuddyListService();
            int privacy = buddyService.getBuddyPermissions( uri );
            // Offline this gives false whatever the stored permission is.
            isAllowed = privacy == 2 || privacy == 0;
        }
        return isAllowed;
    }

    /**
     * @return <code>true</code> if the buddy permission is 5 or 6
     */
    public static boolean isBuddyPresencePolled( String uri )
    {
        boolean isPolled = false;
        
        if ( isOnline() )
        {
            BuddyListService buddyService = OblafenController.getInstance().getBuddyListService();
            int privacy = buddyService.getBuddyPermissions( uri );
            isPolled = (privacy == 5 || privacy == 6);
        }
        return isPolled;
    }

    public static boolean isVIPListFull()
    {
        boolean isFull = false;
        try
        {
            // Counted only when online and the presence mode is rcs4; otherwise, or on any
            // exception, the list is reported as not full.
            if ( isOnline() && isRcs4PresenceMode() )
            {
                BuddyListService buddyService = OblafenController.getInstance().getBuddyListService();
                // The lists for permissions 2 and 0, the same values isBuddyAllowed accepts, are
                // summed, and a null list counts as empty.
                String[] vipList = buddyService.getBuddiesWithPermissions( 2 );
                String[] whiteVipList = buddyService.getBuddiesWithPermissions( 0 );
                int totalVip = 0;
                if ( vipList != null )
                {
                    totalVip += vipList.length;
                }
                
                if ( whiteVipList != null )
                {
                    totalVip += whiteVipList.length;
                }
                final OblafenController oblafenContr = OblafenController.getInstance();
                final int maxVipContacts = oblafenContr.getIntegerConfig( "MaxVipContacts", 10 );
                logd( "OblafenController: isVIPListFull: maxVipContacts=", maxVipContacts, 
                        ", totalVip=", totalVip );
                // The limit defaults to 10, so for example 7 buddies with permission 2 and 3 with
                // permission 0 make 10, and the list counts as full.
                isFull = totalVip >= maxVipContacts;
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return isFull;
    }
    
    /**
     * @return <code>true</code> if current presence mode (Presence.Mode) is rcs4
     */
    public static boolean isRcs4PresenceMode()
    {
        boolean isRCS4 = false;
        if ( OblafenController.isOnline() )
        {
            OblafenClient oblafenClient = OblafenController.getOblafenClient();
            if ( oblafenClient != null )
            {
                isRCS4 = "rcs4".equalsIgnoreCase( oblafenClient.getConfig( "Presence.Mode" ) );
            }
        }

        return isRCS4;
    }
    
    /**
     * Fetches Buddy's social network identities
     */
    public static void loadSocialNetworks(Buddy b) 
    {
        try
        {
            if ( OblafenController.isOnline() )
            {
                final OblafenController oblafenController = OblafenController.getInstance();
                final BuddyListService buddyListService = oblafenController.getBuddyListService();
                // The identities are written into the given Buddy; offline or on error its
                // socialNetworks field is left unchanged.
                b.socialNetworks = (HashMap) buddyListService.getSocialNetworkIdentities( b.getUri() );
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
        
    /**
     * Check if a video share session is ongoing
     * @return <code>true</code> if the incoming or outgoing video share state is 2
     */
    public boolean isCallActive() 
    {
        CallService callService = getVideoShareService();
        // Requires the video share service; when the client has none this throws
        // NullPointerException.
        int inState = callService.getIncomingState();
        int outState = callService.getOutgoingState();
        return inState == 2 || outState == 2;
    }
    
    /**
     * Notify that app state changed to foreground/background. In foreground the
     * foreground re-register period is applied.
     */
    public void onForegroundChanged(boolean foreground)
    {
        try 
        {
            // Offline calls change nothing, and the baseline period is not captured until the
            // first online call.
            if (isOnline()) 
            {
                // save user setting for registration period and get foreground period
                if (!reRegisterSaved) 
                {
                    // The first online call records the current Timer.ReRegister as the baseline
                    // and keeps it for this controller's lifetime, so later foreground switches do
                    // not overwrite it with the foreground value.
                    reRegisterPeriod = getIntegerConfig("Timer.ReRegister", 0);
                    reRegisterSaved = true;
                }

                int newRegisterPeriod = getIntegerConfig("FOREGROUND_RE_REGISTER_PERIOD", 0);
                // A foreground period of 0 or less leaves the registration timer untouched in both
                // directions.
                if (newRegisterPeriod > 0) 
                {
                    if (foreground) 
                    {
                        setSetting("Timer.ReRegister", String.valueOf(newRegisterPeriod));
                    } else {
                        // For example, with a baseline of 3600 and a foreground period of 600,
                        // going to the foreground writes "600" and going back writes "3600".
                        setSetting("Timer.ReRegister", String.valueOf(reRegisterPeriod));
                    }
                    // Registration is refreshed so the new period takes effect now rather than at
                    // the next scheduled re-register.
                    OblafenController.getOblafenClient().refreshRegistration();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Get list of UIDs with capabilities
     * 
     * @param  caps  requested capability
     * @return uids
     */
    public static String[] getUidsWithCaps( int caps )
    {
        String[] uids = null;

        try
        {
            if ( isOnline() )
            {
                // Reads the static instance directly; the isOnline check above ensures it existed
                // a moment before.
                uids = instance.getBuddyListService().getUidsWithCaps( caps );
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        if ( uids == null )
        {
            // Callers get an empty array instead of null when offline, on error, or when the
            // service returns null.
            uids = new String[0];
        }

        return uids;
    }

    public static long getLastContactDbUpdateTs()
    {
        long lastChange = -1;
        if ( isOnline() )
        {
            try
            {
                // -1 means offline or failed, so it cannot be told apart from a missing timestamp.
                lastChange = instance.getContactService().getLastContactDbUpdateTs();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        return lastChange;
    }
    
    /**
     * Group chats show in the lists (and contacts with the group chat cap count as chat capable)
     * when the app config enables group chat.
     */
    public boolean areGroupChatsVisible() {
        // Depends only on the app config, not on the client or its state; a null config gives
        // false.
        return BeamApp.getConfig() != null && BeamApp.getConfig().groupChatEnabled;
    }

    /**
     * @return   <code>true</code> if <code>RCS.FileTransfer.MsrpGc = 1</code>
     */
    public boolean isMsrpGcEnabled() {
        return "1".equals( getConfig( "RCS.FileTransfer.MsrpGc" ) );
    }
    
    /**
     * Notify about user action performed
     */
    public static void notifyUserAction() {
        if (OblafenController.hasClient()) {
            try {
                // The argument 0 is passed as is, and failures are printed and ignored.
                OblafenController.getOblafenClient().onUserAction( 0 );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public boolean setWiFiCallingEnabled( boolean enabled )
    {
        boolean isProcessed = false;
        
        OblafenClient client = OblafenController.getOblafenClient();
        if ( client != null )
        {
            int state = client.getConnectionState();
            logDebug( "OblafenController: setWiFiCallingEnabled: connState=", state );
            
            // Outside states 2 and 6 the change is always applied; in those states it is applied
            // only while wifiCallingGuard is null.
            if ( state != 6 && state != 2 )
            {
                client.setWiFiCallingEnabled( enabled );
                isProcessed = true;
            }
            else if ( wifiCallingGuard == null )
            {
                // The return value reports whether the setting was passed to the client, not
                // whether the client accepted it.
                client.setWiFiCallingEnabled( enabled );
                isProcessed = true;
            }
        }
        
        logDebug( "OblafenController: setWiFiCallingEnabled: isChangeTakingEffect=", isProcessed );
        
        return isProcessed;
    }
    
    /**
     * Whether connectivity settings should be visible (Android.HideConnectivity is not 1).
     */
    public static boolean isConnectivityVisible() 
    {
        boolean visible = false;

        OblafenClient client = OblafenController.getOblafenClient();
        if (client != null) 
        {
            try 
            {
                String hide = client.getConfig( "Android.HideConnectivity" );
                // Any value other than "1", including a missing one, keeps connectivity settings
                // visible; no client or a read error gives false.
                visible = !"1".equals(hide);
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }

        return visible;
    }

    /**
     * Whether chat technologies should be switched automatically.
     */
    public static boolean isAutoSwitchChatTech()
    {
        boolean autoSwitch = false;
        
        OblafenClient client = OblafenController.getOblafenClient();
        if (client != null) 
        {
            try 
            {
                String value = client.getConfig( "Android.AutoSwitchChatTech" );
                // Only "1" enables switching; no client, a missing value or a read error gives
                // false.
                autoSwitch = "1".equals( value );
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }

        return autoSwitch;
    }
}
