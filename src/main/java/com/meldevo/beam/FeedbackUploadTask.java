/*
 * Timer task that posts the feedback through FeedBackActivity and dismisses the progress dialog.
 * It then shows the activity's success or error dialog on the UI thread.
 */
package com.meldevo.beam;

import android.app.ProgressDialog;

import java.util.TimerTask;

class FeedbackUploadTask extends TimerTask {
    final FeedBackActivity activity;
	final String rating;
	final String comment;
	final ProgressDialog progressDialog;
    
    FeedbackUploadTask(FeedBackActivity activity, String rating, String comment, ProgressDialog progressDialog) {
        this.activity = activity;
        this.rating = rating;
        this.comment = comment;
        this.progressDialog = progressDialog;
    }
    
    @Override
    public void run() {
        boolean success = false;
        // An activity rating of 0 is sent as a null rating text. Any other value is sent as its
        // decimal string, so 4 gives "4". The rating field of this task is always passed as the
        // first argument.
        if (activity.rating == 0) {
            success = activity.postFeedback(rating, null, comment);
        } else {
            final String ratingText = String.valueOf(activity.rating);
            success = activity.postFeedback(rating, ratingText, comment);
        }
        progressDialog.dismiss();
        if (success) {
            activity.runOnUiThread(new ShowSuccessDialogTask(this));
        } else {
            activity.runOnUiThread(new ShowFailureDialogTask(this));
        }
    }
}
