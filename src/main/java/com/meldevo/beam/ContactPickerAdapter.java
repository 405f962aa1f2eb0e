/*
 * Feeds a sectioned contact-picker list. Rows come from a SparseArray of per-section Lists keyed
 * by section index, and headers come from a parallel list of titles. The chained setters
 * (setPickerBuilder, setSelection, setFilter) configure the adapter, and getItemView reads the
 * picker builder and both selection maps without null checks, so they must be set before any row
 * is bound. Each row view is inflated once with its children cached in an AvatarHolder tag, then
 * reset and refilled from its ContactEntry: name, detail line, checkbox image, avatar and, with
 * presence enabled, presence and social-network icons. A missing avatar shows a placeholder while
 * an AvatarLoadTask2 loads it in the background.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.PinnedHeaderListView.SectionedBaseAdapter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.buddylist.Buddy;

public class ContactPickerAdapter extends SectionedBaseAdapter
{

    /**
     * Read in getItemView for listType and rowMode, so it must be set through setPickerBuilder
     * before rows are drawn.
     */
    private ContactPickerBuilder pickerBuilder = null;
    /**
     * Keys are contact uids; a row shows the RCS icon only when its uid is a key here, and a null
     * map hides the icon on every row.
     */
    Map rcsUsers;
    
    /**
     * Compared by reference in getItemView; the matching row is drawn as "yourself" using its own
     * selected flag instead of the URI maps.
     */
    private com.meldevo.ContactEntry selfContact;
    
	/**
	 * Titles by section index; its size alone is the section count, so each index below it should
	 * have an entry in sectionContacts or that section shows no rows.
	 */
	private final ArrayList sectionTitles;
    /**
     * Section index to a List of ContactEntry; an absent key is treated as an empty section.
     */
    private final SparseArray sectionContacts;
    public final  Map contactMap;

    /**
     * Keyed by contact.uri.getUri(); a hit draws the in-chat checkbox and marks the row selected
     * for the inviteOnly rule.
     */
    private HashMap inChatUris = null; 
    /**
     * Looked up with a contact's uri object and, for entries that have no uri, with its uid.
     */
    private HashMap selectedUris = null;

    private boolean inviteOnly = false;
    /**
     * Service capability each selected contact's uri is checked for; 0 turns the check off.
     */
    private int filterMode;
    private boolean selectionDisabled = false;
    /**
     * When non-null, replaces the detail text of in-chat rows and is drawn bold.
     */
    private String inChatLabel;
    
    private boolean showSelf = false;

    /**
     * Fixed at construction; picks the row layout and whether the presence block at the end of
     * getItemView runs.
     */
    private final boolean presenceHidden;

    /**
     * Left margin of the checkbox as inflated, kept so a recycled row can be put back to it when
     * its buddy has no presence status (-1).
     */
    private int checkboxLeftMargin;
    
   @Override
   public Object getSectionItem(int sectionIndex) {
        // May be null when the adapter has no titles.
        return getRowTitle(sectionIndex);
    }

   @Override
   public Object getItemInSection(int section, int position) {
       // Null when position is outside the section's list or the section has no list.
       return getContact(section, position);
   } 

   public ContactPickerAdapter setPickerBuilder(ContactPickerBuilder builder) {
	   this.pickerBuilder = builder;
	   return this;
   }
   
   /**
    * Both maps are stored by reference, not copied, so later changes to them show on the next
    * bind.
    */
   public ContactPickerAdapter setSelection(HashMap inchat,HashMap selecteduris) {
	   this.inChatUris= inchat;
	   this.selectedUris = selecteduris;
	   return this;
   }
   /**
    * Disabling selection skips the capability check below entirely; inviteOnly skips it only for
    * rows that are already in chat.
    */
   public ContactPickerAdapter setFilter(boolean disableSeletion,int filterMode, boolean isInviteOnly) {
	   this.selectionDisabled = disableSeletion;
	   this.filterMode = filterMode;
	   this.inviteOnly = isInviteOnly;
	   return this;
   }
   
    public ContactPickerAdapter(Activity context, int textViewResourceId, List contacts, 
    		ArrayList sectionTitles, SparseArray sectionContacts, Map contactMap ) 
    {
        super( context, textViewResourceId, contacts );
        
        // Queues a ReloadTask2 for this adapter through ThreadManager with zero delay.
        getCachedSectionCount();
        this.contactMap = contactMap;
        
        // Presence counts as hidden unless the config flag is exactly true.
        presenceHidden = BeamApp.getConfig().presenceEnabled !=true;

        this.sectionTitles = sectionTitles;
        this.sectionContacts = sectionContacts;
    }
    
    public void setSelfContact(com.meldevo.ContactEntry entry) {
    	this.selfContact = entry;
    }
    
    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent)
    {   
        AvatarHolder holder;
        // Only a fresh view is inflated and given a holder; a recycled view reuses the holder
        // stored in its tag.
        if( convertView == null ) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(presenceHidden) {
                 convertView = inflater.inflate(R.layout.contact_picker_row, null);
            } else {
        	convertView = inflater.inflate(R.layout.contact_picker_row_with_presence, null);
            }
            holder = new AvatarHolder();
            holder.avatarView = (ImageView)convertView.findViewById(R.id.contackpicker_row_avatar);
            holder.nameView   = (TextView) convertView.findViewById(R.id.contact_row_name);
            holder.detailView = (TextView) convertView.findViewById(R.id.contackpicker_row_message);
            holder.statusView = (ImageView)convertView.findViewById(R.id.contact_picker_checkbox);
            // The field is shared by all rows, so it holds the margin of the most recently
            // inflated presence row.
            if(!presenceHidden) checkboxLeftMargin = ((ViewGroup.MarginLayoutParams)holder.statusView.getLayoutParams()).leftMargin;
            holder.presenceView = (ImageView)convertView.findViewById(R.id.contact_rcs_icon);
                convertView.setTag(holder);
        } else {
            holder = (AvatarHolder) convertView.getTag();
        }
        // Reset the detail line to its default look because a recycled view may still be bold,
        // italic or visible from the contact it showed before.
        holder.detailView.setTypeface(null, Typeface.NORMAL);
        holder.detailView.setTextSize(13);
        holder.detailView.setVisibility(View.GONE);
        
        com.meldevo.ContactEntry contact = getContact(section, position);
        // A null rcsUsers map simply hides the icon.
        boolean isRcs = rcsUsers!=null ? rcsUsers.containsKey(contact.getUid()) : false;
        holder.presenceView.setVisibility(isRcs ? View.VISIBLE : View.GONE);
        Log.log("ContactListRowAdapter: getView: isRCS =", isRcs);
                
        // Reference equality; the self row skips avatar loading, URI-based checkmarks and
        // presence, and goes straight to the final return.
        if(selfContact != null && contact == selfContact) {
            holder.avatarView.setImageResource(UIController.getDefaultAvatarId( 1 ));
            holder.nameView.setText(getContext().getString(R.string.contact_picker_your_self));
            if(selfContact.selected)	holder.statusView.setImageResource(R.drawable.contact_picker_checked);
            else holder.statusView.setImageResource(R.drawable.contact_picker_unchecked);
        } else {
	        holder.nameView.setText(contact.getDisplayName()); 
	
	        // The detail is an optional "prefix: " followed by a label, e.g. prefix "Work" gives
	        // "Work: " then the label; a missing label is derived from the number with its country
	        // code stripped and cached on the entry.
	        if(pickerBuilder.listType == 6){
	        	String pre = TextUtils.isEmpty(contact.prefix)?"":  contact.prefix + ": ";
	        	if(contact.label == null) contact.label = StyleHelper.stripCountryCode(contact.number);
	        	holder.detailView.setText(pre +  contact.label);
	        	holder.detailView.setVisibility(View.VISIBLE);
	        } else if(pickerBuilder.listType == 8){
	        	// For list types other than 6 the text is set but the line stays hidden from the
	        	// reset above unless a later branch shows it.
	        	holder.detailView.setText("");
	        } else {
	        	holder.detailView.setText(getContext().getString(R.string.contact_picker_mobile));
	        } 
	        if( holder.avatarView != null ) {
	            AvatarWrapper avatarWrapper;
	            // The cache may be absent, in which case every row takes the background-load path.
	            AvatarCache cache = BeamApp.getAvatarCache();
	            if( cache != null )
	                avatarWrapper = cache.getAvatar(contact.getUid() );
	            else
	                avatarWrapper = null;
	            
	            // On a miss the placeholder shows at once and a load starts; below Honeycomb
	            // execute() is used, otherwise the thread-pool executor so loads run in parallel
	            // instead of one after another.
	            if( avatarWrapper == null ) {
	               holder.avatarView.setImageResource(R.drawable.contacts_icon_profile_black);
	               if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	            	   new AvatarLoadTask2(this, holder, contact).execute();
	               } else {
	            	   new AvatarLoadTask2(this, holder, contact).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	               }
	            } else {
	                // A cached entry without a bitmap stands for "no avatar": show the placeholder
	                // without starting another load.
	                if( avatarWrapper.bitmap == null )
	                    holder.avatarView.setImageResource( R.drawable.contacts_icon_profile_black);
	                else
	                    holder.avatarView.setImageBitmap( avatarWrapper.bitmap );
	
	            }
	        }
	        
	        // 'debug' log
	        if(contact.uri!=null){
	        	Log.log("ContactListRowAdapter: getView: entry = ", contact);
		        Log.log("ContactListRowAdapter: getView: entry.uri.getValue() = ", inChatUris.containsKey(contact.uri.getUri()) );
		        Log.log("ContactListRowAdapter: getView: entry.contact.uid = ", selectedUris.containsKey(contact.getUid()) );
	        }

	        // True only for in-chat rows; used below to exempt them from the capability check in
	        // invite-only mode.
	        boolean isSelected = false;
	        // The first matching case wins: in chat, then selected by uri, then selected by uid
	        // for uri-less entries, then rowMode 4, else unchecked.
	        if (contact.uri != null && this.inChatUris.containsKey(contact.uri.getUri())) {
	            	holder.statusView.setImageResource(R.drawable.contact_picker_checked_inchat);
	            	if( inChatLabel != null ){
	            		holder.detailView.setText(inChatLabel);
	            		holder.detailView.setTypeface(null, Typeface.BOLD);
	            		holder.detailView.setTextSize(13);
	            		holder.detailView.setVisibility(View.VISIBLE);
	            	}
	            	isSelected = true;
	            }
	        else if (contact.uri != null && this.selectedUris.containsKey(contact.uri)) {
	                 holder.statusView.setImageResource(R.drawable.contact_picker_checked);
	        } else if (contact.uri == null && this.selectedUris.containsKey(contact.getUid())) {
	        	// Uri-less entries selected by uid get the group chat icon, replacing whatever
	        	// avatar was set above.
	        	holder.avatarView.setImageResource(R.drawable.chat_history_row_group_chat_icon);
	        	holder.statusView.setImageResource(R.drawable.contact_picker_checked);
	        } else if(pickerBuilder.rowMode == 4){
                // prefill the group chat icon for those in group chat list
                holder.avatarView.setImageResource(R.drawable.chat_history_row_group_chat_icon);
                holder.statusView.setImageResource(R.drawable.contact_picker_unchecked);
	        } else {
	            holder.statusView.setImageResource(R.drawable.contact_picker_unchecked);
	        }
	        
	        // E.g. selection enabled, filterMode non-zero, inviteOnly true and the row in chat:
	        // isSelected is true, so the check is skipped; the same row with inviteOnly false is
	        // checked.
	        if (!this.selectionDisabled && filterMode != 0 && (!inviteOnly || !isSelected)) {
	            // A selected contact whose uri lacks the filterMode capability is marked not
	            // available unless the config ignores service caps; this overrides the checkbox
	            // and detail set above.
	            if ( this.selectedUris.containsKey(contact.uri) && !contact.uri.hasServiceCap(filterMode)
	            		&& !BeamApp.getConfig().ignoreServiceCaps) {
	            	holder.statusView.setImageResource(R.drawable.contact_picker_checked_na);
	            	holder.detailView.setText(getContext().getResources().getString(R.string.contact_picker_user_na)+"   ");
	            	holder.detailView.setTypeface(null, Typeface.ITALIC);
            		holder.detailView.setTextSize(13);
	            	holder.detailView.setVisibility(View.VISIBLE);
	            }
	        }  
	       
	        // Without presence the row is complete; everything below only applies to the presence
	        // layout.
	        if(presenceHidden)    return convertView;
	
	        Contact record = contact.contact;
	        // Builds a minimal Contact from the entry and caches it on the entry so later binds
	        // reuse it.
	        if( record == null ) {
	        	record = new Contact();
	            record.uid         = contact.getUid();
	            record.contactId   = contact.getContactId();
	            record.displayName = contact.getDisplayName();
	            
	            contact.contact = record;
	        }
	               
	        Buddy dataObject = ContactHelper.getBuddyForContact(record);
	
	        TimeFormatter.refreshContactRow(null,convertView,dataObject, record, true);
	        {
	        	ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)holder.statusView.getLayoutParams();
	        	// Flush left (margin 0) when the buddy has a presence status, otherwise the
	        	// captured margin, so a recycled row never keeps the other row's offset.
	        	params.leftMargin = dataObject.presenceStatus != -1 ? 0 : checkboxLeftMargin;
	        	holder.statusView.setLayoutParams(params);
	        }
	        
	        // snsMask slots 0, 1 and 2 drive the f, g and t icons respectively.
	        setIconVisible(dataObject.snsMask[0], (ImageView)convertView.findViewById(R.id.contact_row_f_icon));
	        setIconVisible(dataObject.snsMask[1], (ImageView)convertView.findViewById(R.id.contact_row_g_icon));
	        setIconVisible(dataObject.snsMask[2], (ImageView)convertView.findViewById(R.id.contact_row_t_icon));
	        
        }
        return convertView;
    }
      
      /**
       * Only flag value 2 shows the icon, any other value hides it, and a null view is ignored.
       */
      public static void setIconVisible(int flag, ImageView snsIcon) {
  		if (snsIcon != null) {
  			if (flag==2)
	        	snsIcon.setVisibility(View.VISIBLE);
	        else
	        	snsIcon.setVisibility(View.GONE);
  		}
      }
      
  	  ///////////////////
      // helpers
  	  
  	  private void getCachedSectionCount()
      {
          ReloadTask2 loadContactsTask = new ReloadTask2(this);
          ThreadManager.post( loadContactsTask, 0 );
      }
  	  
  	  ///////////////////
      // implement SectionedBaseAdapter
      
  	  public String getRowTitle(int sectionIndex)
      { 
    	  // Returns null when there are no titles; otherwise sectionIndex must be a valid index.
    	  return sectionTitles != null && sectionTitles.size() >0? (String)sectionTitles.get(sectionIndex) : null;
      }
      
  	  // return null if list out of range
  	  public com.meldevo.ContactEntry getContact(int groupPosition, int childPosition) {
  		  // An unknown section makes get return null, giving the same null result as an
  		  // out-of-range child, e.g. child 3 of a 3-item section.
  		  List sectionContactList = (List)sectionContacts.get(groupPosition);
  	        Log.log("ContactsScreen: ContactListRowAdapter: getItem: section =", groupPosition, " position =", childPosition," sectionContactList.size() = ", sectionContacts.size());
  	        com.meldevo.ContactEntry entry;
  	        if( sectionContactList != null ) {
  	            if( childPosition >= 0 && childPosition < sectionContactList.size() )
  	                entry = (com.meldevo.ContactEntry) sectionContactList.get(childPosition);
  	            else
  	                entry = null;
  	        } else 
  	            entry = null;
  	        return entry;
  	  }
  	  
  	  @Override
      public long getItemIdForItem(int section, int position)
      {
    	  // Every item reports id 0.
    	  return 0;
      }

      @Override
      public int getSectionCount()
      {
          // Unlike getRowTitle, this assumes sectionTitles is non-null.
          return sectionTitles.size();
      }
      
      @Override
      public int getCountForSection(int sectionIndex)
      {
          List sectionContactList = (List)sectionContacts.get(sectionIndex);
          // A section without a list counts as 0 rows.
          int count = sectionContactList==null ? 0 : sectionContactList.size();
          Log.log("ContactsScreen: ContactListRowAdapter: getCountForSection: section =", sectionIndex, " count =", count);
          return count;
      }

      @Override
      public View getHeaderView(int section, View convertView, ViewGroup parent)
      {
          //reuse/overwrite the view passed assuming it is not null
          if( convertView == null ) {
              // A header is inflated only when no view is passed in for reuse.
              LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              convertView = inflater.inflate( R.layout.contacts_row_header, null );
          }

          TextView title = (TextView)convertView.findViewById(R.id.title);
          // When there are no titles the title is null and the header shows empty text.
          title.setText( getRowTitle(section) );
         
          return convertView;
     }
 	
}
