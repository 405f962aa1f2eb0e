/*
 * Availability of a contact action: gone counts as not visible, offline and disabled change click
 * handling.
 */
package com.meldevo.beam;

enum ContactStatus {
    online,
    offline,
    disabled,
    gone
}
