package oblafen.im;

public class IMParticipant
{
}
