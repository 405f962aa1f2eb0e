/*
 * Empty class with no fields or methods.
 */
package com.meldevo.beam;

class EmptyPlaceholder2
{
}
