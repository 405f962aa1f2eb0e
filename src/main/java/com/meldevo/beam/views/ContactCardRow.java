package com.meldevo.beam.views;

/**
 * An action row of the contact card; actionId tells which action it offers.
 */
public class ContactCardRow {
    public int actionId;
}
