/*
 * Shows a preview of enriched-call media picked by a row id from the launching intent, with an
 * audio label that toggles playback and a close button. onCreate binds the views, then reads the
 * id and either finishes when it is absent or starts a background thread to load the preview.
 * Playback position is kept across pauses, and the player is released on destroy.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.tool.ImageDiskLoader;
import com.meldevo.utils.Log;

import oblafen.callsharing.IntentExtras;

public class EnrichedCallNotificationActivity extends Activity implements View.OnClickListener {

    static final String TAG = EnrichedCallNotificationActivity.class.getSimpleName();

    ImageView previewImage;
    TextView previewAudio;
    private Button closeButton;
    long mediaId;
    ImageDiskLoader imageLoader;
    Handler handler;
    MediaPlayer player;
    /**
     * Position in milliseconds saved on each pause and sought back to before the next start.
     */
    private int playbackPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.enriched_call_notification);
        bindViews();
        initLoader();
    }

    private void bindViews() {
        previewImage = (ImageView) findViewById(R.id.preview_image);
        previewAudio = (TextView) findViewById(R.id.preview_audio);
        previewAudio.setOnClickListener(this);
        closeButton = (Button) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
    }

    private void initLoader() {
        handler = new Handler();
        imageLoader = ImageDiskLoader.getInstance(this, TAG, 500);
        mediaId = this.getIntent().getLongExtra(IntentExtras.extraMediaRowId, -1L);

        // -1 is the default when the extra is absent, so the screen closes with nothing to show.
        if (mediaId == -1L) {
            finish();
        } else {
            loadPreview();
        }
    }

    private void loadPreview() {
        Log.log(TAG, " displayEnrichedInfo: mMediaId = ", mediaId);
        new Thread(new DisplayEnrichedInfoRunnable(this)).start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.preview_audio:
                // Tapping the audio label pauses and remembers the position, or seeks back to it
                // and starts again.
                if (player.isPlaying()) {
                    player.pause();
                    playbackPosition = player.getCurrentPosition();
                } else {
                    player.seekTo(playbackPosition);
                    player.start();
                }
                break;
            case R.id.close_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The player is paused on every stop and released at destroy, since it may never have been created.
        if (player != null && player.isPlaying()) {
            player.pause();
            playbackPosition = player.getCurrentPosition();
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            // The player's resources are freed and the field cleared, so no later code touches a
            // released player.
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
