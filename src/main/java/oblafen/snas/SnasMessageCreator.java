/*
 * Rebuilds SnasMessage instances from a Parcel for SnasMessage.CREATOR, reading the fields in the
 * exact order SnasMessage.writeToParcel writes them: sns, from, to, msgId, message, type,
 * timestamp, status, then a replies flag.
 */
package oblafen.snas;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

final class SnasMessageCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {

		SnasMessage m = parseMessage(source);

		return m;
	}

	@Override
	public Object[] newArray(int size) {
		return createMessageArray(size);
	}

	public SnasMessage parseMessage(Parcel source) {

		SnasMessage m = new SnasMessage();
		m.sns = source.readInt();
		m.from = source.readString();
		m.to = source.readString();
		m.msgId = source.readString();
		m.message = source.readString();
		m.type = source.readString();
		m.timestamp = source.readLong();
		m.status = source.readInt();

		// The flag must still be read so the parcel position matches what writeToParcel wrote;
		// since no replies follow it, replies stays null.
		boolean hasReplies = source.readInt() == 1;
		// Replies are never written to the parcel, so this branch is never taken
		if (hasReplies && hasReplies == false) {
			SnasMessage[] arr = (SnasMessage[]) source.readParcelableArray(ClassLoader.getSystemClassLoader());
			if (hasReplies) {
				List li = new ArrayList(arr.length);
				for (int i = 0, sz = arr.length; i < sz; i++) {
					li.add(arr[i]);
				}
				m.replies = li;
			}
		}

		return m;
	}

	public SnasMessage[] createMessageArray(int size) {
		return new SnasMessage[size];
	}
}
