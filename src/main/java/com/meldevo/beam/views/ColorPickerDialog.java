package com.meldevo.beam.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Dialog for picking a colour: one slider each for alpha, red, green and blue over a swatch of the
 * colour so far. The caller adds the buttons and reads the result with getColor.
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    private final SeekBar alphaBar;
    private final SeekBar redBar;
    private final SeekBar greenBar;
    private final SeekBar blueBar;
    private final TextView swatch;
    private int color;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        color = initialColor;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);

        swatch = new TextView(context);
        swatch.setMinHeight(pad * 3);
        content.addView(swatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        alphaBar = addBar(content, Color.alpha(initialColor));
        redBar = addBar(content, Color.red(initialColor));
        greenBar = addBar(content, Color.green(initialColor));
        blueBar = addBar(content, Color.blue(initialColor));
        // The alpha slider shows only when the caller asks for it; until then alpha stays opaque.
        alphaBar.setVisibility(android.view.View.GONE);
        color = Color.argb(255, Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor));
        updateSwatch();
        setView(content);
    }

    private SeekBar addBar(LinearLayout content, int value) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(255);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(this);
        content.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    /**
     * Shows or hides the alpha slider. Hidden, the picked colour is opaque.
     */
    public void setAlphaVisible(boolean visible) {
        alphaBar.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
        onProgressChanged(alphaBar, alphaBar.getProgress(), false);
    }

    /**
     * The colour picked so far, as ARGB.
     */
    public int getColor() {
        return color;
    }

    /**
     * Moves the sliders to the given colour.
     */
    public void setColor(int newColor) {
        alphaBar.setProgress(Color.alpha(newColor));
        redBar.setProgress(Color.red(newColor));
        greenBar.setProgress(Color.green(newColor));
        blueBar.setProgress(Color.blue(newColor));
        onProgressChanged(alphaBar, alphaBar.getProgress(), false);
    }

    private void updateSwatch() {
        swatch.setBackgroundColor(color);
        // The code is written in the colour that reads best on the swatch.
        boolean light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 > 128
                || Color.alpha(color) < 128;
        swatch.setTextColor(light ? Color.BLACK : Color.WHITE);
        swatch.setText(String.format("#%08X", color));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int alpha = alphaBar.getVisibility() == android.view.View.VISIBLE ? alphaBar.getProgress() : 255;
        color = Color.argb(alpha, redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
        updateSwatch();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
