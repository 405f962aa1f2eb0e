/*
 * Package-private class with no members or behaviour.
 */
package com.meldevo.portal.controllers;

class MoveTask
{
}
