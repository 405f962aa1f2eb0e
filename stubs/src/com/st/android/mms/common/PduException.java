// Stand-in for the MMS PDU library's exception (com.st.android.mms.common), which no registry serves.
package com.st.android.mms.common;

/** Thrown when an MMS PDU cannot be built, encoded or stored. */
public class PduException extends Exception {
    public PduException(String message) {
        super(message);
    }

    public PduException(Throwable cause) {
        super(cause);
    }
}
