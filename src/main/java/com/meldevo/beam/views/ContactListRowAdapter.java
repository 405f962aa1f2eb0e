/*
 * Binds contact entries to contact-picker rows and reuses each row's child views through a
 * ViewHolder stored as the view's tag. Callers set it up with the chained setters.
 * setPickerBuilder and setChatMaps must be called before any row other than the self row is drawn,
 * because getView reads the builder and both maps without null checks. The constructor posts a
 * background task that loads the RCS-capable uids into rcsContacts and then asks the UI thread to
 * redraw, so RCS icons appear only after that first pass. Avatars are loaded once per uid into the
 * shared avatarCache and reused after that.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.ContactEntry;
import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.buddylist.Buddy;

public class ContactListRowAdapter extends ArrayAdapter
{
	private ContactPickerBuilder pickerBuilder = null;
	/**
	 * Keys are chat URI strings. A row whose URI string is found here is drawn checked with the
	 * in-chat icon and counts as checked for the not-available rule.
	 */
	private HashMap chatUriMap = null;
	/**
	 * Looked up by entry.uri for contacts that have a URI, and by uid for group rows that have
	 * none. A hit draws the row as checked.
	 */
	private HashMap groupMap = null;
	/**
	 * When true, rows already in the chat are exempt from the not-available marking.
	 */
	private boolean naWhenUnchecked = false;
	private boolean naDisabled = false;
	private boolean paused = false;
	/**
	 * The service capability passed to hasServiceCap. A value of 0 turns the not-available marking
	 * off.
	 */
	private int mode;
	/**
	 * When non-null, replaces the subtitle of in-chat rows and is shown in bold.
	 */
	private String inChatLabel;
	/**
	 * Package-private so the static refresh task can replace it. While null, isRCS is false for
	 * every row.
	 */
	Map rcsContacts;
	/**
	 * Compared by reference in getView, so only this exact object gets the self row.
	 */
	private ContactEntry selfContact;
	/**
	 * Fixed at construction. It picks the row layout and whether the presence block runs.
	 */
	private final boolean noPresence;
	/**
	 * Keyed by uid with AvatarWrapper values. Entries added here persist for as long as the caller
	 * keeps the map.
	 */
	public final Map avatarCache;

	static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView message;
        ImageView checkBox;
        ImageView rcsIcon;
	}
	
	public ContactListRowAdapter(Activity context, int textiewResId, List objects, Map avatarCache) {			
		super(context, textiewResId, objects);
		scheduleRcsRefresh();
	    this.avatarCache = avatarCache;
	    this.noPresence = !BeamApp.getConfig().presenceEnabled;
	}
	
	public ContactListRowAdapter setPickerBuilder(ContactPickerBuilder pickerBuilder){
		this.pickerBuilder = pickerBuilder;
		return this;
	}
	
	public ContactListRowAdapter setChatMaps(HashMap chatUriMap, HashMap groupMap){
		this.chatUriMap = chatUriMap;
		this.groupMap = groupMap;
		return this;
	}
	
	public ContactListRowAdapter setInChatLabel(String label){
		this.inChatLabel = label;
		return this;
	}
	
	/**
	 * Sets the inputs of the not-available check in getView. That check applies only when
	 * naDisabled is false and mode is non-zero.
	 */
	public ContactListRowAdapter setNaOptions(boolean naDisabled, int mode, boolean naWhenUnchecked){
		this.naDisabled = naDisabled;
		this.mode = mode;
		this.naWhenUnchecked = naWhenUnchecked;
		return this;
	}
	
	public void setSelfContact(ContactEntry selfContact){
		this.selfContact = selfContact;
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		ViewHolder holder = null;		
		 
	    if(currentView == null){
	    	LayoutInflater inflator = (LayoutInflater) (getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	    	if (noPresence){
	    		currentView =inflator.inflate(R.layout.contact_picker_row, null);
	    	} else{
	    		currentView = inflator.inflate(R.layout.contact_picker_row_with_presence, null);
	    	}
	    	
	        holder = new ViewHolder();
	        holder.avatar = (ImageView) currentView.findViewById(R.id.contackpicker_row_avatar);        
	        holder.name = (TextView) currentView.findViewById(R.id.contact_row_name);
	        holder.message = (TextView) currentView.findViewById(R.id.contackpicker_row_message);
	        holder.checkBox = (ImageView) currentView.findViewById(R.id.contact_picker_checkbox);
	        holder.rcsIcon = (ImageView) currentView.findViewById(R.id.contact_rcs_icon);
	        currentView.setTag(holder);
	    } else{
	    	holder = (ViewHolder) currentView.getTag();
	    }
	    
	    // Recycled rows keep the bold, italic or visible subtitle of an earlier row, so all three
	    // are reset before the branches below set them again.
	    holder.message.setTypeface(null, Typeface.NORMAL);
	    holder.message.setTextSize(13);
	    holder.message.setVisibility(View.GONE);
	    
	    ContactEntry entry = (ContactEntry)getItem(position);
	    boolean isRCS = rcsContacts != null ? rcsContacts.containsKey(entry.getUid()) : false;
        holder.rcsIcon.setVisibility(isRCS ? View.VISIBLE : View.GONE);
	    Log.log("ContactListRowAdapter: getView: isRCS =", isRCS);
	    
	    // The self row gets the default avatar, a fixed label and a checkbox taken only from
	    // selfContact.selected. All chat, group and presence logic is skipped for it.
	    if(selfContact!=null && entry == selfContact){
	    	int defaultAvatarId = UIController.getDefaultAvatarId(1);
	    	holder.avatar.setImageResource(defaultAvatarId);
	    	holder.name.setText(getContext().getString(R.string.contact_picker_your_self));
	    	
	    	if (selfContact.selected) {
	    		holder.checkBox.setImageResource(R.drawable.contact_picker_checked);
            } else {
            	holder.checkBox.setImageResource(R.drawable.contact_picker_unchecked);
            }
	    }
	    else{
	    	holder.name.setText(entry.getDisplayName());	   
	    	
	    	// For list type 6 the subtitle is "sender: address". An empty sender gives just the
	    	// address, and sender "X" gives "X: " followed by the address.
	    	if(pickerBuilder.listType == 6)
	    	{
		    	String sender = (entry.sender.equals("")) ? "" : entry.sender + ": ";
	    		
	    		// The stripped address is computed once and stored on the entry, so later binds of
	    		// the same entry reuse it.
	    		if(entry.formattedAddress == null)
			    	entry.formattedAddress = StyleHelper.stripCountryCode(entry.address);
	    			    				    		
	    		holder.message.setText(sender + entry.formattedAddress);         		
	    		holder.message.setVisibility(View.VISIBLE);
	    	}
	    	else if(pickerBuilder.listType == 8)
	    	{
	    		// no mobile shown for all blocked list
	    		holder.message.setText("");
	    	}
	    	else
	    	{
	    		holder.message.setText(getContext().getString(R.string.contact_picker_mobile));
	    	}
	    	    	
	        // On a cache miss the avatar is loaded once and cached. Type 4 marks a loaded bitmap,
	        // and type 5 marks the default resource id.
	        AvatarWrapper aWrapper = (AvatarWrapper)avatarCache.get(entry.getUid());
	        
	    	if(aWrapper ==null){
	        	aWrapper = new AvatarWrapper();
	        	aWrapper.bitmap = UIController.getContactAvatar(entry.getContactId(), 1);
	        	
	        	if(aWrapper.bitmap==null){
	        		int defaultAvatarId = UIController.getDefaultAvatarId(1);   
	        		aWrapper.resourceId = defaultAvatarId;
	        		aWrapper.type = 5;
	        	}
	        	else{
	        		aWrapper.type = 4;
	        	} 
	        	avatarCache.put(entry.getUid(), aWrapper);
	        }
	        
	        if(aWrapper.type == 4)
	        	holder.avatar.setImageBitmap(aWrapper.bitmap);
	        else 
				holder.avatar.setImageResource(aWrapper.resourceId);
		    			    
			if(entry.uri!=null){
				Log.log("ContactListRowAdapter: getView: entry = ", entry);
				Log.log("ContactListRowAdapter: getView: entry.uri.getUri() = ", chatUriMap.containsKey(entry.uri.getUri()));
				Log.log("ContactListRowAdapter: getView: entry.contact.uid = ", groupMap.containsKey(entry.getUid()));
	  		}
			
		    // Set only by the in-chat branch. Group matches are drawn checked but leave this
		    // false.
		    boolean checked = false;
		    
	        // The first match wins: in-chat by URI string, then group by URI, then a URI-less
	        // group row (which gets the group icon), else unchecked.
	        if(entry.uri!=null && chatUriMap.containsKey(entry.uri.getUri())){
	        	// make this contact to be checked and un-selectable
	        	holder.checkBox.setImageResource(R.drawable.contact_picker_checked_inchat);     
				checked = true;
	        	
	        	if(inChatLabel!=null){
	        		holder.message.setText(inChatLabel);
	        		holder.message.setTypeface(null, Typeface.BOLD);
	    		    holder.message.setTextSize(13);
	        		holder.message.setVisibility(View.VISIBLE);	        		
	        	}
	        }
	        else if(entry.uri!=null && groupMap.containsKey(entry.uri)){
	        	// make this contact to be checked and un-selectable
	        	holder.checkBox.setImageResource(R.drawable.contact_picker_checked);  
	        }
	        // chat group selection 
	        else if(entry.uri==null && groupMap.containsKey(entry.getUid())){
	        	//group icon			        			        	
	        	holder.avatar.setImageResource(R.drawable.chat_history_row_group_chat_icon);	  
	        	// make this contact to be checked and un-selectable
	        	holder.checkBox.setImageResource(R.drawable.contact_picker_checked);       	
	        }
	        else{
	        	// Row mode 4 gives every unchecked row the group-chat icon instead of its avatar.
	        	if (pickerBuilder.rowMode == 4) {
	        		//group icon			        			        	
		        	holder.avatar.setImageResource(R.drawable.chat_history_row_group_chat_icon);
	            }
	        	holder.checkBox.setImageResource(R.drawable.contact_picker_unchecked);
	        }
	        
	        // Runs after the checkbox is chosen, so it overrides it. For example, with mode 2 and
	        // a group member whose URI lacks capability 2, the row shows the NA checkbox and an
	        // italic not-available label.
	        if(!naDisabled && mode!=0 
	        		&& !(naWhenUnchecked && checked)
	        		&& groupMap.containsKey(entry.uri)
	        		&& !entry.uri.hasServiceCap(mode) 
	        		&& !BeamApp.getConfig().ignoreUserAvailability){
	        	
	        	holder.checkBox.setImageResource(R.drawable.contact_picker_checked_na);        	
	        	holder.message.setText(getContext().getResources().getString(R.string.contact_picker_user_na)+"   ");
	        	holder.message.setTypeface(null, Typeface.ITALIC);
	    	    holder.message.setTextSize(13);
	            holder.message.setVisibility(View.VISIBLE);
	        }
		    
		    // set presence message
		    if(!noPresence){
			    Contact contact = entry.contact;
			    
			    // Builds a minimal Contact from the entry and stores it back, so presence lookups
			    // on later binds reuse the same object.
			    if(contact ==null){
			    	contact = new Contact();
			    	contact.uid = entry.getUid();
			    	contact.contactId = entry.getContactId();
			    	contact.displayName = entry.getDisplayName();
			    	
			    	entry.contact = contact;
			    }
	
			    Buddy presenceInfo = ContactHelper.getBuddyForContact(contact);
			    
				TimeFormatter.refreshContactRow(null, currentView, presenceInfo, contact, true);
							
				// Each of the three snsMask slots drives one service icon in the presence layout.
				setIconVisible(presenceInfo.snsMask[0], (ImageView)currentView.findViewById(R.id.contact_row_f_icon));
				setIconVisible(presenceInfo.snsMask[1], (ImageView)currentView.findViewById(R.id.contact_row_g_icon));
				setIconVisible(presenceInfo.snsMask[2], (ImageView)currentView.findViewById(R.id.contact_row_t_icon));
		    }
	    }
	    
	    return currentView;
	}

	/**
	 * Only a mask value of 2 shows the icon. A null view, as in a layout without that icon, is
	 * ignored.
	 */
	public static void setIconVisible(int mask, ImageView view){
		if(view==null)return;
		
		if(mask==2)
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.GONE);
	}
	
	public void pauseRefresh(){
		paused = true;
		
	}
	
	/**
	 * Runs on a ThreadManager thread. It replaces rcsContacts there, then posts a redraw so
	 * getView picks up the new map.
	 */
	private static class RefreshRcsContactsTimerTask extends SafeRunnable {
        final ContactListRowAdapter adapter;

        RefreshRcsContactsTimerTask(ContactListRowAdapter _adapter) {
            adapter = _adapter;
        }

        @Override
        public void doRun() {
        	// The old map is emptied before the new one is assigned. A bind that runs in between
        	// sees no RCS contacts.
        	if (adapter.rcsContacts != null) {
				adapter.rcsContacts.clear();
			}
        	
        	adapter.rcsContacts = TimeFormatter.getUidsWithCapsMap(adapter.getContext());
        	
        	// Notify the data set is changed on the UI thread - must be the UI thread!
        	UIController.getUiHandler().post(new SafeRunnable() {
        		
        		@Override
        		public void doRun() {
        			adapter.notifyDataSetChanged();
        		}
        	});
        }
    }
	
	private void scheduleRcsRefresh() {
        final RefreshRcsContactsTimerTask refreshRcsTimerTask = new RefreshRcsContactsTimerTask(this);
        ThreadManager.post(refreshRcsTimerTask, 0);
	}
}
