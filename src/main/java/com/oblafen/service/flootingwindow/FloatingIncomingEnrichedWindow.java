/*
 * Shows a floating window for an incoming call, placed at y 0 when the keyguard is locked and at
 * the bottom of the screen otherwise. showWindow sends the phone number and mode with request code
 * 3; onReceiveData stores them, records the keyguard state and shows window 5, while hideWindow's
 * request code 2 hides the window and releases the locks. When the view is built,
 * createAndAttachView disables the keyguard and holds a screen wake lock if the screen is locked,
 * looks up the contact for the number, fills in name, phone and avatar, and posts an enriched call
 * info refresh. releaseLocks undoes the keyguard and wake lock changes on hide and in onDestroy.
 */
package com.oblafen.service.flootingwindow;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.tool.ImageDiskLoader;
import com.meldevo.utils.Log;
import com.meldevo.utils.NetworkMode;
import com.meldevo.utils.StyleHelper;

import oblafen.Uri;

public final class FloatingIncomingEnrichedWindow extends StandOutWindow {

  /**
   * Returned by onBind to every client that binds to this service.
   */
  private final IBinder binder = new IncomingWindowBinder(this);

  /**
   * Set from each request bundle's EXTRA_PHONE value and read when the view is built by
   * loadContact and displayInfo.
   */
  String phoneNumber;

  Contact contactInfo;

  // default mode
  private NetworkMode callMode = null;

  // default state
  private boolean keyguardLocked;

  /**
   * Created once and reused. It is disabled in createAndAttachView when the screen is locked and
   * re-enabled in releaseLocks.
   */
  private KeyguardLock keyguardLock;

  /**
   * Created once and reused. It is acquired only while the screen is locked and released in
   * releaseLocks.
   */
  private WakeLock wakeLock;

  boolean initialized;

  private Bundle pendingData;

  ImageDiskLoader avatarLoader;

  private ImageView avatar;

  ImageView imageCall;

  private TextView phoneText;

  private TextView nameText;

  TextView priorityText;

  RelativeLayout locationArea;

  TextView locationText;

  private ImageView closeView;

  RelativeLayout subjectArea;

  TextView subjectText;

  Handler handler;

  /**
   * The mode's ordinal and the phone number travel in the bundle that onReceiveData unpacks. mode
   * must be non-null.
   */
  public static void showWindow(Context context, NetworkMode mode, String phone) {
    Log.debug("FloatingIncomingEnrichedWindow", ": show");
    Bundle data = new Bundle();
    data.putInt("com.meldevo.beam.EXTRA_MODE", mode.ordinal());
    data.putString("com.meldevo.beam.EXTRA_PHONE", phone);

    Class<? extends StandOutWindow> cls = FloatingIncomingEnrichedWindow.class;
    StandOutWindow.sendData(context, cls, DISREGARD_ID, 3, //
              data, null, DISREGARD_ID);
  }

  /**
   * Request code 2 hides window 5 and releases the locks; no bundle is sent.
   */
  public static void hideWindow(Context context) {
    Log.debug("FloatingIncomingEnrichedWindow", ": hide");
    Class<? extends StandOutWindow> cls = FloatingIncomingEnrichedWindow.class;
    StandOutWindow.sendData(context, cls, 5, 2, //
              null, null, DISREGARD_ID);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log.debug("FloatingIncomingEnrichedWindow", ": onCreate");
  }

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

  @SuppressLint("InlinedApi")
  @Override
  public void createAndAttachView(final int id, final FrameLayout frame) {
    Log.debug("FloatingIncomingEnrichedWindow", ": createAndAttachView ");
    // The handler is created here, so refreshCallInfo at the end of this method has something to
    // post to.
    initialized = false;

    this.handler = new Handler();

    // unlock the screen when the keyguard is shown
    KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    // The wake lock turns the screen on when acquired and keeps it on briefly after release. The
    // isHeld check stops a rebuilt view from acquiring it a second time.
    if (km.inKeyguardRestrictedInputMode()) {
      Log.debug("FloatingIncomingEnrichedWindow", ": Unlock Screen");
      if (keyguardLock == null) {
        keyguardLock = km.newKeyguardLock("MyKeyguardLock");
      }
      keyguardLock.disableKeyguard();

      PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
      if (wakeLock == null) {
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                  | PowerManager.ACQUIRE_CAUSES_WAKEUP
                  | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
      }
      if (!wakeLock.isHeld()) {
        wakeLock.acquire();
      }
    }

    LayoutInflater inflater = LayoutInflater.from(this);
    View view = inflater.inflate(R.layout.floating_incoming_enriched, frame, true);

    bindViews(view);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    // loadContact must run before displayInfo, because displayInfo reads contactInfo.
    loadContact();
    displayInfo();

    refreshCallInfo();
  }

  /**
   * The subject, location, priority and call image views start hidden here.
   */
  private void bindViews(View view) {
    this.avatarLoader = ImageDiskLoader.getInstance(this, FloatingIncomingEnrichedWindow.class.getSimpleName(),
              400);

    subjectArea = (RelativeLayout) view.findViewById(R.id.subject_area);
    locationArea = (RelativeLayout) view.findViewById(R.id.location_area);
    priorityText = (TextView) view.findViewById(R.id.priority);
    imageCall = (ImageView) view.findViewById(R.id.image_call);
    subjectText = (TextView) view.findViewById(R.id.subject);
    nameText = (TextView) view.findViewById(R.id.name);
    phoneText = (TextView) view.findViewById(R.id.phone);
    avatar = (ImageView) view.findViewById(R.id.avatar);
    locationText = (TextView) view.findViewById(R.id.location);
    closeView = (ImageView) view.findViewById(R.id.closeView);

    closeView.setOnClickListener(new IncomingWindowClickListener(this));

    subjectArea.setVisibility(View.GONE);
    locationArea.setVisibility(View.GONE);
    priorityText.setVisibility(View.GONE);
    imageCall.setVisibility(View.GONE);
  }

