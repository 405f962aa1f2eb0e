/*
 * Opens the contact card for the stored name when the dialog is clicked, passing the stored
 * context to ContactCardActivity.start; the dialog and which arguments are not used.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.DialogInterface;

final class ContactCardClickListener implements DialogInterface.OnClickListener {
      final Context context;
      final String name;
      ContactCardClickListener (Context context, String name) {
         this.context = context;
         this.name = name;
      }
      @Override
      public void onClick(DialogInterface dialog, int which) {
         ContactCardActivity.start(context, name);
      }
   }
