package com.meldevo.beam;

import android.aidl.oblafen.telephony.IBroadworksLine;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.utils.Log;

/**
 * The header of the dialer: one tab per line of the user (personal and business identities),
 * with the call each tab holds and the shared-call-appearance line shown on it. Selecting a tab
 * tells the activity, which pages to it.
 */
public class DialerTabFragment extends Fragment implements View.OnClickListener {

    /**
     * One tab of the header: its tag (a DialerTab name), title, the local identity it dials from,
     * the call session it holds and the shared line shown on it.
     */
    public static class CompatTab {
        private final String tag;
        private CharSequence title;
        private boolean selected;
        private String uri;
        String identity;
        String sessionId;
        IBroadworksLine broadcast;
        View tabView;

        public CompatTab(String tag) {
            this.tag = tag;
            this.identity = tag;
        }

        public String getTag() {
            return tag;
        }

        public CompatTab setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public boolean isSelected() {
            return selected;
        }

        public CompatTab setText(CharSequence title) {
            this.title = title;
            if (tabView != null) ((TextView) tabView.findViewById(R.id.title)).setText(title);
            return this;
        }

        public CharSequence getTitle() {
            return title;
        }

        public CompatTab setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public String getUri() {
            return uri;
        }

        /**
         * The identity calls of this tab go out from: the shared line's when one is shown, else
         * the tab's own.
         */
        public String getLocalUri() {
            if (broadcast != null && !TextUtils.isEmpty(broadcast.uri)) return broadcast.uri;
            return uri;
        }

        public String getIdentity() {
            return identity;
        }
    }

    CompatTab[] tabs;
    TabSelectionListener tabListener;
    private int currentTab;

    public static DialerTabFragment newInstance(CompatTab[] tabs) {
        DialerTabFragment fragment = new DialerTabFragment();
        fragment.tabs = tabs;
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] != null && tabs[i].isSelected()) fragment.currentTab = i;
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof TabSelectionListener) tabListener = (TabSelectionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialer_tabs, container, false);
        LinearLayout row = (LinearLayout) view.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.length; i++) {
            CompatTab tab = tabs[i];
            View tabView = inflater.inflate(R.layout.dialer_tab, row, false);
            tabView.setTag(Integer.valueOf(i));
            tabView.setOnClickListener(this);
            ((TextView) tabView.findViewById(R.id.title)).setText(tab.getTitle());
            row.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tab.tabView = tabView;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshTabs();
    }

    @Override
    public void onClick(View v) {
        Object position = v.getTag();
        if (position instanceof Integer) selectTab((Integer) position);
    }

    /**
     * Makes the tab at the position the selected one and restyles every tab.
     */
    public void selectTab(int position) {
        Log.log("DailerTabFragment: selectTab: position = ", position);
        if (position < 0 || position >= tabs.length || tabs[position] == null) return;
        currentTab = position;
        if (tabListener == null || getView() == null) {
            for (int i = 0; i < tabs.length; i++) tabs[i].setSelected(i == position);
            return;
        }
        new TabSelectionUpdater(this, tabs[position]).run();
    }

    /**
     * Restyles the tabs from their calls and lines, without changing which one is selected.
     */
    void refreshTabs() {
        if (tabListener == null || getView() == null) return;
        for (CompatTab tab : tabs) {
            if (tab.tabView == null) return;
        }
        // The current tab is passed as the target, so selection stays where it is.
        new TabSelectionUpdater(this, tabs[currentTab]).run();
    }

    public boolean isTabSelected(int position) {
        return tabs[position] != null && tabs[position].isSelected();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int position) {
        selectTab(position);
    }

    public void setSessionId(int position, String sessionId) {
        tabs[position].sessionId = sessionId;
        refreshTabs();
    }

    public String getSessionId(int position) {
        return tabs[position].sessionId;
    }

    public boolean isInCall(int position) {
        return !TextUtils.isEmpty(tabs[position].sessionId);
    }

    /**
     * Whether a tab already holds the call session.
     */
    public boolean isSessionAssigned(String sessionId) {
        if (sessionId == null) return false;
        for (CompatTab tab : tabs) {
            if (sessionId.equals(tab.sessionId)) return true;
        }
        return false;
    }

    public void setBroadworksLine(int position, IBroadworksLine line) {
        tabs[position].broadcast = line;
        refreshTabs();
        if (getView() != null) getView().post(new TabSelectTask(this, position));
    }

    public boolean hasBroadworksLine(int position) {
        return tabs[position].broadcast != null;
    }

    public boolean isBroadworksLine(int position) {
        return hasBroadworksLine(position);
    }

    /**
     * The tab showing the shared line with this index, or -1.
     */
    public int getTabUsingLineIndex(int lineIndex) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i].broadcast != null && tabs[i].broadcast.lineIndex == lineIndex) return i;
        }
        return -1;
    }

    /**
     * A shared line is free for a call while its appearance state is idle (0).
     */
    boolean isBroadcastAvailable(IBroadworksLine line) {
        return line.appearanceState == 0;
    }
}
