package oblafen.voicemail;

public class Voicemail
{
}
