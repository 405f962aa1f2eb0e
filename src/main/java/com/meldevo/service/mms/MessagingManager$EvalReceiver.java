/*
 * Passes results from the messaging service back to the manager: each result arrives on the
 * handler given at construction and goes with its bundle to MessagingManager.dispatchResult.
 */
package com.meldevo.service.mms;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class MessagingManager$EvalReceiver extends ResultReceiver
{
	MessagingManager manager;
	
    MessagingManager$EvalReceiver(MessagingManager manager, final Handler handler) {
        super(handler);
        
        this.manager = manager;
    }
    
    @Override
    public void onReceiveResult(final int resultCode, final Bundle resultData) {
        this.manager.dispatchResult(resultCode, resultData);
    }
}
