package com.meldevo.portal.controllers;

/**
 * The Class PortalErrorException.
 */
public class PortalErrorException extends java.lang.Exception
{
}
