/*
 * Runs the top bar of a chat screen, switching between a single-contact layout and a group layout,
 * each inflated on first use and kept while the mode allows. changeMode stores the bundles and the
 * ChatTopBarCommands callback, picks the layout and binds its controls; after that the refresh
 * methods fill in the contact name, tagline, avatar, call state and group participant list. An
 * active call starts a TimerTask that ticks every second on a shared timer and posts the elapsed
 * time back to the bar's text view. Most button clicks go to the callback, while calls, contact
 * cards and the side menu are started here directly. changeMode must run first, because most
 * methods read currentRootView, commands and the bundles it sets.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.ContactCardActivity;
import com.meldevo.beam.GroupChatBundle;
import com.meldevo.beam.R;
import com.meldevo.beam.SendModeController;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;
import com.meldevo.utils.StyledTextBuilder;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.TextSegment;
import com.meldevo.utils.TextSegmentBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.chat.RcsGroupChatParticipant;
import oblafen.config.AppSettings;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryHandler;
import oblafen.mmtel.CallAlreadyActiveException;

/**
 * All clicks on the bar's own controls arrive in the single onClick below, which tells them apart
 * by view id.
 */
public class ChatTopBarView extends RelativeLayout implements View.OnClickListener {
  /**
   * -1 until changeMode succeeds; 0 selects the single bar and 1, 2, 3 and 5 select the group bar,
   * and changeMode and initMode throw on any other value.
   */
  private int mode;
  /**
   * Single-chat state: chat uri, contact record (capabilities) and call session. The duration task
   * reads it from the timer thread.
   */
  SendModeController chatBundle;
  private GroupChatBundle groupChatBundle;
  /**
   * Passed to ChatActivity.getContactDisplayName for each participant name and may still be null
   * if setNameCache was never called.
   */
  private HashMap nameCache;
  /**
   * Kept so that hiding the in-call view can stop the glow animation's listener before the
   * animation is cleared.
   */
  private RepeatAnimationListener repeatAnimationListener;

  private ChatTopBarCommands commands;

  /**
   * Root searched by findRootChildView; it stays null until the first changeMode, so earlier
   * lookups throw NullPointerException.
   */
  private View currentRootView;
  /**
   * Each root is kept so its layout is inflated once, but leaving mode 0 for a group mode drops
   * the single root so that it is inflated again later.
   */
  private View singleBarRoot;
  private View groupBarRoot;

  /**
   * These view fields are cleared and looked up again in initMode for the new mode; group modes
   * leave most of them null.
   */
  private View dialerInCallView;
  private View addVideoButton;
  private View voiceCallButton;
  TextView callTimeText;
  private TextView groupChatCountText;
  private TextView groupChatStatusText;
  private UpdateCallDurationTask callDurationTask;
  /**
   * Set only through setPendingFlag and read only in refreshGroupChatInfo's first condition.
   */
  private boolean hasPendingFlag = false;

