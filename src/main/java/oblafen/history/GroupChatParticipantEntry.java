package oblafen.history;

public class GroupChatParticipantEntry
{
}
