/*
 * A parcelable, serializable value type around a URI string, with display, contact and capability
 * fields added. Equality and hashing use only the URI string. getUsername parses and caches the
 * user part, and isPhoneNumber, isSameUser and isSamePhoneNumber build on that parsing. Static
 * helpers add, remove or test the sip: scheme on plain strings, and writeToParcel, readFromParcel
 * and UriCreator.readUri share one field order.
 */
package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.utils.Log;

import java.io.Serializable;

public class Uri implements Parcelable, Serializable
{
    private String uri;// e.g. sip:user@host or tel:number
    /**
     * Derived lazily from uri by getUsername and cached; null means it has not been computed yet.
     */
    private String username;
    public String displayName;
    public String buddyUID;
    public int type;
    public int serviceCaps;
    public long serviceCapsTimestamp;
    public int extra;
    public long contactId;
    public String lookupKey;
    public String[] otherCaps;

    public static final Parcelable.Creator CREATOR = new UriCreator();

    // Contructors

    public Uri(String uri)
    {
        this.uri = uri;
    }

    public Uri(String username, String lookupKey, long contactId)
    {
        this.username = username;
        this.contactId = contactId;
        this.lookupKey = lookupKey;
        // Sets username directly, so getUsername returns it as given, without parsing or
        // capitalising.
        this.uri = username;
    }

    public Uri(String uri, String displayName)
    {
        this.uri = uri;
        this.displayName = displayName;
    }

    @Override
    public Object clone()
    {
        return copy();
    }

    public Uri copy()
    {
        // The copy is rebuilt from the uri string, so its username is recomputed on demand.
        Uri uri = new Uri(getUri());
        uri.displayName = displayName;
        uri.buddyUID = buddyUID;
        uri.type = type;
        uri.extra = extra;
        uri.serviceCaps = serviceCaps;
        uri.serviceCapsTimestamp = serviceCapsTimestamp;
        uri.contactId = contactId;
        uri.lookupKey = lookupKey;
        return uri;
    }

    // memberfunctions

    public String getUri()
    {
        return uri;
    }

    public String getUsername()
    {
        if (username == null)
        {
            String uri = this.uri;
            if (uri == null) return null;

            // Schemes are tried in the order sip:, tel:, sips:, phone:, and each one is found
            // anywhere in the string by indexOf.
            String prefix = "sip:";
            int pos = uri.indexOf(prefix);
            if (pos < 0)
            {
                prefix = "tel:";
                pos = uri.indexOf(prefix);
            }
            if (pos < 0)
            {
                prefix = "sips:";
                pos = uri.indexOf(prefix);
            }
            if (pos < 0)
            {
                prefix = "phone:";
                pos = uri.indexOf(prefix);
            }
            if (pos < 0)
            {
                // No recognised scheme gives an empty string, which is not cached, so the next
                // call parses again.
                return "";
            }
            int start = pos + prefix.length();

            // The user part ends at the first '@', else at the first ';', else at the end of the
            // string: tel:12345;ext=9 gives 12345.
            int end = uri.indexOf("@");
            if (end < 0)
            {
                end = uri.indexOf(";");
            }

            if (end == -1)
            {
                username = uri.substring(start);
            }
            else
            {
                username = uri.substring(start, end);
            }
            if (username.length() > 0)
            {
                // Upper-cases the first character, so sip:user@host yields User, while digits are
                // unchanged.
                username = username.substring(0, 1).toUpperCase() + username.substring(1);
            }
        }
        return username;
    }
    
    public String getDomain()
    {
        String domain = null;  
        String uri = this.uri;

        // Everything after the first '@' is the domain, and the result is null when there is none;
        // uri must be non-null.
        int pos = uri.indexOf('@');
        if (pos > -1)
        {
            domain = uri.substring(pos + 1);
        }
        return domain;
    }

    public boolean isPhoneNumber()
    {
        boolean yes = false;

        String username = getUsername();

        if (username != null)
        {
            char[] array = username.toCharArray();
            boolean first = true;
            // first turns false at the first non-digit, so a single '+' is allowed: +4930 passes,
            // while ++1 and 12a fail. An empty username also passes.
            for(char c : array)
            {
                if(!Character.isDigit(c))
                {
                    if(!first || c != '+')
                    {
                        return false;
                    }
                    first = false;
                }
            }
            yes = true;
        }
        return yes;
    }

    public boolean isSocialAccount()
    {
        String domain = getDomain();

        // equalsIgnoreCase is called on the constants, so a null domain simply gives false.
        return "facebook.com".equalsIgnoreCase(domain) || "gmail.com".equalsIgnoreCase(domain);
    }

    public boolean isPhoneUri()
    {
        return uri.startsWith("phone:");
    }

    public boolean hasServiceCap(int service)
    {
        // True if any bit of service is set: with serviceCaps 5, service 4 and service 6 both
        // match, but service 2 does not.
        return (serviceCaps & service) != 0;
    }

