package oblafen.history;

public class GroupParticipantUris
{
}
