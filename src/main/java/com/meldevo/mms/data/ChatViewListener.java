package com.meldevo.mms.data;

/**
 * Implemented by the screen that shows an SMS/MMS conversation.
 */
public interface ChatViewListener {
}
