package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.util.Timer;

import oblafen.OblafenClient;
import oblafen.provisioning.ProvisioningManager;

/**
 * The sign-in screen. It shows the sign-in animation while the app connects to the service and
 * signs in, reports what goes wrong (no data connection, a wrong device date, a service failure
 * with its retry) and asks for the phone number when the service provisions by SMS. Once signed
 * in it opens the home pager and finishes.
 */
public class SignInServiceActivity extends OblafenActivity
{
    /** Earliest device date the sign-in accepts: a clock before it cannot check certificates. */
    static final long MIN_VALID_DATE = 1356998400000L; // 2013-01-01 UTC
    /** Sign-in taking longer than this brings the maximum-delay dialog. */
    static final long MAX_SIGN_IN_DELAY = 90000L;
    /** Sign-in taking longer than this warns about a slow connection. */
    static final long SIGN_IN_TIMEOUT = 30000L;
    /** After this the progress text switches to the "still signing in" text. */
    static final long LOADING_TEXT_DELAY = 15000L;

    AnimationDrawable signInAnimation;
    boolean animationSkipped;
    boolean animationFinished;
    boolean soundEnabled = true;

    /** Sign-in again while the app runs (not at start): back leads to the app, not out of it. */
    boolean isRestart;
    /** The user may leave the sign-in and go on using the app. */
    boolean allowSkip;
    /** The service waits for the phone number (SMS provisioning). */
    boolean smsProvisioning;

    Dialog currentDialog;
    Dialog wifiConnectivityWarningDialog;

    TextView statusText;
    boolean progressTextShown;

    ProvisioningManager provisioningClient;
    CharSequence[] countryChoices;
    CharSequence[] countryLabels;
    String[] countryCodes;
    int selectedCountry;
    String enteredPhoneNumber;

    private final Runnable timeoutTask = new SignInTimeoutTask(this);
    /**
     * Looks again every second whether the service has signed in, or waits for the phone number,
     * while waiting for it.
     */
    private final Runnable signedInCheck = new Runnable()
    {
        @Override
        public void run()
        {
            checkSignedIn();
            if (!signedIn && !isFinishing())
            {
                checkProvisioningStep();
            }
            if (!signedIn && timer != null)
            {
                handler.postDelayed(this, 1000);
            }
        }
    };
    private boolean signInStarted;
    private boolean signedIn;
    private Timer timer;

