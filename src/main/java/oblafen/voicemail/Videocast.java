package oblafen.voicemail;

public class Videocast
{
}
