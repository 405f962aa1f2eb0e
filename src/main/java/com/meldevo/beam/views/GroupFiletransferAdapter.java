/*
 * Binds history entries to rows of a group file-transfer list. getView inflates or recycles a row,
 * whose views are cached in a holder, and hands the entry to the row's FiletransferView. It then
 * sets the sender name, direction arrow, date, status icon and background height, nearly all
 * chosen from the entry's extraFlags. While binding, getView overwrites the shared entry's
 * isOutgoing flag and restores it before returning. Helpers called in between therefore see the
 * changed flag unless they are given the saved one. Entries whose extraFlags is not 4 also get a
 * DeferredEntryUpdate that binds the same entry again later.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import java.util.List;

import oblafen.history.HistoryEntry;

public class GroupFiletransferAdapter extends ChatRowAdapter
{   
	/**
	 * Bottom margin for the sender name on isAudio entries: 16 dp in pixels, truncated and
	 * negated, plus 5 px. At density 2.0 that is -32 + 5 = -27.
	 */
	private final int senderNameBottomOffset;
	private final int senderNameLeftMargin;
	private final int arrowLeftMargin;
	private final int arrowTopMargin;
	/**
	 * Top margin that pulls the arrow up 6 dp on isAudio entries, so at density 2.0 it is -12.
	 * Other entries use arrowTopMargin, which is 3 dp.
	 */
	private final int arrowTopOffset;
	
	
    public GroupFiletransferAdapter(	Context context,
            int textViewResourceId,
            List objects)
    {
    	super(context, textViewResourceId, objects, null, null);
    	enabled = false;

    	senderNameBottomOffset = -(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics()) + 5;
		senderNameLeftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
		arrowLeftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources().getDisplayMetrics());
		arrowTopMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
		arrowTopOffset = -(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	GroupFiletransferAdapter$GroupFileTransferAdapaterHolder holder;
    	// Only a freshly inflated row looks up its views. A recycled row reuses the holder kept as
    	// its tag, so it must have been inflated by this method.
    	if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(rowLayoutRes, null);
            
            holder = new GroupFiletransferAdapter$GroupFileTransferAdapaterHolder();
            
            holder.normalModeView = convertView.findViewById(R.id.normal_mode);
            holder.transferView = (FiletransferView)convertView.findViewById(R.id.ft_transfering);
            holder.singleModeView = convertView.findViewById(R.id.single_mode);
            
            holder.fromView = (TextView)convertView.findViewById(R.id.chat_row_from);
            holder.statusIcon = (ImageView)convertView.findViewById(R.id.chat_row_status_icon);
            holder.chatAreaView = convertView.findViewById(R.id.chat_area);
            holder.senderView = (TextView)convertView.findViewById(R.id.chat_row_msg_sender);
            holder.normalModeContent = (RelativeLayout)convertView.findViewById(R.id.normal_mode_content);
            holder.leftStateIcon = (ImageView)convertView.findViewById(R.id.chat_file_transfer_state_left);
            holder.rightStateIcon = (ImageView)convertView.findViewById(R.id.chat_file_transfer_state_right);
            holder.previewView = (FiletransferView)convertView.findViewById(R.id.chat_file_transfer_preview);
            holder.statusMessageView = (TextView)convertView.findViewById(R.id.chat_row_status_msg);
            holder.loadMoreView = convertView.findViewById(R.id.chat_row_load_more);
            
            convertView.setTag(holder);
    	}
    	else{
    		holder = (GroupFiletransferAdapter$GroupFileTransferAdapaterHolder)convertView.getTag();
    	}
    	// Drops any click listener a recycled row kept from an earlier binding.
    	convertView.setOnClickListener(null);
    	holder.transferView.setRowView(convertView);

    	HistoryEntry he = (HistoryEntry) getItem(position);
    	
    	// Read before isOutgoing is overwritten below, so it sees the stored direction. It is 2
    	// for an outgoing entry with extraFlags 5 and 0 otherwise, and is passed unchanged to both
    	// updateEntry calls.
    	int incoming = 0;
    	if (he.isOutgoing && he.extraFlags == 5)
    	{
    		incoming = 2;
    	}
    	
    	// Saved direction, used for the arrow and written back to the entry at the end.
    	boolean inOut = he.isOutgoing;
    	if(he.extraFlags != 2)
    	{
    		// This changes the shared list entry for the rest of this call. setStatusIcon and the
    		// background height see isOutgoing false unless extraFlags is 2.
    		he.isOutgoing = false;
    	}
    	// Both branches bind the entry the same way. Only entries whose extraFlags is not 4 also
    	// schedule the delayed re-bind.
    	if(he.extraFlags != 4)
		{
			holder.transferView.updateEntry(R.layout.group_file_transfer_transfer_view, he, this, incoming);
			// Re-applies the same entry after 2.5 s on the UI handler, unless the holder's row has
			// been bound to another entry by then.
			UIController.getUiHandler().postDelayed(new DeferredEntryUpdate(this, holder, he, this, incoming), 2500);//2.5 seconds
		}else{
			holder.transferView.updateEntry(R.layout.group_file_transfer_transfer_view, he, this, incoming);
		}
		holder.transferView.setVisibility(View.VISIBLE);

		
		View contentView = convertView.findViewById(R.id.group_file_transfer_sender_name_view);
		
		//arrow
		View arrowView = convertView.findViewById(R.id.out_going_arrow_image);
		
		TextView textView = (TextView) convertView.findViewById(R.id.history_row_date);
		
		// The casts rely on the layout: the sender name's parent is a RelativeLayout and the
		// date's parent is a FrameLayout. These params objects are edited in place and set back
		// further down.
		RelativeLayout.LayoutParams contentParam = (RelativeLayout.LayoutParams)contentView.getLayoutParams();
		FrameLayout.LayoutParams textParam = (FrameLayout.LayoutParams)textView.getLayoutParams();
		ImageView statusIcon = (ImageView) convertView.findViewById(R.id.file_transfer_status);
		View bgImage = convertView.findViewById(R.id.bg_image);
		
		RelativeLayout.LayoutParams arroParam = (RelativeLayout.LayoutParams)arrowView.getLayoutParams();
		// extraFlags 4, 5 or 6 give the sender name the negative bottom margin and the arrow the 6
		// dp upward offset. Other values use no bottom margin and a 3 dp arrow margin.
		if (isAudio(he))
        {
			contentParam.setMargins(senderNameLeftMargin, 0, 0, senderNameBottomOffset);
			arroParam.setMargins(arrowLeftMargin, arrowTopOffset, 0, 0);
        }
		else
		{
			contentParam.setMargins(senderNameLeftMargin, 0, 0, 0);
			arroParam.setMargins(arrowLeftMargin, arrowTopMargin, 0, 0);
		}
		
		//set date gravity
		if (markDisplayed(he))
		{
			// markDisplayed is the exact negation of isAudio, so the date is centred exactly when
			// the non-audio margins above were applied.
			textParam.gravity = Gravity.CENTER;
		}
		else
		{
			textParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		}

		//set arrow visibility
		arrowView.setVisibility(getArrowVisibility(he, inOut));
		
		//set params
		arrowView.setLayoutParams(arroParam);
		
		//set params
		contentView.setLayoutParams(contentParam);
		
		//set date
		textView.setText(TimeFormatter.formatTimeOrDate(getContext(), he.timestamp));
		
		//set params
		textView.setLayoutParams(textParam);
		
		//set status icon
		setStatusIcon(he, statusIcon);
		
		//set status text
		setStatusText((TextView)contentView,he);
		
		RelativeLayout.LayoutParams bgImaageParam = (RelativeLayout.LayoutParams)bgImage.getLayoutParams();
		// isOutgoing was kept only for extraFlags 2, so this holds just for an extraFlags-2 entry
		// stored as incoming. That entry alone gets the incoming row height.
		if (he.extraFlags == 2 && !he.isOutgoing)
		{
			bgImaageParam.height = (int)(getContext().getResources().getDimension(R.dimen.group_file_transfer_row_height_incoming));
		}
		else
		{
			bgImaageParam.height = (int)(getContext().getResources().getDimension(R.dimen.group_file_transfer_row_height_normal));
		}
		bgImage.setLayoutParams(bgImaageParam);
		// Writes the saved direction back, so the list entry keeps its stored value after binding,
		// including for the deferred re-bind that runs later.
		he.isOutgoing = inOut;
			
		
        return convertView;
    }
    
	/**
	 * Shows the name returned by the inherited getParticipantName for the entry's remote URI and
	 * display name. A null view is skipped.
	 */
	private void setStatusText(TextView textView,HistoryEntry he) {
		//set sender view
		String participantName = getParticipantName(he.remoteUri,
				he.remoteDisplayName, true);

		if (textView != null)
		{	
			textView.setText(participantName);
		}	
	}
	
	/**
	 * Picks the drawable from extraFlags: 1, then 2, 3 or 7, then 4 each get their own, with 4
	 * split on isOutgoing. Any other value gets the failure drawable, and values other than 5 and
	 * 6 are also logged.
	 */
	private void setStatusIcon(HistoryEntry he, ImageView statusIcon){
		/** ft status icon **/
        if (he.extraFlags == 1)
        {
        	statusIcon.setImageResource(R.drawable.chat_ft_icon_ft_queud);
        }
        else if (he.extraFlags == 7 ||
        		he.extraFlags == 2 ||
        		he.extraFlags == 3)
        {
        	statusIcon.setImageResource(R.drawable.chat_ft_icon_ft_pending);
        }
        else if (he.extraFlags == 4) {
        	if (he.isOutgoing) {
        		statusIcon.setImageResource(R.drawable.chat_ft_icon_ft_receiving_done_incoming);
        	} else {
        		statusIcon.setImageResource(R.drawable.chat_ft_icon_ft_receiving_done);
        	}
        }
        else
        {
        	statusIcon.setImageResource(R.drawable.icon_file_transfer_status_other_failure);
        	
        	if (!(he.extraFlags == 5 || he.extraFlags == 6))
        	{
        		Log.log("ChatRowAdapter:  onHandleFtMarker: illegal extra for history entry! state: ", he.extraFlags);
        	}	
        }
        
        // getView leaves isOutgoing true only for extraFlags 2. On that path the icon is therefore
        // hidden just for an extraFlags-2 entry stored as incoming.
        if (he.isOutgoing || he.extraFlags != 2)
        {
        	statusIcon.setVisibility(View.VISIBLE);
        }
        else
        {
        	statusIcon.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Takes the saved direction rather than the possibly overwritten flag. An entry stored as
	 * outgoing shows the arrow unless extraFlags is 4. All others get INVISIBLE, which keeps the
	 * arrow's layout space.
	 */
	private int getArrowVisibility(HistoryEntry he, boolean inOut)
	{
		//arrow visible only in out going
		int arrVisibility = View.INVISIBLE;
		if (inOut)
		{
			if( he.extraFlags != 4)
			{
				arrVisibility = View.VISIBLE;
			}
		}
		return arrVisibility;
	}
	
	private boolean markDisplayed(HistoryEntry he)
	{
		return (he.extraFlags != 5) 
				&& (he.extraFlags != 6) 
				&& (he.extraFlags != 4);
	}
	
	private boolean isAudio(HistoryEntry he)
	{
		return (he.extraFlags == 5) 
				|| (he.extraFlags == 6) 
				|| (he.extraFlags == 4);
	}
	
	/**
	 * Holds the row's holder, the entry and the incoming value computed at bind time until the UI
	 * handler runs it. doRun binds again only if the transfer view's entry is still this same
	 * object, compared by reference.
	 */
	static class DeferredEntryUpdate extends SafeRunnable
	{
		final GroupFiletransferAdapter$GroupFileTransferAdapaterHolder holder;
		final HistoryEntry entry;
		final GroupFiletransferAdapter adapter;
		final int incoming;
		final GroupFiletransferAdapter outer;
	
		DeferredEntryUpdate(GroupFiletransferAdapter outerClass, GroupFiletransferAdapter$GroupFileTransferAdapaterHolder holder, HistoryEntry entry, GroupFiletransferAdapter adapter, int incoming)
		{
			super();
			this.outer = outerClass;
			this.holder = holder;
			this.entry = entry;
			this.adapter = adapter;
			this.incoming = incoming;
		}
	
		@Override
		public void doRun()
		{
			// Skipped once the row has been bound to another entry.
			if (this.holder.transferView.getEntry() == this.entry) {
				this.holder.transferView.updateEntry(R.layout.group_file_transfer_transfer_view, this.entry, this.adapter, this.incoming);
			}
		}
	}
}
