package com.meldevo.beam.views;

import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Views of one emoticon cell, kept as the row's tag.
 */
class EmoticonElementHolder {
    ImageView icon;
    RelativeLayout layout;
}
