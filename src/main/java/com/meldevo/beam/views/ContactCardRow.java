package com.meldevo.beam.views;

/**
 * Declares no fields or methods; it holds no state.
 */
public class ContactCardRow {

}