  public ChatTopBarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Starting at -1 means the first changeMode call can never hit the same-mode early return.
    resetMode();
  }

  public ChatTopBarView(Context context) {
    super(context);
    resetMode();
  }

  public ChatTopBarView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    resetMode();
  }

  private void resetMode() {
    this.mode = -1;
  }

  /**
   * Drops the references to views, bundles and commands.
   */
  public void clearViews() {
    // mode, currentRootView and both roots are kept, so a later changeMode with the unchanged mode
    // returns early and these fields stay null. The duration task is only dereferenced here;
    // cancelCallDurationTask is what cancels it.
    this.commands = null;
    this.callDurationTask = null;
    this.chatBundle = null;
    this.groupChatBundle = null;
    this.dialerInCallView = null;
    this.addVideoButton = null;
    this.voiceCallButton = null;
    this.callTimeText = null;
    this.groupChatCountText = null;
  }

  private void clearSingleBarRoot() {
    this.singleBarRoot = null;
  }

  // mode 0 is the single chat bar; modes 1, 2, 3 and 5 use the group chat bar
  public void changeMode(int mode, SendModeController chatBundle, GroupChatBundle groupChatBundle, ChatTopBarCommands commands) {
    Log.log("ChatTopBarView: changeMode: mode: ", mode);
    // Returning here also skips storing the new bundles and commands, so arguments passed with an
    // unchanged mode have no effect.
    if (this.mode == mode) {
      //nothing to change.
      return;
    }
    // Going from the single bar to a group bar removes every child of this view and forgets the
    // single root, so a later switch back to mode 0 inflates chat_top_bar_2 again.
    if (this.mode == 0 &&
        (mode == 3 ||
         mode == 2 ||
         mode == 1 ||
         mode == 5 )) {
      Log.log("ChatTopBarView: ", " changeMode : release singleBar views");
      // release single bar views
      clearSingleBarRoot();
      removeAllViews();
    }
    // Mode, bundles and commands are stored before the mode check, so an unknown value is already
    // in place when the exception below is thrown.
    this.mode = mode;
    this.chatBundle = chatBundle;
    this.commands = commands;
    this.groupChatBundle = groupChatBundle;
    final LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View newRootView;
    if (mode == 0) {
      if(singleBarRoot == null) {
        Log.log("ChatTopBarView: changeMode : CHAT_MODE_ACTIVE_SINGLE_CHAT");
        // Inflated without attaching, so singleBarRoot is this bar's own root even while the
        // group bar, with the same root_full id, is still an earlier child.
        singleBarRoot = inflater.inflate(R.layout.chat_top_bar_2, this, false);
        addView(singleBarRoot);
      }
      newRootView = singleBarRoot;
    } else if (mode == 3
        || mode == 2
        || mode == 1
        || mode == 5 ) { // new chat in group session
      Log.log("ChatTopBarView: changeMode : CHAT_MODE_GROUP");
      if (groupBarRoot == null) {
        // With attachToRoot true, inflate returns this view instead of the layout root, hence the
        // findViewById for root_full.
        groupBarRoot = inflater.inflate(R.layout.chat_top_bar_group, this, true)
            .findViewById(R.id.root_full);
      }
      newRootView = groupBarRoot;
    } else {
      // Because mode was already set above, calling again with the same bad value returns early
      // instead of throwing.
      throw new IllegalArgumentException(" ununkwn mode mode: " + String.valueOf(mode));
    }
    this.initMode(newRootView);

    // commands must be non-null, as it is called on every mode change.
    commands.onModeChanged();
    // Buddy content is refreshed only once capabilities are known, for example after
    // loadSelectedBuddy has read the contact record.
    if (chatBundle != null && chatBundle.capabilities != null) {
      this.refreshBuddySpecificContent();
    }

  }

  /**
   * In group mode the status line stands in for the name, and refreshBuddySpecificContent passes
   * it to refreshGroupChatInfo as the participants text.
   */
  public View getNameView() {
    if(isGroupChatActive()) {
      return findRootChildView(R.id.group_chat_status_line);
    }
    return findRootChildView(R.id.contact_row_name);
  }

  public void setNameCache(HashMap nc) {
    this.nameCache = nc;
  }

  public View findRootChildView(int id) {
    return currentRootView.findViewById(id);
  }

  /**
   * Binds the new root's controls for the current mode and makes that root the one
   * findRootChildView searches.
   */
  private void initMode(View newRootView) {
    if (newRootView == null) {
      return;
    }
    this.currentRootView = newRootView;

    // Clearing first keeps views from the previous layout from being used by the refresh methods.
    this.dialerInCallView = null;
    this.addVideoButton = null;
    this.voiceCallButton = null;
    this.callTimeText = null;
    this.groupChatCountText = null;

    Log.log("ChatTopBarView: initMode: mode: ", mode);

    // The menu buttons get this listener in every mode; the dropdown and its separator start
    // hidden and only mode 0 can show them again.
    final View menuButton = findRootChildView(R.id.menu_more_button);
    StyleHelper.setClickListenerChecked(menuButton, this);
    final View dropMenuButton = findRootChildView(R.id.menu_dropdown_button);
    StyleHelper.setClickListenerChecked(dropMenuButton, this);
    StyleHelper.setVisibilityChecked(dropMenuButton, View.GONE);
    View v = findRootChildView(R.id.sep_dropdown);
    StyleHelper.setVisibilityChecked(v, View.GONE);

    if (mode == 0) {

      // The dropdown is shown only when the config enables it and does not suppress it.
      if (BeamApp.getConfig().isDropdownMenuEnabled && !BeamApp.getConfig().isDropdownMenuSuppressed) {
        StyleHelper.setVisibilityChecked(dropMenuButton, View.VISIBLE);
        v = findRootChildView(R.id.sep_dropdown);
        StyleHelper.setVisibilityChecked(v, View.VISIBLE);
      }
      this.dialerInCallView = this.findRootChildView(R.id.chat_dialer_in_call);
      this.callTimeText = (TextView) this.findRootChildView(R.id.chat_time_text);
      StyleHelper.setClickListenerChecked(this.dialerInCallView, this);
      this.addVideoButton = this.findRootChildView(R.id.chat_top_bar_video_call_btn);
      StyleHelper.setClickListenerChecked(this.addVideoButton, this);

      this.voiceCallButton = this.findRootChildView(R.id.chat_voice_call_button);
      StyleHelper.setClickListenerChecked(this.voiceCallButton, this);

      StyleHelper.setClickListenerChecked(this.findRootChildView(R.id.contact_row_area), this);
      StyleHelper.setClickListenerChecked(this.findRootChildView(R.id.chat_contact_name), this);
      this.refreshAddParticipantButton();

      // refreshVoiceCallButton reads chatBundle and ends in refreshCallState, so mode 0 needs a
      // non-null chatBundle here.
      this.refreshVoiceCallButton();
    } else if (mode == 3
        || mode == 2 ) {

      StyleHelper.setClickListenerChecked(this.findRootChildView(R.id.chat_add_participant_button), this);
      StyleHelper.setClickListenerChecked(this.findRootChildView(R.id.contact_row_area), this);
      groupChatStatusText = (TextView) findRootChildView(R.id.group_chat_status_line);

      // groupChatBundle is dereferenced here, so modes 2 and 3 need it non-null.
      Log.log("ChatTopBarView: initMode: groupChatBundle.isInitialized()=", groupChatBundle.hasSessionId());

      StyleHelper.setClickListenerChecked(this.findRootChildView(R.id.show_group_chat_memebers_btn), this);
      groupChatCountText = (TextView) this.findRootChildView(R.id.chat_top_group_chat_count);

    } else if ((mode == 1)
        || (mode == 5)) {
      // Modes 1 and 5 bind only the members button and no add-participant or contact-row click;
      // the count starts empty and the members button must exist, as it is used without a check.
      groupChatCountText = (TextView) this.findRootChildView(R.id.chat_top_group_chat_count);
      this.findRootChildView(R.id.show_group_chat_memebers_btn).setOnClickListener(this);
      // This second lookup searches all children of this view, not just the current root.
      groupChatCountText = (TextView) findViewById(R.id.chat_top_group_chat_count);
      groupChatCountText.setText("");
      groupChatStatusText = (TextView) findRootChildView(R.id.group_chat_status_line);
    } else {
      throw new IllegalArgumentException(" unknown mode" + String.valueOf(mode));
    }
  }

  /**
   * Updates the group name line and the add-participant button of the group bar from the history
   * entry and the bundle state.
   */
  private void refreshActiveGroupChatRegion() {
    Log.log("ChatTopBarView: refreshActiveGroupChatRegion");
    // Before the bundle is initialized the status text is left untouched. A missing or empty entry
    // subject (the group's name) falls back to the generic group chat label.
    if (groupChatBundle.isInitialized()) {
      GroupChatEntry groupChatEntry = getActiveGroupChatEntry();
      String chatEntryName = null;
      if(null != groupChatEntry)
        chatEntryName = getActiveGroupChatEntry().subject;
      boolean isNameEmpty = chatEntryName == null || chatEntryName.length() <= 0;
      if (isNameEmpty) {
        if (groupChatStatusText != null)
          groupChatStatusText.setText(UIController.getRichText(getContext(),
              getContext().getString(R.string.chat_history_row_name_group_chat)));
      } else {
        if (groupChatStatusText != null)
          groupChatStatusText.setText(UIController.getRichText(getContext(), chatEntryName));
      }
      if (groupChatBundle.isEnded()) {
        StyleHelper.setVisibilityChecked(groupChatStatusText, View.VISIBLE);
      } else {
        StyleHelper.setVisibilityChecked(groupChatStatusText, View.VISIBLE);
      }
      // An ended group offers no Add, as its side menu's is hidden.
      StyleHelper.setVisibilityChecked(findRootChildView(R.id.chat_add_participant_button),
          groupChatBundle.isEnded() ? View.GONE : View.VISIBLE);
    }
  }
  
  /**
   * 
   * @return false only when groupBarRoot exists, the activity is in portrait and the bar is visible.
   */
  public boolean isGroupBarVisible(final TextView groupBar) {
    // The context is cast to Activity, so this view must sit in an Activity. setGroupChatTitleText
    // stores the result as isMini, and it selects the _mini color resources.
    if(groupBarRoot != null && UIController.isPortraitOrientation((Activity) getContext())) {
      return groupBarRoot.getVisibility() != VISIBLE;
    }
    return true;
  }

  public boolean isGroupChatActive() {
    // groupChatBundle is dereferenced even for single chats, so every caller needs a non-null
    // group bundle.
    return groupChatBundle.isInitialized();
  }

  /**
   * Builds the participant line from one of three sources: the message thread's recipients, the
   * live session's participants with per-user colors, or the bundle's local list with one color
   * for all.
   */
  private void setGroupChatTitleText(TextView chatParticipantsText) {
    StyledTextBuilder stb = new StyledTextBuilder();
    Log.log(new Object[] { "ChatTopBarView: setGroupChatTitleText " });
    boolean ended = groupChatBundle.isEnded();
    ContentResolver cr = getContext().getContentResolver();
    oblafen.Uri selfUri = null;
    // The local user is added to the list only while online, so offline lists show remote
    // participants only.
    if (OblafenController.isOnline()) {
      selfUri = new Uri(OblafenController.getInstance().getLocalUserUri());
    }

    if (groupChatBundle.hasMultipleParticipants()) {// get multiple participant from messageThread
      // Recipients are joined with ", " and given no colors.
      stb.append(groupChatBundle.getMessageThread().getRecipients().join(", "));
    } else if (!ended && groupChatBundle.hasSessionId()) { // active session. get participants directly from oblafen
      TextSegmentBuilder tsb = new TextSegmentBuilder(getContext());
      tsb.setSeparator(", ");

      boolean isMini = isGroupBarVisible(chatParticipantsText);
      boolean connected = groupChatBundle.isConnected();
      List participantList = groupChatBundle.getParticipantList();

      List<oblafen.Uri> participants;

      if (selfUri != null) {
        // A new list is built so the local user comes first without changing the bundle's list;
        // when offline the bundle's list is used directly.
        participants = new ArrayList<>(participantList.size());
        participants.add(selfUri);
        participants.addAll(participantList);
      } else {
        participants = participantList;
      }

      ArrayList<RcsGroupChatParticipant> rcsParticipants = groupChatBundle.getRcsParticipants();

      for (Uri user : participants) {
        String name = ChatActivity.getContactDisplayName(nameCache, cr, user.getUri(), user.displayName, false);
        boolean isActiveParticipant = isParticipantActive(rcsParticipants, user);
        // A participant is drawn as active only if the session is connected and
        // isParticipantActive accepts the user.
        if (connected && isActiveParticipant) {
          TextSegment ts = new TextSegment();
          int color;
          if (isMini) {
            color = R.color.chat_top_bar_group_chat_mode_active_user_color_mini;
          } else {
            color = R.color.chat_top_bar_group_chat_mode_active_user_color;
          }
          ts.colorResId = color;
          ts.text = name;
          // This is an identity check, so only the selfUri object added above gets order -1. For
          // example, self active, A active and B inactive give orders -1, 0 and 1.
          if (user == selfUri) {
            ts.order = -1; // always first
          } else {
            ts.order = 0;
          }
          tsb.addSegment(ts);
        } else {
          TextSegment ts = new TextSegment();
          int color;

          if (isMini) {
            Log.logDebug("ChatTopBarView: use inactive mini color code");
            color = R.color.chat_top_bar_group_chat_mode_inactive_user_color_mini;
          } else {
            color = R.color.chat_top_bar_group_chat_mode_inactive_user_color;
          }
          ts.colorResId = color;
          ts.text = name;
          ts.order = 1; // always last
          tsb.addSegment(ts);
        }
      }
      stb = tsb.build();
    } else { // pending or ended session. get participants from local list in the bundle.
      List participants = groupChatBundle.getParticipantList();
      boolean connected = groupChatBundle.isGroupConnected();
      boolean isMini = isGroupBarVisible(chatParticipantsText);
      List<Uri> participantList;

      if (selfUri != null) {
        participantList = new ArrayList<>(participants.size());
        participantList.add(selfUri);
        participantList.addAll(participants);
      } else {
        participantList = participants;
      }

      if (participantList != null) {
        // i counts down from the last index and is tested before the decrement, so every name but
        // the last gets ", ". With three names i goes 2, 1, 0, giving "A, ", "B, " and "C".
        int i = participantList.size() - 1;
        for (final Uri user : participantList) {
          String sp;
          String name = ChatActivity.getContactDisplayName(nameCache, cr, user.getUri(), user.displayName, false);

          if (i-- > 0) {
            sp = name + ", ";
          } else {
            sp = name;
          }

          int color;

          if (isMini) {
            color = ended || !connected ? R.color.chat_top_bar_group_chat_mode_inactive_user_color_mini
                : R.color.chat_top_bar_group_chat_mode_active_user_color_mini;
          } else {// not mini
            color = ended || !connected ? R.color.chat_top_bar_group_chat_mode_inactive_user_color
                : R.color.chat_top_bar_group_chat_mode_active_user_color;
          }
          stb.appendColored(getContext(), sp, color);
        }
      }
    }
    // Both text targets get the styled builder itself, so the segment colors survive; an empty
    // result falls back to the unknown-participants string.
    String participatntStrBuf = stb.toString();
    TextView groupChatParticipants = null;
    // The catch covers a missing root or a view of another type, leaving groupChatParticipants
    // null.
    try {
      groupChatParticipants = ((TextView) findRootChildView(R.id.chat_participants));
    } catch (Exception e) {
    }

    if (participatntStrBuf == null || participatntStrBuf.length() == 0) {
      String unknown = getContext().getString(R.string.chat_unknown_participants);
      if (chatParticipantsText != null)
        chatParticipantsText.setText(unknown);
      if (groupChatParticipants != null) {
        groupChatParticipants.setText(unknown);
      }
    } else {
      if (chatParticipantsText != null)
        chatParticipantsText.setText(stb);
      if (groupChatParticipants != null) {
        groupChatParticipants.setText(stb);
      }
    }

  }

  /**
   * Returns false for a null list or user, even for the local user. The local user's state is the
   * bundle's group connection; others need a matching uri with connectivityState 2.
   */
  private boolean isParticipantActive(ArrayList<RcsGroupChatParticipant> rcsGroupChatParticipants, Uri user) {

    if (rcsGroupChatParticipants == null || user == null) {
      return false;
    }
    // the local user's state comes from the bundle
    if (OblafenController.isOnline() && groupChatBundle != null) {
      OblafenController oblafenController = OblafenController.getInstance();
      String selfUri = oblafenController.getLocalUserUri();
      if (selfUri != null && user != null && selfUri.equals(user.getUri())) {
        return groupChatBundle.isGroupConnected();
      }
    }

    String userUri = user.getUri();
    if (userUri != null) {
      for (RcsGroupChatParticipant participant : rcsGroupChatParticipants) {
        if (participant != null && userUri.equals(participant.uri)
            && participant.connectivityState == 2) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Active remote participants for this session come from UIController by session id; the local
   * user is not included.
   */
  private int getParticipantCount() {
    return UIController.getActiveParticipantCount(groupChatBundle.getSessionId());
  }

  public void refreshGroupChatInfo(TextView chatParticipantsText) {
    if(isGroupChatActive() && UIController.isPortraitOrientation((Activity) getContext()) && !hasPendingFlag) {
    }
    setGroupChatTitleText(chatParticipantsText);// set participant info
    // The count reads "active/all", with the local user added to all and to active only when
    // connected. For example, 2 active others, a connected self and 3 participants give "3/4".
    // Ended or multi-participant chats clear the text.
    if (groupChatCountText != null) {
      if (groupChatBundle.isEnded() || groupChatBundle.hasMultipleParticipants()) {
        groupChatCountText.setText("");
        Log.log(new Object[] { "ChatTopBarView: refreshGroupChatInfo: setText empty!" });
      } else {
        int active = getParticipantCount();
        active = groupChatBundle.isGroupConnected() ? active + 1 : active;// this flag tells if we are in or out
        int all = groupChatBundle.getParticipantCount() + 1;
        Log.log("ChatTopBarView: refreshGroupChatInfo: setText right! : ", active);
        // Hiding the view for these configs still updates its text below.
        if(CustomerVariations.hidesGroupChatCount(BeamApp.getConfig())) {
          groupChatCountText.setVisibility(View.GONE);
        }
        groupChatCountText.setText(String.valueOf(active) + "/" + String.valueOf(all));
      }
    }
    // Runs after the participant line so the status line and add button reflect the same bundle
    // state.
    refreshActiveGroupChatRegion();
  }

  private void setContactName(String name, View rootView) {
    if (rootView != null) {
      final TextView nameTextView = (TextView) rootView.findViewById(R.id.contact_row_name);
      if (nameTextView != null) {
        nameTextView.setText(name);
      }
    }
  }

  /**
   * In group chat only the group info is refreshed. Otherwise it updates the tagline, display name
   * and avatar from the contact record, which is reloaded each time.
   */
  public void refreshBuddySpecificContent() {
    Log.log(new Object[] { "ChatTopBarView: refreshBuddySpecificContent: " });
    if (isGroupChatActive()) {
      refreshGroupChatInfo((TextView) getNameView());
    } else {
      refreshAddParticipantButton();
      // The buddy is looked up from the capabilities held before the reload below and is
      // dereferenced without a null check.
      Buddy buddy = ContactHelper.getBuddyForContact(this.chatBundle.capabilities);
      ImageButton avatarButton = (ImageButton) this.findViewById(R.id.chat_top_bar_avatar_btn);
      View taglineHeader = findRootChildView(R.id.contact_row_tagline);
      if (taglineHeader != null && buddy.tagLine != null) {
        StyleHelper.setVisibilityChecked(taglineHeader, View.VISIBLE);
        ((TextView)taglineHeader).setText(buddy.tagLine);
      } else {
        StyleHelper.setVisibilityChecked(taglineHeader, View.GONE);
      }
      // Capabilities are read again from the content resolver, and the name is written only into
      // the single bar's root.
      chatBundle.capabilities = ContactHelper.getContactByAndroidUri(this.getContext().getContentResolver(),
          this.chatBundle.chatUri);
      if (chatBundle.capabilities != null)
        setContactName(chatBundle.capabilities.displayName, singleBarRoot);
      if (avatarButton != null) {

        // A cached wrapper is used as is. Otherwise one is built from the buddy avatar or, if
        // there is none, marked with type 5 and a default avatar id.
        AvatarWrapper wrapper = BeamApp.getAvatarCache().getAvatar(chatBundle.capabilities.uid);
        if(wrapper == null) {
          wrapper = new AvatarWrapper();
          wrapper.uid = chatBundle.capabilities.uid;

          Bitmap avatar = UIController.getContactRecordAvatar(chatBundle.capabilities, 1);
          if(avatar == null) {
            wrapper.resourceId = UIController.getDefaultAvatarId(1);
            wrapper.type = 5;
          } else {
            wrapper.bitmap = avatar;
          }

          // Unknown contacts are not cached, so their wrapper is rebuilt on every refresh.
          if(!chatBundle.capabilities.isUnknown) {// add to buddy avatar map only if the buddy is known contact
          	BeamApp.getAvatarCache().putAvatar(wrapper);
          }
        }

        // Without a bitmap the icon depends only on isUnknown, and the second setImageResource
        // replaces the first.
        if (wrapper.bitmap == null) {
          avatarButton.setImageResource(R.drawable.chat_profile_icon);
          int resId = chatBundle.capabilities.isUnknown ? R.drawable.chat_profile_icon_unknown
              : R.drawable.chat_profile_icon;
          avatarButton.setImageResource(resId);
        } else {
          avatarButton.setImageBitmap(wrapper.bitmap);
        }
      }
    }

  }

  /**
   * Only mode 0 has the in-call views. No session hides them and leaves the video button alone;
   * state 2 hides both; states 1, 11 and 10 show them and restart the timer.
   */
  public void refreshCallState() {
    if (this.mode == 0) {

      if (this.chatBundle.mmtelSession == null) {
        Log.log(new Object[] { "ChatTopBarView: refreshCallState: voiceSession=null" });
        showInCallOptions(false, true);
      } else {
        int state = this.chatBundle.mmtelSession.getState();
        Log.log(new Object[] { "ChatTopBarView: refreshCallState: voiceSession state=" + state });

        Log.log("ChatTopBarView: refreshCallState: state: ", state);
        if (state == 2) {
          showInCallOptions(false, false);
        } else if (state == 1
                  || state == 11
                  || state == 10){ // states of an active call
          showInCallOptions(true, false);
          // The previous task is cancelled so only one ticks at a time. A new one is made only
          // when the time text exists.
          if (callDurationTask != null) {
            callDurationTask.cancel();
          }
          if (this.callTimeText != null) {
            callDurationTask = new UpdateCallDurationTask(this);
            // Delay 0 and period 1000 make the task run at once and then every second on the
            // scheduler's timer thread.
            TaskScheduler.getTimer().schedule(this.callDurationTask, 0, 1000);
            // The text is set right away so it does not wait for the first posted update.
            this.callTimeText.setText(callDurationTask.getCallDurationText());
          }
        } 
      }
    }
  }

  /**
   * isShow shows or hides the in-call view with its glow animation; keepButton leaves the
   * add-video button untouched. dialerInCallView is used without a check in both branches, so this
   * only works on the single bar.
   */
  private void showInCallOptions(final boolean isShow, final boolean keepButton) {
    Log.logDebug("ChatTopBarView: showInCallOptions: isShow=", isShow);
    final boolean isWiFiCallingActive = TimeFormatter.isWiFiCallingActive();
    // Level 3 or 0 is applied to the icon drawable, switching its image while WiFi calling is
    // active.
    int level = isWiFiCallingActive ? 3 : 0;

    if (dialerInCallView != null) {
      final ImageView hdIcon = (ImageView) dialerInCallView.findViewById(R.id.icon);
      if (hdIcon != null) {
        hdIcon.setImageLevel(level);
      }
    }
    if (isShow) {
        Animation glow = AnimationUtils.loadAnimation(getContext(), R.anim.active_call_glow);
        // A new listener is attached to each glow, and the reference is kept so the hide branch
        // can stop it.
        repeatAnimationListener = new RepeatAnimationListener(dialerInCallView);
        glow.setAnimationListener(repeatAnimationListener);
        dialerInCallView.setVisibility(View.VISIBLE);
        this.findRootChildView(R.id.chat_dialer_in_call_sep).setVisibility(View.VISIBLE);
        dialerInCallView.startAnimation(glow);
    } else {
      if (repeatAnimationListener != null) {
        repeatAnimationListener.stop();
        repeatAnimationListener = null;
      }
      this.dialerInCallView.clearAnimation();
      this.dialerInCallView.setVisibility(View.GONE);
      this.findRootChildView(R.id.chat_dialer_in_call_sep).setVisibility(View.GONE);
    }

    final AppSettings config = BeamApp.getConfig();
    final boolean ignoreCaps = (config != null && config.ignoreVideoCaps);
    // With ignoreVideoCaps set, the add-video button is never changed here.
    if(!keepButton && !ignoreCaps) {
      if (isShow) {
        boolean isEnabled = TimeFormatter.isAddVideoEnabled(this.chatBundle.chatUri, this.chatBundle.mmtelSession);
        Log.logDebug("ChatTopBarView: showInCallOptions=", isEnabled);
        StyleHelper.setVisibilityChecked(this.addVideoButton, isEnabled ? View.VISIBLE : View.GONE);
      } else {
        StyleHelper.setVisibilityChecked(this.addVideoButton, View.GONE);
      }
    }
  }

  /**
   * Re-attaches this view as the click listener of the add-participant button in the current root.
   */
  private void refreshAddParticipantButton() {
    boolean showInCallOptions = BeamApp.getConfig().isAddParticipantEnabled;
    if (chatBundle != null && chatBundle.chatUri != null && showInCallOptions
        && chatBundle.remoteNotJoyn) {
    }
    StyleHelper.setClickListenerChecked(this.findRootChildView(R.id.chat_add_participant_button), this);
  }

  private void refreshVoiceCallButton() {
    Log.log(new Object[] { "ChatTopBarView: refreshVoiceCallBtnOnServiceCap" });
    final OblafenController controller = OblafenController.getInstance();
    final boolean isHdVoiceCap = controller.hasServiceCap(6144);
    final boolean isVideoCap = controller.hasServiceCap(24576);
    final AppSettings stackConfig = BeamApp.getConfig();
    final boolean isHdCallIgnoreCaps = stackConfig.isWiFiCallingEnabled;

    // chatBundle must be non-null here; the voice and video flags computed here feed only the log
    // line.
    final boolean isShowVoiceIcon = isHdCallIgnoreCaps || (TimeFormatter.isHDVoiceCallEnabled() && isHdVoiceCap && chatBundle.contactUri != null);
    final boolean isShowVideoIcon = TimeFormatter.isVideoCallEnabled() && isVideoCap && chatBundle.threadUri != null && OblafenController.isConnected();
    final boolean isWiFiCallingActive = TimeFormatter.isWiFiCallingActive();
    final int level = isWiFiCallingActive ? 3 : 0;

    Log.log("ChatTopBarView: refreshVoiceCallBtnOnServiceCap: isShowVideoIcon=", isShowVideoIcon, ", isShowVoiceIcon=", isShowVoiceIcon, ", addVideoButton=", addVideoButton, " UICommons.isWiFiCallingActive()=",TimeFormatter.isWiFiCallingActive());
    // The voice button's icon gets the same WiFi-calling level as the in-call icon.
    if(voiceCallButton != null) {
      final ImageView iconView = (ImageView) voiceCallButton.findViewById(R.id.icon);
      if(iconView != null) {
        iconView.setImageLevel(level);
      }
    }

    // This refreshes the call area and the add-participant button, so a caps change updates the
    // whole single bar.
    refreshCallState();
    refreshAddParticipantButton();
	
  }

  /**
   * Only for single chats. The add-video button shows during an active call (states 1, 11 or 10)
   * when the chat uri is valid, the call is not private (privacy 1), neither side holds it, a
   * thread uri exists and video caps are not ignored.
   */
  public void refreshUponServiceCapsChanged() {
    Log.logDebug("ChatTopBarView: refreshUponServiceCapsChanged");
    if (!isGroupChatActive()) {
      final AppSettings config = BeamApp.getConfig();
      refreshAddParticipantButton();
      refreshVoiceCallButton();
      
      if (this.addVideoButton != null && this.chatBundle.mmtelSession != null) {
        int sessionState = this.chatBundle.mmtelSession.getState();
        boolean isEnabled = (sessionState == 1
            || sessionState == 11
            || sessionState == 10);

        if (isEnabled) {
          boolean isValidUri = Buddy.isValidUri(this.chatBundle.chatUri.getUri());
          boolean isCallPrivate = (this.chatBundle.mmtelSession.getCallPrivacy() == 1 ? true : false);
          isValidUri = isValidUri && !isCallPrivate;

          // For example, an active call in state 11 held on this side makes isEnabled false and
          // hides the button.
          boolean onHold = VoiceCallHandler.getInstance().isOnHold(this.chatBundle.mmtelSession);
          final boolean ignoreCaps = config.ignoreVideoCaps;

          isEnabled = (this.chatBundle.threadUri != null && !onHold
              && !this.chatBundle.mmtelSession.isRemoteOnHold() && isValidUri && !ignoreCaps);
        }
        Log.logDebug("ChatTopBarView: refreshUponServiceCapsChanged: isAddVideoEnabled=", isEnabled);
        StyleHelper.setVisibilityChecked(this.addVideoButton, isEnabled ? View.VISIBLE : View.GONE);
      }
    }

  }

  public void onActivityResume() {
    Log.logDebug("ChatTopBarView: onActivityResume");
    this.refreshBuddySpecificContent();
  }

  @Override
  public void onClick(View v) {
    // Any exception from a click is printed and swallowed, so a failed action leaves the screen as
    // it was.
    try {
      final int id = v.getId();
      Log.logDebug("ChatTopBarView: onClick: id=", id);
      if (id == R.id.chat_voice_call_button) {
        AppSettings stackConfig = BeamApp.getConfig();
        Log.log("ChatTopBarView: onClick: chat_voice_call_button : stackConfig.isWiFiCallingEnabled = ", stackConfig.isWiFiCallingEnabled);
        Log.log("ChatTopBarView: onClick: chat_voice_call_button : stackConfig.isHdCallIgnoreCaps = ", stackConfig.isHdCallIgnoreCaps);
        Log.log("ChatTopBarView: onClick: chat_voice_call_button : stackConfig.isHDVoiceCallEnabled = ", stackConfig.isHDVoiceCallEnabled);
        // WiFi calling takes priority over the ignore-caps flag, which takes priority over the HD
        // caps check.
        if(stackConfig.isWiFiCallingEnabled) {
          try {
            Log.log("ChatTopBarView: onClick: chatBundle.remoteUri.getValue() = ", chatBundle.chatUri.getUri());
            TimeFormatter.placeWiFiOrCSCall(getContext() ,chatBundle.chatUri.getUri());
          } catch (CallAlreadyActiveException e1) {
            // If a call is already active, the app is told to resume instead of starting a second
            // call.
            e1.printStackTrace();
            UIController.notifyResume();
          } catch (PortalErrorException e) {
            BeamDialog.showPortalError(getContext());
          }
        } else if ( stackConfig.isHdCallIgnoreCaps) {
          Log.log("ChatTopBarView: onClick: chatBundle.remoteUri.getValue() = ", chatBundle.chatUri.getUri());
          if(chatBundle == null || chatBundle.chatUri == null) {
            return;
          }
          Log.log(new Object[]{"ChatTopBarView: onClick: start HD call ignore caps" });
          TimeFormatter.placeVoiceCall(UIController.getCurrentActivity(), chatBundle.chatUri);
        } else { // call with HD caps
          Log.log("ChatTopBarView: onClick: popup 1 chatBundle = ", chatBundle ," | chatBundle.uriHDVoice = ", chatBundle.contactUri);
          // A CS call goes to chatUri when HD voice is off or there is no contact uri; otherwise
          // the HD call goes to contactUri.
          if (!stackConfig.isHDVoiceCallEnabled || chatBundle == null || chatBundle.contactUri == null) {
            {

              Log.log(new Object[]{"ChatTopBarView: onClick: start CS call" });
              TimeFormatter.placeCsCallDirectly((Context) UIController.getCurrentActivity(), chatBundle.chatUri);
            }
          } else if (stackConfig.isHDVoiceCallEnabled && chatBundle != null && chatBundle.contactUri != null) {
            Log.log(new Object[]{"ChatTopBarView: onClick: start HD call" });
            TimeFormatter.placeVoiceCall(UIController.getCurrentActivity(), chatBundle.contactUri);
          } 
        }
      } else if(id == R.id.chat_contact_name) {
        // Only single chats react. Unknown contacts get the new-contact options, and known ones
        // open their contact card by uid.
        if(!isGroupChatActive()) {
          if(chatBundle.capabilities.isUnknown) {
            TimeFormatter.showNewContactOptions(
              UIController.getCurrentActivity(),
              chatBundle.capabilities,
              chatBundle.chatUri
            );
          } else {
            ContactCardActivity.start(this.getContext(), this.chatBundle.capabilities.uid);
          }
        }
      } else if (id == R.id.chat_add_participant_button) {
        commands.onAddParticipant();
      } else if(R.id.show_group_chat_memebers_btn == id) {
        commands.onShowMembers();
      } else if (id == R.id.chat_top_bar_video_call_btn) {
        commands.onVideoCall();
      } else if (id == R.id.chat_dialer_in_call) {
        commands.onDialerInCall();
      } else if (id == R.id.menu_more_button) {
        // The side menu is opened only when the current activity is a ChatActivity holding the
        // sliding menu.
        if(UIController.getCurrentActivity() instanceof ChatActivity) {
          ((SlidingMenu)UIController.getCurrentActivity().findViewById(R.id.slidingmenulayout)).showMenu(true);
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Only for single chats. A uri from saved state wins; the intent is read only when none was
   * restored, and then also supplies messageMode, which defaults to -1.
   */
  public void loadSelectedBuddy(Bundle savedInstance, Intent intent) {
    if (!isGroupChatActive()) {
      if(savedInstance != null) {
        this.chatBundle.chatUri = (Uri) savedInstance.getParcelable("BUNDLE_URI");
        Log.log(new Object[] { "ChatTopBarView: loadSelectedBuddy: from state" + " = " + chatBundle.chatUri });
      }
      if(this.chatBundle.chatUri == null && intent != null) {
        this.chatBundle.chatUri = (Uri) intent.getParcelableExtra("EXTRA_URI");
        this.chatBundle.messageMode = intent.getIntExtra("EXTRA_SNS", -1);
        Log.log(new Object[] { "ChatTopBarView: loadSelectedBuddy: from intent" + " = " + chatBundle.chatUri });
      }

      Log.log(new Object[] { "ChatTopBarView: loadSelectedBuddy: uri" + " = " + chatBundle.chatUri });
      // With a uri, the contact record and any call session with that remote uri are loaded into
      // chatBundle for the later refreshes.
      if (this.chatBundle.chatUri != null) {
        this.chatBundle.capabilities = ContactHelper.getContactByAndroidUri(
          this.getContext().getContentResolver(),
          this.chatBundle.chatUri
        );
        this.chatBundle.mmtelSession = VoiceCallHandler.getInstance().findSessionByRemoteUri(this.chatBundle.chatUri.getUri());
      }
    }
  }

  public void cancelCallDurationTask() {
    if (this.callDurationTask != null) {
      this.callDurationTask.cancel();
      // Clearing the reference lets the next refreshCallState start from a fresh task.
      this.callDurationTask = null;
    }

  }

  /**
   * Implemented by the screen that hosts the bar. onModeChanged runs after each successful mode
   * switch, and the other methods run from the matching buttons.
   */
  public static interface ChatTopBarCommands {
    void onAddParticipant();

    void onModeChanged();

    void onVideoCall();

    void onDialerInCall();

    void onShowMembers();
  }

  /**
   * Runs on the timer thread. Each tick it cancels itself once the session is gone or leaves
   * states 1, 11 and 10, and otherwise posts the new duration to the UI thread.
   */
  private static class UpdateCallDurationTask extends TimerTask {

    final ChatTopBarView view;
    final StringBuilder durationText = new StringBuilder();
    private long activeTimestamp = -1;

    UpdateCallDurationTask(ChatTopBarView view) {
      this.view = view;
    }

    @Override
    public void run() {
      try {
        if (view.chatBundle.mmtelSession == null
            || (view.chatBundle.mmtelSession.getState() != 1 
            && view.chatBundle.mmtelSession.getState() != 11
            && view.chatBundle.mmtelSession.getState() != 10) ) {
          Log.log(new Object[] { "ChatTopBarView: UpdateCallDurationTask: run: session over, canceling task" });

          cancel();
        } else {
          // The text is computed on the timer thread; only setText is posted to the view's thread.
          String durationText = getCallDurationText();
          if (durationText != null && view.callTimeText != null) {
            view.callTimeText.post(new SafeRunnable() {

              @Override
              public void doRun() {
                // The posted code reads the shared builder when it runs, not the local string, so
                // it shows the builder's contents at that moment.
                view.callTimeText.setText(UpdateCallDurationTask.this.durationText.toString());

              }

            });
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Returns mm:ss since the session became active, or null while there is no positive timestamp.
     * Only the sentinel -1 triggers a read from the session.
     */
    final String getCallDurationText() {
      String text = null;
      Log.log(new Object[] { "ChatTopBarView: getCallDurationText 0" });
      if (this.activeTimestamp == -1) {
        Log.log(new Object[] { "ChatTopBarView: getCallDurationText 1" });
        this.activeTimestamp = view.chatBundle.mmtelSession.getActiveTimestamp();
      }
      if (activeTimestamp > 0) {
        Log.log(new Object[] { "ChatTopBarView: getCallDurationText 4" });
        long longDur = System.currentTimeMillis() - this.activeTimestamp;
        int duration = (int) longDur;
        duration /= 1000;

        // Hours are dropped by the % 60. For example, 3725 s gives seconds 5 and minutes 62 % 60 =
        // 2, so the text is "02:05".
        int seconds = duration % 60;
        int minutes = (duration / 60) % 60;
        durationText.setLength(0);
        if (minutes < 10) {
          durationText.append('0');
        }
        this.durationText.append(minutes);
        durationText.append(':');
        if (seconds < 10) {
          durationText.append('0');
        }
        this.durationText.append(seconds);
        text = durationText.toString();
      }
      return text;

    }
  }

  /**
   * Switches to mode 3 with the current bundles and commands; nothing happens if mode 3 is already
   * set.
   */
  public void switchToGroupMode() {
    changeMode(3, chatBundle, groupChatBundle, commands);
  }

  /**
   * Only isBlocked is used. The icon is looked up across all children of this view rather than the
   * current root.
   */
  public void setBlockedIconVisible(TextView nameView, boolean isBlocked, int startPos) {
      if (isBlocked) {
        findViewById(R.id.blocked_contact_icon).setVisibility(View.VISIBLE);
      } else {
        findViewById(R.id.blocked_contact_icon).setVisibility(View.GONE);
      }
  }

  /**
   * Stores the flag read in refreshGroupChatInfo; the returned value is always false.
   */
  public boolean setPendingFlag(final Activity activity, boolean pendingFlag) {
    boolean updated = false;
    hasPendingFlag = pendingFlag;
    return updated;
  }
  
  /**
   * buddies must be non-null for the log line. The refresh is posted to the UI handler, so this
   * may be called from any thread.
   */
  public void onBuddiesChanged(Buddy[] buddies) {
    Log.log(new Object[] { "ChatHistoryScreen: onBuddiesChanged: buddies count="
        + buddies.length });

    UIController.getUiHandler().post(new SafeRunnable() {
      @Override
      public void doRun() {
        ChatTopBarView.this.refreshBuddySpecificContent();
      }
    });
  }

  /**
   * Turns the menu button 45 degrees about its center over 200 ms; fillAfter holds that angle
   * until animateMenuClose turns it back.
   */
  public void animateMenuOpen() {
    Animation closeMenuAnim = new RotateAnimation(0f, 45f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    closeMenuAnim.setInterpolator(new LinearInterpolator());
    closeMenuAnim.setDuration(200);
    closeMenuAnim.setFillAfter(true);
    final View menu_more_button = findRootChildView(R.id.menu_more_button);
    menu_more_button.startAnimation(closeMenuAnim);
  }
  
  public void animateMenuClose() {
    Animation closeMenuAnim = new RotateAnimation(45f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    closeMenuAnim.setInterpolator(new LinearInterpolator());
    closeMenuAnim.setDuration(200);
    closeMenuAnim.setFillAfter(true);
    final View menu_more_button = findRootChildView(R.id.menu_more_button);
    menu_more_button.startAnimation(closeMenuAnim);
    
  }
  
  /**
   * Reads the history entry for the local user and the bundle's session id. It returns null when
   * there is no group bundle or when the lookup throws.
   */
  public GroupChatEntry getActiveGroupChatEntry(){
    GroupChatEntry historyEntry = null;
    
    try{
      if (groupChatBundle != null) {
        String sessId = groupChatBundle.getSessionId();
        historyEntry = HistoryHandler.getGroupChatEntry(UIController.getAppContext().getContentResolver(), OblafenController.getInstance().getLocalUserUri(), sessId);
      }
    }catch(Exception e) {
      e.printStackTrace();
    }
    return historyEntry;
 }
}
