/*
 * Runs the app's home screen: a swipeable pager with an optional keypad page and chat history,
 * contacts and profile pages, plus a tab bar that follows the current page. onCreate either hands
 * over to the sign-in screen and sets exitMode, which makes the later lifecycle callbacks return
 * early, or it builds the pages, picks the start tab from the intent extras or from the tab stored
 * in onPause, and registers for push messages. Once the service is ready, initWithService adds a
 * missing keypad page and refreshes the badges and the tab. Service callbacks are passed on to
 * each page that implements the matching callback interface. Results from the contact picker,
 * avatar capture, gallery and crop screens are handled here too.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.BeamPreferenceController;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.beam.app.NamedNoopTask;
import com.meldevo.beam.cropimage.CropImageActivity;
import com.meldevo.beam.receiver.OblafenReceiverHandler;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.KeypadTab;
import com.meldevo.beam.views.MyViewPager;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.mms.SignInChecker;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.ActivityCallbacks;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.portal.controllers.PortalPreferences;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RuntimeFlags;
import com.meldevo.utils.scheduling.ThreadManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.config.AppSettings;

public class HomeActivityPager
    extends
        OblafenFragmentActivity
    implements
        ViewPager.OnPageChangeListener,
        RowChangeListener,
        KeypadTab.CallBack,
        PagerTab.CallBack,
        ActivityCallbacks,
        ActionCallback
{
    /**
     * Tells whether onCreate handed the start over to the sign-in screen. Nothing in this class
     * sets exitMode back to false, so once true it stays true for this instance.
     */
    public boolean isExitMode()
    {
        return exitMode;
    }

    /**
     * Set only in onCreate, when neither the service process runs nor SMS is integrated. In that
     * case the pager, adapter and tab bar are never built, so onStart, onResume, onPause, onStop
     * and onDestroy skip the rest of their work.
     */
    private boolean exitMode;
    /**
     * Wall-clock milliseconds at the start of the latest onCreate. The field is static, so the
     * newest instance overwrites it.
     */
    public static long startTime;
    private boolean exitNow;

    /**
     * Milliseconds since the last onCreate began; for example, startTime 1000 and now 1450 gives
     * 450. Before any onCreate, startTime is 0 and the result is the whole current time.
     */
    public static long elapsedSinceStart()
    {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing home screen in the
     * task. No tab extra is set, so a newly created screen takes its tab from defaultTab.
     */
    public static void start(Context activity)
    {
        Intent intent = new Intent(activity, HomeActivityPager.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivity(intent);
    }

    /**
     * chooseAppropriateTab reads EXTRA_TAB before falling back to the stored tab.
     */
    public static Intent createIntent(Context activity, PagerTab.PagerTabType tabType)
    {
        Intent intent = new Intent(activity, HomeActivityPager.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_TAB", tabType);
        return intent;
    }

    /**
     * Also names the keypad sub-tab. setupPages reads it only when it creates the keypad page,
     * which it does only while isHDVoiceCallEnabled holds; the stored home tab is then removed.
     */
    public static Intent createIntent(Context activity, PagerTab.PagerTabType tabType, TabType keypadTab)
    {
        Intent intent = new Intent(activity, HomeActivityPager.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_TAB", tabType);
        intent.putExtra("EXTRA_KEYPAD_TAB", keypadTab);

        return intent;
    }

    /**
     * Starts the home screen on tabType through createIntent.
     */
    public static void startTab(Context activity, PagerTab.PagerTabType tabType)
    {
        activity.startActivity(createIntent(activity, tabType));
    }

    /**
     * Makes the tab the one the home screen opens on next, as if the user had left it there; used
     * where something happens that the tab shows (a missed call for the keypad's recent calls).
     * The keypad opens on keypadTab when its page is built from an intent that names it; stored,
     * only the home tab is kept.
     */
    public static void selectTab(Context context, PagerTab.PagerTabType tabType, TabType keypadTab)
    {
        Log.logDebug("HomeActivityPager: selectTab: tab=", tabType, ", keypadTab=", keypadTab);
        BeamPreferenceController.putInt(context, "BEAM_PREF_HOME_SCREEN_TAB", tabType.ordinal());
    }

    /**
     * True while this pager hands the start over to the sign-in screen, or is leaving: the
     * sign-in screen connects to the service, not the pager.
     */
    public boolean isDelayedInit()
    {
        return exitMode || isFinishing();
    }

    /**
     * Shows the bitmap as the own avatar on the profile tab; the default avatar when it cannot be
     * made.
     */
    void updateAvatar(Bitmap bitmap)
    {
        ImageView avatar = (ImageView) findViewById(R.id.profile_avatar);
        // findViewById returns null when no view with this id is in the activity's hierarchy; the
        // bitmap is then dropped.
        if (avatar == null)
        {
            return;
        }
        // getDimension returns pixels for this screen's density, truncated here to int.
        int avatarWidth = (int) getResources().getDimension(R.dimen.avatar_profile_width);
        int avatarHeight = (int) getResources().getDimension(R.dimen.avatar_profile_height);
        Bitmap avatarImage = UIController.makeAvatarWithCorners(bitmap, avatarWidth, avatarHeight, 0f, 0f);
        if (avatarImage == null)
        {
            avatar.setImageResource(UIController.getDefaultAvatarId(1));
        }
        else
        {
            avatar.setImageBitmap(avatarImage);
        }
    }

    @Override
    public boolean supportsSwipe()
    {
        return true;
    }

    /**
     * Turns the launcher shortcut actions into the tab extras the rest of the activity reads.
     * actionJoyn selects contacts, actionCall selects the keypad's phone sub-tab, and actionChat
     * selects history; other actions pass through unchanged. setIntent is needed because
     * chooseAppropriateTab reads getIntent(), which after onNewIntent would otherwise still return
     * the first launch intent.
     */
    private void routeIntent(Intent intent)
    {
        String action = intent.getAction();
        if (actionJoyn.equals(action))
        {
            intent.putExtra("EXTRA_TAB", PagerTab.PagerTabType.TAB_CONTACTS);
        }
        else if (actionCall.equals(action))
        {
            intent.putExtra("EXTRA_TAB", PagerTab.PagerTabType.TAB_DIALER);
            intent.putExtra("EXTRA_KEYPAD_TAB", TabType.TAB_PHONE);
        }
        else if (actionChat.equals(action))
        {
            intent.putExtra("EXTRA_TAB", PagerTab.PagerTabType.TAB_HISTORY);

            // Opening history from the chat shortcut cancels every notification this app has
            // posted, not only chat ones.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
        setIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // startTime is taken before super.onCreate, so the PERF timings logged below include the
        // base class's setup.
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        // Routed first so that setupPages and chooseAppropriateTab see the extras derived from the
        // action.
        routeIntent(getIntent());

        long start = System.currentTimeMillis();
        Log.log("HomeActivityPager onCreate");

        // When the user is not ready yet, scheduleBackgroundWork runs below, unless the intent
        // asks to exit or the app is already exiting.
        boolean needWait = !BeamApp.isUserReady();

        exitNow = getIntent().getBooleanExtra("EXTRA_EXIT_APP", false);
        Log.logDebug("HomeActivityPager: onCreate: isExitNow=", exitNow);
        serviceStarted = false;

        // The exit extra is reset to false before finishing, so later reads of getIntent no longer
        // ask to exit. The code after this if-chain, including the service check, still runs
        // either way.
        if (exitNow)
        {
            exitNow = false;
            Intent intent = getIntent();
            intent.putExtra("EXTRA_EXIT_APP", false);
            setIntent(intent);

            finishImmediately();
        }
        else if (BeamApp.isExiting())
        {
            BeamApp.getInstance().forceExit(this);
        }
        else
        {
            if (needWait)
            {
                scheduleBackgroundWork();
            }
        }

        boolean isServiceProcessRunning = BeamApp.getInstance().isServiceProcessRunning();
        boolean isSmsIntegrated = SignInChecker.isSmsIntegrated(this);

        Log.log("HomeActivityPager onCreate: isServiceProcessRunning=", isServiceProcessRunning,
                ", isSmsIntegrated=", isSmsIntegrated);

        // With no running service process and no SMS integration, the sign-in screen takes over.
        // It is started, this pager finishes at once, and exitMode keeps the later lifecycle
        // callbacks away from views that were never set up.
        if (!isServiceProcessRunning && !isSmsIntegrated)
        {
            BeamApp.getInstance().setHomeScreenRoot(false);

            SignInServiceActivity.start(this, true, false);
            exitMode = true;
            finishImmediately();
        }
        else
        {
            BeamApp.getInstance().setHomeScreenRoot(true);
            setContentView(R.layout.home_pager);

            Intent intent = getIntent();

            long startPeriod = System.currentTimeMillis();

            Log.logDebug("HomeActivityPager: onCreate PERF1: chooseAppropriateTab=",
                    System.currentTimeMillis() - startPeriod);

            pagerTab = new PagerTab();
            pagerTab.setup(this, this);

            viewPager = (MyViewPager) findViewById(R.id.pager);
            // Keeps up to four pages on each side of the current one alive. setupPages adds at
            // most four pages, and initWithService adds the keypad only when none exists, so no
            // page fragment is destroyed by swiping.
            viewPager.setOffscreenPageLimit(4);
            try
            {
                // ViewPager offers no public setter for its scroll animation, so its private
                // mScroller field is replaced by reflection with a FixedDurationScroller.
                // showTab's setCurrentItem(pos, true) then animates with it. Any failure, such as
                // the field not existing, leaves the default scroller in place.
                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                FixedDurationScroller scroller = new FixedDurationScroller(this, viewPager.getContext(),
                        new AccelerateDecelerateInterpolator());
                mScroller.set(viewPager, scroller);
            }
            catch (Exception e)
            {
                // keep the default scroller if it cannot be replaced
            }

            // Initialize
            setupPages(intent);

            viewPager.setOnPageChangeListener(this);

            // With multiple identities the keypad is not a page to swipe to. Swiping is turned
            // off, and the dialer opens as a separate activity (see openDialer and
            // chooseAppropriateTab).
            if (CustomerVariations.isMultiIdentity(BeamApp.getConfig()))
            {
                viewPager.setSwipeEnabled(false);
            }

            // Chosen only after the pages exist, because in multi-identity mode it calls
            // openDialer, which looks up the contacts page position in the adapter.
            PagerTab.PagerTabType tabToShow = chooseAppropriateTab();

            long showTabStart = System.currentTimeMillis();

            Log.logDebug("HomeActivityPager: onCreate: tabToShow=", tabToShow);
            showTab(tabToShow);

            // Both calls are needed. showTab moves the pager but does nothing when the tab has no
            // page (for example the keypad while HD voice calling is off), while setTabSelected
            // still highlights the tab.
            pagerTab.setTabSelected(tabToShow);

            Log.logDebug("HomeActivityPager: onCreate PERF1=", System.currentTimeMillis() - startTime,
                    ", PERF2=", System.currentTimeMillis() - start, ", PERF3=",
                    System.currentTimeMillis() - showTabStart);

            // Runs last, after the UI is built. registerPush catches every Throwable, so a push
            // failure cannot stop start-up.
            registerPush();
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        Log.log(new Object[]
        {
            "HomeActivityPager: onNewIntent: "
        });
        Log.logIntent(intent);
        // routeIntent also calls setIntent, so chooseAppropriateTab below reads this new intent
        // rather than the one the activity was created with.
        routeIntent(intent);

        PagerTab.PagerTabType tab = (PagerTab.PagerTabType) intent.getSerializableExtra("EXTRA_TAB");
        // With a tab extra, the tab is chosen again through chooseAppropriateTab. In
        // multi-identity mode a keypad request therefore still becomes contacts plus the dialer
        // activity.
        if (tab != null)
        {
            tab = chooseAppropriateTab();
            showTab(tab);
            pagerTab.setTabSelected(tab);
        }
        else if (actionChat.equals(intent.getAction()))
        {
            tab = PagerTab.PagerTabType.TAB_HISTORY;
            showTab(tab);
            pagerTab.setTabSelected(tab);
        }
    }

    /**
     * Rebuilds the page list from scratch after clearing the old adapter's pages. With HD voice
     * calling on, the order is keypad 0, history 1, contacts 2, profile 3; with it off, history 0,
     * contacts 1, profile 2. Other methods never hard-code positions: tabAtPosition and
     * positionOfTab map between tabs and positions by fragment class.
     */
    private void setupPages(Intent intent)
    {
        if (adapter != null)
        {
            adapter.clearPages();
            adapter = null;
        }

        TabType keypadTab = null;

        if (intent != null)
        {
            keypadTab = (TabType) intent.getSerializableExtra("EXTRA_KEYPAD_TAB");
        }

        // Figure out which screens we want, in which order
        LinkedList<Fragment> pages = new LinkedList<Fragment>();
        // Create fragments
        ChatHistoryFragment chatHistoryFragment = ChatHistoryFragment.newInstance();

        if (TimeFormatter.isHDVoiceCallEnabled())
        {
            // An explicit keypad sub-tab removes the stored home tab. Later defaultTab calls made
            // without a tab extra then fall back to contacts, or to history when the resource flag
            // forces it.
            if (keypadTab != null)
            {
                BeamPreferenceController.remove(this, "BEAM_PREF_HOME_SCREEN_TAB");
            }

            // With no sub-tab in the intent, the keypad opens on its phone tab.
            pages.add(KeypadScreenFragment.newInstanceForTab(keypadTab == null ? TabType.TAB_PHONE
                    : keypadTab));
        }

        pages.add(chatHistoryFragment);
        pages.add(ContactsFragment.newInstance());

        AppSettings as = BeamApp.getConfig();
        if (as.useSocialProfile) // do we want social media style enhanced profile?
        {
            pages.add(ProfileSocialFragment.create());
        }
        else
        {
            pages.add(ProfileVcardFragment.newInstance());
        }

        // The adapter keeps the list built here. Every forwarder below reaches the pages through
        // adapter.pages or adapter.getItem.
        adapter = new HomePagerAdapter(getSupportFragmentManager(), pages);
        viewPager.setAdapter(adapter);
    }

    /**
     * Works only when the configuration enables push. GCMRegistrar.checkDevice and checkManifest
     * throw when push is unsupported or the manifest lacks its entries; that, like any other
     * error, is caught and printed so start-up continues.
     */
    private void registerPush()
    {
        try
        {
            AppSettings appSettings = BeamApp.getConfig();
            if (appSettings.gcmEnabled)
            {
                GCMRegistrar.checkDevice(this);

                GCMRegistrar.checkManifest(this);

                String preferredUrl = "https://push.example/cloud/";
                String pushUrl = PreferencesController.getPreference(HomeActivityPager.this,
                        "HIDDEN_PREF_PUSH_NOTIFICATION_SERVER_URL", null);

                Log.log("HomeActivityPager: registerToGcmService: pushUrl=", pushUrl);
                // When no server URL is stored (first run) or it differs from the fixed one, three
                // things happen: the device counts as not registered on the server, the stored
                // push-enabled preference is dropped, and the new URL is saved. With push enabled,
                // registration below then runs again.
                if ((pushUrl == null) || !pushUrl.equals(preferredUrl))
                {
                    // clear the registered-on-server flag when the server URL has changed
                    Log.log("HomeActivityPager: registerToGcmService: Server URL has changed, erase registered on server flag");
                    GCMRegistrar.setRegisteredOnServer(this, false);

                    PreferencesController.removePreference(HomeActivityPager.this,
                            "HIDDEN_PREF_PUSH_NOTIFICATION_ENABLED");
                    PreferencesController.setPreference(HomeActivityPager.this,
                            "HIDDEN_PREF_PUSH_NOTIFICATION_SERVER_URL", preferredUrl);
                }

                boolean isPushNotificationEnabled = PreferencesController
                        .isPushNotificationEnabled(HomeActivityPager.this);
                Log.log("HomeActivityPager: registerToGcmService: isPushNotificationEnabled=",
                        isPushNotificationEnabled);

                if (isPushNotificationEnabled)
                {
                    String gcmDeviceRegistrationId = GCMRegistrar.getRegistrationId(this);
                    // register is called both for an empty value and when GCMRegistrar.isRegisteredOnServer is false.
                    // Only a non-empty value with isRegisteredOnServer true skips registration.
                    if ("".equals(gcmDeviceRegistrationId))
                    {
                        Log.log("HomeActivityPager: registerToGcmService: Registering GCM...");

                        // Should Register
                        GCMRegistrar.register(HomeActivityPager.this, new String[]
                        {
                            HomeActivityPager.SENDER_ID
                        });
                        Log.log("HomeActivityPager: registerToGcmService: Registering GCM invoked");

                    }
                    else
                    {
                        if (GCMRegistrar.isRegisteredOnServer(this))
                        {
                            Log.log("HomeActivityPager: registerToGcmService: GCM is already registered");
                        }
                        else
                        {
                            Log.log("HomeActivityPager: registerToGcmService: GCM has regId, but is not registered on our server");

                            GCMRegistrar.register(HomeActivityPager.this, new String[]
                            {
                                HomeActivityPager.SENDER_ID
                            });
                        }
                    }
                }
                else
                {
                    Log.log("HomeActivityPager: registerToGcmService: Push notifications are disabled");
                }
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Takes EXTRA_TAB from the current intent, or defaultTab when the extra is absent. In
     * multi-identity mode a keypad choice is swapped for contacts and openDialer is called as a
     * side effect. For example, EXTRA_TAB=TAB_DIALER with multiple identities returns TAB_CONTACTS
     * and launches DialerActivity, and every caller that lands on the keypad in that mode triggers
     * a launch.
     */
    private PagerTab.PagerTabType chooseAppropriateTab()
    {
        final Intent intent = getIntent();

        PagerTab.PagerTabType tabToShow = (PagerTab.PagerTabType) intent.getSerializableExtra("EXTRA_TAB");
        Log.log("HomeActivityPager chooseAppropriateTab: 1 tabToShow =", tabToShow);

        if (tabToShow == null)
        {
            tabToShow = defaultTab();
        }

        if (CustomerVariations.isMultiIdentity(BeamApp.getConfig()))
        {
            if (tabToShow == PagerTab.PagerTabType.TAB_DIALER)
            {
                tabToShow = PagerTab.PagerTabType.TAB_CONTACTS;
                openDialer();
            }
        }

        Log.log("HomeActivityPager chooseAppropriateTab: 2 tabToShow =", tabToShow);
        return tabToShow;
    }

    /**
     * Checks in this order: history when the always_show_conversations_tab resource is true,
     * contacts when no tab is stored (-1), and otherwise the tab whose ordinal onPause or
     * selectTab stored. The stored int indexes values() directly, so it must be a valid
     * PagerTabType ordinal; for example, a stored 2 yields values()[2].
     */
    private PagerTab.PagerTabType defaultTab()
    {
        PagerTab.PagerTabType tabToShow;
        boolean alwaysShowChatTab = getResources().getBoolean(R.bool.always_show_conversations_tab);
        int lastSelectedTab = BeamPreferenceController.getInt(this, "BEAM_PREF_HOME_SCREEN_TAB", -1);

        Log.log("HomeActivityPager chooseAppropriateTab: last pos:", lastSelectedTab, ", alwaysShowChatTab=",
                alwaysShowChatTab);

        if (alwaysShowChatTab)
        {
            tabToShow = PagerTab.PagerTabType.TAB_HISTORY;
        }
        else if (lastSelectedTab == -1)
        {
            tabToShow = PagerTab.PagerTabType.TAB_CONTACTS;
        }
        else
        {
            tabToShow = PagerTab.PagerTabType.values()[lastSelectedTab];
        }

        Log.log("HomeActivityPager chooseAppropriateTab: no tab in memory, going to main screen. tabToShow =",
                tabToShow);
        return tabToShow;
    }

    /**
     * Called from onCreate only while the user is not ready. It schedules a task named after the
     * variant id, but only when a configuration exists and skipBackgroundTask is not set.
     */
    private void scheduleBackgroundWork()
    {
        AppSettings settings = BeamApp.getConfig();

        if (settings != null && !settings.skipBackgroundTask)
        {
            ThreadManager.schedule2(new NamedNoopTask(settings.variantId), 0, 2000);
        }
    }

    @Override
    public void onStart()
    {
        long start = System.currentTimeMillis();
        super.onStart();

        // Nothing was built when onCreate handed over to sign-in, so pagerTab and viewPager must
        // not be touched.
        if (exitMode)
        {
            return;
        }

        // The app is exiting, so this screen finishes and joins the forced exit instead of
        // refreshing its UI.
        if (BeamApp.isExiting())
        {
            Log.logDebug("HomeActivityPager: onStart: EXIT MODE!");
            finishImmediately();
            BeamApp.getInstance().forceExit(this);
            return;
        }

        // The dialer tab's visibility is refreshed on every start, whatever the service state.
        pagerTab.updateDialerVisibility();

        boolean isConnected = BeamApp.isServiceReady();
        Log.logDebug("HomeActivity: onStart: isConnected=", isConnected);
        // If the service is already up, the pages are completed now. Otherwise onResume calls
        // initWithService because serviceStarted is still false.
        if (isConnected)
        {
            initWithService();
        }

        Log.logDebug("HomeActivity: onStart: PERF1=", System.currentTimeMillis() - start);

        try
        {
            AppSettings settings = BeamApp.getConfig();
            // Only one build variant, matched by variant id ignoring case, shows the engineering
            // notice.
            if (settings != null && "beammeto_nsn_volte".equalsIgnoreCase(settings.variantId))
            {
                showEngineeringDialog(this);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void showEngineeringDialog(Context context)
    {
        // The dialog is static and cleared only in onDestroy, so it is built and shown at most once
        // until the home screen is destroyed, whichever activity instance asks.
        if (engineeringDialog == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.dialog_info);
            builder.setIcon(R.drawable.dialog_icon);
            String message = "** ENGINEERING BUILD **" + "\n\nThis build is for intended for engineering purposes only.  "
                    + "Do not redistribute.";
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.dialog_ok, new DismissClickListener4());
            engineeringDialog = builder.create();
            engineeringDialog.show();
        }
    }

    private static AlertDialog engineeringDialog;

    /**
     * Brings the pages in line with the service state and shows the current tab again. onStart,
     * onResume and onNetworkChanged all call it, so it must stand repeated calls; the keypad check
     * below makes sure a second keypad is never added. serviceStarted is set first so that
     * onResume skips its own call.
     */
    private void initWithService()
    {
        serviceStarted = true;
        long start = System.currentTimeMillis();

        boolean isConnected = BeamApp.isServiceReady();
        PagerTab.PagerTabType currentTab = tabAtPosition(viewPager.getCurrentItem());

        Log.logDebug("HomeActivityPager: onStartWithService: isConnected=", isConnected,
                ", currentTab=", currentTab);
        if (isConnected)
        {
            if (TimeFormatter.isHDVoiceCallEnabled())
            {
                boolean isAlready = false;
                // Looks through every page for a keypad. setupPages has already added one if HD
                // voice calling was on at creation.
                for (int i = adapter.getCount() - 1; i >= 0; --i)
                {
                    if (adapter.getItem(i) instanceof KeypadScreenFragment)
                    {
                        isAlready = true;
                        break;
                    }
                }

                Log.logDebug("HomeActivityPager: onStartWithService: isAlready=", isAlready);

                if (!isAlready)
                {
                    // The new keypad goes in at position 0, opening on its default sub-tab. The
                    // tab to show is then chosen again by chooseAppropriateTab, so the intent's
                    // tab or the stored tab wins over the one that was on screen.
                    adapter.addPage(0, KeypadScreenFragment.newInstance());
                    currentTab = chooseAppropriateTab();
                }

                Log.logDebug("HomeActivityPager: onStartWithService: new tab added");
            }
        }
        pagerTab.refreshUnreadMsgCount();
        pagerTab.refreshProfileUnreadCount();
        pagerTab.updateDialerVisibility();

        // showTab looks up the position afresh, so it finds the right page whether or not one was
        // just inserted.
        showTab(currentTab);
        pagerTab.setTabSelected(currentTab);

        Log.logDebug("HomeActivityPager: onServiceReady: PERF1=", System.currentTimeMillis() - start);
    }

    @Override
    public void onResume()
    {
        long start = System.currentTimeMillis();
        super.onResume();

        if (exitMode)
        {
            return;
        }

        // Covers starts where the service was not ready in onStart. serviceStarted is reset only
        // in onCreate, so onResume runs initWithService at most once per instance, even if the
        // service is still not ready.
        if (!serviceStarted)
        {
            initWithService();
        }

        Log.log(new Object[]
        {
            "HomeActivityPager onResume"
        });

        OblafenReceiverHandler.clearPendingEntries();
        pagerTab.refreshUnreadMsgCount();
        pagerTab.refreshProfileUnreadCount();

        // Every resume tells each page whether it is the current one.
        setPageActive(viewPager.getCurrentItem());
        Log.logDebug("HomeActivityPayer: onResume: PERF1 duration=", System.currentTimeMillis() - start);

        // With the service ready, the full network refresh runs. It calls initWithService again
        // and may start the out-of-the-box screen.
        if (BeamApp.isServiceReady())
        {
            onNetworkChanged();
        }

        Log.logDebug("HomeActivityPayer: onResume: PopBackStack");

        try
        {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null && fm.getBackStackEntryCount() > 0)
            {
                Log.logDebug("HomeActivityPayer: onResume: PopBackStack: backStackCount = "
                        + fm.getBackStackEntryCount());
                // popBackStack only queues the pop, so the entry count does not fall during the
                // loop. One pop is queued per entry, which empties the fragment back stack each
                // time the screen returns.
                for (int i = 0; i < fm.getBackStackEntryCount(); i++)
                {
                    fm.popBackStack();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.logDebug("HomeActivityPayer: onResume: PopBackStack: error trying to popbackstack");
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (exitMode)
        {
            return;
        }

        // remember the tab the user was on
        PagerTab.PagerTabType currentTab = tabAtPosition(viewPager.getCurrentItem());
        // defaultTab reads this ordinal on the next start without a tab extra; for example,
        // leaving on contacts stores TAB_CONTACTS.ordinal().
        BeamPreferenceController.putInt(this, "BEAM_PREF_HOME_SCREEN_TAB", currentTab.ordinal());
        Log.log(new Object[]
        {
            "HomeActivityPager onPause"
        });
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if (exitMode)
        {
            return;
        }

        for (Fragment f : adapter.pages)
        {
            if (f instanceof ProgressCallback)
            {
                @SuppressWarnings("unused")
                ProgressCallback pc = (ProgressCallback) f;
            }
        }

        Log.log(new Object[]
        {
            "HomeActivityPager onStop"
        });
    }

    @Override
    public void onDestroy()
    {
        // The dialog is dismissed so it does not outlive this window. Clearing the field lets
        // showEngineeringDialog build a new one later.
        if (engineeringDialog != null)
        {
            engineeringDialog.dismiss();
            engineeringDialog = null;
        }

        super.onDestroy();

        if (exitMode)
        {
            return;
        }
    }

    /**
     * Called from onNetworkChanged. The SIM is checked first, and only while the service is ready,
     * because a changed SIM resets the flag that shouldShowOutTheBox reads next. The intro screen
     * starts only if the activity UIController reports as current is not finishing.
     */
    private void checkOutTheBox()
    {
        if (BeamApp.isServiceReady())
        {
            checkSimCardChanged();
        }

        if (shouldShowOutTheBox() && !UIController.getCurrentActivity().isFinishing())
        {
            OutTheBoxActivity.start(this);
        }
    }

    /**
     * Compares the stored IMSI with the SIM's current one. If nothing is stored, the current value
     * is stored and nothing else happens. If both are non-empty and different, the new value is
     * stored and onSimCardChanged runs; for example, stored A and current B triggers it, while
     * stored A and an empty current does not. Any exception is printed and ignored.
     */
    private void checkSimCardChanged()
    {
        try
        {
            String lastKnownSimImsi = PreferencesController.getPreference(this, "HIDDEN_SIM_CARD_IMSI", null);
            String currentSimIMSI = NetworkAccessHelper.getSimCardIMSI(this);

            Log.logDebug("SignInServiceActivity: checkSimCardChanged: lastKnownSIM=", lastKnownSimImsi,
                    ", currentSimIMSI=", currentSimIMSI);

            if (lastKnownSimImsi == null)
            {
                PreferencesController.setPreference(this, "HIDDEN_SIM_CARD_IMSI", currentSimIMSI);
            }
            else if (currentSimIMSI != null && currentSimIMSI.length() > 0 && lastKnownSimImsi != null
                    && lastKnownSimImsi.length() > 0 && !currentSimIMSI.equals(lastKnownSimImsi))
            {
                PreferencesController.setPreference(this, "HIDDEN_SIM_CARD_IMSI", currentSimIMSI);
                onSimCardChanged();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writing the string false makes shouldShowOutTheBox return true, so checkOutTheBox starts the
     * intro screen right afterwards. The profile is reset as well.
     */
    private void onSimCardChanged()
    {
        try
        {
            Log.logDebug("SignInServiceActivity: onSimCardChanged");

            // we have to show "Out of the box" screen since user has changed SIM card
            PreferencesController.setPreference(this, "HIDDEN_IS_OUT_THE_BOX_OPEN", "false");

            BeamApp.getInstance().getProfile().reset();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Outcomes by flag value. Flag unset and the introduction preference equal to true in any
     * case: false. Flag unset otherwise: true. Flag equal to true ignoring case: false. Any other
     * value, including the false written after a SIM change: true.
     */
    private boolean shouldShowOutTheBox()
    {
        boolean showOutTheBox = false;

        String isOutTheBoxOpen = PreferencesController.getPreference(this, "HIDDEN_IS_OUT_THE_BOX_OPEN",
                null);

        if (isOutTheBoxOpen == null)
        {
            // "Out The Box" hasn't been shown yet

            // we have to check whether Introduction message Dialog was shown on older build
            String isIntroDialogDisplayed = PortalPreferences.getInstance().get(
                    "IS_INTRODUCTION_MESSAGE_DISPLAYED");

            if ("true".equalsIgnoreCase(isIntroDialogDisplayed))
            {
                // Introduction message Dialog was already shown, don't show "Out The Box"
                showOutTheBox = false;
            }
            else
            {
                // "Out The Box" hasn't been shown yet, it will be shown first time
                showOutTheBox = true;
            }
        }
        else
        {
            // "Out The Box" has been shown already, don't show it one more time
            if ("true".equalsIgnoreCase(isOutTheBoxOpen))
            {
                showOutTheBox = false;
            }
            else
            {
                showOutTheBox = true;
            }
        }

        return showOutTheBox;
    }

    /**
     * False from onCreate until the first initWithService. It lets onResume run initWithService
     * when onStart could not.
     */
    private boolean serviceStarted;

    /**
     * Builds dialogs for the deprecated showDialog(int) API. Id 1 is the welcome dialog, or null
     * when the customer variation skips it, in which case nothing is shown. Id 256 asks whether to
     * add a home screen shortcut, with the app name filled into the message. Any other id yields
     * null.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id)
    {
        final AlertDialog dialog;
        switch (id)
        {
            case 1:
            {
                if (CustomerVariations.skipsWelcomeDialog(BeamApp.getConfig()))
                {
                    dialog = null;
                }
                else
                {
                    dialog = BeamDialog.buildWelcomeDialog(this);
                }
                break;
            }
            case 256:
            {
                String appName = getString(R.string.app_name);
                String message = String.format(getString(R.string.contacts_ask_add_icon_home_screen),
                        appName);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(appName);
                builder.setMessage(message);
                builder.setIcon(R.drawable.dialog_icon);
                builder.setPositiveButton(android.R.string.yes, new HomeShortcutListener(this, appName));
                builder.setNegativeButton(getString(R.string.dialog_cancel), new HomeShowDialogListener(
                        this));

                dialog = builder.create();
                break;
            }
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    final Runnable publishSuccessTask = new PublishProfileSuccessTask(this);
    final Runnable publishFailureTask = new PublishProfileFailureTask(this);

    /**
     * Runs the full refresh in this order: each page that implements ActivityCallbacks hears the
     * change, the badges and dialer visibility are refreshed, initWithService syncs the pages and
     * tab again, and checkOutTheBox may start the intro screen. An exception from a page here is
     * not caught, so it stops the steps after it.
     */
    @Override
    public void onNetworkChanged()
    {
        long start = System.currentTimeMillis();
        Log.log(new Object[]
        {
            "HomeActivityPager: onServiceReady"
        });

        // route to all fragments
        for (Fragment f : adapter.pages)
        {
            if (f instanceof ActivityCallbacks)
            {
                ActivityCallbacks cb = (ActivityCallbacks) f;
                cb.onNetworkChanged();
            }
        }

        pagerTab.refreshUnreadMsgCount();
        pagerTab.refreshProfileUnreadCount();
        pagerTab.updateDialerVisibility();

        initWithService();

        checkOutTheBox();

        Log.log("HomeActivityPager: onServiceReady: PERF1=", System.currentTimeMillis() - start);
    }

    /**
     * Each page's handler runs in its own try block, so one failing page does not keep the error
     * from the pages after it.
     */
    @Override
    public void onErrorReported(int errorCode, String errorInformation)
    {
        // route to all fragments
        for (Fragment f : adapter.pages)
        {
            if (f instanceof ActivityCallbacks)
            {
                ActivityCallbacks cb = (ActivityCallbacks) f;
                try
                {
                    cb.onErrorReported(errorCode, errorInformation);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passes presence changes to each page that implements BuddyListCallback, one try block per
     * page; other pages never see them.
     */
    @Override
    public void onServiceCapsUpdated(boolean contactList, Uri uri, int capabilities)
    {
        int fragmentCount = adapter.getCount();

        // route to all fragments
        for (int index = 0; index < fragmentCount; ++index)
        {
            Fragment f = adapter.getItem(index);

            if (f instanceof BuddyListCallback)
            {
                BuddyListCallback cb = (BuddyListCallback) f;

                try
                {
                    cb.onPresenceChanged(contactList, uri, capabilities);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returning false from the menu hooks means this activity shows no options menu of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return false;
    }

    /**
     * The context menu belongs to the visible page, so building it is left to the fragment at the
     * pager's current index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        Log.log("HomeActivityPager : onCreateContextMenu called! currentTab : ",
                viewPager.getCurrentItem(), " pager cureent : ", viewPager.getCurrentItem());
        Fragment f = adapter.getItem(viewPager.getCurrentItem());
        if (f != null)
        {
            f.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    /**
     * Passes the click to the visible page after checking that its index lies within the adapter.
     * Returns false when the page did not handle it or an exception occurred.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean res = false;

        Log.log("HomeActivityPager : onCreateContextMenu called! current : ", viewPager.getCurrentItem(),
                " pager curerent : ", viewPager.getCurrentItem());
        try
        {
            int size = adapter.getCount();
            int i = viewPager.getCurrentItem();

            if (i >= 0 && i < size)
            {
                Fragment f = adapter.getItem(i);
                if (f != null)
                {
                    res = f.onContextItemSelected(item);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Refreshes the profile badge and reloads the app-wide presence map before any page is told
     * about the new buddies.
     */
    @Override
    public void onBuddiesUpdated(Buddy[] buddies)
    {
        Log.logDebug("HomeActivityPager: onBuddiesModified");
        pagerTab.refreshProfileUnreadCount();

        BeamApp.getInstance().getCallbacks().reloadPresenceUidToUriMap();

        if (adapter != null)
        {
            int count = adapter.getCount();

            for (int i = 0; i < count; ++i)
            {
                Fragment f = adapter.getItem(i);

                if (f instanceof BuddyListCallback)
                {
                    BuddyListCallback cb = (BuddyListCallback) f;

                    try
                    {
                        cb.onBuddiesChanged(buddies);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Tells each BuddyListCallback page that the contact list changed. It does nothing while the
     * adapter is null, as in exit mode.
     */
    @Override
    public void onDataChanged()
    {
        Log.logDebug("HomeActivityPager: onContactListModified");

        if (adapter != null)
        {
            int count = adapter.getCount();

            for (int i = 0; i < count; ++i)
            {
                Fragment f = adapter.getItem(i);

                if (f instanceof BuddyListCallback)
                {
                    BuddyListCallback cb = (BuddyListCallback) f;

                    try
                    {
                        cb.onContactListModified();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same per-page pattern for watchers. Unlike onBuddiesUpdated there is no adapter null check,
     * so it needs the pages to have been built.
     */
    @Override
    public void onWatchersUpdated(Watcher[] watchers)
    {
        Log.logDebug("HomeActivityPager: onBuddiesModified");
        pagerTab.refreshProfileUnreadCount();

        int count = adapter.getCount();
        for (int i = 0; i < count; ++i)
        {
            Fragment f = adapter.getItem(i);

            if (f instanceof BuddyListCallback)
            {
                BuddyListCallback cb = (BuddyListCallback) f;

                try
                {
                    cb.onWatchersChanged(watchers);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Branches on request code. Codes 2 and 3 send the user's own vCard to picked contacts, 101
     * stores a captured avatar, 301 passes a gallery image to the crop screen (whose result comes
     * back as 200), and 401 opens location publishing. super runs first so FragmentActivity can
     * route results of requests that fragments started. All branches share one try block, so a
     * failure is printed and dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.log("HomeActivityPager: onActivityResult: requestCode =", requestCode, " resultCode =",
                resultCode, " data=", data);

        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            // Codes 2 and 3 handle the contact picker the same way. Each picked Uri's string goes
            // into numbers (two picks give a two-element array), and the profile's vCard is sent
            // to all of them in one call.
            if (requestCode == 2)
            {
                if (resultCode == RESULT_OK && data != null)
                {
                    ArrayList<Uri> selected = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                    final int count = selected.size();
                    Log.log("HomeActivityPager: onActivityResult: count =", count);
                    if (selected != null && count > 0)
                    {
                        String numbers[] = new String[count];
                        for (int index = 0; index < count; ++index)
                        {
                            Uri uri = selected.get(index);
                            numbers[index] = uri.getUri();
                        }

                        TimeFormatter.sendVcardToContacts(HomeActivityPager.this, numbers, BeamApp.getInstance()
                                .getProfile().buildVCard().toString(), false);

                        Toast.makeText(
                                HomeActivityPager.this,
                                getString(R.string.profile_profile_send_toast),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (requestCode == 3)
            {
                if (resultCode == RESULT_OK && data != null)
                {
                    ArrayList<Uri> selected = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                    final int count = selected.size();
                    Log.log("HomeActivityPager: onActivityResult: count =", count);
                    if (selected != null && count > 0)
                    {
                        String numbers[] = new String[count];
                        for (int index = 0; index < count; ++index)
                        {
                            Uri uri = selected.get(index);
                            numbers[index] = uri.getUri();
                        }

                        TimeFormatter.sendVcardToContacts(HomeActivityPager.this, numbers, BeamApp.getInstance()
                                .getProfile().buildVCard().toString(), false);

                        Toast.makeText(
                                HomeActivityPager.this,
                                getString(R.string.profile_profile_send_toast),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (requestCode == 101)
            {
                Log.log("HomeActivityPager: onActivityResult : REQUEST_CODE_CAPTURE_SOCIAL_AVATAR");

                if (resultCode == RESULT_OK)
                {
                    try
                    {
                        Bundle extras = data.getExtras();
                        Bitmap image;

                        // The capture screen returns a file path rather than the image; decodeFile
                        // yields null when the file cannot be decoded.
                        String imagePath = extras.getString("image-path");
                        image = BitmapFactory.decodeFile(imagePath);

                        Log.log("HomeActivityPager: onActivityResult: image=", image);
                        // saveAvatar tints the image and uploads it off this thread. The view
                        // below is then redrawn from UIController.getOwnAvatar, not from the
                        // decoded image.
                        saveAvatar(image);

                        ImageView avatar = (ImageView) findViewById(R.id.profile_avatar);
                        Bitmap userPortrait = UIController.getOwnAvatar();

                        int avatarWidth = (int) getResources().getDimension(R.dimen.avatar_profile_width);
                        int avatarHeight = (int) getResources()
                                .getDimension(R.dimen.avatar_profile_height);

                        Bitmap avatarImage = UIController.makeAvatarWithCorners(userPortrait, avatarWidth,
                                avatarHeight, 0f, 0f);

                        if (avatarImage == null)
                        {
                            int defaultAvatar = UIController.getDefaultAvatarId(1);
                            avatar.setImageResource(defaultAvatar);
                        }
                        else
                        {
                            avatar.setImageBitmap(avatarImage);
                        }

                        // Two refreshes are posted: this one at 3000 ms only when everything above
                        // succeeded, and the one after the catch at 800 ms in every
                        // successful-result case.
                        handler.postDelayed(new RefreshProfileTask2(new ProfileSocialFragment()), 3000L);
                    }
                    catch (Exception e)
                    {
                        Log.log("HomeActivityPager: failed to load captured avatar", e);
                    }
                    handler.postDelayed(new RefreshProfileTask2(new ProfileSocialFragment()), 800L);
                }
            }
            else if (requestCode == 200)
            {
                if (resultCode == RESULT_OK)
                {
                    String filePath = data.getStringExtra("image-path");
                    Log.log("HomeActivityPager: filePath= ", filePath);

                    Bitmap b = BitmapFactory.decodeFile(filePath);

                    // The crop screen returns the cropped file's path. The decoded bitmap goes to
                    // HomeFragmentBitmapTask, which is posted on the handler to run 2000 ms later.
                    handler.postDelayed(new HomeFragmentBitmapTask(HomeActivityPager.this,
                            b), 2000L);
                }
            }
            else if (requestCode == 301)
            {
                if (resultCode == RESULT_OK)
                {
                    android.net.Uri pathUri = data.getData();
                    Log.log("HomeActivityPager: selected URI = ", pathUri);

                    // The picker's content Uri is turned into a file path because the crop screen
                    // takes a path; an empty path ends the flow here.
                    String selectedImagePath = FileTransferActivity.getPathFromContentUri(this, pathUri);
                    Log.log("HomeActivityPager: selected path = ", selectedImagePath);

                    if (selectedImagePath.length() > 0)
                    {
                        Intent intent = new Intent(this, CropImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("image-path", selectedImagePath);
                        intent.putExtras(bundle);
                        // NO_HISTORY keeps the crop screen off the back stack once it is left. Its
                        // result arrives under request code 200, handled above.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivityForResult(intent, 200);
                    }
                }
            }
            else if (requestCode == 401)
            {
                if (resultCode == RESULT_OK)
                {
                    LocationPublishV2Activity.start(HomeActivityPager.this);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Tints the bitmap with the avatar background colour on the calling thread, then uploads it on
     * a new, named thread so the caller does not wait for the upload.
     */
    public void saveAvatar(Bitmap image)
    {
        int avatarColor = getResources().getColor(R.color.avatar_bg);
        image = TimeFormatter.tintBitmapWithColor(image, avatarColor);

        Log.log(new Object[]
        {
            "HomeActivityPager: saveAvatar:"
        });
        new Thread(new AvatarUploadTask(this, image), "HomeActivityPager.saveAvatar").start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passes the index to each page that implements ProgressCallback; other pages are skipped.
     */
    public void notifyIndexChanged(int index)
    {
        for (Fragment f : adapter.pages)
        {
            if (f instanceof ProgressCallback)
            {
                ProgressCallback pc = (ProgressCallback) f;
                pc.onIndexChanged(index);
            }
        }
    }

    /**
     * Scrolls smoothly to the tab's page, or does nothing when the tab has no page and
     * positionOfTab returns -1. positionOfTab also updates the overflow button for the tab as a
     * side effect.
     */
    private void showTab(PagerTab.PagerTabType tab)
    {
        Log.logDebug("HomeActivityPager: updateCurrentPage: tab=", tab);

        int pos = positionOfTab(tab);

        boolean isExist = isPageAvailable(pos);

        Log.logDebug("HomeActivityPager: updateCurrentPage: tab=", tab, " pos =", pos, " isExist=", isExist);

        if (isExist)
        {
            viewPager.setCurrentItem(pos, true);
        }
    }

    /**
     * Maps a page to its tab by fragment class, with both profile fragments counting as the
     * profile tab and any other class giving null. For example, position 0 with HD voice calling
     * on gives TAB_DIALER.
     */
    private PagerTab.PagerTabType tabAtPosition(int position)
    {
        PagerTab.PagerTabType tab = null;

        Fragment f = adapter.getItem(position);
        Log.log("HomeActivityPager: getTab: f = ", (f != null) ? f.getClass().getSimpleName() : null,
                " position =", position);

        if (f instanceof KeypadScreenFragment)
        {
            tab = PagerTab.PagerTabType.TAB_DIALER;
        }
        else if (f instanceof ContactsFragment)
        {
            tab = PagerTab.PagerTabType.TAB_CONTACTS;
        }
        else if (f instanceof ProfileVcardFragment || f instanceof ProfileSocialFragment)
        {
            tab = PagerTab.PagerTabType.TAB_PROFILE;
        }
        else if (f instanceof ChatHistoryFragment)
        {
            tab = PagerTab.PagerTabType.TAB_HISTORY;
        }
        return tab;
    }

    /**
     * Returns the first page of that tab, or -1 when there is none (for example TAB_DIALER with HD
     * voice calling off). It updates the overflow button for the tab first, so any lookup changes
     * the button, even one made only to find a position, as in openDialer.
     */
    private int positionOfTab(PagerTab.PagerTabType tab)
    {
        int result = -1;
        int count = adapter.getCount();

        updateMenuButton(tab);

        for (int i = 0; i < count; ++i)
        {
            if (tabAtPosition(i) == tab)
            {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Shows or hides the overflow menu button for the given tab
     */
    private void updateMenuButton(PagerTab.PagerTabType newTab)
    {
        // Outcomes: the profile tab gets INVISIBLE from ICE_CREAM_SANDWICH on when there is no
        // permanent menu key, and GONE otherwise. Any other tab, including null, gets VISIBLE on
        // HONEYCOMB, VISIBLE from ICE_CREAM_SANDWICH on without a menu key, and GONE with one or
        // below HONEYCOMB. INVISIBLE keeps the button's space in the layout.
        int visibility = View.GONE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            visibility = ViewConfiguration.get(this).hasPermanentMenuKey() ? View.GONE : View.INVISIBLE;
        }

        try
        {
            if (newTab != PagerTab.PagerTabType.TAB_PROFILE)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                {
                    if (ViewConfiguration.get(this).hasPermanentMenuKey())
                    {
                        visibility = View.GONE;
                    }
                    else
                    {
                        visibility = View.VISIBLE;
                    }
                }
                else
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                        visibility = View.VISIBLE;
                    }
                    else
                    {
                        visibility = View.GONE;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        findViewById(R.id.main_dots_btn).setVisibility(visibility);
    }

    /**
     * Every page must implement ProgressCallback, since each one is cast without a check. The page
     * at position gets onConfirmed(true) and the rest get false. Showing chat history also clears
     * chat notifications from the top bar.
     */
    private void setPageActive(int position)
    {
        int count = adapter.getCount();

        // remove notifications if any when chat tab is visible
        if (adapter.getItem(position) instanceof ChatHistoryFragment)
        {
            TimeFormatter.clearAllChatTopBarNotifications(getApplicationContext());
        }

        for (int index = 0; index < count; ++index)
        {
            ProgressCallback f = null;
            f = (ProgressCallback) adapter.getItem(index);
            f.onConfirmed(index == position);
        }
    }

    /**
     * The three page tabs scroll the pager. The dialer tab goes through openDialer, which in
     * multi-identity mode opens a separate activity, and the menu tab opens the options menu.
     */
    @Override
    public void onTabSelected(PagerTab.PagerTabType tab)
    {
        if (tab == PagerTab.PagerTabType.TAB_HISTORY || tab == PagerTab.PagerTabType.TAB_CONTACTS
                || tab == PagerTab.PagerTabType.TAB_PROFILE)
        {
            showTab(tab);
        }
        else if (tab == PagerTab.PagerTabType.TAB_DIALER)
        {
            openDialer();
        }
        else if (tab == PagerTab.PagerTabType.TAB_MENU)
        {
            openOptionsMenu();
        }
    }

    /**
     * Finds the first page whose class matches the re-tapped tab and calls its onCancelled. f is
     * set back to null after each miss, so a tab with no page triggers nothing; each visited page
     * is cast to ProgressCallback.
     */
    @Override
    public void onTabReselected(PagerTab.PagerTabType tab)
    {
        ProgressCallback f = null;
        final int count = adapter.getCount();
        for (int index = 0; index < count; ++index)
        {
            f = (ProgressCallback) adapter.getItem(index);
            if ((tab == PagerTab.PagerTabType.TAB_CONTACTS && f instanceof ContactsFragment)
                    || (tab == PagerTab.PagerTabType.TAB_DIALER && f instanceof KeypadScreenFragment)
                    || (tab == PagerTab.PagerTabType.TAB_HISTORY && f instanceof ChatHistoryFragment)
                    || (tab == PagerTab.PagerTabType.TAB_PROFILE
                            && (f instanceof ProfileVcardFragment || f instanceof ProfileSocialFragment)))
            {
                break;
            }
            f = null;
        }
        if (f != null)
        {
            f.onCancelled();
        }
    }

    /**
     * In multi-identity mode the tab bar is pointed back at the contacts page and DialerActivity
     * is launched. Otherwise the pager scrolls to the keypad page, which does nothing when there
     * is none.
     */
    private void openDialer()
    {
        if (CustomerVariations.isMultiIdentity(BeamApp.getConfig()))
        {
            refreshTabAt(positionOfTab(PagerTab.PagerTabType.TAB_CONTACTS));
            DialerActivity.launch(this, false);
        }
        else
        {
            showTab(PagerTab.PagerTabType.TAB_DIALER);
        }
    }

    /**
     * Handles the keypad's bottom bar, and only when a keypad page exists. Call and video call go
     * to the keypad page's placeCall with false and true, and close returns to contacts.
     */
    @Override
    public void onTabSelected(KeypadTab.KeypadBarType tab)
    {
        final int dialerPosition = positionOfTab(PagerTab.PagerTabType.TAB_DIALER);
        final Fragment dialerFragment = adapter.getItem(dialerPosition);

        if (isPageAvailable(dialerPosition))
        {
            if (tab == KeypadTab.KeypadBarType.TAB_CALL)
            {
                if (dialerFragment instanceof KeypadScreenFragment)
                {
                    KeypadScreenFragment dialerScreen = (KeypadScreenFragment) dialerFragment;
                    dialerScreen.placeCall(false, null);
                }
            }
            else if (tab == KeypadTab.KeypadBarType.TAB_VIDEO_CALL)
            {
                if (dialerFragment instanceof KeypadScreenFragment)
                {
                    KeypadScreenFragment dialerScreen = (KeypadScreenFragment) dialerFragment;
                    dialerScreen.placeCall(true, null);
                }
            }
            else if (tab == KeypadTab.KeypadBarType.TAB_CLOSE)
            {
                showTab(PagerTab.PagerTabType.TAB_CONTACTS);
            }
        }
    }

    /**
     * True only for an index inside the adapter whose fragment is one of the five known page
     * classes. This guards showTab against the -1 that positionOfTab returns.
     */
    private boolean isPageAvailable(int position)
    {
        boolean result = false;
        final int count = adapter.getCount();

        if (position >= 0 && position < count)
        {
            final Fragment f = adapter.getItem(position);

            if ((f instanceof KeypadScreenFragment) || (f instanceof ContactsFragment)
                    || (f instanceof ChatHistoryFragment) || (f instanceof ProfileVcardFragment)
                    || (f instanceof ProfileSocialFragment))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * position is the first page currently displayed, so during a drag the overflow button follows
     * that page.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        final PagerTab.PagerTabType tab = tabAtPosition(position);
        updateMenuButton(tab);
    }

    private float dragStartX = -1f;
    private float dragStartY = -1f;

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // Once the pager settles, the tab bar is synced again to the page actually shown.
        if (state == ViewPager.SCROLL_STATE_IDLE)
        {
            dragStartX = -1f;
            dragStartY = -1f;
            refreshTabAt(viewPager.getCurrentItem());
        }
    }

    /**
     * Highlights the new page's tab and tells each page whether it is the active one.
     */
    @Override
    public void onPageSelected(int position)
    {
        Log.log("HomeActivityPager: onPageSelected: position = ", position);
        refreshTabAt(viewPager.getCurrentItem());

        setPageActive(position);
    }

    /**
     * A page of unknown class gives a null tab, and the highlight is then left as it was.
     */
    private void refreshTabAt(int position)
    {
        final PagerTab.PagerTabType tab = tabAtPosition(position);

        if (tab != null)
        {
            pagerTab.setTabSelected(tab);
        }
    }

    /**
     * Launcher shortcut actions. routeIntent matches actionCall, actionJoyn and actionChat;
     * actionLauncher is not matched there and passes through unchanged.
     */
    public static String actionLauncher;
    public static String actionCall;
    public static String actionJoyn;
    public static String actionChat;

    static
    {
        // Loading the class also switches RuntimeFlags off.
        RuntimeFlags.enabled = false;
        actionLauncher = "com.meldevo.beam.LAUNCHER";
        actionCall = "com.meldevo.beam.LAUNCHER.CALL";
        actionJoyn = "com.meldevo.beam.LAUNCHER.JOYN";
        actionChat = "com.meldevo.beam.LAUNCHER.CHAT";
    }

    /**
     * Null until onCreate builds the UI, and it stays null in exit mode.
     */
    private PagerTab pagerTab;

    /**
     * Package-visible. setupPages replaces it, and every forwarder in this class reads it.
     */
    HomePagerAdapter adapter;

    private MyViewPager viewPager;

    /**
     * Passes the event only to the visible page, and only when the current index lies within the
     * adapter and that page implements ActionCallback.
     */
    @Override
    public void onComplete()
    {
        Log.log(new Object[]
        {
            "HomeActivityPager: onCallRefreshEvent: "
        });

        try
        {
            if (adapter != null && viewPager.getCurrentItem() < adapter.getCount())
            {
                Fragment f = adapter.getItem(viewPager.getCurrentItem());
                if (f instanceof ActionCallback)
                {
                    Log.log("HomeActivityPager: onCallRefreshEvent: f=", f);
                    ActionCallback callback = (ActionCallback) f;
                    callback.onComplete();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * pagerTab is null in exit mode, hence the check before refreshing the unread badge.
     */
    @Override
    public void onRowChanged()
    {
        if (pagerTab != null)
        {
            pagerTab.refreshUnreadMsgCount();
        }
    }

    /**
     * Passes the event only to keypad pages that also implement ActivityCallbacks. A null or empty
     * adapter gives a count of 0, and nothing runs.
     */
    @Override
    public void onDisplayReady()
    {
        Log.log(new Object[]
        {
            "HomeActivityPager: onPhoneCallTerminated: "
        });

        try
        {
            int count = 0;
            if (adapter != null)
            {
                count = adapter.getCount();
            }

            if (count > 0)
            {
                for (int i = 0; i < count; i++)
                {
                    Fragment f = adapter.getItem(i);
                    Log.log("HomeActivityPager: onCallRefreshEvent: f = ", f);
                    if (f instanceof ActivityCallbacks && f instanceof KeypadScreenFragment)
                    {
                        ActivityCallbacks callback = (ActivityCallbacks) f;
                        callback.onDisplayReady();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
