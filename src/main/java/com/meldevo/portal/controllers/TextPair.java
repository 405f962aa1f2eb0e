/*
 * Holds two public strings.
 */
package com.meldevo.portal.controllers;

class TextPair
{
  public String first;
  public String second;
}
