package com.meldevo.beam.views;

/**
 * KeypadTab.onClick reports only TAB_CALL and TAB_VIDEO_CALL.
 */
public enum KeypadTab$KeypadBarType
{
	TAB_CLOSE,
	TAB_CALL,
	TAB_VIDEO_CALL,
	TAB_NONO,
}
