/*
 * Background task that fetches a contact's avatar and shows it in a history row's avatar view.
 * loadAvatar runs off the UI thread. It reuses the app-wide AvatarCache entry for the contact's
 * uid, or builds one from the contact record's bitmap with a default resource as fallback, and
 * stores it in the cache. onPostExecute then passes the result to showAvatar on the UI thread,
 * which sets either the bitmap or a placeholder chosen by placeholderType.
 */
package com.meldevo.beam;

import android.os.AsyncTask;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

/**
*聊天记录列表中加载联系人头像的任务。
*/
class ContactAvatarTask extends AsyncTask {
	Contact contact;
	AvatarWrapper wrapper;//AvatarWrapper就是AvatarCache的值。
	int placeholderType;
	HistoryRowHolder viewHolder;
	final ChatHistoryFragment owner;

	public ContactAvatarTask(ChatHistoryFragment owner, HistoryRowHolder holder, Contact contact, int placeholderType) {
		super();
		this.owner = owner;
		this.contact = contact;
		this.viewHolder = holder;
		this.placeholderType = placeholderType;
	}

	protected AvatarWrapper loadAvatar(Object...objs) {
		Log.log("ChatHistoryScreen: ContactAvatarTask: doInBackGround");

		// A null contact yields a null result, which showAvatar treats like a missing bitmap and
		// answers with a placeholder.
		if(contact == null) {
			return null;
		}

		AvatarCache cache = BeamApp.getAvatarCache();
		wrapper = cache.getAvatar(contact.uid);
		if(wrapper == null) {
			wrapper = new AvatarWrapper();
			wrapper.uid = contact.uid;
			try {
				wrapper.bitmap = UIController.getContactRecordAvatar(contact, 0);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			// A failed or empty load still caches an entry, holding the default resource id and a
			// different state value, so later rows reuse it instead of retrying.
			if (wrapper.bitmap == null) {
				wrapper.resourceId = UIController.getDefaultAvatarId(0);
				wrapper.state = 5;
			} else {
				wrapper.state = 4;
			}
			cache.putAvatar(wrapper);//向缓存中保存新头像。
		}
		return wrapper;
	}

	@Override protected Object doInBackground(Object[] objs) {
		return loadAvatar(objs);
	}

	@Override protected void onPostExecute(Object result) {
		showAvatar((AvatarWrapper) result);
	}

	/**
	*显示头像到AvatarView中
	*/
	protected void showAvatar(AvatarWrapper wrapper) {
		if (wrapper == null || wrapper.bitmap == null) {
			// Placeholder types other than 2 and 3 leave the view's current image unchanged.
			if (this.placeholderType == 2) {
				viewHolder.avatarView.setImageResource(R.drawable.contacts_icon_profile_black);
			} else if (this.placeholderType == 3) {
				viewHolder.avatarView.setImageResource(R.drawable.chat_history_row_group_chat_icon);
			}
		} else {//头像是bitmap。
			viewHolder.avatarView.setImageBitmap(wrapper.bitmap);
		}
	}
}
