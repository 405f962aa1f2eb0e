/*
 * Serializable picker settings: group type, selection limit, selected index.
 */
package com.meldevo.beam.views;

import java.io.Serializable;

public class ContactGroupPickerBuilder implements Serializable {

    public int groupType;

    public int maxSelection;

    public int selectedIndex = 0;

}
