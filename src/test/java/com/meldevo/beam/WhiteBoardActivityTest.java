package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.meldevo.beam.views.FileTransferPopupItemsAdapter;
import com.oblafen.service.RunningService;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A drawing made on the whiteboard comes back to the caller as a PNG file with the stroke on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteBoardActivityTest {

    @Test
    public void drawingIsReturnedAsPng() throws Exception {
        WhiteBoardActivity screen = Robolectric.buildActivity(WhiteBoardActivity.class).setup().get();
        stroke(screen);

        screen.findViewById(R.id.whiteboard_send_button).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        File png = new File(shadowOf(screen).getResultIntent().getStringExtra("EXTRA_PICK_FILE_ABS_PATH"));
        Bitmap drawn;
        try (FileInputStream in = new FileInputStream(png)) {
            drawn = BitmapFactory.decodeStream(in);
        }
        assertEquals(200, drawn.getWidth());
        assertNotEquals(drawn.getPixel(100, 20), drawn.getPixel(100, 100));
    }

    /** The chat's share sheet's draw opens the plain board, which shows no start hint over a stroke. */
    @Test
    public void boardFromAChatShowsNoHintOverTheDrawing() throws Exception {
        RunningService running = ChatTestSupport.signIn();
        try {
            ChatActivity chat = ChatTestSupport.openChat(running, ChatTestSupport.rcsContact(running, "+33698765432", "Bob"));
            FileTransferActivity transfer = Robolectric.buildActivity(FileTransferActivity.class,
                    ChatTestSupport.share(chat, FileTransferPopupItemsAdapter.FileTransferItem.draw)).setup().get();
            WhiteBoardActivity screen = Robolectric.buildActivity(WhiteBoardActivity.class,
                    shadowOf(transfer).getNextStartedActivityForResult().intent).setup().get();
            stroke(screen);
            View hint = screen.findViewById(R.id.whiteboard_start_drawing);
            assertTrue(hint == null || hint.getVisibility() != View.VISIBLE);
        } finally {
            running.destroy();
        }
    }

    /** Lays the board out at 200x200 and draws a line across it. */
    private static View stroke(Activity screen) {
        View board = screen.findViewById(R.id.whiteboard);
        board.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, 200, 200);

        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 100, 0));
        for (int x = 30; x <= 180; x += 10) {
            board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 180, 100, 0));
        return board;
    }
}
