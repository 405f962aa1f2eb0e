/*
 * Static helpers shared by the app's screens. They fill contact and history rows, and format
 * sizes, dates and call durations. They also route voice, video and circuit-switched calls, post
 * and cancel status-bar notifications, classify and open transferred files, and read feature
 * switches from the app config and the signaling client. Every member is static and works through
 * singletons such as UIController, OblafenController, VoiceCallHandler and BeamApp, many of which
 * are read without null checks. Notifications are keyed by a NOTIFICATION_ID constant plus a tag
 * (remote URI, contribution id or transfer id), and a cancel must use the same pair to remove one.
 * Voice calls pass from placeVoiceCall through placeWiFiOrCSCall and placeCallWithWifiCheck down
 * to placeCsCallDirectly, each step handing on to the next when its own route is not taken.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblafen.service.flootingwindow.BackToCallWindow;
import com.oblafen.service.flootingwindow.FloatingIncallEnrichedWindow;
import com.oblafen.service.flootingwindow.FloatingIncomingEnrichedWindow;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.beam.notification.NotificationBuilder;
import com.meldevo.beam.notification.NotificationHelper;
import com.meldevo.beam.receiver.BeamCallReceiver;
import com.meldevo.beam.receiver.CallStateHelper;
import com.meldevo.beam.receiver.OblafenReceiverHandler;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.beam.views.RepeatAnimationListener;
import com.meldevo.beam.views.ShowToastTask;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.telephony.WiFiCallingDialingRules;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.PortalPreferences;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.meldevo.utils.NetworkMode;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.VCardUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.chat.RcsGroupChatParticipant;
import oblafen.config.AppSettings;
import oblafen.device.DeviceQuirks;
import oblafen.ft2.FileTransferInfo;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.mmtel.CallAlreadyActiveException;
import oblafen.mmtel.MMtelSession;

public class TimeFormatter {
  
  public static Toast toast = null;
  
  /**
   * Tag of the most recent chat notification, set by showStatusBarIMNotification.
   * clearChatTopBarNotifications with a null tag cancels that tagged notification along with the
   * untagged one, then resets this field to null.
   */
  private static String lastStatusBarTag;
  
  /**
   * Invitation count seen by the previous refreshStatusBarPresenceNotification call. Vibration and
   * the toast fire only when the new count differs from it, so repeated refreshes with the same
   * count stay silent. It starts at 0, so the first nonzero count always alerts.
   */
  private static int lastFriendRequestCount = 0;
  
  /**
   * Extensions that isRestrictedFile rejects whatever blockExecutableFiles says.
   */
  private static final String[] dcfExtensions = {
    "dcf"
  };
  
  /**
   * When true, isRestrictedFile turns into an allow list: the extensions in executableExtensions
   * are rejected first, then only those in mediaExtensions pass.
   */
  public static boolean blockExecutableFiles = false;
  
  private static final String[] executableExtensions = {
    "exe", "apk", "bat"
  };
  
  /**
   * Allow list consulted only while blockExecutableFiles is set. Matching ignores case, and the
   * first match returns.
   */
  private static final String[] mediaExtensions = {
      "avs", "bmp", "gif", "ico", "jfif", "jpg", "mng", "otb", "pbm", "pcx", "pdd", "psd", "pct",
      "pict", "png", "ppm", "svg", "icb", "tga", "vda", "vst", "tif", "tiff", "wbmp", "3gp", "3g2",
      "flv", "mov", "qt", "mpeg", "mpg", "mp4", "aac", "aifc", "aif", "aiff", "amr", "awb", "amr",
      "amrnb", "au", "gsmfr", "gsmms", "mp3", "m4a", "qcp", "q13", "raw", "wav", "mpe", "mp2",
      "ogg", "qcelp", "q13", "emy", "mid", "midi", "rtttl", "mmf", "smaf"
  };
  
  /**
   * Selects how refreshBackToCallBar works. When true it only removes the floating window once no
   * call is active; when false it updates the bar inside the layout.
   */
  public static boolean useFloatingBackToCallWindow = false;
  
  /**
   * Notification ids. Several are posted with a tag, so one id can hold one notification per
   * conversation, invitation or transfer, and cancelling needs the same tag.
   */
  private static final int NOTIFICATION_ID_GROUP_CHAT_INVITATION = 1000;
  private static final int NOTIFICATION_ID_MESSAGES = 1001;
  private static final int NOTIFICATION_ID_LOCATION_SHARE = 1002;
  private static final int NOTIFICATION_ID_FRIEND_REQUEST = 1003;
  private static final int NOTIFICATION_ID_VOICEMAIL = 1004;
  private static final int NOTIFICATION_ID_LOCATION_PULL = 1006;
  private static final int NOTIFICATION_ID_MESSAGE_TIMEOUT = 1007;
  private static final int NOTIFICATION_ID_FT = 7379;
  private static final int NOTIFICATION_ID_FT_AUTO_ACCEPT = 7380;
  
  /**
   * Preference key under which updateLatestReadMessageTimeStamp stores the time chat notifications
   * were last cleared; showStatusBarIMNotification only logs the stored value.
   */
  private static final String LATEST_INCOMING_CHAT_MESSAGES_TIME_STAMP = "LATEST_INCOMING_CHAT_MESSAGES_TIME_STAMP";
  
  /**
   * Values returned by getInboxMode. openChatScreen only distinguishes
   * INBOX_MODE_SNS_CONVERGED_FULL from the other two.
   */
  private static final int INBOX_MODE_NO_SMS = 0;
  private static final int INBOX_MODE_NON_CONVERGED = 1;
  private static final int INBOX_MODE_SNS_CONVERGED_FULL = 2;
  
  /**
   * Marks the name with the small red blocked icon when any URI of the contact appears in
   * pBlockedList, compared by the string from getUri(). The loop stops at the first match, so the
   * drawable is set once. Without a client it returns false and leaves the view unchanged.
   */
  public static boolean showBlockedIndicator(Context pContext, ArrayList pBlockedList, TextView pNameText, Contact pContact) {
    boolean isBlocked = false;
    if (OblafenController.hasClient()) {
      ArrayList<Uri> uriList = ContactHelper.getUrisForContact(pContext.getContentResolver(), pContact);
      for (Uri uri : uriList) {
        if (pBlockedList.contains(uri.getUri())) {
          isBlocked = true;
          setDrawableStart(pContext, pNameText, R.drawable.icon_blocked_small_red);
          break;
        }
      }
    }
    return isBlocked;
  }
  
  /**
   * Puts the drawable at the start of the text at its intrinsic size and clears the other three
   * positions. The 5 is a padding in pixels between icon and text.
   */
  public static void setDrawableStart(Context context, TextView textView, int drawableId) {
    textView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
    textView.setCompoundDrawablePadding(5);
  }
  
  /**
   * Re-applies the text appearance of the name and tagline views; both ids must exist in pRowView
   * or the cast views are null.
   */
  public static void applyRowTextStyles(Context pContext, View pRowView) {
    TextView name = (TextView) pRowView.findViewById(R.id.contact_row_name);
    name.setTextAppearance(pContext, R.style.generic_textview_style_1_1);
    TextView tagline = (TextView) pRowView.findViewById(R.id.contact_row_tagline);
    tagline.setTextAppearance(pContext, R.style.generic_textview_style_1);
  }
  
  /**
   * Fills one contact or history row from the buddy and contact: name, tagline, presence icons and
   * three network indicators. Views are found through findViewFor, so pass either the activity or
   * the row view. Missing name, tagline or presence views are skipped, but the three network icons
   * are used together once the first one is found.
   */
  public static void refreshContactRow(Activity pActivity, View view, Buddy pBuddy, Contact pContact, boolean isHistoryRow) {
    boolean isProfileVisible = BeamApp.getConfig().showPresence;
    
    TextView text = (TextView) findViewFor(pActivity, view, R.id.contact_row_name);
    if (text != null) {
      // With no activity to read resources from, the literal text is used instead of the localized
      // unknown-contact string.
      String unknownContactText = (pActivity == null) ? "unKnown" : pActivity.getString(R.string.contact_unknown);
      String contactDisplayName = (pContact == null) ? null : pContact.displayName;
      // StyleHelper chooses among the buddy's name, the contact's name and the unknown text;
      // pContact may be null here.
      String displayName = StyleHelper.resolveBuddyName(pBuddy, contactDisplayName, unknownContactText);
      text.setText(displayName);
    }
    
    text = (TextView) findViewFor(pActivity, view, R.id.contact_row_tagline);
    if (text != null) {
      // An absent or empty tagline collapses the view with GONE rather than leaving an empty line.
      if (pBuddy == null || pBuddy.tagLine == null || pBuddy.tagLine.length() == 0) {
        Log.log("UICommons: refreshProfile: tagline = gone");
        text.setVisibility(View.GONE);
      } else {
        text.setVisibility(View.VISIBLE);
        text.setText(pBuddy.tagLine);
        text.setSelected(true); // used to activate marquee
      }
    }
    
    ImageView presenceState = (ImageView) findViewFor(pActivity, view, R.id.contact_row_presence_state);
    ImageView hyperPresence = (ImageView) findViewFor(pActivity, view, R.id.contact_row_presence_hyper);
    // The presence section runs if either presence view exists. refreshPresenceState reads pBuddy,
    // so a row with presence shown needs a non-null buddy.
    if (presenceState != null || hyperPresence != null) {
      if (isProfileVisible) {
        refreshPresenceState(presenceState, hyperPresence, pBuddy);
      } else {
        // With presence hidden by config, the state icon keeps its space (INVISIBLE) while the
        // hyper icon is removed from layout (GONE).
        if (presenceState != null) {
          presenceState.setVisibility(View.INVISIBLE);
        }
        
        if (hyperPresence != null) {
          hyperPresence.setVisibility(View.GONE);
        }
      }
    }
    
    ImageView facebook = (ImageView) findViewFor(pActivity, view, R.id.contact_row_f_icon);
    ImageView google = (ImageView) findViewFor(pActivity, view, R.id.contact_row_g_icon);
    ImageView twitter = (ImageView) findViewFor(pActivity, view, R.id.contact_row_t_icon);
    
    if (facebook != null) {
      // Network icons appear only on history rows with presence enabled. pBuddy must then be
      // non-null and its snsMask must hold at least three entries; indexes 0, 1 and 2 drive the f,
      // g and t icons, with state 2 meaning active.
      if (isHistoryRow && isProfileVisible) {
        setImageByState(pBuddy.snsMask[0], facebook, R.drawable.contacts_f_green, R.drawable.contacts_f_grey);
        setImageByState(pBuddy.snsMask[1], google, R.drawable.contacts_g_green, R.drawable.contacts_g_grey);
        setImageByState(pBuddy.snsMask[2], twitter, R.drawable.contacts_t_green, R.drawable.contacts_t_grey);
      } else {
        facebook.setVisibility(View.GONE);
        google.setVisibility(View.GONE);
        twitter.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * Applies one visibility to both presence views; both ids must exist under the activity or root,
   * or the call throws.
   */
  public static void setPresenceVisibility(Activity activity, View root, int visibility) {
    findViewFor(activity, root, R.id.contact_row_presence_state).setVisibility(visibility);
    findViewFor(activity, root, R.id.contact_row_presence_hyper).setVisibility(visibility);
  }
  
  /** shows the return-to-call bar (or the floating window) when a call is active or can be transferred */
  public static void refreshBackToCallBar(Activity activity, View.OnClickListener listener) {
    // The window's decor view becomes the root, so the bar is searched across the whole activity.
    // A null activity passes a null root, which the other overload never touches because it checks
    // the activity first.
    refreshBackToCallBar(activity, activity == null ? null : activity.getWindow().getDecorView(), listener);
  }

  /** as above, with the bar looked up in root: a page's own view, where the home pager holds several bars */
  public static void refreshBackToCallBar(Activity activity, View root, View.OnClickListener listener) {
    // hasTransferableCall is set when the call group reports at least one ongoing call. Each probe
    // has its own try, so a failure in one only clears its own flag.
    boolean hasTransferableCall = false;
    if (activity != null) {
      try {
        boolean hasActiveCall;
        // Without a ready service neither flag can be read; both stay false, which leads to the
        // hide branch.
        if (BeamApp.isServiceReady()) {
          try {
            hasActiveCall = VoiceCallHandler.getInstance().isCallActive();
          } catch (Exception e) {
            e.printStackTrace();
            hasActiveCall = false;
          }
          try {
            String[] ongoingCalls = VoiceCallHandler.getCallManager().getCallGroupOngoingCalls();
            if (ongoingCalls != null && ongoingCalls.length > 0) {
              hasTransferableCall = true;
            }
          } catch (Exception e) {
            e.printStackTrace();
            hasTransferableCall = false;
          }
        } else {
          hasTransferableCall = false;
          hasActiveCall = false;
        }
        // In floating mode this method only removes the window; it never shows it, and
        // hasTransferableCall plays no part.
        if (useFloatingBackToCallWindow) {
          if (!hasActiveCall) {
            BackToCallWindow.removeWindow(activity);
          }
        } else {
          try {
            // Returns early, leaving the bar as it was, when the layout has no bar area or the
            // screen density is low or medium. If the check itself throws, the error is logged and
            // the update continues.
            int densityDpi = activity.getResources().getDisplayMetrics().densityDpi;
            // the bar is not shown on low and medium density screens
            if (root.findViewById(R.id.back_to_call_btn_area) == null || densityDpi == DisplayMetrics.DENSITY_LOW
                || densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
              return;
            }
          } catch (Throwable t) {
            t.printStackTrace();
          }
          // An active call takes priority over a transferable one. The bar shows the return text
          // with the icon on the left and the return tile, and RepeatAnimationListener keeps the
          // glow repeating on the animation view.
          if (hasActiveCall) {
            TextView textView = (TextView) root.findViewById(R.id.back_to_call_text_view);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_return_to_call, 0, 0, 0);
            textView.setText(activity.getString(R.string.return_to_active_call_text));
            View animationView = root.findViewById(R.id.back_to_call_animation_view);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.active_call_glow);
            animation.setAnimationListener(new RepeatAnimationListener(animationView));
            animationView.setVisibility(View.VISIBLE);
            animationView.startAnimation(animation);
            ImageButton button = (ImageButton) root.findViewById(R.id.back_to_call_btn);
            button.setOnClickListener(listener);
            button.setBackgroundResource(R.drawable.back_to_call_bg_tile);
            root.findViewById(R.id.back_to_call_btn_area).setVisibility(View.VISIBLE);
          } else if (hasTransferableCall) {
            TextView textView = (TextView) root.findViewById(R.id.back_to_call_text_view);
            textView.setText(activity.getString(R.string.transfer_call_bar_text));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_transfer_call, 0);
            View animationView = root.findViewById(R.id.back_to_call_animation_view);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.active_call_glow);
            animation.setAnimationListener(new RepeatAnimationListener(animationView));
            animationView.setVisibility(View.VISIBLE);
            animationView.startAnimation(animation);
            ImageButton button = (ImageButton) root.findViewById(R.id.back_to_call_btn);
            button.setOnClickListener(listener);
            button.setBackgroundResource(R.drawable.transfer_call_bg_tile);
            root.findViewById(R.id.back_to_call_btn_area).setVisibility(View.VISIBLE);
          } else {
            root.findViewById(R.id.back_to_call_btn).setOnClickListener(null);
            root.findViewById(R.id.back_to_call_btn_area).setVisibility(View.GONE);
          }
        }
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
  }
  
  /**
   * Picks the unit by powers of 1024 and hands scaling to appendScaledSize. For example, 5 gives
   * "5 bytes", 1536 gives "1.5 KB" and 1048576 gives "1.0 MB". Sizes of 1024 GB and more stay in
   * GB, and negative sizes fall into the bytes branch.
   */
  public static String formatFileSize(long size) {
    StringBuilder builder = new StringBuilder(12);
    if (size < 1024L) {
      builder.append(size);
      builder.append(" bytes");
    } else if (size < 1048576L) {
      appendScaledSize(builder, size, 1024L);
      builder.append(" KB");
    } else if (size < 1073741824L) {
      appendScaledSize(builder, size, 1048576L);
      builder.append(" MB");
    } else {
      appendScaledSize(builder, size, 1073741824L);
      builder.append(" GB");
    }
    return builder.toString();
  }
  
  /** appends size / unit, with one decimal when the result is below 10 */
  private static void appendScaledSize(StringBuilder builder, long size, long unit) {
    // Integer division truncates. For 1536 with unit 1024, whole is 1 and the tenth digit is 512 *
    // 10 / 1024 = 5, giving "1.5". The tenth is truncated, not rounded: 2047 bytes gives 1023 * 10
    // / 1024 = 9, so "1.9". From 10 units up, for example 15360 bytes, only "15" is written.
    long whole = size / unit;
    builder.append(whole);
    if (whole < 10L) {
      builder.append('.');
      builder.append(size % unit * 10L / unit);
    }
  }
  
  public static void setImageByState(int state, ImageView imageView, int activeResId, int inactiveResId) {
    // Only state 2 selects the active image; every other value, including 0 and unknown ones,
    // selects the inactive image.
    if (state == 2) {
      imageView.setImageResource(activeResId);
    } else {
      imageView.setImageResource(inactiveResId);
    }
  }
  
  /**
   * Maps the buddy's presenceStatus to an icon, and for status 3 also shows the hyper view and a
   * glow. For buddies of kind 2 only presenceView is touched, and it may be null. For other kinds
   * both views must be non-null.
   */
  public static void refreshPresenceState(ImageView presenceView, ImageView hyperView, Buddy buddy) {
    Log.log("UICommons: refreshPresenceState: state = ", Integer.valueOf(buddy.presenceStatus), ", tagline=",
        buddy.tagLine, ", uri=", buddy.getUri(), ", kind=", Byte.valueOf(buddy.kind));
    int presenceStatus = buddy.presenceStatus;
    if (buddy.kind == 2) {
      if (presenceView != null) {
        presenceView.setVisibility(View.INVISIBLE);
      }
    } else {
      presenceView.setVisibility(View.VISIBLE);
      // While disconnected every buddy shows as offline whatever its stored status, and any
      // running glow is stopped.
      if (!OblafenController.isConnected()) {
        presenceView.setImageResource(R.drawable.pres_offline);
        presenceView.clearAnimation();
        hyperView.setVisibility(View.GONE);
      } else {
        if (presenceStatus == 2) {
          if (buddy.idleSince > 0L) {
            presenceView.setImageResource(R.drawable.pres_online);
          } else {
            presenceView.setImageResource(R.drawable.pres_online);
          }
        } else if (presenceStatus == 0) {
          presenceView.setImageResource(R.drawable.pres_offline);
        } else if (presenceStatus == 1) {
          presenceView.setImageResource(R.drawable.pres_busy);
        } else if (presenceStatus == 3) {
          presenceView.setImageResource(R.drawable.pres_online);
        } else if (presenceStatus == 4) {
          presenceView.setImageResource(R.drawable.pres_away);
        } else if (presenceStatus == 5) {
          presenceView.setImageResource(R.drawable.pres_unavailable);
        } else {
          // Unknown status values hide the icon but keep its space.
          presenceView.setVisibility(View.INVISIBLE);
        }
        // The glow needs a current activity to load the animation. Without one the hyper view
        // still appears but the icon does not animate.
        if (presenceStatus == 3) {
          hyperView.setVisibility(View.VISIBLE);
          Activity activity = UIController.getCurrentActivity();
          if (activity != null) {
            presenceView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.glow));
          }
        } else {
          // Clearing the animation on every other status stops a glow left from an earlier
          // status-3 refresh of the same view.
          presenceView.clearAnimation();
          hyperView.setVisibility(View.GONE);
        }
      }
    }
  }
  
  /**
   * Pass null for activity if you know the root view, otherwise pass activity and a null root view
   */
  public static View findViewFor(Activity activity, View root, int id) {
    // The activity is used whenever it is non-null, even if a root is also given; with both null
    // the call throws.
    return (activity == null) ? root.findViewById(id) : activity.findViewById(id);    
  }
  
  public static void showInvalidNumberDialog(Activity activity, boolean finishActivity) {
    // Shows a generic error dialog with the invalid-number text; finishActivity is passed on to
    // UIController.postMessage.
    UIController.postMessage(activity, activity.getString(R.string.dialog_error),
        activity.getString(R.string.uicommons_invalid_number), finishActivity);
  }
  
  /**
   * Today gives the time only and older dates give the date only, but yesterday returns a
   * localized word without formatting. Yesterday is detected by adding one day and asking whether
   * that lands today: 23:00 yesterday plus 24 hours is 23:00 today.
   */
  public static String formatChatDate(Context context, long time) {
    int flags;
    if (DateUtils.isToday(time)) {
      flags = DateUtils.FORMAT_SHOW_TIME;
    } else {
      if (DateUtils.isToday(DateUtils.DAY_IN_MILLIS + time)) {
        return context.getString(R.string.chat_history_date_yesterday);
      }
      flags = DateUtils.FORMAT_SHOW_DATE;
    }
    return DateUtils.formatDateTime(context, time, flags);
  }
  
  public static String getHistoryEntryChatDate(Context context, HistoryEntry entry) {
    // Call entries prefer the network timestamp, a decimal string of milliseconds. If it is absent
    // or does not parse, the local timestamp is used.
    if (entry.type == HistoryEntry.TYPE_CALL && entry.networkTimestamp != null) {
      try {
        return formatChatDate(context, Long.parseLong(entry.networkTimestamp));
      } catch (Exception e) {
        // fall back to the local timestamp
      }
    }
    return formatChatDate(context, entry.timestamp);
  }
  
  public static String formatCallLogDate(Context context, long time) {
    // Today collapses to a fixed localized word; other days show the date with the year and no
    // time.
    return DateUtils.isToday(time) ? context.getString(R.string.keypad_call_log_today_text)
        : DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
  }
  
  public static String formatTime(Context context, long time) {
    return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME);
  }
  
  public static String formatTimeOrDate(Context context, long time) {
    // Today shows the time only; other days show the abbreviated month and day without the year.
    // Unlike formatChatDate there is no special yesterday case.
    return DateUtils.formatDateTime(context, time, DateUtils.isToday(time) ? DateUtils.FORMAT_SHOW_TIME
        : DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
  }
  
  public static String formatTimeOrDateTime(Context context, long time) {
    // Same as formatTimeOrDate, except that older entries also carry the time.
    return DateUtils.formatDateTime(context, time, DateUtils.isToday(time) ? DateUtils.FORMAT_SHOW_TIME
        : DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
        | DateUtils.FORMAT_SHOW_TIME);
  }
  
  public static String getHistoryEntryCallLogDate(Context context, HistoryEntry entry) {
    // Same timestamp preference as getHistoryEntryChatDate, formatted for the call log.
    if (entry.type == HistoryEntry.TYPE_CALL && entry.networkTimestamp != null) {
      try {
        return formatCallLogDate(context, Long.parseLong(entry.networkTimestamp));
      } catch (Exception e) {
        // fall back to the local timestamp
      }
    }
    return formatCallLogDate(context, entry.timestamp);
  }
  
  public static String getHistoryEntryDate(Context context, HistoryEntry entry) {
    // Always the time of day and never the date, taken from the network timestamp for calls when
    // it parses.
    if (entry.type == HistoryEntry.TYPE_CALL && entry.networkTimestamp != null) {
      try {
        long networkTs = Long.parseLong(entry.networkTimestamp);
        Log.log("UICommons: getHistoryEntryDate: networkTs=", Long.valueOf(networkTs));
        return formatTime(context, networkTs);
      } catch (Exception e) {
        // fall back to the local timestamp
      }
    }
    return formatTime(context, entry.timestamp);
  }
  
  public static void setVisibleOr(View view, int hiddenVisibility, boolean visible) {
    // Visible when requested, otherwise the caller's choice of INVISIBLE or GONE; null views are
    // ignored.
    if (view != null) {
      if (visible) {
        view.setVisibility(View.VISIBLE);
      } else {
        view.setVisibility(hiddenVisibility);
      }
    }
  }
  
  /** enables or disables the view (recursively for groups) and dims disabled text and images */
  public static void setViewEnabled(Context context, View view, boolean enabled) {
    if (view != null) {
      // Leaf views are handled here. Groups set their own state and then recurse into every child,
      // so a whole form can be switched with one call.
      if (!(view instanceof ViewGroup)) {
        view.setEnabled(enabled);
        // Buttons also lose focusability, so a disabled button is skipped by key navigation.
        if (view instanceof Button) {
          view.setFocusable(enabled);
        }
        if (view instanceof TextView) {
          Drawable[] compoundDrawables = ((TextView) view).getCompoundDrawables();
          BitmapDrawable bitmapDrawable = null;
          // Only the first BitmapDrawable among the four compound positions (start, top, end,
          // bottom) is faded; other drawable types keep their look.
          for (int index = 0; index < 4 && bitmapDrawable == null; index++) {
            Drawable drawable = compoundDrawables[index];
            if (drawable instanceof BitmapDrawable) {
              bitmapDrawable = (BitmapDrawable) drawable;
            }
          }
          if (enabled) {
            // A null context skips the text colour change but still restores the icon alpha.
            if (context != null) {
              ((TextView) view).setTextColor(context.getResources().getColor(R.color.text));
            }
            if (bitmapDrawable != null) {
              bitmapDrawable.setAlpha(255);
            }
            // TextViews return here, so a TextView subclass never reaches the ImageView branch
            // below.
            return;
          }
          if (context != null) {
            ((TextView) view).setTextColor(context.getResources().getColor(R.color.text_disabled));
          }
          if (bitmapDrawable != null) {
            // Disabled text icons fade to 30 of 255, much fainter than the 130 used for disabled
            // ImageViews.
            bitmapDrawable.setAlpha(30);
          }
          return;
        }
        if (view instanceof ImageView) {
          if (enabled) {
            ((ImageView) view).setAlpha(255);
          } else {
            ((ImageView) view).setAlpha(130);
          }
        }
      } else {
        ViewGroup group = (ViewGroup) view;
        group.setEnabled(enabled);
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
          setViewEnabled(context, group.getChildAt(i), enabled);
        }
      }
    }
  }
  
  /** writes the duration as [HH:]MM:SS into the buffer; hours are written when the buffer is longer than 5 */
  public static void formatDuration(long totalSeconds, char[] out) {
    // The caller owns the buffer. Length 5 receives MM:SS, while longer buffers receive HH:MM:SS
    // in their first 8 chars, so they need at least 8; shorter buffers throw. For example, 3725
    // seconds is 1 hour, 2 minutes and 5 seconds, written as "01:02:05".
    int seconds = (int) totalSeconds % 60;
    int minutes = (int) (totalSeconds / 60L) % 60;
    int hours = (int) (totalSeconds / 3600L) % 99;
    int offset;
    // Hours take the first three slots, so minutes start at offset 3. Without room for hours
    // everything starts at 0 and hours are dropped: 3725 seconds in a 5-char buffer gives "02:05".
    if (out.length > 5) {
      offset = 3;
      if (hours < 10) {
        out[0] = '0';
        out[1] = Character.forDigit(hours, 10);
      } else {
        out[0] = Character.forDigit(hours / 10, 10);
        out[1] = Character.forDigit(hours % 10, 10);
      }
      out[2] = ':';
    } else {
      offset = 0;
    }
    // Each field is written digit by digit with a leading zero below 10; for example, 7 minutes
    // becomes "07".
    if (minutes < 10) {
      out[offset] = '0';
      out[offset + 1] = Character.forDigit(minutes, 10);
    } else {
      out[offset] = Character.forDigit(minutes / 10, 10);
      out[offset + 1] = Character.forDigit(minutes % 10, 10);
    }
    out[offset + 2] = ':';
    if (seconds < 10) {
      out[offset + 3] = '0';
      out[offset + 4] = Character.forDigit(seconds, 10);
    } else {
      out[offset + 3] = Character.forDigit(seconds / 10, 10);
      out[offset + 4] = Character.forDigit(seconds % 10, 10);
    }
  }
  
  public static void startVideoCall(Context context, String remoteUri, int callMode)
      throws PortalErrorException, CallAlreadyActiveException {
    startVideoCall(context, remoteUri, callMode, null);
  }
  
  public static void startVideoCall(Context context, String remoteUri, int callMode, String subject)
      throws PortalErrorException, CallAlreadyActiveException {
    // requireConnected throws PortalErrorException before any screen opens, so callers can show
    // the offline dialog; the video activity then creates the session itself.
    OblafenController.requireConnected();
    VideoCallActivity.showAndCreateSession(context, remoteUri, callMode, false);
  }
  
  public static void openVideoCall(Activity activity, String remoteUri) {
    VideoCallActivity.showAndUnhold(activity, remoteUri);
  }
  
  public static void openVideoCallInNewTask(Activity activity, String remoteUri, boolean startCallImmediately) {
    VideoCallActivity.showAndUnholdInNewTask(activity, remoteUri, startCallImmediately);
  }
  
  public static void openVideoCallWithMode(Activity activity, String remoteUri, int mode) {
    VideoCallActivity.showAndOfferVideo(activity, remoteUri, mode);
  }
  
  public static void resumeVideoCallWithMode(Activity activity, String remoteUri, int mode) {
    VideoCallActivity.showAndResume(activity, remoteUri, mode);
  }
  
  public static void openVideoShare(Activity activity, int mode) {
    // When getFrontCameraOrientation() returns 1 the portrait activity is used and mode is not
    // passed on; otherwise VideoShareActivity receives mode.
    if (CameraSwitcher.getFrontCameraOrientation() == 1) {
      VideoSharePortraitActivity.showRemote(activity);
    } else {
      VideoShareActivity.launchAndAccept(activity, mode);
    }
  }
  
  public static void resumeVideoShare(Activity activity, int mode) {
    // Same orientation test as openVideoShare, but the landscape path starts an outgoing share.
    if (CameraSwitcher.getFrontCameraOrientation() == 1) {
      VideoSharePortraitActivity.showRemote(activity);
    } else {
      VideoShareActivity.launchOutgoing(activity, mode);
    }
  }
  
  /** returns the text describing a group chat participant status change, or null if nothing is shown */
  public static String getParticipantChangeText(HistoryEntry entry, String participantName) {
    // The status arrives as a decimal string in entry.content. An unparsable value becomes 0,
    // which falls through to the unknown-status text.
    Context context = UIController.getAppContext();
    int status;
    try {
      status = Integer.parseInt(entry.content);
    } catch (Exception e) {
      e.printStackTrace();
      status = 0;
    }
    String text;
    // Status 4 yields null, so the caller shows nothing; -1 and -2 describe the whole chat and
    // omit any participant name.
    if (status == 4) {
      text = null;
    } else if (status == -1) {
      text = context.getString(R.string.chat_ended);
    } else if (status == -2) {
      text = context.getString(R.string.chat_extended_to_group);
    } else {
      StringBuilder builder = new StringBuilder(50);
      // Name precedence: the explicit participantName first, then the entry's remote display name,
      // then the formatted remote URI with the unknown-contact text as fallback.
      if (participantName == null) {
        if (TextUtils.isEmpty(entry.remoteDisplayName)) {
          builder.append(StyleHelper.formatUriName(entry.remoteUri, context.getString(R.string.contact_unknown)));
        } else {
          builder.append(entry.remoteDisplayName);
        }
      } else {
        builder.append(participantName);
      }
      // 2 appends the joined text, 1 invited, and 3 and 5 left; any other value appends the
      // unknown-status text.
      if (status == 2) {
        builder.append(" " + context.getString(R.string.chat_join));
      } else if (status != 3 && status != 5) {
        if (status == 1) {
          builder.append(" " + context.getString(R.string.chat_invited));
        } else {
          builder.append(context.getString(R.string.chat_unknown_status));
        }
      } else {
        builder.append(" " + context.getString(R.string.chat_left));
      }
      text = builder.toString();
    }
    return text;
  }
  
  public static String getMccForUri(Uri uri) {
    // The buddy-list service provides the mobile country code recorded for this URI.
    String mcc = OblafenController.getInstance().getBuddyListService().getMccForUri(uri);
    // Values of at least 3 chars are cut to their first 3. "310260" and "310" give "310", while
    // null and "" give null.
    return !TextUtils.isEmpty(mcc) && mcc.length() >= 3 ? mcc.substring(0, 3) : null;
  }
  
  /** returns 4 for an empty file, 2 above the maximum size, 1 above the warning size, otherwise 0 */
  public static int getFileTransferSizeStatus(long size, boolean useAlternateLimit) {
    long sizeMax;
    // useAlternateLimit switches the ceiling from the file-transfer maximum to the image-share
    // maximum; the warning threshold is the same in both cases.
    if (useAlternateLimit) {
      sizeMax = OblafenController.getInstance().getImageShareMaxSize();
    } else {
      sizeMax = OblafenController.getInstance().getFtMaxSizeBytes();
    }
    long sizeWarn = OblafenController.getInstance().getFtWarnSizeBytes();
    Log.log("Uicommons: getFileTransferSizeStatus: size: ", Long.valueOf(size), " sizeMax: ", Long.valueOf(sizeMax),
        " sizeWarn = ", Long.valueOf(sizeWarn));
    // Tests run in order, and a limit of 0 disables its test. With sizeMax 10 MB and sizeWarn 5
    // MB: 0 bytes gives 4, 12 MB gives 2, 7 MB gives 1 and 3 MB gives 0. A negative size also
    // gives 4.
    return size < 1L ? 4 : sizeMax != 0L && size > sizeMax ? 2 : sizeWarn != 0L && size > sizeWarn ? 1 : 0;
  }
  
  public static void placeCallWithWifiCheck(Context context, Uri uri) {
    try {
      // Only configs that support Wi-Fi calling look at Wi-Fi state, and the alerts apply only
      // while the client config key returns "1"; every other case dials directly.
      if (BeamApp.getConfig().wifiCallingSupported) {
        boolean onWifi = isOnWifi(context);
        boolean wifiCallingEnabled = PreferencesController.isWifiCallingEnabled(context);
        boolean activateWiFiCallingDialogEnabled = PreferencesController.isActivateWiFiCallingDialogEnabled(context);
        String wifiCallConfig = OblafenController.getInstance().getConfig("Android.MetroPCSWiFiCall");
        Log.debug("BeamCallReceiver: isOnWiFi=", Boolean.valueOf(onWifi), ", isWiFiCallEnabled=",
            Boolean.valueOf(wifiCallingEnabled), ", isActivateWifiCallingDialogEnabled=",
            Boolean.valueOf(activateWiFiCallingDialogEnabled));
        // Numbers the dialing rules restrict to circuit-switched calls, and emergency numbers, get
        // alert type 5 instead of being dialed. This check runs before the Wi-Fi prompt.
        if ("1".equals(wifiCallConfig) && (isRestrictedToCs(uri.getUsername()) || isEmergencyNumber(uri.getUsername()))) {
          AlertActivity.startWithString(context, 5, uri.getUsername(), true);
        } else if ("1".equals(wifiCallConfig) && onWifi && !wifiCallingEnabled && activateWiFiCallingDialogEnabled) {
          AlertActivity.startWithString(context, 4, uri.getUsername(), true);
        } else {
          placeCsCallDirectly(context, uri);
        }
      } else {
        placeCsCallDirectly(context, uri);
      }
    } catch (Exception e) {
      e.printStackTrace();
      UIController.showMessage(context.getString(R.string.dialog_error),
          context.getString(R.string.contact_card_failed_cs_call));
    }
  }
  
  public static void placeCsCallDirectly(Context context, Uri uri) {
    try {
      // BeamCallReceiver.markIgnoreNextIntent() is called before the dial intent is built and
      // started, so its flag is already set when the call intent goes out.
      BeamCallReceiver.markIgnoreNextIntent();
      // Uri.encode escapes characters such as + and # that would otherwise be read as URI syntax;
      // for example, "#31#" becomes "%2331%23".
      String intentUri = "tel:" + android.net.Uri.encode(formatToLocalPhoneNumber(uri.getUsername()));
      Log.debug("UICommons: placeCsCallDirectly: intentUri=", intentUri);
      // Emergency numbers set UIController's emergency flag before the call activity starts.
      if (isEmergencyNumber(uri.getUsername())) {
        UIController.setEmergencyCallActive(true);
      }
      context.startActivity(new Intent(Intent.ACTION_CALL, android.net.Uri.parse(intentUri)));
    } catch (Exception e) {
      e.printStackTrace();
      UIController.showMessage(context.getString(R.string.dialog_error),
          context.getString(R.string.contact_card_failed_cs_call));
    }
  }
  
  public static void placeCsCallViaTelecom(Context context, String phoneNumber) {
    try {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_CALL);
      // From API 22 on, the intent is addressed by class name to the platform telecom CallActivity
      // instead of being resolved through the package manager. Unlike placeCsCallDirectly, no
      // emergency flag is set here.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        intent.setClassName("com.android.server.telecom", "com.android.server.telecom.CallActivity");
      }
      String intentUri = "tel:" + android.net.Uri.encode(formatToLocalPhoneNumber(phoneNumber));
      Log.debug("UICommons: placeCsCallDirectly: intentUri=", intentUri);
      BeamCallReceiver.markIgnoreNextIntent();
      intent.setData(android.net.Uri.parse(intentUri));
      context.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      UIController.showMessage(context.getString(R.string.dialog_error),
          context.getString(R.string.contact_card_failed_cs_call));
    }
  }
  
  public static void placeVoiceCall(Context context, Uri uri) {
    try {
      // The voice path follows the config. Wi-Fi/CS routing is used when supported; otherwise the
      // in-app dialer is used when VoIP is always allowed or HD voice is enabled; failing both, a
      // not-available dialog appears.
      if (BeamApp.getConfig().wifiCallingSupported) {
        placeWiFiOrCSCall(context, uri.getUri());
      } else if (BeamApp.getConfig().voipCallAlwaysAllowed) {
        DialerInCallActivity.show(context, uri.getUri(), 1);
      } else if (isHDVoiceCallEnabled()) {
        DialerInCallActivity.show(context, uri.getUri(), 1);
      } else {
        BeamDialog.showFeatureNotAvailableDialog(context);
      }
    } catch (CallAlreadyActiveException e) {
      e.printStackTrace();
      UIController.notifyResume();
    } catch (PortalErrorException e) {
      BeamDialog.showServiceOfflineDialog(context);
    }
  }
  
  public static void placeVideoCall(Activity activity, Uri uri) {
    // Video calls need isVideoCallEnabled and are started with call mode 1. Errors are handled as
    // in placeVoiceCall.
    if (isVideoCallEnabled()) {
      try {
        startVideoCall((Context) activity, uri.getUri(), 1);
      } catch (CallAlreadyActiveException e) {
        e.printStackTrace();
        UIController.notifyResume();
      } catch (PortalErrorException e) {
        BeamDialog.showServiceOfflineDialog(activity);
      }
    } else {
      BeamDialog.showFeatureNotAvailableDialog(activity);
    }
  }
  
  public static void refreshStatusBarPresenceNotification() {
    // Keeps the friend-request notification in step with the pending invitation count: 0 cancels
    // it, and any other count reposts it with the count. lastFriendRequestCount is updated on
    // every call that has a context, so vibration and the toast happen once per change, including
    // a drop from 3 to 2.
    int presenceInvitationCount = ContactHelper.getPresenceInvitationCount();
    Log.debug("UICommons: refreshStatusBarPresenceNotification: presenceInvitationCount=",
        Integer.valueOf(presenceInvitationCount));
    Context context = UIController.getAppContext();
    if (context != null) {
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (presenceInvitationCount == 0) {
        notificationManager.cancel(NOTIFICATION_ID_FRIEND_REQUEST);
      } else {
        CharSequence appName = context.getResources().getText(R.string.app_name);
        CharSequence message = String.format(context.getString(R.string.uicommons_friend_request),
            Integer.valueOf(presenceInvitationCount));
        long when = System.currentTimeMillis();
        // Request code 0 and no flags, so a matching earlier PendingIntent is reused unchanged.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
            IncomingPresenceInvitationActivity.createIntent(context), 0);
        NotificationBuilder nBuilder = NotificationHelper.create(context);
        nBuilder
        .setSmallIcon(R.drawable.notification_icon_vip)
        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.dialog_icon))
        .setContentText(message.toString())
        .setTicker(message)
        .setContentTitle(appName.toString())
        .setContentIntent(pendingIntent)
        .setWhen(when)
        .setContentInfo(String.valueOf(presenceInvitationCount));
        Notification notification = nBuilder.build();
        // Assigning flags replaces whatever the builder set, leaving only lights and auto-cancel.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notification.ledARGB = 0xffFFff00;
        notification.ledOnMS = 2000;  // on for 2 seconds
        notification.ledOffMS = 2000; // off for 2 seconds
        notificationManager.notify(NOTIFICATION_ID_FRIEND_REQUEST, notification);
        // only alert the user when the count changed
        if (lastFriendRequestCount != presenceInvitationCount) {
          UIController.vibrate(500);
          String toastText = String.format(context.getString(R.string.uicommons_new_friend_inv),
              String.valueOf(presenceInvitationCount));
          ShowToastTask task = new ShowToastTask();
          task.message = toastText;
          task.context = context;
          // The toast is posted to the UI handler rather than shown here, so it runs on that
          // handler's thread whichever thread calls this method.
          UIController.getUiHandler().post(task);
        }
      }
      lastFriendRequestCount = presenceInvitationCount;
    }
  }
  
  public static void acquireWakeLock(Context context, int timeoutMs) {
    ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
        .newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wl")
        .acquire(timeoutMs);
  }
  
  public static void updateLatestReadMessageTimeStamp(String tag) {
    // Treats the conversation with this tag as read. It cancels that tag's message, transfer and
    // location notifications, drops the handler's pending entries, then stores the current time
    // under LATEST_INCOMING_CHAT_MESSAGES_TIME_STAMP. Every failure is logged and swallowed.
    try {
      long currentTimeMillis = System.currentTimeMillis();
      Log.log("UIcommons: updateLatestReadMessageTimeStamp : ", Long.valueOf(currentTimeMillis), ", tag=", tag);
      if (currentTimeMillis > 0L) {
        Context context = UIController.getAppContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        clearChatTopBarNotifications(context, tag);
        notificationManager.cancel(tag, NOTIFICATION_ID_LOCATION_SHARE);
        notificationManager.cancel(tag, NOTIFICATION_ID_LOCATION_PULL);
        OblafenReceiverHandler.clearPendingEntries();
        PortalPreferences.getInstance().put(LATEST_INCOMING_CHAT_MESSAGES_TIME_STAMP, String.valueOf(currentTimeMillis));
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
  
  public static void clearAllChatTopBarNotifications(Context context) {
    // Clears the untagged chat notification and the last tagged one; exceptions are logged and
    // dropped.
    try {
      Log.log("UICommons: clearAllChatTopBarNotifications");
      clearChatTopBarNotifications(context, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void clearChatTopBarNotifications(final Context context, final String specificTag) {
    // A null tag cancels the untagged messages notification and the one in lastStatusBarTag, then
    // forgets that tag. Other tagged message notifications are not reached in that case. A
    // specific tag cancels that tag's messages, transfer and auto-accept transfer notifications.
    Log.log("UICommons: clearChatTopBarNotifications: specificTag =", specificTag);
    
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    
    if (specificTag == null) {
      if (lastStatusBarTag != null) {
        // clear the last topbar notification we may have set
        notificationManager.cancel(lastStatusBarTag, NOTIFICATION_ID_MESSAGES);
        lastStatusBarTag = null;
      }
      
      notificationManager.cancel(NOTIFICATION_ID_MESSAGES);
    } else {
      notificationManager.cancel(specificTag, NOTIFICATION_ID_MESSAGES);
      notificationManager.cancel(specificTag, NOTIFICATION_ID_FT);
      notificationManager.cancel(specificTag, NOTIFICATION_ID_FT_AUTO_ACCEPT);
    }
  }

  public static void showMessageTimedOutNotification(Contact contact, HistoryEntry entry) {
    // Posts one notification that a message to this contact timed out; tapping it opens the chat
    // with the entry's error code. The notification id doubles as request code, which keeps this
    // PendingIntent apart from chat PendingIntents created with code 0.
    Log.log("UIcommons: showMessageTimedOutNotification: contact=", contact.displayName);
    
    Context context = UIController.getAppContext();
    
    CharSequence title = context.getString(R.string.uicommons_message_timeout_notification_title);
    CharSequence description = context.getString(R.string.uicommons_message_timeout_notification_desc);
    
    long when = System.currentTimeMillis();
    
    Intent intent = ChatActivity.buildChatIntent(context, new Uri(entry.remoteUri, entry.remoteDisplayName), entry.errorCode);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_MESSAGE_TIMEOUT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    
    Bitmap bitmap = getAvatarForNotification(context, contact);
    
    NotificationBuilder nBuilder = NotificationHelper.create(context);

    nBuilder
    .setSmallIcon(R.drawable.notification_icon_chat)
    .setLargeIcon(bitmap)
    .setContentText(description.toString())
    .setTicker(title)
    .setContentTitle(title.toString())
    .setContentIntent(pendingIntent)
    .setWhen(when);

    Notification notification = nBuilder.build();
    notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
    notification.ledARGB = 0xffFFff00;
    notification.ledOnMS = 2000; // on for 2 seconds
    notification.ledOffMS = 2000; // off for 2 seconds
    
    // A null tag with a fixed id means a newer timeout replaces the earlier one instead of
    // stacking.
    notificationManager.notify(null, NOTIFICATION_ID_MESSAGE_TIMEOUT, notification);
  }
  
  /** Shows a quantity aware notification in the status bar */
  public static void showStatusBarIMNotification(Contact contact, HistoryEntry lastHistoryEntry, HashMap pendingMessages) {
    // pendingMessages, owned by the caller, maps each earlier unread HistoryEntry to its sender
    // Contact. It is read to build the summary, and the current entry is added at the end, so the
    // summary grows as long as the caller passes the same map.
    Log.log("UIcommons: showStatusBarIMNotification:  sender=", contact.displayName);
    Context context = UIController.getAppContext();
    String notificationText = lastHistoryEntry.content;
    String title = contact.displayName + ": " + notificationText;
    
    long when = System.currentTimeMillis();
    Uri uri = new Uri(lastHistoryEntry.remoteUri, lastHistoryEntry.remoteDisplayName);
    String tag = null;
    CharSequence subject = contact.displayName;
    int iconResId = R.drawable.notification_icon_chat;
    Intent intent;
    Bitmap bitmap;
    
    // Entries of TYPE_CALL take the one-to-one path. Every other type is handled as group chat,
    // with content2 as the contribution id.
    if (lastHistoryEntry.type == HistoryEntry.TYPE_CALL) {
      String timeStamp = PortalPreferences.getInstance().get(LATEST_INCOMING_CHAT_MESSAGES_TIME_STAMP);
      Log.log("UIcommons: showStatusBarIMNotification:  timeStamp: ", timeStamp);
      
      // UI can not show notification unless it knows about localUri
      if (OblafenController.getInstance().getLocalUserUri() == null) {
        Log.log("UIcommons: showStatusBarIMNotification:  mySelfUri == null: !!! error!!!");
        return;
      }
      
      // used to allow new message notification come up on top if the older one
      tag = lastHistoryEntry.remoteUri;
      intent = ChatActivity.buildChatIntent(context, uri, lastHistoryEntry.errorCode);
      bitmap = getAvatarForNotification(context, contact);
      
    } else { // it is a group chat: subject, icon & intent are different
      Log.log("UIcommons: showStatusBarIMNotification:  is group chat: entry.content =  ", lastHistoryEntry.content, ", entry.content2 =", lastHistoryEntry.content2);
      
      iconResId = R.drawable.notification_icon_group_chat;
      
      // The group subject comes from the group chat record found by remote URI and content2; a
      // missing or empty subject falls back to the generic group chat title.
      GroupChatEntry groupChatEntry = HistoryHandler.getGroupChatEntry(context.getContentResolver(), lastHistoryEntry.remoteUri, lastHistoryEntry.content2);
      CharSequence defaultTitle = context.getString(R.string.uicommons_group_chat);
      subject = (groupChatEntry != null && groupChatEntry.subject != null && !groupChatEntry.subject.isEmpty()) ? groupChatEntry.subject : defaultTitle;
      
      // Group text is prefixed with the sender's name and truncated to the
      // notification_im_max_char resource.
      notificationText = UIController.truncateText(contact.displayName + ": " + lastHistoryEntry.content,
          context.getResources().getInteger(R.integer.notification_im_max_char));
      
      // The contribution id becomes the tag, which is later kept in lastStatusBarTag.
      tag = lastHistoryEntry.content2; 
      intent = ChatActivity.buildGroupChatIntent(context, null, lastHistoryEntry.content2);
      bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_history_row_group_chat_icon);
    }
    
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    
    NotificationBuilder nBuilder = NotificationHelper.create(context);
    
    // With no earlier pending messages, the notification shows just this message, with the
    // conversation subject as title.
    if (pendingMessages.size() == 0) {      
      nBuilder
      .setSmallIcon(iconResId)
      .setLargeIcon(bitmap)
      .setContentText(notificationText.toString())
      .setTicker(title)
      .setContentTitle(subject.toString())
      .setWhen(when)
      .setContentInfo("");
      
    } else {
      // show notification summarized view...        
      String summary = context.getString(R.string.notification_unread_messages_text, Integer.valueOf(pendingMessages.size() + 1));
      
      nBuilder
      .setSmallIcon(iconResId)
      .setLargeIcon(bitmap)
      .setContentText(notificationText.toString())
      .setTicker(title)
      .setContentTitle(summary)
      .setWhen(when)
      .setContentInfo("");
      
      NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
      int inboxCounter = 0;
      boolean isSmsUpdate = true;
      Iterator it = pendingMessages.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry pairs = (Map.Entry)it.next();
        
        // At most two pending entries get a line of their own, taken in the map's iteration order.
        if (inboxCounter < 2) {
          inboxStyle.addLine(Html.fromHtml("<b>" + ((Contact) pairs.getValue()).displayName + "</b>   " + ((HistoryEntry) pairs.getKey()).content));
        }
        
        // isSmsUpdate stays true only while every pending sender has the current sender's display
        // name; one different name switches the tap target below.
        if (!((Contact) pairs.getValue()).displayName.equals(contact.displayName)) {
          isSmsUpdate = false;
        }
        
        inboxCounter++;
        
      }
      
      // With one pending entry the current message becomes the second line; with two or more the
      // list ends in an ellipsis. For example, 3 pending entries show two lines and "...".
      if (pendingMessages.size() < 2) {
        inboxStyle.addLine(Html.fromHtml("<b>" + contact.displayName + "</b>   " + lastHistoryEntry.content));
      } else {
        inboxStyle.addLine("...");
      }
      
      if (isSmsUpdate == false) {      // messages from several senders: open the history tab
        intent = HomeActivityPager.createIntent(context, PagerTab.PagerTabType.TAB_HISTORY);
      }
      
      inboxStyle.setBigContentTitle(summary);
      
      nBuilder.setStyle(inboxStyle);
      
    }
    
    // Request code 0 with FLAG_UPDATE_CURRENT, so a matching earlier PendingIntent gets this
    // intent's extras.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    
    // The previous chat notification is cancelled before posting, so only the newest remains. The
    // cancel uses lastStatusBarTag, which is updated only after notify.
    clearChatTopBarNotifications(context, null);
    
    nBuilder.setContentIntent(pendingIntent);
    
    Notification notification = nBuilder.build();
    notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
    notification.ledARGB = 0xffFFff00;
    notification.ledOnMS = 2000;  // on for 2 seconds
    notification.ledOffMS = 2000; // off for 2 seconds
    
    notificationManager.notify(tag, NOTIFICATION_ID_MESSAGES, notification);
    
    // A null tag is not recorded, so the previous tag stays in lastStatusBarTag.
    if(tag != null){
      lastStatusBarTag = tag;
    }
    // The current entry is added after posting, so the next call counts it among the pending
    // messages.
    pendingMessages.put(lastHistoryEntry, contact);
  }
  
  /** returns the contact's avatar, or the default profile icon if there is none */
  public static Bitmap getAvatarForNotification(Context context, Contact contact) {
    Log.log("UIcommons getAvatarForNotification: contact.contactId :", Long.valueOf(contact.contactId));
    
    Bitmap avatarBitmap = null;
    try {    	
      // Lookup failures are logged and fall through to the default profile icon below.
      avatarBitmap = UIController.getScaledContactAvatar(contact.contactId, 2);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
    if (avatarBitmap == null) {
      avatarBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.contacts_icon_profile_black);
    } 
    return avatarBitmap;
  }
  
  public static void showGroupChatInvitationNotification(Context context, String contribID, String text,  Contact contact) {
    // Posts a group chat invitation tagged with the contribution id, so each invitation has its
    // own notification and clearGroupChatInvitationNotification can remove it by that id. The text
    // is the invitation message with the sender's name, plus the invitation text after a colon
    // when present, truncated to notification_im_max_char.
    Log.log("UIcommons showGroupChatInvitationNotification: contribId=", contribID);
    
    CharSequence title = context.getResources().getText(R.string.uicommons_group_chat_invitation);
    String noMessageStr = context.getResources().getString(R.string.uicommons_group_chat_invitation);
    
    int maxCharSize = context.getResources().getInteger(R.integer.notification_im_max_char);
    
    String baseMessage = String.format(context.getString(R.string.uicommons_group_chat_invitation_message), contact.displayName);
    
    String messageStr;
    if (text != null) {
      String chatMessage = baseMessage +  ": " + text;
      messageStr = UIController.truncateText(chatMessage, maxCharSize);
    } else {
      messageStr = UIController.truncateText(baseMessage, maxCharSize);
    }
    
    long when = System.currentTimeMillis();
    
    // create the intent that will be used by notification when selected
    Intent intent = ChatActivity.buildAcceptGroupChatIntent(context, new ArrayList<Uri>(0), contribID);
    
    // NEW_TASK and MULTIPLE_TASK open the accept screen in its own task, and EXCLUDE_FROM_RECENTS
    // keeps that task out of the recent apps list.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    
    // The request code is the current time truncated to int, so invitations posted at different
    // milliseconds get separate PendingIntents and their contribution ids do not overwrite each
    // other.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), intent,
      PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
    
    NotificationBuilder nBuilder = NotificationHelper.create(context);
    
    nBuilder
    .setSmallIcon(R.drawable.notification_icon_group_chat)
    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.dialog_icon))
    .setContentText(messageStr)
    .setContentTitle("" + title)
    .setContentIntent(pendingIntent)
    .setWhen(when);
    
    Notification notification = nBuilder.build();
    notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
    notification.ledARGB = 0xffFFff00;
    notification.ledOnMS = 2000;  // on for 2 seconds
    notification.ledOffMS = 2000; // off for 2 seconds
    
    // send the notification
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    
    notificationManager.notify(contribID, NOTIFICATION_ID_GROUP_CHAT_INVITATION, notification);
  }
  
  public static void showLocationPullNotification(HistoryEntry entry) {
    do { // emulate a goto/break with this loop
      
      // Junk entries post nothing. For all others the sender contact is read without a null check,
      // since its displayName feeds the title and ticker.
      if (entry.isJunk) {
        break;
      }
      Context context = UIController.getAppContext();
      Uri uri = new Uri(entry.remoteUri, entry.remoteDisplayName);
      Contact contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), uri);
      
      // format status bar notification
      String description = context.getString(R.string.uicommons_location_pull);
      String formattedTitle = String.format(description, contact.displayName);
      long when = System.currentTimeMillis();
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // Tapping opens the one-to-one chat with error code 0.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ChatActivity.buildChatIntent(context, uri, 0), PendingIntent.FLAG_UPDATE_CURRENT);
      
      Bitmap bitmap = getAvatarForNotification(context, contact);
      
      NotificationBuilder nBuilder = NotificationHelper.create(context);
      nBuilder
      .setSmallIcon(R.drawable.notification_icon_location)
      .setLargeIcon(bitmap)
      .setContentText(context.getString(R.string.uicommons_new_location_pull))
      .setTicker(formattedTitle)
      .setContentTitle(contact.displayName)
      .setContentIntent(pendingIntent)
      .setWhen(when);
      
      Notification notification = nBuilder.build();
      notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
      notification.ledARGB = 0xffFFff00;
      notification.ledOnMS = 2000;  // on for 2 seconds
      notification.ledOffMS = 2000; // off for 2 seconds
      
      // identify the notifications by the remote user's uri
      notificationManager.notify(entry.remoteUri, NOTIFICATION_ID_LOCATION_PULL, notification);
    } while (false);
  }
  
  public static void showLocationShareNotification(HistoryEntry entry) {
    do { // emulate a goto/break with this loop
      
      // Same flow as showLocationPullNotification, but tapping opens the shared location from
      // history.
      if (entry.isJunk) {
        break;
      }
      
      Context context = UIController.getAppContext();
      Uri uri = new Uri(entry.remoteUri, entry.remoteDisplayName);
      Contact contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), uri);
      
      // format status bar notification
      String description = context.getString(R.string.uicommons_location_share);
      String formattedTitle = String.format(description, contact.displayName);
      long when = System.currentTimeMillis();
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, MyLocationActivity.createHistoryIntent(context, entry), PendingIntent.FLAG_UPDATE_CURRENT);
      
      Bitmap bitmap = getAvatarForNotification(context, contact);
      
      NotificationBuilder nBuilder = NotificationHelper.create(context);
      nBuilder
      .setSmallIcon(R.drawable.notification_icon_location)
      .setLargeIcon(bitmap)
      .setContentText(context.getString(R.string.uicommons_new_location_share))
      .setTicker(formattedTitle)
      .setContentTitle(contact.displayName)
      .setContentIntent(pendingIntent)
      .setWhen(when);
      
      Notification notification = nBuilder.build();
      Log.log("UICommons: showLocationShareNotification: uri isCurrentlyInCall = ", Boolean.valueOf(BeamApp.getSessionManager().isCurrentlyInCall(uri.getUri())));
      // When the condition holds, fullScreenIntent is set to LocationPopupActivity; API 9 is
      // needed for this field, and below it the notification is posted without it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && BeamApp.getSessionManager().isCurrentlyInCall(uri.getUri())) {// only while in a call with this user
        notification.fullScreenIntent = PendingIntent.getActivity(context, 0, LocationPopupActivity.createIntent(context, uri, entry), PendingIntent.FLAG_UPDATE_CURRENT);
      }
      notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
      notification.ledARGB = 0xffFFff00;
      notification.ledOnMS = 2000;  // on for 2 seconds
      notification.ledOffMS = 2000; // off for 2 seconds
      
      // identify the notifications by the remote user's uri
      notificationManager.notify(entry.remoteUri, NOTIFICATION_ID_LOCATION_SHARE, notification);
      
    } while (false);
  }
  
  public static void showVoicemailNotification(int count, String desc) {
    // A count of 0 cancels the voicemail notification. Any other count posts one whose tap dials
    // the voicemail URI in the in-app dialer, with desc as text and ticker.
    Context context = UIController.getAppContext();
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    
    if (count == 0) {
      notificationManager.cancel(NOTIFICATION_ID_VOICEMAIL);
    } else {      
      long when = System.currentTimeMillis();
      
      String title = context.getString(R.string.uicommons_voicemail);
      
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, DialerInCallActivity.createIntent(context, OblafenController.getInstance().getVoicemailUri(), 1), PendingIntent.FLAG_UPDATE_CURRENT);
      
      NotificationBuilder nBuilder = NotificationHelper.create(context);
      nBuilder
      .setSmallIcon(R.drawable.icon)
      .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.dialog_icon))
      .setContentText(desc)
      .setTicker(desc)
      .setContentTitle("" + title)
      .setContentIntent(pendingIntent)
      .setWhen(when);
      
      Notification notification = nBuilder.build();
      // Unlike the other notifications, lights are ORed into the builder's flags and nothing here
      // sets auto-cancel; the LED blinks briefly, 250 ms on and 1750 ms off.
      notification.flags |= Notification.FLAG_SHOW_LIGHTS;
      notification.ledARGB = 0xff00FF00;
      notification.ledOnMS = 250;
      notification.ledOffMS = 1750;
      notificationManager.notify(NOTIFICATION_ID_VOICEMAIL, notification);
    }
    
    // alert only if there is voicemail
    if (count > 0 && desc != null) {
      UIController.postPendingTask(desc, true, false);
      UIController.vibrate(500);
    }
  }
  
  public static void setAvatarImage(ImageView pImageView, Contact contact) {
    // Caches avatars by contact uid. On a miss it loads the contact record picture; if there is
    // none it stores the default avatar resource with type 5, then caches the wrapper. The view
    // shows the bitmap when present, else the resource.
    AvatarWrapper avatarWrapper = BeamApp.getAvatarCache().getAvatar(contact.uid);
    if (avatarWrapper == null) {
      avatarWrapper = new AvatarWrapper();
      avatarWrapper.uid = contact.uid;
      avatarWrapper.bitmap = UIController.getContactRecordAvatar(contact, 1);
      if (avatarWrapper.bitmap == null){
        avatarWrapper.resourceId = UIController.getDefaultAvatarId(1);
        avatarWrapper.type = 5;
      }
      BeamApp.getAvatarCache().putAvatar(avatarWrapper);
    }
    
    if (avatarWrapper.bitmap == null) {
      pImageView.setImageResource(avatarWrapper.resourceId);
    }
    else {
      pImageView.setImageBitmap(avatarWrapper.bitmap);
    }
  }
  
  public static void openFileWithNativeApp(Context context, String path) {
    // Opens a local file in whatever app handles its MIME type, guessed from the text after the
    // last dot; a path with no dot uses the whole path as extension. Any failure, including no
    // current activity or no handler, shows an info message.
    File file = new File(path);
    if (file.exists()) {
      try {
        String extension = path.substring(path.lastIndexOf('.') + 1);
        Log.log("UICommons: openFileWithNativeApp: extension=", extension);
        String mimeType = UIController.getMimeTypeFromExtension(extension);
        Log.log("UICommons:  openFileWithNativeApp: mimeType=", mimeType);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(android.net.Uri.fromFile(file), mimeType);
        // EXCLUDE_FROM_RECENTS and NO_HISTORY keep the viewer out of the recent apps list and
        // remove it from the stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        UIController.getCurrentActivity().startActivity(intent);
      } catch (Throwable t) {
        Log.logStackTrace(t, "UICommons: openFileWithNativeApp: no activity able to handle file: ", path);
        UIController.showMessage("Info", "There is no application able to open this file.");
      }
    } else {
      Log.log("ChatTextView: can not find file: ", path);
      UIController.showMessage("Error", "The file cannot be found");
    }
  }
  
  public static void openVideoShareWithUri(Context context, String remoteUri, int mode) {
    // Same orientation switch as openVideoShare, here starting a share toward a given remote URI.
    if (CameraSwitcher.getFrontCameraOrientation() == 1) {
      VideoSharePortraitActivity.showWithUri(context, remoteUri);
    } else {
      VideoShareActivity.launchWithUri(context, remoteUri, mode, false);
    }
  }
  
  public static void openIncomingVideoShare(Context context, int mode) {
    // Same orientation switch, here for an incoming share.
    if (CameraSwitcher.getFrontCameraOrientation() == 1) {
      VideoSharePortraitActivity.showIncoming(context);
    } else {
      VideoShareActivity.launchIncoming(context, mode);
    }
  }
  
  public static void openHome(Context context) {
    HomeActivityPager.start(context);
  }
  
  public static void openHistoryTab(Context context) {
    HomeActivityPager.startTab(context, PagerTab.PagerTabType.TAB_HISTORY);
  }
  
  public static void openContactsTab(Context context) {
    HomeActivityPager.startTab(context, PagerTab.PagerTabType.TAB_CONTACTS);
  }
  
  public static boolean canHandleMimeType(Context context, String mimeType) {
    // A null mimeType returns false without querying. Otherwise the package manager is asked for
    // default activities that view the type. Before API 14 a fixed audio content URI is also set
    // as the intent's data before the query.
    boolean canHandle = false;
    if (mimeType != null) {
      PackageManager packageManager = context.getPackageManager();
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setType(mimeType);
      intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        intent.setData(android.net.Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1"));
      }
      if (packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
        canHandle = true;
      }
    }
    return canHandle;
  }
  
  public static void showNewContactOptions(Activity activity, Contact contact, Uri uri) {
    // Offers two actions for a contact that is not saved yet, handled by
    // ContactOptionClickListener. The title prefers the contact's display name when the config
    // allows, then the URI's user part, then the unknown text.
    String name = null;
    if (BeamApp.getConfig().useContactDisplayName) {
      name = contact.displayName;
    }
    if (name == null) {
      name = uri.getUsername();
    }
    String title = name == null || name.length() == 0 ? activity.getString(R.string.contact_unknown) : name;
    CharSequence[] items = {activity.getString(R.string.chat_new_contact_item1),
        activity.getString(R.string.chat_new_contact_item2)};
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(title);
    builder.setItems(items, new ContactOptionClickListener(items, activity, contact, uri));
    builder.create().show();
  }
  
  /** converts an international number to the form dialed locally, depending on the network's mcc */
  public static String formatToLocalPhoneNumber(String phoneNumber) {
    String localNumber;
    // Null or empty input is returned unchanged. A localNumber still null after the MCC branches
    // (for example, MCC 334 with a number not starting with +521) falls back to the generic rule
    // below.
    if (phoneNumber != null && phoneNumber.length() > 0) {
      localNumber = null;
      String mcc = UIController.getNetworkMcc(UIController.getAppContext());
      Log.debug("UICommons: formatToLocalPhoneNumber: mcc=", mcc);
      // A customer config switch turns off all formatting and returns the number as given.
      if (CustomerVariations.isNumberFormattingDisabled(BeamApp.getConfig())) {
        localNumber = phoneNumber;
      } else if ("334".equals(mcc)) { // Mexico
        // The four prefix characters are dropped: "+5215512345678" becomes "5512345678".
        if (phoneNumber.startsWith("+521")) {
          localNumber = phoneNumber.substring("+521".length());
        }
      } else if ("716".equals(mcc)) { // Peru
        // Numbers with a leading + but not +51 lose the + and get 191200 in front, so "+4420"
        // becomes "1912004420". Other numbers go through ContactHelper.
        if (phoneNumber.startsWith("+") && !phoneNumber.startsWith("+51")) {
          localNumber = "191200" + phoneNumber.substring(1);
        } else {
          localNumber = ContactHelper.formatToLocalNumber(phoneNumber);
        }
      } else if ("730".equals(mcc)) { // Chile
        // "+56912345678" loses its first four characters and becomes "12345678"; any other number
        // is kept as is.
        if (phoneNumber.startsWith("+569")) {
          localNumber = phoneNumber.substring(4);
        } else {
          localNumber = phoneNumber;
        }
      } else if ("732".equals(mcc)) { // Colombia
        // Numbers with a leading + but not +57 get 00444 in place of the +. Other numbers go
        // through ContactHelper.
        if (phoneNumber.startsWith("+") && !phoneNumber.startsWith("+57")) {
          localNumber = "00444" + phoneNumber.substring(1);
        } else {
          localNumber = ContactHelper.formatToLocalNumber(phoneNumber);
        }
      } else if (phoneNumber.startsWith("+54")) {
        localNumber = phoneNumber;
      } else if (phoneNumber.startsWith("+")) {
        localNumber = ContactHelper.formatToLocalNumber(phoneNumber);
      } else {
        localNumber = phoneNumber;
      }
      if (localNumber == null) {
        if (phoneNumber.startsWith("+")) {
          localNumber = ContactHelper.formatToLocalNumber(phoneNumber);
        } else {
          localNumber = phoneNumber;
        }
      }
      Log.debug("UICommons: formatToLocalPhoneNumber: phoneNumber=", phoneNumber, ", localNumber=", localNumber);
    } else {
      localNumber = phoneNumber;
    }
    return localNumber;
  }
  
  static void startAddContact(Activity activity, Contact contact, Uri uri) {
    // Opens the system insert-contact screen with the locally formatted number (phone URIs only)
    // and, when the config allows, the display name; the result comes back under request code 425.
    // finishActivityOnSaveCompleted asks the contacts app to return after saving.
    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
    if (uri.isPhoneNumber()) {
      intent.putExtra("phone", formatToLocalPhoneNumber(uri.getUsername()));
    }
    if (BeamApp.getConfig().useContactDisplayName && !TextUtils.isEmpty(contact.displayName)) {
      intent.putExtra("name", contact.displayName);
    }
    intent.putExtra("finishActivityOnSaveCompleted", true);
    activity.startActivityForResult(intent, 425);
  }
  
  public static void openContactPicker(Activity activity) {
    // Starts the picker with list type 8, row mode 2 and request code 424 for the caller's
    // onActivityResult.
    ContactPickerBuilder builder = new ContactPickerBuilder();
    builder.listType = 8;
    builder.rowMode = 2;
    builder.requestCode = 424;
    ContactPickerActivity.launch(activity, builder);
  }
  
  public static void editContactAddNumber(Context context, Uri contactUri, Uri numberUri) {
    // Opens the system edit screen of the contact found by contactUri's buddyUID, with numberUri's
    // user part filled in as phone. The contact must be found, since its contactId builds the URI,
    // and context must be an Activity for the result to arrive under 426.
    Contact contact = ContactHelper.getContactByUid(context.getContentResolver(), contactUri.buddyUID);
    String phoneNumber = numberUri.getUsername();
    Intent intent = new Intent(Intent.ACTION_EDIT);
    intent.putExtra("phone", phoneNumber);
    intent.setData(android.net.Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.contactId)));
    intent.putExtra("finishActivityOnSaveCompleted", true);
    ((Activity) context).startActivityForResult(intent, 426);
  }
  
  public static void showContactMenu(Context context, String title, String value) {
    // A one-item menu whose choice ContactMenuListener handles with the given value.
    CharSequence[] items = {context.getString(R.string.contacts_menu_item1)};
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(title);
    builder.setItems(items, new ContactMenuListener(context, value));
    builder.create().show();
  }
  
  public static void clearFileTransferNotification(Context context, String sessionId) {
    Log.debug("UICommons: clearFileTransferNotification: sessionId=", sessionId);
    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(sessionId, NOTIFICATION_ID_FT);
  }
  
  public static void clearGroupChatInvitationNotification(Context context, String sessionId) {
    Log.log("UIcommons clearGroupChatInvitationNotification: session :", sessionId);
    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(sessionId, NOTIFICATION_ID_GROUP_CHAT_INVITATION);
  }
  
  public static void showFileTransferNotification(Context context, FileTransferInfo info) {
    // Announces an incoming file transfer. It wakes the screen for 15 seconds, describes the file
    // (sticker, or type from its extension) and names the sender. The notification is tagged with
    // the transfer id so clearFileTransferNotification can remove it. Group transfers show the
    // group icon instead of the avatar.
    Log.log("UICommons: showFileTransferNotification: info=", Boolean.valueOf(info.isGroupChat));
    acquireWakeLock(context, 15000);
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Uri uri = new Uri(info.remoteUri, info.remoteDisplayName);
    Log.debug("UICommons: showFileTransferNotification info.remoteUri = ", info.remoteUri,
        " | info.remoteDisplayName = ", info.remoteDisplayName);
    long when = System.currentTimeMillis();
    Contact contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), uri);
    String fileType;
    if (isStickerTransfer(info)) {
      fileType = context.getString(R.string.incoming_filetransfer_simple_ft_type_sticker);
    } else {
      fileType = getFileTypeDescription(context, info.filename);
    }
    String fromText = context.getResources().getString(R.string.notification_file_transfer_from);
    String senderName;
    String fromLine;
    // A contact without a display name is shown by its formatted number.
    if (contact.displayName == null) {
      senderName = StyleHelper.formatNumberForDisplay(uri.getUsername());
      fromLine = fromText + " " + senderName;
    } else {
      senderName = contact.displayName;
      fromLine = fromText + " " + senderName;
    }
    // The ticker is the file type, a newline, then a space, the from text and the sender name.
    String ticker = fileType + "\n " + fromLine;
    Intent intent = IncomingFileTransferSimpleActivity.createIntent(context, info);
    // The time-based request code gives every transfer its own PendingIntent.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
    Bitmap bitmap = info.isGroupChat
        ? BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_history_row_group_chat_icon)
        : getAvatarForNotification(context, contact);
    NotificationBuilder nBuilder = NotificationHelper.create(context);
    nBuilder
    .setSmallIcon(R.drawable.notification_icon_share)
    .setLargeIcon(bitmap)
    .setContentText(fileType)
    .setTicker(ticker)
    .setContentTitle(senderName)
    .setContentIntent(pendingIntent)
    .setWhen(when);
    Notification notification = nBuilder.build();
    notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
    notification.ledARGB = 0xffFFff00;
    notification.ledOnMS = 2000;  // on for 2 seconds
    notification.ledOffMS = 2000; // off for 2 seconds
    String ftId = info.ftId;
    Log.debug("UICommons: add notification: type=NOTIFICATION_ID_FT, tag=", ftId);
    notificationManager.notify(ftId, NOTIFICATION_ID_FT, notification);
  }
  
  public static void showCompleteFileTransferNotification(Context context, FileTransferInfo info) {
    // Stickers post nothing. For other transfers the completion notice replaces the transfer's
    // earlier notifications under the same ftId tag.
    if (!isStickerTransfer(info)) {
      acquireWakeLock(context, 15000);
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      Uri uri = new Uri(info.remoteUri, info.remoteDisplayName);
      long when = System.currentTimeMillis();
      Contact contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), uri);
      boolean isGroupChat;
      // Only group transfers with a contribution id count as group chat; for those an unknown
      // contact is named with the generic group label.
      if (info.isGroupChat && info.contributionId != null) {
        isGroupChat = true;
      } else {
        isGroupChat = false;
      }
      String name;
      if (isGroupChat && contact.isUnknown) {
        name = context.getString(R.string.chat_history_row_name_group_chat);
      } else if (contact.displayName == null) {
        name = StyleHelper.formatNumberForDisplay(uri.getUsername());
      } else {
        name = contact.displayName;
      }
      String title;
      if (isStickerTransfer(info)) {
        title = String.format(context.getResources().getString(R.string.notification_sticker_sent_to), name);
      } else {
        title = String.format(context.getResources().getString(R.string.notification_file_sent_to), name);
      }
      Log.debug("UICommons: showCompleteFileTransferNotification title=", title, " name=", name, ", isGroupChat=",
          Boolean.valueOf(isGroupChat));
      Intent intent = IncomingFileTransferSimpleActivity.createIntent(context, info);
      PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
          PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
      NotificationBuilder nBuilder = NotificationHelper.create(context);
      nBuilder
      .setSmallIcon(R.drawable.notification_icon_share)
      .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.dialog_icon))
      .setContentText(title)
      .setTicker(title)
      .setContentTitle(name)
      .setContentIntent(pendingIntent)
      .setWhen(when);
      Notification notification = nBuilder.build();
      notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
      notification.ledARGB = 0xffFFff00;
      notification.ledOnMS = 2000;  // on for 2 seconds
      notification.ledOffMS = 2000; // off for 2 seconds
      // Cancels the message, transfer and auto-accept notifications tagged with this ftId before
      // posting the completion under the same tag.
      clearChatTopBarNotifications(context, info.ftId);
      notificationManager.notify(info.ftId, NOTIFICATION_ID_FT, notification);
    }
  }
  
  public static void showAutoAcceptFileTransferNotification(Context context, FileTransferInfo info) {
    // Announces a transfer that was accepted automatically. The tag is the contribution id for
    // group transfers, else the remote URI, and tapping opens the matching chat rather than the
    // transfer screen.
    Log.log("UICommons: showAutoAcceptFileTransferNotification: ftName =", info.filename, ", info.contributionId=",
        info.contributionId, ", isGroup=", Boolean.valueOf(info.isGroupChat));
    acquireWakeLock(context, 15000);
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Uri uri = new Uri(info.remoteUri, info.remoteDisplayName);
    long when = System.currentTimeMillis();
    Contact contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), uri);
    String fileType;
    if (isStickerTransfer(info)) {
      fileType = context.getString(R.string.incoming_filetransfer_simple_ft_type_sticker);
    } else {
      fileType = getFileTypeDescription(context, info.filename);
    }
    String fromText = context.getResources().getString(R.string.notification_file_transfer_from);
    String senderName;
    String fromLine;
    if (contact.displayName == null) {
      senderName = StyleHelper.formatNumberForDisplay(uri.getUsername());
      fromLine = fromText + " " + senderName;
    } else {
      senderName = contact.displayName;
      fromLine = fromText + " " + senderName;
    }
    String ticker = fileType + "\n " + fromLine;
    String tag = null;
    if (info.isGroupChat) {
      tag = info.contributionId;
    }
    Intent intent;
    // An empty or missing contribution id falls back to the one-to-one chat and the remote URI
    // tag, even for a group transfer.
    if (tag != null && tag.length() != 0) {
      intent = ChatActivity.buildGroupChatIntent(context, null, tag);
    } else {
      intent = ChatActivity.buildChatIntent(context, uri, 0);
      tag = info.remoteUri;
    }
    PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
    Bitmap bitmap = info.isGroupChat
        ? BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_history_row_group_chat_icon)
        : getAvatarForNotification(context, contact);
    NotificationBuilder nBuilder = NotificationHelper.create(context);
    nBuilder
    .setSmallIcon(R.drawable.notification_icon_share)
    .setLargeIcon(bitmap)
    .setContentText(fileType)
    .setTicker(ticker)
    .setContentTitle(senderName)
    .setContentIntent(pendingIntent)
    .setWhen(when);
    Notification notification = nBuilder.build();
    notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
    notification.ledARGB = 0xffFFff00;
    notification.ledOnMS = 2000;  // on for 2 seconds
    notification.ledOffMS = 2000; // off for 2 seconds
    Log.debug("UICommons: add notification: type=NOTIFICATION_ID_FT_AUTO_ACCEPT, tag=", tag);
    notificationManager.notify(tag, NOTIFICATION_ID_FT_AUTO_ACCEPT, notification);
  }
  
  /** replaces the auto accept notification with one showing a preview of the received picture */
  public static void showAutoAcceptPreviewNotification(Context context, FileTransferInfo info) {
    Log.log("UICommons: showAutoAcceptFileTransferNotification: ftName =", info.filename, ", info.contributionId=",
        info.contributionId);
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // This untagged cancel removes only an auto-accept notification posted with a null tag. A
    // tagged one is replaced by the notify below when the tags match.
    notificationManager.cancel(NOTIFICATION_ID_FT_AUTO_ACCEPT);
    Uri uri = new Uri(info.remoteUri, info.remoteDisplayName);
    long when = System.currentTimeMillis();
    Contact contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), uri);
    String fileType = getFileTypeDescription(context, info.filename);
    String fromText = context.getResources().getString(R.string.notification_file_transfer_from);
    String senderName;
    String fromLine;
    if (contact.displayName == null) {
      senderName = StyleHelper.formatNumberForDisplay(uri.getUsername());
      fromLine = fromText + " " + senderName;
    } else {
      senderName = contact.displayName;
      fromLine = fromText + " " + senderName;
    }
    String ticker = fileType + "\n " + fromLine;
    String tag = null;
    if (info.isGroupChat) {
      tag = info.contributionId;
    }
    Intent intent;
    if (tag != null && tag.length() != 0) {
      intent = ChatActivity.buildGroupChatIntent(context, null, tag);
    } else {
      intent = ChatActivity.buildChatIntent(context, uri, 0);
      tag = info.remoteUri;
    }
    PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
    Bitmap bitmap = info.isGroupChat
        ? BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_history_row_group_chat_icon)
        : getAvatarForNotification(context, contact);
    // The thumbnail is decoded at 300 by 300. If it cannot be loaded nothing is posted, and the
    // earlier tagged notification stays.
    Bitmap preview = UIController.loadMediaThumbnail(info.filepath, 300, 300);
    if (preview != null) {
      // BigPictureStyle wraps the framework Notification.Builder directly, bypassing
      // NotificationHelper.
      Notification.Builder builder = new Notification.Builder(context)
          .setSmallIcon(R.drawable.notification_icon_share).setLargeIcon(bitmap).setContentText(fileType)
          .setTicker(ticker).setContentTitle(senderName).setContentIntent(pendingIntent).setWhen(when);
      Notification notification = new Notification.BigPictureStyle(builder).bigPicture(preview).build();
      notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
      notification.ledARGB = 0xffFFff00;
      notification.ledOnMS = 2000;  // on for 2 seconds
      notification.ledOffMS = 2000; // off for 2 seconds
      Log.debug("UICommons: add notification: type=NOTIFICATION_ID_FT_AUTO_ACCEPT, tag=", tag);
      notificationManager.notify(tag, NOTIFICATION_ID_FT_AUTO_ACCEPT, notification);
    }
  }
  
  public static String getFileTypeDescription(Context context, String fileName) {
    // Picks the description from the MIME type: vCard first, then image/ as photo, video/ as
    // video, else generic file. No extension or an unknown type gives the generic text.
    String extension = UIController.getFileExtension(fileName);
    String mimeType = null;
    if (extension != null) {
      mimeType = UIController.getMimeTypeFromExtension(extension);
    }
    return mimeType != null && "text/x-vcard".equalsIgnoreCase(mimeType)
        ? context.getString(R.string.notification_file_transfer_vcard_share)
        : mimeType != null && mimeType.startsWith("image/")
        ? context.getString(R.string.incoming_filetransfer_simple_ft_type_photo)
        : mimeType != null && mimeType.startsWith("video/")
        ? context.getString(R.string.incoming_filetransfer_simple_ft_type_video)
        : context.getString(R.string.incoming_filetransfer_simple_ft_type_file);
  }
  
  /** returns true if the file's extension is not allowed; with blockExecutableFiles only media files are allowed */
  public static boolean isRestrictedFile(String path) {
    String fileName = UIController.getFileName(path);
    boolean restricted;
    if (fileName == null) {
      // A path without a file name is allowed.
      restricted = false;
    } else {
      String extension = UIController.getFileExtension(fileName);
      if (extension != null && extension.length() != 0) {
        // A leading dot is stripped, so ".dcf" and "dcf" compare equal to the list entries,
        // ignoring case.
        if (extension.charAt(0) == '.') {
          extension = extension.substring(1);
        }
        for (String dcfExtension : dcfExtensions) {
          if (dcfExtension.equalsIgnoreCase(extension)) {
            return true;
          }
        }
        // With blocking on, "run.exe" returns true, "a.png" false and "notes.txt" true because it
        // is not in the media list. With blocking off only dcf files are rejected.
        if (blockExecutableFiles) {
          for (String executableExtension : executableExtensions) {
            if (executableExtension.equalsIgnoreCase(extension)) {
              return true;
            }
          }
          for (String mediaExtension : mediaExtensions) {
            if (mediaExtension.equalsIgnoreCase(extension)) {
              return false;
            }
          }
          return true;
        }
        return false;
      }
      // Files without an extension are allowed in both modes.
      restricted = false;
    }
    return restricted;
  }
  
  public static String lowercaseExtension(String path) {
    // Lowercases only the part from the last dot on: "Photo.JPG" becomes "Photo.jpg". fileExists
    // relies on this.
    if (path != null) {
      int lastDot = path.lastIndexOf('.');
      if (lastDot > -1 && lastDot < path.length()) {
        path = path.substring(0, lastDot) + path.substring(lastDot).toLowerCase();
      }
    }
    return path;
  }
  
  public static String getNetworkName(Context context) {
    AppSettings config = BeamApp.getConfig();
    // A productId of "beammeto_volte", in any case, names the network VoLTE; otherwise the
    // localized resource is used.
    return config != null && "beammeto_volte".equalsIgnoreCase(config.productId) ? "VoLTE"
        : context.getString(R.string.network_name);
  }
  
  public static int getDensityDpi(Activity activity) {
    // Reads the density from the default display's metrics each time it is called.
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return metrics.densityDpi;
  }
  
  public static boolean isPhoneScreenPortrait(Activity activity) {
    // Uses the configuration orientation. Only when that is undefined does it compare display
    // width and height. Square and landscape both return false.
    int result = Configuration.ORIENTATION_LANDSCAPE;
    int orientation = activity.getResources().getConfiguration().orientation;
    Log.log("UIcommons: : isPhoneScreenPotrait: getConfiguration(): ", Integer.valueOf(orientation));
    if (orientation == Configuration.ORIENTATION_UNDEFINED) {
      // undefined orientation: derive it from the display size
      Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
      if (defaultDisplay.getWidth() == defaultDisplay.getHeight()) {
        result = Configuration.ORIENTATION_SQUARE;
      } else if (defaultDisplay.getWidth() < defaultDisplay.getHeight()) {
        result = Configuration.ORIENTATION_PORTRAIT;
      }
    } else {
      result = orientation;
    }
    return result == Configuration.ORIENTATION_PORTRAIT;
  }
  
  private static String getVideoUrl(Activity activity) {
    int densityDpi = getDensityDpi(activity);
    Log.log("UICommons: getVideoUrl: displayType=", Integer.valueOf(densityDpi));
    // Low and medium density count as not high density; the URL also depends on which call
    // features are enabled.
    boolean isHighDensity = densityDpi != DisplayMetrics.DENSITY_LOW && densityDpi != DisplayMetrics.DENSITY_MEDIUM;
    return UIController.getIntroVideoUrl(BeamApp.getConfig(), isHighDensity, isHDVoiceCallEnabled(), isVideoCallEnabled());
  }
  
  public static void playIntroVideo(final Activity activity) {
    // Plays the intro video in an external viewer only with a network, a connected client and
    // airplane mode off. With no network the user gets a message; a disconnected client or
    // airplane mode does nothing. Exceptions, including no viewer app, are logged and ignored.
    try {
      if (!UIController.isNetworkConnected(activity)) {
        Log.log("UICommons: playIntroVideo: 1");
        UIController.showMessage(activity.getString(R.string.dialog_info), activity.getString(R.string.beam_dialog_no_data_connectivity));
      } else if (OblafenController.isConnected() && !isAirplaneModeOn(activity)) {
        Log.log("UICommons: playIntroVideo: 3");
        String url = getVideoUrl(activity);
        Log.log("UICommons: playIntroVideo: url=", url);
        android.net.Uri uri = android.net.Uri.parse(url);
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        // On one device model listed in DeviceQuirks, a specific player component is named
        // explicitly.
        if (DeviceQuirks.cp5860eDevice.equals(android.os.Build.DEVICE)) {
          intent.setComponent(ComponentName.unflattenFromString("com.cooliris.media/com.cooliris.media.MovieView"));
        }
        activity.startActivity(intent);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public static void openChatWithNumber(Context pContext, String pNumber, String pContactName) {
    // Builds the chat URI from the raw number and name and starts the chat in a new task.
    ChatActivity.startChatNewTask(pContext, new Uri(pNumber, pContactName), -1);
  }
  
  public static void openChatById(Context pContext, String pContribId) {
    ChatActivity.startGroupChatNewTask(pContext, null, pContribId);
  }
  
  public static void sendCallBackToCallBroadcast(Context context, boolean startNewImm) {
    // Broadcasts the back-to-call action to any receiver registered for it.
    Intent i = new Intent("com.oblafen.service.mmtel.call.back.to.call");
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.sendBroadcast(i);
  }
  
  public static void openCallScreen(Context context, boolean startCallImmediately) {
    // With a foreground session, voice-only calls open the dialer screen and video calls reopen
    // the video screen for the session's remote URI. Without one, the first ongoing call of the
    // call group is pulled to this device and the dialer launched. notifyFinish runs in that
    // branch whether or not a call was pulled.
    MMtelSession fgCall = VoiceCallHandler.getInstance().getForegroundSession();
    if (fgCall == null) {
      // no foreground call: pull the first ongoing call, if any
      try {
        String[] onGoingCall = VoiceCallHandler.getCallManager().getCallGroupOngoingCalls();
        if (onGoingCall != null) {
          if (onGoingCall.length > 0) {
            VoiceCallHandler.getCallManager().pullCall(onGoingCall[0]);
            DialerInCallActivity.launchCall(context);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      UIController.notifyFinish();
    } else {
      if (fgCall.getVideoMediaType() == MMtelSession.MEDIA_NONE) {
        DialerInCallActivity.launchCallWithAlarm(context, startCallImmediately);
      } else {
        VideoCallActivity.showAndUnholdInNewTask(context, fgCall.getRemoteURI(), startCallImmediately);
      }
    }
  }
  
  public static void openCallScreenDefault(Context context) {
    openCallScreen(context, false);
  }
  
  public static String startTakePictureActivity(Activity activity, boolean callOngoing) {
    // Starts photo capture. It returns the output path when the camera app was told to write to
    // one, otherwise null. Listed devices, and in-call capture when the camera app is not allowed
    // in calls, use CameraCaptureActivity with result code 9977; the rest use the system capture
    // intent with 9988.
    String takePhotoFilePath = null;
    
    if ((DeviceQuirks.isHwm920Or931Device()) || (callOngoing && !(CameraSwitcher.isCameraAppEnabledInCall()))) {
      // use our own camera screen
      CameraCaptureActivity.launch(activity, callOngoing, 9977);
    } else {
      Intent intentImageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      
      Log.debug("PhotoCapture ", "UICommons: startTakePictureActivity: isUsingOutputExtraWhenTakingPhoto = ", Boolean.valueOf(isUsingOutputExtraWhenTakingPhoto()));
      
      // EXTRA_OUTPUT is set only where isUsingOutputExtraWhenTakingPhoto() holds. The path is also
      // stored in BeamApp's fileRoot field. If the file cannot be created, the intent is started
      // without an output and null is returned.
      if (isUsingOutputExtraWhenTakingPhoto()) {
        try {
          File file = createTakePhotoFile(activity);
          takePhotoFilePath = file.getAbsolutePath();
          BeamApp.getInstance().fileRoot = takePhotoFilePath;
          intentImageCapture.putExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(file));
          Log.debug("PhotoCapture ", "UICommons: startTakePictureActivity: takePhotoFilePath=", takePhotoFilePath);
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      activity.startActivityForResult(intentImageCapture, 9988);
    }
    return takePhotoFilePath;
  }
  
  private static boolean isUsingOutputExtraWhenTakingPhoto() {
    return DeviceQuirks.isIcsOrSonyJellyBean();
  }

  /** sets the passed windows params to -1 width , and 0 x */
  public static void setFullWidthWindow(Window window) {
    WindowManager.LayoutParams wmlp = window.getAttributes();
    wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
    wmlp.x = 0;
    window.setAttributes(wmlp);
  }

  /** parent activity or context can be passed to be able to pick an alternate activity, give null for default */
  public static void openFileInViewer(String path, String mimeType, Context explicitContext, boolean isSticker) {
    Log.log("UICommons: viewFileResolver: filepath=", path, " mimeType=", mimeType);
    
    // Without an explicit context the current activity is used.
    Context context = (explicitContext == null) ? UIController.getCurrentActivity() : explicitContext;
    
    // Tests run in order using substring matches on the MIME type. Images and multipart slides go
    // to the in-app photo viewer, and videos to the in-app player, only while the matching viewer
    // setting is on; otherwise they reach the system handler at the end.
    if (mimeType != null && mimeType.indexOf("image/") > -1 && SettingsChatFileShareActivity.isImageViewerEnabled(context)) {
      PhotoViewActivity.show(context, path, isSticker);
    } else if (mimeType != null && mimeType.indexOf("application/vnd.wap.multipart") > -1 && SettingsChatFileShareActivity.isImageViewerEnabled(context)) {
      // some devices deliver slide shows like this, show them as photos
      PhotoViewActivity.show(context, path, isSticker);
    } else if (mimeType != null && mimeType.indexOf("video/") > -1 && SettingsChatFileShareActivity.isVideoViewerEnabled(context)) {
      VideoPlayerActivity.start(context, path, isSticker);
    } else if (mimeType != null && mimeType.indexOf("text/x-vcard") > -1) {
      // parse the received vcard and show its content
      String vcfContent = VCardUtils.readVCard(context, android.net.Uri.parse(path));
      VCardViewActivity.openVCard(context, VCardUtils.parse(vcfContent));
    } else {
      
      // fall back to native handler
      try {
        // content: paths are passed as they are, and anything else is treated as a file path.
        // NEW_TASK lets the activity start from a non-activity context.
        android.net.Uri uri = path.startsWith("content:") ? android.net.Uri.parse(path) : android.net.Uri.fromFile(new File(path));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      } catch (Throwable t) {
        t.printStackTrace();
        // No handler, or any other failure, shows the not-supported toast.
        Toast.makeText(context, R.string.incoming_filetransfer_not_supported_title, Toast.LENGTH_LONG).show();
      }
    }
  }

	public static String getParticipantStatusText(Context context, RcsGroupChatParticipant participant) {
		String statusText = null;	
		
		// Only connectivityState 2 produces text; any other state, or a null participant, gives
		// null.
		if (participant != null && participant.connectivityState == 2) {
			statusText = context.getString(R.string.group_chat_participant_connected);							
		}
		return statusText;
	}
  
  /** uses the avatar wrapper to either set a preview or an icon & returns the wrapped object */
  public static AvatarWrapper buildFileTransferAvatar(Context context, HistoryEntry entry, int w, int h) {
    AvatarWrapper wrapper = new AvatarWrapper();
    
    try {
      // The code groups extraFlags this way: 5 and 6 count as failed, 4 as successful, and 1, 2, 3
      // and 7 as in progress. Successful, failed outgoing and in-progress outgoing transfers load
      // a thumbnail from the path in entry.content. Others use the stored preview looked up by
      // msgId.
      boolean failedOn = (entry.extraFlags == 6 || entry.extraFlags == 5);
      boolean isFailedOutgoing = (failedOn && entry.isOutgoing);
      boolean isSucessful = (entry.extraFlags == 4);
      boolean isTransmitting = (entry.extraFlags == 7
          || entry.extraFlags == 3
          || entry.extraFlags == 1 || entry.extraFlags == 2);
      
      boolean isTransmittingIncoming = (isTransmitting && !entry.isOutgoing);
      boolean isTransmittingOutgoing = (isTransmitting && entry.isOutgoing);
      
      Log.log("UIcommongs: setFIleTransefrWrapper  isTransmittingIncoming=", Boolean.valueOf(isTransmittingIncoming),
              " extra=", Integer.valueOf(entry.extraFlags),
              " isFailed=", Boolean.valueOf(failedOn),
              " isSucessful=", Boolean.valueOf(isSucessful),
              " isTransmitting=", Boolean.valueOf(isTransmitting));
      
      if (isSucessful || isFailedOutgoing || isTransmittingOutgoing) {
        // load the file transfer Thumbnail
        Log.log("UIcommongs: setFIleTransefrWrapper  1");
        Bitmap bitmap = UIController.loadMediaThumbnail(entry.content, w, h);
        setAvatarWrapperFromBitmap(wrapper, bitmap, entry);
        
      } else if (isTransmittingIncoming) {
        Log.log("UIcommongs: setFIleTransefrWrapper  2");
        Bitmap bitmap = getPreviewFiletransfer(entry.msgId);
        setAvatarWrapperFromBitmap(wrapper, bitmap, entry);
        
      } else {
        Log.log("UIcommongs: setFIleTransefrWrapper  3");
        Bitmap bitmap = getPreviewFiletransfer(entry.msgId);
        setAvatarWrapperFromBitmap(wrapper, bitmap, entry);
      }
    }
    catch (Throwable t) {
      // On any error the wrapper is returned as constructed, with no bitmap and no resource set.
      t.printStackTrace();
      
    }
    return wrapper;
  }
  
  /** handles the getting of the preview for the wrapped object */
  public static Bitmap getPreviewFiletransfer(String id) {
    Log.log("UIcommons: getPreviewFiletransfer :");
    Bitmap scaledBm = null;
    
    try {
      // keep this in try , it can throw exceptions if status of the ongoing transfer changes,
      
      FileTransferInfo info = OblafenController.getInstance().getFt2Service().getFileTransferInfo(id);
      
      Bitmap bitmap = null;
      // Thumb bytes from the live transfer are used first. Without them the thumbnail stored in
      // history for this id is used, which needs a current activity for its content resolver.
      if (info != null && info.thumb != null) {
        Log.log("UIcommongs: getPreviewFiletransfer : 1 thumb: ", info.thumb == null ? " null " : Integer.valueOf(info.thumb.length));
        bitmap = BitmapFactory.decodeByteArray(info.thumb, 0, info.thumb.length);
      } else {
        bitmap = HistoryHandler.getThumbnailBitmap(UIController.getCurrentActivity().getContentResolver(), id);
        Log.log("UIcommongs: getPreviewFiletransfer : 2 bitmap: ", bitmap == null ? " null " :bitmap);
      }
      if (bitmap != null) {
        Log.log("UIcommongs: getPreviewFiletransfer : load bitmap : ", bitmap == null ? " null " : Integer.valueOf(bitmap.getHeight()));
        // Scaled to 60 by 60, then padded by 5; the intermediate scaled bitmap is recycled only
        // after padBitmap has used it.
        Bitmap scaled = UIController.scaleBitmap(bitmap, 60, 60);
        scaledBm = StyleHelper.padBitmap(scaled, 5);
        UIController.recycleBitmap(scaled);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      scaledBm = null;
    }
    return scaledBm;
  }
  
  private static void setAvatarWrapperFromBitmap(AvatarWrapper wrapper, Bitmap bitmap, HistoryEntry entry) {
    // Type 5 with a resource is the same form setAvatarImage uses for default avatars; type 4
    // carries the bitmap.
    if (bitmap == null) {
      int drawableId = getFileTransferIconRes(entry);
      wrapper.type = 5;
      wrapper.resourceId = drawableId;
    } else {
      
      wrapper.type = 4;
      wrapper.bitmap = bitmap;
    }
  }
  
  private static int getFileTransferIconRes(HistoryEntry entry){
    Log.log("ChatTextView: getFileTransferIcon: file path: ", entry.content);
    
    // The MIME type comes from the path in entry.content: image and video get their own icons,
    // anything else the generic file icon.
    String mime = UIController.getMimeTypeFromPath(entry.content);
    int iconResId;
    
    // determine the resource id
    if (mime != null && mime.startsWith("image/")) {
      iconResId = R.drawable.icon_file_transferphoto;
    }
    else if (mime != null && mime.startsWith("video/")) {
      iconResId = R.drawable.icon_file_transfervideo;
    }
    else {
      iconResId = R.drawable.icon_file_transfer_file;
    }
    return iconResId;
  }
  
  /** returns a customized error message for the error code */
  public static String getFileTransferErrorMessage(int errorCode) {
    int resId;
    
    // Codes 1, 2, 5 and 6 read as cancelled, 3 and 4 as rejected, and 100 as out of space.
    // Anything else, including 0, gives the general error. getFileTransferErrorTitle uses the same
    // groups.
    if (errorCode == 1
        || errorCode == 2
        || errorCode == 6
        || errorCode == 5) {
      
      resId = R.string.incoming_filetransfer_cancelled_desc;
    }
    else if (errorCode == 3
        || errorCode == 4) {
      resId = R.string.incoming_filetransfer_rejected_desc;
    }
    else if (errorCode == 100) {
      resId = R.string.incoming_filetransfer_no_space_desc;
    }
    else {
      resId = R.string.file_transfer_error_general;
    }
    return UIController.getString(resId);
  }
  
  /** returns a title for the error message dialog based on the state of the history entry
   * 
   * @param context
   * @param entry
   * @return the title
   */
  public static String getFileTransferErrorTitle(Context context, HistoryEntry entry) {
    
    
    int errorCode = entry.errorCode;
    String title = null;
    Log.debug("UICommons: getFileTransferErrorTitle: errorCode=", Integer.valueOf(errorCode));
    
    if (errorCode == 1
        || errorCode == 2
        || errorCode == 6
        || errorCode == 5) {
      
      title = context.getString(R.string.file_transfer_error_canceled);
    }
    else if (errorCode == 3
        || errorCode == 4) {
      title = context.getString(R.string.file_transfer_error_declined);
    }
    else if (errorCode == 100) {
      title = context.getString(R.string.file_transfer_error_out_of_space);
    }
    else {      
      // Only the general case tells outgoing transfers from incoming ones.
      if (entry.isOutgoing) {
        title = context.getString(R.string.file_transfer_error_general_outgoing);
      } 
      else {
        title = context.getString(R.string.file_transfer_error_general);
      }
    }
    return title;
  }
  
  /** opens the received file if it exists, otherwise shows an error message */
  public static void openReceivedFile(Context context, String path, String mimeType) {
    
    try {
      // Existence is checked first, and content URIs always pass. A viewer failure shows a
      // can't-open message, while a missing file, or an exception from the check, shows
      // file-not-found.
      boolean fileExists = fileExists(path);
      
      if (fileExists) {
        try {
          openFileInViewer(path, mimeType, null, false);
          
        } catch (Throwable t) {
          Log.logStackTrace(t, "ChatTextView: no activity able to handle file: ", path);
          UIController.showMessage(context.getString(R.string.dialog_info), context.getString(R.string.chat_txtview_cant_open));
        }
      }
      else {
        Log.log("ChatTextView: can not find file: ", path);
        UIController.showMessage(context.getString(R.string.dialog_error), context.getString(R.string.chat_txtview_file_not_found));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      UIController.showMessage(context.getString(R.string.dialog_error), context.getString(R.string.chat_txtview_file_not_found));
    }
    
  }

  /** returns true if the file exists in the local file system; content uris are assumed to exist */
  private static boolean fileExists(final String rawPath) {
    if (rawPath.startsWith("content:")) {
      return true;
    }
    
    // The extension is lowercased before the check, so "IMG.JPG" is looked up on disk as
    // "IMG.jpg".
    String rawFilePath = lowercaseExtension(rawPath);
    final File file = new File(rawFilePath);
    return file.exists();
  }
  
  public static boolean isHDVoiceCallEnabled() {
    // HD voice needs a ready service, the config flag and a client. After that, either the
    // provisioned rcsIPVoiceCallAuth value or the client's beIPVoiceCallAuth value must be
    // something other than "0", so "2" enables it too. Null or empty provisioning counts as "0",
    // and a null client value counts as off.
    boolean result = false;
    AppSettings stackConf = BeamApp.getConfig();

    if (BeamApp.isServiceReady() && stackConf != null && stackConf.hdVoiceCallEnabled && OblafenController.hasClient()) {

      String omaCommcEnableVoIP = OblafenController.getInstance().getOmaAcsConfig("APPLICATION/SERVICES/rcsIPVoiceCallAuth", "0");

      if (omaCommcEnableVoIP == null || omaCommcEnableVoIP.length() == 0) {
        omaCommcEnableVoIP = "0";
      }

      boolean isRcsConfigEnabled = !omaCommcEnableVoIP.equals("0");

      String beVoiceCallAuth = OblafenController.getInstance().getConfig("beIPVoiceCallAuth");

      result = isRcsConfigEnabled || (beVoiceCallAuth != null && !"0".equals(beVoiceCallAuth));

      Log.log("UICommons: isHDVoiceCallEnabled: totalCommsEnableVoip=", omaCommcEnableVoIP, ", isRcsConfigEnabled=", Boolean.valueOf(isRcsConfigEnabled),
          ", beVoiceCallAuth=", beVoiceCallAuth);

    }
    Log.debug("UICommons: isHDVoiceCallEnabled: ", Boolean.valueOf(result), " BeamApp.isConnected=", Boolean.valueOf(BeamApp.isServiceReady()), ", stackConfig.isHDVoiceCallEnabled=",
        Boolean.valueOf(stackConf != null && stackConf.hdVoiceCallEnabled), ", OblafenController.isInitialized=", Boolean.valueOf(OblafenController.hasClient()));

    return result;
  }

  public static boolean isVoipCallAuthEnabled() {
    // Stricter than isHDVoiceCallEnabled: only the provisioned value "1" enables it, and
    // beIPVoiceCallAuth is not consulted.
    AppSettings stackConf = BeamApp.getConfig();
    boolean result = BeamApp.isServiceReady() && stackConf != null && stackConf.hdVoiceCallEnabled && OblafenController.hasClient();
    if(result){
      result = "1".equals(OblafenController.getInstance().getOmaAcsConfig("APPLICATION/SERVICES/rcsIPVoiceCallAuth", "0"));
    }
    return result;
  }
  
  /** Chat is configured on and the client is there to carry it. */
  public static boolean isImServiceEnabled() {
    AppSettings stackConf = BeamApp.getConfig();
    boolean enabled = stackConf != null && stackConf.chatEnabled && OblafenController.hasClient();
    Log.debug("UICommons: isImServiceEnabled: ", Boolean.valueOf(enabled));
    return enabled;
  }

  public static boolean isVideoCallEnabled() {   
    // Same two-source rule as isHDVoiceCallEnabled with the video keys, but without requiring the
    // service to be ready.
    boolean enabled = false;
    AppSettings stackConf = BeamApp.getConfig();
    if (stackConf != null) {
      enabled = stackConf.videoCallEnabled && OblafenController.hasClient();
      if (enabled) {
        String totalCommsEnableVideoIP = OblafenController.getInstance().getOmaAcsConfig("APPLICATION/SERVICES/rcsIPVideoCallAuth", "0");
        if (totalCommsEnableVideoIP == null || totalCommsEnableVideoIP.length() == 0) {
          totalCommsEnableVideoIP = "0";
        }

        boolean isRcsConfigEnabled = !totalCommsEnableVideoIP.equals("0");
        String beVideoCallAuth = OblafenController.getInstance().getConfig("beIPVideoCallAuth");
        enabled = isRcsConfigEnabled || (beVideoCallAuth != null && !"0".equals(beVideoCallAuth));
      }
    }
    Log.debug("UICommons: isVideoCallEnabled: ", Boolean.valueOf(enabled));
    return enabled;
  }
  
  /** 
   * Sends a vCard to each of the destinations.
   * @param destPhoneNumbers the list of destinations
   * @param vCard the vCard as string, or its file path when fileTransferFlag is true
   * @param fileTransferFlag if true, vCard is sent as it is; otherwise it is first written to a file
   * @return true if sending succeeded
   */
  public static boolean sendVcardToContacts(Context context, final String[] destPhoneNumbers, final String vCard, final boolean fileTransferFlag) {
    // Sends to each destination in order. The first failure stops the loop and returns false, but
    // sends already made stay sent. In string mode every destination gets a newly written vcard
    // file of its own.
    boolean result = true;
    try {
      for (String destPhoneNumber: destPhoneNumbers) {
        if (fileTransferFlag) {
          OblafenController.getInstance().sendFile(destPhoneNumber, vCard);
        } else {
          // save vCard to file.
          String tagPath = BeamApp.getInstance().getTag();
          // uniqueFileName chooses a name based on vcard.vcf in the tag directory, and the result
          // is joined straight onto tagPath.
          String vCardPath = tagPath + UIController.uniqueFileName(tagPath, "vcard.vcf");
          File vfile = new File(vCardPath);
          // The writer is closed in finally, so the text is flushed to disk before sendFile is
          // given the path.
          BufferedWriter output = new BufferedWriter(new FileWriter(vfile));
          try {
            output.write(vCard);
          } finally {
            output.close();
          }
          OblafenController.getInstance().sendFile(destPhoneNumber, vCardPath);
        }
      }
    }  catch (Exception ex) {
      ex.printStackTrace();
      result = false;
    }
    return result;
  }
  
  /**
   * Function to store vCard to file
   * 
   * @param vCard the vCard as string
   * @return filepath of vcard
   */
  public static String writeVcardToFile(final String vCard) {
    // Same file naming as sendVcardToContacts; any failure returns null.
    String filePath = null;
    try {
      // save vCard to file.
      String tagPath = BeamApp.getInstance().getTag();
      filePath = tagPath + UIController.uniqueFileName(tagPath, "vcard.vcf");
      File vfile = new File(filePath);
      BufferedWriter output = new BufferedWriter(new FileWriter(vfile));
      try {
        output.write(vCard);
      } finally {
        output.close();
      }
    } catch(Exception e) {
      filePath = null;
    }
    return filePath;
  }
  
  /**
   * It creates a file from Google Plus and Picasa Uri
   * @param context
   * @param fileUri
   * @return filePath
   */
  public static String createFileFromUri(Context context, android.net.Uri fileUri) {
    // Copies a shared content or web URI into the app's private temp directory and returns the
    // copy's path, reusing an existing copy with the same name. The name comes from the URI
    // string, cut after the last slash or from the first "http" depending on the authority prefix,
    // plus an extension from the reported MIME type. Failures are logged and rethrown unchecked as
    // a plain Exception.
    FileOutputStream fos = null;
    InputStream inStream = null;
    String filePath;
    try {
      try {
        
        String filename = fileUri.toString();
        try {
          if (fileUri.toString().startsWith("content://com.google.android.gallery3d")){
            filename = fileUri.toString().substring(fileUri.toString().lastIndexOf(File.separator)+1);  
          }
          else if (fileUri.toString().startsWith("content://com.google.android"))
          {
            // indexOf returns -1 when "http" is absent, and substring(-1) throws; the catch below
            // then keeps the whole URI string as the name.
            filename = fileUri.toString().substring(fileUri.toString().indexOf("http"));
          }
          else if(fileUri.toString().startsWith("content://com.sec.android"))
          {
            filename = fileUri.toString().substring(fileUri.toString().lastIndexOf(File.separator)+1);  
          }
        } catch (Exception ex) {
          filename = fileUri.toString();
        }
        
        String type=context.getContentResolver().getType(fileUri);
        
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        // video/mpeg4 is given the mp4 extension whatever MimeTypeMap returned.
        if (type != null && type.equals("video/mpeg4")) {
          extension = "mp4";
        }
        File tempDir = context.getDir("temp", Context.MODE_PRIVATE);
        filePath = tempDir
            + File.separator + filename + "." + extension;
        Log.log("UICommons: createFileFromGooglePlusAndPicasa: selected path = ", filePath);
        File f = new File(filePath);
        // The name comes from the URI and can contain ".." or slashes; the canonical-path check
        // rejects any path that would land outside the temp directory.
        if (!isInsideFolder(tempDir, f)) {
          throw new Exception();
        }
        
        // An existing file with this name is reused without copying; a null MIME type is an error
        // only when a copy is needed.
        if (!f.exists()) {
          if (type == null) {
            throw new Exception();
          }
          f.getParentFile().mkdirs();
          f.createNewFile();
          // URIs with these authority prefixes are opened through the content resolver; anything
          // else is opened as a URL.
          if (fileUri.toString().startsWith("content://com.google.android")
              || fileUri.toString()
              .startsWith("content://com.sec.android")) {
            inStream = context.getContentResolver().openInputStream(fileUri);
          }
          else {
            inStream = new URL(fileUri.toString()).openStream();
          }
          
          // Images are decoded through MediaStore from the URI and written again as PNG, where the
          // quality value has no effect.
          if (type.contains("image")){
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), fileUri);
            if (bitmap == null) {
              f.delete();
              throw new Exception();
            } else {
              fos = new FileOutputStream(filePath);
              bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            }
          }
          else if (type.contains("video")){
            // Videos are copied in 1 KB chunks until read returns 0 or less.
            fos = new FileOutputStream(f);
            int read = 0;
            final byte[] bytes = new byte[1024];

            if (inStream != null) {
              while ((read = inStream.read(bytes)) > 0) {
                fos.write(bytes, 0, read);
              }
            }
          }
          Log.log("UICommons: createFileFromGooglePlusAndPicasa: file copy to temp folder = ", filePath);
        }
        
      } catch (Exception ex) {
        Log.logStackTrace(ex, "UICommons: createFileFromGooglePlusAndPicasa: failed to handle selected file");
        // sneakyThrow lets a checked Exception escape a method that declares no throws clause.
        throw TimeFormatter.<RuntimeException>sneakyThrow(new Exception());
      }
    }
    finally {
      // the input stream is left open if closing the output stream fails
      try {
        if (fos != null) {
          fos.close();
        }
        if (inStream != null) {
          inStream.close();
        }
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
    }
    return filePath;
  }
  
  public static boolean isSmartCallEnabled() {
    // Needs a ready service and a client, plus the client config key set to exactly "1".
    boolean enabled = BeamApp.isServiceReady() && OblafenController.hasClient();
    if (enabled) {
      enabled = "1".equals(OblafenController.getInstance().getConfig("TotalComms.enableSmartCall"));
    }
    Log.debug("UICommons: isSmartCallEnabled: ", Boolean.valueOf(enabled));
    return enabled;
  }
  
  /**
   * Get the Video call status
   * 
   * @param ncUri the remote oblafen uri
   * @param mSession the call session, used for the hold and forward status
   */
  public static boolean isAddVideoEnabled(Uri ncUri, MMtelSession mSession) {
    boolean status = false;
    // Adding video requires the video feature, both arguments and this side's capability. The
    // remote side must be capable, or option checks must be off. Neither side may hold, the URI
    // must be valid and the call must not have privacy 1. Any false item disables it.
    if (ncUri != null && mSession != null && isVideoCallEnabled()) {
      boolean hold = mSession.isRemoteOnHold();
      boolean isMyselfVideoCapable = OblafenController.getInstance().hasServiceCap(24576);
      boolean callHold = VoiceCallHandler.getInstance().isOnHold(mSession);
      boolean isValidUri = Buddy.isValidUri(ncUri.getUri());
      boolean isForwardCall = mSession.getCallPrivacy() == 1;
      boolean isSupportMedia = isValidUri && !isForwardCall;
      // The non-short-circuit | always evaluates hasServiceCap, but the result equals that of ||.
      boolean isVideoCapable = OblafenController.getInstance().isOblafenOptionsOff()
          | ncUri.hasServiceCap(24576);
      
      status = isVideoCapable && !callHold && !hold 
          && isSupportMedia && isMyselfVideoCapable;
      Log.debug("UICommons: isAddVideoEnabled: hasVideoCap=", Boolean.valueOf(isVideoCapable), ", isCallOnHold=", Boolean.valueOf(callHold), 
          ", isMyselfVideoCapable=", Boolean.valueOf(isMyselfVideoCapable), ", isAddVideoEnabled=", Boolean.valueOf(status));
    }
    return status;
  }
  
  /**
   * To decide whether to offer video upgrade side for a particular uri
   * 
   * @param ncUri Oblafen uri
   * @return true if flag and uri capability allows
   */
  public static boolean isVideoUpgradeAllowed(Uri ncUri) {
    boolean status = false;
    // Unlike isAddVideoEnabled, call state plays no part: only the feature, this side's capability
    // and the freshly loaded remote capability count.
    if (isVideoCallEnabled()) {
      boolean isMyselfVideoCapable = OblafenController.getInstance().hasServiceCap(24576);
      // Capabilities are loaded into a copy built from the caller's uri, so ncUri itself is not
      // handed to loadServiceCaps.
      Uri ncLcsUri = new Uri(ncUri.getUri(), ncUri.displayName);
      ContactHelper.loadServiceCaps(ncLcsUri);
      boolean isOblafenOptionsOff = OblafenController.getInstance().isOblafenOptionsOff();
      boolean isVideoCapable = isOblafenOptionsOff | ncLcsUri.hasServiceCap(24576);
      status = isVideoCapable && isMyselfVideoCapable;
    }
    return status;
  }
  
  public static boolean isServiceAvailableForUri(Context context, String packageUri) {
    // Treats packageUri as a package name: true when the package manager knows it, false on
    // NameNotFoundException.
    boolean status = false;
    PackageManager pm = context.getPackageManager();
    try {
      if (pm.getApplicationInfo(packageUri, PackageManager.GET_META_DATA) != null) {
        status = true;
      }
    } catch (PackageManager.NameNotFoundException e) {
      status = false;
    }
    return status;
  }

  public static void openMessenger(final Activity activity, final String uid) {
    // Opens the user screen through the app's URI scheme; nothing is caught, so a missing app
    // throws ActivityNotFoundException to the caller.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    String uri = "fb-messenger://user/" + uid;
    intent.setData(android.net.Uri.parse(uri));
    activity.startActivity(intent);
  }

  public static void openTwitterProfile(final Activity activity, final String uid) {
    // Same pattern as openMessenger, with a screen_name query.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    String uri = "twitter://user?screen_name=" + uid;
    intent.setData(android.net.Uri.parse(uri));
    activity.startActivity(intent);
  }

  public static void openYahooIm(final Activity activity, final String uid)
  {
    // Uses ACTION_SENDTO with an imto: URI; a missing handler throws to the caller.
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    String uri = "imto://yahoo/" + uid;
    intent.setData(android.net.Uri.parse(uri));
    activity.startActivity(intent);
  }
  
  public static boolean isCoolVoiceEnabled() {
    // Needs both the config flag and the client's own setting; with no client the result is false.
    boolean enabled = false;
    AppSettings stackConf = BeamApp.getConfig();
    if (stackConf != null && stackConf.coolVoiceEnabled) {
      OblafenClient oblafenClient = OblafenController.getOblafenClient();
      if (oblafenClient != null) {
        enabled = oblafenClient.isCoolVoiceEnabled();
      }
    }
    return enabled;
  }
  
  /**
   * Start the app store for the specified app package.
   */
  public static void openStoreListing(final Activity activity, final String packageName) {
    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + packageName)));
    } catch (ActivityNotFoundException e) {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
        "http://play.google.com/store/apps/details?id=" + packageName)));
    }
  }
  
  public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
    // JPEG at quality 100; null in gives null out.
    if (bitmap == null) {
      return null;
    } else {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
      return baos.toByteArray();
    }
  }

  public static byte[] readAllBytes(java.io.InputStream is) throws IOException {
    int bytesread = 0;
    // available() only estimates what can be read without blocking, so the array starts at that
    // size (at least 1024) and doubles whenever it fills, until the end of the stream.
    byte[] content = new byte[Math.max(is.available(), 1024)];
    // The buffer doubles before a read once it is full. For example, a 1024-byte start reading
    // 3000 bytes grows to 2048, then 4096, and is trimmed to 3000 at the end.
    while (true) {
      if (bytesread == content.length) {
        content = Arrays.copyOf(content, content.length * 2);
      }
      int count = is.read(content, bytesread, content.length - bytesread);
      if (count < 0) {
        break;
      }
      bytesread += count;
    }
    content = Arrays.copyOf(content, bytesread);
    if (bytesread < content.length) {
      throw new IOException("Could not completely read file ");
    }
    is.close();
    return content;
  }
  
  public static byte[] readFileBytes(File fileToRead) throws IOException {
    // Sizes the buffer from File.length() and throws if the stream ends early, for example when
    // the file shrank during the read; the stream is closed in every case.
    InputStream in = new FileInputStream(fileToRead);
    try {
    
    int bytesread = 0;
    byte[] content = new byte[(int)fileToRead.length()];
    
    while (bytesread < content.length) {
      int count = in.read(content, bytesread, content.length - bytesread);
      if (count < 0) {
        break;
      }
      bytesread += count;
    }
    
    if (bytesread < content.length) {
      throw new IOException("Could not completely read file "
          + fileToRead.getName());
    }
    return content;
    } finally {
      in.close();
    }
  }
  
  public static boolean isWiFiCallingActive() {
    // Requires a config that supports Wi-Fi calling and a client that reports it enabled;
    // otherwise false.
    boolean result = false;
    AppSettings stackConf = BeamApp.getConfig();
    
    if (stackConf != null && stackConf.wifiCallingSupported) {
      OblafenClient oblafenClient = OblafenController.getOblafenClient();
      if (oblafenClient != null) {
        result = oblafenClient.isWiFiCallingEnabled();
      }
      Log.debug("UICommons: isWiFiCallingActive: ", Boolean.valueOf(result), " client = ", oblafenClient);
    }
    Log.debug("UICommons: isWiFiCallingActive: ", Boolean.valueOf(result));
    return result;
  }
  
  public static boolean isSignedIn() {
    // Signed in means a config exists and the client's connection state is 2.
    boolean result = false;
    AppSettings stackConf = BeamApp.getConfig();
    
    if (stackConf != null) {
      OblafenClient oblafenClient = OblafenController.getOblafenClient();
      if (oblafenClient != null) {
        if (oblafenClient.getConnectionState() == 2) {
          result = true;
        }
      }
    }
    Log.debug("UICommons: isSignedIn: ", Boolean.valueOf(result));
    return result;
  }
  
  public static boolean isNetworkAvailable(Context context) {
    // Available here means Wi-Fi calling is active and the client is signed in.
    return isWiFiCallingActive() && isSignedIn();
  }
  
  /**
   * Place a WI-FI or CS call 
   * @param uri remote uri to call
   * check dialing rules
   * place a wifi call
   * otherwise, place cs call explicitly
   */
  public static void placeWiFiOrCSCall(Context context, String uri) throws PortalErrorException, CallAlreadyActiveException {
    
    boolean placeCallOnWifi = false;

    // Wi-Fi is used only when Wi-Fi calling is active, the number is neither restricted to CS nor
    // an emergency number, and the client is signed in; otherwise the CS path with its own alerts
    // runs. For example, an emergency number goes to placeCallWithWifiCheck, which shows alert
    // type 5 when the client config key is "1".
    if (isWiFiCallingActive()) {
      
      String phoneNumber = new Uri(uri).getUsername();
      WiFiCallingDialingRules dialingRules = WiFiCallingDialingRules.getInstance(BeamApp.getConfig());
      boolean isRestrictedToCS = dialingRules.isPhoneNumberRestrictedToCS(phoneNumber);
      boolean isEmergencyNumber = dialingRules.isEmergencyPhoneNumber(phoneNumber);
      
      Log.debug("UICommons: placeWiFiOrCSCall: phoneNumber=", phoneNumber, ", isRestrictedToCS=", Boolean.valueOf(isRestrictedToCS),
          ", isEmergencyNumber=", Boolean.valueOf(isEmergencyNumber), ", dialingRules=", dialingRules.getClass().getName());
      
      placeCallOnWifi = !(isRestrictedToCS || isEmergencyNumber) && isNetworkAvailable(context);
    }
    
    Log.debug("UICommons: placeWiFiOrCSCall: remoteUri=", uri, ", placeCallOnWifi=", Boolean.valueOf(placeCallOnWifi));
    
    if (placeCallOnWifi) {
      // The Wi-Fi call opens the in-app dialer on the current activity, not on the passed context.
      DialerInCallActivity.show(UIController.getCurrentActivity(), uri, 1);
      
    } else {
      placeCallWithWifiCheck(context, new Uri(uri));
    }
  }
  
  public static boolean isRestrictedToCs(String phoneNumber) {
    // Both rule checks use the dialing-rules instance chosen by the app config.
    WiFiCallingDialingRules wiFiCallingDialingRules = WiFiCallingDialingRules.getInstance(BeamApp.getConfig());
    return wiFiCallingDialingRules.isPhoneNumberRestrictedToCS(phoneNumber);
  }
  
  public static boolean isEmergencyNumber(String phoneNumber) {
    WiFiCallingDialingRules wiFiCallingDialingRules = WiFiCallingDialingRules.getInstance(BeamApp.getConfig());
    return wiFiCallingDialingRules.isEmergencyPhoneNumber(phoneNumber);
  }
  
  /**
   * Adding 0.5 before truncating rounds to the nearest pixel: 1 dp at density 1.5 gives (int) 2.0
   * = 2, and 3 dp gives (int) 5.0 = 5.
   */
  public static int dpToPx(Context context, float aDp) {
    // Get the screen's density scale
    float scale = context.getResources().getDisplayMetrics().density;
    // Convert the dps to pixels, based on density scale
    return (int) (aDp * scale + 0.5f);
  }
  
  public static String getYahooId(Context context, Buddy buddy) {
    // Returns the buddy's id for this network only when the matching app package is installed; any
    // error gives null.
    try {
      if (buddy != null && buddy.socialNetworks != null) {
        String yahooId = (String) buddy.socialNetworks.get("yahoo");
        if (yahooId != null && isServiceAvailableForUri(context,
          "com.yahoo.mobile.client.android.im")) {
          return yahooId;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static String getTwitterId(Context context, Buddy buddy) {
    // Same rule as getYahooId, with this network's key and package.
    try {
      if (buddy != null && buddy.socialNetworks != null) {
        String twitterId = (String) buddy.socialNetworks.get("twitter");
        if (twitterId != null && isServiceAvailableForUri(context, "com.twitter.android")) {
          return twitterId;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static String getFacebookId(Context context, Buddy buddy) {
    // Same rule as getYahooId, with this network's key and package.
    try {
      if (buddy != null && buddy.socialNetworks != null) {
        String facebookId = (String) buddy.socialNetworks.get("facebook");
        if (facebookId != null && isServiceAvailableForUri(context,
          "com.facebook.orca")) {
          return facebookId;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static boolean isCallOnThisDevice(Context context, String remoteUri) {
    boolean isCallOnThisDevice = false;
    try {
      VoiceCallHandler.getInstance();
      // True only when the foreground call is with remoteUri and the screen density is low or
      // medium, the same densities for which refreshBackToCallBar leaves the bar untouched. Errors
      // give false.
      MMtelSession fgCall = VoiceCallHandler.getCallManager().getForegroundCall();
      isCallOnThisDevice = (fgCall != null) ? fgCall.getRemoteURI().equals(remoteUri) : isCallOnThisDevice;
      int densityType = context.getResources().getDisplayMetrics().densityDpi;
      isCallOnThisDevice = isCallOnThisDevice && (densityType == DisplayMetrics.DENSITY_MEDIUM || densityType == DisplayMetrics.DENSITY_LOW);
    } catch (Exception e) {
      e.printStackTrace();
      isCallOnThisDevice = false;
    }
    return isCallOnThisDevice;
  }
  
  public static boolean isNetworkConnectedCompat(Context context) {
    ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
    // A connecting network counts as connected; no active network gives false.
    return mNetworkInfo != null ? mNetworkInfo.isConnectedOrConnecting() : false;

  }
  
  public static boolean isOnWifi(Context context) {
    // Network type 1 from CallStateHelper is taken as Wi-Fi.
    int network = CallStateHelper.getNetworkType(context);
    return (network == 1);
  }
    
  public static boolean isSameNumber(Uri u1, Uri u2) {
    boolean res = false;
    // Both URIs must be non-null. User parts are compared after every "+1" is removed, so "+1234"
    // matches "234".
    if (u1.getUri() != null && u2.getUri() != null) {
      res = u1.getUsername().replace("+1", "").equals(u2.getUsername().replace("+1", ""));
    }
    return res;
  }
  
  public static boolean isAirplaneModeOn(Context context) {
    try {
      // Reads the global airplane setting; a missing setting counts as off.
      return Settings.System.getInt(context.getContentResolver(),
          Settings.System.AIRPLANE_MODE_ON) == 1;
    }
    catch (android.provider.Settings.SettingNotFoundException ex) {
      return false;
    }
  }
  
  public static String getDisplayName(Context context) {
    // The user's saved display name wins. Otherwise the name is resolved from the client's own
    // buddy record, with the unknown text as fallback.
    String displayName = PreferencesController.getPreference(context, "USER_PREF_DISPLAY_NAME", null);
    if (displayName == null || displayName.length() == 0) {
      Buddy myself = OblafenController.getInstance().getMyself();
      String unknownContactText = context.getString(R.string.contact_unknown);
      displayName = StyleHelper.resolveBuddyName(myself, null, unknownContactText);
    }
    return displayName;
  }
  
  public static void ensureConnected(Context activity) throws DataException {
    // Throws DataException when no network is connected; any context works as argument.
    boolean isConnected = UIController.isNetworkConnected(activity);
    if (!isConnected) {
      throw new DataException();
    }
  }
  
  public static int getDrawableIdForName(Context ctx, String drawableName, int defaultRes) {
    if (drawableName != null) {
      // returns resource handle or 0 if not found
      int resId = ctx.getResources().getIdentifier(drawableName, "drawable", "com.meldevo.beam");
      if (resId == 0) {
        Log.debug("UICommons: getDrawableForName: resource not found: ", drawableName);
        resId = defaultRes;
      }
      return resId;
    } else {
      return defaultRes;
    }
  }
  
  public static int getInboxMode() {
    // No SMS gives INBOX_MODE_NO_SMS, and SMS without the converged inbox gives
    // INBOX_MODE_NON_CONVERGED. With both on, a set client key decides: "1" means full
    // convergence, anything else non-converged. When it is unset, the messaging UX check decides,
    // given whether the fully-integrated default key is "1". The config must be non-null.
    int result = INBOX_MODE_SNS_CONVERGED_FULL;
    AppSettings config = BeamApp.getConfig();
    if (config.smsEnabled) {
      if (config.convergedInboxEnabled) {
        String configValue = null;
        boolean setACSdefault = true;
        if (OblafenController.getInstance() != null) {
          configValue = OblafenController.getInstance().getConfig("RCS_SMS_CONVERGED_INBOX");
          setACSdefault = "1".equals(OblafenController.getInstance().getConfig("RCS_FULLY_INTEGRATED_INBOX_AS_DEFAULT"));
        }
        if (configValue == null) {
          boolean isMessagingUxAllowed = OblafenController.isMessagingUxAllowed(setACSdefault);
          result = isMessagingUxAllowed ? INBOX_MODE_SNS_CONVERGED_FULL : INBOX_MODE_NON_CONVERGED;
        } else {
          result = "1".equals(configValue) ? INBOX_MODE_SNS_CONVERGED_FULL : INBOX_MODE_NON_CONVERGED;
        }
      } else {
        result = INBOX_MODE_NON_CONVERGED;
      }
    } else {
      result = INBOX_MODE_NO_SMS;
    }
    return result;
  }

  public static boolean isFtHttpInGroupChatEnabled() {
    // Needs the config flag and an online client, then either MSRP group chat or HTTP file
    // transfer; exceptions count as disabled.
    boolean isEnabled = false;
    try {
      isEnabled = BeamApp.getConfig().ftHttpInGroupChatEnabled && OblafenController.isOnline();
      if (isEnabled) {
        isEnabled = OblafenController.getInstance().isMsrpGcEnabled() || OblafenController.getInstance().getFt2Service().isFtHttpAvailable();
      }
    } catch (Exception e) {
      e.printStackTrace();
      isEnabled = false;
    }
    Log.debug("UICommons: isFtHttpInGroupChatEnabled: isEnabled=", Boolean.valueOf(isEnabled));
    return isEnabled;
  }
  
  public static File createTakePhotoFile(Context context) throws IOException {
    // The name follows IMG_ plus the time stamp, an underscore and a random part, with a .jpg
    // suffix. A null album directory makes createTempFile use the system temp directory.
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    File imageF = File.createTempFile("IMG_" + timeStamp + "_", ".jpg", getAlbumDir(context));
    Log.debug("PhotoCapture ", "UICommons: setupTakePhotoFile : imageF.getAbsolutePath() = ", imageF.getAbsolutePath());
    return imageF;
  }

  public static File getAlbumDir(Context context) {
    // Uses the app's sent folder when external storage is mounted and creates it if needed. It
    // returns null when the folder can neither be created nor found, or when storage is not
    // mounted.
    File storageDir = null;
    if ("mounted".equals(Environment.getExternalStorageState())) {
      storageDir = new File(BeamApp.getInstance().getSentFolder());
      if (storageDir != null) {
        if (!storageDir.mkdirs()) {
          if (!storageDir.exists()) {
            Log.log("UICommons: getAlbumDir: failed to create directory");
            return null;
          }
        }
      }
    } else {
      Log.log("UICommons: getAlbumDir: External storage is not mounted READ/WRITE.");
    }
    return storageDir;
  }

  public static Map getUidsWithCapsMap(Context context) {
    // Returns null while offline, which callers must tell apart from an empty map. Keys and values
    // are the same uid, so the map works as a set of the uids reported for capability value 2048.
    Map map = null;
    if (OblafenController.isOnline()) {
      map = new HashMap();
      try {
        String[] chatFeatureUids = OblafenController.getInstance().getBuddyListService()
            .getUidsWithCaps(2048);
        if (chatFeatureUids != null) {
          for (String uid : chatFeatureUids) {
            map.put(uid, uid);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return map;
  }
  
  
  public static String getFirstLocalUserUri() {
    // First of the client's local user URIs, or null when there are none; the client must exist.
    String providedMobSubUri = null;
    String[] identities = OblafenController.getOblafenClient().getLocalUserUris();
    if (identities != null && identities.length >= 1) {
      providedMobSubUri = identities[0];
    }
    return providedMobSubUri;
  }
  
  public static String getDevicePhoneNumber(Context context) {
    String phoneNumber = null;
    try {
      TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      phoneNumber = tMgr.getLine1Number();
      Log.log("UICommons: getDevicePhoneNumber : mPhoneNumber = ", phoneNumber);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return phoneNumber;
  }
  
  public static String getSecondLocalUserUri() {
    // Second local user URI, or null when the client has fewer than two.
    String providedMobSubUri = null;
    String[] identities = OblafenController.getOblafenClient().getLocalUserUris();
    if (identities != null && identities.length >= 2) {
      providedMobSubUri = identities[1];
    }
    return providedMobSubUri;
  }

  /** true when the uri is the address of a line of the current shared call appearance */
  public static boolean isSharedLineUri(String uri) {
    boolean found = false;
    try {
      android.aidl.oblafen.telephony.ISharedCallAppearance appearance =
          VoiceCallHandler.getCallManager().getBroadworksSca().getCurrentAppearance();
      // Case-insensitive exact comparison; any failure, such as no call manager, is logged and
      // gives false.
      if (uri != null && appearance != null && appearance.lines != null) {
        for (android.aidl.oblafen.telephony.IBroadworksLine line : appearance.lines) {
          if (uri.equalsIgnoreCase(line.uri)) {
            found = true;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return found;
  }

  /** true when the uri names the same user as a line of the current shared call appearance, in another form */
  public static boolean isSharedLineAlias(String uri) {
    boolean found = false;
    try {
      android.aidl.oblafen.telephony.ISharedCallAppearance appearance =
          VoiceCallHandler.getCallManager().getBroadworksSca().getCurrentAppearance();
      if (uri != null && appearance != null && appearance.lines != null) {
        for (android.aidl.oblafen.telephony.IBroadworksLine line : appearance.lines) {
          // Uses Uri.isSameUser instead of string equality, and lines without a URI are skipped.
          if (line.uri != null && Uri.isSameUser(uri, line.uri)) {
            found = true;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return found;
  }

  /**
   * Returns true if the session with the given id does not use the first (personal) identity.
   */
  public static boolean isSessionOnCorporateLine(String sessionId) {
    boolean isCall = true;
    try {
      // Compares only the user parts of the session's local URI and the first identity. Any error,
      // such as an unknown session id or an empty identity list, gives false.
      MMtelSession session = VoiceCallHandler.getCallManager().getSessionWithId(sessionId);
      String sessionLocalPhoneNumber = (new Uri(session.getLocalURI())).getUsername();
      String[] identities = OblafenController.getOblafenClient().getLocalUserUris();
      String personalPhoneUri = (new Uri(identities[0])).getUsername();
      Log.log("DailerTabFragment: isSessionOnCorporateLine: sessionId =", sessionId,
          " localPhoneSession =", sessionLocalPhoneNumber,
          " personalPhone =", personalPhoneUri,
          " identities[0] =", identities[0],
          " session.getLocalURI() =", session.getLocalURI());
      
      if (sessionLocalPhoneNumber.equals(personalPhoneUri)) {
        isCall = false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      isCall = false;
    }
    return isCall;
  }
  
  public static boolean isPersonalIdentity(String sessionUri) {
    boolean isPersonalIdentity = true;
    // Can be true only in multi-identity configs with at least two identities, and only when the
    // URI's user part matches the first identity; everything else is false.
    if (CustomerVariations.isMultiIdentity(BeamApp.getConfig())) {
      String[] identities = OblafenController.getOblafenClient().getLocalUserUris();
      if (identities != null && identities.length > 1) {
        String personalPhoneNumber = (new Uri(identities[0])).getUsername();
        String identityPhoneNumber = (new Uri(sessionUri)).getUsername();
        Log.log("UICommons: isPersonalIdentity: identities[0] =", identities[0], " identity =", sessionUri, " personalNumber =", personalPhoneNumber, " identityNumber =", identityPhoneNumber);
        isPersonalIdentity = personalPhoneNumber.equals(identityPhoneNumber);
      } else {
        isPersonalIdentity = false;
      }
    } else {
      isPersonalIdentity = false;
    }
    return isPersonalIdentity;
  }
  
  public static boolean isCorporateIdentity(String sessionUri) {
    boolean isPersonalIdentity = true;
    // Mirrors isPersonalIdentity, comparing against the second identity instead of the first.
    if (CustomerVariations.isMultiIdentity(BeamApp.getConfig())) {
      String[] identities = OblafenController.getOblafenClient().getLocalUserUris();
      if (identities != null && identities.length > 1) {
        String personalPhoneNumber = (new Uri(identities[1])).getUsername();
        String identityPhoneNumber = (new Uri(sessionUri)).getUsername();
        Log.log("UICommons: isCorporateIdentity: identities[0] =", identities[0], " identity =", sessionUri, " corporateNumber =", personalPhoneNumber, " identityNumber =", identityPhoneNumber);
        isPersonalIdentity = personalPhoneNumber.equals(identityPhoneNumber);
      } else {
        isPersonalIdentity = false;
      }
    } else {
      isPersonalIdentity = false;
    }
    return isPersonalIdentity;
  }

  /**
   * Prefix that marks sticker files by name.
   */
  private static String stickerFlag = "sticker";

  public static boolean isStickerEntry(HistoryEntry historyEntry) {
    // Only file-transfer entries with a non-empty path qualify, and the test is on the file name
    // alone: "/x/sticker_12.png" is a sticker, "/x/mysticker.png" is not. Any exception gives
    // false.
    boolean isSticker = false;
    try {
      if (historyEntry != null && !TextUtils.isEmpty(historyEntry.content)
          && historyEntry.type == HistoryEntry.TYPE_FILE_TRANSFER) {
        String fileName = new File(historyEntry.content).getName();
        if (!TextUtils.isEmpty(fileName) && fileName.startsWith(stickerFlag)) {
          isSticker = true;
        }
        Log.log("UICommons: isStickerFT: isSticker = ", Boolean.valueOf(isSticker),
            " fileName =", fileName,
            " fileName.startsWith(STICKER_FLAG) =", Boolean.valueOf(fileName.startsWith(stickerFlag)));
      }
      Log.log("UICommons: isStickerFT: isSticker = ", Boolean.valueOf(isSticker),
          " entry.content =", historyEntry.content,
          " entry.msgType =", Integer.valueOf(historyEntry.type),
          " entry.extra = ", Integer.valueOf(historyEntry.extraFlags));
    } catch (Exception e) {
      e.printStackTrace();      
    }
    return isSticker;
  }

  public static boolean isStickerTransfer(FileTransferInfo ftInfo) {
    // Same prefix test, on the transfer's file name.
    boolean isSticker = false;
    try {
      if (ftInfo != null && !TextUtils.isEmpty(ftInfo.filename)) {
          if (!TextUtils.isEmpty(ftInfo.filename) && ftInfo.filename.startsWith(stickerFlag)) {
            isSticker = true;
          }
        Log.log("UICommons: isStickerFT: isSticker = ", Boolean.valueOf(isSticker),
            " fileName =", ftInfo.filename,
            " info.filename.startsWith(STICKER_FLAG) =", Boolean.valueOf(ftInfo.filename.startsWith(stickerFlag)));
      }
      Log.log("UICommons: isStickerFT: isSticker = ", Boolean.valueOf(isSticker),
          " info.filepath =", ftInfo.filepath,
          " info.state = ", Integer.valueOf(ftInfo.state));
    } catch (Exception e) {
      e.printStackTrace();      
    }
    return isSticker;
  }

  public static boolean isHiddenSticker(HistoryEntry historyEntry) {
    // A sticker entry with extraFlags 4 or 9 counts as hidden.
    return isStickerEntry(historyEntry)
        && (historyEntry.extraFlags == 4 || historyEntry.extraFlags == 9);
  }

  /** removes incoming sticker entries that are not hidden stickers */
  public static ArrayList filterOutStickers(ArrayList historyLog) {
    // Iterating backwards means removing index i does not shift entries still to visit.
    // Non-stickers, hidden stickers and outgoing stickers are kept, so an incoming sticker with
    // extraFlags 7 is removed.
    for (int i = historyLog.size() - 1; i >= 0; i--) {
      HistoryEntry entry = (HistoryEntry) historyLog.get(i);
      if (isStickerEntry(entry)) {
        if (!isHiddenSticker(entry) &&
            !(isStickerEntry(entry) && entry.isOutgoing)) {
          Log.log("UICommons: filterOutSticker:  removed from the list entry.content =", entry.content,
              " entry.extra =", Integer.valueOf(entry.extraFlags),
              " entry.msgType =", Integer.valueOf(entry.type));
          historyLog.remove(i);
        }
      }
    }
    return historyLog;
  }
  
  public static void openChatScreen(Context context, Uri uri, int chatMode) {
    // Full convergence opens the chat in SNS mode with the preferred chatMode; the other modes
    // ignore chatMode.
    int inboxMode = getInboxMode();
    
    Log.debug("UICommons: openChatScreen: inboxMode=", Integer.valueOf(inboxMode), ", preferredChatMode=", Integer.valueOf(chatMode));
    
    if (inboxMode == INBOX_MODE_SNS_CONVERGED_FULL) {
      ChatActivity.startChatForSns(context, uri, chatMode);

    } else {
      ChatActivity.startChat(context, uri);
    }
  }
  
  public static boolean isRestrictedModeOff() {
    // If the config cannot be read, the exception leaves the result false, so restricted mode
    // counts as on.
    boolean isFlagOff = false;  
    try {
      AppSettings config = BeamApp.getConfig();
      isFlagOff = !config.restrictedMode;
    } catch (Exception e) {
      e.printStackTrace();  
    }
    return isFlagOff;  
  }
  
  public static String getLicenseUrl(Context context) {
    String licenseUrl = null;
    if (OblafenController.isOnline()) {
      licenseUrl = OblafenController.getInstance().getConfig("license.url");
    }
    if (licenseUrl == null) {
      licenseUrl = context.getResources().getString(R.string.license_url);
    }
    if (TextUtils.isEmpty(licenseUrl)) {
      licenseUrl = null;
    }
    else {
      if (!licenseUrl.startsWith("http://") && !licenseUrl.startsWith("https://")) {
        licenseUrl = "http://" + licenseUrl;
      }
    }
    
    return licenseUrl;
    
  }
  
  /** File types that are neither sent nor accepted: installable programs and scripts. */
  private static final String[] BLOCKED_EXTENSIONS = { "apk", "exe", "com", "bat", "cmd", "scr", "msi", "jar", "vbs", "js" };

  /**
   * Whether the file's extension is one of the blocked types, ignoring case; a name without an
   * extension is not blocked.
   */
  public static boolean isBlockedExtension(String path) {
    // A dot before the last slash belongs to a directory, so "a.b/c" has no extension. "c.APK" is
    // blocked, while "c." gives an empty extension, which is not blocked.
    if (path == null) {
      return false;
    }
    int dot = path.lastIndexOf('.');
    if (dot < 0 || dot < path.lastIndexOf('/')) {
      return false;
    }
    String extension = path.substring(dot + 1);
    for (String blocked : BLOCKED_EXTENSIONS) {
      if (blocked.equalsIgnoreCase(extension)) {
        return true;
      }
    }
    return false;
  }

  public static Object[] concatArrays(Object[] array1, Object[] array2) {
    // A null first array returns the second as is, and a null second returns the first. Otherwise
    // a new array of the first array's component type holds both in order, so joining a String[]
    // with an Integer[] throws ArrayStoreException.
    Object[] result;
    if (array1 == null) {
      result = array2;
    } else if (array1 != null && array2 != null) {
      int array1OriginalLength = array1.length;
      int array2Length = array2.length;
      @SuppressWarnings("unchecked")
      Object[] arrays = (Object[]) Array.newInstance(array1.getClass().getComponentType(), array1OriginalLength + array2Length);
      System.arraycopy(array1, 0, arrays, 0, array1OriginalLength);
      System.arraycopy(array2, 0, arrays, array1OriginalLength, array2Length);
      result = arrays;
    } else {
      result = array1;
    }
    return result;
  }
  
  public static int getThemeColor(Context pContext, int pAttrResId) {
    // Resolves the theme attribute, then reads the same attribute from the style it resolved to;
    // if no colour is found there the result is white. The TypedArray is recycled before
    // returning.
    TypedValue result = new TypedValue();
    Context context = pContext;
    Resources.Theme theme = context.getTheme();
    theme.resolveAttribute(pAttrResId, result, true);
    
    int[] attrsArray = { pAttrResId };
    
    TypedArray typedArray = context.obtainStyledAttributes(result.data, attrsArray);
    int color = typedArray.getColor(0, Color.WHITE);
    typedArray.recycle();
    return color;
  }
  
  public static Bitmap tintBitmapWithColor(Bitmap pIcon, int pColor) {
    // Returns a new ARGB bitmap of the icon's size, filled with the colour and with the icon drawn
    // on top, so the colour shows through transparent parts. The input bitmap is not changed.
    Bitmap tIcon = Bitmap.createBitmap(pIcon.getWidth(), pIcon.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas myCanvas = new Canvas(tIcon);
    myCanvas.drawColor(pColor);
    myCanvas.drawBitmap(pIcon, 0, 0, null);
    return tIcon;
  }
  
  public static void showIncomingFloatingWindow(Context context, boolean isLoadingBar, NetworkMode pCallStatusText, String callerId) {
    // true shows the incoming window with the status and caller id; false hides it.
    if (isLoadingBar) {
      FloatingIncomingEnrichedWindow.showWindow(context, pCallStatusText, callerId);
    } else {
      FloatingIncomingEnrichedWindow.hideWindow(context);
    }
  }
  
  public static void showIncallFloatingWindow(Context context, boolean isLoadingBar, NetworkMode pCallStatusText, String callerId) {
    // Same switch for the in-call window.
    if (isLoadingBar) {
      FloatingIncallEnrichedWindow.showWindow(context, pCallStatusText, callerId);
    } else {
      FloatingIncallEnrichedWindow.hideWindow(context);
    }
  }
  
  /** returns true if the file lies below the given folder once the paths are resolved */
  private static boolean isInsideFolder(File folder, File file) throws IOException {
    String base = folder.getCanonicalPath();
    String path = file.getCanonicalPath();
    // A separator is added before the prefix test, so a sibling such as "temp2" is not taken as
    // inside "temp".
    return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
  }
  
  /** rethrows a checked exception without declaring it */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The generic cast is erased, so the checked exception is thrown unchanged without a throws
    // clause; the RuntimeException return type lets callers write throw before the call.
    throw (T) thrown;
  }

  /**
   * @return true if the package of the given name is installed on the device
   */
  public static boolean isAppInstalled(Context context, String packageName) {
    try {
      // Flags 0 asks for no extra package details; only whether the lookup throws matters.
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * @return true unless blocking is turned off in the configuration (the block entries are
   * offered only then)
   */
  public static boolean isBbFlagOff() {
    AppSettings settings = BeamApp.getConfig();
    // A missing config counts as blocking not disabled.
    return settings == null || !settings.callBlockingDisabled;
  }

  /**
   * Starts sharing live video with the remote party.
   */
  public static void shareVideoFile(Context context, String remoteUri, int mode) {
    // Passes false as the last argument, as openVideoShareWithUri does, with no orientation check.
    VideoShareActivity.launchWithUri(context, remoteUri, mode, false);
  }
}
