package com.meldevo.sync;

/**
 * Pairs a contact id with one raw contact id. Both fields stay mutable.
 */
public final class RawContactRef
{
    public long cid;
    public long rawContactId;

    public RawContactRef(long cid, long rawContactId) {
        this.cid = cid;
        this.rawContactId = rawContactId;
    }

    @Override
    public String toString()
    {
        return "OldRawContact: cid: " + cid +
                " rawContactId" + rawContactId;
    }
}
