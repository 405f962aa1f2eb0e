/*
 * Runs a draggable floating chat bubble, window id 4, that shows history entries and file-transfer
 * notices. The static methods post request codes to the service: code 3 with a Parcelable bundle
 * to show, code 2 to hide. onReceiveData keeps the latest bundle in pendingArgs. It then either
 * shows window 4, or updates the existing controller and shakes the avatar. createAndAttachView
 * builds a FloatingChatController from pendingArgs. onDragTouch moves the window once a drag
 * passes the threshold, starts an edge-snap timer task on release, and treats a plain tap as
 * expand/collapse or close.
 */
package com.oblafen.service.flootingwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.meldevo.beam.R;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.WidthScaleAnimation;

import java.util.Timer;

import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;

/**
 * FloatingChatWindow is 
 *    - draggable
 *    - expand and collapse on click
 * 
 */
public final class FloatingChatWindow extends StandOutWindow {
    
    /**
     * Null until the view is built, and again after request code 1 or 2. onReceiveData uses that
     * null to choose between showing the window and updating it in place.
     */
    FloatingChatController chatController;
    
    private final IBinder binder = new FloatingChatBinder(this);
    private EdgeSnapTask dragTask;
    
    /**
     * Created along with the service, so it is bound to the looper of the thread that constructs
     * it.
     */
    final Handler handler = new Handler();

    Timer timer;
    
    int iconSize;
    int paddedIconSize;
    
    /**
     * Holds the latest bundle from request code 3. It is read when the view is built, so it must
     * be set before show(4).
     */
    private Bundle pendingArgs;

    int touchX = 0;
    int touchY = 0;
                    
    public static void showHistory(Context context, HistoryEntry historyEntry) {

        Log.log("FloatingChatWindow", ": show: Text");
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_HISTORY_ENTRY", historyEntry);
        // Both show methods post request code 3 to the service; only the bundle key differs
        // between them.
        StandOutWindow.sendData(context, FloatingChatWindow.class, DISREGARD_ID, 3,
                args, null, DISREGARD_ID);
    }
    
    public static void showFileTransfer(Context context, FileTransferInfo fti) {

        Log.log("FloatingChatWindow", ": show: FileTransfer");
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_FILE_TRANSFER_INFO", fti);
        StandOutWindow.sendData(context, FloatingChatWindow.class, DISREGARD_ID, 3,
                args, null, DISREGARD_ID);
    }
    
    public static void hide(Context context) {

        Log.log("FloatingChatWindow", ": hide: ");
        // Targets window 4 with request code 2, which stops the controller and hides the window
        // rather than closing it.
        StandOutWindow.sendData(context, FloatingChatWindow.class, 4, 2,
                null, null, DISREGARD_ID);
    }
    
