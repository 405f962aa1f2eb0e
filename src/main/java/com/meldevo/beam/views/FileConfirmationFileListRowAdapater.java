/*
 * Lists the files picked for sending, one row per path, showing the file's size, its name and a
 * thumbnail or type icon, with a remove button per row. Rows are recycled through a ViewHolder
 * kept in the row tag. Thumbnails are decoded once per path and kept in avatarCache. A remove
 * click deletes the path from the shared list, refreshes the list and tells the callback.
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
import com.meldevo.beam.TimeFormatter;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.UIController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileConfirmationFileListRowAdapater extends ArrayAdapter implements View.OnClickListener{
	
	/**
	 * This is the same list handed to the ArrayAdapter superclass, so removing a path here changes
	 * getCount and getItem.
	 */
	public final ArrayList files;
	private final Context context;
	private final int layoutResId;
	/**
	 * Maps a path to its AvatarWrapper; it lives as long as the adapter, so a row scrolled back
	 * into view reuses the decoded bitmap.
	 */
	public final HashMap avatarCache = new HashMap();
	private final FileConfirmationRecipentsListRowAdapater.CallBack callback;
	private final boolean showRemoveButton;

	public FileConfirmationFileListRowAdapater(Context context, int layoutResourceId, ArrayList files,
			FileConfirmationRecipentsListRowAdapater.CallBack callback) {
		super(context, layoutResourceId, files);
		this.files = files;
		this.context = context;
		this.layoutResId = layoutResourceId;
		this.showRemoveButton = true;
		this.callback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		// On first use of a row, inflate it and store the holder in its tag; later binds only
		// fetch the holder.
		if (row == null) {
			LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			row = inflater.inflate(layoutResId, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) row.findViewById(R.id.contact_row_avatar);
			holder.name = (TextView) row.findViewById(R.id.contact_row_name);
			holder.removeButton = (ImageView) row.findViewById(R.id.chat_remove_participant_button);
			holder.separator = row.findViewById(R.id.ft_size_text_sep);
			holder.tagline = (TextView) row.findViewById(R.id.contact_row_tagline);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		final String filePath = (String)getItem(position);

		// A missing file shows a size of 0.
		long size = 0L;
		
		File file = new File(filePath);
		if(file.exists()){
			size = file.length();
		}
		
		holder.name.setText(TimeFormatter.formatFileSize(size));
		
		holder.tagline.setText(UIController.getFileName(filePath));
		holder.name.setVisibility(View.VISIBLE);
		holder.tagline.setVisibility(View.VISIBLE);	

		if(showRemoveButton){
			holder.removeButton.setVisibility(View.VISIBLE);
			holder.separator.setVisibility(View.VISIBLE);
			// The position is kept on the button so onClick knows which path to drop; rebinding
			// after a removal refreshes these tags.
			holder.removeButton.setTag(Integer.valueOf(position));
			holder.removeButton.setOnClickListener(this);

		}else{
			// -1 makes onClick ignore the button.
			holder.removeButton.setTag(Integer.valueOf(-1));
			holder.removeButton.setVisibility(View.GONE);			
			holder.separator.setVisibility(View.GONE);
			holder.removeButton.setOnClickListener(null);
		}

		AvatarWrapper avatarWrapper = (AvatarWrapper) avatarCache.get(filePath);
		if(avatarWrapper == null){
			avatarWrapper = new AvatarWrapper();
			// Decoded at medium avatar size; a null result falls back to an icon chosen by MIME
			// type.
			avatarWrapper.bitmap = UIController.loadBitmap(filePath, getContext().getResources().getDimensionPixelSize(R.dimen.avatar_medium_w), getContext().getResources().getDimensionPixelSize(R.dimen.avatar_medium_h));

			// type 4: bitmap avatar, type 5: drawable resource
			if(avatarWrapper.bitmap == null){
				avatarWrapper.resourceId = getFileIconRes(filePath);
				avatarWrapper.type = 5;
			}else{
				avatarWrapper.type = 4;
			}

			avatarCache.put(filePath, avatarWrapper);
		}

		if(avatarWrapper.type == 4){
			holder.avatar.setImageBitmap(avatarWrapper.bitmap);
		}else{
			holder.avatar.setImageResource(avatarWrapper.resourceId);
		}

		return row;
	}	
	
	/**
	 * Picks the icon from the MIME type: image/ gives the photo icon, video/ the video icon, and
	 * anything else, or no type found, the generic file icon. For example, a path whose type is
	 * video/mp4 gets icon_file_transfervideo.
	 */
	private int getFileIconRes(String path){
		String mine = UIController.getMimeTypeFromPath(path);
		if(mine != null && mine.startsWith("image/")){
			return R.drawable.icon_file_transferphoto;
		}else  if(mine != null && mine.startsWith("video/")){
			return R.drawable.icon_file_transfervideo;
		}

		return R.drawable.icon_file_transfer_file;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id ==  R.id.chat_remove_participant_button){
			// The tag holds the row position set in getView; -1 means removal is off for that row.
			int pos = ((Integer)v.getTag()).intValue();
			if(pos > -1){
				// remove(int) drops by index, not by value.
				files.remove(pos);
				notifyDataSetChanged();
				this.notifyDataSetInvalidated();
				callback.onItemRemoved();
			}
		}
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
		ImageView removeButton;
		View separator;
		TextView tagline;
	}
}
