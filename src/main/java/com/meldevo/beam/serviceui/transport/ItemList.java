package com.meldevo.beam.serviceui.transport;

import java.util.Vector;

/**
 * The class ItemList
 */
public class ItemList {
    /**
     * The items
     */
    private Vector items;

    /**
     * ItemList constructor
     */
    public ItemList() {
        items = new Vector();
    }

    /**
     * Returns the items in the list
     *
     * @return Vector the items
     */
    public Vector getItems() {
        // Returns the internal Vector itself, never null; changes by callers change this list.
        return items;
    }
}
