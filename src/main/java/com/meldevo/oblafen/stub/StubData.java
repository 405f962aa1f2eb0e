package com.meldevo.oblafen.stub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.meldevo.beam.R;
import com.meldevo.beam.app.BeamApp;

// <debug>
/**
 * Pictures of the stub client: the buddies' avatars (avatar URLs STUB_AVATAR_MALE_n and
 * STUB_AVATAR_FEMALE_n pick entry n) and the video mail thumbnail, drawn from the app's resources.
 */
public class StubData {

    /** Bitmap size of a drawn picture, in pixels. */
    private static final int SIZE = 96;

    public static final int[] avatarsMale = {
            R.drawable.stub_avatar_male_0, R.drawable.stub_avatar_male_1, R.drawable.stub_avatar_male_2 };

    public static final int[] avatarsFemale = {
            R.drawable.stub_avatar_female_0, R.drawable.stub_avatar_female_1, R.drawable.stub_avatar_female_2 };

    public static final int videomailThumbResId = R.drawable.stub_videomail_thumb;

    private static StubData instance;

    private final Context context;

    private StubData(Context context) {
        this.context = context;
    }

    public static synchronized StubData getInstance() {
        if (instance == null) {
            instance = new StubData(BeamApp.getInstance());
        }
        return instance;
    }

    /**
     * The resource drawn into a bitmap; null for an id of -1 or one that is not a drawable.
     */
    public Bitmap loadBitmap(int resId) {
        if (resId == -1) {
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(resId, null);
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : SIZE;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : SIZE;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
// </debug>
