/*
 * Shows a floating in-call menu window that reacts to data requests: showWindow sends request code
 * 3 and hideWindow sends request code 2, and onReceiveData turns these into show or hide of window
 * 6 (request code 1 closes it). When the window's view is built, bindViews wires the menu buttons
 * to onClick, and refreshIcons marks the sketch buttons whose feature already has an ongoing
 * session, found through getOngoingSessionId. onClick reopens an ongoing session, starts an
 * outgoing one for the current call, broadcasts a game session request, opens chat or starts
 * video, and then collapses the menu through hideIfVisible. The extend button flips the visible
 * flag and fades the container. A session listener is registered in onCreate and removed in
 * onDestroy.
 */
package com.oblafen.service.flootingwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.R;
import com.meldevo.beam.SketchImageActivity;
import com.meldevo.beam.SketchImageOutgoingActivity;
import com.meldevo.beam.SketchMapActivity;
import com.meldevo.beam.SketchMapOutgoingActivity;
import com.meldevo.beam.SketchSharedActivity;
import com.meldevo.beam.SketchSharedOutgoingActivity;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.VideoCallActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CallSession;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.NetworkMode;

import oblafen.Uri;
import oblafen.buddylist.BuddyListService;
import oblafen.session.SessionInfo;
import oblafen.session.SessionServiceListener;

