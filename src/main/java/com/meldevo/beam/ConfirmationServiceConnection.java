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
   public void onServiceConnected(ComponentName arg0, IBinder arg1) {
      activity.service = RemoteServiceInterface.Stub.asInterface(arg1);
      if (activity.isFinishing() ) {
         return;
      }
      
      activity.showDialog();
   }

   @Override
   public void onServiceDisconnected(ComponentName arg0) {
      activity.service = null;
   }
}
