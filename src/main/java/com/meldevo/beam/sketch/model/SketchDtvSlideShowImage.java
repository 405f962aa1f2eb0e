/*
 * Holds one slideshow image as encoded text, with its encoding name and a rotation, in addition to
 * the shared directive fields. decodeImage recovers the raw bytes, and createRenderer passes the
 * object to a SlideShowImageRenderer. writeToParcel and the Parcel constructor move it through a
 * Parcel in a fixed order, and toString lists every field but shows only the image's length.
 */
package com.meldevo.beam.sketch.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import com.meldevo.beam.sketch.render.SketchRenderer;
import com.meldevo.beam.sketch.render.SlideShowImageRenderer;

/**
 *
 * An SketchDtvSlideShowImage object specifies an image for a slideshow.
 */
public class SketchDtvSlideShowImage extends SketchDirective {

    public static final Parcelable.Creator<SketchDtvSlideShowImage> CREATOR = new SlideShowImageCreator();

    /**
     * A String specifying the encoding that was used for the image bytes.
     */
    private String encoding;
    /**
     * An int specifying the rotation of the image.
     */
    private int rotation;
    /**
     * The image, encoded with the encoding defined in {@link #getEncoding()}.
     */
    private String encodedImage;


    private SketchDtvSlideShowImage() {
    }

    SketchDtvSlideShowImage(long id, long timestamp, int type, String encoding, int rotation, String encodedImage) {
        super(id, timestamp, type);

        this.encoding = encoding;
        this.rotation = rotation;
        this.encodedImage = encodedImage;
    }

    public String getEncoding() {
        return encoding;
    }

    public int getRotation() {
        return rotation;
    }

    public String getEncodedImage() {
        return encodedImage;
    }

    /**
     * Yields bytes only when the encoding is exactly "Base64", matched case-sensitively; any other
     * name returns null. Decoding uses Base64.DEFAULT, and Android's decoder throws
     * IllegalArgumentException on malformed input.
     */
    public byte[] decodeImage() {
        byte[] decoded = null;

        if (getEncoding().equals("Base64")) {
            decoded = Base64.decode(getEncodedImage(), Base64.DEFAULT);
        }

        return decoded;
    }


    /** {@inheritDoc} */
    @Override
    public SketchRenderer createRenderer(Context context) {
        return new SlideShowImageRenderer(context, this);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(timestamp);
        dest.writeInt(type);
        // The image string is written before rotation, unlike the field order. The Parcel
        // constructor depends on exactly this sequence: long, long, int, string, string, int.
        dest.writeString(encoding);
        dest.writeString(encodedImage);
        dest.writeInt(rotation);
    }

    SketchDtvSlideShowImage(Parcel source) {
        id = source.readLong();
        timestamp = source.readLong();
        type = source.readInt();
        encoding = source.readString();
        encodedImage = source.readString();
        rotation = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public String toString() {
        // The encoded image is reported by length, not content: 120000 characters print as 120000,
        // and a null or empty image prints as 0.
        return "SketchDtvSlideShowImage[ "
                +
                " mId = " + id
                + ", mTimestamp = " + timestamp
                + ", mType = " + type
                + ", mEncoding = " + encoding
                + ", mRotation = " + rotation
                + ", mEncodedImage = " + (TextUtils.isEmpty(encodedImage) ? 0 : encodedImage.length())
                + " ]";
    }
}
