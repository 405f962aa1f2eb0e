/*
 * Chat input field that infers whether the soft keyboard is showing and reports changes to an
 * OnKeyboardEventListener. Taps and touch-focus selection report the keyboard as open. Each draw
 * compares the window's visible-frame bottom with the display height, and while the keyboard is
 * thought to be open the view redraws every 200 ms to keep polling. fireKeyboardEvent alone flips
 * keyboardVisible, and it drops a close that arrives within 200 ms of the last open. Pasted text
 * is re-rendered through UIController.getRichText.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.meldevo.portal.android.views.OnKeyboardEventListener;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

public class CustomChatEditText extends EditText
{
	private WindowManager windowManager;
	private OnKeyboardEventListener keyboardListener;
	/**
	 * Set once the frame is seen shorter than the screen while open. A later full-height frame
	 * then counts as a close.
	 */
	private boolean keyboardCovered;
	private boolean keyboardVisible;
	private Context context;
	
	// dimention values used for keyboard calculation
	private int screenHeight = -1;
	/**
	 * -1 until the first draw records the visible-frame bottom.
	 */
	private int visibleBottom = -1;
	/**
	 * Time of the last open or repeated open. It drives both the 200 ms close guard and the 10 s
	 * timeout in onDraw.
	 */
	private long lastEventTime = -1;
	private final Rect visibleFrame = new Rect();
	
	public CustomChatEditText(Context context)
    {
        super(context);
        initView(context);
    }

    public CustomChatEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public CustomChatEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) 
    {
    	this.context = context;
    	if (context != null)
    		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	
        setWillNotDraw(false);
        setWillNotCacheDrawing(true);
    }

	@Override
	public void setVisibility(int visibility) {
		// Only a visible-to-hidden change with the keyboard up reports a close, and closable also
		// hides the IME. The 200 ms guard can still drop it.
		if (keyboardVisible && getVisibility() == VISIBLE && visibility != VISIBLE) 
		{
			Log.log("CustomChatEditText: setVisibility: hide keyboard");
			fireKeyboardEvent(false, true, 0);
        }
		super.setVisibility(visibility);
	}
	
	@Override
    protected void onDraw(Canvas canvas) 
    {
        getWindowVisibleDisplayFrame(visibleFrame);
        // First time in: set screen height to visible height. Obviously keyboard
        // is not opened yet
        if (visibleBottom < 0 || screenHeight < 0)
        {
        	// If windowManager or the display is null, screenHeight stays -1 and this branch runs
        	// again on every draw.
        	visibleBottom = visibleFrame.bottom;
        	Display display = null;
        	if (windowManager != null)
            	display = windowManager.getDefaultDisplay();
            if (display != null)
            {
            	screenHeight = display.getHeight();
            }
            Log.logDebug("CustomChatEditText: screenHeightOriginal=", screenHeight);
        }
        
        if (visibleFrame.bottom != visibleBottom)
        {
        	visibleBottom = visibleFrame.bottom;
        }
        
        // Keyboard is closed: top of visible frame is same as bottom
        if (visibleBottom == screenHeight && keyboardVisible)
        {
        	// keyboard is covered by animation before it
        	if (keyboardCovered || (System.currentTimeMillis() - lastEventTime > 10000)) {
        		// A keyboard that never shrinks the frame, opened at t=0, is reported closed on
        		// the first full-height draw after t=10000 ms.
        		keyboardCovered = false;
        		fireKeyboardEvent(false, false, 0);
	        }
        } else // Keyboard is open
        if (visibleBottom < screenHeight && keyboardVisible){
        	keyboardCovered = true;
        }
        
        // if keyboard open, and nothing changes (small keyboard) - make max as
        // 200ms delay
        if(keyboardVisible){
        	// Keeps onDraw polling while open. Once a close is reported, the redraws stop.
        	postInvalidateDelayed(200);
        }
            
        super.onDraw(canvas);
    }
	
    public void hideKeyboard()
    {
    	InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    	mgr.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }
    
    public void showKeyboard()
    {
    	InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(this, 0);
		// Sets the state directly and refreshes lastEventTime so the next draw does not close it.
		keyboardVisible = true;
		lastEventTime = System.currentTimeMillis();
		this.invalidate();
    }
    
	public void setKeyboardEventListener(OnKeyboardEventListener listener)
	{
		Log.log("CustomChatEditText: setOnKeyboardEventListener : ", listener);
	    this.keyboardListener = listener;
	}
	
	//fire the event of keyboard on or hide
	private synchronized void fireKeyboardEvent(boolean open, boolean closable, int delay)
	{
		// A repeated open only refreshes lastEventTime, which extends both the close guard and the
		// 10 s timeout.
		if (keyboardVisible == open) {
			// if event is already fired, but for closing the keyboard need to update last time
			if (keyboardVisible) {
				lastEventTime = System.currentTimeMillis();
			}
			return;
		}
		
		if (!open && keyboardVisible) {
			long duration = System.currentTimeMillis() - lastEventTime;

			// For example, an open at t=1000 followed by a close request at t=1150 gives a
			// duration of 150, so the close is dropped.
			if (duration < 200) {
				Log.log("CustomChatEditText: fireEvent: ignored closed event because time difference is too small: ", duration);
				return;
			}
			Log.log("CustomChatEditText: fireEvent: didnt ignore the duration is: ", duration);
		}
		
		keyboardVisible = open;
		
		if (keyboardVisible) {
			lastEventTime = System.currentTimeMillis();
		}
		
		Configuration config = this.getResources().getConfiguration();
		
		// In landscape the listener is not told. The state change above has already been applied.
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			Log.log("CustomChatEditText: ignore event because screen is in landscape");
		}
		else if(keyboardListener != null)
		{
			keyboardListener.onKeyboardChange(open, 0);
		}
		
		// The IME is hidden after the state change and the listener call.
		if(closable){
			InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(this.getWindowToken(), 0);
		}
	}
	
	@Override
	public boolean performClick() 
	{
		Log.log("CustomChatEditText:  performClick");
		// The open is reported before the default click handling runs.
		fireKeyboardEvent(true, false, 0);
		return super.performClick();
	}
	
	@Override
	public boolean didTouchFocusSelect() 
	{
		Log.log("CustomChatEditText:  didTouchFocusSelect");
		fireKeyboardEvent(true, false, 0);
		return super.didTouchFocusSelect();
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) 
	{
		return super.onKeyPreIme(keyCode, event);
	}
	
	@Override
	public boolean extractText(ExtractedTextRequest request, ExtractedText outText) 
	{
		Log.log("CustomChatEditText:  extractText");
		return super.extractText(request, outText);
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) 
	{
		Log.log("CustomChatEditText:  onFocusChanged: focused=", focused);
		
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
	
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) 
	{
		Log.log("CustomChatEditText:  onSelectionChanged");
		
		super.onSelectionChanged(selStart, selEnd);
	}
	
	/********************* Copy methods ********************/
	
	@Override
	public boolean onTextContextMenuItem(int id) 
	{
		// super runs first, so after a paste the inserted text is already present and
		// getSelectionStart reads the cursor after it.
		boolean consumed = super.onTextContextMenuItem(id);
		switch (id) 
		{
			case android.R.id.cut:
				cut();
				break;
			case android.R.id.copy:
				copy();
				break;
			case android.R.id.paste:
				paste();
				break;
		}
		
		return consumed;
	}
	
	public void cut()
	{
		
	}
	
	public void copy()
	{
		
	}
	
	public void paste()
	{
		int sel = getSelectionStart();
		// The whole text is replaced, so the cursor position saved just before is restored
		// afterwards.
		setText(UIController.getRichText(context, getText().toString()));
    	setSelection(sel);
	}
}
