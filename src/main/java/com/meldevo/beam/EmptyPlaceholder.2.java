package com.meldevo.beam;

/**
 * Declares no fields or methods, so instances carry no state.
 */
class EmptyPlaceholder {
}
