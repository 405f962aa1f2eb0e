/*
 * Multi-choice dialog handler that acts on the first tap as a single choice: it closes the dialog
 * and opens the block dialog for the tapped number.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class SelectPhoneNumberListener implements DialogInterface.OnMultiChoiceClickListener {
    final ContactCardFragment fragment;
    final String[] numberTypes;
    final CharSequence[] numberLabels;

    SelectPhoneNumberListener(ContactCardFragment fragment, String[] numberTypes, CharSequence[] numberLabels) {
        this.fragment = fragment;
        this.numberTypes = numberTypes;
        this.numberLabels = numberLabels;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        dialog.dismiss();
        // which indexes both arrays, so numberTypes and numberLabels must be parallel and equally
        // long.
        this.fragment.showBlockDialog(this.numberTypes[which], this.numberLabels[which].toString());
    }
}
