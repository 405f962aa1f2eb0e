/*
 * Puts the held string into the held TextView when SafeRunnable's doRun hook runs.
 */
package com.meldevo.beam.views;

import android.widget.TextView;

import com.meldevo.utils.SafeRunnable;

public class UpdateTextRunnable extends SafeRunnable {
  private TextView textView;
  private String text;
  
  @Override
  public void doRun() {
    textView.setText(text);
  }
}
