// Stand-in for the support library v7 ActionBar (appcompat): keeps what is set and hands it on to
// the platform action bar of the activity when the theme has one.
package android.support.v7.app;

import android.app.Activity;

public class ActionBar {
    private final Activity activity;
    private CharSequence title;
    private boolean homeAsUp;
    private float elevation;

    ActionBar(Activity activity) {
        this.activity = activity;
    }

    private android.app.ActionBar platform() {
        return activity.getActionBar();
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        homeAsUp = showHomeAsUp;
        if (platform() != null) platform().setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setElevation(float elevation) {
        this.elevation = elevation;
        if (platform() != null) platform().setElevation(elevation);
    }

    public void setTitle(int resId) {
        setTitle(activity.getText(resId));
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (platform() != null) platform().setTitle(title);
        else activity.setTitle(title);
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean isDisplayHomeAsUpEnabled() {
        return homeAsUp;
    }

    public float getElevation() {
        return elevation;
    }
}
