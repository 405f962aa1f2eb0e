/*
 * Hosts the dialer screen: a header strip of up to three identity tabs above a non-swipeable pager
 * holding one fragment per tab. onCreate reads the local user URIs from the client, builds the
 * tabs and header, wires the pager and then runs any call requested through the launch intent. Tab
 * clicks move the pager, and pager moves re-highlight the header. Call callbacks swap a slot in
 * the shared fragments array between a placeholder and a voice call fragment and notify the
 * adapter. Shared-call-appearance updates are listened for only between onResume and onPause.
 */
package com.meldevo.beam;

import android.aidl.oblafen.telephony.ISharedCallAppearance;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.meldevo.beam.views.MyViewPager;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.telephony.ScaListener;

/**
 * The dialer page.
 */
public class DialerActivity extends OblafenFragmentActivity implements ViewPager.OnPageChangeListener,
    CallStateListener, TabSelectionListener, CallEventListener, ScaListener {
    /**
     * One fragment per pager slot, indexed by tab position; requestCall and onStateChanged find a
     * slot by reference equality (==), not equals.
     */
    final Fragment[] fragments = new Fragment[] {null, null, null};
    /**
     * Slot count looped over by onStateChanged and checkCurrentTabNotBroadworksLine; it equals the
     * length of fragments and tabs.
     */
    static int tabCount = 3;
    /**
     * Bound to the thread that creates the activity; used only to delay ClearTabRunnable.
     */
    private final Handler handler = new Handler();
    /**
     * Filled in onCreate in the order PERSONAL, BUSINESS0, BUSINESS1; a tab's URI is read back
     * when its call ends to rebuild its placeholder.
     */
    final DialerTabFragment.CompatTab[] tabs = new DialerTabFragment.CompatTab[] {null, null, null};

    /**
     * Stays null when onCreate finishes early for lack of a client.
     */
    DialerTabFragment dialerTabFragment;

    MyViewPager viewPager;
    DialerPagerAdapter pagerAdapter;

    /**
     * A non-activity context (for example a service) needs the new-task flag to start an activity.
     */
    public static void launch(Context context, boolean newTask) {
        Intent intentMain = createIntent(context);
        if (newTask) {
            intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intentMain);
    }

    /**
     * Extras written by launchWithCall and removed again by handleCallAction once read.
     */
    private static String remoteUriExtraKey = "EXTRA_REMOTE_URI";
    private static String callActionExtraKey = "EXTRA_CALL_ACTION";

    /**
     * Only a callAction of 1 starts a call in handleCallAction; any other value is logged and
     * dropped.
     */
    public static void launchWithCall(Context context, String remoteUri, int callAction) {
        Intent intentMain = createIntent(context);
        intentMain.putExtra(remoteUriExtraKey, remoteUri);
        intentMain.putExtra(callActionExtraKey, callAction);

        context.startActivity(intentMain);
    }

    private static Intent createIntent(Context context) {
        Intent intentMain = new Intent(context, DialerActivity.class);
        // CLEAR_TOP removes activities above an existing dialer in the task instead of stacking
        // another on top.
        intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intentMain;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dailer);

        OblafenClient oblafenClient = OblafenController.getOblafenClient();
        // Without a client the activity closes and none of the tab, header or pager fields are
        // set.
        if (oblafenClient == null) {
            finish();
        } else {
            String[] identities = oblafenClient.getLocalUserUris();

            Log.log("DailerActivity: onCreate: identities = ", identities);
            // A null identity array is logged as empty.
            for (String identity : identities == null ? new String[0] : identities) {
                Log.log("DailerActivity: onCreate: identity = ", identity);
            }

            tabs[0] = new DialerTabFragment.CompatTab(DialerTab.PERSONAL.name()).setSelected(true)
                .setText(getString(R.string.dailer_tab_personal));
            // Example: identities [a, b] gives tab 0 URI a and tabs 1 and 2 URI b; [a] leaves both
            // business tabs without a URI.
            if (identities != null && identities.length >= 1) {
                tabs[0].setUri(identities[0]);
            }
            tabs[1] = new DialerTabFragment.CompatTab(DialerTab.BUSINESS0.name()).setSelected(false)
                .setText(getString(R.string.dailer_tab_corporate));
            if (identities != null && identities.length >= 2) {
                tabs[1].setUri(identities[1]);
            }
            tabs[2] = new DialerTabFragment.CompatTab(DialerTab.BUSINESS1.name()).setSelected(false)
                .setText(getString(R.string.dailer_tab_corporate));
            if (identities != null && identities.length >= 2) {
                tabs[2].setUri(identities[1]);
            }

            dialerTabFragment = DialerTabFragment.newInstance(tabs);

            replaceFragment(dialerTabFragment, R.id.header);

            // With fewer than two identities the header is hidden; onScaChanged checks this
            // visibility and skips updates while it is hidden.
            if (identities == null || identities.length <= 1) {
                findViewById(R.id.header).setVisibility(View.GONE);
            }

            pagerAdapter = new DialerPagerAdapter(this, getSupportFragmentManager());
            viewPager = (MyViewPager) findViewById(R.id.page);
            viewPager.setAdapter(pagerAdapter);
            // Swiping is off, so pages change only through setCurrentItem from tab selection or
            // checkCurrentTabNotBroadworksLine.
            viewPager.setSwipeEnabled(false);
            // Pager moves come back through onPageSelected to keep the header highlight in step.
            viewPager.setOnPageChangeListener(this);

            if (identities == null || identities.length <= 1) {
                viewPager.setSwipeEnabled(false);
            }

            // Runs last, once the header and pager exist.
            handleCallAction();
        }
    }

    private void handleCallAction() {
        // get call action from intent
        Intent intent = getIntent();
        String remoteUri = intent.getStringExtra(remoteUriExtraKey);
        // A missing action defaults to 0, which starts nothing.
        int callAction = intent.getIntExtra(callActionExtraKey, 0);

        // remove the remoteUri and callAction extras
        intent.removeExtra(callActionExtraKey);
        intent.removeExtra(remoteUriExtraKey);
        // The extras are dropped from the stored intent so a later getIntent in this instance does
        // not repeat the call.
        setIntent(intent);

        Log.log("DailerActivity: handleCallAction: remoteUri =", remoteUri, " callAction =",
            callAction);
        if (remoteUri != null && callAction == 1) {
            // Constructed only for its side effects; the reference is not kept.
            new CallInitiator(this, this, remoteUri, callAction);
        }
    }

    @Override
    public void onStart() {
        Log.log("DailerActivity: onStart: ");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.log("DailerActivity: onResume: ");
        super.onResume();

        // Schedules a tab refresh one second after each resume.
        viewPager.postDelayed(new UpdateScreenTabRunnable(this), 1000);
        try {
            // The current appearance is applied before the listener is added so the header
            // reflects state at once; any failure is printed and leaves the listener unregistered.
            onScaChanged(OblafenController.getInstance().getTelephonyService().getBroadworksSca().getCurrentAppearance());
            OblafenController.getInstance().getTelephonyService().getBroadworksSca().addScaListener(this);
} catch (Throwable e) {
e.printStackTrace();
}
    }

    @Override
    public void onPause() {
        Log.log("DailerActivity: onPause: ");
        super.onPause();
        try {
            // Pairs with addScaListener in onResume, so SCA updates arrive only while the activity
            // is resumed.
            OblafenController.getInstance().getTelephonyService().getBroadworksSca().removeListener(this);
} catch (Throwable e) {
e.printStackTrace();
}

    }

    @Override
    public void onStop() {
        Log.log("DailerActivity: onStop: ");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.log("DailerActivity: onStop: ");
        super.onDestroy();
    }

    private void replaceFragment(Fragment toFragment, int containerId) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Commits the header fragment into the given container.
        fragmentTransaction.replace(containerId, dialerTabFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.log("HomeActivityPager: onActivityResult: requestCode =", requestCode, " resultCode =",
            resultCode, " data=", data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTabSelected(DialerTabFragment.CompatTab tab) {
        try {
            Log.log("DailerActivity: onTabSelected: tab = ", tab.getTag());
            // Maps the tag to the DialerTab ordinal used as pager position; an unknown tag changes
            // nothing.
            if (tab.getTag().equals(DialerTab.PERSONAL.name())) {
                viewPager.setCurrentItem(DialerTab.PERSONAL.ordinal());
            } else if (tab.getTag().equals(DialerTab.BUSINESS0.name())) {
                viewPager.setCurrentItem(DialerTab.BUSINESS0.ordinal());
            } else if (tab.getTag().equals(DialerTab.BUSINESS1.name())) {
                viewPager.setCurrentItem(DialerTab.BUSINESS1.ordinal());
            }
        } catch (Throwable e) {
e.printStackTrace();
}
    }

    @Override
    public void onTabDeselected(DialerTabFragment.CompatTab tab) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (dialerTabFragment != null) {
            // Guarded because the header fragment is null when onCreate finished early.
            dialerTabFragment.selectTab(position);
        }
    }

    @Override
    public void onStateChanged(VoiceCallFragment voiceCallFragment) {
        try {
            Log.log("DailerActivity: onVoiceCallFinished:");
            int positionCallEnded = -1;
            int positionOtherCall = -1;

            // Records the slot holding the reported fragment and the first other slot with a voice
            // call. Example: [call A, placeholder, call B] with A reported gives positionCallEnded
            // 0 and positionOtherCall 2.
            for (int position = 0; position < tabCount; position++) {
                Fragment fragment = fragments[position];
                if (fragment == voiceCallFragment) {
                    if (positionCallEnded == -1) {
                        positionCallEnded = position;
                    }
                } else {
                    if (fragment instanceof VoiceCallFragment) {
                        if (positionOtherCall == -1) {
                            positionOtherCall = position;
                        }
                    }
                }
            }

            Log.log("DailerActivity: onVoiceCallFinished: frag =", voiceCallFragment,
                " positionCallEnded =", positionCallEnded, " positionOtherCall =", positionOtherCall);
            // When no slot holds the fragment, nothing is replaced or notified.
            if (positionCallEnded != -1) {
                String remoteUri = tabs[positionCallEnded].getUri();
                // The ended slot gets a new placeholder for its tab's URI and its session ID is
                // cleared in the header.
                fragments[positionCallEnded] = PlaceholderFragment
                    .newInstance(remoteUri);

                dialerTabFragment.setSessionId(positionCallEnded, null);

                // A delayed tab refresh is scheduled only when the ended tab is showing and
                // another tab still has a call.
                if (dialerTabFragment.isTabSelected(positionCallEnded)) {
                    if (positionOtherCall != -1) {
                        this.viewPager.postDelayed(new UpdateScreenTabRunnable(this), 1000);
                    }
                }

                // Tells the adapter that the slot's fragment was replaced.
                pagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
e.printStackTrace();
}
    }

    @Override
    public void requestCall(PlaceholderFragment phFragment, String remoteUri, String localUri,
        int action) {
        try {
            Log.log("DailerActivity: onShowVoiceCall: action =", action, " remoteUri =", remoteUri,
                " localUri =", localUri);
            // A request without a local URI is ignored.
            if (TextUtils.isEmpty(localUri)) {
                return;
            }

            int size = fragments.length;
            for (int position = 0; position < size; position++) {
                Log.log("DailerActivity: onShowVoiceCall: position =", position);
                // Only the first slot holding this exact placeholder becomes a voice call
                // fragment.
                if (fragments[position] == phFragment) {
                    try {
                        Log.log("DailerActivity: onShowVoiceCall: in");
                        fragments[position] = VoiceCallFragment
                            .newInstanceForAction(this, remoteUri, localUri, action);
                        pagerAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        } catch (Throwable e) {
e.printStackTrace();
}
    }

    @Override
    public void onStateChanged(VoiceCallFragment fragment, String sessionId) {
        try {
            Log.log("DailerActivity: onSetSessionId: voiceCallFragment =", fragment, " sessionId =",
                sessionId);
            int size = fragments.length;
            for (int position = 0; position < size; position++) {
                Log.log("DailerActivity: onSetSessionId: position =", position);
                // Stores the session ID against the slot's position in the header.
                if (fragments[position] == fragment) {
                    dialerTabFragment.setSessionId(position, sessionId);
                    break;
                }
            }
        } catch (Throwable e) {
e.printStackTrace();
}
    }

    @Override
    public void onScaChanged(ISharedCallAppearance newAppearance) {
        Log.log("DialerActivity: onScaChanged:");
        // Also called directly from onResume; runOnUiThread posts the work when called off the UI
        // thread and runs it at once when called on it.
        if (findViewById(R.id.header).getVisibility() != View.GONE) {
            runOnUiThread(new ScaChangedRunnable(this, newAppearance));
        }
    }

    // Prefers the first tab in a call, otherwise the first tab that is neither a Broadworks line nor in a call.
    final void checkCurrentTabNotBroadworksLine() {
        int position = -1;
        int tabInCall = -1;

        // Example: tab 0 a Broadworks line, tab 1 idle, tab 2 in a call gives position 1 and
        // tabInCall 2, so tab 2 wins below.
        for (int pos = 0; pos < tabCount; pos++) {
            if (dialerTabFragment.isInCall(pos)) {
                if (tabInCall == -1) {
                    tabInCall = pos;
                }
            }

            if (!dialerTabFragment.isBroadworksLine(pos)) {
                if (!dialerTabFragment.isInCall(pos)) {
                    if (position == -1) {
                        position = pos;
                    }
                }
            }
        }

        if (tabInCall != -1) {
            position = tabInCall;
        }

        Log.log("DailerActivity: checkCurrentTabNotBroadworksLine: doRun: position =", position,
            " tabInCall =", tabInCall);
        // When every tab is a Broadworks line and none is in a call, position stays -1 and the
        // selection is left as it is.
        if (position != -1) {
            this.viewPager.setCurrentItem(position);
            dialerTabFragment.selectTab(position);
        }
    }

    @Override
    public void onSlotChanged(int appearanceIndex) {
        Log.log("DailerActivity: onRefreshAdapter: index =",
            appearanceIndex);
        // Runs ClearTabRunnable 500 ms later on the handler; the post is not cancelled in onPause.
        handler.postDelayed(new ClearTabRunnable(this, appearanceIndex), 500);
    }

}
