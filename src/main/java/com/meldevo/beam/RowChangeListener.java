/*
 * Callback interface whose single method signals that a row has changed.
 */
package com.meldevo.beam;

public interface RowChangeListener {
public void onRowChanged();
}
