package oblafen.voicemail;

public interface VoicemailServiceListener
{
}
