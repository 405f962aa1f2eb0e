/*
 * Presence sharing levels chosen in the VIP dialog. NO_SHARED removes the shared presence.
 */
package com.meldevo.beam;

enum PrivacyLevel {
  VIP,
  SHARED,
  NO_SHARED
}
