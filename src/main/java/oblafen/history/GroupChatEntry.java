package oblafen.history;

public class GroupChatEntry
{
}
