/*
 * Declares an empty class with no fields or methods.
 */
package com.meldevo.beam;

class Placeholder {

}
