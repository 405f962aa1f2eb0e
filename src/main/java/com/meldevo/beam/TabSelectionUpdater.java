/*
 * Walks every tab of the dialer fragment, first updating selection and then restyling each tab
 * from the state of its call or broadcast. The target tab fires onTabDeselected if it is already
 * selected; otherwise it fires onTabSelected and becomes selected. Its title and colour go to the
 * fragment header, and every other tab is deselected. Each tab then gets an enabled flag, a
 * background level, an optional on-hold label and either flashing or no animation.
 */
package com.meldevo.beam;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;
import com.meldevo.utils.StyleHelper;

import oblafen.mmtel.MMtelSession;

class TabSelectionUpdater extends SafeRunnable {

    final DialerTabFragment fragment;
    final DialerTabFragment.CompatTab targetTab;

    TabSelectionUpdater(DialerTabFragment fragment, DialerTabFragment.CompatTab tab) {
        this.fragment=fragment;
        this.targetTab=tab;
    }


    @Override
    public void doRun() {
        for (DialerTabFragment.CompatTab c : fragment.tabs) {
            Log.log("DailerTabFragment: setSelectedTab: title = ", c.getTitle());
            if (c == targetTab) {
                if (c.isSelected()) {
                    fragment.tabListener.onTabDeselected(targetTab);
                } else {
                    fragment.tabListener.onTabSelected(targetTab);
                    c.setSelected(true);
                }
                final View view = fragment.getView();
                if (view != null) {
                    final String identity = c.getIdentity();
                    int drawableId;
                    // Identity is compared from the constant side: PERSONAL gives brown, and any
                    // other identity, including null, gives blue.
                    if(DialerTab.PERSONAL.name().equals(identity)){
                        drawableId = R.color.brown;
                    }else{
                        drawableId = R.color.blue;
                    }
                    final TextView headerText = (TextView) view.findViewById(R.id.header_text);
                    headerText.setText(c.getTitle());
                    headerText.setTextColor(fragment.getActivity().getResources().getColor(drawableId));
                }
            } else {
                c.setSelected(false);
            }

            boolean isCallOnHold = false;
            boolean isCallActive = false;
            boolean isBroadcastWorks = false;
            boolean isBroadcastWorksHold = false;

            // A tab with a session ID is judged only by its call, and its broadcast is checked
            // only when there is no session ID; a session ID whose session is not found leaves
            // both call flags false.
            if (!TextUtils.isEmpty(c.sessionId)) {//call is present
                MMtelSession session = VoiceCallHandler.getInstance().getSessionById(c.sessionId);
                if(session!=null) {
                    isCallOnHold = VoiceCallHandler.getInstance().isOnHold(session) || session.isRemoteOnHold();

                    int state = session.getState();
                    // Initializing counts as active, so a call that is still being set up is
                    // styled like a live one.
                    isCallActive = state == MMtelSession.STATE_ACTIVE || state == MMtelSession.STATE_INITIALIZING;
                }
            } else if(c.broadcast != null && !fragment.isBroadcastAvailable(c.broadcast)) {
                // A broadcast counts as working when the fragment reports it unavailable, and
                // appearance state 6 also sets the hold flag.
                isBroadcastWorks = true;
                if(c.broadcast.appearanceState == 6){
                    isBroadcastWorksHold = true;
                }

                Log.log("DailerTabFragment: setSelectedTab: isBroadcastWorks =",isBroadcastWorks);
            }
            Log.log("DailerTabFragment: setSelectedTab: isCallOnHold =",isCallOnHold
            ," isCallActive =",isCallActive," c.sessionId =",c.sessionId," c.identity=",c.identity
                    ," c.isSelected() =",c.isSelected(),", isBroadcastWorks=",isBroadcastWorks
                    ,", isBroadcastWorksHold=",isBroadcastWorksHold);
            final TextView lblText = (TextView) c.tabView.findViewById(R.id.text);
            // The label is cleared on every pass, so only tabs styled as held below show any text.
            lblText.setText(null);
            // A working broadcast disables its tab unless it is held.
            if(isBroadcastWorks && !isBroadcastWorksHold){
                c.tabView.setEnabled(false);
            }else{
                c.tabView.setEnabled(true);
            }

            // Levels: a held call or broadcast gives 1 if selected and 2 otherwise, plus the
            // on-hold label and flashing. A working broadcast that is not held gives 3. Otherwise
            // a selected tab gives 1, an active call 2 and an idle tab 0, all without flashing;
            // for example, an unselected tab with an active call gets level 2 and an empty label.
            if (isCallOnHold || isBroadcastWorksHold) {
                if (c.isSelected()) {
                    c.tabView.getBackground().setLevel(1);
                } else {
                    c.tabView.getBackground().setLevel(2);
                }

                lblText.setText(fragment.getString(R.string.video_call_fullscreen_on_hold).toUpperCase());
                final Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.flashing);
                StyleHelper.startViewAnimation(c.tabView, animation);
            } else if(isBroadcastWorks){
                c.tabView.getBackground().setLevel(3);
                StyleHelper.stopFlashingAnimation(c.tabView);
            } else {
                if (c.isSelected()) {
                    c.tabView.getBackground().setLevel(1);
                    StyleHelper.stopFlashingAnimation(c.tabView);
                } else if (isCallActive) {
                    c.tabView.getBackground().setLevel(2);
                    StyleHelper.stopFlashingAnimation(c.tabView);
                } else {
                    c.tabView.getBackground().setLevel(0);
                    StyleHelper.stopFlashingAnimation(c.tabView);
                }
            }
        }
    }
}
