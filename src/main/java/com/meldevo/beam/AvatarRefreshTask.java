/*
 * Refreshes one contact row in the VIP dialog on the UI thread. The avatar comes from the shared
 * avatar cache, or is built and cached on a miss. Presence comes from the buddy list, or from a
 * minimal Buddy, and then the row is redrawn.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import oblafen.buddylist.Buddy;

class AvatarRefreshTask extends SafeRunnable {
  final BuddyRefreshTimerTask timerTask;
  final View view;
  final VipDialogFragment dialogFragment;
  
  AvatarRefreshTask(BuddyRefreshTimerTask timerTask, View view,
      VipDialogFragment dialogFragment) {
    this.timerTask = timerTask;
    this.view = view;
    this.dialogFragment = dialogFragment;
  }

  @Override
  public void doRun() {
    Context context = view.getContext();
    Contact contact = ContactHelper.getContactByUri(
      context.getContentResolver(), dialogFragment.uri);
    
    ImageView avatarView = (ImageView) view.findViewById(R.id.contact_row_avatar);
    AvatarWrapper wrapper = BeamApp.getAvatarCache().getAvatar(contact.uid);
    // On a cache miss the wrapper is filled from the contact record. With no record bitmap it gets
    // the default avatar id and state 5. It is cached either way, so later refreshes skip this
    // lookup.
    if (wrapper == null) {
      wrapper = new AvatarWrapper();
      wrapper.uid = contact.uid;
  
      wrapper.bitmap = UIController.getContactRecordAvatar(contact, 1);
      if(wrapper.bitmap == null) {
          wrapper.resourceId = UIController.getDefaultAvatarId(1); 
          wrapper.state = 5;
      }
      
      BeamApp.getAvatarCache().putAvatar(wrapper);
    }
    
    // A wrapper without a bitmap shows avatar_default_comm here, whatever resourceId it holds.
    if (wrapper.bitmap == null) {
      avatarView.setImageResource(R.drawable.avatar_default_comm);
    }
    else {
      avatarView.setImageBitmap(wrapper.bitmap);
    }

    Buddy buddy = timerTask.getPresenceInfo(context, contact);
    // When no buddy matches, a Buddy keyed and addressed by the contact uid and carrying its
    // display name lets the row still be drawn.
    if (buddy == null) {
      Log.logDebug("VIPDialogFragment: refreshBuddyInfo: no presence info found");
      buddy = new Buddy(contact.uid);
      buddy.setUri(contact.uid);
      buddy.setDisplayName(contact.displayName);
    }
    TimeFormatter.refreshContactRow(dialogFragment.getActivity(), null, buddy, contact, false);
  }
}
