package oblafen.history;

/**
 * One participant of a group chat: the row of the group participant table (id, group session
 * id, participant uri and name, data1-3) plus what the chat screens keep of it.
 */
public class GroupChatParticipantEntry
{
    /** Row id of the group participant table. */
    public long id = -1;
    public String groupSessionId;
    public String participantUri;
    public String participantName;
    public String data1;
    public String data2;
    public String data3;

    public GroupChatParticipantEntry()
    {
    }

    @Override
    public String toString()
    {
        return "GroupChatParticipantEntry[groupSessionId=" + groupSessionId + ", participantUri=" + participantUri + "]";
    }
}
