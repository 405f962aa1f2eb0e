// Stand-in for the Facebook SDK (com.meldevo.facebook.api): an error of the sign-in dialog.
package com.meldevo.facebook.api;

public class DialogException extends Exception
{
	public DialogException(String message)
	{
		super(message);
	}
}
