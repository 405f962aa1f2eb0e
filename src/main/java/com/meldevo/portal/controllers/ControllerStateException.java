/*
 * Checked exception that adds no state beyond Exception.
 */
package com.meldevo.portal.controllers;

public class ControllerStateException extends Exception {}
