package oblafen.voicemail;

/**
 * Events of the video mail service.
 */
public interface VoicemailServiceListener
{
    /**
     * number new mails arrived.
     */
    void onNewVoicemail(int number);
}
