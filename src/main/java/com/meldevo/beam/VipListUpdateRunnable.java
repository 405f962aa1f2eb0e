/*
 * Runs on the UI thread to install a freshly built VIP list: it does nothing if the fragment has
 * no view, shows the configured VIP limit when that feature is on, then replaces the fragment's
 * adapter with a new ContactsAdapter2 over the given contacts and the fragment's uri and id maps.
 */
package com.meldevo.beam;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.SafeRunnable;

import java.util.ArrayList;

class VipListUpdateRunnable extends SafeRunnable {
    final ArrayList contacts;
    final VipListRefreshTask task;

    VipListUpdateRunnable(VipListRefreshTask task, ArrayList contacts) {
        super();
        this.task = task;
        this.contacts = contacts;
    }

    @Override
    public void doRun() {
    	View view = task.contactsScreen.getView();
    	if( view == null )
    		return;

    	if (VipContactsFragment.vipLimitEnabled) {
    		// MaxVipContacts falls back to 10 when not configured.
    		int maxContact = OblafenController.getInstance().getIntegerConfig( "MaxVipContacts", 10 );
    		TextView text = (TextView)view.findViewById( R.id.vip_max_number );
    		text.setText( task.contactsScreen.getString( R.string.vip_contact_vip_status_desc, maxContact ) );
    	}

    	DisplayMetrics outMetrics = new DisplayMetrics ();
		task.contactsScreen.adapter = new ContactsAdapter2(task.contactsScreen.getActivity(), R.layout.contacts_row, contacts, outMetrics.widthPixels, task.contactsScreen.uriMap, task.contactsScreen.idMap );	
		
		task.contactsScreen.getListView().setAdapter( task.contactsScreen.adapter );
    	
    }
}