    /**
     * Opens the sign-in screen. isStartup: the app is starting; otherwise the user signs in again
     * from a running app and may skip. smsProvisioning: the service waits for the phone number.
     */
    public static void start(Activity activity, boolean isStartup, boolean smsProvisioning)
    {
        Intent intent = new Intent(activity, SignInServiceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_RESTART", !isStartup);
        intent.putExtra("EXTRA_SMS_PROVISIONING", smsProvisioning);
        activity.startActivity(intent);
    }

    public static void startSignIn(Activity activity)
    {
        startSignIn(activity, false, false);
    }

    public static void startSignIn(Activity activity, boolean isStartup, boolean smsProvisioning)
    {
        if (activity == null)
        {
            Log.log("SignInServiceActivity: startSignIn: no current activity");
            return;
        }
        start(activity, isStartup, smsProvisioning);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent.getBooleanExtra("EXTRA_EXIT_APP", false))
        {
            Log.log("SignInServiceActivity: onCreate: exit");
            finishImmediately();
            return;
        }
        isRestart = intent.getBooleanExtra("EXTRA_RESTART", false);
        smsProvisioning = intent.getBooleanExtra("EXTRA_SMS_PROVISIONING", false);
        allowSkip = isRestart;

        setContentView(R.layout.signin_service);
        statusText = (TextView) findViewById(R.id.signin_status_text);
        statusText.setText(getString(R.string.service_signin_connecting));

        ImageView animatedView = (ImageView) findViewById(R.id.signin_animation);
        animatedView.post(new SignInAnimationRunnable(this, animatedView));
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("EXTRA_EXIT_APP", false))
        {
            finishImmediately();
            return;
        }
        if (intent.getBooleanExtra("EXTRA_SMS_PROVISIONING", false))
        {
            smsProvisioning = true;
            showPhoneNumberDialog();
        }
    }

    @Override
    public boolean supportsSwipe()
    {
        return true;
    }

    @Override
    public boolean isLocked()
    {
        return true;
    }

    /**
     * The screen waits for the user (a dialog is open or the phone number is asked) or is leaving
     * (the app exits through it): the app does not connect to the service on its own meanwhile.
     */
    public boolean isPending()
    {
        return isFinishing() || currentDialog != null || wifiConnectivityWarningDialog != null;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (!isFinishing())
        {
            handler.post(new SignInStartRunnable(this));
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        stopTimer();
    }

    /**
     * Checks what the user can put right before the service is asked: a data connection and a
     * plausible device date. Then signs in, or goes home when already signed in.
     */
    void startSignIn()
    {
        if (isFinishing() || signInStarted)
        {
            return;
        }
        if (!UIController.isNetworkConnected(this))
        {
            Log.log("SignInServiceActivity: startSignIn: no data connection");
            showNoConnectivityDialog();
            return;
        }
        if (System.currentTimeMillis() < MIN_VALID_DATE)
        {
            Log.log("SignInServiceActivity: startSignIn: device date is wrong");
            showDateDialog();
            return;
        }
        signInStarted = true;
        if (smsProvisioning)
        {
            showPhoneNumberDialog();
        }
        continueSignIn();
    }

    /** Connects to the service (when not yet) and waits for it, with the timeouts running. */
    void continueSignIn()
    {
        Log.log("SignInServiceActivity: continueSignIn");
        BeamApp app = BeamApp.getInstance();
        if (app != null)
        {
            app.connectToService(true);
        }
        startTimer();
        checkSignedIn();
    }

    /** Leaves the sign-in for the app (only when allowSkip). */
    void skipSignIn()
    {
        Log.log("SignInServiceActivity: skipSignIn");
        stopTimer();
        dismissDialogs();
        HomeActivityPager.start(this);
        finish();
    }

    /** Gives up signing in: back into the app when it runs, out of the app at start. */
    void abortSignIn()
    {
        Log.log("SignInServiceActivity: abortSignIn: allowSkip=", allowSkip);
        if (allowSkip)
        {
            skipSignIn();
        }
        else
        {
            stopTimer();
            TaskScheduler.getTimer().schedule(new ExitAppTask(this, false, true), 100);
        }
    }

    void onWarningDialogClosed()
    {
        wifiConnectivityWarningDialog = null;
    }

    void onAnimationFinished()
    {
        animationFinished = true;
        handler.post(new SignInProgressRunnable(this));
        checkSignedIn();
    }

    /** The service client is ready: sign-in goes on. */
    public void onSignIn()
    {
        Log.log("SignInServiceActivity: onSignIn");
        statusText.setText(getString(R.string.service_signin_progress));
        progressTextShown = true;
        checkSignedIn();
    }

    /** The service moved a step on its way to sign in. */
    public void onSignInStep()
    {
        Log.log("SignInServiceActivity: onSignInStep");
        checkProvisioningStep();
        checkSignedIn();
    }

    @Override
    public void onNetworkChanged()
    {
        checkSignedIn();
    }

    @Override
    public void onErrorReported(int code, String description)
    {
        handler.post(new TriggerServiceFailedTask(this, code, description));
    }

    /**
     * A failure of the service: the user is told, with a retry for a provisioning (1) or a
     * registration (2) failure.
     */
    void onServiceFailed(int errorCode, String errorMessage)
    {
        Log.log("SignInServiceActivity: onServiceFailed: errorCode=", errorCode, ", message=", errorMessage);
        stopTimer();
        if (isFinishing())
        {
            return;
        }
        String message = (errorMessage == null || errorMessage.length() == 0)
                ? String.format(getString(R.string.signin_failed), errorCode) : errorMessage;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_error));
        builder.setIcon(R.drawable.dialog_icon);
        builder.setMessage(message);
        builder.setCancelable(false);
        int retryIndex = retryTypeOf(errorCode);
        if (retryIndex != 0)
        {
            builder.setPositiveButton(getString(R.string.dialog_retry), new SignInRetryAfterClickListener(this, retryIndex));
        }
        builder.setNegativeButton(getString(allowSkip ? R.string.dialog_cancel : R.string.dialog_exit),
                new SignInRetryClickListener(this));
        builder.setOnCancelListener(new SignInCancelListener(this));
        currentDialog = builder.create();
        currentDialog.show();
    }

    /** 1 retries provisioning, 2 retries registration, 0 has no retry. */
    static int retryTypeOf(int faultId)
    {
        if (faultId >= 1 && faultId <= 9)
        {
            return 1;
        }
        if (faultId >= 10 && faultId <= 19)
        {
            return 2;
        }
        return 0;
    }

    /** Reported by the service while this screen shows: sign-in failed, with no more detail. */
    public void showSignInError()
    {
        handler.post(new SignInErrorDialogTask(this, getString(R.string.signin_service_failed)));
    }

    void prepareRetry()
    {
        currentDialog = null;
        statusText.setText(getString(R.string.service_signin_progress));
        progressTextShown = true;
    }

    /** Waits for a data connection other than Wi-Fi in the background, then retries. */
    void performRetry(int retryIndex)
    {
        Log.log("SignInServiceActivity: performRetry: retryIndex=", retryIndex);
        new Thread(new RetryProvisioningTask(this, System.currentTimeMillis(), retryIndex)).start();
        handler.postDelayed(new SignInRetryRunnable(this), 2000);
    }

    void onRetryStarted()
    {
        Log.log("SignInServiceActivity: onRetryStarted");
        startTimer();
    }

    void stopLoading()
    {
        stopTimer();
        if (signInAnimation != null)
        {
            signInAnimation.stop();
        }
    }

    void switchLoadingText()
    {
        handler.post(new SwitchLoadingTextRunnable(this));
    }

    void onSignInMaximumDelay()
    {
        handler.post(new SignInTimeoutRunnable(this));
    }

    /** Signing in over Wi-Fi failed to go on: the user may turn Wi-Fi off and retry. */
    void showWifiDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_info));
        builder.setMessage(getString(R.string.signin_wifi_failed));
        builder.setPositiveButton(getString(R.string.dialog_settings), new SignInWirelessSettingsClickListener(this));
        builder.setNegativeButton(getString(R.string.dialog_cancel), new SignInBackClickListener(this));
        builder.setOnCancelListener(new SignInDismissListener(this));
        currentDialog = builder.create();
        currentDialog.show();
    }

    /** The 1x data connection is too slow for the service. */
    void showCdmaDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.signin_timeout_cdma_connectivity_title));
        builder.setMessage(getString(R.string.signin_cdma_connectivity));
        builder.setPositiveButton(getString(R.string.dialog_ok), new SignInBackClickListener(this));
        builder.setOnCancelListener(new SignInDismissListener(this));
        currentDialog = builder.create();
        currentDialog.show();
    }

    void showWifiWarningDialog()
    {
        showWarningDialog(getString(R.string.signin_wifi_slow));
    }

    void showWifiConnectivityWarningDialog()
    {
        showWarningDialog(getString(R.string.signin_cdma_connectivity));
    }

    private void showWarningDialog(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_info));
        builder.setMessage(message);
        builder.setPositiveButton(getString(allowSkip ? R.string.dialog_cancel : R.string.dialog_ok),
                new SignInDialogOkListener(this));
        builder.setOnCancelListener(new SignInDialogCancelListener(this));
        wifiConnectivityWarningDialog = builder.create();
        wifiConnectivityWarningDialog.show();
    }

    /** No data connection: nothing can be signed in; the user can open the wireless settings. */
    void showNoConnectivityDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_error));
        builder.setMessage(getString(R.string.beam_dialog_no_data_connectivity));
        builder.setPositiveButton(getString(R.string.dialog_settings), new SignInWirelessSettingsClickListener(this));
        builder.setNegativeButton(getString(allowSkip ? R.string.dialog_cancel : R.string.dialog_exit),
                new SignInRetryClickListener(this));
        builder.setOnCancelListener(new SignInDismissListener(this));
        currentDialog = builder.create();
        currentDialog.show();
    }

    /** The device date is before any valid certificate: the user sets the date. */
    void showDateDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_error));
        builder.setMessage(getString(R.string.signin_wrong_date));
        builder.setPositiveButton(getString(R.string.dialog_settings), new DateSettingsClickListener(this));
        builder.setNegativeButton(getString(allowSkip ? R.string.dialog_cancel : R.string.dialog_exit),
                new SignInRetryClickListener(this));
        builder.setOnCancelListener(new SignInDismissListener(this));
        currentDialog = builder.create();
        currentDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 101: back from the date or service settings: check again and sign in
        if (requestCode == 101)
        {
            currentDialog = null;
            signInStarted = false;
            startSignIn();
        }
    }

    /**
     * Asks for the phone number the service provisions by SMS, with the country to pick when the
     * service offers several.
     */
    void showPhoneNumberDialog()
    {
        if (currentDialog != null || isFinishing())
        {
            return;
        }
        provisioningClient = getProvisioningManager();
        if (provisioningClient == null)
        {
            return;
        }
        String[] names = provisioningClient.getCountyNames();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (names != null && names.length > 0)
        {
            countryChoices = names;
            countryLabels = names;
            countryCodes = provisioningClient.getCountryCodes();
            selectedCountry = 0;
            Button countryButton = new Button(this);
            countryButton.setText(countryLabels[selectedCountry]);
            countryButton.setOnClickListener(new CountryPickerClickListener(this, countryButton));
            layout.addView(countryButton);
        }
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setHint(getString(R.string.service_sms_prov_phone_hint));
        layout.addView(input);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.service_sms_prov_title));
        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.dialog_ok), new PhoneNumberClickListener(this, input));
        builder.setNegativeButton(getString(allowSkip ? R.string.dialog_cancel : R.string.dialog_exit),
                new SignInRetryClickListener(this));
        builder.setOnCancelListener(new SignInCancelListener(this));
        currentDialog = builder.create();
        currentDialog.show();
    }

    /**
     * The number as the service takes it: separators dropped, a leading 00 turned into +.
     * "0044 20 7946-0000" gives "+442079460000".
     */
    String adjustPhoneNumber(String phoneNumber)
    {
        if (phoneNumber == null)
        {
            return null;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < phoneNumber.length(); i++)
        {
            char c = phoneNumber.charAt(i);
            if (Character.isDigit(c) || (c == '+' && digits.length() == 0))
            {
                digits.append(c);
            }
        }
        String result = digits.toString();
        if (result.startsWith("00"))
        {
            result = "+" + result.substring(2);
        }
        return result;
    }

    private ProvisioningManager getProvisioningManager()
    {
        try
        {
            OblafenClient client = OblafenController.getOblafenClient();
            if (client != null)
            {
                return (ProvisioningManager) client.getService("ProvisioningManager");
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private void checkProvisioningStep()
    {
        ProvisioningManager manager = getProvisioningManager();
        // step 1: the service waits for the phone number
        if (manager != null && manager.getSMSProvisioningStep() == 1)
        {
            showPhoneNumberDialog();
        }
    }

    /** Signed in: the home pager opens and this screen finishes. */
    private void checkSignedIn()
    {
        if (signedIn || isFinishing())
        {
            return;
        }
        if (BeamApp.isServiceReady() && OblafenController.isOnline())
        {
            signedIn = true;
            Log.log("SignInServiceActivity: signed in, opening home");
            stopTimer();
            dismissDialogs();
            HomeActivityPager.start(this);
            finish();
        }
    }

    private void dismissDialogs()
    {
        if (currentDialog != null)
        {
            currentDialog.dismiss();
            currentDialog = null;
        }
        if (wifiConnectivityWarningDialog != null)
        {
            wifiConnectivityWarningDialog.dismiss();
            wifiConnectivityWarningDialog = null;
        }
    }

    private void startTimer()
    {
        stopTimer();
        timer = new Timer("signin");
        timer.schedule(new SwitchLoadingTextTask(), LOADING_TEXT_DELAY);
        timer.schedule(new SignInMaximumDelayTask(), MAX_SIGN_IN_DELAY);
        handler.postDelayed(timeoutTask, SIGN_IN_TIMEOUT);
        handler.postDelayed(signedInCheck, 1000);
    }

    private void stopTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        if (handler != null)
        {
            handler.removeCallbacks(timeoutTask);
            handler.removeCallbacks(signedInCheck);
        }
    }

    /** Shows the "still signing in" text on the UI thread. */
    static class SwitchLoadingTextRunnable implements Runnable
    {
        final SignInServiceActivity activity;

        SwitchLoadingTextRunnable(SignInServiceActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void run()
        {
            if (!activity.isFinishing())
            {
                activity.statusText.setText(activity.getString(R.string.service_signin_still_progress));
            }
        }
    }
}
