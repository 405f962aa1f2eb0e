/*
 * Binds Contact objects to contact-list rows and supplies each item's index letter through
 * getLetterForItem. Each row shows the resolved buddy name, a blocked marker, an avatar, and a
 * right-side badge chosen by presence kind and by RCS and CoolVoice membership. Avatars come from
 * the app-wide AvatarCache when present; otherwise they are loaded and added to it. The blocked
 * list is copied from the messaging service once in the constructor, so blocks made later show
 * only in a new adapter.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;

import java.util.ArrayList;
import java.util.HashMap;

import oblafen.buddylist.Buddy;
import oblafen.config.AppSettings;

public class ContactsAdapter extends AlphaBetaArrayAdapter
{
	/**
	 * True when presence is disabled in the config. It picks contacts_row and turns on the
	 * presence refresh and arrow badge.
	 */
	boolean presenceMode;
	/**
	 * Both maps are keyed by contact uid, and only their keys are checked.
	 */
	private final HashMap rcsMap;
	private final HashMap coolVoiceMap;
	private final ArrayList blockedList;
	
	@Override
	public char getLetterForItem(Object item)
	{
		return getSortKey((Contact)item);
	}
	
	public ContactsAdapter(Context context, int textiewResId, ArrayList objects, int flags, HashMap rcsMap, HashMap coolVoiceMap)
	{
		super(context, textiewResId, objects, flags);
		this.presenceMode = !(BeamApp.getConfig().presenceEnabled);
		
		this.rcsMap = rcsMap;
		this.coolVoiceMap = coolVoiceMap;
		
		this.blockedList = new ArrayList();
		String[] blockedUris = OblafenController.getInstance().getMessagingService().getBlockedList();
		
		for(String uri:blockedUris)
		{
			blockedList.add(uri);
		}
	}
	
	/**
	 * Takes the first character of the presence-resolved name when presence is enabled, else of
	 * displayName. A null or empty name gives '@'.
	 */
	public char getSortKey(Contact contact)
	{
		AppSettings config = BeamApp.getConfig();
		String sortKey = null;
		
		if((config != null) && (config.presenceEnabled))
			sortKey = StyleHelper.resolveBuddyName(ContactHelper.getBuddyForContact(contact), contact.displayName, getContext().getString(R.string.contact_unknown));
		else
			sortKey = contact.displayName;
		
		return ((sortKey != null) && (sortKey.length() > 0)) ? sortKey.charAt(0) : '@';
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = convertView;
        
		// Rows have no holder, so every bind looks up its child views again.
		if(rowView == null)
        {
			if(presenceMode)
			{
				rowView = inflater.inflate(R.layout.contacts_row, null);
			}
			else
			{
				rowView = inflater.inflate(R.layout.contacts_row_no_presence, null);
			}
        }
		
		Contact contact = (Contact)getItem(position);
		Buddy presenceInfo = ContactHelper.getBuddyForContact(contact);
		Log.logDebug("ContactsScreen: contact.displayName=", contact.displayName, ", presenceInfo.displayName=", presenceInfo.presenceDisplayName);

		if(presenceMode)
		{
			TimeFormatter.refreshContactRow(null, rowView, presenceInfo, contact, true);
			
			setIconVisible(presenceInfo.snsMask[0], (ImageView)rowView.findViewById(R.id.contact_row_f_icon));
			setIconVisible(presenceInfo.snsMask[1], (ImageView)rowView.findViewById(R.id.contact_row_g_icon));
			setIconVisible(presenceInfo.snsMask[2], (ImageView)rowView.findViewById(R.id.contact_row_t_icon));
			TextView nameText = (TextView)rowView.findViewById(R.id.contact_row_name);
		}
		
		ImageView avatarIV = (ImageView)rowView.findViewById(R.id.contact_row_avatar);
		
		TextView nameTV = (TextView)rowView.findViewById(R.id.contact_row_name);
		nameTV.setText(StyleHelper.resolveBuddyName(presenceInfo, contact.displayName, getContext().getString(R.string.contact_unknown)));
		nameTV.setCompoundDrawablePadding(0);
		// Clears compound drawables left on a recycled row before showBlockedIndicator runs for
		// this contact.
		nameTV.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0); //clear compound images
		
		// show blocked image if this contact is blocked
		TimeFormatter.showBlockedIndicator(getContext(), blockedList, nameTV, contact);
		
		if(avatarIV != null)
		{
			AvatarWrapper aWrapper = null;
			AvatarCache cache = BeamApp.getAvatarCache();
			
			if(cache != null)
			{
				aWrapper = cache.getAvatar(contact.uid);
			}
			
			if(aWrapper == null)
			{
				aWrapper = new AvatarWrapper();
				aWrapper.uid = contact.uid;
				
				// If loading throws, the bitmap stays null and the default profile drawable is
				// used instead.
				try
				{
					aWrapper.bitmap = UIController.getContactRecordAvatar(contact, 1);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				// Only the fallback sets a type. The display below decides by whether bitmap is
				// null, not by type.
				if(aWrapper.bitmap == null)
				{
					aWrapper.resourceId = R.drawable.contacts_icon_profile_black;
					aWrapper.type = 5;
				}
				
				if(cache != null)
				{
					cache.putAvatar(aWrapper);
				}
			}
			
			if(aWrapper.bitmap == null)
			{
				avatarIV.setImageResource(aWrapper.resourceId);
			}
			else
			{
				avatarIV.setImageBitmap(aWrapper.bitmap);
			}
		}
		
		ImageView badge = (ImageView)rowView.findViewById(R.id.contact_row_badge_icon);
		boolean isRCS = rcsMap.containsKey(contact.uid);
		boolean isCoolVoiceEnabled = TimeFormatter.isCoolVoiceEnabled();
		boolean canCoolVoice = (isCoolVoiceEnabled && coolVoiceMap.containsKey(contact.uid));
		
		// Badge priority: the VIP mark for kind 0, then the RCS or CoolVoice icon, then the arrow
		// (presenceMode only), else hidden.
		if(!presenceMode && presenceInfo!=null && presenceInfo.kind == 0)
		{
			badge.setImageResource(R.drawable.icon_vip_markup);
			badge.setVisibility(View.VISIBLE);
			badge.setPadding(0, 0, 20, 0); // padding the vip icon closer to the right edge
		}
		else if(isRCS || canCoolVoice)
		{
			// The volte variant always uses its own icon. Otherwise RCS plus CoolVoice gives the
			// combined icon, CoolVoice alone gives the CoolVoice icon, and RCS alone gives the RCS
			// icon.
			int resId = "beammeto_volte".equals(BeamApp.getConfig().appVariant) ? R.drawable.icon_volte_beta
				: ((isRCS) && (canCoolVoice)) ? R.drawable.icon_contacts_coolvoice_rcse
				    : (canCoolVoice) ? R.drawable.icon_contacts_coolvoice
                      : R.drawable.icon_rcse_contacts;
			badge.setImageResource(resId);
			badge.setVisibility(View.VISIBLE);
			badge.setPadding(0, 0, 20, 0); // padding the icon closer to the right edge
		}
		else
		{
			if(presenceMode)
			{
				badge.setImageResource(R.drawable.contacts_row_arrow_down);
				badge.setVisibility(View.VISIBLE);
				badge.setPadding(0, 0, 20, 0); // padding the icon closer to the right edge
			}
			else
			{
				badge.setVisibility(View.GONE);
			}
		}	
		
		return rowView;
	}
	
	public static void setIconVisible(int mask, ImageView view)
	{
		if(view == null)
			return;
		if(mask == 2)
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.GONE);
	}
}
