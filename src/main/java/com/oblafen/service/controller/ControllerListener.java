package com.oblafen.service.controller;

import oblafen.OblafenClientListener;
import oblafen.telephony.TelephonyServiceListener;

/**
 * A listener of the service's controller: gets the client's connection events, the telephony
 * events and the setting changes.
 */
public interface ControllerListener extends OblafenClientListener, TelephonyServiceListener, SettingsChangeListener {
}
