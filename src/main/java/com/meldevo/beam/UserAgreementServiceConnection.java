/*
 * Connects UserAgreementActivity to the remote service. On connect it stores the interface in
 * activity.service and then shows the dialog; on disconnect it sets that field back to null.
 */
package com.meldevo.beam;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.oblafen.service.remote.RemoteServiceInterface;

class UserAgreementServiceConnection implements ServiceConnection {

   final UserAgreementActivity activity;

   UserAgreementServiceConnection(UserAgreementActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder binder) {
      activity.service = RemoteServiceInterface.Stub.asInterface(binder);
      activity.showDialog();
   }

   @Override
   public void onServiceDisconnected(ComponentName name) {
      activity.service = null;
   }
}
