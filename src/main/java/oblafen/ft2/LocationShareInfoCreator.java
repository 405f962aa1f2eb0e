package oblafen.ft2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Parcelable creator of LocationShareInfo: readFromParcel reads the fields in the order
 * writeToParcel writes them.
 */
final class LocationShareInfoCreator implements Parcelable.Creator
{
    @Override
    public Object createFromParcel(Parcel in)
    {
        LocationShareInfo info = new LocationShareInfo();
        info.readFromParcel(in);
        return info;
    }

    @Override
    public Object[] newArray(int size)
    {
        return new LocationShareInfo[size];
    }
}
