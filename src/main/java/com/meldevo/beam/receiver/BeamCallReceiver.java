/*
 * Intercepts the platform's new-outgoing-call broadcast and decides whether the dialed number goes
 * to this app's own call flows instead of the native dialer. onReceive first runs a series of
 * early exits: a CS-only or emergency number, the service disabled, interception off, the
 * background service not running, the app not ready, or a call already active. It then tries one
 * route in priority order: a video session for one variation, enriched calling, enterprise line
 * selection, WiFi calling, and finally an in-app dialer call based on contact capabilities. A
 * route that takes the call clears the result data and aborts the broadcast. The static ignore
 * flag lets other code make one following intent skip these routes for up to three seconds.
 */
package com.meldevo.beam.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.oblafen.service.controller.SettingsController;
import com.meldevo.beam.AlertActivity;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.EnrichedCallEditProfileActivity;
import com.meldevo.beam.SelectLineDialogActivity;
import com.meldevo.beam.SettingsCallVideoActivity;
import com.meldevo.beam.VideoCallActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.beam.capability.CapabilityHelper;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.telephony.WiFiCallingDialingRules;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.Map;

import oblafen.Uri;
import oblafen.config.AppSettings;
import oblafen.mmtel.CallAlreadyActiveException;

public class BeamCallReceiver extends BroadcastReceiver {
	
	/**
	 * Static switch shared by all instances; while false, outgoing-call broadcasts are never
	 * intercepted.
	 */
	private static boolean intercept = true;

	/**
	 * One-shot skip: when armed, the next outgoing-call intent that reaches the routing step takes
	 * no interception route, and the flag is cleared there.
	 */
	private static boolean ignoreNextIntent = false;
	/**
	 * Wall-clock time at which the skip was armed, used to expire it after 3000 ms; 0 while
	 * cleared.
	 */
	private static long ignoreNextIntentTime = 0;
	
	/**
	 * Arms the skip for the next outgoing-call intent and stamps the time that starts its 3000 ms
	 * window.
	 */
	public static void markIgnoreNextIntent() {
		ignoreNextIntent = true;
		ignoreNextIntentTime = System.currentTimeMillis();
	}
	
	/**
	 * Disarms the skip; placeCallWithDialer calls this before launching the in-app dialer.
	 */
	public static void clearIgnoreNextIntent() {
		ignoreNextIntent = false;
		ignoreNextIntentTime = 0;
	}
	
	/**
	 * Reloads the stored settings map on each call. A missing RCS_SERVICE_ENABLED counts as
	 * enabled, but background registration must be explicitly true, so an empty map gives true &&
	 * false = false.
	 */
	private boolean isBeamEnabled(Context context) {
		boolean isEnabled = false;
		Map<String, String> config = SettingsController.loadSettings(context);
		String rcsEnabled = config.get("RCS_SERVICE_ENABLED");
		boolean rcsServiceEnabled = "true".equalsIgnoreCase(rcsEnabled) || rcsEnabled == null;
		boolean isBgRegEnabled = "true".equalsIgnoreCase(config.get("ALLOW_BACKGROUND_REGISTRATION"));
		isEnabled = rcsServiceEnabled && isBgRegEnabled;
		Log.logDebug("BeamCallReceiver: isBeamEnabled: rcsServiceEnabled=", rcsServiceEnabled, ", isBgRegEnabled=", isBgRegEnabled);
		return isEnabled;
	}

