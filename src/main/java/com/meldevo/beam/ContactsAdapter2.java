/*
 * Binds VipContact items into contact rows for an alphabetised list whose index letter comes from
 * getSortLetter. The blocked list, the presence flag and VIP mode are read once in the constructor
 * and used for every row afterwards. getView resolves a Buddy for each contact, fills in the name
 * and blocked marker, takes the avatar from the cache or loads and caches one synchronously, and
 * picks a trailing badge: VIP, RCS/CoolVoice, a down arrow or none. The two maps passed in are
 * keyed by contact uid and only decide that badge.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.AlphaBetaArrayAdapter;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;

import java.util.ArrayList;
import java.util.HashMap;

import oblafen.buddylist.Buddy;
import oblafen.config.AppSettings;

class ContactsAdapter2 extends AlphaBetaArrayAdapter
{	
    /**
     * Keyed by contact uid; membership adds the RCS badge.
     */
    private final HashMap rcsContacts;
    /**
     * Keyed by contact uid; membership counts only while CoolVoice is enabled globally.
     */
    private final HashMap coolVoiceContacts;
    /**
     * Copy of the messaging service's blocked entries taken at construction.
     */
    private final ArrayList blockedList;
    /**
     * With presence shown, buddies of kind 0 get the VIP badge instead of the RCS or CoolVoice
     * icon.
     */
    boolean vipMode;
    boolean presenceHidden;
    
    @Override
	public char getLetterForItem(Object item) {
		// Every item in this adapter must be a VipContact.
		return getSortLetter( (VipContact)item  );
	}

    public ContactsAdapter2(Context context, int textViewResourceId,
            ArrayList contacts, int columnWidth, HashMap uriMap, HashMap idMap
            ) {
        super(context, textViewResourceId, contacts, columnWidth );
       
        presenceHidden = BeamApp.getConfig().presenceEnabled !=true;
        rcsContacts = uriMap;
        coolVoiceContacts = idMap;
        
        blockedList = new ArrayList();
		// getBlockedList must return a non-null array; each entry is copied into blockedList.
		String[] items = OblafenController.getInstance().getMessagingService().getBlockedList();
		for(String item: items) {
			blockedList.add(item);
		}
        
        vipMode = OblafenController.isRcs4PresenceMode();
    }

     /**
      * With presence on, the letter comes from the resolved buddy name, otherwise from the display
      * name; a null or empty name sorts under '@', e.g. "" gives '@' and "Zoe" gives 'Z', with
      * case kept as is.
      */
     public char getSortLetter(VipContact contact) {
        
    	AppSettings settings = BeamApp.getConfig();
    	String name = null;
    	if( settings != null && settings.presenceEnabled == true ) {
            name = StyleHelper.resolveBuddyName( ContactHelper.getBuddyForContact(contact.contact), contact.contact.displayName, getContext().getString(R.string.contact_unknown) );
    	}
        else
            name = contact.contact.displayName;
        
        if( name == null || name.length() <= 0 ) {
        	//use "@" when there is no name
    		return '@';
        }
        
        return (name.charAt(0));
     }

     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
    	    	 
    	 //reuse/overwrite the view passed assuming it is not null
         LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // Only a null convertView is inflated; a recycled view is assumed to have the same
         // layout, which holds because presenceHidden is fixed for the adapter.
         if (convertView == null) {         
  			if(!presenceHidden) {
  	             convertView = inflater.inflate(R.layout.contacts_row, null);
  			} else {
  				convertView = inflater.inflate(R.layout.contacts_row_no_presence, null);
  			}
  			
         }
         
         // The item's contact is read without checks, so each VipContact must carry a non-null
         // contact.
         VipContact contact = (VipContact)getItem(position);

         Buddy buddy = ContactHelper.getBuddyForContact(contact.contact);
         
         Log.logDebug("ContactsScreen: contact.displayName=", contact.contact.displayName, ", presenceInfo.displayName=", buddy.presenceDisplayName);
         
         // The presence refresh and social-network icons apply only to the presence layout.
         if (!presenceHidden) {
        	 TimeFormatter.refreshContactRow(null,convertView,buddy,contact.contact, true);

        	 setSnsIconVisible(buddy.snsMask[0], (ImageView)convertView.findViewById(R.id.contact_row_f_icon));
        	 setSnsIconVisible(buddy.snsMask[1], (ImageView)convertView.findViewById(R.id.contact_row_g_icon));
        	 setSnsIconVisible(buddy.snsMask[2], (ImageView)convertView.findViewById(R.id.contact_row_t_icon));
        	 
        	 TextView tv = (TextView)convertView.findViewById(R.id.contact_row_name);
         }

 		//setting avatar
 		ImageView avatar = (ImageView)convertView.findViewById(R.id.contact_row_avatar);

 		// setting text name
         TextView name  = (TextView)convertView.findViewById(R.id.contact_row_name);
         // The name is set on every bind and its compound drawables cleared, so a recycled row
         // starts without icons before the blocked indicator is applied.
         name.setText( StyleHelper.resolveBuddyName(buddy, contact.contact.displayName, getContext().getString(R.string.contact_unknown))  );
         name.setCompoundDrawablePadding(0);
         name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // format blocked user indicator
        TimeFormatter.showBlockedIndicator(getContext(), blockedList, name, contact.contact );
   		    	       
        if (avatar != null) {
        	AvatarWrapper avatarWrapper;
		    AvatarCache cache = BeamApp.getAvatarCache();
		    if( cache != null )
                avatarWrapper = cache.getAvatar(contact.contact.uid);
            else
                avatarWrapper = null;
            
            // On a miss the avatar is loaded synchronously on the UI thread; a failed or empty
            // load is cached as the profile placeholder with type 5, so the same contact is not
            // loaded again.
            if( avatarWrapper == null ) {
                avatarWrapper = new AvatarWrapper();
                avatarWrapper.uid = contact.contact.uid;
                
                try {
                    avatarWrapper.bitmap = UIController.getContactRecordAvatar( contact.contact, 1 );
                } catch( Exception e1 ) {
                    e1.printStackTrace();
                }
                
                if( avatarWrapper.bitmap == null ) {
                    avatarWrapper.resourceId = R.drawable.contacts_icon_profile_black;
                    avatarWrapper.type = 5;
                }
                
                if( cache != null )
                	cache.putAvatar(avatarWrapper);
            }
            
            // A wrapper without a bitmap shows its stored resourceId.
            if( avatarWrapper.bitmap == null )
                avatar.setImageResource( avatarWrapper.resourceId );
            else
                avatar.setImageBitmap( avatarWrapper.bitmap );

        }
        
        ImageView rcsIcon  = (ImageView)convertView.findViewById(R.id.contact_row_badge_icon);
        boolean isRCS = rcsContacts.containsKey( contact.contact.uid);
        boolean isCoolVoice = TimeFormatter.isCoolVoiceEnabled() && coolVoiceContacts.containsKey( contact.contact.uid );
       
        //show vip badge instead of rcs/coolvoice icon for buddies in vip mode
        if( vipMode && !presenceHidden && buddy != null && buddy.kind == 0 ) {
            rcsIcon.setImageResource(R.drawable.icon_vip_markup);
            rcsIcon.setVisibility(View.VISIBLE);
        	rcsIcon.setPadding(0, 0, 20, 0);
        } else {
	        if( isRCS || isCoolVoice ) {
	        	// For this brand any RCS or CoolVoice contact gets one shared icon; otherwise both
	        	// give the combined icon, CoolVoice alone its own icon, and RCS alone the RCS
	        	// icon.
	        	if("beammeto_volte".equals(BeamApp.getConfig().brand)){
	        		rcsIcon.setImageResource(R.drawable.icon_volte_beta);
	        	} else
	        	rcsIcon.setImageResource( (isRCS && isCoolVoice) ? R.drawable.icon_contacts_coolvoice_rcse : (isCoolVoice) ?  R.drawable.icon_contacts_coolvoice:
	        		R.drawable.icon_rcse_contacts );
	        	rcsIcon.setVisibility(View.VISIBLE);
	        	rcsIcon.setPadding(0, 0, 20, 0);
	        } else {
	        	// With presence shown the badge slot hides; in the no-presence layout a down arrow
	        	// fills it, with the same 20-pixel right padding as the badges.
	        	if (!presenceHidden)
	        		rcsIcon.setVisibility(View.GONE);
	        	else {
	        		rcsIcon.setImageResource(R.drawable.contacts_row_arrow_down);
	        		rcsIcon.setVisibility(View.VISIBLE);
	            	rcsIcon.setPadding(0, 0, 20, 0);
	        	}
	        	 
	        }
        }

         return convertView;
     }   

    /**
     * Only flag value 2 shows the icon; a null view, from a layout without that icon, is ignored.
     */
    public static void setSnsIconVisible(int flag, ImageView snsIcon) {
        if (snsIcon != null) {
            if (flag == 2)
           	 snsIcon.setVisibility(View.VISIBLE);
            else
           	 snsIcon.setVisibility(View.GONE);
        }
    } 
    
}
