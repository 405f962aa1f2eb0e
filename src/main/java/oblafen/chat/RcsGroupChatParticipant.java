package oblafen.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One participant of a group chat and its connectivity state in the chat.
 */
public class RcsGroupChatParticipant implements Parcelable
{
    public String uri;
    public String displayName;
    public int connectivityState;

    public RcsGroupChatParticipant()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Write order: uri, displayName, connectivityState.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(uri);
        dest.writeString(displayName);
        dest.writeInt(connectivityState);
    }

    public static final Parcelable.Creator<RcsGroupChatParticipant> CREATOR = new Parcelable.Creator<RcsGroupChatParticipant>()
    {
        @Override
        public RcsGroupChatParticipant createFromParcel(Parcel in)
        {
            RcsGroupChatParticipant participant = new RcsGroupChatParticipant();
            participant.uri = in.readString();
            participant.displayName = in.readString();
            participant.connectivityState = in.readInt();
            return participant;
        }

        @Override
        public RcsGroupChatParticipant[] newArray(int size)
        {
            return new RcsGroupChatParticipant[size];
        }
    };

    @Override
    public String toString()
    {
        return "RcsGroupChatParticipant[uri=" + uri + ", state=" + connectivityState + "]";
    }
}
