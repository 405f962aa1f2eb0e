/*
 * Dialog where the user picks Facebook import and publish options for the profile. onCreate looks
 * up the four checkboxes and routes every click, on buttons and checkboxes alike, through onClick.
 * After each click, the publish and import groups are re-enabled or disabled so that only one
 * group can be active. Confirming the dialog dismisses it and starts step 0 of the activity's
 * publish flow.
 */
package com.meldevo.beam;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Dialog for managing importing from and publishing to Facebook from Beam
 *
 */
class PublishOptionsDialog extends Dialog implements View.OnClickListener {
  /**
   * The four checkbox fields stay null until onCreate runs. The helper methods read them, so they
   * must not be called earlier.
   */
  CheckBox publishPhotoCheckBox;
  CheckBox publishMessageCheckBox;
  CheckBox importPhotoCheckBox;
  CheckBox importMessageCheckBox;
  /**
   * The owning profile activity, which supplies label strings and receives the publish request.
   */
  final ProfileActivity activity;

  public PublishOptionsDialog(ProfileActivity activity, Context context) {
    super(context, R.style.Theme_DialogNoTitle);
    this.activity = activity;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.publishing_dialog);
    // The checkboxes are found before listeners are attached and before updateEnabledStates reads
    // them.
    importMessageCheckBox = (CheckBox)findViewById(R.id.import_message_checkbox);
    importPhotoCheckBox = (CheckBox)findViewById(R.id.import_photo_checkbox);
    publishMessageCheckBox = (CheckBox)findViewById(R.id.publish_message_checkbox);
    publishPhotoCheckBox = (CheckBox)findViewById(R.id.publish_photo_checkbox);

    findViewById(R.id.btn_cancel).setOnClickListener(this);
    findViewById(R.id.btn_update).setOnClickListener(this);

    importMessageCheckBox.setOnClickListener(this);
    importPhotoCheckBox.setOnClickListener(this);
    publishMessageCheckBox.setOnClickListener(this);
    publishPhotoCheckBox.setOnClickListener(this);

    // This sets the initial enabled states from the layout's default checked states.
    updateEnabledStates();

    setCheckBoxTexts();
  }

  /**
   * Cancel only dismisses. Update dismisses and then calls publishStep(0). A checkbox click
   * changes neither, but every click ends by re-applying the enabled rules.
   */
  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.btn_cancel) {
      dismiss();
    } else if (id == R.id.btn_update) {
      dismiss();
      activity.publishStep(0);
    }

    updateEnabledStates();
  }

  /**
   * In each label, the first "x" is covered by an image span from index to index+1, so that single
   * character shows as an icon. Publish labels use the joyn icon and import labels use the
   * Facebook icon.
   */
  private void setCheckBoxTexts() {
    /*
     * Following code replaces the "x" in each label with an icon.
     */

    SpannableStringBuilder ssb = new SpannableStringBuilder(
        activity.getString(R.string.profile_my_fb_publish_photo));
    // indexOf gives the first "x" only. For example, in "Share x photo" the index is 6, so the
    // span covers characters 6 to 7.
    int index = ssb.toString().indexOf("x");
    ssb.setSpan(new ImageSpan(getContext(), R.drawable.joyn_sn_ico), index, index + 1,
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    publishPhotoCheckBox.setText(ssb, TextView.BufferType.SPANNABLE);

    ssb = new SpannableStringBuilder(activity.getString(R.string.profile_my_fb_publish_message));
    index = ssb.toString().indexOf("x");
    ssb.setSpan(new ImageSpan(getContext(), R.drawable.joyn_sn_ico), index, index + 1,
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    publishMessageCheckBox.setText(ssb, TextView.BufferType.SPANNABLE);

    ssb = new SpannableStringBuilder(activity.getString(R.string.profile_my_fb_import_photo));
    index = ssb.toString().indexOf("x");
    ssb.setSpan(new ImageSpan(getContext(), R.drawable.facebook_icon), index, index + 1,
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    importPhotoCheckBox.setText(ssb, TextView.BufferType.SPANNABLE);

    ssb = new SpannableStringBuilder(activity.getString(R.string.profile_my_fb_import_message));
    index = ssb.toString().indexOf("x");
    ssb.setSpan(new ImageSpan(getContext(), R.drawable.facebook_icon), index, index + 1,
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    importMessageCheckBox.setText(ssb, TextView.BufferType.SPANNABLE);
  }

  /**
   * Worked case: checking import photo disables both publish boxes. Unchecking it, with import
   * message also unchecked, enables them again. The import boxes are handled the same way by the
   * publish boxes.
   */
  private void updateEnabledStates() {
    /*
     * publish related check boxes can't be selected if some of import related check boxes are selected and vice versa
     */
    publishMessageCheckBox
        .setEnabled(!importMessageCheckBox.isChecked() && !importPhotoCheckBox.isChecked());
    publishPhotoCheckBox
        .setEnabled(!importMessageCheckBox.isChecked() && !importPhotoCheckBox.isChecked());
    importMessageCheckBox
        .setEnabled(!publishMessageCheckBox.isChecked() && !publishPhotoCheckBox.isChecked());
    importPhotoCheckBox
        .setEnabled(!publishMessageCheckBox.isChecked() && !publishPhotoCheckBox.isChecked());
  }
}
