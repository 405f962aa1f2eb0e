/*
 * Tracks the image-share file transfers with one remote party and keeps a view for each in step
 * with the transfer service. Between onStart and onStop it is a registered listener; most events
 * become a task posted to the handler, which then reads the latest FileTransferInfo and calls the
 * matching FileTransferView method. transferHolders is the shared state: addFileTransfer fills it
 * with a holder and a view from the factory, and refreshState drives that view and drops the
 * holder once the service no longer knows the id.
 */
package com.meldevo.beam.views;

import android.os.Handler;
import android.view.View;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CallSession;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.LocationShareInfo;

public class FileTransferController implements FileTransferListener{

	/**
	 * Ordered list searched linearly by id; ids are unique because addFileTransfer checks
	 * findHolder first.
	 */
	private final ArrayList<FileTransferHolder> transferHolders = new ArrayList<>(3);

	private final FileTransferService transferService;
	private final Handler handler;
	private final FileTransferViewFactory viewFactory;
	private final String remoteUri;
	/**
	 * Chooses which check shouldDisplayTransfer uses; once set it is never cleared.
	 */
	private boolean detached;
	
	public FileTransferController(String remoteUri, Handler handler, FileTransferViewFactory viewFactory) {
		this.remoteUri = remoteUri;
		this.transferService = OblafenController.getInstance().getFt2Service();
		this.handler = handler;
		this.viewFactory = viewFactory;
	}
	
	public void markDetached(){
		this.detached = true;
	}

	public void onStart(){
		Log.log("FileTransferController: onStart: ");
		// Must be paired with onStop, which removes the same listener.
		OblafenController.getInstance().getListener().addListener(this);
		refreshAllStates();
	}

	public void onStop(){
		Log.log("FileTransferController: onStop: ");
		OblafenController.getInstance().getListener().removeListener(this);
	}

	public void onResume() {
		Log.log("FileTransferController: onResume: ");
		refreshOngoingImageShares();
	}

	private void refreshOngoingImageShares() {
		Log.log("FileTransferController: refreshOngoingImageShareList: ");
		// With no client there is no service to ask, so nothing is added.
		if (!OblafenController.hasClient()) {
			return;
		}
		
		final OblafenController controller = OblafenController.getInstance();
		final FileTransferService fts = controller.getFt2Service();
		if (fts != null) {
			final String[] models = fts.getOngoingFileTransferList();
			if(models != null){
				for (String ftId : models) {
					FileTransferInfo info = fts.getFileTransferInfo(ftId);
					// Already-held ids are skipped inside addFileTransfer, so repeated scans add
					// nothing twice.
					if(shouldDisplayTransfer(info)){
						addFileTransfer(info);
					}
				}
			}
		}
	}
	
	/**
	 * Accepts only image shares with remoteUri whose id is not reported ongoing by
	 * VoiceCallHandler when detached, or by the current CallSession otherwise; with no session
	 * nothing shows. Outgoing shares show in states 1, 2, 3 or 7, incoming ones in 3 or 4. For
	 * example, an incoming share in state 4 shows, while an outgoing one in state 4 does not.
	 */
	private boolean shouldDisplayTransfer(FileTransferInfo info){
		boolean display = false;
		
		if(detached){
			if(info != null && info.isImageShare && remoteUri.equals(info.remoteUri) 
					&& !VoiceCallHandler.getInstance().hasOngoingFileTransfer(info.ftId)){
				if(info.isOutgoing){
					if(info.state == 3 
							|| info.state == 2
							|| info.state == 1
							|| info.state == 7){
						display = true;
					}
				}else{
					if(info.state == 3 
							|| info.state == 4){
						display = true;
					}
				}
			}
		}else{
			CallSession session = BeamApp.getSessionManager().getCurrentCall();
			if(info != null && session != null 
					&& !session.hasOngoingTransfer(info.ftId) && info.isImageShare && remoteUri.equals(info.remoteUri)){
				if(info.isOutgoing){
					if(info.state == 3 
							|| info.state == 2
							|| info.state == 1 
							|| info.state == 7){
						display = true;
					}
				}else{
					if(info.state == 3 
							|| info.state == 4){
						display = true;
					}
				}				
			}
		}
		
		return display;
	}
	

	public void addFileTransfer(FileTransferInfo info) {
		Log.logDebug("FileTransferController: addFileTransfer: ftId=", info.ftId);
		FileTransferHolder holder = findHolder(info.ftId);
		if (holder == null) {
			// The holder is listed before the view is made and refreshState runs at once, so the
			// new view starts in the transfer's current state.
			holder = new FileTransferHolder();
			holder.ftId = info.ftId;
			transferHolders.add(holder);
			holder.view = viewFactory.makeNewFileTransferView(info);
			
			refreshState(holder.ftId);
		}
	}

	
	/**
	 * True as soon as one held transfer is outgoing and not finished; holders the service no
	 * longer knows are skipped.
	 */
	public boolean hasPendingOutgoingTransfer() {
		if(transferService == null || transferHolders == null){
			return false;
		}
		
		for (FileTransferHolder holder : transferHolders) {
			
			final FileTransferInfo info = transferService.getFileTransferInfo(holder.ftId);

			if (info == null) {
				continue;
			}
			
			if (!info.isOutgoing) {
				continue;
			}
			
			if(info.isFinished()){
				continue;
			}
			
			return true;
	
		}

		return false;
	}	
	
	
	public void removeFileTransfer(String ftId) {
		FileTransferHolder holder = findHolder(ftId);
		if (holder != null) {
			transferHolders.remove(holder);
			viewFactory.removeFileTransferView(holder.view, ftId);
		}
	}