  /**
   * With no phone number, contactInfo keeps whatever value it already had.
   */
  private void loadContact() {
    Log.debug("FloatingIncomingEnrichedWindow", ": initialize");

    // retrieve contact
    if (this.phoneNumber != null) {
      // The number is turned into a SIP uri for the lookup. A failing lookup is logged and
      // clears contactInfo.
      try {
        ContentResolver resolver = getContentResolver();
        String sipUri = ContactHelper.formatToSipUri(this.phoneNumber);
        Uri remoteUri = new Uri(sipUri);

        this.contactInfo = ContactHelper.getContactByUri(resolver, remoteUri);
      } catch (RuntimeException e) {
        e.printStackTrace();
        this.contactInfo = null;
      }
    }
  }

  /**
   * A missing or unknown contact shows the number, with its country code stripped, as the name and
   * hides the phone line. A known contact shows its display name with the number underneath. The
   * avatar is hidden whenever no bitmap is available.
   */
  private void displayInfo() {
    String displayPhone = StyleHelper.stripCountryCode(this.phoneNumber);
    String displayName;
    boolean phoneTextVisibility;

    if (this.contactInfo == null || this.contactInfo.isUnknown) {
      displayName = displayPhone;
      phoneTextVisibility = false;
    } else {
      displayName = this.contactInfo.displayName;
      phoneTextVisibility = true;
    }

    this.nameText.setText(displayName);

    if (phoneTextVisibility) {
      this.phoneText.setText(displayPhone);
    } else {
      this.phoneText.setVisibility(View.GONE);
    }
    Bitmap avatarBitmap = this.contactInfo == null ? null
              : UIController.getContactRecordAvatar(this.contactInfo, 4);
    if (avatarBitmap == null) {
      this.avatar.setVisibility(View.GONE);
    } else {
      this.avatar.setImageBitmap(avatarBitmap);
      this.avatar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Full-width, wrap-content-height window: at y 0 while the keyguard is locked, otherwise
   * anchored at the bottom.
   */
  @Override
  public StandOutLayoutParams getParams(final int id, final FloatingWindowView window) {
    if (this.keyguardLocked) {
      return new StandOutLayoutParams(this, id, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
    }
    return new StandOutLayoutParams(this, id, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, StandOutLayoutParams.BOTTOM);
  }

  @Override
  public int getFlags(int id) {
    return super.getFlags(id)
 | StandOutFlags.FLAG_DECORATION_MOVE | StandOutFlags.FLAG_BODY_TOUCHABLE_FALSE
              | StandOutFlags.FLAG_REQUEST_FOCUS;
  }

  /**
   * A null bundle keeps the earlier number and mode. The mode ordinal indexes
   * NetworkMode.values(), so a bundle without EXTRA_MODE gives index 0, and an out-of-range value
   * throws.
   */
  @Override
  public void onReceiveData(int id, int requestCode, Bundle data,
            Class<? extends StandOutWindow> fromCls, int fromId) {

    Log.debug("FloatingIncomingEnrichedWindow", ": onReceiveData ");

    if (data != null) {
      phoneNumber = data.getString("com.meldevo.beam.EXTRA_PHONE");
      int modeIndex = data.getInt("com.meldevo.beam.EXTRA_MODE");
      callMode = NetworkMode.values()[modeIndex];
    }

    final KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    if (km.inKeyguardRestrictedInputMode()) {
      keyguardLocked = true;
    } else {
      keyguardLocked = false;
    }

    switch (requestCode) {

    case 1:
      close(5);
      break;

    // Hiding also releases the keyguard and wake locks; closing through case 1 does not release
    // them here.
    case 2:
      hide(5);
      releaseLocks();
      break;

    case 3:
      pendingData = data;
      show(5);
      break;
    }

  }

  /**
   * A focus change on window 5 that the system did not cause closes the window and reports false.
   * Every other change goes to the base handling.
   */
  @Override
  public boolean onFocusChange(int id, FloatingWindowView window, boolean fromSystem) {
    boolean isValid;

    if (id == 5 && !fromSystem) {
      close(5);
      isValid = false;
    } else {
      isValid = super.onFocusChange(id, window, fromSystem);
    }
    return isValid;
  }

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
   * The locks are released before the base teardown runs.
   */
  @Override
  public void onDestroy() {
    releaseLocks();
    super.onDestroy();
  }

  /** The call's window is gone: the keyguard comes back and the screen may go off again. */
  private void releaseLocks() {
    if (keyguardLock != null) {
      keyguardLock.reenableKeyguard();
    }
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
  }

  /**
   * The refresh is posted rather than run inline, so it runs after createAndAttachView returns.
   */
  private void refreshCallInfo() {
    Log.debug("FloatingIncomingEnrichedWindow", " refreshEnrichedCallInfo:");
    EnrichedCallInfoRefresher callRunnable = new EnrichedCallInfoRefresher(this);

    this.handler.post(callRunnable);
  }

}
