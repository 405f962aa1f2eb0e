/*
 * Lists the contacts a file will be sent to, one row per recipient Uri, with the contact's name,
 * avatar and an optional remove button. Each bind looks the contact up through the content
 * resolver, and avatars are cached by contact uid so each is built once. Removing a row edits the
 * shared list, refreshes the view and tells the callback.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.UIController;

import java.util.HashMap;
import java.util.List;

import oblafen.Uri;

public class FileConfirmationRecipentsListRowAdapater extends ArrayAdapter implements View.OnClickListener{

	/**
	 * This is the same list given to the ArrayAdapter superclass; the file list adapter reuses
	 * this class's CallBack.
	 */
	public final List recipients;
	private final Context context;
	public final HashMap avatarCache = new HashMap();
	private final CallBack callback;
	/**
	 * Fixed for the adapter's life; false hides every row's button and separator.
	 */
	private final boolean showRemoveButton;

	public FileConfirmationRecipentsListRowAdapater(Context context, int layoutResourceId, List recipients,
			boolean showRemoveButton, CallBack callback) {
		super(context, layoutResourceId, recipients);
		this.recipients = recipients;
		this.context = context;
		this.showRemoveButton = showRemoveButton;
		this.callback = callback;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			row = inflater.inflate(R.layout.file_transfer_confirmation_row, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) row.findViewById(R.id.contact_row_avatar);
			holder.name = (TextView) row.findViewById(R.id.contact_row_name);
			holder.removeButton = (ImageView) row.findViewById(R.id.chat_remove_participant_button);
			holder.separator = row.findViewById(R.id.ft_size_text_sep);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		final Uri recip = (Uri)getItem(position);
		// Looked up on every bind; the result is used without a null check, so each Uri must
		// resolve to a contact.
		Contact contact = ContactHelper.getContactByAndroidUri(getContext().getContentResolver(), recip);

		holder.name.setText(contact.displayName);

		if(showRemoveButton){
			holder.removeButton.setVisibility(View.VISIBLE);
			holder.separator.setVisibility(View.VISIBLE);
			// Row position for onClick; the -1 in the else branch makes onClick ignore the button.
			holder.removeButton.setTag(Integer.valueOf(position));
			holder.removeButton.setOnClickListener(this);

		}else{
			holder.removeButton.setTag(Integer.valueOf(-1));
			holder.removeButton.setVisibility(View.GONE);			
			holder.separator.setVisibility(View.GONE);
		}

		// Keyed by contact uid, so two Uris for the same contact share one avatar.
		AvatarWrapper avatarWrapper = (AvatarWrapper) avatarCache.get(contact.uid);

		if(avatarWrapper == null){
			avatarWrapper = new AvatarWrapper();
			avatarWrapper.bitmap = UIController.getContactRecordAvatar(contact, 1);
			
			// type 4: bitmap avatar, type 5: drawable resource
			if(avatarWrapper.bitmap == null){
				// The fallback resource id comes from getDefaultAvatarId with the same size argument 1
				// used for the avatar lookup.
				avatarWrapper.resourceId = UIController.getDefaultAvatarId(1);
				avatarWrapper.type = 5;
			}else{
				avatarWrapper.type = 4;
			}

			avatarCache.put(contact.uid, avatarWrapper);
		}

		if(avatarWrapper.type == 4){
			holder.avatar.setImageBitmap(avatarWrapper.bitmap);
		}else{
			holder.avatar.setImageResource(avatarWrapper.resourceId);
		}

		return row;
	}	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id ==  R.id.chat_remove_participant_button){
			int pos = ((Integer)v.getTag()).intValue();
			if(pos > -1){
				// Removes by index; the notify calls rebind the rows so position tags match the
				// shortened list.
				recipients.remove(pos);
				notifyDataSetChanged();
				this.notifyDataSetInvalidated();
				callback.onItemRemoved();
			}
		}
	}


	/** Told when the user removed a row. */
	public interface CallBack {
		void onItemRemoved();
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
		ImageView removeButton;
		View separator;
	}
}
