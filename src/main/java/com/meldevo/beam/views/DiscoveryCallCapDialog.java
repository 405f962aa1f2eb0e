package com.meldevo.beam.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldevo.beam.R;

/**
 * Shown while the capabilities of the contact about to be called are discovered: a progress bar,
 * then, once the result is in, whether the other kind of call (video for a voice call, voice for
 * a video call) is available; the listener is then told the call can be placed. Cancel closes it.
 */
public class DiscoveryCallCapDialog extends Dialog implements View.OnClickListener {

    /**
     * Told when the call can be placed and when the user closed the dialog.
     */
    public interface DiscoveryCallCapDialogListener {
        void onViewReadyForPlaceCall();

        void onDialogDismissed();
    }

    private final DiscoveryCallCapDialogListener listener;
    private final ProgressBar progress;
    private final TextView message;
    private final Button cancelButton;

    public DiscoveryCallCapDialog(Context context, DiscoveryCallCapDialogListener listener) {
        super(context);
        this.listener = listener;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        content.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        message = new TextView(context);
        message.setText(R.string.discovery_call_cap_checking);
        content.addView(message);
        cancelButton = new Button(context);
        cancelButton.setText(R.string.sketch_close);
        cancelButton.setOnClickListener(this);
        content.addView(cancelButton);
        setContentView(content);
    }

    /**
     * Starts the wait for the contact's capabilities.
     */
    public void startDiscovery() {
        progress.setVisibility(View.VISIBLE);
        message.setText(R.string.discovery_call_cap_checking);
    }

    /**
     * Shows whether the other kind of call is available, then lets the call go ahead.
     *
     * @param visible     whether the other kind of call is available
     * @param isVoiceCall whether a voice call is being placed
     */
    public void updateVisibility(boolean visible, boolean isVoiceCall) {
        progress.setVisibility(View.GONE);
        if (visible) {
            message.setText(isVoiceCall ? R.string.discovery_call_cap_video_available
                    : R.string.discovery_call_cap_voice_available);
        } else {
            message.setText(R.string.discovery_call_cap_not_available);
        }
        listener.onViewReadyForPlaceCall();
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            dismiss();
            listener.onDialogDismissed();
        }
    }
}
