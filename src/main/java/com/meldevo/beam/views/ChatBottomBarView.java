/*
 * Builds and drives the bottom bar of a chat screen: the composer text field, the send button, and
 * the attachment, camera, voice-note and emoticon controls. setMode inflates one of three layouts,
 * and setupModeViews wires that layout's views to this object as listener. The refresh methods
 * then show, enable or cross-fade controls from app config, inbox mode and the SendModeController
 * and GroupChatBundle that setMode stored. sendMessage routes composer text to group chat, SMS
 * over IP, integrated SMS, RCS IM or page mode, or offers SMS in a dialog, and reports back
 * through ChatBottomCommands. Drafts for one-to-one chats are saved to shared preferences or to an
 * SMS draft row on close, and restored on resume.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.DataException;
import com.meldevo.beam.FileTransferActivity;
import com.meldevo.beam.FileTransferLiftFragment;
import com.meldevo.beam.GroupChatBundle;
import com.meldevo.beam.R;
import com.meldevo.beam.SendModeController;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.beam.views.EmoticonPickerDialog.EmoticonElement;
import com.meldevo.core.SmsHelper;
import com.meldevo.core.SmsMessage2;
import com.meldevo.emoji.SendFileCallback;
import com.meldevo.emoji.SendFileProcedure;
import com.meldevo.mms.data.ConversationIdResolver;
import com.meldevo.mms.data.Recipient;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.android.views.AnimationListenerHideWhenOver;
import com.meldevo.portal.android.views.MaxLengthInputFilter;
import com.meldevo.portal.android.views.MaxLengthInputFilter.MaxLengthInputFilterListener;
import com.meldevo.portal.android.views.OnKeyboardEventListener;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.service.mms.MessagingManager;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.TaskScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatService;
import oblafen.chat.RcsMessagingService;
import oblafen.config.AppSettings;
import oblafen.ft2.FileTransferService;

/**
 * One instance handles all input of its inflated layout: composer text changes, editor actions,
 * clicks, long clicks, emoticon picker results, max-length hits and keyboard open/close events.
 */
