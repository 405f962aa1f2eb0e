/*
 * Turns an SMS-style intent into a chat: a bare "smsto:" data string opens a single-choice contact
 * picker, and otherwise the phone number from the intent data, or from the sms_body text when that
 * is empty, becomes a SIP address and a chat opens with sms_body as the prefilled message. The
 * mode field ties onCreate, onStart, onNetworkChanged and onActivityResult together: 0 means chat
 * directly, 1 means the picker is wanted and 2 means a picker result is awaited. These actions run
 * only when isAppReady holds, and both startChat and onActivityResult always finish this
 * transparent activity.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.Uri;

public class ChatActivityForAlias extends OblafenActivity {
    private int mode;
    private String phoneNumber;
    /**
     * Text from the sms_body extra, passed into each chat intent built here; it may be null.
     */
    private String smsBody;
    
	@Override
	public boolean supportsSwipe() {
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mode = 0;
		try {
			Intent intent = getIntent();
			Log.logIntent(intent);
			Log.log("ChatActivityForAlias: onCreate: data:" + intent.getData());
			
			Bundle extras = intent.getExtras();
			if (extras != null) {
			  for (String key : extras.keySet()) {
				Log.log("ChatActivityForAlias: onCreate: extra key=", key, " value =", extras.get(key));
			  }
			}
			smsBody = intent.getStringExtra("sms_body");
			
			String dataString = intent.getDataString();
			Log.log("ChatActivityForAlias: onCreate: dataString:" + dataString, ", message=", smsBody);
			

			// Only the exact string "smsto:", with nothing after the scheme, is taken as a request
			// to pick a contact.
			if ( "smsto:".equals(dataString) ) {
				mode = 1;
				
				// open menu to select a contact
				if(isAppReady()){
					openContactPicker();
				}
			} else {
				
				mode = 0;
				// A missing data Uri throws here and lands in the outer catch, which finishes the
				// activity.
				phoneNumber = intent.getData().getSchemeSpecificPart();
				
			    Log.log("ChatActivityForAlias: onCreate: android.os.Build.BRAND =", android.os.Build.BRAND);
			    if (TextUtils.isEmpty(phoneNumber)) {
			        //scheme is tel:... need to get the phone number from the body
			        try {
			            String bodyText = getIntent().getExtras().getString("sms_body");
    			        // Brand-specific parsing of the body: for the first brand the number is
    			        // the second of exactly two newline-separated lines, for the second it is
    			        // the first of exactly two space-separated words; any other shape leaves
    			        // phoneNumber empty.
    			        if (android.os.Build.BRAND.equalsIgnoreCase("samsung")) {
    			            String[] bodyParts = bodyText.split("\n");
    			            if (bodyParts != null && bodyParts.length == 2)
    			                phoneNumber = bodyParts[1];
    			        } else if (android.os.Build.BRAND.equalsIgnoreCase("lge")) {
    			            String[] bodyParts = bodyText.split(" ");
    			            if (bodyParts != null && bodyParts.length == 2)
    			                phoneNumber = bodyParts[0];
    			        }
			        } catch (Exception e) {
			            e.printStackTrace();
			            finish();
			        }
			    }
				Log.log("ChatActivityForAlias: onCreate: phoneNumber:", phoneNumber);
				
				// do chat directly
				if(isAppReady()){
					startChat();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	
	/**
	 * In native messaging mode the service is not waited for; otherwise readiness follows
	 * BeamApp.isServiceReady.
	 */
	private boolean isAppReady() {
	    return BeamApp.getConfig().nativeMessagingMode ? true :
	            BeamApp.isServiceReady();
	}
	
    @Override
    public void onStart() {
        super.onStart();
        
        Log.logDebug("ChatActivityForAlias: onStart: mode=", mode);
        // Replays what onCreate recorded when the app was not ready yet; mode 1 opens the picker,
        // which switches to mode 2, so a later onStart does not open it again.
        if(isAppReady()){
          if( mode == 1){
            openContactPicker();
          }else if(mode == 2){
              // do nothing need to wait for the contact picker return to show chat
          }else{
            startChat();
          }
        }        
    }

    private void openContactPicker() {
        // Set before launching so onStart and onNetworkChanged wait for the picker result instead
        // of starting a chat.
        mode = 2;
        
        ContactPickerBuilder cpb =
            new ContactPickerBuilder();
        cpb.rowMode = 1;
        cpb.maxSelection = 1;
        cpb.requestCode = 4;

        if (BeamApp.getConfig().extendedContactList ||
            BeamApp.getConfig().nativeMessagingMode) {

            cpb.listType = 6;

        } else {

            cpb.listType = 4;
        }

        ContactPickerActivity.launch(this, cpb);
    }
    
    private void startChat(){
        Uri uri;
        try{
            // The number is formatted as a SIP address and wrapped in an oblafen Uri; its service
            // caps are loaded before the branch below checks capability 2048.
            String sipUri = ContactHelper.formatToSipUri(phoneNumber);
        
            Log.log("ChatActivityForAlias: phoneNumber=" + phoneNumber,
                ", uri=", sipUri);
            
            uri = new Uri(sipUri);

            // load service caps (for IM check)
            ContactHelper.loadServiceCaps(uri);
            Intent chatIntent = ChatActivity.buildChatIntentWithMessage(this, uri, -1, smsBody);
            chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chatIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            
            // Native messaging opens the chat without checks; otherwise the chat opens only when
            // the Uri has service cap 2048, and if not, a dialog of type 4 is launched with the
            // Uri and the value from TimeFormatter.getMccForUri.
            if (BeamApp.getConfig().nativeMessagingMode) {

                startActivity(chatIntent);

            } else if (uri.hasServiceCap(2048)) {
                
                startActivity(chatIntent);
                
            } else {
                BeamDialogActivity.launch(this,
                    4, uri.getUri(),
                    TimeFormatter.getMccForUri(uri));
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            // The finally block runs on success and on failure, so this activity never stays open
            // after startChat.
            finish();
        }
    }

    @Override
    public void onNetworkChanged() {
        Log.logDebug("ChatActivityForAlias: onServiceReady");
        // Outside mode 2, a network change starts the chat with the stored phoneNumber.
        if (mode == 2) {
            // waiting for the contact picker result
            return;
        }
        startChat();
    }

    @Override
    public void onErrorReported(int code, String value) {
		// Any reported error closes the screen, through a runnable posted to the handler.
		handler.post(new FinishActivityRunnable(this));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (1 == requestCode &&
            Activity.RESULT_OK == resultCode) {

            try {
                // get contact picker result
                ArrayList<Uri> results =
                    data.getParcelableArrayListExtra(
                        "EXTRA_CONTACT_PICKER_RESULT");

                // Only the first selected contact is used; a missing or empty list just finishes,
                // and the finally block finishes even if reading the extra throws.
                if (results != null && results.size() >= 1) {
                    Uri uri = results.get(0);
                    Log.logDebug("ChatActivityForAlias: onActivityResult: start chat with ", uri, ", message=", smsBody);
                    
                    Intent chatIntent = ChatActivity.buildChatIntentWithMessage(this, uri, -1, smsBody);
                    chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    chatIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(chatIntent);
                }

            } finally {
                finish();
            }

        } else {
            finish();
        }
    }
    
	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.TRANSPARENT;
	}
}