public final class FloatingIncallEnrichedWindow extends StandOutWindow
          implements View.OnClickListener {

  /**
   * Returned by onBind to every client that binds to this service.
   */
  private final IBinder binder = new IncallWindowBinder(this);

  /**
   * One instance is kept so that the listener removed in onDestroy is the same one added in
   * onCreate.
   */
  private final SessionServiceListener sessionListener = new SessionUpdateListener(this);

  /**
   * Whether the expanded menu is showing. It is reset to false each time the view is built and
   * flipped by toggleVisibility; hideIfVisible reads it to decide whether to collapse.
   */
  private boolean visible = false;

  private boolean videoEnabled;

  /**
   * Set by scheduleUpdate. While it is non-null, further scheduleUpdate calls post nothing, so at
   * most one delayed update is queued from there.
   */
  Runnable pendingRunnable = null;

  /**
   * Bundle of the latest show request, stored by onReceiveData just before show(6).
   */
  private Bundle pendingData;

  private View menuArea;

  private TextView overlayAddVideoArea;

  private TextView overlayChatButton;

  private TextView fileShareButton;

  private ImageView extendButton;

  private TextView sketchSharedButton;

  private TextView sketchMapButton;

  private TextView sketchImageButton;

  private TextView gameSharedButton;

  /**
   * Created in onCreate. scheduleUpdate posts to it, so scheduleUpdate needs onCreate to have run
   * first.
   */
  private Handler handler;

  // default mode
  private final NetworkMode callMode = null;

  /**
   * View that toggleVisibility fades in and out.
   */
  RelativeLayout container;

  /**
   * Horizontal window offset in pixels, computed by getParams as the display width minus
   * sideMargin converted to pixels.
   */
  int xPosition;

  /**
   * In dp, converted through dpToPx; at density 2.0 it becomes 100 px.
   */
  static int sideMargin = 50;

  static int expandedWidth = 250;

  /**
   * Stores the mode's ordinal and the given string in a bundle and sends it with request code 3.
   * mode must be non-null, because its ordinal is read.
   */
  public static void showWindow(Context context, NetworkMode mode, String string) {
    Log.debug("FloatingIncallEnrichedWindow", ": show");
    Bundle data = new Bundle();
    data.putInt("com.meldevo.beam.EXTRA_MODE", mode.ordinal());
    data.putString("com.meldevo.beam.EXTRA_END", string);

    Class<? extends StandOutWindow> cls = FloatingIncallEnrichedWindow.class;
    StandOutWindow.sendData(context, cls, DISREGARD_ID, 3, //
              data, null, DISREGARD_ID);
  }

  /**
   * No bundle is sent; request code 2 only hides window 6.
   */
  public static void hideWindow(Context context) {
    Log.debug("FloatingIncallEnrichedWindow", ": hide");
    Class<? extends StandOutWindow> cls = FloatingIncallEnrichedWindow.class;
    StandOutWindow.sendData(context, cls, 6, 2, //
              null, null, DISREGARD_ID);
  }

  /**
   * The Handler is created before the listener registration, so it exists even if that
   * registration throws. Any failure is printed and swallowed, so the service still starts.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    Log.debug("FloatingIncallEnrichedWindow", ": onCreate");
    try {
      this.handler = new Handler();
      OblafenController.getInstance().getSessionService()
                .addSessionServiceListener(this.sessionListener);
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
  }

  /**
   * A failing listener removal is printed and does not stop teardown, which has already run
   * through super.onDestroy().
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.debug("FloatingIncallEnrichedWindow", ": onDestroy");
    try {
      OblafenController.getInstance().getSessionService()
                .removeSessionServiceListener(this.sessionListener);
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Returns the title that identifies this window type to the user.
   *
   * @return Title string
   */
  @Override
  public String getAppName() {
    return getString(R.string.app_name);
  }

  /**
   * Returns the resource id of the application icon.
   *
   * @return Resource id of a drawable
   */
  @Override
  public int getAppIcon() {
    return R.drawable.icon_app_big;
  }

  /**
   * Inflates the layout into the frame, wires the buttons and sets the still-active markers.
   * visible starts false, so the first tap on the extend button takes the first branch of
   * toggleVisibility.
   */
  @SuppressLint("InlinedApi")
  @Override
  public void createAndAttachView(final int id, final FrameLayout frame) {
    Log.debug("FloatingIncallEnrichedWindow", ": createAndAttachView ");
    visible = false;

    LayoutInflater inflater = LayoutInflater.from(this);
    View view = inflater.inflate(R.layout.floating_incall_enriched, frame, true);

    bindViews(view);

    refreshView();

    // Hardware layers exist from API 11 (HONEYCOMB); older devices skip this call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
  }

  /**
   * findViewById results are used without null checks, so the layout must contain each of these
   * ids.
   */
  private void bindViews(View view) {
    extendButton = (ImageView) view.findViewById(R.id.extend_btn);

    menuArea = view.findViewById(R.id.menu_area);

    extendButton.setOnClickListener(this);

    sketchMapButton = (TextView) view.findViewById(R.id.sketch_map_btn);
    sketchMapButton.setOnClickListener(this);
    sketchSharedButton = (TextView) view.findViewById(R.id.sketch_shared_btn);
    sketchSharedButton.setOnClickListener(this);
    gameSharedButton = (TextView) view.findViewById(R.id.game_shared_btn);
    gameSharedButton.setOnClickListener(this);

    // With game sharing off in the config, both the game button and its separator are removed from
    // the layout.
    if (!BeamApp.getConfig().gameSharingEnabled) {
      view.findViewById(R.id.sep_file_game).setVisibility(View.GONE);
      gameSharedButton.setVisibility(View.GONE);
    }

    fileShareButton = (TextView) view.findViewById(R.id.file_share_btn);
    fileShareButton.setOnClickListener(this);
    sketchImageButton = (TextView) view.findViewById(R.id.sketch_image_btn);
    sketchImageButton.setOnClickListener(this);
    overlayAddVideoArea = (TextView) view.findViewById(R.id.overlay_add_video_area);
    overlayAddVideoArea.setOnClickListener(this);
    overlayChatButton = (TextView) view.findViewById(R.id.overlay_chat_button);
    overlayChatButton.setOnClickListener(this);

    container = (RelativeLayout) view.findViewById(R.id.container);
  }

  // Icons to enrich with display infos
  private void refreshView() {
    refreshIcons();
  }

  /**
   * Each sketch button keeps its own left icon and gets the still-active icon as its right
   * drawable only when getOngoingSessionId returns a non-empty id for its feature tag; 0 removes
   * it. The null checks let this run before bindViews without failing.
   */
  final void refreshIcons() {
    final int stillActiveIcon = R.drawable.icon_still_active;
    // Each of the three lookups scans the ongoing sessions again from the start.
    boolean isOngoingSketchSharedSession = TextUtils.isEmpty(getOngoingSessionId("application/vnd.summit.sketch.share")) ? false : true;
    boolean isOngoingSketchMapSession = TextUtils.isEmpty(getOngoingSessionId("application/vnd.summit.sketch.map")) ? false : true;
    boolean isOngoingSketchImageSession = TextUtils.isEmpty(getOngoingSessionId("application/vnd.summit.sketch.image")) ? false : true;

    Log.debug("FloatingIncallEnrichedWindow", " displayInfos: isOngoingSketchSharedSession = ",
              isOngoingSketchSharedSession, ", isOngoingSketchMapSession = ", isOngoingSketchMapSession,
              ", isOngoingSketchImageSession = ", isOngoingSketchImageSession);
    if (sketchSharedButton != null) {
      // For example, with a matching whiteboard session the right drawable is the still-active
      // icon; with none it is 0, which clears any earlier marker.
      int stillActiveResId = isOngoingSketchSharedSession ? stillActiveIcon : 0;
      sketchSharedButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_whiteboard, 0, stillActiveResId, 0);
    }
    if (sketchMapButton != null) {
      int stillActiveResId = isOngoingSketchMapSession ? stillActiveIcon : 0;
      sketchMapButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_location_enriched, 0, stillActiveResId, 0);
    }
    if (sketchImageButton != null) {
      int stillActiveResId = isOngoingSketchImageSession ? stillActiveIcon : 0;
      sketchImageButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_slideshow, 0, stillActiveResId, 0);
    }
  }

  /**
   * Gives the window wrap-content width and full height, placed sideMargin dp in from the right
   * edge. For example, a display 1080 px wide at density 2.0 gives xPosition 1080 − 100 = 980.
   */
  @Override
  public StandOutLayoutParams getParams(final int id, final FloatingWindowView window) {
    xPosition = this.windowManager.getDefaultDisplay().getWidth() - dpToPx(sideMargin);
    return new StandOutLayoutParams(this, id, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, xPosition, 0);
  }

  /**
   * Adds FLAG_BODY_TOUCHABLE_FALSE to the base flags; onTouchBody likewise consumes no touches.
   */
  @Override
  public int getFlags(int id) {
    return super.getFlags(id) | StandOutFlags.FLAG_BODY_TOUCHABLE_FALSE;
  }

  /**
   * Request code 3 stores the bundle and shows window 6, code 2 hides it, code 1 closes it, and
   * other codes do nothing. Each case targets window 6 whatever id is passed.
   */
  @Override
  public void onReceiveData(int id, int requestCode, Bundle data,
            Class<? extends StandOutWindow> fromCls, int fromId) {

    Log.debug("FloatingIncallEnrichedWindow", ": onReceiveData ");

    switch (requestCode) {

    case 1:
      close(6);
      break;

    case 2:
      hide(6);
      break;

    case 3:
      pendingData = data;
      show(6);
      break;
    }

  }

  /**
   * A focus change on window 6 that the system did not cause closes the window and reports false.
   * Every other change goes to the base handling.
   */
  @Override
  public boolean onFocusChange(int id, FloatingWindowView window, boolean fromSystem) {
    boolean isValid;

    if (id == 6 && !fromSystem) {
      close(6);
      isValid = false;
    } else {
      isValid = super.onFocusChange(id, window, fromSystem);
    }
    return isValid;
  }

  /**
   * Returning false leaves body touches unconsumed.
   */
  @Override
  public boolean onTouchBody(final int id, final FloatingWindowView window, final View view,
            final MotionEvent event) {
    return false;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return this.binder;
  }

  /**
   * Both branches start a 300 ms decelerating fade-out of the container and pass a 300 ms fade-in
   * to the fade-out's listener. The flag flips as soon as the animation starts, not when it ends,
   * so a quick second tap already sees the new value.
   */
  private void toggleVisibility() {
    Log.debug("FloatingIncallEnrichedWindow", " toggle: mIsVisible = ", this.visible);
    if (!this.visible) {
      AlphaAnimation animationShowOnly = new AlphaAnimation(0.0F, 1.0F);
      animationShowOnly.setDuration(300);
      animationShowOnly.setInterpolator(new DecelerateInterpolator());
      animationShowOnly.setAnimationListener(new ShowOnStartListener(this));

      final AlphaAnimation animationOut = new AlphaAnimation(1.0F, 0.0F);
      animationOut.setDuration(300);
      animationOut.setInterpolator(new DecelerateInterpolator());
      animationOut.setAnimationListener(new FadeOutEndListener(this, animationShowOnly));

      this.container.startAnimation(animationOut);
    } else {
      AlphaAnimation animationIn = new AlphaAnimation(0.0F, 1.0F);
      animationIn.setDuration(300);
      animationIn.setInterpolator(new DecelerateInterpolator());
      animationIn.setAnimationListener(new ShowOnStartListener(this));

      final AlphaAnimation animationOut = new AlphaAnimation(1.0F, 0.0F);
      animationOut.setDuration(300);
      animationOut.setInterpolator(new DecelerateInterpolator());
      animationOut.setAnimationListener(new DoubleFadeListener(this, animationOut, animationIn));

      this.container.startAnimation(animationOut);
    }
    this.visible = !this.visible;
  }

  /**
   * Every branch except the extend button ends with hideIfVisible, so the menu collapses after an
   * action.
   */
  @Override
  public void onClick(View v) {
    int id = v.getId();
    Log.debug("FloatingIncallEnrichedWindow", " onClick: id = ", id);

    switch (id) {

    case R.id.overlay_add_video_area:
      startVideoCall();
      hideIfVisible();
      break;
    case R.id.overlay_chat_button:
      try {
        // If looking up the current call throws, the error is caught and printed. The chat is not
        // opened, but the menu still collapses.
        CallSession session = BeamApp.getSessionManager().getCurrentCall();
        ChatActivity.startChatNewTask(getApplicationContext(), session.uri, -1);
      } catch (Throwable t) {
        t.printStackTrace();
      }
      hideIfVisible();
      break;

    case R.id.extend_btn:
      toggleVisibility();
      break;

    // An ongoing map session that includes this call is reopened by its id. Otherwise an outgoing
    // one is started for the current call's URI. FLAG_ACTIVITY_NEW_TASK is required because
    // startActivity is called from a service context.
    case R.id.sketch_map_btn:
      String locationSessionId = getOngoingSessionId("application/vnd.summit.sketch.map");
      if (!TextUtils.isEmpty(locationSessionId)) {
        Intent mapIntent = SketchMapActivity.createIntent(this, locationSessionId);
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mapIntent);
      } else {
        Intent mapIntent = SketchMapOutgoingActivity.createIntent(this, BeamApp.getSessionManager().getCurrentCall().uri.getUri());
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mapIntent);
      }
      hideIfVisible();
      break;
    case R.id.file_share_btn:
      try {
        CallSession session = BeamApp.getSessionManager().getCurrentCall();
        ChatActivity.startChatEnriched(getApplicationContext(), session.uri, -1);
      } catch (Throwable t) {
        t.printStackTrace();
      }
      hideIfVisible();
      break;
    // Same pattern as the map button, using the image feature tag.
    case R.id.sketch_image_btn:
      String sketchImageActivity = getOngoingSessionId("application/vnd.summit.sketch.image");
      if (!TextUtils.isEmpty(sketchImageActivity)) {
        Intent sketchImageIntent = SketchImageActivity.createIntent(this, sketchImageActivity);
        sketchImageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(sketchImageIntent);
      } else {
      Intent sketchImageIntent = SketchImageOutgoingActivity.createIntent(this, BeamApp.getSessionManager().getCurrentCall().uri.getUri());
      sketchImageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(sketchImageIntent);
    }
      hideIfVisible();
      break;
    // Same pattern as the map button, using the whiteboard feature tag.
    case R.id.sketch_shared_btn:
      String whiteboardSessionId = getOngoingSessionId("application/vnd.summit.sketch.share");
      if (!TextUtils.isEmpty(whiteboardSessionId)) {
        Intent whiteboardIntent = SketchSharedActivity.createIntent(this, whiteboardSessionId);
        whiteboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(whiteboardIntent);
      } else {
        Intent whiteboardIntent = SketchSharedOutgoingActivity.createIntent(this, BeamApp.getSessionManager().getCurrentCall().uri.getUri());
        whiteboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(whiteboardIntent);
      }
      hideIfVisible();
      break;
    // Instead of starting an activity, this sends a session-creation broadcast. Its extras hold
    // the feature tag, the local user as initiator and the current call's URI as the only
    // participant, and they are wrapped under the key "Bundle".
    case R.id.game_shared_btn:
      final CallSession session = BeamApp.getSessionManager().getCurrentCall();
      String initiator = OblafenController.getInstance().getLocalUserUri();
      Bundle extras = new Bundle();
      extras.putString("featureTag", "application/gltron");
      extras.putString("initiator", initiator);
      String uriString = session.uri.getUri();
      String[] participants = new String[]{uriString};
      extras.putStringArray("participants", participants);
      Intent sharedIntent = new Intent();
      sharedIntent.setAction("com.oblafen.service.session.CREATE");
      sharedIntent.setType("application/gltron");
      sharedIntent.putExtra("Bundle", extras);
      sendBroadcast(sharedIntent);
      hideIfVisible();
      break;
    }
  }

  private void startVideoCall() {
    Uri remoteUri = null;
    // launch share video
    Uri currentSessionUri = BeamApp.getSessionManager().getCurrentCall().uri;
    // If loading service caps throws, the error is printed and remoteUri stays null.
    try {
      BuddyListService buddyService = OblafenController.getInstance().getBuddyListService();

      buddyService.loadServiceCaps(currentSessionUri);
      remoteUri = buddyService.getMyselfUri();
    } catch (Throwable t) {
      t.printStackTrace();
    }
    currentSessionUri.hasServiceCap(24576);
    if (remoteUri != null) {
      remoteUri.hasServiceCap(24576);
    }
    this.videoEnabled = false;
    if (videoEnabled) {
      try {
        VideoCallActivity.showAndCreateSession(getApplicationContext(), currentSessionUri.getUri(), 1, true);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else {
      // On a video-capable device, an active call opens the incoming video share screen; otherwise
      // a video share is opened toward the current call's URI. Without video capability, a toast
      // is shown instead.
      if (OblafenController.getInstance().isVideoCapable()) {
        boolean isVideoShareOngoing = OblafenController.getInstance().isCallActive();
        Log.info("DialerNativeOverlayController: onClick: isVideoShareOngoing=", isVideoShareOngoing);
        if (isVideoShareOngoing) {
          TimeFormatter.openIncomingVideoShare(getApplicationContext(), 0);
        } else {
          TimeFormatter.openVideoShareWithUri(getApplicationContext(), currentSessionUri.getUri(), 0);
        }
      } else {
        BeamDialog.showSendingVideoShareDisabledToast(getApplicationContext());
      }
    }
  }

  /**
   * Only collapses the menu; when it is already hidden, nothing animates.
   */
  private void hideIfVisible() {
    if (visible) {
      toggleVisibility();
    }
  }

  /**
   * Scales by display density and adds 0.5 before the int cast, so the result rounds to the
   * nearest pixel. For example, 50 dp at density 2.625 gives 131.25 + 0.5 = 131.75, which becomes
   * 131.
   */
  final int dpToPx(int dp) {
    float density = this.getResources().getDisplayMetrics().density;
    return (int) (dp * density + 0.5F);
  }

  /**
   * Returns the id of the first ongoing session that has the given feature tag and in which the
   * current call's URI is either the originator or a participant; otherwise it returns null. The
   * originator match is case-sensitive, while the participant match ignores case. With no current
   * call, or if anything in the scan throws, the result is null.
   */
  private String getOngoingSessionId(String featureTag) {
    String result = null;
    try {
      CallSession session = BeamApp.getSessionManager().getCurrentCall();
      if (session != null) {
        String selfUri = session.uri.getUri();
        String[] sessionIds = OblafenController.getInstance()
                  .getSessionService().getOngoingSession();
        Log.debug("FloatingIncallEnrichedWindow", " getOngoingSessionId: sessionIds = ",
                  (sessionIds == null) ? null : TextUtils.join(", ", sessionIds));
        for (String sessionId : sessionIds) {
          SessionInfo sessionInfo = OblafenController
                    .getInstance().getSessionService()
                    .getSessionInfo(sessionId);
          boolean hasParticipant = false;
          if (sessionInfo != null) {
            if (sessionInfo.originatorUri.equals(selfUri)) {
              hasParticipant = true;
            } else {
              for (String p : sessionInfo.participants) {
                if (p.equalsIgnoreCase(selfUri)) {
                  hasParticipant = true;
                  break;
                }
              }
            }
          }
          // sessionInfo is non-null here, because hasParticipant is only set inside the null
          // check.
          if (hasParticipant) {
            if (sessionInfo.featureTag.equals(featureTag)) {
              result = sessionId;
              break;
            }
          }
        }
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
    return result;
  }

  /**
   * Posts one WindowResetRunnable to run after 1000 ms. While pendingRunnable is non-null, further
   * calls post nothing.
   */
  final void scheduleUpdate() {
    if (this.pendingRunnable == null) {
      this.pendingRunnable = new WindowResetRunnable(this);

      this.handler.postDelayed(this.pendingRunnable, 1000L);
    }
  }

}
