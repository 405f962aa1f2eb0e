/*
 * Shows a contact card that is either passed in the intent or loaded from a file path, and in
 * editor mode lets the user save changes. The static launchers set EXTRA_VCARD, EXTRA_VCARD_PATH
 * and EXTRA_VCARD_EDITABLE. onCreate reads them, binds the card to a ContactCardInfo view and
 * places that view in the scroll view. onClick either closes, or takes the edited card back from
 * ContactCardInfo, writes it to the path when one was given, returns it with RESULT_OK and
 * finishes.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.meldevo.beam.views.ContactCard;
import com.meldevo.beam.views.ContactCardInfo;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.utils.Log;
import com.meldevo.utils.VCardUtils;

import oblafen.vcard.VCard;

public class VCardViewActivity extends OblafenActivity implements View.OnClickListener, ContactCard.ContactCardListener {

	private ContactCardInfo cardInfo;
	private VCard vcard;
	private String vcardPath;
	
	/**
	 * Open contact card view and editor
	 */
	public static void openEditor(Context context, VCard vcard, String vcardPath) {
		Intent intent = new Intent(context, VCardViewActivity.class);
		intent.putExtra("EXTRA_VCARD", vcard);
		intent.putExtra("EXTRA_VCARD_PATH", vcardPath);
		intent.putExtra("EXTRA_VCARD_EDITABLE", true);
		context.startActivity(intent);
	}
	/**
	 * Open contact card view and editor for result
	 */
	public static void openEditorForResult(Activity activity, VCard vcard, String vcardPath, int resultCode) {

		Intent intent = new Intent(activity, VCardViewActivity.class);
		intent.putExtra("EXTRA_VCARD", vcard);
		intent.putExtra("EXTRA_VCARD_PATH", vcardPath);
		intent.putExtra("EXTRA_VCARD_EDITABLE", true);
		// resultCode is used as the request code the caller gets back in onActivityResult.
		activity.startActivityForResult(intent, resultCode);
	}

	/**
	 * Open contact card view
	 */
	public static void openVCard(Context context, VCard vcard) {
		Intent intent = new Intent(context, VCardViewActivity.class);
		intent.putExtra("EXTRA_VCARD", vcard);
		context.startActivity(intent);
	}

	/**
	 * Open contact card file to view
	 */
	public static void openVCardFile(Context context, String vcardPath) {
		Intent intent = new Intent(context, VCardViewActivity.class);
		intent.putExtra("EXTRA_VCARD_PATH", vcardPath);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vcard_extended);
		Intent intent = getIntent();

		// Editing is off unless a launcher asked for it; only then are the save button and its
		// separator shown.
		boolean editable = intent.getBooleanExtra("EXTRA_VCARD_EDITABLE",false);
		if (editable) {
			findViewById(R.id.vcard_save_button_sep).setVisibility(View.VISIBLE);
			findViewById(R.id.vcard_save_button).setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) ((Button) findViewById(R.id.vcard_save_button))
			        .getLayoutParams();
			// Weight 1 on both buttons splits the bar evenly; the close button receives the same
			// params object as the save button.
			buttonLayoutParams.weight = 1.0f;
			findViewById(R.id.vcard_save_button).setLayoutParams(buttonLayoutParams);
			findViewById(R.id.vcard_close_button).setLayoutParams(buttonLayoutParams);
		}

		cardInfo = new ContactCardInfo(this, this, this, editable);

		// A card in the intent takes precedence; the file is read only when no card was passed but
		// a path was.
		vcard = (VCard) intent.getSerializableExtra("EXTRA_VCARD");
		vcardPath = intent.getStringExtra("EXTRA_VCARD_PATH");

		if (vcard == null && vcardPath != null) {
			vcard = VCardUtils.loadVCard(vcardPath);
		}

		// Bind Card
		cardInfo.bindBuddy(null, vcard);

		// Add card view
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The card view gets full-size params that keep it above the bottom bar.
		params.addRule(RelativeLayout.ABOVE, R.id.bottom_bar);
		ScrollView scrollView = (ScrollView)findViewById(R.id.vcard_scrollview);
		scrollView.addView(cardInfo.getView(), params);
		
		findViewById(R.id.vcard_close_button).setOnClickListener(this);
		findViewById(R.id.vcard_save_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.vcard_close_button:
			finish();
			break;
	
		case R.id.vcard_save_button:
			Log.logDebug("VCardViewActivity : onClick :  R.id.vcard_save_button");
			// The card is read back from the view, so the edits are saved rather than the card
			// passed in.
			vcard = cardInfo.getVCard();
			// Without a path nothing is written, but the card is still returned to the caller.
			if (vcardPath != null) {
				VCardUtils.saveVCard(getApplication(), vcard, vcardPath);
			}
			Intent intent = new Intent();
			// The card goes into the result under the EXTRA_VCARD_PATH key.
			intent.putExtra("EXTRA_VCARD_PATH", vcard);
			setResult(RESULT_OK, intent);
			finish();
			break;		
		}
	}
}
