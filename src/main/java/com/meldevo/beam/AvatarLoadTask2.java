/*
 * Loads one contact's avatar off the UI thread and shows it in a contact row's avatar view.
 * doInBackground looks the contact uid up in the app avatar cache. On a miss it builds a wrapper
 * from UIController's contact avatar and caches it. onPostExecute then sets the image on the UI
 * thread.
 */
package com.meldevo.beam;

import android.os.AsyncTask;

import com.meldevo.ContactEntry;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.UIController;

class AvatarLoadTask2 extends AsyncTask<Object, Object, AvatarWrapper>
{
	final ContactPickerAdapter owner;
	ContactEntry contact;
	AvatarHolder holder;
	
	public AvatarLoadTask2(ContactPickerAdapter owner, AvatarHolder holder, ContactEntry contact)
	{
		this.owner = owner;
		this.contact = contact;
		this.holder = holder;
	}
	
	protected AvatarWrapper loadAvatar(Object ... params)
	{
		AvatarCache cache = BeamApp.getAvatarCache();
		AvatarWrapper avatar = null;
		
		if (cache != null)
		{
			avatar = cache.getAvatar(contact.getUid());
		}

		// Fallback wrappers are cached too, so a contact without a picture is not fetched again
		// while its entry stays in the cache.
		if (avatar == null)
		{
			avatar = new AvatarWrapper();
			avatar.uid = contact.getUid();

			// A failed fetch is printed and then treated like a missing bitmap.
			try
    		{
				avatar.bitmap = UIController.getContactAvatar(contact.getContactId(), 0);				
    		}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (avatar.bitmap == null)
			{
				avatar.resourceId = R.drawable.contacts_icon_profile_black;
				avatar.type = 5;
			}
			
			if (cache != null)
				cache.putAvatar(avatar);
		}

		return avatar;
	}

	@Override
	protected AvatarWrapper doInBackground(Object[] params)
	{
		return loadAvatar(params);
	}

	@Override
	protected void onPostExecute(AvatarWrapper avatar)
	{
		showAvatar(avatar);
	}

	protected void showAvatar(AvatarWrapper avatar)
	{
		// The wrapper is never null here, because loadAvatar builds one on a cache miss.
		if (avatar.bitmap == null)
			holder.avatarView.setImageResource(avatar.resourceId);
		else
			holder.avatarView.setImageBitmap(avatar.bitmap);
	}
}
