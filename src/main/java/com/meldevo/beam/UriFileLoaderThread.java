package com.meldevo.beam;

import android.graphics.Bitmap;
import android.net.Uri;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

class UriFileLoaderThread extends Thread {
    private final OutTheBoxProfilePicFragment fragment;
    private final Uri fileUri;
    
    UriFileLoaderThread(final OutTheBoxProfilePicFragment fragment, final Uri fileUri) {
        this.fragment = fragment;
        this.fileUri = fileUri;
    }
    
	@Override
	public void run() {
	    try {
		    String selectedFilePath;
	        selectedFilePath = TimeFormatter.createFileFromUri(fragment.getActivity(), fileUri);
	        Log.log("FileTransferActivity: selected path = ", selectedFilePath);
	        if (!"".equals(selectedFilePath)) {
	            Bitmap image = UIController.resizeForFileTransfer(selectedFilePath);
	            fragment.saveAvatar(image);                   
		    }            	    
	    } 
	    catch (Exception ex) {
	        // Failures show the error dialog on the current activity, since onActivityResult calls
	        // nextPage right after starting this thread; closing the dialog finishes that
	        // activity.
	        fragment.showErrorDialog(UIController.getCurrentActivity(), fragment.getString(R.string.dialog_error), fragment.getString(R.string.filetransfer_sent_file_failed));
	        return;
	    }
	    finally {
	        fragment.dismissProgress();
	    }                
	}

}
