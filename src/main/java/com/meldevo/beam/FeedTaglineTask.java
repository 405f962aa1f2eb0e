/*
 * On the UI thread, copies the message from the received Facebook content into the profile's
 * tagline field, then publishes straight away.
 */
package com.meldevo.beam;

import com.meldevo.facebook.tool.FaceBookContent;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class FeedTaglineTask extends SafeRunnable {
    final FacebookFeedCallback task;
    final FaceBookContent content;

    FeedTaglineTask(FacebookFeedCallback facebookFeedCallback, FaceBookContent faceBookContent) {
        this.task = facebookFeedCallback;
        this.content = faceBookContent;
    }

    @Override
    public void doRun() {
        Log.log("ProfileVcardSocialScreen: ImportFeedFromFBCallBack: tagline = ", this.content.message);
        // Set first, so the tagline field already holds the message when publishNow runs.
        task.screen.taglineEdit.setText(this.content.message);
        task.screen.publishNow();
    }
}
