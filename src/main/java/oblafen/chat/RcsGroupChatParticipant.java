package oblafen.chat;

public class RcsGroupChatParticipant
{
}