	private void refreshAllStates() {
		// Iterates a copy because refreshState can call removeFileTransfer, which edits
		// transferHolders.
		for (FileTransferHolder holder : new ArrayList<>(transferHolders)) {
			refreshState(holder.ftId);
		}
	}
	
	/**
	 * A null info removes the holder and its view, and a holder with no view is left alone. States
	 * map to view calls: 1 is queued, 3 or 7 is started, and 2 is waiting response; 4 is received
	 * and 5 is failed, after which the view is handed to the factory for removal.
	 */
	final void refreshState(String ftId) {
		Log.logDebug("FileTransferController: refreshState: ftId=", ftId);
		
		FileTransferHolder holder = findHolder(ftId);
		
		if(holder != null){
			FileTransferView view = holder.view;
			FileTransferInfo info = transferService.getFileTransferInfo(ftId);
			
			if (info  == null) {
				removeFileTransfer(ftId);
			}else if (view == null) {
				return;
			} else {
				Log.logDebug("FileTransferController: refreshState: ftId=", ftId, ", state=", info.state);
				if (info.state == 1) {
					view.onTransferQueued(info);
				} else if (info.state == 3 ||  info.state == 7) {
					view.onTransferStarted(info);
				} else if (info.state == 2) {
					view.onWaitingResponse(info);
				} else if (!holder.handled) {
					holder.handled = true;
					if (info.state == 4) {
						view.onTransferReceived(info);
						viewFactory.removeFileTransferView(view, ftId);
					} else if (info.state == 5) {
						view.onTransferFailed(info);
						viewFactory.removeFileTransferView(view, ftId);
					}
				}
			}
		}
	}

	/**
	 * ftId must not be null, as equals is called on it.
	 */
	private FileTransferHolder findHolder(String ftId) {
		for (FileTransferHolder holder : transferHolders) {
			if (ftId.equals(holder.ftId)) {
				return holder;
			}
		}
		return null;
	}
	
	
	@Override
	public void onFileTransferComplete(String ftId, boolean isSuccessful, int errorCode) {
		Log.logDebug("FileTransferController: onFileTransferComplete: ftId=", ftId, ", isSucessful=", isSuccessful, ", errorCode=", errorCode);
		// info is read here only for the log; the state refresh itself is posted.
		final FileTransferInfo info = transferService.getFileTransferInfo(ftId);
		if (info != null) {
			Log.logDebug("FileTransferController: onFileTransferComplete: errorCode=", info.errorCode);
		}
		handler.post(new FileTransferController$RefreshStateTask(this, ftId));
	}

	@Override
	public void onFileTransferFailed(String ftId) {
		// ignore
	}

	@Override
	public void onFileTransferProgress(String ftId, double progressPercent) {
		Log.logDebug("FileTransferController: onFileTransferProgress: ftId=", ftId);
		FileTransferHolder holder = findHolder(ftId);
		// Posts only when the whole-number percent differs from the view's: 41.7 against a view at
		// 41 posts nothing, while 42.2 posts a refresh.
		if(holder != null && (int) progressPercent != holder.view.getPercent()){
			handler.post(new FileTransferController$RefreshProgressTask(this, ftId));
		}
	}

	final void refreshProgress(String ftId) {
		FileTransferHolder holder = findHolder(ftId);
		if(holder != null){
			FileTransferInfo info = transferService.getFileTransferInfo(ftId);
			if(info != null){
				// Reads the current info rather than the reported percent, so the view gets the
				// latest value when the task runs.
				holder.view.updatePercent(info);
			}
		}
	}	
	
	
	@Override
	public void onFileTransferStateChanged(String ftId) {
		Log.logDebug("FileTransferController: onFileTransferStateChanged: ftId=",  ftId);
		
		// Runs on the thread that delivered the event, before the post, so a newly ongoing share
		// can get a holder that the posted refresh then finds.
		refreshOngoingImageShares();
		
		handler.post(new FileTransferController$RefreshStateTask(this,   ftId));
	}

	@Override
	public void onIncomingFileTransfer(String ftId) {
		Log.logDebug("FileTransferController: onIncomingFileTransfer: ftId=",  ftId);
		// refreshState ignores ids with no holder, so an incoming transfer shows only after a scan
		// has added it.
		handler.post(new FileTransferController$RefreshStateTask(this, ftId));
	}

	@Override
	public void onLocationPullReceived(String msisdn, String message) {
		// ignore
	}

	@Override
	public void onLocationShareReceived(LocationShareInfo info) {
		// ignore
	}

	/** The views of one transfer, looked up by transfer id. */
	static class FileTransferHolder {
		String ftId;
		FileTransferView view;
		/** Set once a finished state has been shown, so it is shown only once. */
		boolean handled;
	}

	/** Shows one transfer and follows its states. */
	public interface FileTransferView {
		View getView();

		void onTransferQueued(FileTransferInfo info);

		void onWaitingResponse(FileTransferInfo info);

		void onTransferStarted(FileTransferInfo info);

		void onTransferFailed(FileTransferInfo info);

		void onTransferReceived(FileTransferInfo info);

		void updatePercent(FileTransferInfo info);

		int getPercent();
	}

	/** Makes the view of a transfer the controller shows, and takes it away when it ends. */
	public interface FileTransferViewFactory {
		FileTransferView makeNewFileTransferView(FileTransferInfo info);

		void removeFileTransferView(FileTransferView view, String ftId);
	}
}
