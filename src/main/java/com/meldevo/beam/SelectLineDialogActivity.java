/*
 * Offers a choice between a corporate and a personal line before calling a phone number passed in
 * through launch. The dialog shows the local user's number as the corporate line; the corporate
 * button opens the in-call screen for the number's SIP URI, and the personal button hands the same
 * URI to TimeFormatter.placeCsCallDirectly. Any exception during setup or in a button handler is
 * printed and closes the activity.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.StyleHelper;

import oblafen.Uri;
import oblafen.mmtel.CallAlreadyActiveException;

public class SelectLineDialogActivity extends OblafenActivity implements View.OnClickListener {

    private String phoneNumber;

    /**
     * NEW_TASK lets this start from any Context; NO_HISTORY removes the dialog from the stack once
     * the user leaves it, and the exclude flag keeps it out of recents.
     */
    public static void launch(Context context, String phoneNumber) {
        Intent i = new Intent(context, SelectLineDialogActivity.class);
        i.putExtra("EXTRA_PHONENUMBER", phoneNumber);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            phoneNumber = intent.getStringExtra("EXTRA_PHONENUMBER");
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // Dims what lies behind the dialog by 0.4 on the 0 to 1 scale.
            lp.dimAmount = 0.4f;
            getWindow().setAttributes(lp);
            setContentView(R.layout.select_line);
            findViewById(R.id.select_line_corporate_btn).setOnClickListener(this);
            findViewById(R.id.select_line_personal_btn).setOnClickListener(this);
            findViewById(R.id.dialog_close_btn).setOnClickListener(this);
            TextView corpNum = (TextView) findViewById(R.id.select_line_corporate_number_txt);
            // Kept in its own try so a missing or unparsable local URI only hides the number and
            // leaves the dialog usable.
            try {
                Uri uri = new Uri(OblafenController.getInstance().getLocalUserUri());
                corpNum.setText(StyleHelper.stripCountryCode(uri.getUsername()));
            } catch(Exception e) {
                e.printStackTrace();
                corpNum.setVisibility(View.GONE);
            }
        } catch(Exception e) {
            e.printStackTrace();
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        try {
            // Any exception from either call path lands in the catch below and closes the dialog;
            // startCorporateCall handles two kinds itself first.
            switch(v.getId()) {
            case R.id.select_line_corporate_btn:
                startCorporateCall();
                break;
            case R.id.select_line_personal_btn:
                startPersonalCall();
                break;
            case R.id.dialog_close_btn:
                finish();
                break;
            }

        } catch(Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void startPersonalCall() {
        String sipUri = ContactHelper.formatToSipUri(phoneNumber);
        Uri uri = new Uri(sipUri);
        uri.displayName = phoneNumber;
        TimeFormatter.placeCsCallDirectly(this, uri);
    }

    private void startCorporateCall() {
        try {
            String sipUri = ContactHelper.formatToSipUri(phoneNumber);
            Uri uri = new Uri(sipUri);
             uri.displayName = phoneNumber;
             DialerInCallActivity.show(this, uri.getUri(), 1);
        } catch(CallAlreadyActiveException ex) {
            ex.printStackTrace();
            UIController.notifyResume();
        } catch(PortalErrorException ex) {
            BeamDialog.showServiceUnavailableDialog(this);
        }
    }

    @Override
    public WindowType getWindowType() {
        return WindowType.DIALOG;
    }
}
