package com.meldevo.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses (phone numbers) of one SMS/MMS thread, in the order the provider lists them.
 */
public class ThreadAddresses {

    private final String threadId;
    private final List addresses = new ArrayList(1);

    public ThreadAddresses(String threadId) {
        this.threadId = threadId;
    }

    public String getThreadId() {
        return threadId;
    }

    void addAddress(String address) {
        if (address != null && !addresses.contains(address)) {
            addresses.add(address);
        }
    }

    public List getAddresses() {
        return addresses;
    }

    public boolean hasMultipleAddresses() {
        return addresses.size() > 1;
    }

    /**
     * The first address, or null for a thread without any.
     */
    public String getFirstAddress() {
        return addresses.isEmpty() ? null : (String) addresses.get(0);
    }

    /**
     * The thread's address: the only one for a one-to-one thread, the first one otherwise.
     */
    public String getAddress() {
        return getFirstAddress();
    }

    @Override
    public String toString() {
        return "ThreadAddresses[" + threadId + ": " + addresses + "]";
    }
}
