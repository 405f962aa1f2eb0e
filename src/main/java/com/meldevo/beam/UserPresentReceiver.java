/*
 * Broadcast receiver tied to one chat activity. On a user-present broadcast it marks the user
 * present and clears the chat's notification, and any other action is only logged.
 */
package com.meldevo.beam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

class UserPresentReceiver extends BroadcastReceiver
{
    final ChatActivity activity;


    UserPresentReceiver(ChatActivity chatActivity)
    {
        activity = chatActivity;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Exceptions are printed so that a failure in the activity calls does not escape
        // onReceive.
        try
        {
            String action = intent.getAction();
            Log.log("ChatActivity: onReceive: action=", action);
            if (Intent.ACTION_USER_PRESENT.equals(action))
            {
                activity.setUserPresent(true);
                activity.clearNotification();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
