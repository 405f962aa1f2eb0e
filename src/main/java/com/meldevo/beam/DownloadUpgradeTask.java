/*
 * Downloads an upgrade package with HTTP GET into a download folder on external storage and
 * reports to UpgradeActivity through its handler. It writes the activity's lastProgress and
 * progress counters, which UpgradeProgressTask reads, and it checks cancelled between chunks. It
 * ends by posting an UpgradeResultTask, or posting a try-later message on a 204 or any exception.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

class DownloadUpgradeTask extends SafeRunnable {
   final UpgradeActivity activity;

   public DownloadUpgradeTask(UpgradeActivity activity, String urlRequest,
         Activity parentActivity) {
      this.activity = activity;
      Log.log("UpgradeActivity: DownloadUpgradeTask");
      this.parentActivity = parentActivity;
      url = urlRequest;
   }

   final Activity parentActivity;
   final String url;

   @Override
   public void doRun() {
      InputStream input = null;
      FileOutputStream output = null;
      HttpURLConnection connection = null;
      Intent intent = null;
      String fileName;
      int respCode;

      // The dots of the package name become underscores and the version name is appended: package
      // a.b with versionName 2.0 gives a_b2.0.apk.
      fileName = activity.getPackageName().replace('.', '_')
            + this.activity.clientVersion.versionName + ".apk";
      // This single progress task is posted again for every chunk and reads the shared counters
      // whenever it runs.
      UpgradeProgressTask showProgress = new UpgradeProgressTask(this.activity);

      try {
         Log.log("UpgradeActivity: doRun");
         final URL url = new URL(this.url);
         connection = (HttpURLConnection) url.openConnection();
  
         connection.setRequestMethod("GET");
         connection.setDoOutput(false);
 
         connection.connect();
         input = connection.getInputStream();
         respCode = connection.getResponseCode();

         // A 204 only posts the try-later message and no result task.
         if (respCode == 204) {
            com.meldevo.portal.controllers.UIController.postMessage(this.activity,
                  activity.getString(R.string.dialog_error), activity.getString(R.string.system_upgrade_try_later), true);
         } else if ((respCode >= 200) && (respCode <= 299)) {
            // create the directory if it does not exist
            File sdcardDownload = new File(android.os.Environment.getExternalStorageDirectory(), "download");
            if (!sdcardDownload.exists())
               sdcardDownload.mkdirs();

            File file = new File(sdcardDownload, fileName);
            output = new FileOutputStream(file);

            // Find total progress value

            List<String> contentLength = connection.getHeaderFields().get(
                  "content-length");

            // lastProgress holds the expected total bytes. An unparseable header keeps its earlier
            // value, and a missing header sets 0, which UpgradeProgressTask shows as size unknown.
            if ((contentLength != null) && (!contentLength.isEmpty())) {

               String count = contentLength.get(0);
               try {
                  this.activity.lastProgress = Integer.valueOf(count);
               } catch (Exception e) {
                  ;
               }
            } else {
               this.activity.lastProgress = 0;
               Log.log("UpgradeActivity: content-length is unknown");
            }

            int read;
            byte[] buff = new byte[1024];
            // The loop stops at end of stream or as soon as cancelled is seen. progress
            // accumulates the bytes written.
            while ((read = input.read(buff)) > 0 && !this.activity.cancelled) {
               this.activity.handler.post(showProgress);
               output.write(buff, 0, read);
               this.activity.progress += read;
            }
            // A cancelled download deletes the partial file and leaves intent null;
            // UpgradeResultTask then exits the app instead of launching it.
            if (this.activity.cancelled)
               file.delete();

            if (!this.activity.cancelled) {
               intent = new Intent();
               intent.setAction(android.content.Intent.ACTION_VIEW);

               String type = com.meldevo.portal.controllers.UIController
                     .getMimeTypeFromPath(file.getAbsolutePath().toString()
                           + "//" + fileName);
               intent.setDataAndType(Uri.fromFile(file), type);
            }
            // Posted for both outcomes, with cancelled passed as the finish flag.
            this.activity.handler.post(new UpgradeResultTask(activity,
                  this.activity.cancelled, intent));

         }

      } catch (Exception e) {
         e.printStackTrace();
         com.meldevo.portal.controllers.UIController.postMessage(this.activity,
               activity.getString(R.string.dialog_error), activity.getString(R.string.system_upgrade_try_later), true);
      } finally {
         try {
            connection.disconnect();
            output.close();
         } catch (Throwable innerError) {
            innerError.printStackTrace();
         }
      }

      return;
   }
}
