/*
 * Lets the user view and change VoLTE test settings: audio codecs, video codecs, published
 * capabilities and a test "response400" flag, all stored in OblafenController config.
 * refreshSettingsDisplay reads the config keys and writes summary texts; each button opens a
 * dialog backed by a listener class, and the response400 row toggles its key directly and
 * refreshes.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.OblafenController;

public class VolteSettingsActivity extends OblafenActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volte_settings);
		findViewById(R.id.bottom_bar_close_button).setOnClickListener(this);
		findViewById(R.id.settings_codec_btn).setOnClickListener(this);
		findViewById(R.id.settings_video_codec_btn).setOnClickListener(this);
		findViewById(R.id.settings_capabilities_btn).setOnClickListener(this);
		findViewById(R.id.setting_response400_btn).setOnClickListener(this);
		refreshSettingsDisplay();
	}

	/**
	 * Audio codecs enabled with value "1" are joined with ", ", so AMR and G711 on give "AMR,
	 * G711", and none on gives "None". The video list has no such fallback and stays empty.
	 */
	final void refreshSettingsDisplay() {
		findViewById(R.id.setting_capabilities_area).setVisibility(View.VISIBLE);
		findViewById(R.id.setting_video_codec_area).setVisibility(View.VISIBLE);
		findViewById(R.id.setting_codec_area).setVisibility(View.VISIBLE);
		findViewById(R.id.setting_response400_area).setVisibility(View.VISIBLE);

		StringBuilder buf = new StringBuilder(20);
		if (OblafenController.getInstance().isConfigEqual("Codec.AMR", "1")) {
			buf.append("AMR");
		}
		if (OblafenController.getInstance().isConfigEqual("Codec.AMRWB", "1")) {
			if (buf.length() > 0) {
				buf.append(", ");
			}
			buf.append("AMR-WB");
		}
		if (OblafenController.getInstance().isConfigEqual("Codec.G711", "1")) {
			if (buf.length() > 0) {
				buf.append(", ");
			}
			buf.append("G711");
		}
		if (buf.length() == 0) {
			buf.append("None");
		}

		((TextView) findViewById(R.id.settings_curr_codec_text)).setText(buf.toString());
		buf = new StringBuilder(20);
		if (OblafenController.getInstance().isConfigEqual("Codec.H263", "1")) {
			buf.append("H.263");
		}
		if (OblafenController.getInstance().isConfigEqual("Codec.H264", "1")) {
			if (buf.length() > 0) {
				buf.append(", ");
			}
			buf.append("H.264");
		}
		((TextView) findViewById(R.id.settings_curr_video_codec_text)).setText(buf.toString());

		// Only the exact value "HDVLVC" shows HD voice and video; anything else, including an
		// unset key, reads as opt-out.
		if (OblafenController.getInstance().isConfigEqual("VOLTE_PUBLICATION_SETTING", "HDVLVC")) {
			((TextView) findViewById(R.id.settings_curr_capabilities_text)).setText("HDV/LVC (HD Voice / LTE Video Calling)");
		} else {
			((TextView) findViewById(R.id.settings_curr_capabilities_text)).setText("None (Opt-out)");
		}

		// The literal comes first in equals, so an unset key counts as off.
		boolean isResponse400On = "1".equals(OblafenController.getInstance().getConfig("test.response400"));
		findViewById(R.id.setting_response400_checkbox).setSelected(isResponse400On);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.settings_codec_btn) {
			showAudioCodecDialog();
		} else if (id == R.id.settings_video_codec_btn) {
			showVideoCodecDialog();
		} else if (id == R.id.settings_capabilities_btn) {
			showCapabilitiesDialog();
		} else if (id == R.id.setting_response400_btn) {
			toggleResponse400();
		} else if (id == R.id.bottom_bar_close_button) {
			finish();
		}
	}

	private void toggleResponse400() {
		// Any value other than "1", including unset, counts as off, so toggling from it writes
		// "1".
		boolean isChecked = !"1".equals(OblafenController.getInstance().getConfig("test.response400"));
		OblafenController.getInstance().setSetting("test.response400", isChecked ? "1" : "0");
		refreshSettingsDisplay();
	}

	private void showAudioCodecDialog() {
		CharSequence[] items = new CharSequence[] { "AMR", "AMR-WB", "G711" };
		// The checks are seeded from the current config, in the same order as the items.
		boolean[] checks = new boolean[] {
			OblafenController.getInstance().isConfigEqual("Codec.AMR", "1"), OblafenController.getInstance().isConfigEqual("Codec.AMRWB", "1"),
			OblafenController.getInstance().isConfigEqual("Codec.G711", "1")
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.volte_settings_audio_codecs1));
		builder.setMultiChoiceItems(items, checks, new CodecSelectionListener(this, items));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showVideoCodecDialog() {
		CharSequence[] items = new CharSequence[] { "H.263", "H.264" };
		boolean[] checks =
			new boolean[] { OblafenController.getInstance().isConfigEqual("Codec.H263", "1"), OblafenController.getInstance().isConfigEqual("Codec.H264", "1") };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.volte_settings_video_codecs1));
		// Unlike the audio dialog, this listener also receives the checks array.
		builder.setMultiChoiceItems(items, checks, new VideoCodecListener(this, checks, items));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showCapabilitiesDialog() {
		CharSequence[] items = new CharSequence[] { "HDV/LVC", "Opt-out" };
		boolean hdvlvcMode = OblafenController.getInstance().isConfigEqual("VOLTE_PUBLICATION_SETTING", "HDVLVC");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.volte_settings_device_capabilities));
		// Item 0 is preselected when HDVLVC is set, otherwise item 1.
		builder.setSingleChoiceItems(items, hdvlvcMode ? 0 : 1, new VolteSettingPublishListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
