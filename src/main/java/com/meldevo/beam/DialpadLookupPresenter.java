/*
 * Contact lookup for a PlaceholderFragment's dial string, reaching the fragment only through a
 * weak reference so the fragment can be collected while timers or popups still refer to this
 * object. A debounced 500 ms timer task calls performLookup off the UI thread; performLookup
 * stores matches and posts a LookupUpdateTask on the current activity's UI thread. Each step that
 * needs the fragment, its activity or its view first checks the reference and quietly does nothing
 * once it is cleared.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.meldevo.beam.views.ListPopupWindow;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.TextTriple;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Manages dialpad contact lookup: search dial string against contacts,
 * display results in a dropdown popup, and handle contact selection.
 */
class DialpadLookupPresenter {

    final WeakReference screenRef;
    private String dialString;
    /**
     * Latest results, written on the timer thread and read by LookupUpdateTask; null means no
     * matches.
     */
    ArrayList matches;

    /**
     * Popup of matches, built on the first showDropDownList call.
     */
    private ListPopupWindow dropDown;

    private TimerTask lookupTimer;
    /**
     * Null only when the fragment reference was already cleared at construction.
     */
    ArrayAdapter adapter;

    private final AdapterView.OnItemClickListener itemClickListener;

    public DialpadLookupPresenter(PlaceholderFragment screenFragment) {
        this.dialString = null;
        this.matches = null;
        this.dropDown = null;
        this.lookupTimer = null;
        this.adapter = null;
        this.itemClickListener = new LookupItemClickListener(this);
        this.screenRef = new WeakReference(screenFragment);

        PlaceholderFragment screen = (PlaceholderFragment) screenRef.get();
        if(screen != null) {
            this.adapter = new LookupResultAdapter(this, screen.getActivity(), R.layout.lookup_contact_row);
        }
    }

    /**
     * Schedule the task to lookup the contact
     */
    public void scheduleLookup(String string) {
        // Any string is accepted here, with no length limit before the debounce.
        dialString = string;

        adapter.clear();

        if(lookupTimer != null) {
            // Cancelling the pending task restarts the 500 ms wait, so only the last of several
            // quick changes is looked up.
            lookupTimer.cancel();
        }

        lookupTimer = new LookupTimerTask(this);

        TaskScheduler.getInstance().schedule(lookupTimer, 500L);
    }

    final void performLookup() {
        Log.log("KeypadScreenExtended: LookUpPhoneNumberTask: lookup: dialString =", dialString);

        try {
            try {
                PlaceholderFragment screen = (PlaceholderFragment) screenRef.get();
                // If the fragment or its activity is gone, nothing is posted and the results
                // already shown stay as they are.
                if (screen != null) {
                    Activity activity = screen.getActivity();
                    if(activity != null) {
                        // A null string or one under three characters clears matches without a
                        // query: "55" gives an empty result, while "555" searches contacts.
                        if(dialString == null || dialString.length() < 3) {
                            matches = null;
                            postLookupResults();
                        } else {
                            matches = ContactHelper.getLookupPhoneNumbers(activity.getContentResolver(), dialString);
                            postLookupResults();
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
                // Results are posted even on failure, with the matches cleared so no rows from an
                // earlier dial string are shown.
                matches = null;
                postLookupResults();
            }
        } catch(Exception e) {
            // A failure in the fallback post is only printed.
            e.printStackTrace();
        }
    }

    private void postLookupResults() {
        Log.log("KeypadScreenExtended: LookUpPhoneNumberTask: setLookUpName: dialString =", dialString);

        // Results are posted to the activity the UI controller reports as current, whichever
        // screen that is.
        Activity activity = UIController.getCurrentActivity();
        activity.runOnUiThread(new LookupUpdateTask(this));
    }

    public void showDropDownList() {
        Log.log("KeypadScreenExtended: LookUpPhoneNumberTask: showDropDownList: ");

        PlaceholderFragment screen = (PlaceholderFragment) screenRef.get();
        if(screen != null) {
            // The popup is built on first use from the fragment's activity and bound to the shared
            // adapter and item listener.
            if(dropDown == null) {
                dropDown = new ListPopupWindow(screen.getActivity());
                dropDown.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                dropDown.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                dropDown.setListAdapter(adapter);
                dropDown.setItemClickListener(itemClickListener);
            }

            // Each call toggles the popup between shown and hidden.
            if(dropDown.isShowing()) {
                hideDropDown();
            } else {
                showDropDown();
            }
        }
    }

    void selectContact(TextTriple t) {
        PlaceholderFragment screen = (PlaceholderFragment) screenRef.get();
        if(screen != null) {
            // The phone builder is reset and refilled with the contact's number, the triple's
            // second text, and the number view shows the same text.
            screen.phoneBuilder.setLength(0);
            screen.phoneBuilder.append(t.second);
            screen.numberView.setText(t.second);
            hideDropDown();
            // A new lookup for the chosen number posts fresh results for it.
            scheduleLookup(t.second);
        }
    }


    public void hideDropDown() {
        // Dismissing needs no fragment, so it still works after the reference is cleared.
        if(dropDown != null) {
            dropDown.dismiss();
        }
    }

    public void showDropDown() {
        PlaceholderFragment screen = (PlaceholderFragment) screenRef.get();
        if(screen != null) {
            View view = screen.getView();
            // The popup is anchored under the keypad top bar only when the popup exists and the
            // fragment still has a view.
            if(dropDown != null && view != null) {
                dropDown.showAsDropDown(view.findViewById(R.id.keypad_top_bar));
            }
        }
    }
}
