/*
 * Shows and controls a remote background service through serviceApi, with the monitoring
 * connection bound in onStart and unbound in onStop. onCreate builds the buttons, checkboxes and a
 * loading dialog and loads the app configuration. updateStatusText and updateRcsState read state,
 * error and settings from the service to fill the status text, enable the buttons and set both
 * checkboxes, using rcsState and the updatingCheckBoxes flag so their own checkbox changes are not
 * mistaken for user input. Button and checkbox handlers sign in, shut down, sign out on a separate
 * thread, open settings, pick preset accounts or confirm roaming changes through dialogs.
 */
package com.meldevo.beam.serviceui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.SettingsDebugActivity;
import com.meldevo.beam.SettingsMoreActivity;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.utils.ClientLicensing;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;

import com.oblafen.service.remote.RemoteServiceInterface;
import oblafen.config.AppSettings;
import oblafen.config.NetworkConfigLoader;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServiceControlActivity extends Activity 
                                    implements View.OnClickListener,
                                               OnCheckedChangeListener
{
	/**
	 * Null until assigned; updateStatusText and updateRcsState test for null, while button and
	 * checkbox handlers call it inside catch blocks.
	 */
	RemoteServiceInterface serviceApi;
		
	private TextView statusView;
	private TextView productNameView; 
			    
	/**
	 * Used to post RcsToggleTask so the toggle runs after the current checkbox callback has
	 * returned.
	 */
	final Handler handler = new Handler();
	StatusPollTask statusTask;
    
	/**
	 * Shown from onCreate and signOut; updateRcsState cancels it once the service interface is
	 * available.
	 */
	ProgressDialog progressDialog;
    
	CheckBox rcsCheckBox = null;
	CheckBox roamingCheckBox = null;
	private AppSettings configuration;
    
	/**
	 * Last RCS_SERVICE_ENABLED value read from the service; onCheckedChanged compares against it
	 * to tell real changes from ones that already match the service.
	 */
	private String rcsState = null;
	/**
	 * True only while updateRcsState sets the roaming box itself, so onCheckedChanged skips its
	 * roaming dialogs for that change.
	 */
	private boolean updatingCheckBoxes = false; 

	/**
	 * Created on each bind and cleared only after a successful unbind.
	 */
	private MonitorServiceConnection monitorConnection;
		    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.service_control);

		findViewById(R.id.start_button).setOnClickListener(this);
		findViewById(R.id.stop_button).setOnClickListener(this);		
		findViewById(R.id.kill_button).setOnClickListener(this);
		findViewById(R.id.settings_btn).setOnClickListener(this);
		findViewById(R.id.debug_settings_btn).setOnClickListener(this);
		
		// These stay disabled until updateRcsState enables them from the service's RCS state.
		findViewById(R.id.start_button).setEnabled(false);
		findViewById(R.id.stop_button).setEnabled(false);
		findViewById(R.id.kill_button).setEnabled(false);
		findViewById(R.id.settings_btn).setEnabled(false);
	
		productNameView = (TextView)findViewById(R.id.product_name);
		
		rcsCheckBox = (CheckBox)findViewById(R.id.rcs_chk_box);
		rcsCheckBox.setOnCheckedChangeListener(this);
	
		roamingCheckBox = (CheckBox)findViewById(R.id.roaming_chk_box);
		roamingCheckBox.setOnCheckedChangeListener(this);
		
		String appName = getString(R.string.app_name);
		String serviceControlRCSMsg = getString(R.string.service_control_enable_rcs);
		String serviceControlRoamingMsg = getString(R.string.service_control_enable_rcs_roaming);
	
		rcsCheckBox.setText(String.format(serviceControlRCSMsg, appName));
		roamingCheckBox.setText(String.format(serviceControlRoamingMsg, appName));
		
		statusView = (TextView)findViewById(R.id.service_status);
		
		// Must run before the variant check below, since it loads the configuration that check
		// reads; if loading fails, configuration stays null.
		updateVersionInfo();
		
		if(CustomerVariations.isStEnterprise(configuration))
		{
			// This variant offers a simple picker between preset accounts.
			View v = findViewById(R.id.preset_accounts_btn);
			v.setOnClickListener(this);			
			v.setVisibility(View.VISIBLE);
		}
        
		// Not cancelable by the user; it remains until updateRcsState cancels it.
		progressDialog = new ProgressDialog(this); 
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Loading ...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	//Description:
	//Update information relating to the version of this application, this 
	//comprises a version number and product name for display.
	//
	//Version as well as the product name is read from application configuration file. 
	private void updateVersionInfo()
	{
		try
		{
			String versionNumber = null;
			String productName = null;
	    	
			boolean isDebugEnabled = false;
			boolean isOpenMaxEnabled = false;
	    	
			try
			{
				// The config file path comes from manifest meta-data; a missing metaData bundle
				// throws, is caught below and leaves the defaults in place.
				ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
				String configFile = ai.metaData.getString("com.oblafen.service.configfile");
	    		
				// Load the application configuration from file
				configuration = NetworkConfigLoader.loadConfig(configFile);
							
				// Get version, name and debug options from configuration
				versionNumber = configuration.revision;
				isOpenMaxEnabled = configuration.openMaxEnabled;
				productName = configuration.productName;
				isDebugEnabled = configuration.debugEnabled;
			}
			catch(Exception ne)
			{
				ne.printStackTrace();
			}
	    	
			// Read independently of the configuration, so a version is shown even when loading
			// failed.
			String internalVersionNumber = ClientLicensing.getVersionName(this);
	    	
			TextView version = (TextView)findViewById(R.id.version_number);
			TextView openMaxText = (TextView)findViewById(R.id.open_max_text);
	    	
			// Update open max text
			String openMaxMessage = (isOpenMaxEnabled ? "OpenMax On" : "OpenMax Off");
			openMaxText.setText(openMaxMessage);
	    	
			// Update version label in settings	    	
			if(versionNumber != null)
			{
				// For example internal version "2.1" with revision "345" shows "version 2.1
				// (r345)".
				version.setText("version " + internalVersionNumber + " (r" + versionNumber + ")");
			}
			else
			{
				version.setText("version " + internalVersionNumber);
			}    	
	    	
			// Update product name
			if(productName != null)
			{
				productNameView.setText(productName);
			}
	    		    	
			// Show hide debug settings
			StyleHelper.setVisibilityChecked(findViewById(R.id.debug_settings_btn), isDebugEnabled ? View.VISIBLE : View.GONE);
		}
		catch(Throwable t)
		{	    	
			t.printStackTrace();
		}
	}
	
	@Override
	public void onStart() 
	{		
		Log.logDebug("ServiceControllActivity:onStart");
		super.onStart();
		
		// Binding on every start and unbinding in onStop keeps the connection tied to the activity
		// being visible.
		bindMonitoringService();	
		
		try
		{
			// Shows "Status: unknown" when serviceApi has not been assigned yet.
			updateStatusText();
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		try
		{
			updateStatusText();
			// updateRcsState also cancels the loading dialog; while serviceApi is null neither
			// method does anything and the dialog stays up.
			updateRcsState();
		}
		catch(Exception ce)
		{
			ce.printStackTrace();
		}
	}	
		
	@Override
	public void onStop() 
	{		
		Log.logDebug("ServiceControllActivity:onStop");
		super.onStop();
	
		unbindMonitoringService();
	}
	
	final void unbindMonitoringService()
	{		
		if(monitorConnection != null)
		{
			try
			{	
				Log.logDebug("ServiceControlActivity: unbindMonitoringService");
				// unbindService throws for a connection that is not bound; the catch then leaves
				// monitorConnection set.
				unbindService(monitorConnection);
				monitorConnection = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}			
		}
		
		// Polling is cancelled on every unbind, even when there was no connection.
		cancelStatusPoll();
	}
	
	private void bindMonitoringService()
	{
		Intent service = new Intent();		
		service.setAction("com.oblafen.service.settings");
		monitorConnection = new MonitorServiceConnection(this);
		// BIND_AUTO_CREATE has the system create the service if it is not already running.
		bindService(service, monitorConnection, Context.BIND_AUTO_CREATE);
	}

	public void signIn() 
	{    	
		Log.logDebug("ServiceControllActivity:start");
    
		Intent service = new Intent();
		service.setAction("com.oblafen.service.SIGN_IN");
		// Sign-in is requested by starting the service with an action rather than through
		// serviceApi.
		startService(service);
	}  
    
	final void killServiceProcess(String processName)
	{
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);    	
		// At most 500 running services are examined; each whose process name equals processName is
		// killed by its pid.
		List<RunningServiceInfo> list = am.getRunningServices(500);
    	    	    	
		for(Iterator<RunningServiceInfo> i = list.iterator(); i.hasNext();)
		{
			RunningServiceInfo service = i.next();
			Log.logDebug("Running service: pid=", service.pid, ", name=", service.process);
    			
			if(service.process.equals(processName))
			{
				Process.killProcess(service.pid);
			}
		}    	
	}
    
	public void signOut() 
	{
		progressDialog = new ProgressDialog(this); 
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.service_control_signing_out));
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		// SignOutTask runs on a new thread, so onClick returns while the progress dialog is
		// showing.
		Thread t = new Thread(new SignOutTask(this));
		t.start();
	}
    
	// Description:
	// Button handler for onclick() calls from within this activity.
	// Here we handle button calls to start/stop kill services and to show options
	@Override
	public void onClick(View v) 
	{					
		int id = v.getId();
		
		if(id == R.id.start_button)
		{
			signIn();	
		}
		else if(id == R.id.stop_button)
		{
			try
			{
				// With serviceApi still null this throws, and the catch only logs it.
				serviceApi.shutdown();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(id == R.id.kill_button)
		{
			signOut();			
		}		
		else if(id == R.id.settings_btn)
		{
			startActivity(new Intent(ServiceControlActivity.this, ServiceSettingsActivity.class));
		}
		else if(id == R.id.debug_settings_btn)
		{
			startActivity(new Intent(ServiceControlActivity.this, SettingsDebugActivity.class));
		}
		else if(id == R.id.preset_accounts_btn)
		{
			showPresetAccounts();
		}
	}

	//Description:
	//Select from one of several preset accounts
	private void showPresetAccounts()
	{
		// Present alert with different accounts for selection
		try
		{
			// The service's account list goes to AccountSelectListener together with the fixed
			// display names; setItems reports the tapped position to that listener.
			List<String> list = serviceApi.getAccounts();
			serviceApi.getCurrentAccount();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select account");
		
			String users[] = new String[]
			{
				"Partner 5550001",
				"Partner 5550002",
				"Partner 5550003",
				"Vendor 5550101",
				"Vendor 5550102",
				"Vendor 5550103"
			};
			
			// Create account selection listener
			AccountSelectListener selectionListener = new AccountSelectListener(this, list, users);						
			builder.setItems(users, selectionListener);
			
			AlertDialog alert = builder.create();
			alert.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//Description:
	//Helper function to return the position if the selected string is found in the given list.
	//If not found, -1 is returned.
	int indexOfAccount(String search, List<String> list)
	{
		// A linear scan with search.equals: the first of any duplicate entries wins, null entries
		// never match, and a null search throws.
		int size = list.size();
		
		for(int i = 0;i < size;i++)
		{
			String test = list.get(i);
			if(search.equals(test))
				return i;
		}
		
		return -1;
	}
	
	final void updateRcsState() throws RemoteException
	{
		if(serviceApi != null)
		{	
			// This dismisses the loading dialog from onCreate once the service can be queried.
			progressDialog.cancel();
			
			// get the RCS state from the service
			Map<String, String> serviceInfo = serviceApi.getServiceInfo();		
			rcsState = serviceInfo.get("RCS_SERVICE_ENABLED");	    	
			// Anything other than exactly "true", including a missing key, counts as disabled.
			boolean rcsEnabled = "true".equals(rcsState);
	    		    	
			// rcsState is updated before this call, so the onCheckedChanged it fires sees matching
			// values and posts no RcsToggleTask.
			rcsCheckBox.setChecked(rcsEnabled);
			
			// disable/enable the other buttons depending on rcs enabled state
			findViewById(R.id.start_button).setEnabled(rcsEnabled);
			findViewById(R.id.stop_button).setEnabled(rcsEnabled);
			findViewById(R.id.kill_button).setEnabled(rcsEnabled);
			findViewById(R.id.settings_btn).setEnabled(rcsEnabled);

			String allowRoaming = serviceApi.getSetting("ALLOW_RCS_IN_ROAMING");
			String allowRoamingAlways = serviceApi.getSetting("ALLOW_RCS_IN_ROAMING_ALWAYS");
			
			// Roaming counts as allowed if either setting is exactly "true"; the flag keeps the
			// resulting checkbox callback from opening roaming dialogs.
			updatingCheckBoxes = true;
			if("true".equals(allowRoaming) || "true".equals(allowRoamingAlways))
			{
				roamingCheckBox.setChecked(true);
			}
			else
			{
				roamingCheckBox.setChecked(false);
			}
			updatingCheckBoxes = false;
			
			// The local status-icon preference (default false) is pushed to the service on every
			// refresh as "true" or "false".
			boolean showNotifications = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean(SettingsMoreActivity.showStatusIconKey, false);			
			serviceApi.setSetting("SHOW_SERVICE_NOTIFICATION_STATUS", (showNotifications ? "true" : "false"));
		}
	}
		
	
	final void cancelStatusPoll()
	{
		if(statusTask != null)
		{
			statusTask.cancel();
			statusTask = null;
		}
	}
    
	final void updateStatusText() throws RemoteException
	{
		// Setup loading status (we wont get any information until the service is connected)
		if(serviceApi == null)
		{
			statusView.setText("Status: unknown");					
			statusView.setTextColor(getResources().getColor(R.color.white));	
			return;
		}
   	
		// A positive error code wins over the state, e.g. errorID 4 shows "(4) Missing credentials
		// (check username/password)".
		int status = serviceApi.getServiceState();
		int errorID = serviceApi.getErrorCode();
		String errorMessage = serviceApi.getErrorMessage();
    	
		// Colour is reset to white on each call; only the signed-in state switches to the profile
		// title colour.
		statusView.setTextColor(getResources().getColor(R.color.white));
		
		// Check for error status
		if(errorID > 0)
		{
			statusView.setText(formatStatusMessage(errorID, errorMessage));
		}
		else
		{
			// No error, set the message for the current status
			switch(status)
			{
				// A state outside these six values leaves the previous status text unchanged.
				case 0: // STATE_INITIAL
					statusView.setText("Status: initial");
					break;
				case 1: // STATE_STARTING
					statusView.setText("Status: starting up");
					break;
				case 2: // STATE_PROVISIONING
					statusView.setText("Status: provisioning");
					break;
				case 3: // STATE_REGISTERING
					statusView.setText("Status: registering");
					break;
				case 4: // STATE_SIGNED_IN
					statusView.setTextColor(getResources().getColor(R.color.text_profile_title));
					statusView.setText("Status: signed in");
					break;
				case -1: // STATE_STOPPED
					statusView.setText("Status: stopped");
					break;
			}
		}
	}
    
	private String formatStatusMessage(int errorID, String errorMessage)
	{
		switch(errorID)
		{
		// updateStatusText only calls this for positive codes, so this null case is not reached
		// from there.
		case -1:
			return null;
		case 1:
			return "(" + errorID + ") Invalid version";
		case 2:
			return "(" + errorID + ") Failed to check version";
		case 3:
			return "(" + errorID + ") Failed to fetch settings";
		case 4:
			return "(" + errorID + ") Missing credentials (check username/password)";
		case 5:
			return "(" + errorID + ") Failed to sign in";
		case 10:
			return "(" + errorID + ") RCS-e service is disabled.";    	
		// Unlisted codes fall back to the service's own message, e.g. 7 with "timeout" gives "(7)
		// timeout".
		default:
			return "(" + errorID + ") " + errorMessage;
		}
	}

    
	/**
	 * Called when the rcs or roaming check boxes change state. In this
	 * case we validate that the roaming check box state is correct (
	 * the user has acknowledged options) and that the RCS enabling is correctly updated.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) 
	{
		Log.logDebug("ServiceControlactivity: onCheckedChanged: ", isChecked);

		// Roaming check box pressed
		if(button == roamingCheckBox && !updatingCheckBoxes)
		{
			// Checking opens a confirmation dialog; unchecking disables roaming in the service at
			// once and may then prompt to sign out.
			if(roamingCheckBox.isChecked())
			{
				showRoamingAllowDialog();
			}		
			else
			{
				// Sign out the service due to disabled roaming
				try 
				{
					serviceApi.setRoamingAllowed(false, false);		
					
					// State 4 is the signed-in state in updateStatusText's switch; only then is
					// the sign-out prompt considered.
					int status = serviceApi.getServiceState();

					// Show roaming dialog only if we are signed in.
					if(status == 4) 
					{
						showRoamingSignOutDialog();
					}
				}
				catch(Exception ce)
				{
					ce.printStackTrace();
					UIController.postMessage(this, "Error", "Failed to connect to service", true);
				}
			}				
		}
				
		// RCS
		if(button == rcsCheckBox && ("true".equals(rcsState) != isChecked))
		{
			// Posted only when the new checked state differs from the service's last reported
			// rcsState, so updateRcsState's own sync does not trigger a toggle.
			handler.post(new RcsToggleTask(this));		
		}
	}
	
	final void showRestartDialog()
	{
		// Restart and Cancel are handled by RestartListener and CancelRestartListener, each given
		// this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
		builder.setTitle("Restart Service");       
		builder.setMessage("The service has to be restarted in order for changes to take effect");
		builder.setPositiveButton("Restart", new RestartListener(this));
		builder.setNegativeButton("Cancel", new CancelRestartListener(this));        
		builder.show();
	}
	
	/*
	 * Description:
	 * If the device is roaming, ask the user to confirm signing out
	 * of the service.
	 */
	private void showRoamingSignOutDialog()
	{
		// When not roaming no dialog appears, although the caller has already disabled roaming in
		// the service.
		if(NetworkAccessHelper.readRoaming(getApplicationContext()))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("You are currently roaming and will be signed out of the RCS-E service. Sign out?");
	   		
			builder.setPositiveButton("Sign out", new SignOutListener(this));
			builder.setNegativeButton("Back", new CancelSignOutListener(this));
			builder.show();
		}
	}   	   	

	/*
	 * Description:
	 * Ask the user to confirm allowing the service while roaming
	 */
	private void showRoamingAllowDialog()
	{
		// The roaming box is already checked when this appears; Allow and No go to listeners
		// holding this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
  		
		builder.setMessage("Allowing RCS-e service while roaming may cause additional charges. Are you sure you want to allow this?");
   		
		builder.setPositiveButton("Allow", new AllowRoamingListener(this));
		builder.setNegativeButton("No", new DenyRoamingListener(this));
		builder.show();
	}
}
