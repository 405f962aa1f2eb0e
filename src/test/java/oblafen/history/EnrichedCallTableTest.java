package oblafen.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;

import java.util.Map;

import oblafen.history.EnrichedCallTable.EnrichedCallInfo;
import oblafen.history.EnrichedCallTable.EnrichedCallInfo.EnrichedCallObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnrichedCallTableTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    private long addCallInfo(String number, String sessionId, String subject, int priority)
    {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("session_id", sessionId);
        values.put("subject", subject);
        values.put("priority", priority);
        values.put("timestamp", System.currentTimeMillis());
        return Long.parseLong(resolver.insert(EnrichedCallInfo.ENRICHED_CALL_INFO_URI, values).getLastPathSegment());
    }

    @Test
    public void aCallsInfoIsFoundBySessionAndNumberWithItsImage()
    {
        long id = addCallInfo("+15550002", "call-1", "Lunch?", 1);
        ContentValues image = new ContentValues();
        image.put("body", "/sdcard/lunch.jpg");
        image.put("number", "+15550002");
        image.put("type", 4);
        image.put("call_info_id", id);
        resolver.insert(EnrichedCallMedia.ENRICHED_CALL_MEDIA_URI, image);

        EnrichedCallObject call = EnrichedCallInfo.getEnrichedCallObject(context, "call-1");
        assertEquals(id, call.id);
        assertEquals("Lunch?", call.subject);
        assertEquals("/sdcard/lunch.jpg", call.image);
        assertFalse(call.isInvalid());

        Parcel parcel = Parcel.obtain();
        call.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        EnrichedCallObject back = EnrichedCallObject.CREATOR.createFromParcel(parcel);
        assertEquals("call-1", back.callId);
        assertEquals(Integer.valueOf(1), back.importance);

        Map<String, EnrichedCallObject> byKey = EnrichedCallInfo.getEnrichedCallObjectMap(context);
        assertEquals(id, byKey.get("+15550002").id);
        assertEquals(id, byKey.get("call-1").id);
    }

    @Test
    public void theNewestInfoOfANumberWinsAndEmptyInfoIsInvalid()
    {
        addCallInfo("+15550003", "call-2", "first", 0);
        long newest = addCallInfo("+15550003", null, null, 0);

        assertEquals(newest, EnrichedCallInfo.getCallInfoId(resolver, "+15550003"));
        assertEquals(1, EnrichedCallInfo.updateSessionId(resolver, "+15550003", "call-3"));
        assertEquals(newest, EnrichedCallInfo.getBySessionId(context, "call-3").id);
        assertEquals(0, EnrichedCallInfo.updateSessionId(resolver, "+15550009", "call-4"));
        assertEquals(-1, EnrichedCallInfo.getCallInfoId(resolver, "+15550009"));
        assertTrue(EnrichedCallInfo.getById(context, newest).isInvalid());
        assertNull(EnrichedCallInfo.getBySessionId(context, "call-9"));
        assertNull(EnrichedCallInfo.getEnrichedCallObject(context, ""));
    }
}
