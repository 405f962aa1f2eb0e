/*
 * A buddy whose display name falls back to a username derived from its URI when the base class
 * gives none.
 */
package com.meldevo.oblafen.buddylist;

import com.meldevo.utils.StyleHelper;

import oblafen.buddylist.Buddy;

public class UnknownBuddy extends Buddy {

	public UnknownBuddy(String uri)
	{
		super(uri);
		this.uri = uri;
	}
	
	@Override
	public String getDisplayName()
	{
		String dn = super.getDisplayName();
		
		if(dn == null)
		{
			return StyleHelper.usernameFromUri(getUri(), unknownContactName);
		}
		
		return dn;
	}
}
