package oblafen.voicemail;

public interface VoicemailListener
{
}
