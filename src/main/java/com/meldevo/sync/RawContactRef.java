/*
 * Mutable pair of a contact id and a raw contact id, with a toString used for logging.
 */
package com.meldevo.sync;

public final class RawContactRef
{
    public long contactId;
    public long rawContactId;

    public RawContactRef(long contactId, long rawContactId) {
        this.contactId = contactId;
        this.rawContactId = rawContactId;
    }

    @Override
    public String toString()
    {
        return "OldRawContact: contactId: " + contactId +
                " rawContactId" + rawContactId;
    }
}
