package android.aidl.oblafen.telephony;

/**
 * One line of a shared call appearance (SCA): its index on the SCA, the address of record and the
 * appearance state the server reports for it (6 is held).
 */
public class IBroadworksLine {

    public int lineIndex;
    public String uri;
    public int appearanceState;

    public IBroadworksLine() {
    }

    public IBroadworksLine(int lineIndex, String uri, int appearanceState) {
        this.lineIndex = lineIndex;
        this.uri = uri;
        this.appearanceState = appearanceState;
    }

    @Override
    public String toString() {
        return "IBroadworksLine[" + lineIndex + ", " + uri + ", " + appearanceState + "]";
    }
}
