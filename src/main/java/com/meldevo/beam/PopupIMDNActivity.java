/*
 * Shows a dimmed, transparent popup with two mutually exclusive buttons that switch the
 * IMDN_ENABLED setting on or off. The stored value is read once while the views are built, kept in
 * imdnEnabled, and written back through SettingsStore as "1" or "0" on each button press. The
 * popup slides in during onStart. The close button plays the reverse slide, and that animation's
 * listener finishes the activity when it ends.
 */
package com.meldevo.beam;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.views.FinishActivityAnimationListener;
import com.meldevo.utils.Log;

import oblafen.config.SettingsStore;

public class PopupIMDNActivity extends OblafenActivity implements View.OnClickListener
{
	private ImageButton offCheckbox;
	private ImageButton onCheckbox;
	/**
	 * Source of both buttons' selected state; updateCheckBoxes copies it to the UI after every
	 * change.
	 */
	private boolean imdnEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// FLAG_DIM_BEHIND must be set for dimAmount to apply; 0.7 darkens the screen behind the
		// popup strongly while leaving it visible.
		lp.dimAmount = 0.7f;
		getWindow().setAttributes(lp);
		setContentView(R.layout.read_popup);

		initViews();
	}

	private void initViews()
	{
		findViewById(R.id.read_popup_close).setOnClickListener(this);

		offCheckbox = (ImageButton) findViewById(R.id.read_popup_off_checkbox);
		onCheckbox = (ImageButton) findViewById(R.id.read_popup_on_checkbox);

		onCheckbox.setOnClickListener(this);
		offCheckbox.setOnClickListener(this);

		// Get persisted IMDN setting and update UI
		imdnEnabled = SettingsStore.isSettingEqual(getContentResolver(), "IMDN_ENABLED", "1");
		updateCheckBoxes();
	}

	@Override
	public void onStart() {
		super.onStart();
		animatePopup(true);
	}

	// Animate popup showing or hiding
	private void animatePopup(boolean showing) {
		Animation anim;
		if (showing) {
			anim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_center);
		}
		else {
			anim = AnimationUtils.loadAnimation(this, R.anim.slide_center_bottom);
			// When hide animation is done finish the activity and remove it from view
			anim.setAnimationListener(new FinishActivityAnimationListener(this));
		}
		// Overrides any duration in the animation resources, so showing and hiding both take 420
		// ms.
		anim.setDuration(420);
		findViewById(R.id.read_popup_area).startAnimation(anim);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.read_popup_close) {
			animatePopup(false);
		}
		else if (id == R.id.read_popup_off_checkbox) {
			setImdnEnabled(false);
		}
		else if (id == R.id.read_popup_on_checkbox) {
			setImdnEnabled(true);
		}
	}

	/**
	 * Field, buttons and storage are updated in that order; pressing the button that is already
	 * selected still rewrites the same value.
	 */
	private void setImdnEnabled(boolean enabled) {
		imdnEnabled = enabled;
		updateCheckBoxes();
		saveImdnSetting();
	}

	// Update Checkbox selections
	private void updateCheckBoxes() {
		onCheckbox.setSelected(imdnEnabled);
		offCheckbox.setSelected(!imdnEnabled);
	}

	// Save the current IMDN setting
	private void saveImdnSetting() {
		String value = imdnEnabled? "1" : "0";
		// update the stored value
		int updatedRow = SettingsStore.updateSetting(getContentResolver(), "IMDN_ENABLED", value);
		// The returned count is only logged, not checked.
		Log.logDebug("PopupIMDNActivity: updatedRow=",updatedRow);
	}

	@Override
	public WindowType getWindowType()
	{
		return WindowType.TRANSPARENT;
	}
}
