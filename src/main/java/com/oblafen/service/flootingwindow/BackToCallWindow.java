/*
 * Shows a floating "back to call" window on top of StandOutWindow. The static show, hide and
 * removeWindow methods send request codes 3, 2 and 1 through sendData, and onReceiveData turns
 * them into show(4), hide(4) or close(4) on window id 4, stopping the bubble first for hide and
 * close. createAndAttachView inflates the layout, sets pendingNotify and starts a Bubble.
 * onDragTouch moves the window once a drag passes the threshold, and on release either schedules a
 * MoveTask on a Timer or, for a plain tap, calls the call-screen opener. Losing focus on window 4
 * closes it.
 */
package com.oblafen.service.flootingwindow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public final class BackToCallWindow
	extends StandOutWindow
{

	int iconSize;
	int windowSize;

	public static void show(Context context)
	{
		Log.log(new Object[] {
			"BackToCallWindow: show: "
		});
		// Unlike hide and removeWindow, which address id 4, this sends to DISREGARD_ID with an
		// empty Bundle; onReceiveData ignores the id and shows window 4 for code 3.
		StandOutWindow.sendData(context, BackToCallWindow.class, DISREGARD_ID, 3, new Bundle(), null, DISREGARD_ID);
	}

	public static void removeWindow(Context context)
	{
		Log.log(new Object[] {
			"BackToCallWindow: finish: "
		});
		StandOutWindow.sendData(context, BackToCallWindow.class, 4, 1, null, null, DISREGARD_ID);
	}

	public static void hide(Context context)
	{
		Log.log(new Object[] {
			"BackToCallWindow: hide: "
		});
		StandOutWindow.sendData(context, BackToCallWindow.class, 4, 2, null, null, DISREGARD_ID);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.log(new Object[] {
			"BackToCallWindow: onCreate:"
		});
		iconSize = (int)getResources().getDimension(android.R.dimen.app_icon_size);
		// getDimension returns pixels as a float and the cast truncates, so a 48-pixel icon gives
		// a windowSize of 112.
		windowSize = iconSize + 64;
	}

	@Override
	public String getAppName()
	{
		return getString(R.string.app_name);
	}

	@Override
	public int getAppIcon()
	{
		return R.drawable.icon_app_big;
	}

	@Override
	public void createAndAttachView(int id, FrameLayout layout)
	{
		Log.log(new Object[] {
			"BackToCallWindow: createAndAttachView: "
		});
		View view = LayoutInflater.from(this).inflate(R.layout.back_to_call_area, layout, true);
		// Set on every view creation, so the first plain tap on the new view calls
		// TimeFormatter.openCallScreen.
		pendingNotify = true;
		view.findViewById(R.id.back_to_call_btn).setOnTouchListener(new BackToCallTouchListener(this));
		bubble = Bubble.create(this, view, listener);
		bubble.start();
	}

	@Override
	public StandOutLayoutParams getParams(int id, FloatingWindowView window)
	{
		// Wraps its content and is placed at x 0, y 100.
		return new StandOutWindow.StandOutLayoutParams(this, id, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 100);
	}

	@Override
	public int getFlags(int id)
	{
		// onDragTouch repositions the window only when FLAG_DECORATION_SYSTEM is in window.flags,
		// and this method adds it.
		return super.getFlags(id) | StandOutFlags.FLAG_BODY_MOVE_ENABLE | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE | StandOutFlags.FLAG_DECORATION_SYSTEM;
	}

	@Override
	public void onReceiveData(int id, int requestCode, Bundle data, Class fromClass, int fromId)
	{
		Log.log(new Object[] {
			"BackToCallWindow: onReceiveData: "
		});
		switch(requestCode)
		{
		case 1:
			// The bubble may already be stopped, or not yet created, when a hide or close arrives,
			// so the null check keeps stop from running twice.
			if(bubble != null)
			{
				bubble.stop();
				bubble = null;
			}
			close(4);
			break;
		case 2:
			if(bubble != null)
			{
				bubble.stop();
				bubble = null;
			}
			hide(4);
			break;
		case 3:
			show(4);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResize(int id, FloatingWindowView window, View view, MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_UP)
			;
	}

	@Override
	public boolean onFocusChange(int id, FloatingWindowView window, boolean hasFocus)
	{
		boolean result;
		// Window 4 losing focus goes through the same close(4) call as request code 1.
		if(id == 4 && !hasFocus)
		{
			close(4);
			result = false;
		} else
		{
			// Focus changes for other ids, or focus gained, go to the base class.
			result = super.onFocusChange(id, window, hasFocus);
		}
		return result;
	}

	@Override
	public boolean onTouchBody(int id, FloatingWindowView window, View view, MotionEvent event)
	{
		return false;
	}

	@Override
	public List getDropDownItems(int id)
	{
		ArrayList items = new ArrayList();
		items.add(new AddAppMenuItem(this, android.R.drawable.ic_menu_add, "Add Application", new AddApplicationAction(this)));
		return items;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public boolean onDragTouch(int id, FloatingWindowView window, View view, MotionEvent event)
	{
		StandOutLayoutParams params = window.getLayoutParams();
		// These totals are taken before the switch, so on a move they lag one event: with firstX
		// 100, lastX 105 and a new raw X of 112, totalDeltaX is 5 while deltaX is 7.
		int totalDeltaX = window.touchInfo.lastX - window.touchInfo.firstX;
		int totalDeltaY = window.touchInfo.lastY - window.touchInfo.firstY;
		switch(event.getAction())
		{
		// Action 0 is ACTION_DOWN, which resets both the first and last points to the touch point.
		case 0:
			window.touchInfo.lastX = (int)event.getRawX();
			window.touchInfo.lastY = (int)event.getRawY();
			window.touchInfo.firstX = window.touchInfo.lastX;
			window.touchInfo.firstY = window.touchInfo.lastY;
			break;
		// Action 1 is ACTION_UP.
		case 1:
			// A tap without a drag opens the call screen only while pendingNotify is set, so it
			// fires once per view creation.
			if(window.touchInfo.moving)
			{
				// run the move task every 2 ms after a drag ends
				moveTask = new MoveTask(this);
				timer = new Timer();
				timer.schedule(moveTask, 0L, 2L);
			} else
			if(pendingNotify)
			{
				TimeFormatter.openCallScreen(this, true);
				pendingNotify = false;
			}
			window.touchInfo.moving = false;
			break;
		// Action 2 is ACTION_MOVE.
		case 2:
		{
			int deltaX = (int)event.getRawX() - window.touchInfo.lastX;
			int deltaY = (int)event.getRawY() - window.touchInfo.lastY;
			window.touchInfo.lastX = (int)event.getRawX();
			window.touchInfo.lastY = (int)event.getRawY();
			// start dragging only once the movement passes the threshold
			if(window.touchInfo.moving || Math.abs(totalDeltaX) >= params.threshold || Math.abs(totalDeltaY) >= params.threshold)
			{
				window.touchInfo.moving = true;
				if(FlagUtils.isSet(window.flags, StandOutFlags.FLAG_DECORATION_SYSTEM))
				{
					// Only single-pointer moves change the position; with more pointers the
					// unchanged position is still committed.
					if(event.getPointerCount() == 1)
					{
						params.x += deltaX;
						params.y += deltaY;
					}
					window.edit().setPosition(params.x, params.y).commit();
				}
			}
			break;
		}
		default:
			break;
		}
		// onMove runs for every action, after any position change above.
		onMove(id, window, view, event);
		// The event counts as consumed only while a drag is under way; after ACTION_UP this is
		// always false.
		return window.touchInfo.moving;
	}

	private boolean pendingNotify;
	/**
	 * Handler() binds to the Looper of the thread that constructs the service.
	 */
	final Handler handler = new Handler();
	private Bubble bubble;
	private final FloatingWindowMarker listener = new BackToCallHandler(this);
	private final IBinder binder = new BackToCallBinder(this);
	private MoveTask moveTask;
	Timer timer;

}
