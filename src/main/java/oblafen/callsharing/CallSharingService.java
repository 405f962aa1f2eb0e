package oblafen.callsharing;

import android.os.Bundle;

import oblafen.OblafenSession;

/**
 * Call composer actions tied to an ongoing call, identified by callId. The send methods return a
 * contributionId, and CallSharingListener.onMediaFileProgress reports progress under that ID.
 * onMediaFileStateChanged reports instead under the callId and mediaTag passed to sendLiveMedia.
 * Register a listener with addListener before sending so that these events have a receiver.
 */
public interface CallSharingService extends OblafenSession {
    
    /**
     * Pass in a listener to use the service. A listener allow to be notified of the service events.
     * 
     * @param listener {@link CallSharingListener}
     */
    public void addListener(CallSharingListener listener);
    
    /**
     * Send media (live image or video)
     * 
     * @param callId
     * @param mediaTag
     * @param contentType MIME type
     * @return contributionId 
     */
    public String  sendLiveMedia(String callId, String mediaTag, String contentType);
    
    /**
     * Handle an incoming live media for the given call
     * 
     * @param callId
     * @param accept
     */
    public void    handleIncomingLiveMedia(String callId, boolean accept);

    /**
     * Send a text note
     * 
     * @param callId
     * @param text
     * @return contributionId 
     */
    public String  sendTextNote(String callId, String text);
    
    /**
     * Send a voice note
     * 
     * @param callId
     * @param fileUri
     * @return contributionId 
     */
    public String  sendVoiceNote(String callId, String fileUri);
    
    /**
     * Send an information regarding the user's call opaquely to the recipient.
     * 
     * @param callId
     * @param Info
     */
    public void    sendCallInfo(String callId, Bundle Info);

    /**
     * Command to open the call composer from the UI
     * 
     * @param callId
     */
    public void    openCallComposer(String callId);
    
    /**
     * Command to close the call composer from the UI
     * 
     * @param callId
     */
    public void    closeCallComposer(String callId);
    
    /**
     * Send a Live Command on the Call Composer
     * 
     * @param callId
     * @param liveCmdName
     * @param remoteAction
     * @return contributionId 
     */
    public String  sendLiveCommand(String callId, String liveCmdName, String remoteAction);
}
