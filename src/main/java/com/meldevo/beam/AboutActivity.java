/*
 * Shows an about screen: onCreate inflates the layout, wires click handling and fills the
 * description, then sets the version line and the logo. The activity is itself the click listener
 * for the close button, the feedback button and the app image, and onClick dispatches on the view
 * id. The options menu has one license entry, and its id 1 is shared between onCreateOptionsMenu
 * and onOptionsItemSelected. Config from BeamApp.getConfig() decides whether feedback is wired,
 * which description is shown and what the version line holds.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.oblafen.utils.ClientLicensing;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyledTextBuilder;

public class AboutActivity extends OblafenActivity implements View.OnClickListener{

    /**
     * Launches this screen from any context with no extras, so onCreate depends only on resources
     * and config.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        // On devices without a hardware menu key, the dots image is made visible and gets its own
        // listener, so the options stay reachable; otherwise it keeps its layout visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (ViewConfiguration.get(this).hasPermanentMenuKey() == false) {
                ImageView menuImg = (ImageView) findViewById(R.id.main_dots_btn);
                menuImg.setVisibility(View.VISIBLE);
                menuImg.setOnClickListener(new AboutOptionsClickListener(this));
            }
        }

        // The close button is optional in the layout, so it is wired only when findViewById finds
        // it.
        if (findViewById(R.id.bottom_bar_close_button) != null)
            findViewById(R.id.bottom_bar_close_button).setOnClickListener(this);

        if (BeamApp.getConfig().feedbackEnabled)
            findViewById(R.id.feedback_button_view).setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.about_title_desc);
        String description = String.format(getString(R.string.about_title_description), getString(R.string.app_name));
        tv.setText(description);

        // For the RCS variant, the literal RCS replaces the app name in the description, and the
        // site link is shown instead of the image.
        if(CustomerVariations.isRcsVariant(BeamApp.getConfig())){
            // hide image and show link to web site
            findViewById(R.id.app_log_image).setVisibility(View.GONE);
            findViewById(R.id.about_smsplus_visit_also).setVisibility(View.VISIBLE);
            description = String.format(getString(R.string.about_title_description),"RCS");
            tv.setText(description);
        }

        TextView bottom_text = (TextView)findViewById(R.id.bottom_text2);
        if (bottom_text.length() < 1)
            bottom_text.setVisibility(View.GONE);
        findViewById(R.id.app_log_image).setOnClickListener(this);

        setVersionText();
        refreshLogo();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, getString(R.string.about_license_menu));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (1 == item.getItemId()) LicenseActivity.launch(this);
        return true;
    }

    /**
     * Builds the version name, adds " (r" plus the revision and ")" when a revision is configured,
     * and adds a second line with the debug title on non-release builds, all inside the format
     * string. Any failure is only printed, and the text view keeps whatever the layout gave it.
     */
    private void setVersionText() {
        try {
            String versionName = ClientLicensing.getVersionName(this);
            String revison = BeamApp.getConfig().revision;
            TextView textView = (TextView) findViewById(R.id.signin_version);

            String text = getString(R.string.service_control_version_number);

            if (revison != null) {
                versionName += " (r" + revison + ")";
            }

            if (!BeamApp.getConfig().releaseBuild) {
                versionName += "\n" + getString(R.string.beam_settings_debug_title);
            }

            boolean isBetaMode = getResources().getBoolean(R.bool.is_beta_mode);

            String phase = getString(com.meldevo.beam.R.string.app_phase);

            // The bold phase prefix appears only when the phase string is non-empty and the beta
            // flag is set.
            if (!TextUtils.isEmpty(phase) && isBetaMode) {

                StyledTextBuilder stb = new StyledTextBuilder();
                stb.appendStyle(this, phase + " ", Typeface.BOLD);
                stb.append(String.format(text, versionName));
                textView.setText(stb);

            } else {
                textView.setText( String.format(text, versionName));
            }

        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Looks up a drawable by the variant logo prefix, with R.drawable.about_icon passed as the
     * fallback id.
     */
    private void refreshLogo() {
        String logoResourceName = CustomerVariations.getLogoPrefix(this, true);
        int logoResourceId = TimeFormatter.getDrawableIdForName(this, logoResourceName, R.drawable.about_icon);
        Log.logDebug("AboutActivity: refreshLogo: logoResourceName=", logoResourceName , ", logoRes=", logoResourceId, ", default=", R.drawable.about_icon);

        ImageView aboutImage = (ImageView) findViewById(R.id.about_icon);
        aboutImage.setImageResource(logoResourceId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_bar_close_button: {
                finish();
            } break;
            case R.id.app_log_image: {
                TimeFormatter.openContactsTab(this);
            }
            break;
            case R.id.feedback_button_view: {
                FeedBackActivity.start(this);
            }
            break;
        }
    }

}
