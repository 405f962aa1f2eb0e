package oblafen.snas;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A social messaging object instance
 */
public class SnasMessage implements Parcelable {

	/**
	 * The id of the social network source of this social message
	 */
	public int sns;

	/** The id of the user who wrote the message */
	public String from;

	/** A string representation of a set of friends ids */
	public String to;

	/** A unique identifier for this message */
	public String msgId;

	/** The content of the text message */
	public String message;

	/** The type involved in the update */
	public String type;

	/** The status */
	public int status;

	/** The timestamp this message has been created */
	public long timestamp;

	/** The reply list */
	public List replies;

	/**
	 * Only some fields are printed. to, status and replies are left out.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("---- SnasMessage ----")
				.append("\n").append("sns: ").append(sns)
				.append("\n").append("from: ").append(from)
				.append("\n").append("msgId: ").append(msgId)
				.append("\n").append("message: ").append(message)
				.append("\n").append("type: ").append(type)
				.append("\n").append("timestamp: ").append(timestamp);
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * SnasMessageCreator must read fields in exactly the order writeToParcel writes them.
	 */
	public static final Parcelable.Creator CREATOR = new SnasMessageCreator();

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sns);
		dest.writeString(from);
		dest.writeString(to);
		dest.writeString(msgId);
		dest.writeString(message);
		dest.writeString(type);
		// timestamp is written before status, and parseMessage reads them in that same order.
		dest.writeLong(timestamp);
		dest.writeInt(status);

		boolean hasReplies = replies == null ? false : true;
		if (hasReplies) {
			// The replies are converted but only the flag is written to the parcel
			replies.toArray(new SnasMessage[replies.size()]);
		}
		// The receiving side gets only this flag, so a message read back always has replies null.
		dest.writeInt(hasReplies ? 1 : 0);
	}
}
