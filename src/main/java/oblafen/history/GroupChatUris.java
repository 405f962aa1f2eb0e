package oblafen.history;

public class GroupChatUris
{
}
