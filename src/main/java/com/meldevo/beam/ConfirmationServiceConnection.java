/*
 * Binds UserAgreementConfirmationActivity to the remote service. It stores the service interface
 * on connect and shows the dialog, and it clears that field on disconnect.
 */
package com.meldevo.beam;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.oblafen.service.remote.RemoteServiceInterface;

class ConfirmationServiceConnection implements ServiceConnection {
   final UserAgreementConfirmationActivity activity;

   ConfirmationServiceConnection(UserAgreementConfirmationActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder binder) {
      activity.service = RemoteServiceInterface.Stub.asInterface(binder);
      // The service is stored before this check, so it is set even when the activity is already
      // finishing; only the dialog is skipped then.
      if (activity.isFinishing() ) {
         return;
      }
      
      activity.showDialog();
   }

   @Override
   public void onServiceDisconnected(ComponentName name) {
      activity.service = null;
   }
}
