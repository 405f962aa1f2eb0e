/*
 * Click listener that parses the stored vCard id and opens the vCard editor on the current
 * activity with both the parsed card and the raw id. Parse or open failures are printed, not
 * thrown.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.VCardUtils;

class VCardOpenClickListener implements View.OnClickListener
{
    final CameraIntegrationActivity activity;

    final String vCardId;

    VCardOpenClickListener(CameraIntegrationActivity activity, String vCardId)
    {
        this.activity = activity;
        this.vCardId = vCardId;
    }

    @Override
    public void onClick(View view)
    {
        try {
            VCardViewActivity.openEditor(UIController.getCurrentActivity(), VCardUtils.parseVCard(vCardId), vCardId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
