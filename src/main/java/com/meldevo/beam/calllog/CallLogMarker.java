/*
 * Empty package-private class with no members or behavior.
 */
package com.meldevo.beam.calllog;

class CallLogMarker {}
