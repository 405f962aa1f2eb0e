/*
 * Holds three public string fields.
 */
package com.meldevo.portal.controllers;

public class TextTriple
{
    public String first;
    public String second;
    public String third;
}
