package oblafen.voicemail;

/**
 * The video mail listener under the name the service's event handlers implement.
 */
public interface VoicemailListener extends VoicemailServiceListener
{
}
