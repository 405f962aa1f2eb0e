/*
 * Handles a choice from the new-contact options list by comparing the clicked item's text with two
 * string resources. The first starts adding the contact for the stored uri; the second opens a
 * contact picker.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.DialogInterface;

import oblafen.Uri;

final class ContactOptionClickListener implements
      DialogInterface.OnClickListener {

      final  CharSequence[] items;
      final Activity activity;
      final com.meldevo.portal.controllers.Contact controller;
      final Uri uri;

   ContactOptionClickListener(CharSequence[] items, Activity activity, com.meldevo.portal.controllers.Contact controller, Uri uri) {
      this.items = items;
      this.activity = activity;
      this.controller = controller;
      this.uri = uri;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Items are matched by text, not position, so the items array must hold the exact strings of
      // chat_new_contact_item1 and chat_new_contact_item2; any other item does nothing here.
      if (items[which].equals(activity.getString(R.string.chat_new_contact_item1))) {
         dialog.cancel();
         
         TimeFormatter.startAddContact(activity, controller, uri);
      } else if (items[which].equals(activity.getString(R.string.chat_new_contact_item2))) {
         dialog.cancel();
         TimeFormatter.openContactPicker(activity);
      }
   }
}
