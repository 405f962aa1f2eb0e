/*
 * OK handler for phone number entry. It reads the text field and posts a PhoneNumberSubmitRunnable
 * through ThreadManager with a delay argument of 0.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.widget.EditText;

import com.meldevo.utils.scheduling.ThreadManager;

class PhoneNumberClickListener implements DialogInterface.OnClickListener
{
	final SignInServiceActivity activity;
	final EditText input;

	PhoneNumberClickListener(SignInServiceActivity activity, EditText input)
	{
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			// The raw text is captured at click time and passed by value to the runnable.
			final String phoneNumber = input.getText().toString();

			ThreadManager.post(new PhoneNumberSubmitRunnable(this, phoneNumber), 0);
		}
		catch (Exception e)
		{
			// Any failure in reading or posting is printed, and nothing is submitted.
			e.printStackTrace();
		}
	}
}