public class ChatBottomBarView extends RelativeLayout implements TextWatcher, View.OnClickListener,
        View.OnLongClickListener, TextView.OnEditorActionListener, EmoticonPickerDialogListener,
        MaxLengthInputFilterListener, OnKeyboardEventListener {

    private final boolean alwaysFalse = false;
    RelativeLayout buttonLayout;
    TextView sendButton;
    private View inflatedView;
    AnimationDrawable composingAnimation;
    /**
     * Per-conversation state for one-to-one sending, read for chatUri, fallbackUri, send mode and
     * display name. setMode supplies it, and most methods dereference it without a null check, so
     * setMode must run before them.
     */
    SendModeController chatBundle;
    /**
     * Group state that decides group versus one-to-one behaviour. isGroupChat calls isInitialized
     * on it, so a null bundle makes most methods throw NullPointerException.
     */
    GroupChatBundle groupChatBundle;
    /**
     * Holds the RCS.IM_SESSION_START config value once initRcs has read it.
     * sendComposingNotification calls chatOpened only when this equals 1.
     */
    private int imSessionStartCode = -1;
    private RelativeLayout outgoingVoiceNoteArea;
    /**
     * Callbacks into the hosting screen, stored by setMode and used for SMS sending, resend,
     * keyboard, mode-switch and sent-message events.
     */
    private ChatBottomCommands commands;
    private View composingArea;
    private TextView composingText;
    TextView composingTextView;
    /**
     * Current bar mode. applyMode accepts 0, 1, 2, 3 and 5; -1 after resetMode means no layout has
     * been applied yet.
     */
    private int mode;
    /**
     * Time of the last max-length toast, used by onMaxLengthReached to space toasts at least 3000
     * ms apart.
     */
    private long lastMaxLengthToastTime;
    /**
     * Layout applied by the last setupModeViews. Other methods compare it against layout resources
     * to know which views exist, for example the left layout has no send button.
     */
    private int layoutId;
    public CustomChatEditText composer;
    /**
     * One-shot flag: set by sendMessage just before the composer is cleared, so the resulting
     * onTextChanged returns before sending composing notifications.
     */
    private boolean ignoreNextTextChange;
    /**
     * SMS draft row set by setDraft. While set, saveDraft writes the composer text into that row
     * instead of preferences, and clearSmsDraft deletes it when a message is sent.
     */
    private SmsMessage2 smsDraft;
    private EmoticonPickerDialog emoticonDialog;
    private View modeSwitcherArea;
    private ImageButton modeSwitcherButton;
    private ImageButton emoticonButton;
    private ImageButton voiceNoteButton;
    private ImageButton keyboardIconButton;
    private ImageButton cameraButton;
    private ImageButton keyboardEmoticonButton;
    /**
     * Target state for toggleSendButton: true shows the send button, false shows the attachment
     * button row in its place.
     */
    private boolean isSendVisible = false;
    /**
     * True while file transfer is offered from this bar. onTextChanged only toggles the send
     * button in this state, and the emoticon picker enables audio notes and stickers from it.
     */
    private boolean isChatModeEnabled = false;
    private View fileTransferButton;
    /**
     * When true, sendMessage skips the inbox-mode recommendation and warning step and sends as IM.
     */
    boolean skipSendWarning;

    /**
     * Each constructor only sets mode to -1; no layout is inflated until setMode is called.
     */
    public ChatBottomBarView(Context context) {
        super(context);
        resetMode();
    }

    public ChatBottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetMode();
    }

    public ChatBottomBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resetMode();
    }

    /**
     * Makes the next setMode re-inflate even when it is given the mode that was already active.
     */
    public void resetMode() {
        this.mode = -1;
    }

    /**
     * Stores the bundles and callbacks, then inflates the layout for modeIn. A call with the
     * current mode returns before storing anything, so bundles or commands passed along with an
     * unchanged mode are not taken.
     */
    public void setMode(int modeIn, SendModeController chatBundleIn,
                        GroupChatBundle groupChatBundleIn, ChatBottomCommands commands) {
        Log.log("ChatBottomBarView: changeMode: mode: ", modeIn);
        if (mode == modeIn) {
            return;
        }
        mode = modeIn;
        chatBundle = chatBundleIn;
        groupChatBundle = groupChatBundleIn;
        this.commands = commands;
        applyMode(modeIn);
    }

    public int getMode() {
        return mode;
    }

    /**
     * Throws NullPointerException if groupChatBundle is still null, so it must not be called
     * before setMode.
     */
    boolean isGroupChat() {
        return groupChatBundle.isInitialized();
    }

    GroupChatBundle getGroupChatBundle() {
        return groupChatBundle;
    }

    SendModeController getChatBundle() {
        return chatBundle;
    }

    /**
     * Maps the mode to a layout: 0, 2 and 3 use the themed chat layout, 1 the ended layout and 5
     * the left layout; any other value throws. The steps before removeAllViews act on the views of
     * the previous layout, which are still attached at that point.
     */
    private void applyMode(int mode) {
        int layoutId;
        switch (mode) {
            case 0:
                layoutId = ThemeWrapper.getChatBottomBarLayout(getContext());
                break;
            case 2:
            case 3:
                layoutId = ThemeWrapper.getChatBottomBarLayout(getContext());
                // For modes 2 and 3 this refresh runs against the previous layout's fields before
                // inflation; setupModeViews refreshes again after inflation for group chats.
                StyleHelper.setVisibilityChecked(fileTransferButton, View.GONE);
                refreshFtArea();
                break;
            case 1:
                layoutId = R.layout.chat_bottom_bar_group_chat_ended_mode;
                // this layout has neither composer nor file transfer access
                if (composer != null) {
                    // The ended and left layouts have no composer, so the keyboard is hidden and a
                    // closed keyboard is reported to commands before the old composer is removed.
                    composer.hideKeyboard();
                    onKeyboardChange(false, 100);
                }
                StyleHelper.setVisibilityChecked(fileTransferButton, View.GONE);
                break;
            case 5:
                layoutId = R.layout.chat_bottom_bar_group_chat_left_mode;
                // this layout has neither composer nor file transfer access
                Log.log("ChatBottomBarView: getInflatedView: mode = leftGroupChat");
                if (composer != null) {
                    composer.hideKeyboard();
                    onKeyboardChange(false, 100);
                }
                StyleHelper.setVisibilityChecked(fileTransferButton, View.GONE);
                break;
            default:
                throw new IllegalArgumentException("unexpected argrument mode: " + mode);
        }
        // The field references to the removed views are kept until setupModeViews reassigns them;
        // in the ended and left layouts composer and the buttons keep pointing to the removed
        // views.
        removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so lookups through view and
        // through findViewById on this reach the same children.
        inflatedView = inflater.inflate(layoutId, this, true);
        setupModeViews(layoutId, inflatedView);
    }

    /**
     * Clears the composing-indicator references, records the layout, then finds and wires that
     * layout's views. Only the themed chat layout has a composer; the ended layout only wires its
     * resend button, the left layout wires nothing more, and any other layout throws.
     */
    public void setupModeViews(int layoutId, View view) {
        composingArea = null;
        composingTextView = null;
        composingAnimation = null;
        this.layoutId = layoutId;
        // Looked up in every layout; it can be null where the layout has no such button.
        fileTransferButton = view.findViewById(R.id.chat_bottom_bar_file_transfer_btn);
        StyleHelper.setClickListenerChecked(fileTransferButton, this);
        if (layoutId == ThemeWrapper.getChatBottomBarLayout(getContext())) {
            composingArea = view.findViewById(R.id.chat_is_typing_area);
            composingArea.setVisibility(View.GONE);
            // The composer feeds this view's editor-action, text-watcher, keyboard and click
            // handlers, so all composer input arrives in this class.
            composer = (CustomChatEditText) view.findViewById(R.id.chat_composer);
            composer.setOnEditorActionListener(this);
            composer.addTextChangedListener(this);
            composer.setKeyboardEventListener(this);
            composer.setOnClickListener(this);
            Log.log("ChatBottomBarView: initViews : chatComposer instance: ", composer);

            // initRcs sets the max-length filter and reads the session-start code; when the
            // service is not ready neither is done here.
            if (BeamApp.isServiceReady()) {
                initRcs();
            }

            view.findViewById(R.id.chat_emoticons).setOnClickListener(this);
            emoticonButton = (ImageButton) view.findViewById(R.id.chat_emoticons);

            modeSwitcherArea = view.findViewById(R.id.mode_switcher);
            modeSwitcherButton = (ImageButton) view.findViewById(R.id.mode_switcher);
            view.findViewById(R.id.mode_switcher).setOnClickListener(this);

            // Group chats hide the mode switcher; the composer's right margin is set to 0 in both
            // cases.
            if (isGroupChat()) {
                modeSwitcherButton.setVisibility(View.GONE);
                modeSwitcherArea.setVisibility(View.GONE);
                setRightMargin(composer, 0);
            } else {
                setRightMargin(composer, 0);
            }

            composingText = (TextView) view.findViewById(R.id.chat_is_typing);
            voiceNoteButton = (ImageButton) (findViewById(R.id.voice_note_button));
            voiceNoteButton.setOnClickListener(this);
            cameraButton = (ImageButton) (findViewById(R.id.camera_button));
            cameraButton.setOnClickListener(this);
            keyboardIconButton = (ImageButton) (findViewById(R.id.keyboard_icon_button));
            keyboardIconButton.setOnClickListener(this);
            keyboardEmoticonButton = (ImageButton) (findViewById(R.id.keyboard_emoticon_icon_button));
            keyboardEmoticonButton.setOnClickListener(this);
            sendButton = (TextView) (findViewById(R.id.chat_send_button));
            sendButton.setOnClickListener(this);
            buttonLayout = (RelativeLayout) (findViewById(R.id.button_layout));
            outgoingVoiceNoteArea = (RelativeLayout) findViewById(R.id.outgoing_voice_note_area);
            // setupSendButton uses sendButton and isChatModeEnabled, so it has to run after the
            // buttons are found.
            setupSendButton();
            // In inbox mode 0 the send button gets no long-click listener and the switcher and
            // icons are left as inflated.
            if (TimeFormatter.getInboxMode() != 0) {
                sendButton.setOnLongClickListener(this);
                refreshSendButtonIcon();
            }
            composer.requestFocus();
            composingTextView = (TextView) view.findViewById(R.id.chat_is_typing);
            // Group chats refresh the file-transfer controls now that the new layout's buttons are
            // assigned.
            if (isGroupChat()) {
                refreshFtArea();
            }
        } else if (layoutId == R.layout.chat_bottom_bar_group_chat_ended_mode) {
            view.findViewById(R.id.chat_ended_resend).setOnClickListener(this);
        } else {
            if (layoutId != R.layout.chat_bottom_bar_group_chat_left_mode) {
                throw new IllegalArgumentException("unexpected argrument mode: " + mode);
            }
        }
    }

    /**
     * Only views whose layout params carry margins are changed, keeping left, top and bottom
     * margins; other views are left as they are.
     */
    public void setRightMargin(View view, int margin) {
        if (view.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams p = (MarginLayoutParams) view.getLayoutParams();
            p.setMargins(p.leftMargin, p.topMargin, margin, p.bottomMargin);
            view.requestLayout();
        }
    }

    /**
     * Skipped for the left layout, which has no send button. When chat mode is on it reapplies
     * isSendVisible through toggleSendButton, then attaches a new touch listener to the send
     * button.
     */
    public void setupSendButton() {
        if (layoutId != R.layout.chat_bottom_bar_group_chat_left_mode) {
            if (isChatModeEnabled) {
                toggleSendButton();
            }
            sendButton.setOnTouchListener(new SendButtonTouchListener(this));
        }
    }

    /**
     * @param show
     *            if true, the keyboard icon replaces the voice note button
     */
    public void setVoiceNoteVisible(boolean show) {
        if (!show) {
            voiceNoteButton.setVisibility(View.VISIBLE);
            keyboardIconButton.setVisibility(View.INVISIBLE);
        } else {
            voiceNoteButton.setVisibility(View.INVISIBLE);
            keyboardIconButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the emoticon button and the keyboard icon occupying the
     * same slot, so swapping them does not shift the composer.
     */
    public void setEmoticonKeyboardIconState(boolean show) {
        Log.log("ChatActivity: toggleEmoticonKeyboardIcon:");
        if (!show) {
            emoticonButton.setVisibility(View.VISIBLE);
            keyboardEmoticonButton.setVisibility(View.INVISIBLE);
        } else {
            emoticonButton.setVisibility(View.INVISIBLE);
            keyboardEmoticonButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the mode switcher's visibility first, then, unless inbox mode is 0, picks icons from
     * four inputs: regional variant with a Russian locale, isSendAsSms, isTypeSwitchEnabled, and
     * whether the layout is chat_bottom_bar_chat_mode. Any exception is printed and ends the
     * refresh.
     */
    public void refreshSendButtonIcon() {
        try {
            int mode = TimeFormatter.getInboxMode();

            // the mode switcher is only shown for 1-to-1 chats in inbox mode 1
            if (isGroupChat() || mode != 1) {
                this.modeSwitcherButton.setVisibility(View.GONE);
                this.modeSwitcherArea.setVisibility(View.GONE);
            } else {
                // Within inbox mode 1, the switcher is shown only when chatBundle.remoteNotJoyn is
                // set.
                if (chatBundle.remoteNotJoyn) {
                    this.modeSwitcherButton.setVisibility(View.VISIBLE);
                    this.modeSwitcherArea.setVisibility(View.VISIBLE);
                } else {
                    this.modeSwitcherButton.setVisibility(View.GONE);
                    this.modeSwitcherArea.setVisibility(View.GONE);
                }
            }

            if (mode == 0) {
                return;
            }

            boolean sendAsSms = isSendAsSms();
            Log.logDebug("ChatBottomBarView: refreshSendMsgButtonIcon: sendAsSms=",
                    sendAsSms);
            // The regional Russian branch only changes the switcher icon; the other branch also
            // sets the file-transfer button's icon.
            if (CustomerVariations.isRegionalVariant(BeamApp.getConfig())
                    && Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
                if (sendAsSms) {
                    if (isTypeSwitchEnabled()) {
                        if (this.layoutId == R.layout.chat_bottom_bar_chat_mode)
                            this.modeSwitcherButton.setImageResource(R.drawable.switch_mode_sms_btn);
                        else
                            this.modeSwitcherButton.setImageResource(R.drawable.switch_mode_sms_2_btn);
                    } else {
                        if (this.layoutId == R.layout.chat_bottom_bar_chat_mode)
                            this.modeSwitcherButton.setImageResource(R.drawable.switch_mode_sms_only_btn);
                        else
                            this.modeSwitcherButton.setImageResource(R.drawable.switch_mode_sms_only_2_btn);
                    }
                } else {
                    if (isTypeSwitchEnabled()) {
                        if (this.layoutId == R.layout.chat_bottom_bar_chat_mode)
                            this.modeSwitcherButton.setImageResource(R.drawable.switch_mode_chat_btn_ru);
                        else
                            this.modeSwitcherButton.setImageResource(R.drawable.switch_mode_chat_2_btn_ru);
                    } else {
                        if (this.layoutId == R.layout.chat_bottom_bar_chat_mode)
                            this.modeSwitcherButton.setImageResource(R.drawable.switch_mode_chat_only_btn_ru);
                        else
                            this.modeSwitcherButton.setImageResource(R.drawable.switch_mode_chat_only_2_btn);
                    }
                }
            } else {
                // fileTransferButton is used here without a null check; a null button throws and
                // the catch ends the refresh before the switcher icon is set.
                ImageView iconButton = (ImageView) this.fileTransferButton.findViewById(
                        R.id.icon);
                // The MMS icon needs sendAsSms plus both mmsSwitchEnabled and mmsEnabled; any
                // other combination gets the share icon.
                if (sendAsSms && BeamApp.getConfig().mmsSwitchEnabled
                        && BeamApp.getConfig().mmsEnabled) {
                    iconButton.setImageResource(R.drawable.icon_chat_mms_sel);
                } else {
                    iconButton.setImageResource(R.drawable.icon_chat_share_sel);
                }
                // The switcher icon is the SMS or chat drawable, the switchable or "only" variant
                // by isTypeSwitchEnabled, and the plain or "_2" drawable by layout.
                if (sendAsSms) {
                    if (isTypeSwitchEnabled()) {
                        if (this.layoutId == R.layout.chat_bottom_bar_chat_mode)
                            this.modeSwitcherButton.setImageResource(R.drawable.switch_mode_sms_btn);
                        else
                            this.modeSwitcherButton.setImageResource(R.drawable.switch_mode_sms_2_btn);
                    } else {
                        if (this.layoutId == R.layout.chat_bottom_bar_chat_mode)
                            this.modeSwitcherButton.setImageResource(R.drawable.switch_mode_sms_only_btn);
                        else
                            this.modeSwitcherButton.setImageResource(R.drawable.switch_mode_sms_only_2_btn);
                    }
                } else {
                    if (isTypeSwitchEnabled()) {
                        if (this.layoutId == R.layout.chat_bottom_bar_chat_mode)
                            this.modeSwitcherButton.setImageResource(R.drawable.switch_mode_chat_btn);
                        else
                            this.modeSwitcherButton.setImageResource(R.drawable.switch_mode_chat_2_btn);
                    } else {
                        if (this.layoutId == R.layout.chat_bottom_bar_chat_mode)
                            this.modeSwitcherButton.setImageResource(R.drawable.switch_mode_chat_only_btn);
                        else
                            this.modeSwitcherButton.setImageResource(R.drawable.switch_mode_chat_only_2_btn);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts the active participants of the group session as reported by UIController for the
     * current session id.
     */
    private int countActiveCapParticipants() {
        return UIController.getActiveParticipantCount(groupChatBundle.getSessionId());
    }

    /**
     * Used when HTTP file transfer is on and the group has no multiple MMS participants.
     * Availability is true when isMsrpGcEnabled, otherwise it comes from the FT service's
     * isFtHttpAvailable, and any failure counts as unavailable. The button is shown only when it
     * exists and transfer is available.
     */
    private void refreshFtAreaHttp() {
        // Starts true, so when transfer is unavailable the button is hidden but the controls still
        // get an enabled state.
        boolean isEnabled = true;
        try {
            boolean isFileTransferHTTPInGroupEnabled = false;
            try {
                if (!OblafenController.getInstance().isMsrpGcEnabled()) {
                    isFileTransferHTTPInGroupEnabled = OblafenController.getInstance().getFt2Service().isFtHttpAvailable();
                } else {
                    isFileTransferHTTPInGroupEnabled = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isFileTransferHTTPInGroupEnabled = false;
            }

            Log.logDebug("ChatBottomBarView: refreshFtAreaForGroupChat: isFileTransferHTTPInGroupEnabled=true, isFtHttpEnabled=",
                    isFileTransferHTTPInGroupEnabled);

            int visibility = View.GONE;

            if (fileTransferButton != null && isFileTransferHTTPInGroupEnabled) {
                try {
                    boolean isMyselfHasFtCap = OblafenController.getInstance().hasServiceCap(32);
                    Log.logDebug("ChatBottomBarView: refreshFtAreaForGroupChat: isMyselfHasFtCap=",
                            isMyselfHasFtCap);

                    int participantCount = groupChatBundle.getParticipantCount();
                    boolean ended = groupChatBundle.isEnded();

                    // Example: own cap 32, three participants and a live chat give true; zero
                    // participants give false, which dims the emoticon button and makes the send
                    // button visible below.
                    isEnabled = isMyselfHasFtCap && participantCount > 0 && !ended;
                    visibility = View.VISIBLE;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.logDebug("ChatBottomBarView: refreshFtAreaForGroupChat: isEnabled=",
                    isEnabled, ", visibility=", visibility);

            // This lookup runs after the visibility decision, so a button found only here gets the
            // GONE computed for a null button.
            if (fileTransferButton == null) {
                fileTransferButton = findViewById(R.id.chat_bottom_bar_file_transfer_btn);
            }
            fileTransferButton.setVisibility(visibility);
            fileTransferButton.setEnabled(isEnabled);
            setEmoticonButtonEnabled(isEnabled);

            View icon = fileTransferButton.findViewById(R.id.icon);
            // Chat mode is switched on, and the hint cleared, only when the button contains an
            // icon view.
            if (icon != null) {
                icon.setEnabled(isEnabled);
                this.composer.setHint("");
                isChatModeEnabled = true;
            }
            // The send button shows when there is text or when file transfer is disabled;
            // otherwise the attachment row is shown. Example: enabled and empty composer give
            // false.
            this.isSendVisible = this.composer.getText().length() > 0 || !isEnabled;
            toggleSendButton();

            Log.logDebug("ChatBottomBarView: refreshFtAreaForGroupChat: isEnabled=",
                    isEnabled, ", visibility=", visibility);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes one of three paths: an MMS group with multiple participants shows and enables the
     * button; otherwise the HTTP path when ftHttpEnabled; otherwise the capability-based group
     * transfer path, which also drives the send button and emoticon state.
     */
    public void refreshFtArea() {
        boolean isEnabled = true;

        Log.log("ChatBottomBarView: refreshFtAreaForGroupChat: isMmsGroup=", groupChatBundle.hasMultipleParticipants());

        if (groupChatBundle.hasMultipleParticipants()) {
            if (fileTransferButton != null) {
                fileTransferButton.setVisibility(View.VISIBLE);
                View icon = fileTransferButton.findViewById(R.id.icon);
                if (icon != null) {
                    icon.setEnabled(true);
                    icon.setVisibility(View.VISIBLE);
                }
            }
        } else if (BeamApp.getConfig().ftHttpEnabled) {
            try {
                refreshFtAreaHttp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            boolean isGroupFileTransferEnabled = BeamApp.getConfig().groupFileTransferEnabled;
            Log.logDebug("ChatBottomBarView: refreshFtAreaForGroupChat: isGroupFileTransferEnabled=",
                    isGroupFileTransferEnabled);

            if (isGroupFileTransferEnabled) {
                boolean isSingleOneToOne = false;

                // activeCount is read before fallbackUri is recomputed, and it is used by the
                // visibility test below.
                int activeCount = countActiveCapParticipants();
                List<Uri> listParticipants = groupChatBundle.getParticipantList();

                // A live session with exactly one participant may fall back to one-to-one
                // transfer: that participant's caps are loaded and fallbackUri is kept only when
                // it has cap 32. Any other case clears fallbackUri.
                if (groupChatBundle.hasSessionId() && !groupChatBundle.isEnded()
                        && listParticipants != null && listParticipants.size() == 1) {
                    Uri fallbackUri = listParticipants.get(0);
                    ContactHelper.loadServiceCaps(fallbackUri);
                    if (fallbackUri.hasServiceCap(32)) {
                        chatBundle.fallbackUri = fallbackUri;
                    } else {
                        chatBundle.fallbackUri = null;
                    }
                    boolean isMyselfCap = OblafenController.getInstance().hasServiceCap(32);
                    // One-to-one fallback needs both the participant's cap and the user's own cap
                    // 32.
                    isSingleOneToOne = chatBundle.fallbackUri != null && isMyselfCap;
                } else {
                    chatBundle.fallbackUri = null;
                }

                Log.log("ChatBottomBarView: refreshFtAreaForGroupChat: enable: ", isSingleOneToOne, " view == null ", (fileTransferButton == null), " countActiveCapParticipants: ", activeCount);
                if (fileTransferButton != null) {
                    // Shown when one-to-one fallback is possible or at least one participant is
                    // active. Example: activeCount 2 shows and enables it; activeCount 0 without
                    // fallback goes to the hiding branch.
                    if (isGroupFileTransferEnabled && (isSingleOneToOne || activeCount > 0)) {
                        try {
                            // The count is queried again, so the enabled state can differ from the
                            // visibility test if it changed between the two calls.
                            int ftFileCaps = countActiveCapParticipants();
                            isEnabled = isSingleOneToOne || ftFileCaps > 0;
                            this.fileTransferButton.setVisibility(View.VISIBLE);
                            isChatModeEnabled = true;
                            this.fileTransferButton.setEnabled(isEnabled);
                            this.buttonLayout.setEnabled(isEnabled);
                            View icon = fileTransferButton.findViewById(R.id.icon);
                            if (icon != null) {
                                icon.setEnabled(isEnabled);
                            }
                            if (this.cameraButton != null) {
                                this.cameraButton.setEnabled(isEnabled);
                            }
                            if (this.voiceNoteButton != null) {
                                this.voiceNoteButton.setEnabled(isEnabled);
                            }
                            this.isSendVisible = this.composer.getText().length() > 0 || !isEnabled;
                            toggleSendButton();
                            setEmoticonButtonEnabled(isEnabled);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without any transfer target the button is hidden, chat mode is turned
                        // off, the send button is forced visible and the emoticon button dimmed.
                        this.fileTransferButton.setVisibility(View.GONE);
                        isChatModeEnabled = false;
                        this.isSendVisible = true;
                        toggleSendButton();
                        setEmoticonButtonEnabled(false);
                    }
                }
            } else if (isGroupChat() && fileTransferButton != null) {
                // Group chat with group transfer disabled in config: the same hiding, but
                // isChatModeEnabled keeps its value.
                this.fileTransferButton.setVisibility(View.GONE);
                this.isSendVisible = true;
                toggleSendButton();
                setEmoticonButtonEnabled(false);
            }
        }
    }

    /**
     * True only for non-group chats whose send mode is 1 or whose group bundle has multiple
     * participants. Example: one-to-one in mode 1 gives true; mode 0 with no multiple participants
     * gives false.
     */
    private boolean isSendAsSms() {
        return (!groupChatBundle.isInitialized()) && ((
                this.chatBundle.getSendMessageMode() == 1)
                || groupChatBundle.hasMultipleParticipants());
    }

    /**
     * Requires composer to be set; also applies the themed text size once the client is online.
     */
    public void initRcs() {
        setMaxMessageLength();
        if (OblafenController.isOnline()) {
            // The start code stays -1 until the client is online, so the chatOpened call in
            // sendComposingNotification is skipped before then.
            imSessionStartCode = OblafenController.getInstance().getIntegerConfig(
                    "RCS.IM_SESSION_START", 0);
            ThemeWrapper.applyTextSize(getContext(), composer);
        }
    }

    /**
     * Returns early until the service, group bundle, composer and controller exist. The limit from
     * getMaxSizeForChat depends on group versus one-to-one and on send mode 1; the single filter
     * replaces any earlier filters, and hitting the limit calls onMaxLengthReached.
     */
    public void setMaxMessageLength() {
        OblafenController oblafenController = OblafenController.getInstance();
        if (!BeamApp.isServiceReady() || groupChatBundle == null || composer == null
                || oblafenController == null) {
            return;
        }
        boolean isSMS = (this.chatBundle.getSendMessageMode() == 1);
        int sizeLimit = OblafenController.getMaxSizeForChat(groupChatBundle.isInitialized(), isSMS);
        Log.log("ChatBottomBarView: setMaxMessageLength: isSMS=", (isSMS), " sizeLimit=", sizeLimit);

        InputFilter[] filters = new InputFilter[] { new MaxLengthInputFilter(sizeLimit, this) };
        composer.setFilters(filters);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. The voice-note, keyboard, emoticon and composer actions only take
        // effect when the current activity is a ChatActivity.
        int id = view.getId();
        if (id == R.id.chat_bottom_bar_file_transfer_btn) {
            if (UIController.getCurrentActivity() instanceof ChatActivity && ((ChatActivity) UIController.getCurrentActivity()).isVoiceNoteVisible()) {
                ((ChatActivity) UIController.getCurrentActivity()).toggleVoiceNotePanel(true);
            }
            // The share screen opens whether or not the voice-note panel was visible.
            showShareScreen();
        } else if (id == R.id.chat_ended_resend) {
            commands.onResendClicked();
        } else if (id == R.id.chat_send_button) {
            sendMessage();
        } else if (id == R.id.voice_note_button) {
            if (UIController.getCurrentActivity() instanceof ChatActivity) {
                this.composer.hideKeyboard();
                ((ChatActivity) UIController.getCurrentActivity()).toggleVoiceNotePanel(true);
            }
        } else if (id == R.id.camera_button) {
            // Group chats pass the participant list and session id. One-to-one chats pass a
            // one-element list holding fallbackUri, which can be null, and start only when chatUri
            // is set.
            ArrayList<Uri> ulist = new ArrayList<Uri>();
            if (isGroupChat()) {
                try {
                    FileTransferActivity.startTransfer(getContext(), groupChatBundle.getParticipantList(),
                            4, false, groupChatBundle.getSessionId());
                } catch (Exception ex) {
                    Log.log("ChatBottomBarView: onClick: camera_button: ERROR");
                }
            } else {
                ulist.add(chatBundle.fallbackUri);
                if (chatBundle.chatUri != null && ulist.size() > 0) {
                    try {
                        FileTransferActivity.startTransfer(getContext(), ulist,
                                4, false, groupChatBundle.getSessionId());
                    } catch (Exception ex) {
                        Log.log("ChatBottomBarView: onClick: camera_button: ERROR");
                    }
                }
            }
        } else if (id == R.id.keyboard_icon_button) {
            if (UIController.getCurrentActivity() instanceof ChatActivity) {
                ((ChatActivity) UIController.getCurrentActivity()).toggleVoiceNotePanel(false);
                this.composer.showKeyboard();
            }
        } else if (id == R.id.keyboard_emoticon_icon_button) {
            if (UIController.getCurrentActivity() instanceof ChatActivity) {
                ((ChatActivity) UIController.getCurrentActivity()).toggleEmoticonPanel(false);
                this.composer.showKeyboard();
            }
        } else if (id == R.id.chat_emoticons) {
            if (UIController.getCurrentActivity() instanceof ChatActivity) {
                ((ChatActivity) UIController.getCurrentActivity()).toggleEmoticonPanel(true);
            }
        } else if (id == R.id.mode_switcher) {
            try {
                boolean isTypeSwitch = isTypeSwitchEnabled();
                Log.log("ChatBottomBarView: onClick: isTypeSwitchEnabled=", isTypeSwitch);
                // The chooser preselects the index returned by getSendMessageMode; picking index 0
                // switches to RCS and index 1 to SMS, both as a user selection.
                if (isTypeSwitch) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    String at[] = new String[]{
                            getResources().getString(R.string.contact_card_entry_chat),
                            getResources().getString(R.string.sms_term)
                    };
                    builder.setTitle(getResources().getString(R.string.dialog_send_as));
                    builder.setSingleChoiceItems(at, this.chatBundle.getSendMessageMode(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    boolean rcs = which == 0;
                                    switchToRcs(rcs, true);
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (id == R.id.chat_composer) {
            // Tapping the composer closes whichever panel is open, checking the voice-note panel
            // before the emoticon panel.
            if (UIController.getCurrentActivity() instanceof ChatActivity) {
                ChatActivity ca = ((ChatActivity) UIController.getCurrentActivity());
                if (ca.isVoiceNoteVisible()) {
                    ca.toggleVoiceNotePanel(false);
                } else if (ca.isEmoticonVisible()) {
                    ca.toggleEmoticonPanel(false);
                }
            }
        }
    }

    /**
     * For a blocked contact shows an unblock dialog whose button calls this method again.
     * Otherwise, when sharing is enabled, builds a FileTransferLiftFragment for an MMS group, an
     * RCS group session or the one-to-one fallbackUri, checked in that order; with none of these
     * nothing opens.
     */
    public void showShareScreen() {
        if (isContactBlocked()) {
            Log.log("ChatBottomBarView showShareScreen contact is blocked: true");
            BeamDialog.showUnblockBeforeActionDialog(this.getContext(), chatBundle.capabilities.displayName, chatBundle.chatUri,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showShareScreen();
                        }
                    });
            return;
        }

        if (BeamApp.getConfig().shareEnabled) {
            FileTransferLiftFragment newFragment = null;
            if (groupChatBundle != null && groupChatBundle.hasMultipleParticipants()) {
                ConversationIdResolver messageIds = groupChatBundle.getMessageThread().getRecipients();
                ArrayList<Uri> receipients = new ArrayList<Uri>();
                // Each recipient of the MMS thread becomes a Uri built from its address.
                for (Recipient messageId : messageIds) {
                    receipients.add(new Uri(messageId.getAddress()));
                }
                newFragment = FileTransferLiftFragment.newInstanceForMms(receipients, false, true, groupChatBundle.getMessageThread().getThreadId());
            } else if (groupChatBundle != null && groupChatBundle.isInitialized() && groupChatBundle.hasSessionId()) {
                newFragment = FileTransferLiftFragment.newInstanceForGroupChat(groupChatBundle.getSessionId());
            } else if (chatBundle != null && chatBundle.fallbackUri != null) {
                ArrayList<Uri> receipients = new ArrayList<Uri>();
                receipients.add(chatBundle.fallbackUri);
                try {
                    Log.log("ChatBottomBarView showShareScreen : isSendMessageAsSms() = ", isSendAsSms());
                    Log.log("ChatBottomBarView showShareScreen : isMMSSwitchEnabled() = ", BeamApp.getConfig().mmsSwitchEnabled);
                    // The positioned fragment is used when the recipient is not flagged for MMS
                    // and either MMS switching is unavailable or sending as SMS is off; otherwise
                    // the plain newInstance is used. Example: MMS enabled and switchable with
                    // isSendAsSms true selects newInstance.
                    if (!OblafenController.getInstance().shouldSendByMms(receipients.get(0).getUri()) && (
                            !(BeamApp.getConfig().mmsEnabled
                                    && BeamApp.getConfig().mmsSwitchEnabled)
                                    || !isSendAsSms())) {
                        newFragment = FileTransferLiftFragment.newInstanceWithPosition(receipients, 0.0F, true, false);
                    } else {
                        newFragment = FileTransferLiftFragment.newInstance(receipients, false, true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (newFragment != null) {
                ((ChatActivity) getContext()).showFragment(newFragment, 1);
            }
        } else {
            BeamDialog.showFeatureNotAvailableDialog(this.getContext());
        }
    }

    public void showAudioNotePicker() {
        showEmoticonPicker(EmoticonPickerDialog.EMO_TAB.AUDIO_NOTE);
    }

    /**
     * Dismisses any open picker before creating a new one, so emoticonDialog holds at most one
     * picker. The dialog is shown only when the current activity is an OblafenFragmentActivity,
     * but the field keeps it in either case.
     */
    private void showEmoticonPicker(EmoticonPickerDialog.EMO_TAB tab) {
        if (emoticonDialog != null) {
            emoticonDialog.dismissAllowingStateLoss();
        }
        emoticonDialog = EmoticonPickerDialog.newInstance();
        emoticonDialog.setCancelable(true);
        emoticonDialog.setTab(tab);
        emoticonDialog.setListener(this);
        emoticonDialog.setEmoticonFlag(canShowEmoticonPicker());
        emoticonDialog.setAudioNoteEnabled(isChatModeEnabled);
        emoticonDialog.setStickerEnabled(isChatModeEnabled);
        Activity currentActivity = UIController.getCurrentActivity();
        if (currentActivity instanceof OblafenFragmentActivity)
            emoticonDialog.show(((OblafenFragmentActivity) currentActivity).getSupportFragmentManager(),
                    "EmoticonPickerDialog");
    }

    /**
     * Emoticons are allowed for group chats and for any send mode other than 1.
     */
    private boolean canShowEmoticonPicker() {
        return groupChatBundle.isInitialized() || chatBundle.getSendMessageMode() != 1;
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs on every edit. In chat mode the send button follows the text: shown for non-empty text
     * and, for empty text, only while the client is disconnected. Then, unless the skip flag or
     * isRcsEnabled is set, non-empty text sends composing true in send mode 0 or group chats, and
     * empty or null text sends composing false.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            Log.log("ChatBottomBarView onTextChanged: start:", start, " before:", before, " count:", count, " isChatMode:", isChatModeEnabled);
            if (isChatModeEnabled && this.composer.getText().length() > 0) {
                this.isSendVisible = true;
                toggleSendButton();
            } else if (isChatModeEnabled) {
                this.isSendVisible = !(OblafenController.isConnected());
                toggleSendButton();
            }
            // The send-button update above still runs for the change that consumes this flag.
            if (this.ignoreNextTextChange) {
                this.ignoreNextTextChange = false;
                return;
            }
            if (this.chatBundle.isRcsEnabled()) {
                Log.logDebug("ChatBottomBarView: onTextChanged: IGNORE, SMS ONLY MODE");
                return;
            }
            if (s != null) {
                if (s.length() != 0) {
                    // Non-empty text in a one-to-one chat with any send mode other than 0 returns
                    // without a notification.
                    if (chatBundle.getSendMessageMode() == 0 || isGroupChat()) {
                        sendComposingNotification(true);
                        return;
                    }
                    return;
                }
            }
            sendComposingNotification(false);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return;
        }
    }

    /**
     * Notify the destination that we are typing a message
     *
     * @param composing if true, I am composing the message
     */
    public void sendComposingNotification(boolean composing) {
        try {
            if (this.groupChatBundle != null && this.groupChatBundle.hasSessionId()) {
                OblafenController.getInstance().getGroupChatService().sendComposingNotification(
                        this.groupChatBundle.getSessionId(), composing);
            } else if (!isGroupChat() && this.chatBundle.chatUri != null && OblafenController.isOnline()) {
                RcsMessagingService messagingService = OblafenController.getInstance().getMessagingService();
                if (messagingService != null) {
                    String to = this.chatBundle.chatUri.getUri();
                    messagingService.notifyIsComposing(to, composing);
                    if (composing && 1 == this.imSessionStartCode) {
                        messagingService.chatOpened(to);
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL is the action id Android passes when the Enter key triggers the editor action,
        // so Enter sends the message and the event is consumed.
        if (actionId == EditorInfo.IME_NULL) {
            sendMessage();
            return true;
        }
        return false;
    }

    @Override
    public void onKeyboardChange(boolean isOpen, int keyboardHeight) {
        Log.log("ChatBottomBarView: onKeyboardChange : isopen :", isOpen);
        if (isOpen) {
            if (UIController.getCurrentActivity() instanceof ChatActivity && ((ChatActivity) UIController.getCurrentActivity()).isVoiceNoteVisible()) {
                ((ChatActivity) UIController.getCurrentActivity()).toggleVoiceNotePanel(false);
            }
        }
        if (this.commands != null) {
            this.commands.onKeyboardToggled(isOpen);
        }
    }

    /**
     * Group chats never count as blocked; one-to-one chats need a non-null chatUri here.
     */
    private boolean isContactBlocked() {
        if (isGroupChat()) {
            return false;
        }
        return OblafenController.isBlockedUri(chatBundle.chatUri.getUri());
    }

    /**
     * Trims the composer text and stops at a blocked contact or empty text. Otherwise it picks one
     * route in order: group (MMS group via the SMS callback, else RCS group), SMS over IP config,
     * send mode 1 SMS, chat-disabled dialog, mode 0 IM with an optional warning, page mode, or an
     * SMS offer dialog. After the route is chosen, onMessageSent runs in finally even when sending
     * failed.
     */
    public void sendMessage() {
        boolean sendAsIm = true;
        boolean sendAsSms = false;
        String text = this.composer.getText().toString().trim();
        if (isContactBlocked()) {
            Log.log("ChatBottomBarView sendMessage contact is blocked: true");
            BeamDialog.showUnblockBeforeActionDialog(this.getContext(), chatBundle.capabilities.displayName, chatBundle.chatUri,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendMessage();
                        }
                    });
            return;
        }
        // Whitespace-only text clears the composer and sends nothing.
        if (text == null || TextUtils.isEmpty(text)) {
            this.composer.setText(null);
            return;
        }
        // The loaded SMS draft row is deleted before sending so it does not remain after the
        // message goes out.
        clearSmsDraft();
        // The composer is cleared at the end of this method, and that change must not send a
        // composing notification.
        ignoreNextTextChange = true;
        int sendMode = chatBundle.getSendMessageMode();
        // Mode 2 is resolved into a concrete mode by refreshSendMessageMode before routing.
        if (sendMode == 2) {
            chatBundle.refreshSendMessageMode();
            sendMode = this.chatBundle.getSendMessageMode();
        }
        Log.log("ChatBottomBarView: sendMessage: isIMCapsAlwaysOn=", isImCapsAlwaysOn(), ", sendMessageMode=", sendMode);
        try {
            if (BeamApp.getConfig().autoConnect == false) {
                TimeFormatter.ensureConnected(getContext());
            }
            if (isGroupChat()) {
                Log.log("ChatBottomBarView: sendMessage: sendMessageGroupChat()");
                if(groupChatBundle.hasMultipleParticipants()) sendAsSmsIntegrated(text);
                else sendGroupChatMessage(text);
            } else if (BeamApp.getConfig().smsOverIpEnabled) {
                Log.log("ChatBottomBarView: sendMessage: send as SMSoIP");
                sendAsSmsOverIp(text);
            } else if (sendMode == 1) {
                Log.log("ChatBottomBarView: sendMessage: mode is selected to be SMS");
                sendAsSmsIntegrated(text);
            } else if (!BeamApp.getConfig().chatEnabled) {
                Log.log("ChatBottomBarView: sendMessage: chat is disabled by config");
                BeamDialog.showFeatureNotAvailableDialog(this.getContext());
            } else if (sendMode == 0) {
                int inboxMode = TimeFormatter.getInboxMode();
                boolean warnUserIsOffline;
                // Inbox modes 1 and 2 consult the recommendation unless skipSendWarning is set.
                // With auto switch, recommendation 1 switches to SMS and sends as SMS now; without
                // it, an offline warning or recommendation 1 opens offerSendAsSmsWarning and
                // nothing is sent now.
                if ((inboxMode == 1 || inboxMode == 2) && !skipSendWarning) {
                    int messageModeRecommendation = chatBundle.recommendSendMode(false);
                    if (OblafenController.isAutoSwitchChatTech()) {
                        if (messageModeRecommendation == 1) {
                            switchToRcs(false, false);
                            sendAsSms = true;
                            sendAsIm = false;
                        }
                    } else {
                        boolean isWarningUsingBanner = getContext().getResources().getBoolean(R.bool.show_im_warn_sf_as_banner);
                        // The offline warning needs the banner style off, a controller, and
                        // isFileWarningApplicable for chatUri.
                        warnUserIsOffline = (isWarningUsingBanner == false) && (OblafenController.getInstance() != null)
                                && OblafenController.getInstance().isFileWarningApplicable(chatBundle.chatUri);

                        Log.logDebug("ChatBottomBarView: sendMessage: warnUserIsOffline=",
                                warnUserIsOffline, ", messageModeRecommendation=", messageModeRecommendation,
                                ", isWarningUsingBanner=", isWarningUsingBanner);
                        if (warnUserIsOffline || messageModeRecommendation == 1) {
                            offerSendAsSmsWarning(text);
                            sendAsIm = false;
                        }
                    }
                }

                // Example: auto switch with recommendation 1 leaves sendAsIm false and sendAsSms
                // true, so the text goes through sendAsSmsIntegrated; after the warning dialog
                // both are false and the dialog's buttons do the sending.
                if (sendAsIm) {
                    sendRcsMessage(text);
                } else if (sendAsSms) {
                    sendAsSmsIntegrated(text);
                }
            } else if (BeamApp.getConfig().pageModeEnabled) {
                Log.log("ChatBottomBarView: sendMessage: sendMessagePageMode()");
                sendSmsPageMode(text);
            } else {
                offerSendAsSms(text);
            }
            // Cleared even when a dialog took over the text; the dialog callbacks put it back from
            // their own copy.
            this.composer.setText(null);
        } catch (DataException e) {
            UIController.showMessage(getContext().getString(R.string.dialog_info),
                    getContext().getString(R.string.beam_dialog_no_data_connectivity));
        } catch (Throwable e) {
            e.printStackTrace();
            Log.logStackTrace(e, "ChatBottomBarView: failed to send message");
            UIController.showMessage(getContext().getString(R.string.dialog_error),
                    getContext().getString(R.string.chat_send_msg_failed));
        } finally {
            try {
                commands.onMessageSent(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * rowId is parsed as a long; a parse or delete failure is printed and the draft reference is
     * still dropped.
     */
    private void clearSmsDraft() {
        Log.log("ChatBottomBarView: clearSmsDraft: smsDraft=", this.smsDraft);
        if (smsDraft != null) {
            try {
                SmsHelper.deleteSms(getContext().getContentResolver(), Long.parseLong(smsDraft.rowId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            smsDraft = null;
        }
    }

    /**
     * SMS over IP is used when CHAT_ALWAYS_USE_SMSOIP is "1", when chat is disabled, or when
     * remoteUri is null; otherwise the text goes as an RCS IM.
     */
    private void sendAsSmsOverIp(String text) throws OblafenException {
        String value = OblafenController.getInstance().getConfig("CHAT_ALWAYS_USE_SMSOIP");
        if ("1".equals(value)) {
            sendSmsOverIp(text);
        } else if (!BeamApp.getConfig().chatEnabled || this.chatBundle.remoteUri == null) {
            sendSmsOverIp(text);
        } else {
            sendRcsMessage(text);
        }
    }

    /**
     * When a client exists with a connection state other than 2, only shows a no-connectivity
     * dialog. Otherwise ensures a session exists, sends the text as text/plain UTF-8, and clears
     * the composer hint.
     */
    private void sendGroupChatMessage(String text) throws OblafenException {
        try {
            OblafenClient oblafenClient = OblafenController.getOblafenClient();
            if (oblafenClient != null && oblafenClient.getConnectionState() != 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                builder.setTitle(getContext().getString(R.string.dialog_info));
                builder.setMessage(getContext().getString(R.string.beam_dialog_no_connectivity));
                builder.setPositiveButton(getContext().getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            } else {
                RcsGroupChatInfo groupChatInfo = groupChatBundle.getRcsGroupChatInfo();
                if (!groupChatBundle.hasSessionId() || groupChatInfo == null) {
                    // Creating a session replaces the id in groupChatBundle. If it still has none,
                    // OblafenException(3) reaches sendMessage's generic error handler.
                    createGroupChatSession(groupChatBundle.getSubject(), false, null);
                }
                if (groupChatBundle.hasSessionId()) {
                    OblafenController.getInstance().getGroupChatService().sendMessage(
                            groupChatBundle.getSessionId(), text,
                            "text/plain;charset=UTF-8");
                    ArrayList<Uri> uris = groupChatBundle.getParticipantList();
                    // The text has already been sent when an empty participant list posts this
                    // toast.
                    if (uris == null || uris.size() == 0) {
                        UIController.postPendingTask(getContext().
                                        getString(R.string.chat_send_failed_no_participants_toast),
                                false, true);
                    }
                } else {
                    Log.logDebug("ChatBottomBarView: there is no group chat session available, message cannot be sent");
                    throw new OblafenException(3);
                }
            }
            this.composer.setHint("");
        } catch (NoParticipantsInGroupChatExecption e) {
            e.printStackTrace();
            UIController.showMessage(getContext().getString(R.string.chat_group_title), getContext().getString(R.string.chat_send_failed_no_participants));
            return;
        }
    }

    /**
     * Converts the participant URIs to address strings and creates a chat through the group
     * service, passing the old session id. The participant list must not be null. Without a group
     * service, sessionId stays null and the bundle is unchanged, yet onGroupChatCreated still
     * fires.
     */
    public String createGroupChatSession(String newSubject, boolean sendIsComposing, String extended1To1)
            throws NoParticipantsInGroupChatExecption {
        Log.log("ChatBottomBarView: createGroupChatSession: subject=", newSubject,
                ", extended1To1=", extended1To1, ", groupChatBundle.sessionId=",
                groupChatBundle.getSessionId(), ", subject = ", groupChatBundle.getSubject());
        ArrayList<Uri> participants = groupChatBundle.getParticipantList();

        String[] addresses = new String[participants.size()];
        int i = 0;
        for (Uri address : participants) {
            addresses[i] = address.getUri();
            i++;
        }

        // An empty participant list throws before any service call.
        if (addresses.length == 0) {
            throw new NoParticipantsInGroupChatExecption();
        }
        String sessionId = null;
        RcsGroupChatService groupChatService = OblafenController.getInstance().getGroupChatService();
        if (groupChatService != null && groupChatBundle != null) {
            String oldSessionId = groupChatBundle.getSessionId();
            sessionId = groupChatService.createGroupChat(addresses, newSubject, oldSessionId);
            groupChatBundle.initWithSessionId(sessionId);
        }
        commands.onGroupChatCreated();
        return sessionId;
    }

    /**
     * True when either the app config or the controller reports IM always on; only logged by
     * sendMessage.
     */
    private boolean isImCapsAlwaysOn() {
        return BeamApp.getConfig().imAlwaysOn || OblafenController.getInstance().isImAlwaysOn();
    }

    private void sendSmsOverIp(String text) throws OblafenException {
        Log.log("ChatBottomBarView: sendMessageAsSMSOverIp");
        OblafenController.getInstance().getImService().
                sendSmsOverIp(chatBundle.chatUri.getUri(), text);
    }

    /**
     * chatOpened is sent before the message when the controller's session-start setting matches 2.
     */
    private void sendRcsMessage(String text) {
        RcsMessagingService messagingService = OblafenController.getInstance().getMessagingService();
        String to = chatBundle.chatUri.getUri();
        if (OblafenController.getInstance().matchesImSessionStart(2)) {
            messagingService.chatOpened(to);
        }
        messagingService.sendMessage(to, text);
    }

    /**
     * Sending the SMS is left to the hosting screen.
     */
    private void sendAsSmsIntegrated(String text) {
        Log.logDebug("ChatBottomBarView: sendMessageAsSMSIntegrated");
        commands.sendSmsMessage(text);
    }

    /**
     * OK sends the text as SMS to chatUri's username through MessagingManager, outside the host's
     * sendSmsMessage callback.
     */
    private void offerSendAsSms(final String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.chat_send_as_sms));
        builder.setMessage(String.format(getContext().getString(R.string.chat_curr_unreachable),
                chatBundle.capabilities.displayName));
        builder.setPositiveButton(getContext().getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ArrayList<String> destinations = new ArrayList<String>(1);
                        destinations.add(chatBundle.chatUri.getUsername());
                        MessagingManager.peekInstance().sendSms(destinations, null, text);
                    }
                });
        builder.setNegativeButton(getContext().getString(R.string.bottom_bar_back),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // "Back" puts the text back into the composer, because sendMessage has
                        // already cleared it.
                        composer.setText(UIController.getRichText(getContext(), text));
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Send as SMS: inbox mode 2 opens a new chat screen prefilled with the text and no transition;
     * inbox mode 1 switches this bundle to SMS, refreshes the icon and resends. Other inbox modes
     * do nothing on that button.
     */
    private void offerSendAsSmsWarning(final String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.chat_send_as_sms));
        builder.setMessage(String.format(getContext().getString(R.string.chat_curr_unreachable),
                chatBundle.capabilities.displayName));
        builder.setPositiveButton(getContext().getString(R.string.chat_send_as_sms),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        int inboxMode = TimeFormatter.getInboxMode();
                        if (inboxMode == 2) {
                            ChatActivity.showWithPreFillMessage(getContext(), chatBundle.chatUri,
                                    -10, text);
                            ((Activity) getContext())
                                    .overridePendingTransition(0, 0);
                        } else if (inboxMode == 1) {
                            composer.setText(UIController.getRichText(getContext(), text));
                            chatBundle.setManualMessageMode(1, false);
                            refreshSendButtonIcon();
                            // The mode is set to SMS before sending again, so that sendMessage
                            // takes the sendMode == 1 branch instead of reaching this warning a
                            // second time.
                            sendMessage();
                        }
                    }
                });
        builder.setNegativeButton(getContext().getString(R.string.dialog_continue),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Set before sendMessage so the resend skips the inbox-mode warning block
                        // and goes out as IM. The flag stays set until switchToRcs clears it, so
                        // later sends in this view skip the warning too.
                        skipSendWarning = true;
                        composer.setText(UIController.getRichText(getContext(), text));
                        sendMessage();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void sendSmsPageMode(String text) throws OblafenException {
        // Page mode sends to the SNS chosen by selectDestinationSns, which may be -1.
        int destinationSns = selectDestinationSns();
        OblafenController.getInstance().sendMessage(chatBundle.chatUri.getUri(), text,
                destinationSns, true);
    }

    /**
     * Reuses chatBundle.messageMode only when it is non-negative and the buddy's snsMask entry at
     * that index is 2; otherwise returns -1, as it always does for group chats. Example:
     * messageMode 3 with snsMask[3] equal to 2 returns 3.
     */
    private int selectDestinationSns() {
        int selectedSns = -1;
        if (!isGroupChat()) {
            Log.log("ChatBottomBarView: selectDestinationSns: lastReceivedMessageSns=",
                    chatBundle.messageMode);
            Buddy buddy = ContactHelper.getBuddyForContact(chatBundle.capabilities);
            if (chatBundle.messageMode > -1
                    && buddy.snsMask[chatBundle.messageMode] == 2) {
                selectedSns = chatBundle.messageMode;
            }
            Log.log("ChatBottomBarView: selectDestinationSns: selectedSns=" + selectedSns);
        }
        return selectedSns;
    }

    /**
     * Group chats without a session id hide the indicator; with one, the text from
     * getComposingText decides show or hide.
     */
    private void refreshComposingIndicator() {
        if (groupChatBundle.hasSessionId()) {
            String composingText = this.getComposingText(groupChatBundle.getSessionId());
            if (composingText == null) {
                hideComposingArea();
            } else {
                showComposingText(composingText);
            }
        } else {
            hideComposingArea();
        }
    }

    /**
     * Fades in only when the area is not already visible, so repeated updates just change the
     * text. The animation drawable is created 300 ms later on first use and reused; setupModeViews
     * resets it to null when the layout changes.
     */
    private void showComposingText(String text) {
        composingText.setText(text);
        if (composingArea.getVisibility() != View.VISIBLE) {
            composingArea.startAnimation(
                    AnimationUtils.loadAnimation(this.getContext(), R.anim.fadein));
        }

        composingArea.setVisibility(View.VISIBLE);

        composingText.postDelayed(new SafeRunnable() {
            @Override
            public void doRun() {
                if (composingAnimation == null) {
                    composingTextView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.iscomposing_animation_drawable, 0, 0, 0);
                    composingAnimation = (AnimationDrawable) composingTextView
                            .getCompoundDrawables()[0];
                }
                composingAnimation.start();
            }
        }, 300);
    }

    /**
     * Starts a fade-out only when the area is not already GONE, with AnimationListenerHideWhenOver
     * attached for composingArea.
     */
    private void hideComposingArea() {
        if (composingArea.getVisibility() != View.GONE) {
            Animation fadeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
            fadeAnimation.setAnimationListener(new AnimationListenerHideWhenOver(composingArea));
            composingArea.startAnimation(fadeAnimation);
        }
    }

    /**
     * Returns when the layout has no composing area, as with the ended and left layouts. Group
     * chats use the group service's list of composers; one-to-one chats ask the messaging service
     * about chatUri, treating errors as not composing.
     */
    public void refreshIsComposingArea() {
        Log.log("ChatBottomBarView: refreshIsComposingArea");
        boolean showIsComposingText = false;
        if (composingArea == null) {
            return;
        }

        if (groupChatBundle.isInitialized()) {
            refreshComposingIndicator();
        } else {
            if (chatBundle.chatUri != null && BeamApp.isServiceReady()) {
                try {
                    RcsMessagingService messagingService = OblafenController.getInstance().getMessagingService();
                    if (messagingService != null) {
                        boolean composing = messagingService.isComposing(chatBundle.chatUri.getUri());
                        showIsComposingText = composing;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (showIsComposingText) {
                showComposingText(getContext().getString(
                        R.string.chat_is_composing, chatBundle.capabilities.displayName));
            } else {
                hideComposingArea();
            }
        }
    }

    /**
     * Get the composing text
     *
     * @return Composing text or null if nobody is composing a message
     */
    private String getComposingText(String sessionId) {
        String composingText = null;
        RcsGroupChatService servce = OblafenController.getInstance().getGroupChatService();
        if (servce != null) {
            Uri[] contacts = servce.getComposingNotifications(sessionId);
            if (contacts != null) {
                if (contacts.length > 0) {
                    boolean isMultipleComposers = false;
                    boolean added = false;
                    StringBuilder sb = new StringBuilder(50);
                    for (Uri uri : contacts) {
                        if (added) {
                            sb.append(", ");
                            isMultipleComposers = true;
                        }
                        String displayName = ChatActivity.getContactDisplayNameByUri(
                                getContext().getContentResolver(),
                                uri.getUri(), uri.displayName, false);
                        sb.append(displayName);
                        added = true;
                    }
                    composingText = getContext().getString(isMultipleComposers
                            ? R.string.chat_is_composing_multiple : R.string.chat_is_composing, sb);
                }
            }
        }
        return composingText;
    }

    /**
     * Keeps the layout in step with chat state: an ended group chat moves to mode 5 unless already
     * in 1 or 5, a live group chat in mode 5 returns to 3, and a one-to-one chat in any mode other
     * than 0 moves to 0.
     */
    public void refreshComposeArea() {
        Log.log("ChatBottomBarView: refreshComposeArea: mode=", mode);
        if (isGroupChat()) {
            if (groupChatBundle.isEnded()) {
                if (mode != 1 && mode != 5) {
                    setMode(5, this.chatBundle, groupChatBundle, this.commands);
                }
            } else if (mode == 5) {
                setMode(3, this.chatBundle, groupChatBundle, this.commands);
            }
        } else if (mode != 0) {
            setMode(0, this.chatBundle, groupChatBundle, this.commands);
        }
    }

    /**
     * Dismisses the picker, hides the keyboard and saves the draft. With cleanListeners the
     * composer's keyboard listener is removed; onResume sets it again.
     */
    public void onClose(boolean cleanListeners) {
        try {
            if (emoticonDialog != null) {
                emoticonDialog.dismissAllowingStateLoss();
                emoticonDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearComposerState();
        saveDraft();
        if (composer != null) {
            if (cleanListeners) {
                composer.setKeyboardEventListener(null);
            }
        }
    }

    /**
     * Reattaches listeners removed or left stale by onClose, then reloads the draft into the
     * composer.
     */
    public void onResume() {
        if (emoticonDialog != null) {
            emoticonDialog.setListener(this);
        }
        if (composer != null) {
            composer.setKeyboardEventListener(this);
        }
        restoreDraft();
    }

    /**
     * Only one-to-one chats with a non-empty chatUri get drafts, keyed by the URI string. When an
     * SMS draft row is loaded, the text goes into that row and the preference is left unchanged.
     */
    private void saveDraft() {
        try {
            SharedPreferences prefs = getContext().getSharedPreferences("user_input_pref2",
                    Context.MODE_PRIVATE);
            if (groupChatBundle.isInitialized() || chatBundle.chatUri == null
                    || chatBundle.chatUri.getUri() == null
                    || chatBundle.chatUri.getUri().length() <= 0) {
                return;
            }
            SharedPreferences.Editor edit = prefs.edit();
            if (composer != null) {
                String msg = composer.getText().toString();
                if (smsDraft == null) {
                    edit.putString(chatBundle.chatUri.getUri(), msg);
                    edit.apply();
                } else {
                    SmsHelper.updateSmsBody(getContext().getContentResolver(), smsDraft, msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group chats or a missing chatUri empty the composer. Otherwise the preference text for the
     * URI is loaded; a non-empty chatBundle.sessionId takes its place and is then cleared, so it
     * applies once. The cursor is placed after the text.
     */
    private void restoreDraft() {
        try {
            if (composer != null) {
                SharedPreferences prefs = getContext().getSharedPreferences("user_input_pref2",
                        Context.MODE_PRIVATE);
                if (groupChatBundle.isInitialized() || chatBundle.chatUri == null
                        || chatBundle.chatUri.getUri() == null
                        || chatBundle.chatUri.getUri().length() <= 0) {
                    composer.setText("");
                    return;
                }
                String msg = prefs.getString(chatBundle.chatUri.getUri(), "");
                String sessionId = chatBundle.sessionId;
                if (!TextUtils.isEmpty(sessionId)) {
                    msg = sessionId;
                }
                chatBundle.sessionId = null;
                composer.setText(UIController.getRichText(getContext(), msg));
                composer.setSelection(msg != null && !msg.equals("") ? msg.length() : 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no layout has been inflated or the lookup throws; the badge may also be
     * null if the layout has none.
     */
    public TextView getUnreadBadge() {
        TextView badge = null;
        try {
            badge = ((TextView) this.inflatedView.findViewById(R.id.chat_activity_unread_msg_badge));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return badge;
    }

    /**
     * Example: hits at 0 ms and 2000 ms give one toast; a hit at 3500 ms gives another, since 3500
     * - 0 is over 3000.
     */
    @Override
    public void onMaxLengthReached() {
        long curTime = System.currentTimeMillis();
        if (curTime - lastMaxLengthToastTime > 3000) {
            UIController.postPendingTask(getContext().getString(R.string.chat_max_length_reached), false, true);
            lastMaxLengthToastTime = curTime;
        }
    }

    public void clearComposerState() {
        if (composer != null) {
            try {
                composer.hideKeyboard();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One-to-one only. Inbox mode 2 gives true for chat mode 0, or for chat mode 2 with
     * remoteNotJoyn; inbox mode 1 returns remoteNotJoyn; anything else gives false.
     */
    private boolean isTypeSwitchEnabled() {
        boolean isTypeSwitch = false;
        if (!groupChatBundle.isInitialized()) {
            int inboxMode = TimeFormatter.getInboxMode();
            if (inboxMode == 2) {
                int chatMode = this.chatBundle.getChatMode();
                if (chatMode == 0) {
                    isTypeSwitch = true;
                } else if (chatMode == 2 && chatBundle.remoteNotJoyn) {
                    isTypeSwitch = true;
                }
            } else if (inboxMode == 1) {
                isTypeSwitch = chatBundle.remoteNotJoyn;
            }
        }
        return isTypeSwitch;
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.chat_send_button) {
            // a long tap on the send button is not handled
        }
        return false;
    }

    /**
     * In inbox mode 2 a switch opens a new chat screen, startChat for RCS or startChatWithThread
     * for SMS, with transitions off, and the bundle mode is not changed. Other inbox modes set
     * manual mode 0 or 1, refresh the icons and notify the host. Needs an Activity context.
     */
    public void switchToRcs(boolean doSwitchToRcs, boolean isUserSelection) {
        Log.logDebug("ChatBottomBarView: switchToRCS=",
                doSwitchToRcs, ", isUserSelection=", isUserSelection);
        // Any mode switch re-enables the offline warning in sendMessage.
        skipSendWarning = false;
        if (TimeFormatter.getInboxMode() == 2) {
            if (doSwitchToRcs) {
                ChatActivity.startChat(getContext(), chatBundle.chatUri);
                ((Activity) getContext()).overridePendingTransition(0, 0);
            } else {
                ChatActivity.startChatWithThread(getContext(), chatBundle.chatUri,
                        -10, null);
                ((Activity) getContext()).overridePendingTransition(0, 0);
            }
            return;
        }
        if (doSwitchToRcs) {
            chatBundle.setManualMessageMode(0, isUserSelection);
        } else {
            chatBundle.setManualMessageMode(1, isUserSelection);
        }
        refreshSendButtonIcon();
        commands.onModeSwitched(doSwitchToRcs);
    }

    /**
     * Resource stickers, whose iconResId is not -2, are decoded and written as PNG; asset stickers
     * with -2 are copied byte by byte to a .gif. The name uses the current time in seconds, so two
     * stickers saved within the same second map to the same file, which the later write
     * overwrites.
     */
    private String saveStickerToFile(EmoticonElement emo) throws IOException {
        String fileUri = "";
        InputStream input = null;
        Bitmap icon = null;
        if (emo.iconResId != -2) {
            icon = BitmapFactory.decodeResource(getResources(), emo.iconResId);
        } else {
            input = getContext().getAssets().open(emo.assetPath);
        }

        Long tsLong = System.currentTimeMillis() / 1000;
        if (emo.iconResId == -2) {
            fileUri = getContext().getFilesDir() + "/sticker_" + tsLong.toString() + ".gif";
        } else {
            fileUri = getContext().getFilesDir() + "/sticker_" + tsLong.toString() + ".png";
        }

        File newFile = new File(fileUri);
        FileOutputStream fos = null;
        try {
            if (!newFile.exists()) {
                newFile.createNewFile();
            }

            fos = new FileOutputStream(newFile);

            if (icon != null) {
                icon.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } else if (input != null) {
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = input.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            }

            fos.flush();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } finally {
                if (input != null) {
                    input.close();
                }
            }
        }
        return newFile.getPath();
    }

    /**
     * Touches each contact and collects its URI string. One-to-one chats send each file to the
     * first contact only; group chats pass all contacts and files to addMultiple with the session
     * id. Any failure shows a generic transfer error.
     */
    private void sendFiles(ArrayList<Uri> uris, String[] files) {
        Log.log("FileTransferActivity: sendFiles: uri =", (uris == null ? null : uris.size()),
                " file = ", files[0]);
        Context context = getContext();
        FileTransferService ft2Service = OblafenController.getInstance().getFt2Service();
        try {
            String[] contacts = new String[uris.size()];
            int index = 0;
            for (int i = 0, count = uris.size(); i < count; i++) {
                ContactHelper.touchContactsByUri(context.getContentResolver(), uris.get(i));
                contacts[index++] = uris.get(i).getUri();
            }
            if (!isGroupChat()) {
                for (String filePath : files) {
                    OblafenController.getInstance().sendFile(contacts[0], filePath);
                }
            } else {
                ft2Service.addMultiple(contacts, files, groupChatBundle.getSessionId());
            }
        } catch (Exception ex) {
            Log.logStackTrace(ex, "FileTransferActivity: sendFiles: failed to send file");
            UIController.showMessage(context.getString(R.string.dialog_error),
                    context.getString(R.string.filetransfer_send_failed));
        }

    }

    /**
     * Runs on the TaskScheduler: saves the sticker to a file, then runs a SendFileProcedure
     * without compression. When the file is ready, onReadyToSend sends it to the group
     * participants or the one-to-one chatUri through sendFiles.
     */
    class SendSticker extends TimerTask {
        final ChatBottomBarView owner;
        private final EmoticonElement emo;

        public SendSticker(ChatBottomBarView owner, EmoticonElement emo) {
            this.owner = owner;
            this.emo = emo;
        }

        @Override
        public void run() {
            SendFileCallback callback = new SendFileCallback() {
                @Override
                public void onReadyToSend(SendFileProcedure singleFileProcedure) {
                    File f = new File(singleFileProcedure.filePath);
                    String fileSize = TimeFormatter.formatFileSize(f.length());
                    Log.log(
                            "ChatBottomBar: sendSticker: onFileReadyToBeSent REQUEST_CODE_PREVIEW");
                    Log.log("ChatBottomBar: sendSticker: onFileReadyToBeSent filesize sent=",
                            fileSize);
                    Log.log("ChatBottomBar: sendSticker: onFileReadyToBeSent filepath sent=",
                            singleFileProcedure.filePath);
                    ArrayList<Uri> listParticipants;
                    if (owner.isGroupChat()) {
                        listParticipants = owner.groupChatBundle.getParticipantList();
                    } else {
                        listParticipants = new ArrayList<Uri>();
                        listParticipants.add(owner.chatBundle.chatUri);
                    }
                    owner.sendFiles(listParticipants, new String[]{singleFileProcedure.filePath});
                }

                @Override
                public void onCancelled() {
                    Log.log("ChatBottomBar: sendSticker: onFileTransferAborted");
                }
            };
            // Stickers are sent as saved, skipping the compression step.
            int processingMode = SendFileProcedure.MODE_SKIP_COMPRESS;
            try {
                String filePath = owner.saveStickerToFile(emo);
                Log.log("ChatBottomBar: sendSticker: stickerPath=", filePath);
                SendFileProcedure sendFileProcedure = new SendFileProcedure(
                        UIController.getCurrentActivity(), callback,
                        filePath, false,
                        true, false, processingMode, false);
                sendFileProcedure.startSingleFile();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callbacks the hosting screen implements; this view hands SMS text only to sendSmsMessage.
     */
    public interface ChatBottomCommands {
        void sendSmsMessage(String text);

        void onGroupChatCreated();

        void onKeyboardToggled(boolean visible);

        void onMessageSent(String text);

        void onResendClicked();

        void onModeSwitched(boolean switchToChat);
    }

    /**
     * Dims with a zero-length alpha animation held by fillAfter: alpha 1.0 when enabled, 0.5 when
     * disabled. Disabling also calls toggleEmoticonPanel(true) when the emoticon panel is visible.
     */
    private void setEmoticonButtonEnabled(boolean enabled) {
        emoticonButton.setEnabled(enabled);
        if (enabled) {
            AlphaAnimation alphaUp = new AlphaAnimation(1.0F, 1.0F);
            alphaUp.setDuration(0);
            alphaUp.setFillAfter(true);
            emoticonButton.startAnimation(alphaUp);
        } else {
            AlphaAnimation alphaDown = new AlphaAnimation(0.5f, 0.5f);
            alphaDown.setDuration(0);
            alphaDown.setFillAfter(true);
            emoticonButton.startAnimation(alphaDown);
            if (UIController.getCurrentActivity() instanceof ChatActivity) {
                ChatActivity activity = ((ChatActivity) UIController.getCurrentActivity());
                if (activity.isEmoticonVisible()) {
                    activity.toggleEmoticonPanel(true);
                }
            }
        }
    }

    /**
     * Cross-fades the send button and the attachment button row over 100 ms. The incoming view
     * becomes visible when its fade starts, and the outgoing one is hidden when its fade ends. The
     * guard compares only the send button's visibility, so repeated calls do not restart the
     * fades; fades still running are ended first, so the guard sees the visibility they lead to
     * (a call that turns back a fade not yet ended would otherwise be skipped).
     */
    public void toggleSendButton() {
        Log.log("ChatBottomBarView: toggleSendButton, isSendVisible=", isSendVisible, " sendButton.getVisibility()=", sendButton.getVisibility());
        sendButton.clearAnimation();
        buttonLayout.clearAnimation();
        if (isSendVisible && sendButton.getVisibility() != View.VISIBLE) {

            AlphaAnimation outAnim = new AlphaAnimation(1.0F, 0.0F);
            outAnim.setInterpolator(new AccelerateInterpolator());
            outAnim.setDuration(100);

            AlphaAnimation inAnim = new AlphaAnimation(0.0F, 1.0F);
            inAnim.setInterpolator(new AccelerateInterpolator());
            inAnim.setDuration(100);

            outAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    buttonLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            inAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    sendButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The send button fades in while the button row fades out; the next branch runs the
            // opposite pair.
            sendButton.startAnimation(inAnim);
            buttonLayout.startAnimation(outAnim);

        } else if (!isSendVisible && sendButton.getVisibility() != View.INVISIBLE) {

            AlphaAnimation outAnim = new AlphaAnimation(1.0F, 0.0F);
            outAnim.setInterpolator(new AccelerateInterpolator());
            outAnim.setDuration(100);

            AlphaAnimation inAnim = new AlphaAnimation(0.0F, 1.0F);
            inAnim.setInterpolator(new AccelerateInterpolator());
            inAnim.setDuration(100);

            outAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    sendButton.setVisibility(View.INVISIBLE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            inAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    buttonLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            buttonLayout.startAnimation(inAnim);
            sendButton.startAnimation(outAnim);
        }
    }

    public RelativeLayout getOutgoingVoiceNoteArea() {
        return outgoingVoiceNoteArea;
    }

    /**
     * Inserts the trimmed emoticon at the selection start; the selection end is not used, so
     * selected text is kept. The picker closes here only if the resource flag says so.
     */
    @Override
    public void onEmoticonSelected(String emoticon) {
        dismissEmoticonPicker(false);
        int start = composer.getSelectionStart();
        String currentText = composer.getText().toString();
        String remaining = currentText.substring(start, currentText.length());
        String composite = currentText.substring(0, start);
        composite += emoticon.trim();
        composite += remaining;
        composer.setText(UIController.getRichText(getContext(), composite));
        // The cursor goes right after the inserted emoticon, clamped to the text length. For
        // example, inserting ":)" at 3 into "abc" gives 3 + 2 = 5.
        int cursor = start + emoticon.trim().length();
        if (cursor > composer.getText().length()) {
            cursor = composer.getText().length();
        }
        composer.setSelection(cursor);
    }

    /**
     * The draft body replaces the composer text, and saveDraft later writes into this draft row.
     */
    public void setDraft(SmsMessage2 draft) {
        this.smsDraft = draft;
        this.composer.setText(UIController.getRichText(getContext(), draft.body));
    }

    public void setComposerText(String text) {
        this.composer.setText(UIController.getRichText(getContext(), text));
    }

    /**
     * The picker is always closed. Only RESULT_OK sends, using recordAudioPath: group chats send
     * to connected participants in one addMultiple call, one-to-one chats send to chatUri with
     * errors printed.
     */
    @Override
    public void onPickerResult(int resultCode, Bundle resultData) {
        dismissEmoticonPicker(true);
        ArrayList<String> contacts = new ArrayList<String>();
        if (isGroupChat()) {
            for (Uri uri : (ArrayList<Uri>) groupChatBundle.getConnectedParticipants()) {
                contacts.add(uri.getUri());
            }
        } else {
            contacts.add(chatBundle.chatUri.getUri());
        }
        Log.log("ChatBottomBarView: onClick: onResult() resultCode =", (resultCode),
                " isGroupChat() =", (isGroupChat()));
        if (resultCode == Activity.RESULT_OK) {
            String tempfile = resultData.getString("recordAudioPath");
            if (isGroupChat()) {
                FileTransferService ft2Service = OblafenController.getInstance().getFt2Service();
                try {
                    ft2Service.addMultiple(contacts.toArray(new String[0]), new String[]{tempfile},
                            groupChatBundle.getSessionId());
                } catch (OblafenException e) {
                    e.printStackTrace();
                }
            } else {
                for (String contact : contacts) {
                    try {
                        OblafenController.getInstance().sendFile(contact, tempfile);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Saving and sending the sticker runs 100 ms later on the TaskScheduler rather than inside
     * this callback.
     */
    @Override
    public void onEmoticonSelected(EmoticonElement emo) {
        dismissEmoticonPicker(true);
        SendSticker sendFilesTask = new SendSticker(this, emo);
        TaskScheduler.getInstance().schedule(sendFilesTask, 100L);
    }

    /**
     * force closes the picker regardless of the hide_emoticon_dialog_on_click resource.
     */
    private void dismissEmoticonPicker(boolean force) {
        boolean doCloseEmoticon = getResources().getBoolean(R.bool.hide_emoticon_dialog_on_click);
        if ((force || doCloseEmoticon) && emoticonDialog != null) {
            emoticonDialog.dismissAllowingStateLoss();
            emoticonDialog = null;
        }
    }

    /**
     * Skips the left layout. Group chats hide the button and defer to refreshFtArea. One-to-one:
     * expandable when MMS is enabled, or when sharing is on and either own cap 32 with a
     * fallbackUri or options are off. Otherwise the button is hidden and the send button forced
     * visible; setupSendButton then reapplies isSendVisible only if chat mode is on.
     */
    public void refreshUponServiceCapsChanged() {
        if (layoutId != R.layout.chat_bottom_bar_group_chat_left_mode) {
            AppSettings ads = BeamApp.getConfig();
            if (fileTransferButton != null) {
                // The lookup runs again only when a button reference is already held.
                fileTransferButton = findViewById(R.id.chat_bottom_bar_file_transfer_btn);
            }
            if (fileTransferButton != null) {
                if (isGroupChat()) {
                    Log.logDebug("ChatBottomBarView: refreshUponServiceCapsChanged: group chat case");
                    fileTransferButton.setVisibility(View.GONE);
                    refreshFtArea();
                    return;
                } else {
                    fileTransferButton.setVisibility(View.VISIBLE);
                    View icon = fileTransferButton.findViewById(R.id.icon);
                    boolean isMyselfHasFtCap = OblafenController.getInstance().hasServiceCap(32);
                    Log.logDebug("ChatBottomBarView: refreshUponServiceCapsChanged: isMyselfHasFtCap=",
                            isMyselfHasFtCap, ", chatBundle.uriFileTransfer=", chatBundle.fallbackUri);
                    boolean isMmsEnabled = UIController.isMmsEnabled(getContext());

                    boolean isExpandable = false;

                    if (isMmsEnabled) {
                        isExpandable = true;
                    } else if (ads.shareEnabled) {
                        isExpandable = isMyselfHasFtCap && chatBundle.fallbackUri != null ? true
                                : (OblafenController.getInstance().isOblafenOptionsOff()) ? true : false;
                    }

                    // this will view the icon
                    if (icon != null) {
                        icon.setEnabled(true);
                    }

                    // this will enable the round button used for share and mms
                    // icon
                    if (isExpandable) {
                        fileTransferButton.setEnabled(true);
                        fileTransferButton.setVisibility(View.VISIBLE);
                        isChatModeEnabled = true;
                    } else {
                        fileTransferButton.setEnabled(false);
                        fileTransferButton.setVisibility(View.GONE);
                        this.isSendVisible = true;
                        toggleSendButton();
                        isChatModeEnabled = false;
                    }
                }
            }
            setupSendButton();
        }
    }

    /** Thrown when a group chat is to be created with no participants. */
    public static class NoParticipantsInGroupChatExecption extends Exception {
        public NoParticipantsInGroupChatExecption() {
            super("no participants in group chat");
        }
    }

}
