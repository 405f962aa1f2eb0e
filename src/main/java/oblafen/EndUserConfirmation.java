/*
 * An immutable confirmation request carried between components as Intent extras or as a Parcel,
 * holding an id, subject, text, a flag bitmask and an acknowledgement status. fromIntent and
 * writeToIntent use the same five extra keys, so a confirmation written with one reads back with
 * the other. writeToParcel fixes the field order that any Parcel reader must follow. The flag
 * helpers decode the bitmask, where the request bit gates the other two.
 */
package oblafen;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.utils.Log;

import java.io.Serializable;

public class EndUserConfirmation implements Parcelable, Serializable
{
    private final String id;
    private final String subject;
    private final String text;
    
    private final int flags;
    private final int ackStatus;

    public EndUserConfirmation(String confirmationId, String subject, String text, int flags, int ackStatus)
    {
        this.id = confirmationId;
        this.subject = subject;
        this.text = text;
        this.flags = flags;
        this.ackStatus = ackStatus;
    }
    
    public static EndUserConfirmation fromIntent(Intent intent)
    {
        String confirmationId = intent.getStringExtra("EXTRA_EUC_ID");
        String subject = intent.getStringExtra("EXTRA_EUC_SUBJECT");
        String text = intent.getStringExtra("EXTRA_EUC_TEXT");
        // Absent int extras default to 0, so a missing flag extra yields a non-request with every
        // flag helper false.
        int flags = intent.getIntExtra("EXTRA_EUC_FLAG", 0);
        int ackStatus = intent.getIntExtra("EXTRA_EUC_ACK_STATUS", 0);
        
        // Only the id is validated: a null or empty id gives null, so callers must check the
        // result, while subject and text may still be null.
        if (confirmationId == null || confirmationId.length() == 0)
        {
            Log.log(new Object[]{"EndUserConfirmation: getEndUserConfirmationFromIntent invalid getEndUserConfirmationFromIntent!"});
            return null;
        }
        else
        {
            return new EndUserConfirmation(confirmationId, subject, text, flags, ackStatus);
        }
    }
    
    public void writeToIntent(Intent intent)
    {
        intent.putExtra("EXTRA_EUC_ID", id);
        intent.putExtra("EXTRA_EUC_SUBJECT", subject);
        intent.putExtra("EXTRA_EUC_TEXT", text);
        intent.putExtra("EXTRA_EUC_FLAG", flags);
        intent.putExtra("EXTRA_EUC_ACK_STATUS", ackStatus);
    }
    
    @Override
    public String toString()
    {
        return new StringBuffer().
            append("EndUserConfirmation: ").
            append("id: ").
            append(this.id).
            append(" subject: ").
            append(this.subject).
            append(" text: ").
            append(this.text).
            append(" flags: ").
            append(this.flags).
            append(" ackStatus: ").
            append(this.ackStatus).
            append(" isPinRequired: ").
            append(isPinRequired()).
            append(" isResponseRequired: ").
            append(isResponseRequired()).
            append(" isRequest: ").
            append(isRequest()).
            toString();
    }
    
    // helper functions
    
    public String getId()               { return id;                            }
    public boolean isRequest()          { return (flags & 1) != 0;              }
    /**
     * Values 2 and 4 count only when value 1 is set: flags 6 gives false for all three helpers,
     * and flags 7 gives true for all three.
     */
    public boolean isResponseRequired() { return isRequest() && (flags & 2) != 0; }
    public boolean isPinRequired()      { return isRequest() && (flags & 4) != 0; }
    public String getSubject()          { return subject;                       }
    public String getText()             { return text;                          }

    // Parcelable interface
    
    public static final Parcelable.Creator CREATOR = new Bubble();
    
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes id, subject, text, flags and ackStatus in that order, and a reader must use the
        // same order.
        dest.writeString(id);
        dest.writeString(subject);
        dest.writeString(text);
        // this.flags is needed because the parameter flags, the Parcelable write flags, shadows
        // the field.
        dest.writeInt(this.flags);
        dest.writeInt(ackStatus);
    }
}
