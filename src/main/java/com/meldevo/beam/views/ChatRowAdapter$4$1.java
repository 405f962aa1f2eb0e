/*
 * Runs on the message view's thread once SMS or MMS content has loaded. It shows the bundle's body
 * as rich text and binds the sender name from the bundle's address after converting it to a SIP
 * URI. If the conversion throws, the sender is bound with a null address.
 */
package com.meldevo.beam.views;

import android.os.Bundle;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ControllerException;
import com.meldevo.portal.controllers.UIController;

class ChatRowAdapter$4$1 implements Runnable {
	final ChatRowAdapter$4 outer;
	final ChatTextView messageView;
	final Bundle bundle;
	
	ChatRowAdapter$4$1(ChatRowAdapter$4 outer, ChatTextView messageView, Bundle bundle) {
		this.outer = outer;
		this.messageView = messageView; 
		this.bundle = bundle;
	}

	@Override
	public void run() {
		messageView.setText(UIController.getRichText(outer.adapter.getContext(), bundle.getString("body")));
		String address = null;
		try {
			address = ContactHelper.formatToSipUri(bundle.getString("address"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		outer.adapter.bindSenderName(outer.entry, outer.holder, 
				address, null);
	}
}
