/*
 * Runs on a plain Thread, started from onActivityResult when the gallery query gave no cursor. It
 * copies the URI's content to a file, resizes it and passes it to saveAvatar, then always
 * dismisses the progress dialog.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.net.Uri;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

class UriFileLoaderTask implements Runnable {	    
    private final OutTheBoxProfilePicFragment fragment;
	private final Uri fileUri;
	
	UriFileLoaderTask(final OutTheBoxProfilePicFragment fragment, final Uri fileUri) {
	    this.fragment = fragment;
	    this.fileUri = fileUri;		    
	}
	
	@Override
	public void run() {
		try {
			String selectedFilePath;
			selectedFilePath = TimeFormatter.createFileFromUri(fragment.getActivity(), fileUri);
			Log.log("OutTheBoxProfilePicFragment: selected path = ", selectedFilePath);
			// An empty path means nothing was copied, and the task ends with no avatar and no
			// error.
			if (!"".equals(selectedFilePath)) {
			    Bitmap image = UIController.resizeForFileTransfer(selectedFilePath);
	    	  fragment.saveAvatar(image);
			}				
		} 
		catch (Exception ex) {
		      // The dialog goes to the current activity, because the page has already advanced.
		      fragment.showErrorDialog(UIController.getCurrentActivity(), fragment.getString(R.string.dialog_error), fragment.getString(R.string.filetransfer_sent_file_failed));
		    return ;
		}
		finally {
		  fragment.dismissProgress();
		}
	}		

}
