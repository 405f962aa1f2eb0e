/*
 * Declares no fields or methods.
 */
package com.meldevo.beam;

class EmptyHolder2
{
}
