package oblafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriTest
{
    @Test
    public void parsesUsernameAndDomainAndSurvivesAParcel()
    {
        Uri uri = new Uri("sip:alice@ims.example.net", "Alice A");
        assertEquals("Alice", uri.getUsername());
        assertEquals("ims.example.net", uri.getDomain());
        assertFalse(uri.isPhoneNumber());

        Parcel parcel = Parcel.obtain();
        uri.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Uri back = (Uri) Uri.CREATOR.createFromParcel(parcel);
        assertEquals(uri, back);
        assertEquals("Alice A", back.displayName);
    }

    @Test
    public void telNumbersAreUsernamesWithoutCaseChange()
    {
        Uri uri = new Uri("tel:+4930123;phone-context=x");
        assertEquals("+4930123", uri.getUsername());
        assertTrue(uri.isPhoneNumber());
    }
}
