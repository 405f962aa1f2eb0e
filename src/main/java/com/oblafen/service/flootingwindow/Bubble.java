package com.oblafen.service.flootingwindow;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Lets the view of a floating window pulse gently, like a bubble, from start until stop.
 */
public class Bubble
{
    final Context context;
    final View view;
    final FloatingWindowMarker owner;
    private Animation animation;

    private Bubble(Context context, View view, FloatingWindowMarker owner)
    {
        this.context = context;
        this.view = view;
        this.owner = owner;
    }

    public static Bubble create(Context context, View view, FloatingWindowMarker owner)
    {
        return new Bubble(context, view, owner);
    }

    public void start()
    {
        animation = new ScaleAnimation(1.0F, 1.08F, 1.0F, 1.08F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(800);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    public void stop()
    {
        if (animation != null)
        {
            animation.cancel();
            animation = null;
        }
        view.clearAnimation();
    }
}
