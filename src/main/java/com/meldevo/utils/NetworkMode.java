/*
 * Enum with two constants, MODE_CS and MODE_PS, and no fields or methods.
 */
package com.meldevo.utils;

public enum NetworkMode {
	MODE_CS,
	MODE_PS,
}