    @Override
    public void onReceive(Context context, Intent intent) {

    	try {
    		
    		// getStringExtra yields null when the extra is absent.
    		String phoneNumberStr = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
    		
    		//Abort if number restricted to CS only
    		AppSettings config = BeamApp.getConfig();
    		// A null config skips the CS-only check instead of failing.
    		boolean wifiCallingEnabled = config != null && config.wifiCallingEnabled;
    		if (wifiCallingEnabled) {
    			WiFiCallingDialingRules callingDialingRules = WiFiCallingDialingRules.getInstance(config);
    			Log.logDebug("BeamCallReceiver: number=", phoneNumberStr);
    			// Numbers the dialing rules reserve for the circuit-switched network, and
    			// emergency numbers, return here before anything else, so their native call is
    			// never cancelled.
    			if (callingDialingRules.isPhoneNumberRestrictedToCS(phoneNumberStr) ||
    					callingDialingRules.isEmergencyPhoneNumber(phoneNumberStr)) {
    				Log.logDebug("BeamCallReceiver: number is restricted to CS only, abort");
    				return;
    			}
    		} 

    		boolean isBeamEnabled = isBeamEnabled(context);
    		if (!isBeamEnabled) {
    			Log.logDebug("BeamCallReceiver: beam is disabled, abort");
    			return;
    		}
    		
    		String intentAction = intent.getAction();
    		Log.logDebug("BeamCallReceiver: intent=", intent, " ignoreNextIntent: ", ignoreNextIntent);
    		long currentTimeMillis = System.currentTimeMillis();
    		// Expires a stale skip. Armed at t=1000 and received at t=4500 gives 3500 > 3000, so
    		// the flag is cleared and this intent is routed normally. Received at t=3500, the flag
    		// survives and is consumed below.
    		if (ignoreNextIntent && currentTimeMillis - ignoreNextIntentTime > 3000) { // reset flag if timeout
    			Log.logDebug("BeamCallReceiver: timed out ignoreNextIntent: = false");
    			ignoreNextIntent = false;
    		}
    		
    		Log.log("BeamCallReceiver: onReceive: intercept = ", intercept);
	        // Only the new-outgoing-call action is handled; any other action leaves the method
	        // without further work.
	        if ((Intent.ACTION_NEW_OUTGOING_CALL.equals(intentAction)) && intercept) {
	        	boolean isServiceRunning = UIController.isServiceRunning(context, "com.oblafen.service.OblafenService");
	        	boolean isAppInitilized = BeamApp.isUserReady();

	        	Log.log("BeamCallReceiver: onReceive: isServiceRunning=", isServiceRunning, ", BeamApp.isInitialized() = ", isAppInitilized);
	        	// Without the background service none of the routes below can run, so the native
	        	// call proceeds.
	        	if (!isServiceRunning){
	        		Log.log(new Object[]{"BeamCallReceiver: onReceive: the oblafen service is not running, abort"});
	        		return;
	        	}
	        	
	        	// If the user session is not ready, initialise, connect and record the number in
	        	// the session context, then return so this call stays native. Only a ready app
	        	// continues on to interception.
	        	if (!BeamApp.isUserReady()) {
	        		((BeamApp)context.getApplicationContext()).init();

	        		BeamApp.getInstance().connectToService(true);

	        		BeamApp.getSessionManager().setPhoneNumberInContext(phoneNumberStr, true);
	        		return;
	        	} else {
	        		BeamApp.getSessionManager().setPhoneNumberInContext(phoneNumberStr, true);
	        	}
	        	// An ongoing call in this app leaves the new dial to the native dialer.
	        	boolean isOnCall = BeamApp.getSessionManager().hasCurrentCall();
	        	Log.logDebug("BeamCallReceiver: number=", phoneNumberStr, ", isOnCall=", isOnCall);
	        	if (isOnCall) {
					Log.logDebug("BeamCallReceiver: call is active, ignore");
					return;
				}
	        	
	        	// For this customer variation, a dial flagged as video starts an in-app video
	        	// session and cancels the native call. Any exception here is printed and the
	        	// normal routing continues.
	        	if (CustomerVariations.isPersona(BeamApp.getConfig())) {
	        		try {
	        			Bundle bundle = intent.getExtras();
	        			if (bundle != null) {
	        				if (bundle.containsKey("com.android.phone.extra.video")) {
	        					boolean isVideo = bundle.getBoolean("com.android.phone.extra.video", false);
	        					if (isVideo) {
	        						VideoCallActivity.showAndCreateSession(context, ContactHelper.formatToSipUri(phoneNumberStr), 1, true);
	        						// Null result data cancels the native outgoing call, and
	        						// abortBroadcast stops lower-priority receivers from seeing
	        						// it.
	        						setResultData(null);
	        						abortBroadcast();
	        						return;
	        					}
	        				}
	        			}
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	}
	        	
	        	// try to get the enriched call if possible first.
	        	// phone number may or may not contain "+"
				String dialNumberWithoutPlus;
				String dialNumberWithPlus;
	        	// Both spellings are built because capabilities may be stored under either.
	        	// "+15550100" gives "15550100" without the plus; "5550100" gives "+5550100" with
	        	// it. A null or empty number throws here, the outer catch absorbs it, and the call
	        	// stays native.
	        	if (phoneNumberStr.substring(0, 1).equals("+")) {
	        		dialNumberWithoutPlus = phoneNumberStr.substring(1, phoneNumberStr.length());
	        		dialNumberWithPlus = phoneNumberStr;
	        	}else {
	        		dialNumberWithoutPlus = phoneNumberStr;
	        		dialNumberWithPlus = "+" + phoneNumberStr;
	        	}
	        	
	        	// Checks this device's own voice/video capability, then the contact's caps under
	        	// both spellings. The two are ORed so a match on either form counts.
	        	boolean hasCapability = hasVoiceOrVideoCapability();
	        	int serviceCapWith = ContactHelper.getServiceCaps(context.getContentResolver(), dialNumberWithPlus);
	        	int serviceCapWithout = ContactHelper.getServiceCaps(context.getContentResolver(), dialNumberWithoutPlus);
	        	int serviceCap = serviceCapWith | serviceCapWithout;

	        	Log.logDebug("BeamCallReceiver: isMyselfHasVoiceOrVideo=", hasCapability);
	        	
				try {
		        	// Branch order is the priority order, and only one branch runs per intent. A
		        	// pending skip is consumed here so that the following dial is routed again.
		        	if (ignoreNextIntent) {
		    			ignoreNextIntent = false;
		    			Log.logDebug("BeamCallReceiver: ignoreNextIntent=true, ignore intent");
		    		} else if (config.enrichedCallingEnabled) {
		    			boolean hasEnrichedCallWithout = CapabilityHelper.hasServiceForAddress(dialNumberWithoutPlus, "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ext.callcomposer-1\"");
		    			boolean hasEnrichedCallWith = CapabilityHelper.hasServiceForAddress(dialNumberWithPlus, "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ext.callcomposer-1\"");
		    			Log.logDebug("BeamCallReceiver: hasEnrichedCallWithout=", hasEnrichedCallWithout, 
		    					", hasEnrichedCallWith=", hasEnrichedCallWith);
		    			
		    			// When both spellings support the call composer, the plus form is sent to
		    			// the enriched-call screen. With neither, nothing is aborted and the call
		    			// stays native.
		    			if (hasEnrichedCallWith || hasEnrichedCallWithout) {
		    				String sendingNumber = hasEnrichedCallWith ? dialNumberWithPlus : dialNumberWithoutPlus;
		    				EnrichedCallEditProfileActivity.startForPhone(context, sendingNumber);
		    				setResultData(null);
	    					abortBroadcast();
		    			}
		    		} else if (CustomerVariations.isStEnterprise(BeamApp.getConfig())) {
						// The enterprise variation always hands the number, as dialed, to line
						// selection and cancels the native call.
						SelectLineDialogActivity.launch(context, phoneNumberStr);
						setResultData(null);
    					abortBroadcast();
    					Log.logDebug("BeamCallReceiver: handled as enterprise");
					} else if (BeamApp.getConfig().wifiCallingEnabled) {
						// The native call is cancelled only if one of the sub-branches below sets
						// this.
						boolean intercepted = false;
						if (!OblafenController.hasClient()) {
							Log.logDebug("BeamCallReceiver: OblafenController is not initialized");
						} else if (!"1".equals(OblafenController.getInstance().getConfig("Android.MetroPCSWiFiCall"))) {
							Log.logDebug("BeamCallReceiver: WiFi call not configured to intercept calls from native");
						} else if (TimeFormatter.isWiFiCallingActive()) {
		        			intercepted = placeCallWithDialer(context, intent, dialNumberWithoutPlus);
						} else {
							if ("1".equals(OblafenController.getInstance().getConfig("Android.MetroPCSWiFiCall"))) {
								boolean isOnWiFi = TimeFormatter.isOnWifi(context);
								boolean isWiFiCallEnabled = PreferencesController.isWifiCallingEnabled(context);
								boolean isActivateWifiCallingDialogEnabled = PreferencesController.isActivateWiFiCallingDialogEnabled(context);
								Log.logDebug("BeamCallReceiver: isOnWiFi=", isOnWiFi, ", isWiFiCallEnabled=", isWiFiCallEnabled,
										", isActivateWifiCallingDialogEnabled=", isActivateWifiCallingDialogEnabled);
								// Otherwise an alert is opened only when the device is on WiFi,
								// WiFi calling is off in preferences and the activation dialog is
								// allowed; that alert also holds back the native call.
								if (isOnWiFi && !isWiFiCallEnabled && isActivateWifiCallingDialogEnabled) {
				        			AlertActivity.startWithString(context, 4, dialNumberWithoutPlus, true);
									intercepted = true;
								}
							}
						}
						if (intercepted) {
							setResultData(null);
							abortBroadcast();
						}
		    		} else if (hasCapability && hasAnyBit(serviceCap, 61440) && !ignoreNextIntent) {
		    			boolean isCallChooserEnabled = SettingsCallVideoActivity.isCsCallInterceptionEnabled(context);
		    			boolean isVoiceCallIntegrationDisabled = BeamApp.getConfig().voiceCallIntegrationDisabled;
		    			Log.logDebug("BeamCallReceiver: The phone number: ", phoneNumberStr,
		    					", support HD, isCallChooserEnabled=", isCallChooserEnabled,
		    					", isVoiceCallIntegrationDisabled=", isVoiceCallIntegrationDisabled);
		    			// The chooser setting must be on and voice call integration not disabled.
		    			// If placeCallWithDialer returns false, the call stays native.
		    			if (isCallChooserEnabled && !isVoiceCallIntegrationDisabled) {
			    			// Prefers the plus-less spelling when its caps alone match, otherwise
			    			// the plus form.
			    			String dialNumber = hasAnyBit(serviceCapWithout, 61440) ? dialNumberWithoutPlus : dialNumberWithPlus;
		    				if (placeCallWithDialer(context, intent, dialNumber)) {
				    			setResultData(null);
								abortBroadcast();
			    			}
		    			}
	        		} else {
	        			Log.logDebug("BeamCallReceiver: The phone number: ", phoneNumberStr,
	        					 " does NOT support HD voice call! serviceCap is ", serviceCap);
	        		}
				}catch (Exception e) {
					e.printStackTrace();
				}
	        }
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * True if this client has either service mask; any exception from the controller yields false.
	 */
	private boolean hasVoiceOrVideoCapability() {
		boolean is = false;
		try {
			boolean isNativeVocEnabled = OblafenController.getInstance().hasServiceCap(36864);
	        boolean isNativeVideoEnabled = OblafenController.getInstance().hasServiceCap(24576);
	        if (isNativeVocEnabled || isNativeVideoEnabled) {
	        	is = true;
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return is;
	}
	
	/**
	 * Returns true when the native call should be cancelled. The number must format to a non-empty
	 * SIP URI, and WiFi calling must be enabled in config, currently active, and have HD voice or
	 * video enabled. Once these hold, the result stays true even if the dialer throws
	 * CallAlreadyActiveException or the offline dialog is shown. Any other exception yields false.
	 */
	private static boolean placeCallWithDialer(Context context, Intent src, String phoneNumber) {
		boolean ok = false;
		try {
			Uri uri = BeamReceiver.phoneNumberToUri(phoneNumber);
			String dialUri = uri.getUri();
			ok = dialUri != null && dialUri.length() != 0;
			if (ok) {
				AppSettings config = BeamApp.getConfig();
				if (config.wifiCallingEnabled && TimeFormatter.isWiFiCallingActive() && 
						(TimeFormatter.isHDVoiceCallEnabled() || TimeFormatter.isVideoCallEnabled())) {
					try {
						// Disarms any pending skip before the in-app dialer starts.
						clearIgnoreNextIntent();
						DialerInCallActivity.launchNewTask(context, dialUri, 1);
					} catch (CallAlreadyActiveException exception) {
						exception.printStackTrace();
					} catch (PortalErrorException e) {
						BeamDialog.showServiceOfflineDialog(context);
					}
				} else {
					ok = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}
	
	/**
	 * True if mask and bits share at least one set bit: mask 5 with bits 4 gives 4, true; with
	 * bits 2 gives 0, false.
	 */
	private static boolean hasAnyBit(int mask, int bits) {
		return (mask & bits) != 0;
	}
	
}
