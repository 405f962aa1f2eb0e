/*
 * Shows each FileTransferItem in the list as a row with an icon and a label, using the layout
 * resource passed in and reusing recycled rows through a ViewHolder kept in the view tag. When a
 * click listener is given, that one listener is set on every row, and getView records which item
 * each row view last showed. This lets the listener call findItemForView to find out which option
 * was tapped. Every enum constant has its own icon and string, and anything else stops getView
 * with an error.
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

import java.util.HashMap;
import java.util.List;

public class FileTransferPopupItemsAdapter extends ArrayAdapter {

	private View.OnClickListener itemClickListener;
	private final int itemLayoutRes;
	/**
	 * Maps each row view to the item it last displayed. A recycled view is overwritten on rebind,
	 * so the map grows with the number of distinct row views, not with the number of bindings.
	 */
	private HashMap viewToItem;

	
	public FileTransferPopupItemsAdapter(Context context, int textViewResourceId, List listItems) {
		super(context, textViewResourceId, listItems);
		itemLayoutRes = textViewResourceId;
		viewToItem = new HashMap();
	}
	

	/**
	 * The listener is attached to every row in getView. The other constructor leaves it null, so
	 * no click handler is set on the rows.
	 */
	public FileTransferPopupItemsAdapter(Context context, int textViewResourceId, List listItems, View.OnClickListener listener) {
		super(context, textViewResourceId, listItems);
		itemLayoutRes = textViewResourceId;
		itemClickListener = listener;
		viewToItem = new HashMap();
	}
	
	
	/**
	 * Returns null for any view that getView has not returned yet.
	 */
	public FileTransferItem findItemForView(View view) {
		return (FileTransferItem) viewToItem.get(view);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		FileTransferPopupItemsAdapter.ViewHolder row = null;
		
		LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (v == null) {
			// Inflated without a parent, so the root layout's own layout params are not applied by
			// the parent.
			v = vi.inflate(itemLayoutRes, null);
			row = new FileTransferPopupItemsAdapter.ViewHolder();
			row.icon = (ImageView) v.findViewById(R.id.icon);
			row.name = (TextView) v.findViewById(R.id.name);

			v.setTag(row);
		} else {
			// A recycled view is expected to carry the ViewHolder tag set when it was inflated.
			row = (FileTransferPopupItemsAdapter.ViewHolder) convertView.getTag();
		}

		// The cast requires the backing list to hold only FileTransferItem values.
		FileTransferItem ftItem = (FileTransferItem) this.getItem(position);
		
		int iconRes;
		int textRes;

		// Each branch picks one drawable and one string. Items are compared by identity, which is
		// exact for enum constants.
		if (ftItem == FileTransferItem.photo) {
			iconRes = R.drawable.icon_share_select_photo;
			textRes = R.string.file_transfer_popup_option_photo_text;
		} else if (ftItem == FileTransferItem.video) {
			iconRes = R.drawable.icon_share_select_video;
			textRes = R.string.file_transfer_popup_option_video_text;
		} else if (ftItem == FileTransferItem.vcard) {
			iconRes = R.drawable.icon_share_vcard;
			textRes = R.string.file_transfer_popup_option_share_vcard_text;
		} else if (ftItem == FileTransferItem.location_push) {
			iconRes = R.drawable.icon_share_my_location;
			textRes = R.string.file_transfer_popup_option_share_location_text;
		} else if (ftItem == FileTransferItem.location_pull) {
			iconRes = R.drawable.icon_share_request_location;
			textRes = R.string.file_transfer_popup_option_location_pull_text;
		} else if (ftItem == FileTransferItem.other) {
			iconRes = R.drawable.icon_share_other;
			textRes = R.string.file_transfer_popup_option_choose_file_text;
		} else if ((ftItem == FileTransferItem.audio) || (ftItem == FileTransferItem.music)) {
			if(ftItem == FileTransferItem.audio) {
				iconRes = R.drawable.icon_share_record_audio;
				textRes = R.string.file_transfer_popup_option_take_audio_text;
			}
			else {
				iconRes = R.drawable.icon_share_music;
				textRes = R.string.file_transfer_popup_option_music_text;
			}
		} else if ((ftItem == FileTransferItem.video_share) || (ftItem == FileTransferItem.take_photo) || (ftItem == FileTransferItem.take_video)) {
			if(ftItem == FileTransferItem.video_share) {
				iconRes = R.drawable.icon_share_camera_share;
				textRes = R.string.file_transfer_popup_option_video_share_text;
			}
			else { 
				iconRes = ftItem == FileTransferItem.take_photo ? R.drawable.icon_share_take_photo : R.drawable.icon_share_record_video;
				textRes = ftItem == FileTransferItem.take_photo ? R.string.file_transfer_popup_option_take_photo : R.string.file_transfer_popup_option_take_video_text;
			}
		} else if ((ftItem == FileTransferItem.draw) || (ftItem == FileTransferItem.whiteboard)) {
			iconRes = ftItem == FileTransferItem.draw ? R.drawable.icon_share_draw : R.drawable.icon_share_whiteboard;
			textRes = ftItem == FileTransferItem.draw ? R.string.file_transfer_popup_option_whiteboard_text : R.string.file_transfer_popup_option_whiteboard_interfactif_text;
		} else if(ftItem == FileTransferItem.dropbox) {
			iconRes = R.drawable.icon_dropbox;
			textRes = R.string.file_transfer_popup_option_dropbox;
		}
		else {
			// Every enum constant is matched above, so only a null item in the list reaches this
			// throw.
			throw new IllegalAccessError();
		}
		
		row.icon.setImageResource(iconRes);
		row.name.setText(getContext().getString(textRes));
		
		if (itemClickListener != null) {
			v.setOnClickListener(itemClickListener);
		}

		// Recorded after binding, so a recycled view now resolves to its new item and no longer to
		// the one it showed before.
		viewToItem.put(v, ftItem);
		return v;
	}

	

	private static class ViewHolder {
		ImageView icon;
		TextView name;
	}

	public enum FileTransferItem {
		photo, video, dropbox, vcard, location_push, location_pull, other, audio, music, video_share, take_photo, take_video, draw, whiteboard
	}

}
