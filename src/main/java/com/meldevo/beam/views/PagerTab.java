package com.meldevo.beam.views;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.history.HistoryHandler;

/**
 * The tab bar of the home pager: one button a page (keypad, conversations, contacts, profile)
 * and the menu button. It marks the selected tab, shows the unread counts on the conversations
 * and profile tabs and tells its CallBack which tab the user picked.
 */
public class PagerTab implements View.OnClickListener
{
    /**
     * The tabs. The home pager stores the ordinal of the last tab shown, so the order is kept.
     */
    public enum PagerTabType
    {
        TAB_DIALER, TAB_HISTORY, TAB_CONTACTS, TAB_PROFILE, TAB_MENU
    }

    public interface CallBack
    {
        /** A tab other than the selected one was picked. */
        void onTabSelected(PagerTabType tab);

        /** The selected tab was picked again. */
        void onTabReselected(PagerTabType tab);
    }

    private Activity activity;
    private CallBack callBack;
    private PagerTabType selectedTab;

    private View dialerTab;
    private View historyTab;
    private View contactsTab;
    private View profileTab;
    private View menuButton;
    private TextView historyBadge;
    private TextView profileBadge;

    public void setup(Activity activity, CallBack callBack)
    {
        this.activity = activity;
        this.callBack = callBack;

        dialerTab = activity.findViewById(R.id.tab_dialer);
        historyTab = activity.findViewById(R.id.tab_history);
        contactsTab = activity.findViewById(R.id.tab_contacts);
        profileTab = activity.findViewById(R.id.tab_profile);
        menuButton = activity.findViewById(R.id.main_dots_btn);
        historyBadge = (TextView) activity.findViewById(R.id.tab_history_badge);
        profileBadge = (TextView) activity.findViewById(R.id.tab_profile_badge);

        dialerTab.setOnClickListener(this);
        historyTab.setOnClickListener(this);
        contactsTab.setOnClickListener(this);
        profileTab.setOnClickListener(this);
        menuButton.setOnClickListener(this);
    }

    public PagerTabType getSelectedTab()
    {
        return selectedTab;
    }

    /**
     * Marks the tab as selected and every other tab as not. TAB_MENU is a button, never selected.
     */
    public void setTabSelected(PagerTabType tab)
    {
        Log.logDebug("PagerTab: setTabSelected: tab=", tab);
        if (tab == null || tab == PagerTabType.TAB_MENU)
        {
            return;
        }
        selectedTab = tab;
        dialerTab.setSelected(tab == PagerTabType.TAB_DIALER);
        historyTab.setSelected(tab == PagerTabType.TAB_HISTORY);
        contactsTab.setSelected(tab == PagerTabType.TAB_CONTACTS);
        profileTab.setSelected(tab == PagerTabType.TAB_PROFILE);
    }

    @Override
    public void onClick(View view)
    {
        PagerTabType tab = tabOfView(view);
        if (tab == null || callBack == null)
        {
            return;
        }
        if (tab == selectedTab)
        {
            callBack.onTabReselected(tab);
        }
        else
        {
            callBack.onTabSelected(tab);
        }
    }

    private PagerTabType tabOfView(View view)
    {
        if (view == dialerTab)
        {
            return PagerTabType.TAB_DIALER;
        }
        if (view == historyTab)
        {
            return PagerTabType.TAB_HISTORY;
        }
        if (view == contactsTab)
        {
            return PagerTabType.TAB_CONTACTS;
        }
        if (view == profileTab)
        {
            return PagerTabType.TAB_PROFILE;
        }
        if (view == menuButton)
        {
            return PagerTabType.TAB_MENU;
        }
        return null;
    }

    /**
     * Shows the number of unread conversation entries on the conversations tab; none while
     * offline.
     */
    public void refreshUnreadMsgCount()
    {
        int count = 0;
        try
        {
            if (OblafenController.isOnline())
            {
                count = HistoryHandler.getUnreadCountAll(activity.getContentResolver(),
                        OblafenController.getInstance().getLocalUserUri());
            }
        }
        catch (Exception e)
        {
            Log.logStackTrace(e, "PagerTab: refreshUnreadMsgCount");
        }
        showBadge(historyBadge, count);
    }

    /**
     * Shows the number of presence invitations waiting for an answer on the profile tab.
     */
    public void refreshProfileUnreadCount()
    {
        int count = 0;
        try
        {
            count = ContactHelper.getPresenceInvitationCount();
        }
        catch (Exception e)
        {
            Log.logStackTrace(e, "PagerTab: refreshProfileUnreadCount");
        }
        showBadge(profileBadge, count);
    }

    /**
     * The keypad tab shows while there is a dialer to open: the keypad page, which the home pager
     * has when voice calling is on, or the dialer screen of a variant that has one of its own.
     */
    public void updateDialerVisibility()
    {
        boolean hasDialer = TimeFormatter.isHDVoiceCallEnabled()
                || CustomerVariations.isMultiIdentity(BeamApp.getConfig());
        dialerTab.setVisibility(hasDialer ? View.VISIBLE : View.GONE);
    }

    private static void showBadge(TextView badge, int count)
    {
        if (count > 0)
        {
            badge.setText(String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        }
        else
        {
            badge.setText(null);
            badge.setVisibility(View.GONE);
        }
    }
}
