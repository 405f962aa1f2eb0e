package com.meldevo.beam.sketch;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;

import com.meldevo.beam.sketch.model.BackgroundImageBuilder;
import com.meldevo.beam.sketch.model.DrawBuilder;
import com.meldevo.beam.sketch.model.PointsBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A stroke that arrives from the other side of a sketch is painted on the canvas at its place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchCanvasTest {

    @Test
    public void incomingStrokeIsPainted() {
        SketchCanvas canvas = new SketchCanvas(RuntimeEnvironment.getApplication());
        canvas.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, 100, 100);

        // The builder carries the stroke width as its colour, the colour as its tool and the
        // eraser flag as its width, in the order the directive takes them.
        DrawBuilder stroke = new DrawBuilder().setColor(6).setTool("#FFFF0000").setWidth(0)
                .setPoints(new PointsBuilder().addPoint(0.1, 0.5).addPoint(0.9, 0.5).build());
        canvas.enqueueDirective(stroke.createDraw());

        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(screen));

        assertEquals(Color.RED, screen.getPixel(50, 50));
        assertEquals(0, Color.alpha(screen.getPixel(50, 10)));
    }

    @Test
    public void sameBackgroundImageIsPaintedOnASecondCanvas() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);

        // The user sees the same background on the sketch once, then on it again (a new canvas).
        for (int time = 0; time < 2; time++) {
            SketchCanvas canvas = new SketchCanvas(RuntimeEnvironment.getApplication());
            canvas.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            canvas.layout(0, 0, 100, 100);
            // The builder carries the encoding as its URL and the image as its MIME type.
            canvas.enqueueDirective(new BackgroundImageBuilder().setImageUrl("Base64").setMimeType(image)
                    .createBackgroundImage());

            Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            canvas.draw(new Canvas(screen));

            assertEquals("time " + time, Color.RED, screen.getPixel(50, 50));
        }
    }
}
