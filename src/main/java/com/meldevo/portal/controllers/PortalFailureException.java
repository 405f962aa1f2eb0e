package com.meldevo.portal.controllers;

/**
 * The Class PortalFailureException.
 */
public class PortalFailureException extends java.lang.Exception
{
}
