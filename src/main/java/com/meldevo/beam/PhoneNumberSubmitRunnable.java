/*
 * Submits an entered phone number for SMS provisioning. It picks a country code, adjusts the
 * number, records the raw entry on the activity, and calls supplySMSProvisioningNumber.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class PhoneNumberSubmitRunnable extends SafeRunnable
{
	final PhoneNumberClickListener owner;
	final String phoneNumber;

	PhoneNumberSubmitRunnable(PhoneNumberClickListener owner, String phoneNumber)
	{
		this.owner = owner;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void doRun()
	{
		String[] countyNames = owner.activity.provisioningClient.getCountyNames();
		// A code is sent only when the client has county names; for a null or empty array the call
		// becomes supplySMSProvisioningNumber(null, adjustedNumber).
		String countryCode = ((countyNames != null) && (countyNames.length > 0)) ? owner.activity.countryCodes[owner.activity.selectedCountry] : null;

		final String adjustedNumber = owner.activity.adjustPhoneNumber(phoneNumber);

		// The unadjusted text is stored here, not the adjusted one.
		owner.activity.enteredPhoneNumber = phoneNumber;
		Log.logDebug("SignInServiceActivity: phoneNumberEntered=", phoneNumber, ", adjustedNumber=", adjustedNumber);

		owner.activity.provisioningClient.supplySMSProvisioningNumber(countryCode, adjustedNumber);
	}
}
