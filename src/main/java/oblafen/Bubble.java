package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Parcelable creator of EndUserConfirmation. Reads the fields in the order writeToParcel
 * writes them: id, subject, text, flags, ackStatus.
 */
final class Bubble implements Parcelable.Creator
{
    @Override
    public Object createFromParcel(Parcel in)
    {
        String id = in.readString();
        String subject = in.readString();
        String text = in.readString();
        int flags = in.readInt();
        int ackStatus = in.readInt();
        return new EndUserConfirmation(id, subject, text, flags, ackStatus);
    }

    @Override
    public Object[] newArray(int size)
    {
        return new EndUserConfirmation[size];
    }
}
