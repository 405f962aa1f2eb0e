/*
 * Dialog with four checkboxes and Cancel and Update buttons, all routed to one click handler.
 * updateCheckboxStates keeps the import side and the publish side exclusive: any checked import
 * box disables both publish boxes, and the reverse. onCreate must bind all four box fields before
 * updateCheckboxStates and applyIconLabels run, because both dereference them. Update dismisses
 * the dialog and calls publishStep(0) on the owning fragment.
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

class PublishingDialog extends Dialog implements android.view.View.OnClickListener
  {
    /**
     * This and the other three box fields stay null until onCreate binds them from the layout.
     */
    CheckBox importPhotoBox;
    CheckBox importMessageBox;
    CheckBox publishMessageBox;
    CheckBox publishPhotoBox;
    /**
     * The fragment that supplies the label strings and receives publishStep(0) when Update is
     * clicked.
     */
    final ProfileSocialFragment owner;

    public PublishingDialog(ProfileSocialFragment fragment, Context context)
    {
        super(context, R.style.Theme_DialogNoTitle);
        owner = fragment;
    }

    // Replaces the "x" placeholder in each label with the matching icon
    private void applyIconLabels()
    {
        SpannableStringBuilder publishPhotoLabel = new SpannableStringBuilder(owner.getString(R.string.profile_my_fb_publish_photo));
        // Each label string must contain an "x". Without one, indexOf returns -1 and setSpan
        // throws. Only the first "x" is replaced.
        int i = publishPhotoLabel.toString().indexOf("x");
        publishPhotoLabel.setSpan(new ImageSpan(getContext(), R.drawable.joyn_sn_ico), i, 1 + i, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        publishPhotoBox.setText(publishPhotoLabel, TextView.BufferType.SPANNABLE);
        SpannableStringBuilder publishMessageLabel = new SpannableStringBuilder(owner.getString(R.string.profile_my_fb_publish_message));
        int j = publishMessageLabel.toString().indexOf("x");
        publishMessageLabel.setSpan(new ImageSpan(getContext(), R.drawable.joyn_sn_ico), j, 1 + j, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        publishMessageBox.setText(publishMessageLabel, TextView.BufferType.SPANNABLE);
        SpannableStringBuilder importPhotoLabel = new SpannableStringBuilder(owner.getString(R.string.profile_my_fb_import_photo));
        int k = importPhotoLabel.toString().indexOf("x");
        importPhotoLabel.setSpan(new ImageSpan(getContext(), R.drawable.facebook_icon), k, 1 + k, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        importPhotoBox.setText(importPhotoLabel, TextView.BufferType.SPANNABLE);
        SpannableStringBuilder importMessageLabel = new SpannableStringBuilder(owner.getString(R.string.profile_my_fb_import_message));
        int l = importMessageLabel.toString().indexOf("x");
        importMessageLabel.setSpan(new ImageSpan(getContext(), R.drawable.facebook_icon), l, 1 + l, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        importMessageBox.setText(importMessageLabel, TextView.BufferType.SPANNABLE);
    }

    /**
     * Each box is enabled only while neither box on the opposite side is checked. For example,
     * with only import message checked, both publish boxes are disabled and both import boxes stay
     * enabled. If one box on each side is checked, all four end up disabled.
     */
    private void updateCheckboxStates()
    {
        boolean canPublishMessage;
        if(!importMessageBox.isChecked() && !importPhotoBox.isChecked())
            canPublishMessage = true;
        else
            canPublishMessage = false;
        publishMessageBox.setEnabled(canPublishMessage);
        boolean canPublishPhoto;
        if(!importMessageBox.isChecked() && !importPhotoBox.isChecked())
            canPublishPhoto = true;
        else
            canPublishPhoto = false;
        publishPhotoBox.setEnabled(canPublishPhoto);
        boolean canImportMessage;
        if(!publishMessageBox.isChecked() && !publishPhotoBox.isChecked())
            canImportMessage = true;
        else
            canImportMessage = false;
        importMessageBox.setEnabled(canImportMessage);
        // Same rule as canImportMessage, written as a nested test.
        boolean canImportPhoto = false;
        if (!publishMessageBox.isChecked())
        {
          boolean publishPhotoChecked = publishPhotoBox.isChecked();
          canImportPhoto = false;
          if (!publishPhotoChecked)
            canImportPhoto = true;
        }
        importPhotoBox.setEnabled(canImportPhoto);
    }

    /**
     * One handler serves the two buttons and the four checkboxes. For a checkbox, the platform has
     * already toggled it, so only the enabled states need recomputing.
     */
    public void onClick(View view)
    {
        int i = view.getId();
        if(i == R.id.btn_cancel)
            dismiss();
        else if(i == R.id.btn_update)
        {
            dismiss();
            owner.publishStep(0);
        }
        // This also runs after Cancel or Update, when the dialog is already dismissed. It only
        // touches the checkbox views.
        updateCheckboxStates();
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.publishing_dialog);
        importMessageBox = (CheckBox)findViewById(R.id.import_message_checkbox);
        importPhotoBox = (CheckBox)findViewById(R.id.import_photo_checkbox);
        publishMessageBox = (CheckBox)findViewById(R.id.publish_message_checkbox);
        publishPhotoBox = (CheckBox)findViewById(R.id.publish_photo_checkbox);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_update).setOnClickListener(this);
        importMessageBox.setOnClickListener(this);
        importPhotoBox.setOnClickListener(this);
        publishMessageBox.setOnClickListener(this);
        publishPhotoBox.setOnClickListener(this);
        // Run once at creation so the enabled states match the checked states the layout starts
        // with.
        updateCheckboxStates();
        // Replaces the plain layout labels with spannable text carrying the icons. It runs after
        // the boxes are bound, because it calls setText on each one.
        applyIconLabels();
    }

    
}
