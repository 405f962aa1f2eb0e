package android.aidl.oblafen.telephony;

/**
 * A shared call appearance as the engine reports it on change: every line it holds and the
 * index of the default line.
 */
public class ISharedCallAppearance {

    public IBroadworksLine[] lines;
    public int defaultLine;

    public ISharedCallAppearance() {
    }

    public ISharedCallAppearance(IBroadworksLine[] lines, int defaultLine) {
        this.lines = lines;
        this.defaultLine = defaultLine;
    }

    @Override
    public String toString() {
        return "ISharedCallAppearance[lines=" + (lines == null ? 0 : lines.length) + ", defaultLine=" + defaultLine + "]";
    }
}
