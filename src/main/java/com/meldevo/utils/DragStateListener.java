package com.meldevo.utils;

/**
 * Told by DraggableTouchListener when dragging of its view starts or stops.
 */
public interface DragStateListener {

	void onDragStateChanged(boolean dragging);
}
