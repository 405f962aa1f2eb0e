package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meldevo.beam.R;
import com.meldevo.portal.controllers.UIController;

/**
 * A sent or received sticker: the sticker picture itself, in place of a file preview.
 */
public class StickerFiletransferView extends FiletransferView {

    public StickerFiletransferView(Context context) {
        super(context);
    }

    public StickerFiletransferView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bind() {
        ImageView sticker = (ImageView) findViewById(R.id.ft_sticker);
        if (sticker != null && entry.content != null) {
            Bitmap bitmap = UIController.loadBitmap(entry.content, 240, 240);
            sticker.setImageBitmap(bitmap);
        }
    }
}