    @Override
    public void onCreate() {

        super.onCreate();
        Log.log("FloatingChatWindow", ": onCreate:");
        
        // An icon size of 48 px gives a paddedIconSize of 112.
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
    
    @SuppressLint("InlinedApi")
    @Override
    public void createAndAttachView(int id, FrameLayout frame) {

        Log.log("FloatingChatWindow", ": createAndAttachView: ");
	    LayoutInflater inflater = LayoutInflater.from(this);
	    
		View view = inflater.inflate(R.layout.floating_chat, frame, true);
        
        // Hardware acceleration for Android 3.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        
        // Message and content areas react to clicks, while the avatar and close areas get touch
        // listeners instead. onDragTouch tells those two apart by view id.
        view.findViewById(R.id.floating_msg).setOnClickListener(new ChatWindowClickListener(this));
        view.findViewById(R.id.floating_content).setOnClickListener(new ChatWindowClickListener(this));
        view.findViewById(R.id.floating_avatar_area).setOnTouchListener(new ChatWindowTouchListener(this));
        view.findViewById(R.id.floating_close).setOnTouchListener(new ChatWindowTouchListener(this));

        // The controller must exist before shake runs, because shake only animates when
        // chatController is set.
        chatController = new FloatingChatController(this, view, pendingArgs);
        chatController.onStart();
        shake(this);
    }
    
    private void shake(Context ctx) {
        
        Animation myAnim = AnimationUtils.loadAnimation(ctx, R.anim.shake);
        // Setting the start time to now plus a 100 ms offset makes the shake begin 100 ms later.
        myAnim.setStartTime(AnimationUtils.currentAnimationTimeMillis());
        myAnim.setStartOffset(100);
        myAnim.setAnimationListener(new BlinkAnimationListener(this));
        if (chatController != null) {
            chatController.getAvatarArea().startAnimation(myAnim);            
        }
    }

    @Override
    public StandOutLayoutParams getParams(int id, FloatingWindowView state) {

        // Wraps its content in both directions, with 0 and 150 passed as the position arguments.
        return new StandOutLayoutParams(this, id, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 150);
    }
    
    @Override
    public int getFlags(int id) {

        // FLAG_DECORATION_SYSTEM is the flag onDragTouch checks before it moves the window.
        return super.getFlags(id) | StandOutFlags.FLAG_BODY_MOVE_ENABLE | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE
                | StandOutFlags.FLAG_DECORATION_SYSTEM;
    }
    
    @Override
    public void onReceiveData(int id, int requestCode, Bundle data, Class fromCls,
            int fromId) {
        Log.log("FloatingChatWindow", ": onReceiveData: ");
        switch (requestCode) {
            // Codes 1 and 2 both stop and drop the controller first, then close or hide window 4.
            // A null controller is skipped.
            case 1:
                if(chatController != null) {
                    chatController.onStop();
                    chatController = null;                    
                }
                close(4);
                break;
                
            case 2:
                if(chatController != null) {
                    chatController.onStop();
                    chatController = null;                    
                }
                hide(4);
                break;
                
            case 3:
                // Stored before either branch runs, so a later rebuild of the view starts from the
                // newest bundle.
                pendingArgs = data;
                if (chatController == null) {
                    // With no controller, the view is not built or was torn down. The window is
                    // shown, and createAndAttachView creates the controller from pendingArgs.
                    show(4);
                } else {
                    // An existing controller is refreshed in place and the avatar shakes again,
                    // without rebuilding the view.
                    chatController.updateFromBundle(pendingArgs);
                    shake(this);
                }
                break;
        }
    }
    
    @Override
    public boolean onFocusChange(int id, FloatingWindowView state, boolean hasFocus) {

        boolean updated = false;
        
        // Losing focus on window 4 closes it and returns false. All other focus changes use the
        // base handling.
        if (id == 4 && !hasFocus){
            close(4);
        }
        else{
            updated = super.onFocusChange(id, state, hasFocus);
        }
        
        return updated;
    }

    @Override
    public boolean onTouchBody(int id, FloatingWindowView state,  View frame, MotionEvent event) {

        return false;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Show the view via an animation
     */
    public void expand(View view) {

        // make the view visible and force it's width to 0
        view.setVisibility(View.VISIBLE);
        view.getLayoutParams().width = 0;
        view.requestLayout();

        // expand the view to it's wrapped content size - since the desired width
        // was set to 0 pixels, we know that this will result in an animation
        // from hidden --> wrapped content
        Animation a = WidthScaleAnimation.expandAnimation(view);
        // 200 ms, the same duration used by collapse and collapseAfter.
        a.setDuration(200);
        view.startAnimation(a);
    }
    
    /**
     * Hide the view via an animation
     */
    public void collapse(View view) {

        // collapse the view and hide it at the end of the animation
        Animation a = WidthScaleAnimation.collapseAnimation(view);
        a.setDuration(200);
        // The listener is given this window and the view that the collapse animation shrinks.
        a.setAnimationListener(new HideViewAfterAnimation(this, view));
        view.startAnimation(a);
    }

    /**
     * Collapses a view by animating it's width, starting after the given delay.
     */
    void collapseAfter(View view, int delay) {

        Animation a = WidthScaleAnimation.collapseAnimation(view);
        a.setDuration(200);
        a.setStartTime(AnimationUtils.currentAnimationTimeMillis());
        // The offset is counted from the current time. For example, collapseAfter(v, 3000) starts
        // shrinking after 3000 ms and finishes about 3200 ms from now.
        a.setStartOffset(delay);
        a.setAnimationListener(new HideViewAfterFade(this, view));
        view.startAnimation(a);
    }

    @Override
    public boolean onDragTouch(int id, FloatingWindowView state, View frame, MotionEvent event) {
        
        StandOutLayoutParams params = state.getLayoutParams();
        int diffX;
        int diffY;
        
        // Computed before the switch, so on a move these differences use the position stored by
        // the previous event and lag one event behind.
        diffX = state.touchInfo.lastX - state.touchInfo.firstX;
        diffY = state.touchInfo.lastY - state.touchInfo.firstY;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // save current X and Y values
                state.touchInfo.lastX = (int) event.getRawX();
                state.touchInfo.lastY = (int) event.getRawY();
                // save current X and Y values, so we can compare the drag to
                // them later on
                state.touchInfo.firstX = state.touchInfo.lastX;
                state.touchInfo.firstY = state.touchInfo.lastY;
                break;

            case MotionEvent.ACTION_UP:
                // A finished drag starts an EdgeSnapTask at once, repeating every 2 ms on a new
                // Timer.
                if (state.touchInfo.moving){
                    dragTask = new EdgeSnapTask(this);
                    timer = new Timer();
                    timer.schedule(dragTask, 0, 2);
                }
                else{
                    // A tap on the avatar area toggles the content layout between expanded and
                    // collapsed.
                    if(frame.getId() == R.id.floating_avatar_area){
                        if (chatController.getContentLayout().getVisibility() == View.VISIBLE) {
                            collapse(chatController.getContentLayout());
                        }
                        else{
                            expand(chatController.getContentLayout());
                        }                        
                    }
                    else if (frame.getId() == R.id.floating_close){
                        // A tap on the close area hides the floating chat through UIController,
                        // then asks the controller to open if unlocked.
                        UIController.showFloatingChat(false, null, null);
                        chatController.openIfUnlocked();
                    }
                }
                
                // reset the moving flag
                state.touchInfo.moving = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                // movement since the last event
                int deltaX = (int) event.getRawX() - state.touchInfo.lastX;
                int deltaY = (int) event.getRawY() - state.touchInfo.lastY;

                state.touchInfo.lastX = (int) event.getRawX();
                state.touchInfo.lastY = (int) event.getRawY();

                // not a drag until the total movement passes the tolerance
                if (!state.touchInfo.moving && Math.abs(diffX) < params.threshold && Math.abs(diffY) < params.threshold)
                    break;

                // Example with a threshold of 10: after a down at x=100, moves to 105, 115 and 130
                // give diffX values of 0, 5 and 15. Only the third move becomes a drag, and it
                // shifts the window by 15 (the movement since 115), not the full 30.
                state.touchInfo.moving = true;

                if (FlagUtils.isSet(state.flags, StandOutFlags.FLAG_DECORATION_SYSTEM)) {
                    // Only a single-pointer move shifts the position; the commit below runs either
                    // way.
                    if(event.getPointerCount() == 1) {
                        // update window position by diff values
                        params.x += deltaX;
                        params.y += deltaY;
                    }

                    // update layout with new params
                    state.edit().setPosition(params.x, params.y).commit();
                }
                break;
            }
        }

        // onMove runs for every event type. Because the up branch clears moving first, ACTION_UP
        // always returns false and is never consumed here.
        onMove(id, state, frame, event);
        
        // return true and consume the event if this was a drag event
        return state.touchInfo.moving;
    }
}
