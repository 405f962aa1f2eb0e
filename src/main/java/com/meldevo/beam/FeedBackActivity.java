/*
 * Collects user feedback in a dialog-style screen with a rating bar, a comment field and an
 * optional email, then uploads it. The OK button starts disabled and is enabled by a rating change
 * or by a comment longer than three characters. Pressing OK shows a progress dialog and runs a
 * FeedbackUploadTask on a one-shot Timer thread. postFeedback turns the inputs and device details
 * into a JSON payload of title/value entries, posts it and returns whether the post succeeded.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.oblafen.utils.ClientLicensing;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.tool.ServerFeedBackUtilities;
import com.meldevo.utils.StyleHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends OblafenActivity implements TextWatcher, OnClickListener, OnRatingBarChangeListener {

    public static void start(Activity activity) {
        final Intent intent = new Intent(activity, FeedBackActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Last value reported by the rating bar; it stays 0 until the bar reports a change.
     */
    float rating;
    AlertDialog okDialog;
    AlertDialog errorDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback);

        ((RatingBar) findViewById(R.id.ratingBar1)).setOnRatingBarChangeListener(this);
        findViewById(R.id.buttonOk).setOnClickListener(this);
        findViewById(R.id.buttonOk).setEnabled(false);
        findViewById(R.id.buttonCancel).setOnClickListener(this);

        EditText editText = (EditText) findViewById(R.id.edit_text_comment);
        editText.addTextChangedListener(this);

        // Both result dialogs are built once and kept in fields; they share the feedback title and
        // differ only in their message.
        okDialog = createDialog(getString(R.string.feedback_dial_title), getString(R.string.feedback_dial_text_ok));
        errorDialog = createDialog(getString(R.string.feedback_dial_title), getString(R.string.feedback_dial_text_error));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonOk) {
            EditText editText = (EditText) findViewById(R.id.edit_text_comment);
            // Empty fields become null, so postFeedback leaves their entries out of the payload.
            String comment = (editText.getText().length() > 0) ? editText.getText().toString() : null;
            editText = (EditText) findViewById(R.id.edit_email);
            String email = (editText.getText().length() > 0) ? editText.getText().toString() : null;
            sendFeedback(comment, email);
        }
        else if (v.getId() == R.id.buttonCancel) {
            finish();
        }
    }

    @Override
    public ThemeWrapper.WindowType getWindowType() {
        return ThemeWrapper.WindowType.DIALOG;
    }

    private void sendFeedback(String comment, String email) {
        // The indeterminate progress dialog is passed to the upload task.
        ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.feedback_progress_dial_title), getString(R.string.feedback_progress_dial_text),
                true);

        // the upload runs on a timer thread while the progress dialog is shown
        final Timer t = new Timer();
        final FeedbackUploadTask fuTask = new FeedbackUploadTask(this, comment, email, progressDialog);
        // A delay of 0 runs the task at once on the timer's own thread, and the cancel in finally
        // ends that thread even when the task throws.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    fuTask.run();
                } finally {
                    t.cancel();
                }
            }
        }, 0);
    }
    
    public boolean postFeedback(final String comment, final String rating, final String email) {
        // The display number falls back to the unknown-contact string; only an empty result is
        // left out of the payload.
        final String userID = StyleHelper.formatDisplayNumber(OblafenController.getInstance().getLocalUserUri(), getString(R.string.contact_unknown));
        final String os = String.valueOf(android.os.Build.VERSION.SDK_INT);
        // ANDROID_ID identifies the device in the payload.
        final String device = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String model = android.os.Build.MODEL;
        final String manufacturer = android.os.Build.MANUFACTURER;
        
        try {
            // Each entry is an object with a title and a value, for example the title
            // android_version with the SDK level as a string such as 30.
            JSONArray infoArray = new JSONArray();

            // user_id
            JSONObject info = new JSONObject();
            if (!userID.equals("")) {
                info.put("title", "user_id");
                info.put("value", userID);
                infoArray.put(info);
            }

            // os
            info = new JSONObject();
            info.put("title", "android_version");
            info.put("value", os);
            infoArray.put(info);

            // comment
            if (comment != null) {
                info = new JSONObject();
                info.put("title", "comment");
                info.put("value", comment);
                infoArray.put(info);
            }

            // rating
            if (rating != null) {
                info = new JSONObject();
                info.put("title", "rating");
                info.put("value", rating);
                infoArray.put(info);
            }

            // device
            info = new JSONObject();
            info.put("title", "device");
            info.put("value", device);
            infoArray.put(info);

            // model
            info = new JSONObject();
            info.put("title", "model");
            info.put("value", model);
            infoArray.put(info);

            // manufacturer
            info = new JSONObject();
            info.put("title", "manufacturer");
            info.put("value", manufacturer);
            infoArray.put(info);

            // email
            if (email != null) {
                info = new JSONObject();
                info.put("title", "email");
                info.put("value", email);
                infoArray.put(info);
            }

            // The envelope wraps the infos array with the product name, version name and revision,
            // and the return value is whatever ServerFeedBackUtilities reports.
            final JSONObject json = new JSONObject();
            json.put("product", BeamApp.getConfig().productName);
            json.put("version", ClientLicensing.getVersionName(this));
            json.put("revision", BeamApp.getConfig().revision);
            json.put("infos", infoArray);
            return ServerFeedBackUtilities.postFeedBack(json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    private AlertDialog createDialog(String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        // The positive button is the only button, and its listener is given this activity.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CancelFinishListener(this));
        return dialog;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This only enables and never disables: the fourth character enables OK, and deleting text
        // afterwards leaves it enabled.
        if (s.length() > 3) {
            findViewById(R.id.buttonOk).setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Any reported rating change enables OK, whether or not it came from the user.
        this.rating = rating;
        findViewById(R.id.buttonOk).setEnabled(true);
    }
}
