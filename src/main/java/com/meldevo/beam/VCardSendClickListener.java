/*
 * Loads the vCards from the owner's file and opens the vCard editor for a result from the current
 * activity, passing 99. Errors from loading or opening are printed, and the click does nothing
 * more.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.VCardUtils;

class VCardSendClickListener implements View.OnClickListener {
    
    MediaPreviewFragment owner;
    
    VCardSendClickListener(MediaPreviewFragment owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View view) {
        try {
            VCardViewActivity.openEditorForResult(UIController.getCurrentActivity(), VCardUtils.loadCards(owner.filePath), owner.filePath, 99);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
