/*
 * Rebuilds Uri objects from a Parcel: createFromParcel delegates to readUri, which reads fields in
 * the order Uri.writeToParcel writes them, and newArray gives a typed Uri array.
 */
package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

final class UriCreator implements Parcelable.Creator
{
    @Override
    public Object createFromParcel(Parcel in)
    {
        return readUri(in);
    }

    @Override
    public Object[] newArray(int size)
    {
        return newUriArray(size);
    }

    public Uri readUri(Parcel in)
    {
        String uri  = in.readString();

        // The one-argument constructor leaves username null, so getUsername later parses it from
        // the uri just read.
        Uri newUri = new Uri(uri);

        newUri.buddyUID = in.readString();
        newUri.displayName = in.readString();
        newUri.type = in.readInt();
        newUri.serviceCaps = in.readInt();
        newUri.serviceCapsTimestamp = in.readLong();
        newUri.extra = in.readInt();
        newUri.contactId = in.readLong();
        newUri.lookupKey = in.readString();
        newUri.otherCaps = in.createStringArray();

        return newUri;
    }

    public Uri[] newUriArray(int size)
    {
        return new Uri[size];
    }
}
