/*
 * Full-screen upgrade screen that downloads a new client version and shows its progress. start
 * stores a ClientVersion as a serializable extra and launches the screen in a new task, kept out
 * of recents and history. onCreate reads the extra back to label the version and to reset the
 * progress bar to a 0–100 scale. On resume, while progress is still below 1, DownloadUpgradeTask
 * is scheduled on ThreadManager if a download URL exists; otherwise an error message is posted.
 * The cancel button only sets the cancelled flag, and Back is swallowed.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.scheduling.ThreadManager;

import java.io.Serializable;

import oblafen.utils.ClientVersion;

public class UpgradeActivity extends OblafenActivity implements View.OnClickListener {

  ProgressBar progressBar;
  TextView percentText;
  ClientVersion clientVersion;
  int progress;
  int lastProgress = -1;
  boolean cancelled;

  public UpgradeActivity() {
    super();
    progress = 0;
  }

  public static void start(Context context, ClientVersion version) {
    Intent intent = new Intent(context, UpgradeActivity.class);
    // Despite the key name, the whole ClientVersion object is stored under this key, and onCreate
    // reads it back with the same key.
    intent.putExtra("EXTRA_UPGRADE_URL", (Serializable) version);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    context.startActivity(intent);
  }

  @Override
  public boolean isLocked() {
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.system_upgrade);

    progressBar = (ProgressBar) findViewById(R.id.system_upgrade_progress_bar);
    // The maximum of 100 matches the percent label, which starts at "0%".
    progressBar.setMax(100);

    percentText = (TextView) findViewById(R.id.system_upgrade_text_percent);
    percentText.setText("0%");

    findViewById(R.id.system_upgrade_cancel_btn).setOnClickListener(this);

    Intent intent = getIntent();
    clientVersion = (ClientVersion) intent.getSerializableExtra("EXTRA_UPGRADE_URL");
    String sVersion = clientVersion.version;

    ((TextView)findViewById(R.id.system_upgrade_text_version)).
        setText("version " + sVersion);
  }

  @Override
  public void onResume() {
    super.onResume();
    // This test runs on every resume, so the download is scheduled again on a later resume as long
    // as progress is still 0.
    if (progress < 1) {
      if (clientVersion.downloadUrl != null) {
        int interval = 200;
        DownloadUpgradeTask task = new DownloadUpgradeTask(this, clientVersion.downloadUrl, this);
        // The task starts with no initial delay and then repeats at an interval of 200; it
        // receives this activity twice, once as context and once as its last argument.
        ThreadManager.schedule(task, 0, interval);
      } else {
        UIController.postMessage(this, getString(R.string.dialog_error),
            getString(R.string.system_upgrade_try_later), true);
      }
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.system_upgrade_cancel_btn) {
      // Only the flag is set here; nothing in this class stops the download or closes the screen.
      cancelled = true;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Returning true on both key down and key up consumes Back, so the user cannot leave the
      // screen with it.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

}
