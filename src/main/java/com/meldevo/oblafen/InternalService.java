package com.meldevo.oblafen;

import android.database.sqlite.SQLiteDatabase;

import com.meldevo.utils.Log;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;
import oblafen.OblafenException;
import oblafen.OblafenSession;

/**
 * Abstract base class all internal services must inherit.
 */
public abstract class InternalService implements OblafenSession {

	/**
	 * The Oblafen client instance.
	 */
	public OblafenClientImpl oblafenClient;
	
	/**
	 * Identifier of the service.
	 */
	public abstract String getName();
	
	/**
	 * Current service state
	 */
	private int serviceState;
	
	/**
	 * Lets make sure only derived classes can create us.
	 */
	public InternalService(OblafenClientImpl oblafenClient) {
		// Every service starts in state 0 until a subclass sets another.
		this.serviceState = 0;
		this.oblafenClient = oblafenClient;
	}

	@Override
	public int getState() {
		return serviceState;
	}	

	
	protected void setServiceState(int state) {
		serviceState = state;
	}
	
	// Does nothing by default
	protected void setCapability(String capability, String data) {
	}
	
	// Local folder of persistent data 
	private String localFolder;
	
	/**
	 * Returns the service's folder below the oblafen root folder, optionally creating it.
	 * @throws IOException if the folder can't be created
	 */
	@SneakyThrows
	protected String getServiceExternalStorageFolder(boolean createIfNotExist) {

		String rootFolder = oblafenClient.getSettings("oblafen_root_folder");
		Log.logDebug("InternalService: rootFolder=", rootFolder, 
				", createIfMissing=", createIfNotExist);
		StringBuilder localFolderBuilder = new StringBuilder();
		localFolderBuilder.append(rootFolder);
		if (!rootFolder.endsWith("/")) {
			localFolderBuilder.append('/');
		}
		localFolderBuilder.append(getName());
		localFolderBuilder.append('/');
		localFolder = localFolderBuilder.toString();

		if (createIfNotExist) {
			File file = new File(localFolder);
			file.mkdirs();
			// A second mkdirs is tried only if the folder is still missing after the first.
			if (!file.exists()) {
				if (!file.mkdirs()) {
					throw new IOException("Failed to create external storage folder: " + localFolder);
				}
			}
		}
		
		return localFolder;
	}
	
	protected SQLiteDatabase getDatabase()
	{
		// Each call may reopen the shared database and restart its close timer.
		return oblafenClient.getDatabase().getDatabase();
	}
	
	// Default implementation does nothing
	public void onInit(OblafenClientImpl oblafenClient) throws OblafenException {}

	// Default implementation does nothing
	public void onConnectionStateChanged(int newState) {}
	
	public abstract void onProvisioned();
	public abstract void onSignIn();
	public abstract void onSignOut();
}
