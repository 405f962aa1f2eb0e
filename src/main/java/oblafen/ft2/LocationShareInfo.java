/*
 * Holds a location shared with a remote user and converts it between JSON text, a Parcel and a
 * HistoryEntry whose content carries that JSON. toString writes the coordinate object that
 * fromJson parses. fromHistoryEntry parses the entry content and then adds the peer taken from the
 * entry. Every parse failure ends in a null result rather than an exception.
 */
package oblafen.ft2;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.utils.Log;

import java.io.Serializable;

import oblafen.history.HistoryEntry;

import org.json.JSONObject;

public class LocationShareInfo implements Parcelable, Serializable {

    public String shareId;

    public String remoteUri;
    public String remoteDisplayName;


    public String place;

    public double latitude;
    public double longitude;
    public double accuracy;

    public LocationShareInfo() {

    }

    public LocationShareInfo(String shareId, String remoteUri, String place, double latitude, double longitude, double accuracy) {
        this.shareId = shareId;

        this.remoteUri = remoteUri;
        this.place = place;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;

        Log.logDebug("LocationShareInfo: LocationShareInfo: remote: ", this.remoteUri, " place: ", this.place, " lat: ", this.latitude, " lng: ", this.longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes remoteUri, place, latitude, longitude, accuracy and shareId in the order
     * readFromParcel reads them; remoteDisplayName is not parceled.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(remoteUri);
        out.writeString(place);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeDouble(accuracy);

        out.writeString(shareId);
    }

    public void readFromParcel(Parcel in){

        remoteUri = in.readString();
        place = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        accuracy = in.readDouble();

        shareId = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new LocationShareInfoCreator();

    /**
     * A null entry, unparsable content or a null result from fromJson all land in the catch, since
     * setting remoteUri on a null info throws, so the method returns null.
     */
    public static LocationShareInfo fromHistoryEntry(HistoryEntry entry) {
        LocationShareInfo info = null;
        try {
            info = fromJson(entry.content);
            info.remoteUri = entry.remoteUri;
            info.remoteDisplayName = entry.remoteDisplayName;
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }

        return info;
    }


    /**
     * Expects {"coordinate":{"lat":…,"lon":…,"place":…}}, where place is optional. Without a
     * coordinate key the result is an info with zero latitude, longitude and accuracy. With one, a
     * missing lat or lon throws and yields null, and accuracy is set to 100 because the JSON
     * carries none.
     */
    public static LocationShareInfo fromJson(String jsonData) {


        LocationShareInfo info = null;
        try {
            JSONObject json = new JSONObject(jsonData);
            info = new LocationShareInfo();

            if (json.has("coordinate")) {
                JSONObject coordinate = json.getJSONObject("coordinate");

                info.latitude = coordinate.getDouble("lat");
                info.longitude = coordinate.getDouble("lon");

                if (coordinate.has("place")) {
                    info.place = coordinate.getString("place");
                }
                info.accuracy = 100;

                Log.log("LocationShareInfo: parse: LocationShareInfo = ", coordinate.toString() , " this.lat =", info.latitude, " this.lng=", info.longitude);
            }

        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }

        return info;
    }

    /**
     * Produces the JSON that fromJson reads, with line breaks. For example, place Home at 1.5, 2.0
     * gives {"coordinate":{"place": "Home", "lat": 1.5, "lon": 2.0}}. Accuracy and shareId are
     * left out, and a null place is written as the text "null", which reads back as that text.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(100);

        builder.append("{\n");
        builder.append("\"coordinate\":{\n");

            builder.append("\"place\": ");
            // escape the place so that quotes in it keep the JSON valid
            builder.append(place == null ? "\"null\"" : JSONObject.quote(place));
            builder.append(",\n");

            builder.append("\"lat\": ");
            builder.append(latitude);
            builder.append(",\n");
            builder.append("\"lon\": ");
            builder.append(longitude);

        builder.append("\n}\n");
        builder.append("}");

        Log.log("LocationShareInfo: toString: LocationShareInfo = ", builder.toString(), " this.lat =", this.latitude, " this.lng=", this.longitude);

        return builder.toString();
    }

}
