/*
 * Parcelable creator that rebuilds CallLogHistoryEntry objects from a Parcel; the generic
 * interface methods delegate to the typed helpers, so callers can also get correctly typed entries
 * and arrays directly.
 */
package com.meldevo.beam;

import android.os.Parcel;
import android.os.Parcelable;

final class CallLogHistoryEntryCreator
    implements Parcelable.Creator
{

    CallLogHistoryEntryCreator()
    {
    }

    @Override
    public Object createFromParcel(Parcel source)
    {
        return(newEntry(source));
    }

    @Override
    public Object[] newArray(int size)
    {
        return(newEntryArray(size));

    }

    public CallLogHistoryEntry[] newEntryArray(int size)
    {
        return(new CallLogHistoryEntry[size]);
    }

    public CallLogHistoryEntry newEntry(Parcel source)
    {
        return(new CallLogHistoryEntry(source));
    }
}
