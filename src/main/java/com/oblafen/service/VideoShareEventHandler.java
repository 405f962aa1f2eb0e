/*
 * Broadcasts incoming video share offers through bridge. Only an incoming share in state 1 is
 * reported, with its state and direction as extras, and the health and recording callbacks are
 * empty.
 */
package com.oblafen.service;

import android.content.Intent;

import oblafen.call.VideoShareListener;

class VideoShareEventHandler implements VideoShareListener {

    final IntentNotificationHandler bridge;

    VideoShareEventHandler(IntentNotificationHandler bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onVideoShareStateChanged(boolean incoming, int state) {
        // Outgoing shares and any other state number send nothing.
        if (incoming && state == 1) {
            Intent intent = new Intent();
            intent.setAction("com.oblafen.service.im.INCOMING_VIDEO_SHARE");
            intent.putExtra("state", state);
            intent.putExtra("is_incoming", incoming);
            bridge.broadcastIntent(intent);
        }
    }
    
    @Override
    public void onCallHealthChanged(int health ) {}

	@Override
	public void onRemoteIsRecording(boolean recording) {
		
	}
    
}
