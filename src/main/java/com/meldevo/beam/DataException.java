/*
 * Declares a checked exception type that adds no fields or constructors of its own.
 */
package com.meldevo.beam;

@SuppressWarnings("serial")
public class DataException extends Exception {
}
