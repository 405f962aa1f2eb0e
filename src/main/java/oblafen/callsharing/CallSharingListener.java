package oblafen.callsharing;

import android.os.Bundle;

/**
 * Call composer events. The callbacks use three different keys. Session events use sessionId.
 * onMediaFileProgress uses the contributionId returned by the CallSharingService send methods.
 * onMediaFileStateChanged uses the callId and mediaTag given to sendLiveMedia. A receiver that
 * tracks transfers has to map between these keys itself. Every callback may arrive for a session
 * the listener has not seen yet.
 */
public interface CallSharingListener {

    /**
     * Callback when the state of a call composer session changes.
     * 
     * @param sessionId
     * @param sessionState
     */
    public void onCallComposerSessionChanged(String sessionId, int sessionState);
    
    /**
     * Callback when an incoming media (pushed from Sender) has been received to the call composer
     * 
     * @param sessionId
     * @param fileFqn
     * @param mimeType
     * @param contributionId 
     */
    public void onLiveMediaFileIncoming(String sessionId, String fileFqn, String mimeType, String contributionId);
    
    /**
     * Callback when an incoming text (pushed from Sender) has been received in the call composer
     * 
     * @param sessionId
     * @param text
     */
    public void onTextNoteReceived(String sessionId, String text);
    
    /**
     * Callback when an incoming voice note has been received in the call composer
     * 
     * @param sessionId
     * @param fileUri
     */
    public void onVoiceNoteReceived(String sessionId, String fileUri);
    
    /**
     * Callback when a call info has been received. Here the bundle contains data on the originator's call
     * 
     * @param sessionId
     * @param info 
     */
    public void onCallInfoReceived(String sessionId, Bundle info);

    /**
     * Callback when an incoming LiveCommand from the client composer has been received
     * 
     * @param sessionId
     * @param commandId
     * @param commandName 
     */
    public void onLiveCommandReceived(String sessionId, String commandId, String commandName);

    /**
     * Callback on the transfer progress of a media file
     * 
     * @param contributionId
     * @param progressOfTotal
     */
    public void onMediaFileProgress(String contributionId, int progressOfTotal);
    
    /**
     * Callback when the state of a media file changes
     * 
     * @param callId
     * @param mediaTag
     * @param state
     * @param reason 
     */
    public void onMediaFileStateChanged(String callId, String mediaTag, int state, int reason);
}
