/*
 * Builds and shows the sign-in error dialog for SignInServiceActivity. The constructors fix title,
 * message and dialog type, and the package fields may be set before the task runs. doRun stops the
 * loading view, renders the message as plain text or as a linkified view, and then picks the
 * buttons. The type adds one extra button with its own listener, and the main button is positive
 * unless type 5 moves it to the negative slot. Every listener keeps this task and reads its fields
 * at click time. AlertDialog.Builder.show needs a Looper thread, normally the UI thread.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.net.Uri;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.oblafen.service.DiscoveredClient;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.serviceui.ServiceSettingsActivity;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class SignInErrorDialogTask extends SafeRunnable
{
    final SignInServiceActivity activity;
    /**
     * 0 - ok, 1 - settings, 2 - service ui settings, 3 - provisioning retry, 4 - open settings, 5 - update link
     */
    private int dialogType = 0;
    /**
     * When true, the positive main button and the Update button move the task to the back instead
     * of exiting or opening the link.
     */
    boolean finishOnBack;
    /**
     * Passed as ExitAppTask's keepLogin argument when a main-button click exits.
     */
    boolean restartApp = false;
    /**
     * Chooses the main label, buttonTextRes or OK. It is also passed as ExitAppTask's clearData,
     * so hiding the exit label also skips killing the service on exit.
     */
    boolean showExitButton = true;
    private final String message;
    /**
     * Main-button label used when showExitButton is true. doRun replaces it with the cancel label
     * when the activity allows skipping.
     */
    private int buttonTextRes = R.string.dialog_exit;
    String title;
    /**
     * Renders the message with clickable web links. A link found in it switches the dialog to type
     * 5 with that link as upgradeLink.
     */
    public boolean linkMode;
    /**
     * Opened by UpdateClickListener and set only in link mode.
     */
    Uri upgradeLink;
    DiscoveredClient serviceInfo;

    /**
     * Type 0 with the default info title.
     */
    SignInErrorDialogTask(SignInServiceActivity signInServiceActivity,
            String errorMessage)
    {
        activity = signInServiceActivity;
        title = activity.getString(R.string.dialog_info);
        message = errorMessage;
    }

    /**
     * The caller picks the type, which decides the extra button in doRun.
     */
    SignInErrorDialogTask(SignInServiceActivity signInServiceActivity,
            String errorMessage, int type)
    {
        activity = signInServiceActivity;
        title = activity.getString(R.string.dialog_info);
        message = errorMessage;
        dialogType = type;
    }

    /**
     * Type 0 with a caller-given title.
     */
    SignInErrorDialogTask(SignInServiceActivity signInServiceActivity,
            String errorTitle, String errorMessage)
    {
        activity = signInServiceActivity;
        title = errorTitle;
        message = errorMessage;
    }

    /**
     * Takes the message before the title, the reverse of the three-string constructor, and sets a
     * custom main-button label.
     */
    SignInErrorDialogTask(SignInServiceActivity activity, String message, String title,
            int buttonTextRes)
    {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.dialogType = 0;
        this.buttonTextRes = buttonTextRes;
    }

    /**
     * Type 4, whose settings button launches serviceInfo's settings action.
     */
    SignInErrorDialogTask(SignInServiceActivity activity, String message,
            DiscoveredClient serviceInfo)
    {
        this.activity = activity;
        this.title = activity.getString(R.string.dialog_info);
        this.message = message;
        dialogType = 4;
        this.serviceInfo = serviceInfo;
    }


    @Override
    public void doRun()
    {
        Log.log("SignInServiceActivity: doRun: allowSkip=", activity.allowSkip, ", showExitButton=", showExitButton);
        // allowSkip overrides the constructor's label, so a skippable sign-in shows Cancel even
        // when a custom buttonTextRes was given.
        if (activity.allowSkip)
        {
            buttonTextRes = R.string.dialog_cancel;
        }
        activity.stopLoading();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);

        if (linkMode)
        {
            builder.setTitle(title);
            builder.setCancelable(false);
            builder.setIcon(R.drawable.dialog_icon);

            TextView tv = new TextView(activity);
            SpannableString s = new SpannableString(message);
            // Linkify wraps each web URL in the text in a URLSpan in place.
            Linkify.addLinks(s, Linkify.WEB_URLS);
            try
            {
                // Only spans[0] becomes the upgrade link, and an empty URL leaves the type
                // unchanged.
                URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
                if (spans != null && spans.length > 0)
                {
                    URLSpan url = spans[0];
                    if (url != null)
                    {
                        String urlStr = url.getURL();
                        if (urlStr != null && urlStr.length() > 0)
                        {
                            upgradeLink = Uri.parse(urlStr);
                            // This overrides the constructor's type. A type 3 retry dialog whose
                            // message contains a URL becomes an update dialog and loses its Retry
                            // button.
                            dialogType = 5;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Log.logDebug("SignInServiceActivity: link found: upgradeLink=",
                    upgradeLink);
            tv.setText(s);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            // setPadding takes pixels, so this is 10 px on each side whatever the screen density.
            tv.setPadding(10, 10, 10, 10);
            tv.setTextAppearance(
                    activity.getApplicationContext(),
                    android.R.style.TextAppearance_Widget_TextView);
            builder.setView(tv);
        }
        else
        {
            builder.setMessage(message);
        }

        // With cancel disabled, the back key cannot dismiss the dialog, so a button press is the
        // only way out.
        builder.setCancelable(false);
        String buttonText;
        if (showExitButton)
        {
            buttonText = activity.getString(buttonTextRes);
        }
        else
        {
            buttonText = activity.getString(R.string.dialog_ok);
        }
        boolean showOkButton = true;

        if (dialogType == 2)
        {
            // Type 2 adds Settings only if ServiceSettingsActivity is enabled. Otherwise the
            // dialog has just the main button.
            final boolean isServiceUiEnabled = BeamApp.isActivityEnabled(activity, ServiceSettingsActivity.class);
            Log.log("SignInServiceActivity: isServiceUiEnabled=", isServiceUiEnabled);
            if (isServiceUiEnabled)
            {
                builder.setNegativeButton(
                        activity.getString(R.string.dialog_settings),
                        new ServiceSettingsClickListener(this));
            }
        }
        else if (dialogType == 1)
        {
            builder.setNegativeButton(
                    activity.getString(R.string.dialog_settings),
                    new BeamSettingsClickListener(this));
        }
        else if (dialogType == 3)
        {
            builder.setNegativeButton(activity
                            .getString(R.string.dialog_retry),
                    new ProvisioningRetryClickListener(this));
        }
        else if (dialogType == 4)
        {
            builder.setNegativeButton(
                    activity.getString(R.string.dialog_settings),
                    new SettingsIntentClickListener(this));
        }
        else if (dialogType == 5)
        {
            // The Update button takes the positive slot, so the main button moves to the negative
            // slot. SignInNegativeClickListener then handles it, and unlike the positive handler
            // it ignores finishOnBack.
            showOkButton = false;
            builder.setPositiveButton(
                    activity.getString(R.string.dialog_update),
                    new UpdateClickListener(this));
        }

        if (showOkButton)
        {
            // Type 0 and any unlisted type end here with the main button alone.
            builder.setPositiveButton(buttonText,
                    new SignInPositiveClickListener(this));
        }
        else
        {
            builder.setNegativeButton(buttonText,
                    new SignInNegativeClickListener(this));
        }
        builder.show();
    }
}
