/*
 * Sends the whiteboard background image bytes held in WhiteboardMenuFragment.mImagebyte to the
 * controller's session as big data. It writes them to a temporary .wbd file in the given directory
 * and passes that file's path. All the work holds the controller's lock, which
 * SendWhiteBoardDataRunnable also takes, so the sends and threadCounter updates of the two never
 * interleave.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import java.io.File;
import java.io.FileOutputStream;

class SaveBitmapRunnable  extends SafeRunnable{
	final WhiteBoardController controller;
	final File file;

	SaveBitmapRunnable(final WhiteBoardController controller,final File file) {
		super();
		this.controller = controller;
		this.file = file;
	}

	@Override
	public void doRun() {
		synchronized (this.controller.lock) {
			// The name is the current time in milliseconds plus ".wbd"; for example, a time of
			// 1234 gives 1234.wbd.
			final File tempfile = new File(this.file,System.currentTimeMillis() + ".wbd");
			FileOutputStream fos=null;
			try {
				fos = new FileOutputStream(tempfile);
				try {
					fos.write(WhiteboardMenuFragment.mImagebyte);
					
					Log.log("WhiteBoardController: sendData: file = ",
							  tempfile, ", size = ", tempfile.length());

					OblafenController.getInstance().getSessionService().
					sendBigData(this.controller.sessionTag,"CONTENT_TYPE_BACKGROUND_BITMAP",
							tempfile.getPath());
					// The counter grows only when the write and the send call both return without
					// throwing.
					this.controller.threadCounter++;
				} catch (final Throwable t) {
					t.printStackTrace();
				} 
			}catch (final Throwable t) {
				t.printStackTrace();
			}
			finally {
				try {
					if (fos != null) {
						// Prevents retaining resources
						fos.close();
					}
				} catch (final Throwable t) {
					t.printStackTrace();
				}
				
				// The temporary file is deleted whether or not the write and send succeeded.
				tempfile.delete();
			}
		}
	}

}
