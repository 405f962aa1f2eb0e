// Stand-in for the MMS PDU library's header set (com.st.android.mms.common.pdu), which no registry
// serves: header field numbers (OMA MMS encapsulation) mapped to their values.
package com.st.android.mms.common.pdu;

import java.util.LinkedHashMap;
import java.util.Map;

public class MmsHeaders {
    public static final int DATE = 0x85;
    public static final int MESSAGE_TYPE = 0x8C;
    public static final int MMS_VERSION = 0x8D;
    public static final int SUBJECT = 0x96;
    public static final int TO = 0x97;
    public static final int TRANSACTION_ID = 0x98;
    public static final int CONTENT_TYPE = 0x84;

    private final Map<Integer, Object> values = new LinkedHashMap<Integer, Object>();

    public void setValue(int field, Object value) {
        if (value == null) {
            values.remove(field);
        } else {
            values.put(field, value);
        }
    }

    public Object getValue(int field) {
        return values.get(field);
    }

    /** Copies every value of other over this set. */
    public void putAll(MmsHeaders other) {
        if (other != null) {
            values.putAll(other.values);
        }
    }

    Map<Integer, Object> asMap() {
        return values;
    }
}
