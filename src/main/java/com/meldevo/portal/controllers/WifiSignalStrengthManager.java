package com.meldevo.portal.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.meldevo.utils.Log;

import java.util.Iterator;
import java.util.Vector;

public class WifiSignalStrengthManager extends BroadcastReceiver
{
    public static int excellentSignal = 10;
    public static int goodSignal = 9;
    public static int fairSignal = 7;
    public static int poorSignal = 6;
    public static int barelySignal = 5;
    public static int lossOfSignal = 4;
    public static int unknownSignal = -1;


    private final Vector listeners = new Vector();

    public WifiSignalStrengthManager(){}

    public void start(Context context)
    {

    }

    public void stop(Context context)
    {

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.log("Message Received !");

        int signalStrengthLevel = -1;

        // First, we test if we have a signal extra
        Bundle extras = intent.getExtras();
        if(extras != null)
        {
            if (extras.containsKey(WifiManager.EXTRA_NEW_RSSI))
            {
                // Let's calculate the signal level:
                int rssi = extras.getInt(WifiManager.EXTRA_NEW_RSSI);

                signalStrengthLevel = determineSignalStrength(context, rssi);
            }
            else
            {
                // Here we know EXTRA_NEW_RSSI is not present and we'll check if we are still connected to a network or not
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if(!networkInfo.isConnected() && wifiManager.isWifiEnabled())
                {
                    // If we get there it means that the newtork has changed and no networkis available anymore:
                    // this basically means that the network connection is totally lost.
                    signalStrengthLevel = lossOfSignal;
                    Log.log("WifiSignalStrengthManager SIGNAL_STRENGTH_LOSG");
                }
            }
        }
        // We now have the signal strength level, and its time to inform the various listeners of the change:
        if(signalStrengthLevel != -1)
        {
            for (final Iterator i = listeners.iterator(); i.hasNext(); )
            {
                IntCallback callback = (IntCallback) i.next();
                if(callback != null)
                {
                    callback.accept(signalStrengthLevel);
                }
            }
        }
    }

    private static int determineSignalStrength(Context context, int rssi)
    {
        int signalStrengthLevel;
        int rssiSignal = rssi;

        if(rssiSignal > -60)
        {
            signalStrengthLevel = excellentSignal;
            Log.log("WifiSignalStrengthManager determineSignalStrength SIGNAL_STRENGTH_EXCELLENT [rssiSignal=" + rssiSignal + "]");
        }
        else if (rssiSignal > -70)
        {
            signalStrengthLevel = goodSignal;
            Log.log("WifiSignalStrengthManager determineSignalStrength SIGNAL_STRENGTH_GOOD [rssiSignal=" + rssiSignal + "]");
        }
        else if(rssiSignal > -80)
        {
            signalStrengthLevel = fairSignal;
            Log.log("WifiSignalStrengthManager determineSignalStrength SIGNAL_STRENGTH_CORRECT [rssiSignal=" + rssiSignal + "]");
        }
        else if (rssiSignal > -88)
        {
            signalStrengthLevel = poorSignal;
            Log.log("WifiSignalStrengthManager determineSignalStrength SIGNAL_STRENGTH_POOR [rssiSignal=" + rssiSignal + "]");
        }
        else
        {
            signalStrengthLevel = barelySignal;
            Log.log("WifiSignalStrengthManager determineSignalStrength SIGNAL_STRENGTH_BARELY [rssiSignal=" + rssiSignal + "]");
        }

        return signalStrengthLevel;
    }
}
