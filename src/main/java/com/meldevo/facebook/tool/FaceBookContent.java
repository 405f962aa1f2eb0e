package com.meldevo.facebook.tool;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What is sent to or fetched from Facebook: the user id, a status message, an image.
 */
public class FaceBookContent implements Parcelable {

    public String id;
    public String message;
    public byte[] imageData;

    public FaceBookContent() {
    }

    FaceBookContent(Parcel in) {
        id = in.readString();
        message = in.readString();
        imageData = in.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(message);
        out.writeByteArray(imageData);
    }

    public static final Parcelable.Creator<FaceBookContent> CREATOR = new Parcelable.Creator<FaceBookContent>() {
        @Override
        public FaceBookContent createFromParcel(Parcel in) {
            return new FaceBookContent(in);
        }

        @Override
        public FaceBookContent[] newArray(int size) {
            return new FaceBookContent[size];
        }
    };
}
