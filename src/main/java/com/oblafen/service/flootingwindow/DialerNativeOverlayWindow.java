/*
 * Shows and removes a floating overlay above the native dialer for one call session, using window
 * id 3. Callers use the static show and finish methods, which post request codes 3 and 1 to the
 * service. onReceiveData then either stores the session and shows window 3, or stops the
 * controller and closes the window. createAndAttachView inflates the layout and hands it, the
 * stored session and the shared callback to a controller. Losing focus also closes window 3.
 */
package com.oblafen.service.flootingwindow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.meldevo.beam.R;
import com.meldevo.beam.app.CallSession;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay window shown on top of the native dialer.
 */
public final class DialerNativeOverlayWindow extends StandOutWindow {
    private CallSession callInfo;
    private DialerNativeOverlayController controller;
    
    private final OverlayCallback listener = new DialerNativeOverlayCallbacks(this);
    
    private final IBinder binder = new OverlayBinder(this);
    
    int iconSize;
    int paddedIconSize;
    
	/**
	 * Posts request code 3 with the session stored under EXTRA_CALL_INFO. onReceiveData reads it
	 * back under the same key, so the two keys must stay identical.
	 */
	public static void show(Context context, CallSession callInfo) {

		Log.log("DialerNativeOverlayWindow: show: ");
		Bundle args = new Bundle();
		args.putSerializable("EXTRA_CALL_INFO", callInfo);
		StandOutWindow.sendData(context, DialerNativeOverlayWindow.class, DISREGARD_ID,
		        3, args, null, DISREGARD_ID);
	}

	public static void finish(Context context) {

		Log.log("DialerNativeOverlayWindow: finish: ");
		// Targets window id 3 with request code 1, which stops the controller and closes the
		// window.
		StandOutWindow.sendData(context, DialerNativeOverlayWindow.class, 3,
		        1, null, null, DISREGARD_ID);
	}
    
    @Override
    public void onCreate() {

        super.onCreate();
        Log.log("DialerNativeOverlayWindow: onCreate:");
        
        // Read once when the service is created; an icon size of 48 px gives a paddedIconSize of
        // 112.
        iconSize = (int) getResources().getDimension(android.R.dimen.app_icon_size);
        paddedIconSize = iconSize + 64;                
    }
    
    @Override
    public String getAppName() {

        return getString(R.string.app_name);
    }

    @Override
    public int getAppIcon() {

        return R.drawable.icon_app_big;
    }
    
    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        Log.log("DialerNativeOverlayWindow: createAndAttachView: ");
	    LayoutInflater inflater = LayoutInflater.from(this);
	    
        View view = inflater.inflate(R.layout.dialer_native_overlay, frame, true);
        // Uses callInfo as last set by request code 3, so the session has to be delivered before
        // the window is shown.
        controller = DialerNativeOverlayController.show(this, callInfo, view, listener);
        controller.start();
        controller.closeOverlay();
    }    
    
    @Override
    public StandOutLayoutParams getParams(int id, FloatingWindowView state) {

        // Spans the full screen width and wraps its content height, with CENTER and 0 passed as
        // the position arguments.
        return new StandOutLayoutParams(this, id, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                StandOutLayoutParams.CENTER,
                0);
    }
    
    @Override
    public int getFlags(int id) {

        // Keeps the base flags, adds body dragging and stops the window from taking input focus.
        return super.getFlags(id) | StandOutFlags.FLAG_BODY_MOVE_ENABLE
                | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
    }
    
    @Override
    public void onReceiveData(int id, int requestCode, Bundle data, Class fromCls,
            int fromId) {
        Log.log("DialerNativeOverlayWindow: onReceiveData: ");
        switch (requestCode) {
            // Codes 1 and 2 both stop and drop the controller first, then close or hide window 3.
            // A null controller is skipped, so a repeated request only repeats the close or hide.
            case 1:
                if(controller != null) {
                    controller.onStop();
                    controller = null;                    
                }
                close(3);
                break;
            case 2:
                if(controller != null) {
                    controller.onStop();
                    controller = null;                    
                }
                hide(3);
                break;
            case 3:
                // Stored before show(3) so that the view built for the window gets this call's
                // session.
                callInfo = (CallSession) data.getSerializable("EXTRA_CALL_INFO");
                show(3);
                break;
        }
    }
    
    @Override
    public void onResize(int id, FloatingWindowView state, View frame, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP)
        {
        }
    }

    @Override
    public boolean onFocusChange(int id, FloatingWindowView state, boolean hasFocus) {

        boolean updated = false;
        
        // Losing focus on window 3 closes it and returns false without the base handling. Every
        // other focus change goes to the base class.
        if (id == 3 && !hasFocus){
            close(3);
        }
        else{
            updated = super.onFocusChange(id, state, hasFocus);
        }
        return updated;
    }
    
    @Override
    public boolean onTouchBody(int id, FloatingWindowView state,  View frame, MotionEvent event) {

        // Returning false leaves body touches unconsumed.
        return false;
    }
    
    @Override
    public List getDropDownItems(int id) {

        // The menu always has a single entry, which runs AddApplicationAction.
        List<AddAppMenuItem> items = new ArrayList<AddAppMenuItem>();
        items.add(new AddAppMenuItem(this,
                android.R.drawable.ic_menu_add,
                "Add Application",
                new AddApplicationAction(this)));
        
        return items;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same binder instance, which was created with this service.
        return binder;
    }
    
}
