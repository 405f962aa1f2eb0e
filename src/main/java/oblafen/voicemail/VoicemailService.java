package oblafen.voicemail;

public interface VoicemailService
{
}
