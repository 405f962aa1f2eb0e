/*
 * Holds a session's identifier, originator URI and display name, feature tag, participant list and
 * state as public fields, and moves them between processes as a Parcelable. writeToParcel and
 * readFromParcel must keep the same field order, because a Parcel carries no field names. CREATOR
 * rebuilds an instance through the package-private constructor, which only calls readFromParcel.
 */
package oblafen.session;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * All information relative to a session
 */
public class SessionInfo implements Parcelable {

	/**
	 * The session identifier
	 */
	public String sessionId;

	/**
	 * The IMS id for the user originating the session
	 */
	public String originatorUri;

	/**
	 * The display name associated to the user originating the session.
	 */
	public String originatorDisplayName;

	/**
	 * The feature tag given to the session
	 */
	public String featureTag;

	/**
	 * The participant(s) to the session
	 */
	public String[] participants;
	
	/**
	 * Participant count from the last parcel read; writeToParcel ignores this field and writes
	 * participants.length instead.
	 */
	private int participantsSize;

	/**
	 * The status of the session.
	 */
	public int state;

	public SessionInfo() {
	}

	SessionInfo(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sessionId);
		dest.writeString(originatorUri);
		dest.writeString(originatorDisplayName);
		dest.writeInt(state);
		dest.writeString(featureTag);
		// A null participant list is written as count 0 plus an empty array, so it reads back as
		// an empty array rather than null.
		dest.writeInt(participants == null ? 0 : participants.length);
		dest.writeStringArray(participants == null ? new String[0] : participants);
	}

	public void readFromParcel(Parcel source) {
		sessionId = source.readString();
		originatorUri = source.readString();
		originatorDisplayName = source.readString();
		state = source.readInt();
		featureTag = source.readString();
		participantsSize = source.readInt();
		// Each array entry takes at least four bytes, so a count above dataAvail()/4 cannot fit.
		// With 40 bytes left, at most 10 entries pass; negative counts are rejected too.
		if (participantsSize < 0 || participantsSize > source.dataAvail() / 4) {
			throw new BadParcelableException("Invalid participants size: " + participantsSize);
		}
		participants = new String[participantsSize];
		source.readStringArray(participants);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public SessionInfo createFromParcel(Parcel source) {
			return new SessionInfo(source);
		}

		@Override
		public SessionInfo[] newArray(int size) {
			return new SessionInfo[size];
		}
	};

	public String toString() {
		return new StringBuilder("[SessionInfo: ")
				.append("originatorUri = ").append(originatorUri)
				.append(", originatorDisplayName = ").append(originatorDisplayName)
				.append(", participants = ").append(participants == null ? "null" : TextUtils.join(", ", participants))
				.append(", featureTag = ").append(featureTag)
				.append(", state = ").append(state)
				.append(", sessionId = ").append(sessionId)
				.append("]")
				.toString();
	}
}
