/*
 * Receives onAction from WhiteboardMenuFragment after board-changing menu actions such as clear,
 * undo or preset backgrounds.
 */
package com.meldevo.beam;

public interface WhiteboardCallback{
	void onAction();
}
