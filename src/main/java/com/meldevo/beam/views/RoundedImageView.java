/*
 * ImageView that draws its bitmap as a circle. onDraw centre-crops the BitmapDrawable's bitmap to
 * a square the width of the view, masks it with a circle, caches the result in roundedBitmap and
 * draws that instead of the default image. Each setImage override drops the cache so the next draw
 * rebuilds it from the new content. Layout requests go through only while layoutAllowed is true,
 * which setup sets.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meldevo.beam.TimeFormatter;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

@Deprecated
public class RoundedImageView extends ImageView
{

    private Bitmap roundedBitmap;
    private boolean layoutAllowed;
    private int borderWidth;


    public RoundedImageView(Context context)
    {
        super(context);
        setup();
    }

    public RoundedImageView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        setup();

    }

    public RoundedImageView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        setup();

    }

    private void setup()
    {
        layoutAllowed = true;
        // With 0 dp the border is 0 px, so the circle below is centred at half the width with a
        // radius of half the width and the bitmap is drawn at the view's origin.
        borderWidth=TimeFormatter.dpToPx(getContext(), 0f);
    }


    private void clearBitmap()
    {
        roundedBitmap=null;
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        clearBitmap();
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(int resId)
    {
        clearBitmap();
        super.setImageResource(resId);
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        clearBitmap();
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageURI(android.net.Uri uri)
    {
        clearBitmap();
        super.setImageURI(uri);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        long time = System.currentTimeMillis();
        Drawable drawable = getDrawable();


        if (drawable == null)
            return;         // nothing to draw

        if (getWidth() == 0 || getHeight() == 0)
            return;     // nothing to draw (empty bounds)

        // Only BitmapDrawable content is supported; any other drawable type fails this cast.
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        if (bitmap != null)
        {
            try {
                // Rebuilt when missing or when the width changes; a height change alone reuses the
                // cache, since the output is sized from the width.
                if (roundedBitmap==null || roundedBitmap.getWidth()!=getWidth())
                {
                    Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    roundedBitmap = createRoundedBitmap(bitmap);
                    UIController.recycleBitmap(copy);
                }


                canvas.drawBitmap(roundedBitmap, borderWidth, borderWidth, null);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        Log.logDebug("RoundedImageView: onDraw: [PERF]: ", Long.valueOf(System.currentTimeMillis() - time));
    }

    @Override
    public void requestLayout()
    {
        if (layoutAllowed)
            super.requestLayout();
    }

    public Bitmap createRoundedBitmap(Bitmap source) {

        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();

        int outWidth = getWidth();
        // Height is taken from the width, so the output is always a width-by-width square.
        int outHeight = getWidth();


        float srcRatio = (float)srcWidth/(float)srcHeight;
        float destRatio = (float)outWidth/(float)outHeight;

        Rect srcRect = new Rect();
        Rect destRect;

        // Crop the source to the output aspect ratio, centred
        if (srcRatio == destRatio)
        {
            srcRect.top = 0;
            srcRect.bottom = srcHeight;
            srcRect.left = 0;
            srcRect.right = srcWidth;
        }
        else if (srcRatio > destRatio)
        {
            // For example, a 200×100 source in a 50-px-wide view gives srcRatio 2 against 1, m =
            // 100×50/50 = 100 and cut_x = 50, so columns 50 to 150 form a centred 100×100 square.
            int m = srcHeight*outWidth/outHeight;
            int cut_x = (srcWidth-m)/2;
            srcRect.top = 0;
            srcRect.bottom = srcHeight;
            srcRect.left = cut_x;
            srcRect.right = srcWidth-cut_x;
        }
        else
        {
            int m = srcWidth*outHeight/outWidth;
            int cut_y = (srcHeight-m)/2;
            srcRect.top = cut_y;
            srcRect.bottom = srcHeight-cut_y;
            srcRect.left = 0;
            srcRect.right = srcWidth;
        }

        Bitmap output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();

        destRect = new Rect(0, 0, outWidth, outHeight);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(Color.WHITE);

        // With border b the centre moves up and left by b and the radius shrinks by 2b, matching
        // the b offset onDraw uses when drawing the result.
        canvas.drawCircle(outWidth/2-borderWidth, outHeight/2-borderWidth, outWidth/2-borderWidth*2, paint);

        // The canvas starts fully transparent, so SRC_IN keeps bitmap pixels only where the white
        // circle was drawn, leaving transparent corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(source, srcRect, destRect, paint);

        return output;
    }
}
