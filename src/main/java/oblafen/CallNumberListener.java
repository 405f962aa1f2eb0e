package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Parcelable creator of EndUserMessage. Reads the fields in the wire order of writeToParcel:
 * id, type, purpose, subject, text, errorCode.
 */
final class CallNumberListener implements Parcelable.Creator
{
    @Override
    public Object createFromParcel(Parcel in)
    {
        EndUserMessage message = new EndUserMessage();
        message.id = in.readString();
        message.type = in.readInt();
        message.purpose = in.readInt();
        message.subject = in.readString();
        message.text = in.readString();
        message.errorCode = in.readInt();
        return message;
    }

    @Override
    public Object[] newArray(int size)
    {
        return new EndUserMessage[size];
    }
}
