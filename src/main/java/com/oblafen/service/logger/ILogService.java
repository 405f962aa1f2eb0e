package com.oblafen.service.logger;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote interface of the log capture binder the service hands out for
 * "com.meldevo.logger.START_LOGS".
 */
public interface ILogService extends IInterface {

    void startLogCapture() throws RemoteException;

    void stopLogCapture() throws RemoteException;

    boolean isLogCapturing() throws RemoteException;

    String getLogFilePath() throws RemoteException;
}
