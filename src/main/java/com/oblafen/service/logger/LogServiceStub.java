/*
 * Binder stub for the ILogService interface: it registers itself under the interface descriptor
 * and turns incoming transactions into calls on the abstract ILogService methods. Codes 1 to 4 map
 * to startLogCapture, stopLogCapture, isLogCapturing and getLogFilePath. Each checks the caller's
 * interface token, calls the method, then writes the no-exception header before any result.
 */
package com.oblafen.service.logger;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LogServiceStub extends Binder implements ILogService {
	 public LogServiceStub() {
	  // Lets queryLocalInterface return this object for callers in the same process, so they skip
	  // parceling.
	  this.attachInterface(this, "com.oblafen.service.logger.ILogService");
	 }

	 @Override
	 public IBinder asBinder() {
	  return this;
	 }

	 @Override
	 public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	   throws RemoteException {
	  switch (code) {
	  case INTERFACE_TRANSACTION: {
	   reply.writeString("com.oblafen.service.logger.ILogService");
	   return true;
	  }
	  case 1: {
	   // Rejects a parcel whose interface token is not this descriptor before any method runs.
	   data.enforceInterface("com.oblafen.service.logger.ILogService");
	   this.startLogCapture();
	   reply.writeNoException();
	   return true;
	  }
	  case 2: {
	   data.enforceInterface("com.oblafen.service.logger.ILogService");
	   this.stopLogCapture();
	   reply.writeNoException();
	   return true;
	  }
	  case 3: {
	   data.enforceInterface("com.oblafen.service.logger.ILogService");
	   boolean _result = this.isLogCapturing();
	   reply.writeNoException();
	   // The boolean is sent as an int, 1 for true and 0 for false.
	   reply.writeInt(((_result) ? (1) : (0)));
	   return true;
	  }
	  case 4: {
	   data.enforceInterface("com.oblafen.service.logger.ILogService");
	   String _result = this.getLogFilePath();
	   reply.writeNoException();
	   reply.writeString(_result);
	   return true;
	  }
	  default: {
	   // Unknown codes go to Binder's default handling.
	   return super.onTransact(code, data, reply, flags);
	  }
	  }
	 }
}
