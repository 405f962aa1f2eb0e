package oblafen.call;

import oblafen.OblafenException;
import oblafen.OblafenSession;
import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.VideoOutput;

/**
 * The {@link CallService} allows Android Applications to manage incoming and outgoing voice and video calls.
 */
public interface CallService extends OblafenSession {

    /**
     * Add a call service listener to the service. Multiple listeners can be added
     * 
     * @param listener
     *            The call service listener
     */
    void addVideoShareListener(VideoShareListener listener);

    /**
     * Removes a listener from the call service.
     * 
     * @param listener
     *            The call service listener to remove
     */
    void removeVideoShareListener(VideoShareListener listener);

    /**
     * Retrieves the local user video state.
     * 
     * @return The outgoing video state
     * @see #setVideoOut(VideoOutput)
     */
    int getOutgoingState();

    /**
     * Retrieves the video state received from the remote user.
     * 
     * @return The incoming video state
     */
    int getIncomingState();

    /**
     * This method instructs the service to start an outgoing voip call.
     * 
     * @param remoteUri
     *            Tel number to dial
     * @param videoOrientationListener
     *            The videoOrientationListener allows for an external video display
     *            or preview screen.
     * @throws OblafenException
     * @see #stopOutgoing()
     */
    void startOutgoing(String remoteUri, OrientationListener videoOrientationListener) throws OblafenException;

    /**
     * This method instructs the service to end an outgoing Audio or Video call.
     * 
     * @see #startOutgoing(String, OrientationListener)
     */
    void stopOutgoing();

    /**
     * Set the view to display the local camera and / or remote video
     * 
     * @param videoOut
     *            The video output
     * @see #startOutgoing(String, OrientationListener)
     */
    void setVideoOut(VideoOutput videoOut);

    /**
     * Starts a local recording of the received voip call.
     * 
     * @param path
     *            The path to store the recording
     * @return true if operation was successful
     * @see #isLocalRecording()
     */
    boolean startLocalRecording(String path); 

    /**
     * Ends the local recording for the voip call.
     * 
     * @see #isLocalRecording()
     */
    void stopLocalRecording();

    /**
     * Returns the status of the local recording
     * 
     * @return True if recording, false otherwise
     * @see #startLocalRecording(String)
     */
    boolean isLocalRecording();

    /**
     * Get the call health status
     * 
     * @return Returns an Integer which contains a bit array describing the quality of the call
     */
    int getCallHealth();

    /**
     * Retrieves the URI of the remote party.
     *
     * @return The URI of the remote party
     */
    String getRemoteUri();

    /**
     * Allows the user to accept the incoming call.
     * 
     * @param videoOutput
     *            The video output for an external video display
     *            or preview screen.
     * @throws OblafenException
     *             if the operation fails
     * @see #rejectIncoming()
     * @see #getEndReason(boolean)
     * @see #isRemoteRecording()
     */
    void acceptIncoming(VideoOutput videoOutput) throws OblafenException;

    /**
     * Reject a call coming from the remote party.
     * 
     * @see #acceptIncoming(VideoOutput)
     * @see #getEndReason(boolean)
     */
    void rejectIncoming();

    /**
     * Ends any current call for which the local user is participating.
     * 
     * @see #startOutgoing(String, OrientationListener)
     * @see #acceptIncoming(VideoOutput)
     * @see #getEndReason(boolean)
     */
    void endCall();

    /**
     * Retrieves the reason code behind the termination of the Audio / video call.
     * 
     * @param fromSender
     *            true to retrieve as a SENDER, false to retrieve
     *            as a RECEIVER
     * @return The reason a call has ended
     * @see #startOutgoing(String, OrientationListener)
     * @see #acceptIncoming(VideoOutput)
     */
    int getEndReason(boolean fromSender);

    /**
     * Retrieves which video codec is being used.
     * 
     * @param inbound
     *            if true retrieve the incoming video, otherwise outgoing video
     * @return The video codec
     * @see #isRemoteRecording()
     */
    String getVideoCodec(boolean inbound);

    /**
     * Ends the current remote recording for the voip call.
     * 
     * @see #isRemoteRecording()
     */
    void stopRemoteRecording();

    /**
     * Returns the status of a remote recording
     * 
     * @return True if the remote party is recording, false otherwise
     * @see #stopRemoteRecording()
     */
    boolean isRemoteRecording();
}
