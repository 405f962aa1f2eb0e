/*
 * Hosts a shared sketch drawn over an already established session. onCreate binds the views and
 * builds a SketchController from the canvas, the toolbar and the session id in the launching
 * intent. onStart and onStop act as a pair: they start and stop the controller, attach and detach
 * the toolbar undo listener, and register and unregister the session listener. The close button
 * clears the sketch, leaves the session and finishes. A media pick goes through
 * MediaChooserActivity with request code 0, and a successful result is handed to
 * SketchSharedEncodeTask on a new thread.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meldevo.beam.sketch.SketchCanvas;
import com.meldevo.beam.sketch.SketchController;
import com.meldevo.beam.sketch.SketchToolbarView;
import com.meldevo.beam.sketch.UndoListener;
import com.meldevo.beam.views.SketchSlidingUpPanelLayout;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;

import oblafen.session.SessionServiceListener;

public class SketchSharedActivity extends Activity implements View.OnClickListener {

  public static final String CLASS_NAME = SketchSharedActivity.class.getSimpleName();
  private SketchController controller;
  private SketchCanvas canvas;
  SketchToolbarView toolbar;
  private SketchSlidingUpPanelLayout slidingPanel;
  private View closeButton;
  String sessionId;

  /**
   * This listener is created once with the activity but is attached to the toolbar only between
   * onStart and onStop.
   */
  private final UndoListener canvasListener = new SketchSharedListener(this);

  private final SketchSlidingUpPanelLayout.PanelSlideListener panelListener = new SketchSharedPanelListener(this);

  public static void start(Context context, String sessionId) {
    context.startActivity(createIntent(context, sessionId));
  }

  public static Intent createIntent(Context context, String sessionId) {
    Intent intent = new Intent(context, SketchSharedActivity.class);
    intent.putExtra("com.meldevo.beam.EXTRA_SESSION_ID", sessionId);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sketch_share);
    bindViews();
    // This must follow bindViews, because the controller is built from the bound canvas and
    // toolbar views.
    setUpController();
  }

  private void bindViews() {
    canvas = (SketchCanvas) findViewById(R.id.sketch_canvas);
    toolbar = (SketchToolbarView) findViewById(R.id.sketch_toolbar);
    slidingPanel = (SketchSlidingUpPanelLayout) findViewById(R.id.sketch_sliding_up_layout);
    slidingPanel.setPanelSlideListener(panelListener);
    closeButton = findViewById(R.id.close_btn);
    closeButton.setOnClickListener(this);
  }

  private void readSessionId() {
    // getStringExtra gives null when the extra is absent, and that null is then passed on to
    // SketchController.
    this.sessionId = getIntent().getStringExtra("com.meldevo.beam.EXTRA_SESSION_ID");
  }

  public void setUpController() {
    readSessionId();
    this.controller = new SketchController(canvas, toolbar, sessionId);
  }

  @Override
  public void onStart() {
    super.onStart();
    controller.start();
    toolbar.addListener(canvasListener);
    // sessionListener is declared further down, but it is an instance field initialised at
    // construction, so it is already set by the time onStart runs.
    OblafenController.getInstance().getSessionService().addSessionServiceListener(sessionListener);
  }

  @Override
  public void onStop() {
    super.onStop();
    controller.stop();
    toolbar.removeListener(canvasListener);
    OblafenController.getInstance().getSessionService().removeSessionServiceListener(sessionListener);
  }

  final void openMediaChooser() {
    try {
      // Any exception raised while building or launching the chooser intent is caught below and
      // shown as a generic unsupported-file message rather than propagating.
      Intent intent = new Intent(this, MediaChooserActivity.class);
      intent.putExtra("com.meldevo.client.EXTRA_SELECTION", new int[]{0, 1});
      // Request code 0 is the one case that onActivityResult handles itself; every other code goes
      // to super.
      startActivityForResult(intent, 0);
    }
    catch (Exception e) {
      String errorMessage = getString(R.string.filetransfer_generic_file_not_supported);
      UIController.showMessage(getString(R.string.dialog_error), errorMessage);
    }
  }

  private final SessionServiceListener sessionListener = new SketchSharedSessionListener(this);

  @Override
  public void onClick(View view) {
    // Only the close button has this activity set as its click listener, in bindViews.
    switch (view.getId()) {
      case R.id.close_btn:
        // The sketch is cleared before the session is left; if either step throws, the trace is
        // printed and finish is skipped, so the screen stays open.
        try {
          controller.clearSketch();
          OblafenController.getInstance().getSessionService().leaveSession(sessionId);
          finish();
        } catch(Throwable e) {
          e.printStackTrace();
        }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 0:
        // A cancelled or failed pick is ignored.
        if (resultCode != RESULT_OK) {
          return;
        }
        // The encode work runs off the UI thread, and the task receives this activity together
        // with the returned intent.
        new Thread(new SketchSharedEncodeTask(this, data)).start();
        return;
      default:
        super.onActivityResult(requestCode, resultCode, data);
    }
  }
}
