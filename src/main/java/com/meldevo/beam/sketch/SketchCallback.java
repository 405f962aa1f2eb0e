/*
 * Callbacks a sketch session reports: title and position changes, reset, toggle, error, start and
 * finish.
 */
package com.meldevo.beam.sketch;

public interface SketchCallback {
  void onTitleChange(String newTitle);

  void onPositionChange(int newPosition);

  void onReset();

  void onToggle(boolean isPreviousToPageScrollStateSettling);

  void onError(String reason);

  void onStart();

  void onFinish();
}
