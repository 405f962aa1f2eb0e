/*
 * Handles an IMAGE_SHARE intent in onCreate and then always finishes. For a non-empty phone_number
 * extra it formats a SIP URI, loads that URI's service capabilities and, only if capability 8 is
 * present, opens the image share chooser, or the storage-missing dialog when storage is
 * unavailable.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.oblafen.service.flootingwindow.DialerNativeOverlayController$ShowSDCardMissingActiviy;
import com.oblafen.service.flootingwindow.DialerNativeOverlayController$ShowSendImageShareActiviy;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import oblafen.Uri;

public class ImageShareActivity extends Activity {
	
	/**
	 * Other actions and empty numbers do nothing, and any Throwable is printed so the screen still
	 * finishes.
	 */
	private void handleIntent(ImageShareActivity activity, Intent intent) {
		try {
			final String action = intent.getAction();
			if (!"com.meldevo.beam.IMAGE_SHARE".equals(action)) return;
			
			String phoneNumber = intent.getStringExtra("phone_number");
			Log.log("ImageShareActivity: handleIntent: phoneNumber =", phoneNumber);

			if (TextUtils.isEmpty(phoneNumber)) {
				return;
			}
			final String publicId = ContactHelper.formatToSipUri(phoneNumber);
			Uri imsUri = new Uri(publicId);
			ContactHelper.loadServiceCaps(imsUri);
			if (imsUri.hasServiceCap(8)) {
				
				if (UIController.isStorageAvailable()) {
					DialerNativeOverlayController$ShowSendImageShareActiviy.launchImageShareChooser(activity, publicId);
				} else {
					DialerNativeOverlayController$ShowSDCardMissingActiviy.launchSdCardMissingDialog(activity);
				}
				
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(this, getIntent());
		
		finish();
	}
}
