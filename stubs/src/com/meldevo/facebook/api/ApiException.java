// Stand-in for the Facebook SDK (com.meldevo.facebook.api), a sign-in and social service that
// can't be had here: an error reported by the service.
package com.meldevo.facebook.api;

public class ApiException extends Exception
{
	private final String errorType;

	public ApiException(String message)
	{
		this(message, null);
	}

	public ApiException(String message, String errorType)
	{
		super(message);
		this.errorType = errorType;
	}

	public String getErrorType()
	{
		return errorType;
	}
}
