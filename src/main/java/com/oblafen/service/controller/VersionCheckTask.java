/*
 * Timer task that asks the client licensing component to check licenseService.product against this
 * app's version name, which is read once when the task is built. run starts the check, blocks
 * until a result arrives, and then inspects the returned ClientVersion. A nonzero license result
 * or an invalid version ends the task with a RuntimeException.
 */
package com.oblafen.service.controller;

import android.content.Context;
import android.content.pm.PackageManager;

import com.oblafen.service.exception.VersionException;
import com.meldevo.oblafen.utils.ClientLicensing;
import com.meldevo.utils.Log;

import java.io.IOException;
import java.util.TimerTask;

import oblafen.utils.ClientVersion;

/**
 * VersionCheckTask checks whether this execution of the IMS service is
 * running an allowed, valid version, as reported by the licensing server.
 *
 */
public class VersionCheckTask extends TimerTask {

	private final String versionName;
	private final oblafen.config.AppSettings licenseService;    
    
	public VersionCheckTask(oblafen.config.AppSettings licenseService,
			Context context) throws PackageManager.NameNotFoundException {

        this.licenseService = licenseService;
        this.versionName = ClientLicensing.getVersionName(context);
    }
	
	@Override
	public void run() {
        try {        	
        	Log.log("VersionCheckTask: checkVersion: run");
        	ClientLicensing clientLicensing = OblafenController.getClientImpl().getClientLicensing();
        	clientLicensing.checkLicense(licenseService.product, versionName);
        	// Blocks the calling thread; licenseResult and getClientVersion are read only after
        	// this returns.
        	clientLicensing.waitForResult();            
        	int licenseResponse = clientLicensing.licenseResult();
        	// Any result other than 0 is treated as the server not being reached.
        	if( licenseResponse != 0 ) {
        		throw new IOException("Failed to reach licensing server");
        	}
        	ClientVersion checkVersion = clientLicensing.getClientVersion();
        	
        	Log.log("VersionCheckTask: checkVersion: result=",checkVersion.result);

        	boolean valid = checkVersion.isValid();
        	if(!valid) {
        		throw new VersionException(1,"invalid version");
        	}
        	
        } catch(Exception ex){
        	ex.printStackTrace();
        	// Every failure, including the VersionException, is rethrown carrying only its
        	// message. When a java.util.Timer runs this task, an exception escaping run ends that
        	// Timer's thread.
        	throw new RuntimeException(ex.getMessage());
        }
    }	
}
