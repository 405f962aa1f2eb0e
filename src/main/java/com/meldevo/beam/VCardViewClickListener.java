/*
 * Loads the vCards from the owner's file and opens them in the vCard editor from the current
 * activity, without asking for a result. Errors are only printed.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.VCardUtils;

class VCardViewClickListener implements View.OnClickListener {
    
    MediaPreviewFragment owner;
    
    VCardViewClickListener(MediaPreviewFragment owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View view) {
        try {
            VCardViewActivity.openEditor(UIController.getCurrentActivity(), VCardUtils.loadCards(owner.filePath), owner.filePath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
