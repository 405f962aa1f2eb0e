package oblafen.voicemail;

public class Bubble
{
}
