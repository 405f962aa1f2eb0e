/*
 * Acts on the choice made in the background photo dialog of the customise settings screen, chosen
 * by list position.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import java.io.File;

class CustomiseDialogClickListener implements DialogInterface.OnClickListener
{
	final SettingsCustomiseJoynAppActivity activity;

	CustomiseDialogClickListener(SettingsCustomiseJoynAppActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
		// Position 0 deletes the stored picture file in the app's files directory, then calls
		// setBackgroundPhotoEnabled(true).
		case 0:
			final File pictureFile = new File(activity.getFilesDir() + File.separator + SettingsCustomiseJoynAppActivity.pictureFileName);
			pictureFile.delete();

			activity.setBackgroundPhotoEnabled(true);
			break;

		case 1:
			// Position 1 calls loadLastPhotoInfo.
			activity.loadLastPhotoInfo();
			break;

		case 2:
			// Position 2 asks for any image type; other positions do nothing.
			activity.pickMedia("image/*");
			break;
		}
	}
}
