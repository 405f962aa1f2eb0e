/*
 * Opens the group card screen for one contact group when its view is clicked, using the contacts
 * fragment's host activity as context.
 */
package com.meldevo.beam;

import android.view.View;

class GroupCardClickListener implements View.OnClickListener {
	final ContactsFragment screen;
	private final int groupId;
	
	public GroupCardClickListener(ContactsFragment screen , int groupId) {
		this.screen = screen;
		this.groupId =groupId;
	}	
	
	@Override
	public void onClick(View v) {		
		//Launch Contact List Group Card Screen
		ContactGroupCardActivity.start(screen.getActivity(),groupId);		
	}
}
