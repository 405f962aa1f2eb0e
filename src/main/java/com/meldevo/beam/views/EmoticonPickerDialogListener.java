package com.meldevo.beam.views;

import android.os.Bundle;

import com.meldevo.beam.views.EmoticonPickerDialog.EmoticonElement;

/**
 * Told what was picked in the emoticon picker: an emoticon's text, a sticker, or the result of a
 * page such as the audio note recorder.
 */
public interface EmoticonPickerDialogListener {
    void onEmoticonSelected(String text);

    void onEmoticonSelected(EmoticonElement element);

    void onPickerResult(int resultCode, Bundle data);
}
