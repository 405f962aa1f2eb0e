/*
 * Collects a bug report from a form and hands it off for upload. onCreate builds one ReportData
 * with the three version strings passed to start and with up to two log file paths, then binds the
 * form and selects the default severity. Submitting copies the title, description, log checkbox
 * and a severity value into that same ReportData. It then shows a cancelable progress dialog and
 * starts LogUploadTask on a new thread with this activity. showSuccessDialog and showErrorDialog
 * are the two package-private result dialogs, each giving its OK button a different listener
 * class.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.oblafen.service.logger.ReportData;
import com.oblafen.service.logger.ReportSender;
import com.meldevo.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SubmitLogCatActivity extends Activity implements View.OnClickListener {

  ReportData reportData;
  ReportSender reporter;
  ProgressDialog progressDialog;

  private EditText titleInput;
  private EditText descriptionInput;
  private Spinner severitySpinner;
  private CheckBox attachLogsBox;

  private int savedPosition = 0;

  /**
   * The spinner position indexes this table: position 0 gives 10, and the default position 4 gives
   * 50. There are eight entries, so a spinner with more than eight items would index past the end.
   */
  private static final int[] SEVERITY_LEVELS = new int[] {10, 20, 30, 40, 50, 60, 70, 80};

  public static void start(Context context, String version, String svcVersion, String nativeVersion) {
    Intent intent = new Intent(context, SubmitLogCatActivity.class);
    intent.putExtra("EXTRA_VERSION_EAB", version);
    intent.putExtra("EXTRA_VERSION_SERVICE", svcVersion);
    intent.putExtra("EXTRA_VERSION_NATIVE_BUILD", nativeVersion);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.submit);

    reportData = new ReportData();

    Intent intent = getIntent();
    reportData.clientVersion = intent.getStringExtra("EXTRA_VERSION_EAB");
    reportData.imsVersion = intent.getStringExtra("EXTRA_VERSION_SERVICE");
    reportData.nativeVersion = intent.getStringExtra("EXTRA_VERSION_NATIVE_BUILD");

    // Log files are chosen once, at creation, so logs written after the screen opens are not
    // included.
    reportData.logFiles = findLogFiles();

    reporter = new ReportSender(this);

    findViewById(R.id.submit_button).setOnClickListener(this);

    titleInput = (EditText) findViewById(R.id.submit_title);
    descriptionInput = (EditText) findViewById(R.id.submit_description);
    attachLogsBox = (CheckBox) findViewById(R.id.submit_attach_logs);
    severitySpinner = (Spinner) findViewById(R.id.submit_severity);
    severitySpinner.setPrompt("Severity");
    // The default selection 4 maps to SEVERITY_LEVELS[4], which is 50.
    severitySpinner.setSelection(4);

    restorePreferences();
  }

  /**
   * The method lists the external files directory, keeps the names starting with joyn_log_, sorts
   * the full paths by string order and returns the last one or two, last first. For example,
   * joyn_log_1, joyn_log_2 and joyn_log_3 give {dir/joyn_log_3, dir/joyn_log_2}. Any exception,
   * such as a null directory or listing, yields an empty array.
   */
  private String[] findLogFiles() {
    try {
      String dir = getExternalFilesDir(null).getAbsolutePath();
      String[] files = new File(dir).list();
      Log.logDebug("SubmitLogActivity: findMostRecentLogFile: dir=", dir,
          ", files.length=", files.length);
      if (!dir.endsWith("/")) {
        // The separator is added only when it is missing, so that dir + file always forms a full
        // path.
        dir += "/";
      }
      Random generator = new Random();

      List<String> sortedFiles = new ArrayList<String>(files.length);

      for (String file : files) {
        if (file.startsWith("joyn_log_")) {
          String filepath = dir + file;
          Log.logDebug("SubmitLogActivity: findMostRecentLogFile: before sort: filepath=", filepath);
          sortedFiles.add(filepath);
        }
      }

      Collections.sort(sortedFiles);
      for (String file : sortedFiles) {
        Log.logDebug("SubmitLogActivity: findMostRecentLogFile: sorted: filepath=", file);
      }

      int len = sortedFiles.size();
      if (len == 1) {
        return new String[] {sortedFiles.get(0)};
      } else if (len > 1) {
        // This keeps the greatest name at index 0 and the second greatest at index 1; any older
        // files are dropped.
        return new String[]{sortedFiles.get(len - 1), sortedFiles.get(len - 2)};
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return new String[] {};
  }

  private void restorePreferences() {
    SharedPreferences prefs = getSharedPreferences("bug_report_prefs2", MODE_PRIVATE);
    // When the preference file or key is absent, the stored position defaults to 0.
    savedPosition = prefs.getInt("user_position", 0);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.submit_button) {
      submitReport();
    }
  }

  private void submitReport() {
    reportData.summary = titleInput.getText().toString();
    reportData.description = descriptionInput.getText().toString();
    reportData.includeLogs = attachLogsBox.isChecked();

    int pos = severitySpinner.getSelectedItemPosition();
    int severity = SEVERITY_LEVELS[pos];
    // Severity is stored as a decimal string, so position 2 sends "20".
    reportData.severity = String.valueOf(severity);

    progressDialog = new ProgressDialog(this);
    progressDialog.setIndeterminate(true);
    progressDialog.setMessage("Sending report");
    // The dialog is cancelable, so the user can dismiss it, but dismissing it does nothing to the
    // upload thread started below.
    progressDialog.setCancelable(true);
    progressDialog.show();

    // Send the report on a separate thread
    (new Thread(new LogUploadTask(this))).start();
  }

  /**
   * Result dialogs. The OK handling goes to FinishOnClickListener or CancelOnClickListener, which
   * receive this activity.
   */
  final void showSuccessDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Success");
    builder.setMessage("The report has been submitted successfully");
    builder.setPositiveButton("OK", new FinishOnClickListener(this));
    builder.create().show();
  }

  final void showErrorDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Error");
    builder.setMessage("Failed to submit report");
    // Unlike the success dialog, OK here goes to CancelOnClickListener rather than
    // FinishOnClickListener.
    builder.setPositiveButton("OK", new CancelOnClickListener(this));
    builder.create().show();
  }

}
