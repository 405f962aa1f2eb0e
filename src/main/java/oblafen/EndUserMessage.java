/*
 * A mutable message record with public fields, written to a Parcel to pass between components; the
 * constructor only sets type to 1, so the other ints start at 0 and the strings at null.
 */
package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EndUserMessage implements Parcelable, Serializable
{   
    public EndUserMessage()
    {
        type = 1;   // the default
    }
    
    public int type;
    public int purpose;
    public String id;
    public String subject;
    public String text;
    public int errorCode;

    // Parcelable interface
    
    public static final Parcelable.Creator CREATOR = new CallNumberListener();
    
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The Parcel order, with id first and then type, purpose, subject, text and errorCode,
        // differs from the declaration order and must be matched when reading.
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeInt(this.purpose);
        dest.writeString(this.subject);
        dest.writeString(this.text);
        dest.writeInt(this.errorCode);
    }
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(100);

        // Leaves out subject and text, so a logged message shows only its id and codes.
        sb.append("EndUserMessage: ").
        append("id=").append(id).append(", ").
        append("type=").append(type).append(", ").
        append("purpose=").append(purpose).append(", ").
        append("errorCode=").append(errorCode);
        return sb.toString();
    }
}
