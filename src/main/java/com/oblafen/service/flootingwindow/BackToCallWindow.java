package com.oblafen.service.flootingwindow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
		StandOutWindow.a(context, BackToCallWindow.class, -2, 3, new Bundle(), null, -2);
	}

	public static void finish(Context context)
	{
		Log.log(new Object[] {
			"BackToCallWindow: finish: "
		});
		StandOutWindow.a(context, BackToCallWindow.class, 4, 1, null, null, -2);
	}

	public static void hide(Context context)
	{
		Log.log(new Object[] {
			"BackToCallWindow: hide: "
		});
		StandOutWindow.a(context, BackToCallWindow.class, 4, 2, null, null, -2);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.log(new Object[] {
			"BackToCallWindow: onCreate:"
		});
		iconSize = (int)getResources().getDimension(android.R.dimen.app_icon_size);
		// For example, a 48 px icon gives a 112 px window.
		windowSize = iconSize + 64;
	}

	@Override
	public String a()
	{
		return getString(R.string.app_name);
	}

	@Override
	public int b()
	{
		return R.drawable.icon_app_big;
	}

	@Override
	public void a(int id, FrameLayout layout)
	{
		Log.log(new Object[] {
			"BackToCallWindow: createAndAttachView: "
		});
		View view = LayoutInflater.from(this).inflate(R.layout.back_to_call_area, layout, true);
		pendingNotify = true;
		view.findViewById(R.id.back_to_call_btn).setOnTouchListener(new BackToCallTouchListener(this));
		bubble = Bubble.create(this, view, listener);
		bubble.start();
	}

	@Override
	public StandOutLayoutParams a(int id, co window)
	{
		return new StandOutWindow.StandOutLayoutParams(this, id, -2, -2, 0, 100);
	}

	@Override
	public int a(int id)
	{
		return super.a(id) | cg.i | cg.l | cg.e;
	}

	@Override
	public void a(int id, int requestCode, Bundle data, Class fromClass, int fromId)
	{
		Log.log(new Object[] {
			"BackToCallWindow: onReceiveData: "
		});
		// These codes match those passed by show (3), finish (1) and hide (2).
		switch(requestCode)
		{
		case 1:
			// Null-checked because hide and finish can both arrive, and the first one clears the
			// bubble.
			if(bubble != null)
			{
				bubble.stop();
				bubble = null;
			}
			l(4);
			break;
		case 2:
			if(bubble != null)
			{
				bubble.stop();
				bubble = null;
			}
			k(4);
			break;
		case 3:
			j(4);
			break;
		default:
			break;
		}
	}

	@Override
	public void a(int id, co window, View view, MotionEvent event)
	{
		if(event.getAction() == 1)
			;
	}

	@Override
	public boolean a(int id, co window, boolean hasFocus)
	{
		boolean result;
		// Window 4 losing focus goes through the same l(4) call as request code 1.
		if(id == 4 && !hasFocus)
		{
			l(4);
			result = false;
		} else
		{
			result = super.a(id, window, hasFocus);
		}
		return result;
	}

	@Override
	public boolean b(int id, co window, View view, MotionEvent event)
	{
		return false;
	}

	@Override
	public List b(int id)
	{
		ArrayList items = new ArrayList();
		items.add(new cl(this, android.R.drawable.ic_menu_add, "Add Application", new AddApplicationAction(this)));
		return items;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public boolean c(int id, co window, View view, MotionEvent event)
	{
		StandOutLayoutParams params = window.b();
		// Both totals are read before the switch, so on a move event they span from the down point
		// to the previous event, not the current one.
		int totalDeltaX = window.g.c - window.g.a;
		int totalDeltaY = window.g.d - window.g.b;
		switch(event.getAction())
		{
		case 0:
			window.g.c = (int)event.getRawX();
			window.g.d = (int)event.getRawY();
			window.g.a = window.g.c;
			window.g.b = window.g.d;
			break;
		case 1:
			// A tap without a drag reaches the error call only while pendingNotify is set, so it
			// fires once per view creation.
			if(window.g.j)
			{
				// run the move task every 2 ms after a drag ends
				moveTask = new MoveTask(this);
				timer = new Timer();
				timer.schedule(moveTask, 0L, 2L);
			} else
			if(pendingNotify)
			{
				TimeFormatter.showInvalidNumberError(this, true);
				pendingNotify = false;
			}
			// Cleared on every up event so the next gesture must pass the threshold again.
			window.g.j = false;
			break;
		case 2:
		{
			// Only this step's offset is applied, since c and d are refreshed on every move even
			// before the threshold is passed.
			int deltaX = (int)event.getRawX() - window.g.c;
			int deltaY = (int)event.getRawY() - window.g.d;
			window.g.c = (int)event.getRawX();
			window.g.d = (int)event.getRawY();
			// start dragging only once the movement passes the threshold
			if(window.g.j || Math.abs(totalDeltaX) >= params.a || Math.abs(totalDeltaY) >= params.a)
			{
				window.g.j = true;
				if(cn.a(window.f, cg.e))
				{
					// With more than one pointer the position is left as is, but the update below
					// still runs.
					if(event.getPointerCount() == 1)
					{
						params.x += deltaX;
						params.y += deltaY;
					}
					window.a().b(params.x, params.y).a();
				}
			}
			break;
		}
		default:
			break;
		}
		d(id, window, view, event);
		return window.g.j;
	}

	private boolean pendingNotify;
	final Handler handler = new Handler();
	private Bubble bubble;
	private final FloatingWindowMarker listener = new BackToCallHandler(this);
	private final IBinder binder = new BackToCallBinder(this);
	private MoveTask moveTask;
	Timer timer;

}