    public boolean hasOtherCap(String capability)
    {
        if (otherCaps != null)
        {
            for (String otherCap : otherCaps)
            {
                // Matching ignores case, and a null otherCaps list means no capabilities.
                if (otherCap.equalsIgnoreCase(capability))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    @Override
    public boolean equals(Object o)
    {
        // Compares only the uri strings and also accepts a plain String, so other fields never
        // affect equality; hashCode uses the same string.
        if(o instanceof Uri)
        {
            return uri.equals(((Uri)o).getUri());
        }
        if(o instanceof String)
        {
            return uri.equals((String)o);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return uri.hashCode();
    }

    @Override
    public String toString()
    {
        return uri;
    }

    // static methods

    /**
     * Prepends a 'sip:' if the address does not begin with an URI scheme.
     */
    public static String toSipUri(String address)
    {
        if(address == null)
            return null;
        
        // Leaves sip or sips URIs with an '@', tel: URIs and anything starting with sip:
        // unchanged, while user@host becomes sip:user@host.
        if(!isSipOrTelUri(address) && !address.startsWith("sip:"))
            address = "sip:" + address;
        
        return address;
    }

    /**
     * Removes the 'sip:' prefix from address.
     */
    public static String stripSipPrefix(String sipUri)
    {
        if(sipUri == null)
            return null;
        
        if(sipUri.startsWith("sip:"))
        {
            sipUri = sipUri.substring("sip:".length());
        }

        return sipUri;
    }

    /**
     * Checks if an address is a 'sip:' or 'sips:' URI containing an '@', or a 'tel:' URI
     */
    public static boolean isSipOrTelUri(String sipUri)
    {
        if(sipUri == null)
            return false;

        // this is a sip uri
        if(sipUri.startsWith("sip:") || sipUri.startsWith("sips:"))
        {
           return (sipUri.indexOf('@') > 0);
        }
        
        // a tel uri is OK too
        if(sipUri.startsWith("tel:"))
        {
            return true;
        }
        
        return false;
    }

    /**
     * Compares the username portions of two URIs.
     *
     * @return true if the usernames are equal, false otherwise
     */
    public static boolean isSameUser(Uri uri1, Uri uri2)
    {
        boolean usernameEquals = false;

        if (uri1 != null && uri2 != null)
        {
            String username1 = uri1.getUsername();
            String username2 = uri2.getUsername();

            // Both usernames come from getUsername, so a uri without a scheme gives an empty name,
            // and two such uris count as the same user.
            usernameEquals = username1 != null && username1.equals(username2);
        }
        return usernameEquals;
    }

    /**
     * Compares the username portions of two URIs.
     *
     * @return true if the usernames are equal, false otherwise
     */
    public static boolean isSameUser(String uri1, String uri2)
    {
        return Uri.isSameUser(new Uri(uri1), new Uri(uri2));
    }

    public static boolean isSamePhoneNumber(String num1, String num2)
    {
        boolean isSameNumber = false;
        // A null on either side gives false.
        if (num1 != null && num2 != null)
        {
            // Values with a colon are treated as URIs and reduced to their user part, so
            // tel:0301234567 becomes 0301234567.
            if (num1.indexOf(':') > -1)
            {
                num1 = new Uri(num1).getUsername();
            }
            if (num2.indexOf(':') > -1)
            {
                num2 = new Uri(num2).getUsername();
            }

            // short numbers must match exactly, longer ones on their last 10 digits
            if (num1.length() < 10)
            {
                isSameNumber = num1.equals(num2);
            }
            else if (num2.length() < 10)
            {
                isSameNumber = num1.equals(num2);
            }
            else if (num1.length() < num2.length())
            {
                // Example: for 0301234567 against +490301234567, the shorter value's last 10
                // characters, 0301234567, end the longer one, so the two match.
                isSameNumber = num2.endsWith(num1.substring(num1.length() - 10));
            }
            else
            {
                isSameNumber = num1.endsWith(num2.substring(num2.length() - 10));
            }
            Log.logDebug("Uri: isPhoneNumberEqual: num1=", num1, ", num2=", num2, ", isSameNumber=", isSameNumber);
        }
        return isSameNumber;
    }

    // Parcelable Interface methods

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes uri, buddyUID, displayName, type, serviceCaps, serviceCapsTimestamp, extra,
        // contactId, lookupKey and otherCaps in that order; readFromParcel and UriCreator.readUri
        // read them back the same way, and username is not written.
        dest.writeString(this.uri);
        dest.writeString(this.buddyUID);
        dest.writeString(this.displayName);
        dest.writeInt(type);
        dest.writeInt(serviceCaps);
        dest.writeLong(serviceCapsTimestamp);
        dest.writeInt(extra);
        dest.writeLong(contactId);
        dest.writeString(lookupKey);
        dest.writeStringArray(otherCaps);
   }

    public void readFromParcel(Parcel in)
    {
        this.uri = in.readString();
        // Resets the cached username so that it is parsed again from the new uri.
        this.username = null;
        this.buddyUID = in.readString();
        this.displayName = in.readString();
        this.type = in.readInt();
        this.serviceCaps = in.readInt();
        this.serviceCapsTimestamp = in.readLong();
        this.extra = in.readInt();
        this.contactId = in.readLong();
        this.lookupKey = in.readString();
        this.otherCaps = in.createStringArray();
    }
}
