/*
 * Runs on the UI thread after FeedImportCallBack receives Facebook content. It puts the imported
 * message into the tagline field and asks the profile activity to save later.
 */
package com.meldevo.beam;

import android.widget.EditText;

import com.meldevo.facebook.tool.FaceBookContent;
import com.meldevo.utils.Log;

/**
 * Part 2 to Applying the tagline from Facebook
 *
 */
class TaglineApplier extends com.meldevo.utils.SafeRunnable {
  final FeedImportCallBack parent;
  final FaceBookContent content;

  TaglineApplier(FeedImportCallBack parent, FaceBookContent content) {
    this.parent = parent;
    this.content = content;
  }

  @Override
  public void doRun() {
    Log.log("ProfileActivity: ImportFeedFromFBCallBack: tagline = ", content.message);
    EditText tagline = (EditText)parent.activity.findViewById(R.id.profile_tagline_text_edit);
    // The tagline text is set before the delayed save, so that save sees the imported value.
    tagline.setText(content.message);
    parent.activity.saveProfileDelayed();
  }
}
