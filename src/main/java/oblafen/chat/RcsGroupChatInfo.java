package oblafen.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Group chat conversation info. Contains a list of participants and the group chat subject.
 */
public class RcsGroupChatInfo implements Parcelable {

    /**
     * The chat session ID.
     */
    public String contributionId;

    /**
     * The chat session subject, may be <code>null</code>
     */
    public String subject;

    /**
     * The participants
     *
     */
    RcsGroupChatParticipant[] participants;

    /**
     * My display name within this conference.
     */
    public String myDisplayName;

    /**
     * The groupchat connectivity state.
     */
    public int connectivityState;

    /**
     * Not written to the parcel, so an unparcelled copy starts false and can be filtered again.
     */
    private boolean isMyselfFilteredOut;

    /**
     * Remove the local user from the participants
     *
     * @param client
     */
    public void filterOutMyself(OblafenClientImpl client) {

        // if you've already done that - no need to do it again
        if (isMyselfFilteredOut || participants == null) {

            // A null participant array is left untouched and the flag stays false, so a later call
            // still runs.
            return;
        }

        try {

            boolean isFound = false;
            // Set before scanning, so a repeat call returns early even when the local user was not
            // found or an exception followed.
            isMyselfFilteredOut = true;
            //run through the array of participants
            for (RcsGroupChatParticipant p : participants) {
                //and check if one of them is me
                if (client.isLocalUserUri(p.uri)) {
                    isFound = true;
                    break;
                }
            }

            //are we filering myself out here?
            if (isFound) {
                // isFound guarantees at least one entry, so the capacity length - 1 below is never
                // negative.
                Log.logDebug("RcsGroupChatServiceImpl: filterOutMyselfUri: myself found, filtering out");

                // create an array which has myself removed
                List<RcsGroupChatParticipant> list = new ArrayList<RcsGroupChatParticipant>(participants.length - 1);

                // Every entry matching the local user is dropped, so duplicate local entries all
                // disappear.
                for (RcsGroupChatParticipant part : participants) {
                    if (!client.isLocalUserUri(part.uri)) {

                        list.add(part);
                    }
                }

                //assign that to being the array of groupchat participants
                participants = list.toArray(new RcsGroupChatParticipant[list.size()]);
            }
        }
        catch (Exception e) {
            // Any exception, such as a null participant element, is printed and swallowed, and
            // participants keeps its previous array.
            e.printStackTrace();
        }

    }

    /**
     * Returns a new list with duplicate URIs removed, keeping the first occurrence. For example,
     * URIs [a, b, a] give [a, b]. The array itself is not changed. Returns null when participants
     * is null, not an empty list.
     */
    public ArrayList<RcsGroupChatParticipant> getParticipants() {

        ArrayList<RcsGroupChatParticipant> s = null;

        if (participants == null) {
            return null;
        }

        s = new ArrayList<RcsGroupChatParticipant>(participants.length);
        ArrayList<String> al = new ArrayList<String>(participants.length);

        for (RcsGroupChatParticipant p : participants) {
            // A linear lookup, so this pass is quadratic in the participant count.
            if (!al.contains(p.uri)) {
                s.add(p);
                al.add(p.uri);
            }
        }

        return s;
    }

    public RcsGroupChatInfo() {

    }

    /* Parcelable interface */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int aFlags) {
        // Write order must match the read order in createFromParcel: contributionId, subject,
        // connectivityState, myDisplayName, then participants.
        dest.writeString(contributionId);
        dest.writeString(subject);
        dest.writeInt(connectivityState);
        dest.writeString(myDisplayName);
        dest.writeParcelableArray(participants, aFlags);
    }

    /**
     * Parcelable creator
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public RcsGroupChatInfo createFromParcel(Parcel p) {
            RcsGroupChatInfo info = new RcsGroupChatInfo();
            info.contributionId = p.readString();
            info.subject = p.readString();
            info.connectivityState = p.readInt();
            info.myDisplayName = p.readString();
            Parcelable[] parcels = p.readParcelableArray(RcsGroupChatParticipant.class.getClassLoader());
            info.participants = parcels == null ? null
                    : Arrays.copyOf(parcels, parcels.length, RcsGroupChatParticipant[].class);
            return info;
        }

        @Override
        public RcsGroupChatInfo[] newArray(int size) {
            return new RcsGroupChatInfo[size];
        }

    };

    // debug print everything
    public void debug() {
        StringBuilder sb = new StringBuilder(200);
        sb.append("RcsGroupChatInfo:------");
        sb.append("\nRcsGroupChatInfo: contribId=");
        sb.append(contributionId);
        sb.append("\nRcsGroupChatInfo: subject=");
        sb.append(subject);
        sb.append("\nRcsGroupChatInfo: connectivityState=");
        sb.append(connectivityState);
        sb.append("\nRcsGroupChatInfo: myDisplayName=");
        sb.append(myDisplayName);
        sb.append("\nRcsGroupChatInfo: participants size=");
        // A null array is logged as size 0.
        sb.append(participants == null ? 0 : participants.length);

        if( participants != null) {
            for (RcsGroupChatParticipant p : participants) {
                sb.append("\nRcsGroupChatInfo: participant uri=");
                sb.append(p.uri);
                sb.append(", state=");
                sb.append(p.connectivityState);

            }
        }
        sb.append("\nRcsGroupChatInfo:------");

        Log.logDebug(sb.toString());
    }
}
