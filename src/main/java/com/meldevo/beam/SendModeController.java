package com.meldevo.beam;

import com.meldevo.beam.views.ChatBottomBarView;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.mmtel.MMtelSession;

/**
 * Decides how outgoing messages are sent (RCS or SMS) from the chat mode,
 * the remote session and the user's selection.
 * Send modes: 0 = RCS, 1 = SMS, 2 = not chosen.
 */
public final class SendModeController
{
    public Contact capabilities;
    
    /**
     * Starts at -1, which is outside the 0 to 2 send mode range.
     */
    public int messageMode = -1;  

    public boolean remoteNotJoyn;
    
    /**
     * Send mode selected in the UI
     */
    private int selectedSendMode = 2; 
    
    /**
     * Whether the send mode has been 
     * set manually. 
     */
    private boolean manualSelection;

    /**
     * Whether the most recent message was SMS
     */
    private boolean mostRecentIsSms = false;
   
    boolean  initialized;
    boolean rcsEnabled;
    
    public Uri contactUri ;
    public Uri threadUri;
    
    int lastStatus;

    public MMtelSession mmtelSession;
    
    public Uri fallbackUri;

    /**
     * URI of the remote session; null while the remote user is offline.
     */
    public Uri remoteUri;

    public Uri chatUri;
    
    public String sessionId;


    /**
     * Chat mode derived from the inbox mode: 1 for inbox mode 1,
     * 2 for inbox mode 2 with RCS enabled, otherwise 0.
     */
    public int getChatMode()
    {
        int mode;

        switch (TimeFormatter.getInboxMode())
        {
            case(1):
            {
                mode = 1;
                break;
            }
            case(2):
            {
                mode = this.isRcsEnabled() ? 2 : 0;
                break;
            }
            case(0):
            default:
            {
                mode = 0;
            }
        }

        return mode;
    }
    
    public boolean isRcsEnabled()
    {
        return rcsEnabled;
    }


    /**
     * Reacts only in chat mode 1 while RCS is selected and the remote session is gone. In every
     * other case it only stores the message type.
     */
    public void onMostRecentMessageTypeChanged(boolean isSms, ChatBottomBarView mBottomBarView)
    {
        Log.logDebug("ChatActivity: setMostRecentMessageType: isSms=", isSms);

        //save most recent message info, used as default while the remote user is offline
        this.mostRecentIsSms = isSms;

        int chatMode = getChatMode();
        if (chatMode == 1 && selectedSendMode == 0 && this.remoteUri == null)
        {
            //remote session gone: recompute the send mode and refresh the send button if it changed
            int oldSendMode = selectedSendMode;
            // Setting 2 forces refreshSendMessageMode to recompute even after a manual choice. The
            // icon is redrawn only if the new result is not 0.
            selectedSendMode = 2;
            refreshSendMessageMode();
            if (oldSendMode != selectedSendMode)
            {
                mBottomBarView.refreshSendButtonIcon();
            }
        }
    }


    /**
     * Chat mode 2 always gives SMS (1) and mode 0 always gives RCS (0). Only mode 1 returns the
     * selected mode, which may still be 2.
     */
    public int getSendMessageMode()
    {
        int chatMode = getChatMode();
        int sendMode;
        if (chatMode == 2)
            sendMode = 1;
        else if (chatMode == 0)
            sendMode = 0;
        else
            sendMode = selectedSendMode;

        Log.logDebug("ChatActivity: getSendMessageMode: messageMode=", sendMode, ", chatMode=", chatMode);

        return sendMode;
    }

    
    public void setManualMessageMode(int userSelectedMessageMode, boolean isSendModeSetManually)
    {
        Log.logDebug("ChatActivity: setManualMessageModeSelection: userSelectedMessageMode=", userSelectedMessageMode, ", isExplictUserSelection=", isSendModeSetManually);

        // Stored without a range check, so in chat mode 1 any value reaches getSendMessageMode
        // unchanged.
        selectedSendMode =  userSelectedMessageMode ;
        manualSelection = isSendModeSetManually;
    }
    
    
	/*
	 * Recomputes the selected send mode unless the user picked one explicitly.
	 */
	public void refreshSendMessageMode()
	{
        Log.logDebug("ChatActivity: refreshSendMessageMode: selectedSendMessageMode=", selectedSendMode, ", isSendMessageModeSetManually=", manualSelection);

        int chatMode = getChatMode();

        // A manual selection is kept unless it is 2. Outside chat mode 1 nothing changes.
        if (chatMode == 1 && (selectedSendMode == 2 || !manualSelection))
            selectedSendMode = recommendSendMode(true);
  	}
	
    /**
     * The branch order sets precedence: local connection first, then remote session state, then IM
     * always-on, then the file-transfer capabilities. The first matching branch wins.
     */
    public int recommendSendMode(boolean useMostRecentMsgInfo)
    {
        int selectedSndMd = 0; // RCS unless a branch below picks SMS
        
        if (!OblafenController.isConnected())
        {                    
    		Log.logDebug("ChatActivity: refreshSendMessageMode: local user is offline, use SMS");
    		selectedSndMd = 1;
        }
        else if (this.remoteUri == null && !this.remoteNotJoyn)
        {
        	Log.logDebug("ChatActivity: refreshSendMessageMode: remote user is non-joyn, use SMS");
        	selectedSndMd = 1;
        }
        else if (this.remoteUri != null)
        {
            Log.logDebug("ChatActivity: refreshSendMessageMode: use RCS");
            selectedSndMd = 0;
        }
        else if (OblafenController.getInstance().isImAlwaysOn())
        {
            if (useMostRecentMsgInfo)
            {
                if (this.mostRecentIsSms)
                {
                    Log.logDebug("ChatActivity: refreshSendMessageMode: remote user is offline, S&F active, most recent msg is SMS");
                    selectedSndMd = 1;
                }
                else
                {
                    Log.logDebug("ChatActivity: refreshSendMessageMode: remote user is offline, S&F active, use RCS");
                    selectedSndMd = 0;
                }
            }
            else
            {
                Log.logDebug("ChatActivity: refreshSendMessageMode: remote user is offline, but isIMCapAlwaysOn so use RCS");
                selectedSndMd = 0;
            }
        }
        else
        {
            Log.logDebug("ChatActivity: OblafenController.getInstance().isFTHTTPCapsAlwaysOn() = ", OblafenController.getInstance().isFtHttpCapsAlwaysOn());

            Log.logDebug("ChatActivity: OblafenController.getInstance().isIMCapsAlwaysOn() = ", OblafenController.getInstance().isImAlwaysOn());

            // When this condition is false, the default RCS (0) stays.
            if (!OblafenController.getInstance().isFtHttpCapsAlwaysOn() && !OblafenController.getInstance().isFtCapsAlwaysOn())
            {
                Log.logDebug("ChatActivity: refreshSendMessageMode: remote user is offline and no S&F, use SMS");
                selectedSndMd = 1;
            }
        }

        Log.logDebug("ChatActivity: refreshSendMessageMode: recommendation=", selectedSndMd);

        return selectedSndMd;
	}
}
