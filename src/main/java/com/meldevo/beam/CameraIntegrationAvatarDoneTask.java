/*
 * Runs after an avatar attempt ends and cancels the activity's progress dialog first in both
 * outcomes. On success it opens the home pager on the profile tab and finishes the integration
 * activity; on failure it shows an error message and leaves the activity open.
 */
package com.meldevo.beam;

import android.content.Intent;

import com.meldevo.beam.views.PagerTab.PagerTabType;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.SafeRunnable;

class CameraIntegrationAvatarDoneTask extends SafeRunnable
{
    final CameraIntegrationAvatarTask parentTask;
    final boolean success;

    CameraIntegrationAvatarDoneTask(CameraIntegrationAvatarTask parentTask, boolean success)
    {
        this.parentTask = parentTask;
        this.success = success;
    }

    @Override
    public void doRun()
    {
        parentTask.activity.progressDialog.cancel();
        if (success) {
            Intent intent = new Intent(parentTask.activity, HomeActivityPager.class);
            intent.putExtra("EXTRA_TAB", PagerTabType.TAB_PROFILE);
            parentTask.activity.startActivity(intent);
            // Finishing after startActivity removes the integration screen so back does not return
            // to it.
            parentTask.activity.finish();
        } else {
            UIController.showMessage(parentTask.activity.getString(R.string.dialog_error), parentTask.activity.getString(R.string.camera_integration_avatar_failed));
        }
    }
}
