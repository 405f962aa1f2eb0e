/*
 * Contact lookup for the keypad screen's dial string. scheduleLookup debounces input by 500 ms on
 * the TaskScheduler, and performLookup then queries contacts on the timer thread.
 * postLookupResults hands the matches to a LookupResultsTask on the current activity's UI thread.
 * The popup is built lazily and shares the result adapter. Choosing a contact rewrites the owner's
 * dialed digits and display and starts a new lookup.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.telephony.PhoneNumberUtils;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.meldevo.beam.views.ListPopupWindow;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.TextTriple;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Manages dialpad contact lookup: search dial string against contacts,
 * display results in a dropdown popup, and handle contact selection.
 */
class DialpadLookupHelper {
    final KeypadScreenFragment owner;
    final ArrayAdapter adapter;

    private final AdapterView.OnItemClickListener itemClickListener;
    private String dialString;
    /**
     * Latest lookup results, written on the timer thread and read by the UI task; null means no
     * matches.
     */
    ArrayList matches;

    /**
     * Popup of matches. It stays null until showDropDownList first builds it, and hide and show do
     * nothing before then.
     */
    private ListPopupWindow dropDown;

    /**
     * Pending debounce task, replaced on every accepted scheduleLookup.
     */
    private TimerTask lookupTimer;

    public DialpadLookupHelper(KeypadScreenFragment fragment) {
        dialString = null;
        matches = null;
        dropDown = null;
        lookupTimer = null;
        itemClickListener = new ContactItemClickListener(this);
        owner = fragment;
        adapter = new ContactResultAdapter(this, owner.getActivity(), R.layout.lookup_contact_row);
    }

    /**
     * Schedule the task to lookup the contact
     */
    public void scheduleLookup(String string) {
        String strippedString = PhoneNumberUtils.stripSeparators(string.trim());
        // Input whose trimmed, separator-stripped length exceeds
        // KeypadScreenFragment.keypadKeyCount is ignored, so the previous dial string and results
        // are kept.
        if(strippedString.length() > KeypadScreenFragment.keypadKeyCount) return;

        dialString = string;
        adapter.clear();

        if(lookupTimer != null) {
            // Cancelling the pending task restarts the 500 ms wait. Quick presses of 1, 2 and 3
            // therefore lead to a single lookup for 123.
            lookupTimer.cancel();
        }

        lookupTimer = new HelperLookupTimerTask(this);

        TaskScheduler.getInstance().schedule(lookupTimer, 500L);
    }

    final void performLookup() {
        Log.log("KeypadScreenExtended: LookUpPhoneNumberTask: lookup: dialString =", dialString);

        try {
            try {
                // A null string or one under three characters clears matches without a query: "12"
                // posts no results, while "123" searches contacts.
                if(dialString == null || dialString.length() < 3) {
                    matches = null;
                    postLookupResults();
                } else {
                    matches = ContactHelper.getLookupPhoneNumbers(owner.getActivity().getContentResolver(), dialString);
                    postLookupResults();
                }
            } catch(Exception e) {
                e.printStackTrace();
                // Results are posted even on failure, so the UI is rebuilt with no matches.
                matches = null;
                postLookupResults();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void postLookupResults() {
        Log.log("KeypadScreenExtended: LookUpPhoneNumberTask: setLookUpName: dialString =", dialString);

        Activity activity = UIController.getCurrentActivity();
        // Results run on the activity the UI controller reports as current, which may not be the
        // owner's activity.
        activity.runOnUiThread(new LookupResultsTask(this));
    }

    public void showDropDownList() {
        Log.log("KeypadScreenExtended: LookUpPhoneNumberTask: showDropDownList: ");

        if(dropDown == null) {
            dropDown = new ListPopupWindow(owner.getActivity());
            dropDown.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            dropDown.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            dropDown.setListAdapter(adapter);
            dropDown.setItemClickListener(itemClickListener);
        }

        // Each call toggles the popup, anchoring it under the keypad top bar when it is shown.
        if(dropDown.isShowing()) {
            hideDropDown();
        } else {
            showDropDown();
        }
    }

    void selectContact(TextTriple t) {
        // The dialed digits are replaced, not appended, by the contact's number, which is the
        // triple's second text.
        owner.dialedDigits.setLength(0);
        owner.dialedDigits.append(t.second);
        owner.numberDisplay.setText(t.second);
        hideDropDown();
        // Looking the chosen number up again posts fresh results for it.
        scheduleLookup(t.second);
    }

    public void hideDropDown() {
        if(dropDown != null) {
            dropDown.dismiss();
        }
    }

    public void showDropDown() {
        if(dropDown != null) {
            dropDown.showAsDropDown(owner.getView().findViewById(R.id.keypad_top_bar));
        }
    }
}
