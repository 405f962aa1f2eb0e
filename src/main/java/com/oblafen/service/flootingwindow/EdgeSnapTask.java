package com.oblafen.service.flootingwindow;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs on the window's timer after a drag ends: each tick moves window 4 one step towards the
 * nearer side edge of the screen, and the timer is cancelled once the window lies against it.
 */
class EdgeSnapTask extends TimerTask
{
    /** Pixels moved per tick. */
    static final int STEP = 8;

    final StandOutWindow window;

    final Handler handler;

    /** Width taken when the layout gives none (the window's padded icon size). */
    final int iconWidth;

    EdgeSnapTask(FloatingChatWindow window)
    {
        this(window, window.handler, window.paddedIconSize);
    }

    EdgeSnapTask(StandOutWindow window, Handler handler, int iconWidth)
    {
        this.window = window;
        this.handler = handler;
        this.iconWidth = iconWidth;
    }

    /** The timer the window scheduled this task on. */
    Timer timer()
    {
        return ((FloatingChatWindow) window).timer;
    }

    @Override
    public void run()
    {
        // The timer thread only schedules; the window is moved on the thread that owns it.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                step();
            }
        });
    }

    void step()
    {
        FloatingWindowView state = window.getWindow(4);
        StandOutWindow.StandOutLayoutParams params = state == null ? null : state.getLayoutParams();
        if (params == null)
        {
            finish();
            return;
        }
        int screenWidth = window.getResources().getDisplayMetrics().widthPixels;
        int width = params.width > 0 ? params.width : iconWidth;
        int target = (params.x + width / 2) < screenWidth / 2 ? 0 : screenWidth - width;
        if (Math.abs(params.x - target) <= STEP)
        {
            params.x = target;
            finish();
        }
        else
        {
            params.x += params.x < target ? STEP : -STEP;
        }
        state.edit().setPosition(params.x, params.y).commit();
    }

    private void finish()
    {
        cancel();
        Timer timer = timer();
        if (timer != null)
        {
            timer.cancel();
        }
    }
}
