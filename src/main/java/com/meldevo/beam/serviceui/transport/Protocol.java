package com.meldevo.beam.serviceui.transport;

import java.util.Vector;

/**
 * The class Protocol
 */
public class Protocol {
    /**
     * The name of the protocol
     */
    private String name;

    /**
     * The items in the protocol
     */
    private Vector items;

    /**
     * TCP string constant
     */
    public static String TCP = "tcp";
    /**
     * UDP string constant
     */
    public static String UDP = "udp";
    /**
     * SIP_OVER_TLS String constant
     */
    public static String SIP_OVER_TLS = "SIPoTLS";

    /**
     * Leaves name and items null, so getItems returns null and matchesName cannot be used on an
     * instance built this way.
     */
    public Protocol() {}

    public Protocol(String name) {
        items = new Vector();
        this.name = name;
    }

    /**
     * Returns the items in the protocol
     *
     * @return Vector items
     */
    public Vector getItems() {
        // Returns the internal Vector itself, so changes made by callers change this protocol's
        // items.
        return items;
    }

    /**
     * Returns whether the toString() equals the parameter(ignore case)
     *
     * @param protocolName the String to match
     * @return boolean whether the string matches the name
     */
    public boolean matchesName(String protocolName) {
        // Case-insensitive: "TCP" matches a protocol named "tcp". Both name and protocolName must
        // be non-null.
        return toString().toLowerCase().equals(protocolName.toLowerCase());
    }

    /**
     * Returns the name of the protocol
     *
     * @return String the name of the protocol
     */
    @Override
    public String toString() {
        return name;
    }
}
