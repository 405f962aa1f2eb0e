/*
 * Hosts the image-sketch canvas for one session whose id arrives as an intent extra. onCreate
 * binds the canvas and then builds a SketchImageSession around the canvas and the id, so the
 * canvas must exist first. Between onStart and onStop, the canvas listener, the session controller
 * and the session-service listener are active together. openGallery opens MediaChooserActivity
 * with request code 0, and a successful result is handed to SketchImageEncodeTask on a new thread.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meldevo.beam.sketch.SketchCallback;
import com.meldevo.beam.sketch.SketchImageCanvas;
import com.meldevo.beam.sketch.SketchImageSession;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import oblafen.session.SessionServiceListener;

/**
 * Activity class that holds the sketching image canvas
 */

public class SketchImageActivity extends FragmentActivity {

    private static final String TAG = SketchImageActivity.class.getSimpleName();
    String sessionId;

    SketchImageCanvas canvas;
    private SketchImageSession controller;

    /**
     * Both listeners are final single instances, so the object added in onStart is the same one
     * removed in onStop.
     */
    private final SessionServiceListener sessionListener = new SketchImageSessionListener(this);
    private final SketchCallback canvasListener = new SketchImageListener(this);

    public static void start(Context context, String sessionId) {

        Intent i = createIntent(context, sessionId);
        context.startActivity(i);
    }

    public static Intent createIntent(Context context, String sessionId) {

        Intent i = new Intent(context, SketchImageActivity.class);
        i.putExtra("com.meldevo.beam.EXTRA_SESSION_ID", sessionId);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sketch_image);

        // Must run before setUpController, which passes the canvas field into the session.
        initCanvas();
        setUpController();
    }

    private void initCanvas() {
        canvas = (SketchImageCanvas) findViewById(R.id.sketch_image_canvas);
        canvas.initPager(this);
    }

    public void setUpController() {

        // The id has to be read before the session object is built with it.
        readSessionId();
        controller = new SketchImageSession(this, canvas, sessionId);
    }

    private void readSessionId() {
        sessionId = getIntent().getStringExtra("com.meldevo.beam.EXTRA_SESSION_ID");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.log(TAG, " onStart:");

        // Registration order here is undone in the same set of calls in onStop, keeping the
        // listeners active only while the screen is visible.
        canvas.addListener(canvasListener);
        controller.start();
        OblafenController.getInstance().getSessionService().addSessionServiceListener(sessionListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.log(TAG, " onStop:");

        canvas.removeListener(canvasListener);
        controller.stop();
        OblafenController.getInstance().getSessionService().removeSessionServiceListener(sessionListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.log(TAG, " onDestroy: ");
    }

    final void openGallery() {

        try {
            Log.log(TAG, " openGallery: ");

            Intent intent = new Intent(this, MediaChooserActivity.class);
            intent.putExtra("com.meldevo.client.EXTRA_SELECTION", new int[]{0, 1});
            // Request code 0 is the one onActivityResult handles in its first case.
            startActivityForResult(intent, 0);
        } catch (Exception ex) {

            // Any failure to launch the chooser is shown as a generic unsupported-file error
            // instead of crashing.
            String description = getString(R.string.filetransfer_generic_file_not_supported);
            UIController.showMessage(getString(R.string.dialog_error), description);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.log(TAG, " onActivityResult: requestCode = ", requestCode, ", resultCode = ", resultCode, ", data = ", data);

        switch (requestCode) {
            case 0: {
                if (resultCode == RESULT_OK) {
                    // The chosen media is processed on a separate thread so the UI thread is not
                    // blocked; a cancelled pick is ignored.
                    new Thread(new SketchImageEncodeTask(this, data)).start();
                }
                break;
            }

            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }
}
