/*
 * Pairs a display title with a Uri as a plain holder.
 */
package com.meldevo.beam;

import oblafen.Uri;

class LinkInfo
{
	String title;
	Uri uri;
}
