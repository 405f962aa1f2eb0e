/*
 * Dial pad screen: key presses build a number in phoneBuilder, which is copied into numberView
 * after each edit, and the call and video buttons turn that number into a URI through
 * ContactHelper.formatToSipUri and route it through capability and configuration checks to the
 * host's CallEventListener or to TimeFormatter helpers. phoneBuilder is the working copy of the
 * number, but onResume copies it back from the displayed text. The fragment expects to be built by
 * newInstance so its arguments carry the local URI, and onAttach requires the host activity to
 * implement CallEventListener. Every click ends by scheduling a lookup on DialpadLookupPresenter
 * for the current number. The fragment is registered as a client listener between onResume and
 * onPause, and its options menu offers settings and the call log.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.calllog.CallLogLoader;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.android.ActivityCallbacks;
import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ControllerException;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.PortalPreferences;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;

import java.util.ArrayList;

import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.OblafenClientListener;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.chat.RcsMessagingService;
import oblafen.history.HistoryEntry;
import oblafen.mmtel.CallAlreadyActiveException;

public class PlaceholderFragment extends Fragment implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener, BuddyListCallback, ActivityCallbacks,
        ActionCallback, OblafenClientListener {

    /**
     * Argument key under which newInstance stores the local URI; onCreateView reads it back from
     * getArguments().
     */
    private static String LOCAL_URI_KEY = "EXTRA_LOCAL_URI";
    // used for managing call interactions
    private CallEventListener listener;
    /**
     * Characters typed so far. Each edit changes this first and then rewrites numberView from it;
     * 20 is only the initial capacity, and the builder grows past it.
     */
    final StringBuilder phoneBuilder = new StringBuilder(20);
    /**
     * Has a PhoneNumberFormattingTextWatcher attached, so its text can contain formatting
     * characters that phoneBuilder lacks.
     */
    TextView numberView;
    /**
     * Starts disabled. appendDigit and onResume enable it when there are characters, and an erase
     * click disables it once the number is empty.
     */
    private ImageButton eraseButton;
    private final TabType tab = TabType.TAB_PHONE;
    /**
     * Indexes 0 to 9 hold the digit keys, 10 the pound key and 11 the star key; all are filled in
     * onCreateView.
     */
    private final Button[] keyButtons = new Button[12];
    private final CallLogLoader callLogLoader = new CallLogLoader();
    /**
     * Read from the arguments in onCreateView. It picks the color scheme, selects whose last call
     * is redialed, and is passed as the caller URI to requestCall.
     */
    private String localUri;
    /**
     * Attaches the bundle as fragment arguments, which the framework keeps when it recreates the
     * fragment.
     */
    private static PlaceholderFragment create(Bundle bundle) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * onCreateView calls getArguments().getString(...), so a fragment created without going
     * through here would fail there with a null arguments bundle.
     */
    public static PlaceholderFragment newInstance(String localUri) {
        Bundle bundle = new Bundle();
        bundle.putString(LOCAL_URI_KEY, localUri);
        return PlaceholderFragment.create(bundle);
    }

    /**
     * Keeps the host activity as the CallEventListener used by placeCall and by the long press on
     * 1. A host that does not implement it makes attach fail with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (CallEventListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + " must implement KeypadFragmentListener");
        }
    }

    /**
     * Without this flag, onPrepareOptionsMenu and onOptionsItemSelected would not be called for
     * this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug("KeypadFragment: onCreate: ");
        setHasOptionsMenu(true);
    }

    /**
     * Chooses one of two color schemes. If localUri equals the first local user URI ignoring case,
     * for example "sip:A@x" against "SIP:a@X", it uses brown text with the first background and
     * erase icon; otherwise it uses blue, including when either URI is null. Any error is printed
     * and swallowed, which leaves the layout's default look.
     */
    private void customizeView(View fragmentView, String localUri) {
        try {
            Log.debug("KeypadFragment: customizeView: localUri =", localUri);

            String defaultLocalUri = TimeFormatter.getFirstLocalUserUri();
            int textColor;
            int backgroundResId;
            int eraseButtonResourceId;
            if (defaultLocalUri != null && localUri != null && localUri.equalsIgnoreCase(defaultLocalUri)) {
                textColor = fragmentView.getContext().getResources().getColor(R.color.brown);
                backgroundResId = R.drawable.dialer_bg_vz_1;
                eraseButtonResourceId = R.drawable.icon_dialer_delete_state_vz_1;
            } else {

                textColor = fragmentView.getContext().getResources().getColor(R.color.blue);
                backgroundResId = R.drawable.dialer_bg_vz_2;
                eraseButtonResourceId = R.drawable.icon_dialer_delete_state_vz_2;
            }
            ((ImageButton) fragmentView.findViewById(R.id.keypad_erase_button)).setImageResource(eraseButtonResourceId);
            ((TextView) fragmentView.findViewById(R.id.keypad_top_text)).setTextColor(textColor);
            fragmentView.setBackgroundResource(backgroundResId);
            // set the text color for all buttons in the keypad
            TableLayout keypadTable = (TableLayout) fragmentView.findViewById(R.id.keypad_keys_table);
            int layoutChildCount = keypadTable.getChildCount();
            // Only Buttons that are direct children of a TableRow get the text color; other views
            // and deeper nesting are skipped.
            for (int i = 0; i < layoutChildCount; i++) {
                View child = keypadTable.getChildAt(i);
                if (child instanceof TableRow) {
                    TableRow row = (TableRow) child;
                    int rowChildCount = row.getChildCount();
                    for (int j = 0; j < rowChildCount; j++) {
                        View button = row.getChildAt(j);
                        if (button instanceof Button) {
                            ((Button) button).setTextColor(textColor);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Builds the dial pad. It reads localUri, applies the color scheme, creates the lookup
     * presenter, wires the keys and buttons to this fragment, and sets the visibility of the video
     * and overflow buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.keypad_fragment, container, false);
        Log.debug("KeypadFragment: onCreateView: ");
        localUri = getArguments().getString(LOCAL_URI_KEY);
        customizeView(root, localUri);
        Log.debug("KeypadFragment: onCreateView: localUri =", localUri);
        // Created before any listener is wired, because onClick and onLongClick call
        // presenter.scheduleLookup without a null check.
        presenter = new DialpadLookupPresenter(this);

        numberView = (TextView) root.findViewById(R.id.keypad_top_text);
        // Starts empty; onStart then copies phoneBuilder in, so the number is kept across view
        // recreation for as long as this fragment instance lives.
        numberView.setText("");
        // format the number as it is typed
        numberView.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // get references to the keypad buttons, set click and longclick receivers if needed
        keyButtons[0] = (Button) root.findViewById(R.id.keypad_key0);
        keyButtons[1] = (Button) root.findViewById(R.id.keypad_key1);
        keyButtons[2] = (Button) root.findViewById(R.id.keypad_key2);
        keyButtons[3] = (Button) root.findViewById(R.id.keypad_key3);
        keyButtons[4] = (Button) root.findViewById(R.id.keypad_key4);
        keyButtons[5] = (Button) root.findViewById(R.id.keypad_key5);
        keyButtons[6] = (Button) root.findViewById(R.id.keypad_key6);
        keyButtons[7] = (Button) root.findViewById(R.id.keypad_key7);
        keyButtons[8] = (Button) root.findViewById(R.id.keypad_key8);
        keyButtons[9] = (Button) root.findViewById(R.id.keypad_key9);
        keyButtons[10] = (Button) root.findViewById(R.id.keypad_key_p);//pound
        keyButtons[11] = (Button) root.findViewById(R.id.keypad_key_star);
        // Each key appends its character on click, and through onTouch it plays the key sound and
        // stops any tone when the finger lifts.
        for (Button b : keyButtons) {
            b.setOnClickListener(this);
            b.setOnTouchListener(this);
        }

        // Only keys 0 and 1 get a long-click handler; see onLongClick.
        keyButtons[0].setOnLongClickListener(this);
        keyButtons[1].setOnLongClickListener(this);
        (root.findViewById(R.id.keypad_call_button)).setOnClickListener(this);
        (root.findViewById(R.id.keypad_video_call_button)).setOnClickListener(this);
        // hide the video call button if video call is not supported
        boolean videoCapSupported =
                OblafenController.getInstance().hasServiceCap(24576);
        // The video button and its separator are visible only when the controller reports the
        // capability passed above and the app config enables video calls; otherwise both are GONE
        // and take no space.
        final boolean isVideoCallEnabled = BeamApp.getConfig().videoCallEnabled;
        int visibility = View.GONE;
        if (videoCapSupported && isVideoCallEnabled) {
            visibility = View.VISIBLE;
        }
        root.findViewById(R.id.keypad_video_call_button).setVisibility(visibility);
        (root.findViewById(R.id.keypad_video_call_sep)).setVisibility(visibility);

        eraseButton = (ImageButton) root.findViewById(R.id.keypad_erase_button);
        eraseButton.setOnClickListener(this);
        eraseButton.setOnLongClickListener(this);

        // Nothing to erase yet; appendDigit and onResume enable it again.
        eraseButton.setEnabled(false);
        // the overflow button is shown only where there is no hardware menu key
        int menuVisibility = View.GONE;
        // Unless the config hides it, the button shows on Ice Cream Sandwich and later only when
        // the device has no permanent menu key, always on Honeycomb, and never below Honeycomb.
        if (!BeamApp.getConfig().hideMenuButton) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ViewConfiguration config = ViewConfiguration.get(root.getContext());
                if (!config.hasPermanentMenuKey()) {
                    menuVisibility = View.VISIBLE;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                menuVisibility = View.VISIBLE;
            }
        }
        root.findViewById(R.id.main_dots_sep).setVisibility(menuVisibility);
        root.findViewById(R.id.main_dots_btn).setVisibility(menuVisibility);
        // onClick handles this by opening the host activity's options menu.
        root.findViewById(R.id.main_dots_btn).setOnClickListener(this);

        Log.debug("KeypadFragment: onCreateView: phoneBuilder = ", phoneBuilder.toString(), " numberView = ", numberView.getText());
        return root;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean supportsSwipe() {
        return false;
    }

    @Override
    public int getDefaultMode() {
        return 0;
    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public void finishImmediately() {
    }

    /**
     * Posts the refresh to the UI handler so it runs on that handler's thread; if no handler
     * exists yet, the refresh is skipped.
     */
    @Override
    public void onComplete() {
        if (UIController.getUiHandler() != null) {
            UIController.getUiHandler().post(new KeypadRefreshTask(this));
        }
    }

    /**
     * Releases the SoundPool if there is one and nulls the field, so later stopTone calls skip it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug("KeypadFragment: onDestroy: ");
        if (soundPool != null) {
            try {
                soundPool.release();
                soundPool = null;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Only logs the new state; the keypad itself does not change.
     */
    @Override
    public void onEnabledChanged(boolean wifiCallingEnabled) {
        Log.debug("KeypadScreenExtended: onWifiCallingStateChange: is active =", wifiCallingEnabled);
    }

    /**
     * Refreshes the back-to-call bar and registers this fragment as a client listener, which
     * onPause removes. It then resyncs phoneBuilder from the display, sets the erase button and
     * reschedules the lookup.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.debug("KeypadFragment: onResume");
        TimeFormatter.refreshBackToCallBar(UIController.getCurrentActivity(), this);

        OblafenController.getInstance().getListener().addListener(this);
        try {
            if (BeamApp.isServiceReady()) {
                VoiceCallHandler.getInstance().isCallActive();
                VoiceCallHandler.getInstance().canMakeCall();
            }
            boolean hasDigitsInBox = false;
            final CharSequence number = numberView.getText();
            // Here the display is the source: phoneBuilder is overwritten with numberView's text,
            // including any characters the formatting watcher added.
            phoneBuilder.replace(0, phoneBuilder.length(), number.toString());
            hasDigitsInBox = !TextUtils.isEmpty(number);
            eraseButton.setEnabled(hasDigitsInBox);
            presenter.scheduleLookup(phoneBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Undoes the listener registration from onResume and hides the presenter's drop-down. The null
     * check covers a fragment whose view was never created.
     */
    @Override
    public void onPause() {
        Log.debug("KeypadFragment onPause");
        super.onPause();
        OblafenController.getInstance().getListener().removeListener(this);
        if (presenter != null) {
            presenter.hideDropDown();
        }
    }

    /**
     * Saves the portal preferences each time the keypad stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.debug("KeypadFragment: onStop");
        PortalPreferences.getInstance().savePreferences();
    }

    /**
     * Restores the display from phoneBuilder, which outlives the view; the try block only prints a
     * failure, for example when numberView has not been created.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.debug("KeypadFragment: onStart");

        try {
            numberView.setText(phoneBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created in onCreateView; it schedules lookups for the current number and owns a drop-down
     * that onPause hides.
     */
    private DialpadLookupPresenter presenter;
    /**
     * Stream that stopTone stops on soundPool.
     */
    private int streamId;

    /**
     * Dispatches on the view id. Erase removes the last character, the digit, pound and star keys
     * append their character, call and video either redial or place a call, back-to-call opens the
     * call screen, and the dots button opens the options menu. Whatever was clicked, any tone is
     * stopped and a lookup is scheduled afterwards.
     */
    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        Log.debug("KeypadFragment onClick");

        if (viewId == R.id.keypad_erase_button) {
            // len is the new length, and it is -1 when the number is already empty, so nothing is
            // removed. For example, "123" gives len 2, leaving "12" with erase enabled; "1" gives
            // len 0, leaving "" with erase disabled.
            int len = phoneBuilder.length() - 1;
            if (len > -1) {
                phoneBuilder.setLength(len);
                numberView.setText(phoneBuilder.toString());
            }
            if (len <= 0) {
                eraseButton.setEnabled(false);
            } else {
                eraseButton.setEnabled(true);
            }
        } else if (viewId == R.id.keypad_key0) {
            // Ignore the click that follows a long press on "0".
            if (plusPending) {
                // Cleared so that only the one click after the long press is dropped; onLongClick
                // has already appended the '+'.
                plusPending = false;
            } else {
                appendDigit('0');
            }
        } else if (viewId == R.id.keypad_key1) {
            appendDigit('1');
        } else if (viewId == R.id.keypad_key2) {
            appendDigit('2');
        } else if (viewId == R.id.keypad_key3) {
            appendDigit('3');
        } else if (viewId == R.id.keypad_key4) {
            appendDigit('4');
        } else if (viewId == R.id.keypad_key5) {
            appendDigit('5');
        } else if (viewId == R.id.keypad_key6) {
            appendDigit('6');
        } else if (viewId == R.id.keypad_key7) {
            appendDigit('7');
        } else if (viewId == R.id.keypad_key8) {
            appendDigit('8');
        } else if (viewId == R.id.keypad_key9) {
            appendDigit('9');
        } else if (viewId == R.id.keypad_key_p) {
            appendDigit('#');
        } else if (viewId == R.id.keypad_key_star) {
            appendDigit('*');
        } else if (viewId == R.id.keypad_call_button) {
            // redialLastNumber returns true for an empty display after filling in the last number
            // instead of calling, so only a non-empty display reaches placeCall. Tapping call
            // twice on an empty keypad therefore first fills in the last number and then dials it;
            // the video button works the same way.
            if (!redialLastNumber()) {
                placeCall(false, null);
            }
        } else if (viewId == R.id.back_to_call_btn) {
            TimeFormatter.openCallScreenDefault(UIController.getCurrentActivity());
        } else if (viewId == R.id.keypad_video_call_button) {
            if (!redialLastNumber()) {
                placeCall(true, null);
            }
        } else if (viewId == R.id.main_dots_btn) {
            // getActivity() is null while the fragment is detached, so the menu is opened only
            // while attached.
            final Activity activity = getActivity();
            if (activity != null) {
                activity.openOptionsMenu();
            }
        }

        if (toneGenerator != null) {
            toneGenerator.stopTone();
        }

        // Every branch above falls through to here, so the lookup always uses phoneBuilder after
        // the edit, even when it is empty.
        presenter.scheduleLookup(phoneBuilder.toString());
    }

    /**
     * Returns false without changing anything when the display holds non-blank text. Otherwise it
     * clears phoneBuilder, loads the last call entry for localUri and, if there is one, types the
     * display form of its remote URI; it returns true even when no entry exists, so an empty
     * display never places a call.
     */
    private boolean redialLastNumber() {
        String number = numberView.getText().toString().trim();
        if (number.length() != 0) {
            return false;
        }

        phoneBuilder.setLength(0);
        final HistoryEntry lastEntry = CallLogLoader.getLastCallEntry(getActivity().getContentResolver(), localUri, null);
        if (lastEntry != null) {
            // Dashes are removed, so a display form such as "555-1234" is entered as "5551234",
            // one character at a time through appendDigit.
            number = StyleHelper.formatDisplayNumber(lastEntry.remoteUri, getString(R.string.contact_unknown)).replace("-", "");
            final int length = number.length();
            for (int i = 0; i < length; i++) {
                appendDigit(number.charAt(i));
            }
            eraseButton.setEnabled(true);
        }

        return true;
    }

    /**
     * Place the call, but check to make sure it is a viable number.
     */
    public void placeCall(boolean isVideoCall, String remoteUri) {
        Uri number = null;
        RcsMessagingService service = OblafenController.getInstance().getMessagingService();

        Log.debug("KeypadScreenExtended placeCall remoteUri:" + remoteUri);
        try {
            // With no explicit URI, the number to dial comes from phoneBuilder, but the emptiness
            // check is made on numberView's text; an empty display returns without feedback.
            if (remoteUri == null) {
                final String numberStr = numberView.getText().toString();
                if (numberStr == null || numberStr.length() == 0) {
                    return;
                }
                // A null or empty result from formatToSipUri ends the attempt at the check below,
                // again without feedback.
                remoteUri = ContactHelper.formatToSipUri(phoneBuilder.toString());
            }
            Log.debug("KeypadFragment: placeCall: dialUri=", remoteUri);
            if (remoteUri == null || remoteUri.length() == 0) {
                return;
            }
            number = new Uri(remoteUri);
            // Failures from these checks and from the calls below are reported as exceptions and
            // handled by the catch blocks at the end of the method.
            VoiceCallHandler.getInstance().checkCanMakeCall(remoteUri);
            OblafenController.requireConnected();
            final Contact contact = ContactHelper.getContactByAndroidUri(getActivity().getContentResolver(), number);
            // A blocked URI stops here with a dialog offering to unblock, which shows the display
            // name of the contact found for the Uri.
            if (service.isBlockedUri(remoteUri)) {
                Log.debug("KeypadScreenExtended placeCall contact is blocked: true");
                BeamDialog.showUnblockBeforeActionDialog(getActivity(), contact.displayName, number, null);
                return;
            } else {
                Log.debug("KeypadScreenExtended placeCall contact is blocked: false");
            }
            // The video path needs TimeFormatter to report video enabled and the controller to
            // report the capability flag. Without the flag, a TotalComms.enableVCoIP value of "2"
            // selects the Wi-Fi error text, and any other value selects the generic one.
            if (isVideoCall) {
                if (TimeFormatter.isVideoCallEnabled()) {
                    if (OblafenController.getInstance().hasServiceCap(24576)) {
                        TimeFormatter.placeVideoCall(UIController.getCurrentActivity(), new Uri(remoteUri));
                    } else if ("2".equals(OblafenController.getInstance().getConfig("TotalComms.enableVCoIP"))) {
                        UIController.showMessage(getActivity().getString(R.string.dialog_info),
                                getActivity().getString(R.string.keypad_video_call_error_msg_wifi));
                    } else {
                        UIController.showMessage(getActivity().getString(R.string.dialog_info),
                                getActivity().getString(R.string.keypad_video_call_error_msg_gen));
                    }
                } else {
                    BeamDialog.showServiceUnavailableDialog(UIController.getCurrentActivity());
                }
            } else {
                // The voice path is checked in this order. wifiOrCsCallsOnly hands the call to
                // placeWiFiOrCSCall. Otherwise HD voice must be enabled: the host listener gets
                // the call with type 1 when capability checks are ignored or the voice capability
                // flag is present, and placeCallWithWifiCheck is used without that flag. With HD
                // voice disabled, a service-unavailable dialog is shown.
                if (BeamApp.getConfig().wifiOrCsCallsOnly) {
                    TimeFormatter.placeWiFiOrCSCall(getActivity(), remoteUri);
                } else if (TimeFormatter.isHDVoiceCallEnabled()) {
                    final boolean ignoreCapabilityChecks = BeamApp.getConfig().ignoreCapabilityChecks;
                    Log.info("KeypadScreen: placeCall: ignoreCaps=", ignoreCapabilityChecks);
                    if (ignoreCapabilityChecks) {
                        listener.requestCall(this, remoteUri, localUri, 1);
                    } else {
                        final boolean hasVoiceServiceCap = OblafenController.getInstance().hasServiceCap(36864);
                        if (hasVoiceServiceCap) {
                            PortalPreferences.getInstance().getBoolean("USE_DISCOVERY_FOR_CALLS");
                            listener.requestCall(this, remoteUri, localUri, 1);
                        } else {
                            TimeFormatter.placeCallWithWifiCheck((Context) getActivity(), new Uri(remoteUri));
                        }
                    }
                } else
                {
                    BeamDialog.showServiceUnavailableDialog(getActivity());
                }
            }
        } catch (RuntimeException e) {
            // A RuntimeException from any step above shows the invalid-number dialog.
            e.printStackTrace();
            TimeFormatter.showInvalidNumberDialog(UIController.getCurrentActivity(), false);
        } catch (CallAlreadyActiveException e) {
            e.printStackTrace();
            // A call that is already active is only printed, and the UI is told to resume.
            UIController.notifyResume();
        } catch (PortalErrorException e) {
            // On a portal error, wifiOrCsCallsOnly mode falls back to a Wi-Fi checked call, which
            // is skipped when the error came before number was built; any other mode shows the
            // portal error dialog.
            if (BeamApp.getConfig().wifiOrCsCallsOnly) {
                if (number != null) {
                    TimeFormatter.placeCallWithWifiCheck((Context) getActivity(), number);
                }
            } else {
                BeamDialog.showPortalError(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set when a long press on 0 appends '+'. onLongClick returns false, so the framework still
     * delivers a click afterwards, and onClick drops that one click.
     */
    private boolean plusPending;

    /**
     * Used by key clicks, by redial and by the '+' long press. It appends one character, rewrites
     * the display from phoneBuilder and enables erase, but does not schedule a lookup; onClick
     * does that.
     */
    private void appendDigit(char c) {
        phoneBuilder.append(c);
        numberView.setText(phoneBuilder.toString());
        eraseButton.setEnabled(true);
    }

    /**
     * Both tone sources are null-checked, and any error is only printed, so a touch event never
     * fails here.
     */
    private void stopTone() {
        try {
            if (toneGenerator != null) {
                toneGenerator.stopTone();
            }
            if (soundPool != null) {
                soundPool.stop(streamId);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Released and set to null in onDestroy; stopTone stops streamId on it while it exists.
     */
    private SoundPool soundPool;
    private ToneGenerator toneGenerator;

    /**
     * When the finger lifts over any of the twelve keys, plays the same sound effect value on the
     * ring stream and then stops any tone; a cancelled touch only stops the tone. Returning false
     * lets the button keep handling the touch, so its click and long-click handlers still fire.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int action = event.getAction();
        Log.debug("KeypadFragment: onTouch: action = ", action);
        if (action == MotionEvent.ACTION_UP) {
            final int viewId = view.getId();
            if (viewId == R.id.keypad_key0) {
                SoundEffectController.getInstance().playSoundOnRingStream(14);
            } else if (viewId == R.id.keypad_key1) {
                SoundEffectController.getInstance().playSoundOnRingStream(14);
            } else if (viewId == R.id.keypad_key2) {
                SoundEffectController.getInstance().playSoundOnRingStream(14);
            } else if (viewId == R.id.keypad_key3) {
                SoundEffectController.getInstance().playSoundOnRingStream(14);
            } else if (viewId == R.id.keypad_key4) {
                SoundEffectController.getInstance().playSoundOnRingStream(14);
            } else if (viewId == R.id.keypad_key5) {
                SoundEffectController.getInstance().playSoundOnRingStream(14);
            } else if (viewId == R.id.keypad_key6) {
                SoundEffectController.getInstance().playSoundOnRingStream(14);
            } else if (viewId == R.id.keypad_key7) {
                SoundEffectController.getInstance().playSoundOnRingStream(14);
            } else if (viewId == R.id.keypad_key8) {
                SoundEffectController.getInstance().playSoundOnRingStream(14);
            } else if (viewId == R.id.keypad_key9) {
                SoundEffectController.getInstance().playSoundOnRingStream(14);
            } else if (viewId == R.id.keypad_key_p) {
                SoundEffectController.getInstance().playSoundOnRingStream(14);
            } else if (viewId == R.id.keypad_key_star) {
                SoundEffectController.getInstance().playSoundOnRingStream(14);
            }
            stopTone();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            stopTone();
        }
        return false;
    }

    /**
     * Acts only on RESULT_OK. For request code 424, the first picked contact and contactUri go to
     * editContactAddNumber. For 425 and 426, the contact card of the returned contact is opened,
     * or the contact-created or contact-modified message is posted when no data came back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 424) {
                ArrayList pickedContacts = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                TimeFormatter.editContactAddNumber(getActivity(), (Uri) pickedContacts.get(0), this.contactUri);
            }
        }
        if (requestCode == 425 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                UIController.postMessage(UIController.getCurrentActivity(), getActivity().getString(R.string.dialog_info),
                        getActivity().getString(R.string.chat_new_contact_created), true);
            } else {
                final String contactId = ContactHelper.getContactUidFromUri(getActivity().getContentResolver(), data.getData());
                // No card is opened when no contact id can be resolved from the returned data.
                if (contactId != null) {
                    ContactCardActivity.start(getActivity(), contactId);
                }
            }
        }
        if (requestCode == 426 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                UIController.postMessage(UIController.getCurrentActivity(), getActivity().getString(R.string.dialog_info),
                        getActivity().getString(R.string.chat_contact_modified), true);
            } else {
                final String contactId = ContactHelper.getContactUidFromUri(getActivity().getContentResolver(), data.getData());
                if (contactId != null) {
                    ContactCardActivity.start(getActivity(), contactId);
                }
            }
        }
    }

    /**
     * Passed together with the picked contact to editContactAddNumber for request code 424.
     */
    private Uri contactUri;

    /**
     * A long press on erase clears the number and reschedules the lookup, returning true so that
     * no click follows. The other keys return false so that the click still follows; for 0 this is
     * why plusPending is set, and for 1 the call to the local URI is requested with type 1.
     */
    @Override
    public boolean onLongClick(View view) {
        final int viewId = view.getId();
        boolean handled = true;
        if (viewId == R.id.keypad_erase_button) {
            phoneBuilder.setLength(0);
            numberView.setText("");
            presenter.scheduleLookup(phoneBuilder.toString());
        } else {
            if (viewId == R.id.keypad_key0) {
                // A long press on "0" enters "+"
                appendDigit('+');
                // Make sure we ignore the next onClick message from this long press.
                plusPending = true;
            } else if (viewId == R.id.keypad_key1 && TextUtils.isEmpty(phoneBuilder)) {
                // A long press on "1" with an empty number calls the local uri
                String targetUri = localUri;

                listener.requestCall(this, targetUri, localUri, 1);
            }
            handled = false;
        }
        return handled;
    }

    /**
     * Id 1 opens the clear-history confirmation, 2 opens settings and 3 opens the call log. It
     * always returns true, so even an unknown id counts as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (1 == id) {
            showClearHistoryDialog();
        } else if (2 == id) {
            BeamSettingsActivity.launch(getActivity(), false);
        } else if (3 == id) {
            CallLogHistoryActivity.launch(getActivity());
        }
        return true;
    }

    /**
     * The confirmation cannot be dismissed with back: Yes deletes the local user's call history
     * through ClearHistoryClickListener2, and No only cancels the dialog.
     */
    private void showClearHistoryDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getActivity().getString(R.string.chat_history_delete));
        alertDialogBuilder.setMessage(getActivity().getString(R.string.keypad_menu_option_clear_all_confirmation))
                .setCancelable(false)
                .setPositiveButton(getActivity().getString(R.string.dialog_yes),
                        new ClearHistoryClickListener2(this))
                .setNegativeButton(getActivity().getString(R.string.dialog_no),
                        new CancelClickListener5(this));
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * clear() stops items from piling up each time the menu is prepared. Only settings (id 2) and
     * call log (id 3) are added, with titles taken from the current activity.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        menu.add(0, 2, 0, UIController.getCurrentActivity().getString(R.string.contacts_menu_title_settings));
        menu.add(0, 3, 0, UIController.getCurrentActivity().getString(R.string.call_log_menu_log));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Except isActive, which always returns true, the methods from here to the end have empty
     * bodies, so this keypad ignores buddy, presence, connection, message, state and service
     * events.
     */
    @Override
    public void onWatchersChanged(Watcher[] watchers) {
    }

    @Override
    public void onBuddiesChanged(Buddy[] buddies) {
    }

    @Override
    public void onPresenceChanged(boolean isAuthenticated, Uri user, int requestId) {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
    }

    public boolean isActive() {
        return true;
    }

    @Override
    public void onConnectionLost() {
    }

    @Override
    public void onContactListModified() {
    }

    @Override
    public void onUserAction(int actionId) {
    }

    @Override
    public void onDisplayReady() {
    }

    @Override
    public void onSignedIn() {
    }

    @Override
    public void onReconnected() {
    }

    @Override
    public void onMessageReceived(EndUserMessage msg) {
    }

    @Override
    public void onMessage(String text) {
    }

    @Override
    public void onErrorReported(int errorCode, String errorMessage) {
    }

    @Override
    public void onFailure(int httpCode, String httpMsg) {
    }

    @Override
    public void onFailureDetails(int errorCode, String errorMessage, String details) {

    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onConfirmationRequest(EndUserConfirmation eu) {
    }

    @Override
    public void onSignedOut() {
    }

    @Override
    public void onNetworkChanged() {
    }

    public void onServiceConnected() {
    }

    public void onServiceDisconnected() {
    }
}
