/*
 * Static UI helpers that keep the foreground activity, its handler and the application context in
 * shared fields, which most other methods read to get a Context, post dialogs or toasts, or judge
 * whether the app is in the foreground. Avatar bitmaps are the largest part: photos come from the
 * contacts provider, a per-size file cache, bundled stub resources or the avatar service, then are
 * scaled, centre-cropped and clipped into circles or rounded rectangles. Those steps read the
 * size, corner-radius and default-id tables with one sizeIndex, so the matching setters must run
 * before any avatar call, and many helpers recycle the bitmap they are given. The rest wraps
 * platform services for audio routing, vibration, keyguard, connectivity, telephony, MediaStore
 * queries, component enabling and image resizing for transfer, and forwards call events to one
 * registered listener.
 */
package com.meldevo.portal.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.Display;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblafen.service.flootingwindow.BackToCallWindow;
import com.oblafen.service.flootingwindow.FloatingChatWindow;
import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.DialerNativeOverlayActivity;
import com.meldevo.beam.EnrichedCallIncomingActivity;
import com.meldevo.beam.IncomingFileTransferActivity;
import com.meldevo.beam.IncomingSecondaryCallActivity;
import com.meldevo.beam.IncomingVoiceCallActivity;
import com.meldevo.beam.OutTheBoxActivity;
import com.meldevo.beam.R;
import com.meldevo.beam.SettingsChatFileShareActivity;
import com.meldevo.beam.VideoCallActivity;
import com.meldevo.beam.VideoOfferActivity;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.receiver.NetworkStateReceiver;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.mms.SignInChecker;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.ActivityCallbacks;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.service.mms.Message;
import com.meldevo.utils.Log;
import oblafen.config.AppSettings;
import oblafen.device.DeviceQuirks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import oblafen.buddylist.Buddy;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatParticipant;
import oblafen.chat.RcsGroupChatService;
import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;
import oblafen.mmtel.MMtelSession;
import oblafen.voicemail.Videocast;

/**
 * This class helps on Activities awareness logic. 
 * Static calls here must only handle UI logic.
 */
public class UIController {

	/**
	 * The activity last passed to setCurrentActivity. Null means no activity is showing, and
	 * setCurrentActivity reads a change between null and non-null as a move to the background or
	 * foreground. Avatar loaders fall back to appContext while it is null.
	 */
	private static volatile Activity currentActivity;
	/**
	 * Handler registered with the current activity. getUiHandler returns mainHandler while this is
	 * null, so posting works only if at least one of the two has been set.
	 */
	private static volatile Handler uiHandler;
	private static Handler mainHandler;
	/**
	 * Application context set by setAppContext. It is the last resort for context lookups here,
	 * and vibrate, getString, isAirplaneModeOn and loadBitmapFromUri depend on it directly.
	 */
	private static Context appContext;
	/**
	 * Corner radii in pixels, one per size slot. makeAvatarForSize reads it with a sizeIndex and
	 * clipRoundedCorners with a cornerIndex, so with these four defaults both indexes must stay
	 * within 0 to 3. setCornerRadii replaces the whole array.
	 */
	private static float[] cornerRadii = new float[] {13f, 21f, 24f, 53f};
	/**
	 * Corner style shared by clipRoundedCorners and makeAvatarBitmap; see the radius arrays built
	 * there for what each value does.
	 */
	private static int cornerMode = 2;
	/**
	 * Default avatar drawable ids, indexed by sizeIndex. It stays null until setDefaultAvatarIds
	 * runs, and getDefaultAvatarId reads it with no null check.
	 */
	private static int[] defaultAvatarIds;
	/**
	 * Keyguard lock taken by unlockScreen. Non-null means this class has disabled the keyguard,
	 * and releaseScreenLock must reenable it.
	 */
	private static KeyguardManager.KeyguardLock screenLock;
	/**
	 * Avatar pixel sizes per sizeIndex, set together through setAvatarSizes. Every resize, crop
	 * and scaled-decode helper here reads both arrays with the same index.
	 */
	public static int[] avatarHeights;
	public static int[] avatarWidths;
	private static int avatarCount;
	private static int[] cachedIds;
	private static int badgeCount;
	public static int pendingCount;
	private static int unreadCount;
	private static int recordCount;
	/**
	 * The single listener that every notify method forwards to; each forward is skipped while it
	 * is null.
	 */
	private static CallEventListener callEventListener;
	/**
	 * Directory prefix for cached avatar files. avatarCachePath appends a file name straight after
	 * it, so it needs a trailing separator. While it is null no cache path is built and the file
	 * cache is skipped.
	 */
	private static String avatarCacheDir;
	/**
	 * Raw list of NamedCount items, each a text to match and a drawable id, used by getRichText.
	 * addIconSpans re-sorts it with NameLengthComparator after each addition.
	 */
	private static ArrayList iconSpans;
	private static int borderWidth;
	/**
	 * Resource ids for the bundled stub avatars, picked by loadStubAvatar from the number at the
	 * end of a stub id. With the empty defaults, every numbered stub id is left with resource id
	 * -1.
	 */
	public static int myselfAvatarRes;
	public static int[] maleAvatarResIds = {};
	public static int[] femaleAvatarResIds = {};
	private static NetworkStateReceiver networkReceiver = null;
	/**
	 * Confirmation ids currently being handled. The synchronized add, check and remove methods
	 * keep it free of duplicates, so it acts as a small set.
	 */
	private static List enduserConfirmationIds = new ArrayList();
	/**
	 * One-shot request that setCurrentActivity consumes on the next move to the foreground. It
	 * starts the emergencies screen and then resets the flag.
	 */
	private static boolean showOutTheBox = false;
	
	
    /**
     * Arms or clears the one-shot out-of-the-box screen for the next foreground transition.
     */
    public static void setOutTheBox(boolean showOutTheBox) {
		UIController.showOutTheBox = showOutTheBox;
	}

	/** set when the app hands an emergency number to the platform dialer */
	private static boolean emergencyCallActive = false;

	public static void setEmergencyCallActive(boolean active) {
		emergencyCallActive = active;
	}


    /**
     * Clears any reference to avoid memory leak
     *
     */
    public static void clearState() {
        // References are dropped first. The listener then gets one last onStart before it is
        // released, and any keyguard lock is reenabled. After this, getAppContext and getUiHandler
        // return null until the setters run again, so helpers that need the stored context fail or
        // return nothing.
        currentActivity = null;
        uiHandler = null;
        mainHandler = null;
        appContext = null;
        if(callEventListener != null) {
            callEventListener.onStart();
            callEventListener = null;
        }
        releaseScreenLock();
        System.gc();
    }
	
	/**
	 * Enables or disables the passed component.
	 * 
	 * @param context
	 * @param component
	 * @param isEnabled
	 */
	public static void setComponentEnabled(Context context, ComponentName component, boolean isEnabled) {
		// The state is always ENABLED or DISABLED and never DEFAULT, so after this call the value
		// in the manifest no longer decides whether the component is enabled.
		int s = isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		Log.i("UIController: setBadgeIntent: component=", component, ", isEnabled=", isEnabled);
		// DONT_KILL_APP keeps the running process alive while the package manager applies the
		// change.
		context.getPackageManager().setComponentEnabledSetting(
				component,   
				s, 
				PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * 
	 * @param context
	 * @param isEnabled for icon's badge visibility
	 */
	public static void setVoiceCallBadgeEnabled(Context context, boolean isEnabled) {
		Log.d("setVoiceCallBageIntent component[" + context.getPackageName() + ".VoiceCallActivityAlias] activation to :" + isEnabled);
		// The alias is named by a fixed class string inside this package. setComponentEnabled
		// applies the state without killing the app.
		ComponentName component = new ComponentName(
				context.getPackageName(), "com.meldevo.beam.CallActivityAlias");
		setComponentEnabled(context, component, isEnabled);
	}
	
	
	/**
	 * 
	 * @param context
	 * @param isEnabled for icon's badge visibility
	 */
	public static void setSmsBadgeEnabled(Context context, boolean isEnabled) {
		ComponentName component = new ComponentName(
				context.getPackageName(), "com.meldevo.beam.SMSActivityAlias");
		setComponentEnabled(context, component, isEnabled);
	}
	
	
	/*
     * Sets enabled or disabled for default SMS app entry points
     */
    public static void setDefaultSmsAppFeature(Context context, boolean isEnabled) {
		Log.i("UIController: setDefaultSmsAppFeature: isEnabled=", isEnabled);
		ComponentName component;
		// Each service and receiver in the SMS/MMS transaction set gets the same state, one call
		// per component, in this order, so the SMS entry points are switched together.
		component = new ComponentName(context.getPackageName(), "com.meldevo.mms.transaction.TransactionService");
		setComponentEnabled(context, component, isEnabled);
		component = new ComponentName(context.getPackageName(), "com.meldevo.mms.transaction.SmsReceiverService");
		setComponentEnabled(context, component, isEnabled);
		component = new ComponentName(context.getPackageName(), "com.meldevo.mms.transaction.PushReceiver");
		setComponentEnabled(context, component, isEnabled);
		component = new ComponentName(context.getPackageName(), "com.meldevo.mms.transaction.MmsPushOutboxMessages");
		setComponentEnabled(context, component, isEnabled);
		component = new ComponentName(context.getPackageName(), "com.meldevo.mms.transaction.MmsSystemEventReceiver");
		setComponentEnabled(context, component, isEnabled);
		component = new ComponentName(context.getPackageName(), "com.meldevo.mms.transaction.PrivilegedSmsReceiver");
		setComponentEnabled(context, component, isEnabled);
		component = new ComponentName(context.getPackageName(), "com.meldevo.mms.transaction.SmsReceiver");
		setComponentEnabled(context, component, isEnabled);
		component = new ComponentName(context.getPackageName(), "com.meldevo.mms.transaction.MessageStatusReceiver");
		setComponentEnabled(context, component, isEnabled);
		component = new ComponentName(context.getPackageName(), "com.meldevo.mms.transaction.MessageStatusReceiver");
		setComponentEnabled(context, component, isEnabled);
	}
    
    

	/**
	 * calls LauncherChat setComponentEnabled 
	 * @param context
	 * @param isEnabled
	 */
	 public static void setQuantaPersonaEnabled(Context context, boolean isEnabled){
		 Log.i("UIController: setQuantaPersonaEnabled: isEnabled=", isEnabled);
			ComponentName component;
		 component = new ComponentName(context.getPackageName(), "com.meldevo.beam.LauncherChat");
		 setComponentEnabled(context, component, isEnabled);
	 }

	/**
	 * It will add MsisdnConfirmation id to current enduser confirmation id set
	 * 
	 * @param _id
	 */
	public static synchronized void addEnduserConfirmation(String _id) {
		// The contains check before add keeps each id at most once; both the check and the add
		// scan the list linearly.
		if(!enduserConfirmationIds.contains(_id)) {
			enduserConfirmationIds.add(_id);
		}
	}
	
	
	
	/**
	 * Return true if given MsisdnConfirmation id exist in current enduser confirmation id set
	 * @param id
	 * @return
	 */
	public static synchronized boolean hasEnduserConfirmation(String id) {
		return enduserConfirmationIds.contains(id);
	}
	
	
	/**
	 * Removes from buffer processed enduser confirmation
	 * @param id
	 */
	public static synchronized void removeEnduserConfirmation(String id) {
		// remove(Object) deletes the first equal entry. Since adds never duplicate, that removes
		// the id entirely; an unknown id leaves the list unchanged.
		enduserConfirmationIds.remove(id);
		Log.d("UIcontroller: removeCurrentDisplayEnduserConfirmation : remining currendIds: ", enduserConfirmationIds.size());
	}
	
	/**
	 * It register CallEventListener to be notified
	 * @param callEventListener
	 */
	public static void setCallEventListener(
			CallEventListener callEventListener) {
		// Replaces any earlier listener, so only one is held at a time. A null argument turns off
		// every notification.
		UIController.callEventListener = callEventListener;
	}

    /**
     * It will register richer ArrayList, and then replace if needed
     * @param list
     */
    public static void addIconSpans(ArrayList list) {
        // The list is created on first use. Items are appended without any duplicate check, and
        // the whole list is sorted again after each batch, so getRichText sees the comparator's
        // order across all batches.
        if(iconSpans == null) {
            iconSpans = new ArrayList();
        }

        iconSpans.addAll(list);

        Collections.sort(iconSpans, new NameLengthComparator());
    }

    private static com.meldevo.emoji.AvatarConfig avatarConfig;

    /**
     * It will register how avatars are shown (publishing and upload)
     */
    public static void setAvatarConfig(com.meldevo.emoji.AvatarConfig config) {
        avatarConfig = config;
    }

    /**
     * It will register avatar sizes in pixels
     *
     * @param widths
     * @param heights
     */
    public static void setAvatarSizes(int[] widths, int[] heights) {
        // Both arrays are kept by reference and read with the same sizeIndex, so they must have
        // the same length. Later changes to the caller's arrays change the sizes used here.
        avatarWidths = widths;
        avatarHeights = heights;
    }

    /**
     * It will register radius to round corners
     *
     * @param radius
     * @param mode
     */
    public static void setCornerRadii(float[] radius, int mode) {
        // Stores the caller's array by reference together with the corner mode. The array length
        // limits the indexes that makeAvatarForSize and clipRoundedCorners accept.
        cornerRadii = radius;
        cornerMode = mode;
    }

    /**
     * It will register default avatar ids
     *
     * @param avatarIds
     */
    public static void setDefaultAvatarIds(int[] avatarIds) {
        // The ids are copied, so later changes to the caller's array are not seen.
        // setAvatarSizes and setCornerRadii keep the caller's arrays instead.
        defaultAvatarIds = new int[avatarIds.length];
        System.arraycopy(avatarIds, 0, defaultAvatarIds, 0, avatarIds.length);
    }

    /**
     * Record count
     *
     * @param count
     */
    public static void setRecordCount(int count) {
        recordCount = count;
    }

    /**
     * Avatar borders
     * @param width
     */
    public static void setBorderWidth(int width) {
        // A positive width makes the rounded branch of makeAvatarBitmap draw a gray frame this
        // many pixels wide instead of clipping the corners; zero or less keeps the rounded clip.
        borderWidth = width;
    }

    /**
     * return contact avatar.
     *
     * @param contactId
     * @return
     */
    public static Bitmap getContactAvatar(long contactId, int sizeIndex) {
        Bitmap avatarBitmap;
        // Prefers the current activity, then the application context. With neither set the result
        // is null and the provider is never queried.
        Context context = currentActivity == null ? getAppContext() : currentActivity;
        if (context != null) {
            avatarBitmap = null;
            // sizeIndex 4 asks for the full display photo first and uses the thumbnail photo if
            // none exists. A size-4 result is returned at its source resolution, while other
            // indexes are cropped by makeAvatarForSize.
            if (sizeIndex == 4) {
                avatarBitmap = loadHighResAvatar(context.getContentResolver(), contactId);
                Log.i("UIController: getContactAvatar: highResAvatar=", avatarBitmap);
            }
            if(avatarBitmap == null) {
                avatarBitmap = loadContactPhoto(context.getContentResolver(), contactId);
            }
        } else {
            avatarBitmap = null;
        }

        // Example: a 96x96 thumbnail with sizeIndex 1 goes through makeAvatarForSize and comes
        // back at avatarWidths[1] x avatarHeights[1], cut into a circle from its centre. The
        // loaded bitmap is recycled along the way.
        if(avatarBitmap != null && sizeIndex != 4) {
            avatarBitmap = makeAvatarForSize(avatarBitmap, sizeIndex, 0f);
        }

        return avatarBitmap;
    }

    /**
     * @param contact
     * @param sizeIndex
     * @return
     */
    public static Bitmap getContactRecordAvatar(Contact contact, int sizeIndex) {
        Bitmap avatarBitmap;
        // Null or unknown contacts, and flagged ones, get null without any provider query.
        // Otherwise the lookup matches getContactAvatar, keyed on contact.contactId.
        if(contact != null && !contact.isUnknown) {
            if (contact.flagged) {
                Log.i("UIController: getContactAvatar: NO AVATAR");
                avatarBitmap = null;
            } else {
                Context context = currentActivity == null ? getAppContext() : currentActivity;
                if (context != null) {
                    avatarBitmap = null;
                    if (sizeIndex == 4) {
                        avatarBitmap = loadHighResAvatar(context.getContentResolver(), contact.contactId);
                        Log.i("UIController: getContactAvatar: highResAvatar=", avatarBitmap);
                    }
                    if (avatarBitmap == null) {
                        avatarBitmap = loadContactPhoto(context.getContentResolver(), contact.contactId);
                    }
                } else {
                    avatarBitmap = null;
                }

                if(avatarBitmap != null && sizeIndex != 4) {
                    avatarBitmap = makeAvatarForSize(avatarBitmap, sizeIndex, 0f);
                }
            }
        } else {
            avatarBitmap = null;
        }

        return avatarBitmap;
    }

    /**
     * Gets the cached avatar wrapper for the provided contact, building it if needed.
     *
     * @param contact
     * @param buddy
     * @param sizeIndex
     * @return
     */
    public static AvatarWrapper getAvatarWrapper(Contact contact, Buddy buddy, int sizeIndex) {

        AvatarWrapper wrapper;
        AvatarCache avatarCache = BeamApp.getAvatarCache();
        // Looks up by contact.uid. When the application has no avatar cache, every call builds a
        // fresh wrapper and nothing is stored.
        wrapper = avatarCache != null ? avatarCache.getAvatar(contact.uid) : null;
        // A wrapper is cached even when no bitmap was found (state 5 with the default avatar id). Later
        // lookups for the same uid return that cached miss instead of loading again. contact must
        // not be null.
        if(wrapper == null) {
            wrapper = new AvatarWrapper();
            wrapper.uid = contact.uid;
            // Sources are tried in order: the buddy's avatar, then the contact's provider photo,
            // then the default drawable for this size. Each loader runs inside its own catch, so
            // an exception only leaves bitmap null and the next source runs.
            if(buddy != null) {
                try {
                    wrapper.bitmap = UIController.getBuddyAvatar(buddy, sizeIndex);
                } catch(Throwable e) {
                    e.printStackTrace();
                }
            }

            if(wrapper.bitmap == null) {
                try {
                    wrapper.bitmap = UIController.getContactRecordAvatar(contact, sizeIndex);
                } catch(Throwable e) {
                    e.printStackTrace();
                }
            }

            if(wrapper.bitmap == null) {
                // State 5 goes with the default resource id, as in preloadAvatars, which uses
                // state 4 for a found bitmap. getDefaultAvatarId needs setDefaultAvatarIds to have
                // run.
                wrapper.resourceId = getDefaultAvatarId(sizeIndex);
                wrapper.state = 5;
            }

            if (avatarCache != null) {
                avatarCache.putAvatar(wrapper);
            }
        }
        return wrapper;
    }

	/**
	 * return avatar.
	 * 
	 * @param contactId
	 * @return
	 */
	public static Bitmap getAvatarForContact(Context context, long contactId, int sizeIndex) {
        // Uses the caller's context and only the thumbnail photo path, with no display-photo
        // attempt. A found photo is always cropped into the sizeIndex slot.
        Bitmap avatarBitmap = loadContactPhoto(context.getContentResolver(), contactId);

        if(avatarBitmap != null) {
            avatarBitmap = makeAvatarForSize(avatarBitmap, sizeIndex, 0f);
        }

        return avatarBitmap;
	}

	/**
	 * return resized contact avatar.
	 * 
	 * @param contactId
	 * @param sizeIndex
	 * @return
	 */
	public static Bitmap getScaledContactAvatar(long contactId, int sizeIndex) {
		Bitmap bitmap;
		// Unlike getContactAvatar, this has no null check, so either currentActivity or appContext
		// must be set.
		Context context = currentActivity == null ? getAppContext() : currentActivity;
		bitmap = loadContactPhoto(
					context.getContentResolver(), 
					contactId);
		
		if (bitmap == null) {
			return null;
		}

		// scaleBitmap keeps the aspect ratio, so the result fits inside the slot instead of
		// filling it. For a 200x100 photo and a 64x64 slot the result is 64x32.
		return scaleBitmap(bitmap, avatarWidths[sizeIndex],avatarHeights[sizeIndex]);
	}

	/**
	 * return Buddy avatar bitmap in requested size. It helps getting avatar for
	 * both IMSI based chat contacts and joyn ones, and they could be cached for
	 * later use.
	 * 
	 * @param sizeIndex
	 * @return
	 */
	public static Bitmap getBuddyAvatar(Buddy buddy, int sizeIndex) {
		Bitmap avatarBitmap = null;
		// Three paths follow. Native buddies read the address-book photo by nativeCid. Buddies
		// with importedFrom == -1 use the file cache, the stub images and the avatar service keyed
		// by the buddy. Other buddies are handled only when they have an avatarURL, in the same
		// way but fetched by URL. A null buddy returns null.
		if (buddy != null) {
			Log.d("UIController: getAvatar: uri=", buddy.getUri(), ", isNative=", buddy.isNative());
			if (buddy.isNative()) {
				// fetch from native address book using nativeId
				long t0 = System.currentTimeMillis();
				// This context is null when neither an activity nor appContext is set. The
				// provider call then throws, and callers such as getAvatarWrapper catch it.
				Context context = currentActivity == null ? getAppContext() : currentActivity;
				
				avatarBitmap = loadContactPhoto(context.getContentResolver(), buddy.nativeCid);
				
				long dt0 = System.currentTimeMillis() - t0;
				Log.d("UIcontroller: loadNativeAvatar:  takes ", String.valueOf(dt0) ," mil sec");
				t0 = System.currentTimeMillis();
				
				if(avatarBitmap != null) {
				    // size adjust
			        avatarBitmap = resizeAvatar(avatarBitmap, sizeIndex);
			        dt0 = System.currentTimeMillis() - t0;
	                Log.d("UIcontroller: resizeAvatar:  takes ", String.valueOf(dt0)," mil sec");
	                t0 = System.currentTimeMillis();
	                // fruitize for UI match
	                avatarBitmap = clipRoundedCorners(avatarBitmap, sizeIndex);
			        dt0 = System.currentTimeMillis() - t0;
			        Log.d("UIcontroller: fruitizer:  takes ", String.valueOf(dt0)," mil sec");
				}
				
			} else {
			    if(buddy.importedFrom == -1)
				{
					// Out-of-range indexes return null before any cache or network work, because
					// the slot tables below would fail on them.
					if (sizeIndex <= -1 || sizeIndex >= avatarWidths.length) {
						return avatarBitmap;
					}
					// check for pre cached data
					avatarBitmap = loadCachedAvatarFile(buddy, sizeIndex);
					if (avatarBitmap == null && buddy.avatarURL != null
							&& buddy.avatarURL.length() > 0) {
						// look for stub avatar
						avatarBitmap = loadStubAvatar(buddy.avatarURL);
						if(avatarBitmap == null) {
						    avatarBitmap = OblafenController.getInstance()
                                .getAvatarService()
                                .getAvatar(buddy);
						}
						
						if(avatarBitmap != null) {
							// fix size
							avatarBitmap = makeAvatarForSize(avatarBitmap, sizeIndex, 0f);
							try {
								// save into a file for later look-ups
								saveAvatarCache(avatarBitmap, buddy, sizeIndex);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					
					if(avatarBitmap == null && buddy.getUri().indexOf("dana") >-1)
						Log.d("ContactsActivity-TT: avatar is null: uri=", buddy.getUri(), ", avatarUrl=", buddy.avatarURL);
					
				} else if(buddy.avatarURL != null) {
					try {
						// Same order as the branch above, but the service fetches by avatarURL. An
						// exception anywhere in this branch is logged, and whatever bitmap had
						// been assigned by then, possibly null, is returned.
						avatarBitmap = loadCachedAvatarFile(buddy, sizeIndex);
						
						if (avatarBitmap == null && buddy.avatarURL != null
								&& buddy.avatarURL.length() > 0) {
							// look for stub avatar
							avatarBitmap = loadStubAvatar(buddy.avatarURL);
							if(avatarBitmap == null) {
							    avatarBitmap = OblafenController.getInstance()
	                                .getAvatarService()
	                                .getAvatarFromUrl(buddy.avatarURL);
							}
							
							if(avatarBitmap != null) {
							    // fix size
	                            avatarBitmap = makeAvatarForSize(avatarBitmap, sizeIndex, 0f);
	                            try {
	                                // save into a file for later look-ups
	                                saveAvatarCache(avatarBitmap, buddy, sizeIndex);
	                            } catch (IOException e) {
	                                e.printStackTrace();
	                            }
							}
						}						
					} catch(Exception e) {
						e.printStackTrace();
					}							
				}
			}

			
		}
		return avatarBitmap;

	}
	
	/**
     * preloads avatars for contact loaded.
     * @param context
     */
    public static void preloadAvatars(Context context) {
        // Walks the contact list once and fills the shared avatar cache at sizeIndex 1 for every
        // uid not yet cached. A found photo gets state 4; otherwise the default resource is stored
        // with state 5. Each contact is handled in its own try, so one failure is logged and the
        // loop moves on. Unlike getAvatarWrapper, buddy avatars are not consulted.
        ArrayList contacts = ContactHelper.getContactList(context.getContentResolver(), 0);
        AvatarWrapper wrapper;
        AvatarCache avatarCache = BeamApp.getAvatarCache();
        for(Contact contact : (ArrayList<Contact>) contacts) {
            try {
                wrapper = avatarCache.getAvatar(contact.uid);
                if(wrapper == null) {
                    wrapper = new AvatarWrapper();
                    wrapper.uid = contact.uid;
                    wrapper.bitmap = UIController.getContactRecordAvatar(contact, 1);
                    if(wrapper.bitmap == null) {
                        wrapper.resourceId = getDefaultAvatarId(1);
                        wrapper.state = 5;
                    } else {
                        wrapper.state = 4;
                    }

                    avatarCache.putAvatar(wrapper);
                }
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Load native avatar.
     *
     * @param contentResolver
     * @param nativeId
     * @return
     */
    private static Bitmap loadContactPhoto(ContentResolver contentResolver, long nativeId) {
        // The stream from the Photo directory is tried first, and openContactPhotoInputStream runs
        // only when that yields nothing. A failure in either step gives null, and the fallback
        // stream is closed in every case.
        Bitmap stream = loadContactPhotoStream(contentResolver, nativeId);
        if(stream != null) {
            Log.d("UIController: loadNativeAvatar: res: ", stream.getWidth(), "x", stream.getHeight());
        } else {
            // lets try with from API
            InputStream is = null;
            try {
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, nativeId);
                is = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri);
                stream = BitmapFactory.decodeStream(is);
            } catch(Exception e) {
                Log.e(e, new String[]{"NativeAddressBookHandlerImpl: getAvatar: failed to load native avatar"});
                stream = null;
            } finally {
                // close stream
                if(is != null) {
                    try {
                        is.close();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return stream;
    }

    /**
     * Loads avatar from input stream.
     *
     * @param contentResolver
     * @param nativeId
     * @return
     */
    private static Bitmap loadContactPhotoStream(ContentResolver contentResolver, long nativeId) {
        Bitmap bitmap = null;
        String sel;

        // Below Honeycomb this returns null at once, which sends loadContactPhoto to its fallback.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // check that a photo row really exists for this contact
            sel = ContactsContract.Contacts.Photo.CONTACT_ID + "=" + nativeId + " AND " +
                    ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";

            try {
                // The query only proves that a photo data row exists. The cursor is closed in the
                // finally block, and a null cursor, an empty result or a query failure returns
                // null before any stream is opened.
                Cursor photoCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, sel, null, null);
                if(photoCursor == null) {
                    return null;
                } else {
                    try {
                        if(!photoCursor.moveToFirst()) {
                            return null;
                        }
                    } finally {
                        photoCursor.close();
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
                return null;
            }

            // The contact's Photo directory serves the stored thumbnail photo. Decode errors leave
            // bitmap null.
            Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, nativeId), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            InputStream is = null;
            try {
                is = contentResolver.openInputStream(photoUri);
                bitmap = BitmapFactory.decodeStream(is);
            } catch(Exception e) {
                bitmap = null;
            } finally {
                if(is != null) {
                    // close stream
                    try {
                        is.close();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     *
     * @param contentResolver
     * @param nativeId
     * @return
     */
    private static Bitmap loadHighResAvatar(ContentResolver contentResolver, long nativeId) {
        Bitmap avatarBitmap = null;

        try {
            // Display photos are read only from Ice Cream Sandwich on. Older releases return null
            // here, and the caller falls back to the thumbnail.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // get avatar from native id
                Cursor photoCursor;
                String[] selection = new String[]{String.valueOf(nativeId), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
                photoCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", selection,  null);
                try {
                    if(photoCursor != null && photoCursor.moveToFirst()) {
                        // reference process for photo id
                        long photoId = photoCursor.getLong(photoCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID));
                        if(photoId > 0) {
                            // ok, here is the high-res avatar
                            avatarBitmap = loadDisplayPhoto(contentResolver, photoId);
                        }
                    }
                } finally {
                    if(photoCursor != null) {
                        photoCursor.close();
                    }
                }
            } else {
                avatarBitmap = null;
            }
        } catch(Exception e) {
            Log.e(e, new String[]{"NativeAddressBookHandlerImpl: getAvatar: failed to load native avatar"});
        }

        return avatarBitmap;
    }

    /**
     * Loads high-res avatar, if any.
     *
     * @param contentResolver
     * @param photoId
     * @return
     */
    @SuppressLint("NewApi")
    private static Bitmap loadDisplayPhoto(ContentResolver contentResolver, long photoId) {
        Bitmap bmp;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // take avatar
            Uri displayPhotoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, photoId);
            try {
                // The nested finally blocks close the stream before the descriptor. Any Throwable,
                // including a missing file or an out-of-memory decode, returns null.
                AssetFileDescriptor fd = contentResolver.openAssetFileDescriptor(displayPhotoUri, "r");
                try {
                    InputStream in = fd.createInputStream();
                    try {
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } finally {
                    fd.close();
                }
            } catch(Throwable e) {
                e.printStackTrace();
                bmp = null;
            }
        } else {
            bmp = null;
        }

        return bmp;
    }

    // loads the bundled stub avatar named by the given id
    private static Bitmap loadStubAvatar(String imageId) {
        Bitmap avatarBitmap = null;

        try {
            // Stub ids take three forms: STUB_AVATAR_MYSELF, STUB_AVATAR_MALE_<n> and
            // STUB_AVATAR_FEMALE_<n>. For STUB_AVATAR_FEMALE_2 the suffix parses to 2 and
            // femaleAvatarResIds[2] is decoded. An index past the end of the array keeps resource
            // id -1, and any other prefix yields null. Exceptions, such as from a non-numeric or
            // negative suffix, are caught and yield null.
            if (imageId.equals("STUB_AVATAR_MYSELF")) {
                avatarBitmap = BitmapFactory.decodeResource(
                        getAppContext().getResources(), myselfAvatarRes);
            } else {
                String datapart;
                boolean isMale;
                if (imageId.startsWith("STUB_AVATAR_MALE_")) {
                    datapart = imageId.substring("STUB_AVATAR_MALE_".length());
                    isMale = true;
                } else if (imageId.startsWith("STUB_AVATAR_FEMALE_")) {
                    datapart = imageId.substring("STUB_AVATAR_FEMALE_".length());
                    isMale = false;
                } else {
                    isMale = false;
                    datapart = null;
                }

                if (datapart != null) {
                    int id = Integer.parseInt(datapart);
                    int langResId = -1;
                    if (isMale) {
                        if (id < maleAvatarResIds.length) {
                            langResId = maleAvatarResIds[id];
                        }
                    } else {
                        if (id < femaleAvatarResIds.length) {
                            langResId = femaleAvatarResIds[id];
                        }
                    }
                    avatarBitmap = BitmapFactory.decodeResource(getAppContext()
                            .getResources(), langResId);

                }
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }

        return avatarBitmap;
    }

    /**
     * Before creating caching files, let's try loading data from cache
     * entries.
     *
     * @param buddy
     * @param sizeIndex
     * @return
     */
    private static Bitmap loadCachedAvatarFile(Buddy buddy, int sizeIndex) {
        Bitmap bitmap = null;
        try {
            // The file is read only if avatarCachePath can build a name and the file exists. Any
            // decode failure gives null, so a corrupt cache file counts as a miss.
            String path = avatarCachePath(buddy, sizeIndex);
            if(path != null) {
                File file = new File(path);

                if(file.exists()) {
                    bitmap = BitmapFactory.decodeFile(path);
                }
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }

        return bitmap;
    }

	/**
	 * Loads a bitmap from provided path, scaled to the associated icon size
	 * dimensions.
	 * 
	 * @param path
	 * @param sizeIndex
	 * @return
	 */
	public static Bitmap decodeScaledFile(String path, int sizeIndex) {
		// Scales to the exact slot size without filtering, so the aspect ratio is not kept. The
		// path must decode, because the bitmap is used with no null check. The decoded original is
		// not recycled.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		int w = avatarWidths[sizeIndex];
		int h = avatarHeights[sizeIndex];
		if (bitmap.getWidth() != w || bitmap.getHeight() != h) {
			bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
		}
		return bitmap;
	}

	/**
	 * Gets the default avatar drawable id for requested size index.
	 * 
	 * @param sizeIndex
	 * @return
	 */
	public static int getDefaultAvatarId(int sizeIndex) {
		// Requires setDefaultAvatarIds to have run first; an index outside the copied array
		// throws.
		return defaultAvatarIds[sizeIndex];
	}

	/**
	 * Number of avatars available
	 *
	 * @return avatar count
	 */
	public static int getAvatarCount() {
        return avatarCount;
    }

    /**
     * Pre-cached resources
     * @return
     */
    public static int[] getCachedIds() {
        // Returns the stored array itself, not a copy.
        return cachedIds;
    }

    /**
     * Badge count
     *
     * @return badge count
     */
    public static int getBadgeCount() {
        return badgeCount;
    }

    /**
     * Unread
     * @return
     */
    public static int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Record count
     *
     * @return number of records
     */
    public static int getRecordCount() {
        return recordCount;
    }

    /**
     * resize avatar to necessary size
     *
     * @param avatarBitmap
     * @param sizeIndex
     * @return
     */
    public static Bitmap resizeAvatar(Bitmap avatarBitmap, int sizeIndex) {
        // Null in gives null out. A bitmap already at the slot size is returned as the same
        // object. Otherwise a filtered copy is made at the exact slot size, stretched if the
        // ratios differ, and the source is not recycled.
        if(avatarBitmap == null) {
            return null;
        }

        // size adjust
        if(avatarBitmap.getWidth() != avatarWidths[sizeIndex] || avatarBitmap.getHeight() != avatarHeights[sizeIndex]) {
            avatarBitmap = Bitmap.createScaledBitmap(avatarBitmap, avatarWidths[sizeIndex], avatarHeights[sizeIndex], true);
        }

        return avatarBitmap;
    }

    /**
     * clip rounded corners with given value.
     * @param bitmap
     * @param cornerIndex - from 0 to 3
     * @see #setCornerRadii(float[], int)
     * @return
     */
    public static Bitmap clipRoundedCorners(Bitmap bitmap, int cornerIndex) {
        Bitmap output;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Path path = new Path();
        // cornerIndex only selects the radius; the output keeps the input bitmap's own size.
        float radii = cornerRadii[cornerIndex];
        float[] radius;
        // Path.addRoundRect takes x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, in that order. Mode 2 therefore rounds only the top-right and
        // bottom-left corners, and any other mode rounds all four.
        if(cornerMode == 2) {
            radius = new float[8];
            radius[0] = 0;
            radius[1] = 0;
            radius[2] = radii;
            radius[3] = radii;
            radius[4] = 0;
            radius[5] = 0;
            radius[6] = radii;
            radius[7] = radii;
        } else {
            radius = new float[]{radii, radii, radii, radii, radii, radii, radii, radii};
        }

        path.addRoundRect(new RectF(0, 0, width, height), radius, Path.Direction.CCW);

        // Create an empty bitmap of the size of out source bitmap.
        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Filtering smooths the drawn pixels. The clip decides which pixels are drawn, and
        // everything outside the path stays transparent in the new ARGB_8888 bitmap.
        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        // Make a canvas to draw onto the new bitmap.
        Canvas c = new Canvas(output);

        // Draw the source bitmap into the output, such that only the area
        // defined by the path is copied.
        c.clipPath(path);
        c.drawBitmap(bitmap, 0, 0, paint);

        // The source bitmap is not recycled; the caller still owns it.
        return output;
    }

    /**
     * Rotates (and optionally flips) the source bitmap.
     *
     * @param src Bitmap
     * @param degrees int
     * @param flip
     * @return rotated Bitmap
     */
    public static Bitmap rotateBitmap(Bitmap src, float degrees, boolean flip) {
        if(src == null) {
            return null;
        }

        final int sourceWidth = src.getWidth();
        final int sourceHeight = src.getHeight();
        Matrix matrix = new Matrix();
        if(flip) {
            // preScale(1, -1) mirrors top to bottom. Because it is pre-concatenated, it is applied
            // before the rotation.
            matrix.preScale(1, -1);
        }

        matrix.postRotate(degrees);
        matrix.postTranslate(sourceHeight, 0);

        Bitmap translated = Bitmap.createBitmap(src, 0, 0, sourceWidth, sourceHeight, matrix, true);
        // createBitmap can return src itself when nothing changes, so src is recycled only when a
        // distinct bitmap was made. Once a new bitmap is returned, the caller must not use src.
        if(translated != null && translated != src) {
            // clear heap
            recycleBitmap(src);
        }

        return translated;
    }

    /**
     * Returns avatar fixing to needed size
     * @param bitmap
     * @param sizeIndex
     * @return
     */
    public static Bitmap makeAvatarForSize(Bitmap bitmap, int sizeIndex, float rotationAngle) {
        // The same sizeIndex picks the slot size and the corner radius, so it must be valid for
        // avatarWidths, avatarHeights and cornerRadii alike; with the four default radii that
        // means 0 to 3. The call ends in cropCircle through makeAvatarWithCorners, so the input
        // bitmap is recycled.
        int width = avatarWidths[sizeIndex];
        int height = avatarHeights[sizeIndex];
        float radius = cornerRadii[sizeIndex];
        return makeAvatarWithCorners(bitmap, width, height, radius, 0f);
    }

    /**
     * Centre-crops the input to the target ratio, then draws it through a white circle mask.
     * Example: 400x300 into 100x100 gives ratioX 1.33 against ratioY 1.0, so offsetX = (400 -
     * 100*300/100)/2 = 50, and the source rectangle spans x 50 to 350 over the full height.
     */
    public static Bitmap cropCircle(Bitmap bitmap, int width, int height) {
        Bitmap clippedBitmap;
        int inWidth = bitmap.getWidth();
        int inHeight = bitmap.getHeight();
        int offsetX;
        int offsetY;
        float ratioX = ((float) inWidth) / inHeight;
        float ratioY = ((float) width) / height;
        final Rect srcRect = new Rect();
        final Rect destRect;

        // Exact float equality decides the no-crop case. Nearly equal ratios take the offset
        // branch, where integer division can make the offset zero.
        if(ratioX == ratioY) {
            srcRect.top = 0;
            srcRect.bottom = inHeight;
            srcRect.left = 0;
            srcRect.right = inWidth;
        } else {
            if(ratioX > ratioY) {
                offsetX = (inWidth - width * inHeight / height) / 2;
                srcRect.top = 0;
                srcRect.bottom = inHeight;
                srcRect.left = offsetX;
                srcRect.right = inWidth - offsetX;
            } else {
                offsetY = (inHeight - height * inWidth / width) / 2;
                srcRect.top = offsetY;
                srcRect.bottom = inHeight - offsetY;
                srcRect.left = 0;
                srcRect.right = inWidth;
            }
        }

        clippedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(clippedBitmap);
        final Paint paint = new Paint();
        destRect = new Rect(0, 0, width, height);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Clearing the canvas, painting the white circle and drawing with SRC_IN keep the bitmap's
        // pixels only where the circle was painted. The circle has radius width/2 and is centred
        // in the box, so in a box taller than it is wide it touches the sides but not the top and
        // bottom.
        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(0 + width / 2, 0 + height / 2, width / 2 + 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, srcRect, destRect, paint);

        // The input is recycled here, so callers must treat it as used up and keep only the
        // returned bitmap.
        bitmap.recycle();
        return clippedBitmap;
    }

    /**
     * Adds markup to indicate joyn capable buddy
     * @param context
     * @param avatar base image
     * @param sizeIndex
     * @param angle
     * @return
     */
    public static Bitmap addJoynMarkup(Context context, Bitmap avatar, int sizeIndex, float angle) {
        // The markup icon is decoded on every call and drawn at its own pixel size; sizeIndex
        // picks the box that the avatar is cropped into.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_joyn_markup);
        int w = avatarWidths[sizeIndex];
        int h = avatarHeights[sizeIndex];
        return overlayBadge(avatar, w, h, icon);
    }

    /**
     * Draws the avatar cropped to w x h and puts the icon on its bottom-right corner.
     *
     * @param avatar
     * @param w
     * @param h
     * @param icon
     * @return
     */
    private static Bitmap overlayBadge(Bitmap avatar, int w, int h, Bitmap icon) {
        // Returns null for a null avatar. The avatar is centre-cropped into w x h as in cropCircle
        // but with no mask, and neither input is recycled. Example: for w = h = 96 and a 24x24
        // icon, the icon lands in the rectangle from (72, 72) to (96, 96).
        Bitmap output = null;

        if(avatar != null) {
            final int inWidth = avatar.getWidth();
            final int inHeight = avatar.getHeight();
            int offsetX;
            int offsetY;
            float ratioX = ((float) inWidth) / inHeight;
            float ratioY = ((float) w) / h;
            final Rect srcRect = new Rect();
            Rect destRect;

            // create markup
            output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            final Paint paint = new Paint();
            paint.setFilterBitmap(true);
            final Canvas canvas = new Canvas(output);

            // draw picture, cropped to the target ratio
            if(ratioX == ratioY) {
                srcRect.top = 0;
                srcRect.bottom = inHeight;
                srcRect.left = 0;
                srcRect.right = inWidth;
            } else {
                if(ratioX > ratioY) {
                    offsetX = (inWidth - w * inHeight / h) / 2;
                    srcRect.top = 0;
                    srcRect.bottom = inHeight;
                    srcRect.left = offsetX;
                    srcRect.right = inWidth - offsetX;
                } else {
                    offsetY = (inHeight - h * inWidth / w) / 2;
                    srcRect.top = offsetY;
                    srcRect.bottom = inHeight - offsetY;
                    srcRect.left = 0;
                    srcRect.right = inWidth;
                }
            }

            destRect = new Rect();
            destRect.top = 0;
            destRect.bottom = h;
            destRect.left = 0;
            destRect.right = w;
            canvas.drawBitmap(avatar, srcRect, destRect, null);

            // draw markup, positioned to bottom-right
            destRect = new Rect();
            destRect.top = h - icon.getHeight();
            destRect.bottom = h;
            destRect.left = w - icon.getWidth();
            destRect.right = w;

            srcRect.top = 0;
            srcRect.bottom = icon.getHeight();
            srcRect.left = 0;
            srcRect.right = icon.getWidth();
            Canvas cv = new Canvas(output);
            cv.drawBitmap(icon, srcRect, destRect, null);

        }

        return output;
    }

    /**
     * Joins the processes in one method.
     *
     * @param avatar
     * @param width
     * @param height
     * @param radius
     * @return
     */
    public static Bitmap makeAvatarWithCorners(Bitmap avatar, int width, int height, float radius, float angle) {
        // Passes round = false, so makeAvatarBitmap takes its cropCircle branch and the result is
        // circular.
        return makeAvatarBitmap(avatar, width, height, radius, angle, false);
    }

    /**
     * Prepares bitmap for further use, possibly rotating it, scaling down to
     * necessary pixel density, and filling with radius corner effect.
     *
     * @param avatar
     * @param radius
     * @return
     */
    public static Bitmap makeAvatarBitmap(Bitmap avatar, int width, int height, float radius, float angle, boolean round) {
        Bitmap output = null;

        if(avatar != null) {
            // With round false, the image is cut into a circle by cropCircle, which recycles the
            // input. With round true, it is rotated if needed, centre-cropped, and then either
            // clipped to a rounded rectangle or framed by a gray border, with the input recycled
            // at the end.
            if(!round) {

                output = cropCircle(avatar, width, height);

            } else {

                long t0 = System.currentTimeMillis();
                
                        // rotate first if there is an inclination
                        if(Math.abs(angle) > 0.1) {
                            avatar = rotateBitmap(avatar, angle, false);
                        }

                        // ...some cropping is needed...
                        final int inWidth = avatar.getWidth();
                        final int inHeight = avatar.getHeight();
                        int offsetX;
                        int offsetY;
                        float ratioX = ((float) inWidth) / inHeight;
                        float ratioY = ((float) width) / height;
                        final Rect srcRect = new Rect();
                        Rect destRect;

                        // Same centre-crop arithmetic as cropCircle: the axis that is relatively
                        // longer loses equal margins on both sides.
                        if(ratioX == ratioY) {
                            srcRect.top = 0;
                            srcRect.bottom = inHeight;
                            srcRect.left = 0;
                            srcRect.right = inWidth;
                        } else {
                            if(ratioX > ratioY) {
                                offsetX = (inWidth - width * inHeight / height) / 2;
                                srcRect.top = 0;
                                srcRect.bottom = inHeight;
                                srcRect.left = offsetX;
                                srcRect.right = inWidth - offsetX;
                            } else {
                                offsetY = (inHeight - height * inWidth / width) / 2;
                                srcRect.top = offsetY;
                                srcRect.bottom = inHeight - offsetY;
                                srcRect.left = 0;
                                srcRect.right = inWidth;
                            }
                        }

                        destRect = new Rect();
                        destRect.top = 0;
                        destRect.bottom = height;
                        destRect.left = 0;
                        destRect.right = width;
                        Path path = new Path();

                        float[] _radius;
                        // Same radius layout as clipRoundedCorners, chosen by the shared
                        // cornerMode.
                        if(cornerMode == 2) {
                            _radius = new float[8];
                            _radius[0] = 0;
                            _radius[1] = 0;
                            _radius[2] = radius;
                            _radius[3] = radius;
                            _radius[4] = 0;
                            _radius[5] = 0;
                            _radius[6] = radius;
                            _radius[7] = radius;
                        } else {
                            _radius = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
                        }

                        path.addRoundRect(new RectF(0, 0, width, height), _radius, Path.Direction.CCW);

                        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        final Paint paint = new Paint();
                        paint.setFilterBitmap(true);

                        // Make a canvas to draw onto the new bitmap.
                        final Canvas c = new Canvas(output);

                        // With a border, the whole output is painted gray, the clip is replaced by
                        // the inner rectangle, and destRect shrinks to match. The picture is drawn
                        // inset, a gray frame remains, and the rounded path is not used, so the
                        // corners stay square. Example: 96x96 with borderWidth 2 draws the picture
                        // into (2, 2)-(94, 94).
                        if(borderWidth > 0) {
                            // fill with border color, then draw inside the border only
                            final Paint clipPaint = new Paint();
                            clipPaint.setColor(Color.GRAY);
                            clipPaint.setStyle(Paint.Style.FILL);
                            c.drawPaint(clipPaint);
                            destRect = new Rect(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
                            c.clipRegion(new Region(destRect), Region.Op.REPLACE);
                        } else {
                            c.clipPath(path);
                        }

                        c.drawBitmap(avatar, srcRect, destRect, paint);
                        if(borderWidth > 0) {
                        }
                        
                        // The input, or its rotated copy, is recycled here, so the caller's bitmap
                        // is used up in both branches.
                        avatar.recycle();
                        
                        long dt1 = System.currentTimeMillis() - t0;

                        Log.d("UIController: postprocess: " + dt1);
                
            }
        }
        return output;
    }

    /**
     * Loads the image at the given path, crops it to the requested size and
     * stores it as PNG in the application's private files.
     *
     * @param context
     * @param filePath source image
     * @param fileName private file name to write
     * @param width
     * @param height
     */
    public static void saveCroppedBitmap(Context context, String filePath, String fileName, int width, int height) {
        // loadBitmap fits the image inside width x height and corrects its EXIF rotation; the crop
        // below then fills the exact box. Example: width = height = 200 and a 200x150 load give
        // offsetX = (200 - 200*150/200)/2 = 25, so source x 25 to 175 is stretched to 200x200.
        Bitmap bitmap = loadBitmap(filePath, width, height);
        if(bitmap != null) {
            long t0 = System.currentTimeMillis();
            final int inWidth = bitmap.getWidth();
            final int inHeight = bitmap.getHeight();
            int offsetX;
            int offsetY;
            float ratioX = ((float) inWidth) / inHeight;
            float ratioY = ((float) width) / height;
            final Rect srcRect = new Rect();

            if(ratioX == ratioY) {
                srcRect.top = 0;
                srcRect.bottom = inHeight;
                srcRect.left = 0;
                srcRect.right = inWidth;
            } else {
                if(ratioX > ratioY) {
                    offsetX = (inWidth - width * inHeight / height) / 2;
                    srcRect.top = 0;
                    srcRect.bottom = inHeight;
                    srcRect.left = offsetX;
                    srcRect.right = inWidth - offsetX;
                } else {
                    offsetY = (inHeight - height * inWidth / width) / 2;
                    srcRect.top = offsetY;
                    srcRect.bottom = inHeight - offsetY;
                    srcRect.left = 0;
                    srcRect.right = inWidth;
                }
            }

            final Rect destRect = new Rect();
            destRect.top = 0;
            destRect.bottom = height;
            destRect.left = 0;
            destRect.right = width;
            new Path();
            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Paint paint = new Paint();
            paint.setFilterBitmap(true);
            new Canvas(output).drawBitmap(bitmap, srcRect, destRect, paint);
            Log.d("UIController: postprocess: " + (System.currentTimeMillis() - t0));

            ByteArrayOutputStream pngOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 0 does not lower the quality of the
            // stored file.
            output.compress(Bitmap.CompressFormat.PNG, 0, pngOutputStream);
            byte[] data = pngOutputStream.toByteArray();
            try {
                // MODE_PRIVATE replaces any existing file of that name in the app's private files
                // directory. Write errors are only logged, and a null load writes nothing at all.
                FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            } catch(FileNotFoundException e) {
                e.printStackTrace();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills in the avatar cache file with bitmap data.
     *
     * @param bitmap
     * @param buddy buddy
     * @param sizeIndex index
     * @throws IOException
     */
    private static void saveAvatarCache(Bitmap bitmap, Buddy buddy, int sizeIndex) throws IOException {
        // Nothing is written when avatarCachePath returns null; otherwise any existing file with
        // the same name is overwritten. IOException goes to the caller.
        String path = avatarCachePath(buddy, sizeIndex);
        if(path != null) {
            File file = new File(path);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        }
    }

    /**
     * Gets buddy resource path on cache, if any.
     *
     * @param buddy
     * @param sizeIndex
     * @return
     */
    private static String avatarCachePath(Buddy buddy, int sizeIndex) {
        // The name is the cache dir, then avatarURL.hashCode(), then avatarETag.hashCode() when an
        // ETag is present, then sizeIndex and .png. Example: URL hash 12345, no ETag and sizeIndex
        // 1 give <dir>123451.png. A new ETag gives a new name, so a changed avatar is fetched
        // again instead of read from the old file. A negative hash puts a minus sign in the name.
        String path = null;
        if(buddy != null && buddy.avatarURL != null && buddy.avatarURL.length() != 0 && avatarCacheDir != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(avatarCacheDir);
            sb.append(buddy.avatarURL.hashCode());
            if(buddy.avatarETag != null && buddy.avatarETag.length() > 0) {
                sb.append(buddy.avatarETag.hashCode());
            }

            sb.append(sizeIndex);
            sb.append(".png");
            path = sb.toString();
        }

        return path;
    }

	/**
	 * It will store provided activity as current and handle the transitions
	 * between foreground and background.
	 * 
	 * @param activity
	 */
	public static void setCurrentActivity(Activity activity, Handler uiHandler) {
		// A change from null to an activity counts as going to the foreground, and from an
		// activity to null as going to the background. Switching straight from one activity to
		// another is neither.
		boolean transitionToForeground = false;
		boolean transitionToBackground = false;
		
		// detect transitions
		if((currentActivity == null && activity != null)) {
			transitionToForeground = true;
		} else if((currentActivity != null && activity == null)) {
			transitionToBackground = true;
		}
		
		currentActivity = activity;
		UIController.uiHandler = uiHandler;
		// releaseLockOnExit runs as an argument of this log call, so every call made with a null
		// activity releases a held keyguard lock.
		Log.i("UIController: setCurrentActivity: activity=", activity, ", hasLocked=", releaseLockOnExit(activity), ", transitionToForeground=", transitionToForeground, ", transitionToBackground=", transitionToBackground);
		if(transitionToBackground) {
			OblafenController.getInstance().setForeground(false);
		}
		if(transitionToForeground) {
			// Entering the foreground marks the controller as foreground and records a user
			// action. If the application instance exists, it then checks its SMS provisioning
			// step.
			OblafenController.getInstance().setForeground(true);
			OblafenController.notifyUserAction();
			BeamApp beamApp = BeamApp.getInstance();
			if(beamApp!=null)
			{
				beamApp.checkSmsProvisioningStep();
			}
			
			// The pending out-of-the-box request is used up here: the screen starts from the new
			// activity, and clearing the flag makes it run only once.
			if(showOutTheBox) {
				OutTheBoxActivity.startEmergencies(activity);
				
				setOutTheBox(false);
			}
		}

	}

	public static void setMainHandler(Handler handler) {
		mainHandler = handler;
	}
	
	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}
	
	public static Handler getMainHandler() {
		return mainHandler;
	}
	
	public static Handler getUiHandler() {
		// Prefers the handler of the current activity and falls back to the main handler; both can
		// be null before setup.
		return uiHandler == null ? mainHandler : uiHandler;
	}

	public static boolean isNonNullContext(Context context) {
		return context != null;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void showMessage(String title, String message) {
		// Nothing is shown when no activity is current or the current one is finishing.
		postMessage(currentActivity, title, message, false);
	}

	/**
	 * A simple method to show a custom dialog using provided values.
	 * 
	 * @param title
	 * @param message
	 * @return
	 */
	public static void showIconDialog(String title, int icon, String message, Drawable drawable) {
		// create dialog
		AlertDialog.Builder alertDialogBuilder;
		// Needs a current activity, since the dialog is built on it. The dialog is not cancelable,
		// so only its OK button closes it.
		alertDialogBuilder = new AlertDialog.Builder(currentActivity);
		Context baseContext = currentActivity.getBaseContext();
		
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setIcon(icon);
		// The message holds the three-character marker x~x where the icon goes. The span covers
		// the three characters after the first segment, which is the marker itself. Example: for
		// 'Tap x~x to add', the first segment 'Tap ' has length 4, so characters 4 to 7 become the
		// icon. A message without the marker makes the span run past the end of the text.
		String[] lines = message.split("x~x");
		
		LinearLayout layout = new LinearLayout(baseContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		layout.setPadding(10, 10, 10, 10);
		
		final TextView body = new TextView(baseContext);
		SpannableStringBuilder builder = new SpannableStringBuilder(message);
		// drawable must be a BitmapDrawable, because getDrawableBitmap casts it.
		builder.setSpan(new ImageSpan(getDrawableBitmap(drawable)), lines[0].length(), lines[0].length()+3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		body.setText(builder, TextView.BufferType.SPANNABLE);
		body.setTextAppearance(getAppContext(), android.R.style.TextAppearance_Widget_TextView);
		body.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(body);
		alertDialogBuilder.setView(layout);

		alertDialogBuilder.setNeutralButton(getString(R.string.dialog_ok),null);
		// show dialog
		AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();

	}

	/**
	 * Prepares a task to the doing a message popup.
	 * 
	 * @param activity
	 * @param title
	 * @param message
	 * @param asap
	 */
	public static void postMessage(Activity activity, String title, String message, boolean asap) {
		if(activity != null && !activity.isFinishing()) {
			// The dialog is shown later on the UI handler, not right away. getUiHandler must
			// return a handler, so setMainHandler, or setCurrentActivity with a handler, must have
			// run.
			getUiHandler().post(new AlertDialogTask(activity, title, message, asap));
		}
	}

	public static void postPendingTask(String target, boolean longDuration, boolean center) {
		// The toast's text, duration and centring travel as fields and take effect when the UI
		// handler runs the task. The same handler requirement as postMessage applies.
		ToastTask toastTask = new ToastTask();
		toastTask.text = target;
		toastTask.longDuration = longDuration;
		toastTask.centered = center;
		getUiHandler().post(toastTask);
	}

	/**
	 * Call this when we need to notify about the just being active.
	 */
	public static void notifyResume() {
		if (callEventListener != null) {
			callEventListener.onResume();
		}
	}

	public static void notifyVideocast(String sessionId, Videocast videocast) {
		if (callEventListener != null) {
			callEventListener.onVideocast(sessionId, videocast);
		}
	}
	
	/**
	 * Forwards the id as onNotice. Nothing is recorded here; addEnduserConfirmation keeps track of
	 * ids separately.
	 */
	public static void notifyEnduserConfirmation(String _id) {
		if (callEventListener != null) {
			callEventListener.onNotice(_id);
		}
	}	

	/**
	 * Call this when we need to notify about the just being passive.
	 */
	public static void notifyStop() {
		if (callEventListener != null) {
			callEventListener.onStop();
		}
	}
	
	/**
	 * Notifies on MMTel session state
	 * @param session
	 * @param duration
	 */
	public static void notifyMMtelSession(MMtelSession session, int duration) {
		if(callEventListener != null) {
			callEventListener.onSessionState(session, duration);
		}
	}

	/**
	 * retrieve Bitmap from drawable class
	 */
	public static Bitmap getDrawableBitmap(Drawable d) {
		// Works only for BitmapDrawable; any other drawable type throws ClassCastException.
		return ((BitmapDrawable) d).getBitmap();
	}

	/**
	 * Returns true if current application is on foreground
	 * 
	 * @return true if current application is on foreground
	 */
	public static boolean isAppInForeground() {
        // True only when an activity is current, it reports itself as resumed, and the process
        // whose name equals the package name has IMPORTANCE_FOREGROUND. Activities without
        // ActivityCallbacks count as resumed. Only that main process is checked, and getAppContext
        // must be set.
        boolean isActive = false;
        if(currentActivity != null) {

            boolean isResumed;

            if(currentActivity instanceof ActivityCallbacks) {
                isResumed = ((ActivityCallbacks) currentActivity).isResumed();
            } else {
                isResumed = true;
            }

            Context context = getAppContext();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            String currentAppPckName = context.getPackageName();

            for(ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processes) {
                if(currentAppPckName.equals(runningAppProcessInfo.processName)) {
                    Log.d("UIController: isAppInForeground: ", currentAppPckName);
                    isActive = runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    isActive = isActive && isResumed;
                    break;
                }
            }
        }

        return isActive;
	}

	/**
	 * Causes device perform a vibration action for specified milliseconds
	 * 
	 * @param timeout
	 */
	public static void vibrate(int timeout) {
		try {
			Context context = getAppContext();
			AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Vibrates only in normal or vibrate ringer mode and when USER_PREF_VIBRATION is on,
			// which it is by default; silent mode skips it. Any failure, including a missing
			// context, is logged and ignored.
			boolean enableVibration = PreferencesController.getBooleanPreference(context, "USER_PREF_VIBRATION", true);
			if ((manager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL || manager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
					&& enableVibration) {
				Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(timeout);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Causes device perform a vibration action
	 * 
	 * @param vibratorPattern
	 */
	public static void vibratePattern(long[] vibratorPattern) {
		// Same conditions as vibrate, but with no catch, so failures reach the caller. The repeat
		// index -1 plays the pattern once.
		Context context = getAppContext();
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		boolean enableVibration = PreferencesController.getBooleanPreference(context, "USER_PREF_VIBRATION", true);
		if ((manager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL || manager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
				&& enableVibration) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(vibratorPattern, -1);
		}
	}

	/**
	 * Notify network enabling.
	 */
	public static void notifyNetwork() {
		if (callEventListener != null) {
			// Network enabling reuses the onResume callback, so the listener cannot tell it apart
			// from notifyResume.
			callEventListener.onResume();
		}
	}

	public static void notifyFinish() {
		if (callEventListener != null) {
			callEventListener.onEnd();
		}
	}

	/**
	 * 
	 * @param filePath
	 * @return
	 */
	public static String getFileExtension(String filePath) {
		String extension = null;
		if (filePath != null) {
			// Adding 1 to lastIndexOf makes 0 mean no dot. 'photo.JPG' gives 'JPG' with its case
			// kept, while 'photo.' and 'photo' give null. The last dot anywhere in the path
			// counts, so 'dir.v2/file' gives 'v2/file'.
			int dot = filePath.lastIndexOf('.') + 1;
			if ((dot > 0) && (dot < filePath.length())) {
				extension = filePath.substring(dot);
			}
		}

		return extension;
	}

	public static String getMimeTypeFromPath(String filePath) {
		String extension = getFileExtension(filePath);
		// Null when the path has no usable extension; otherwise the MimeTypeMap lookup with its
		// fallbacks.
		return extension == null ? null : getMimeTypeFromExtension(extension);
	}

	public static String getMimeTypeForEntry(HistoryEntry entry) {
		String mimeType = "";
		// Maps the coarse entry types to fixed MIME strings. An unmatched or null type gives the
		// empty string, not null.
		if ("audio".equals(entry.mimeType)) {
			mimeType = "audio/mpeg";
		} else if ("video".equals(entry.mimeType)) {
			mimeType = "video/mp4";
		} else if ("image".equals(entry.mimeType)) {
			mimeType = "image/jpeg";
		} else if ("text/x-vcard".equals(entry.mimeType)) {
			mimeType = "text/x-vcard";
		}
		return mimeType;
	}

	public static String getMimeTypeFromExtension(String ext) {
        // A miss is retried in lower case, so 'JPG' can resolve like 'jpg'. '3ga' gets a fixed
        // audio type when the map has none, and any other unknown extension returns null.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if(mime == null) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        }

        // last chance for 3ga files
        if(mime == null) {
            if("3ga".equalsIgnoreCase(ext)) {
                mime = "audio/3ga";
            }
        }

        return mime;		
	}

	public static String getEntryMimeType(HistoryEntry entry, String path) {
		// Message payloads report their own content type; other entries fall back to the extension
		// of the path.
		return entry.payload instanceof Message ? ((Message) entry.payload).getContentType() : getMimeTypeFromPath(path);
	}

	/**
	 * Returns the part after the last slash, so 'image/png' gives 'png'. Null stays null, and a
	 * string with no slash or ending in a slash is returned unchanged.
	 */
	public static String getFileName(String mimeType) {
		String filename = mimeType;
		if (mimeType != null) {
			int index = mimeType.lastIndexOf('/') + 1;
			if (index > 0 && index < mimeType.length()) {
				filename = mimeType.substring(index);
			}
		}
		return filename;
	}
	
	/**
	 * Builds image spans over a copy of the text. For each NamedCount in list order, every
	 * occurrence of item.name gets an ImageSpan with drawable item.count. The match is then
	 * replaced in the working string by spaces of equal length, so offsets stay aligned with the
	 * builder and a later name cannot match inside it. Example: if ':-))' comes before ':-)', the
	 * spaces stop ':-)' matching its first three characters. Null text gives null, and with no
	 * context or no registered spans the text comes back without spans.
	 */
	public static Spannable getRichText(final Context origin, final String message) {
		if(message == null) {
			return null;
		}
        SpannableStringBuilder sb = new SpannableStringBuilder(message);
        String msg = message;
        if(origin != null && iconSpans != null) {
            long startTime = System.currentTimeMillis();
            ImageSpan imageSpan;
            int k = 0;
            int p;
            int len;
            for(NamedCount item : (ArrayList<NamedCount>) iconSpans) {
                len = item.name.length();
                p = msg.indexOf(item.name);
                
                while(p > -1)  {
                    imageSpan = new ImageSpan(origin, item.count, ImageSpan.ALIGN_BOTTOM);
                    sb.setSpan(imageSpan, p, p + len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    // blank out the match so it is not found again
                    msg = msg.substring(0, p) + spacesOf(item.name) + msg.substring(p + len);
                    p = msg.indexOf(item.name, p + len);
                    k++;
                }
            }
            long endTime = System.currentTimeMillis();
            long dt1 = endTime - startTime;
            Log.d("UIController: getRichText: found icons: ", k, " duration=", dt1);
        } else {
            Log.d("UIcontroller: getRichText: context == null! exception");
        }
        return sb;

	}
	
	/**
	 * Returns a string of spaces as long as the input, so substitutions in getRichText keep every
	 * offset.
	 */
	private static String spacesOf(final String message) {
        final int len = message.length();
        final char[] charArray = new char[len];
        for(int i = 0; i < len; i++) {
            charArray[i] = ' ';
        }
        
        return new String(charArray);
    }

	public static String getString(int stringId) {
		// Needs setAppContext to have run; after clearState this throws NullPointerException.
		return appContext.getString(stringId);
	}

	/**
	 * Prepare avatar bytes for publishing in presence using RCSe Profile:
	 * Professional The function tints the image with predefined color.
	 * 
	 * @return the prepared avatar, or the input when it is small enough
	 */
	public static byte[] prepareAvatarForPresence(byte[] data) {
		byte[] out = data;
		try {
			// Only inputs of at least 20*1024*4 = 81920 bytes are processed; smaller or null data
			// is returned unchanged. Larger data is decoded, tinted with the avatar_bg colour and
			// re-encoded by toJpegBytes. Any failure returns null, not the original bytes.
			if (data != null && data.length >= 20 * 1024 * 4) {
				Bitmap bitmapIn = BitmapFactory.decodeByteArray(data, 0,
						data.length);
				
				Bitmap bitmapOut = TimeFormatter.tintBitmapWithColor(bitmapIn,
						appContext.getResources().getColor(R.color.avatar_bg));
				bitmapIn.recycle();
				out = toJpegBytes(bitmapOut);
				recycleBitmap(bitmapOut);
				Log.i("UIController: prepareAvatarForPresencePublish: in=", data.length, ", out=", out.length);

			}

		} catch (Throwable t) {
			t.printStackTrace();
			out = null;
		}

		return out;
	}
	
	/**
	 * Encodes the bitmap as JPEG, scaling it down to at most 640 pixels per side.
	 * 
	 * @param bitmapIn
	 * @return
	 */
	public static byte[] toJpegBytes(Bitmap bitmapIn) {
		byte[] out = null;
		if (bitmapIn != null) {
			int w = bitmapIn.getWidth();
			int h = bitmapIn.getHeight();
			final int maximumSize = 640;
			// scaleBitmap fits the image into 640x640 and keeps its ratio, so 1280x960 becomes
			// 640x480. When it makes a copy it recycles the caller's bitmap, so bitmapIn may be
			// unusable afterwards. Smaller images are encoded as they are, at JPEG quality 80.
			if (w > maximumSize || h > maximumSize) {
				bitmapIn = UIController.scaleBitmap(bitmapIn, maximumSize, maximumSize);
			}
			if(bitmapIn != null) {
                // The starting capacity of 81920 bytes equals the size threshold in
                // prepareAvatarForPresence; the stream grows if it needs to.
                ByteArrayOutputStream jpegOutputStream = new ByteArrayOutputStream(81920);
                bitmapIn.compress(Bitmap.CompressFormat.JPEG, 80, jpegOutputStream);
                out = jpegOutputStream.toByteArray();
			}
		}
		return out;
	}

	/**
	 * docsFolder is joined directly to the name, so it needs a trailing separator. While the name
	 * exists, _2, _3 and so on are inserted before the last dot: with a.txt taken the result is
	 * a_2.txt, then a_3.txt. archive.tar.gz becomes archive.tar_2.gz, and notes becomes notes_2.
	 */
	public static String uniqueFileName(String docsFolder, String fileName) {
		String buffer = fileName;
		int i = 2;
		while ((new File(docsFolder + buffer)).exists()) {
			int dot = fileName.lastIndexOf('.');
			String name = null;
			String suffix = null;
			if (dot < 0) {
				name = fileName;
			} else {
				name = fileName.substring(0, dot);
				suffix = fileName.substring(dot);
			}

			buffer = name + "_" + i;

			if (suffix != null) {
				buffer += suffix;
			}

			i++;
		}

		return buffer;
	}

	/**
	 * Hides soft keyboard
	 */
	public static void hideKeyboard(Activity activity) {
		if (activity != null) {
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
		    Context.INPUT_METHOD_SERVICE);
			// Nothing happens when no view has focus, because there is then no window token to
			// hide the keyboard from.
			if (inputManager != null && activity.getCurrentFocus() != null) {
				inputManager.hideSoftInputFromWindow(
				    activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}			
		}
	}
	
	/**
	 * 
	 * @param context
	 * @return
	 */
	public static boolean toggleSpeaker(Context context) {
		// While Bluetooth SCO is on, the speaker is left alone and its current state is returned.
		// Otherwise the state flips and the new value is returned.
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		boolean isSpeakerAlreadyOn = audioManager.isSpeakerphoneOn();
        boolean isSpeakerOn = isSpeakerAlreadyOn;
        boolean isBluetoothSCOOn = audioManager.isBluetoothScoOn();
        Log.i("UIController: toggleSpeaker: isBluetoothScoOn=", isBluetoothSCOOn);
        if(!isBluetoothSCOOn) {
            isSpeakerOn = !isSpeakerAlreadyOn;
            audioManager.setSpeakerphoneOn(isSpeakerOn);
        }

        return isSpeakerOn;
    }

	/**
	 * 
	 * @param context
	 * @param flag
	 */
	public static void setSpeaker(Context context, boolean flag) {
        // The speaker is changed only when neither Bluetooth SCO nor a wired headset is active. A
        // failing headset query counts as no headset.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean isBluetoothSCOOn = audioManager.isBluetoothScoOn();
        boolean isWireHeadetPluggedIn = false;
        try {
            isWireHeadetPluggedIn = audioManager.isWiredHeadsetOn();
        } catch(Throwable e) {
            e.printStackTrace();
        }

        Log.i("UIController: setSpeaker: isSpeakerOn=", flag, ", isBluetoothOn=", isBluetoothSCOOn, ", isWireHeadetPluggedIn=", isWireHeadetPluggedIn);
        if(!isBluetoothSCOOn && !isWireHeadetPluggedIn)
		    audioManager.setSpeakerphoneOn(flag);
	}
	
	/**
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isSpeakerOn(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isSpeakerphoneOn();
	}
	
	/**
	 * A text of charBudget characters or more is cut to charBudget - 3 characters plus '...', so
	 * the result is exactly charBudget long: 'abcdefgh' with a budget of 8 becomes 'abcde...'.
	 * text must be non-null and charBudget at least 3.
	 */
	public static String truncateText(String text, int charBudget) {
		String newText = text;
		if (text.length() >= charBudget) {
			newText = text.substring(0, charBudget - 3) + "...";
		}
		return newText;
	}
	
	/**
	 * Keeps the start and the end and puts '...' in the middle; an odd extra character goes to the
	 * end part. Example: the 12 characters 'abcdefghijkl' with length 9 leave 6 characters, 3 on
	 * each side, giving 'abc...jkl'. length must be at least 3, and null is returned as it is.
	 */
	public static String ellipsizeMiddle(String targetString, int length) {
		if(targetString != null) {
			int currentLength = targetString.length();
			String returnString = targetString;
			if(currentLength >= length) {
				// open space for ...
				int useLength = length-3;
				int firstHalf = useLength/2;
				int secondHalf = useLength - firstHalf;
				
				returnString = targetString.substring(0, firstHalf) + "..." + targetString.substring(currentLength - secondHalf);
			}
			
			return returnString;
		}

		return targetString;
	}

	/**
     * Whether a keyguard lock is currently held.
     *
     * @return
     */
    public static boolean isScreenLockHeld() {
        return screenLock != null;
    }

    /**
     * Let's unlock the screen, if possible and so needed!
     *
     * @param context A context instance
     */
    public static void unlockScreen(Context context) {
        // Acts only before Honeycomb MR2 and does nothing on newer releases. A lock is taken only
        // when the keyguard is restricting input and none is held yet, so repeated calls do not
        // stack locks. releaseScreenLock undoes it.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                KeyguardManager kgm = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
                boolean isRestricted = kgm.inKeyguardRestrictedInputMode();
                Log.d("UIController: unlockScreen: isRestricted=", isRestricted);
                if(isRestricted && screenLock == null) {
                    screenLock = kgm.newKeyguardLock(UIController.class.getName());
                    screenLock.disableKeyguard();
                    Log.d("UIController: unlockScreen: lock acquired");
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Let's release the screen lock.
     */
    public static void releaseScreenLock() {
        // Reenables the keyguard and clears the field, so isScreenLockHeld becomes false; with no
        // lock held this does nothing.
        try {
            if(screenLock != null) {
                Log.d("UIController: releaseScreenLock");
                screenLock.reenableKeyguard();
                screenLock = null;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Gets the rotation stored in the image's EXIF data.
	 *
	 * @param imageUri
	 * @return
	 */
	private static int getExifRotation(String imageUri) {
		// Reads only paths whose extension maps to a JPEG type. The rotate-90, rotate-180 and
		// rotate-270 orientations map to those degrees. Every other value, including the mirrored
		// ones, and any read error give 0.
		int rotation = 0;
		String mimeType = getMimeTypeFromPath(imageUri);
		if ("image/jpeg".equalsIgnoreCase(mimeType)
				|| "image/jpg".equalsIgnoreCase(mimeType)) {
			try {
				ExifInterface exif = new ExifInterface(imageUri);
				if (exif != null) {
					int value = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
					if (value == ExifInterface.ORIENTATION_ROTATE_90) {
						rotation = 90;
					} else if (value == ExifInterface.ORIENTATION_ROTATE_180) {
						rotation = 180;
					} else if (value == ExifInterface.ORIENTATION_ROTATE_270) {
						rotation = 270;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return rotation;
	}

    /**
     * check if file needs compression
     *
     * @param imageUri
     * @return
     */
    public static boolean needsCompression(String imageUri) {
        // Non-images never need compression, and neither do files under 60 KiB. For the rest, only
        // the bounds are read, without decoding pixels, and a longer side over 800 pixels or a
        // size over 200 KiB asks for compression. Example: a 150 KiB 640x480 JPEG gives false, a
        // 300 KiB one gives true, and a 100 KiB 1024x768 one gives true.
        boolean needs = false;

        String mimeType = UIController.getMimeTypeFromPath(imageUri);

        if(mimeType != null && mimeType.startsWith("image/")) {
            long fileSize = new File(imageUri).length();

            if(fileSize < 60 * 1024) {
                needs = false;
                Log.i("UIController: no compression offered because file is small");
            } else {
                // more than 800 pixel requires compression
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageUri, opts);
                int maxLength = Math.max(opts.outWidth, opts.outHeight);
                if(maxLength > 800) {
                    needs = true;
                    Log.i("UIController: compression offered because file has high res");
                } else if(fileSize > 200 * 1024) {
                    needs = true;
                    Log.i("UIController: compression offered because file is large");
                }
            }
        }

        return needs;

    }

    /**
     * Resize a bitmap using subsampling and then scale down using x,y factors.
     *
     * @param filePath
     * @return
     */
    public static Bitmap resizeForFileTransfer(String filePath) {
        // The file is decoded twice: first for its bounds only, then sub-sampled. Example:
        // 3200x2400 gives factor 800/3200 = 0.25, a target of 800x600 and fx = fy = 4, so the file
        // decodes at a quarter size and scaleBitmap fits it to 800x600. Images already within 800
        // pixels decode at full size. A non-image has bounds of -1, takes the same branch and
        // returns null.
        int w;
        int h;

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);
        w = bounds.outWidth;
        h = bounds.outHeight;

        Bitmap thumbBitmap;
        Bitmap bitmap;

        double outSize = 800;
        double factor;
        int maxLength = Math.max(w, h);

        factor = outSize / maxLength;

        if(factor > 0.0 && factor < 1.0) {
            // The (int) cast can cut off a pixel: 3000x2000 gives factor 0.2667, a target of
            // 800x533, and fx = fy = 3.
            int outBitmapWidth = (int) (w * factor);
            int outBitmapHeight = (int) (h * factor);
            Log.d("UIController: resize: bitmap: ", w, "x", h);

            // We compare relative resolution, instead of absolute one...
            int fx = w / outBitmapWidth;
            int fy = h / outBitmapHeight;
            Log.d("UIController: resize: sub-sampling: ", fx, ":", fy);
            // Taking the smaller of the two integer ratios keeps the decoded image at least as
            // large as the target on both axes before the final scale.
            int inSampleSize = Math.min(fx, fy);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeFile(filePath, options);

            if(bitmap == null) {
                return null; // not image
            }

            thumbBitmap = scaleBitmap(bitmap, outBitmapWidth, outBitmapHeight);

            Log.d("UIController: resize: thumb: ", thumbBitmap.getWidth(), "x", thumbBitmap.getHeight());
        } else {
            thumbBitmap = BitmapFactory.decodeFile(filePath);
        }

        Bitmap toBeReleased = null;
        // Phase 2 (get exif information)
        if(thumbBitmap != null) {
            try {
                toBeReleased = thumbBitmap;
                // The EXIF rotation is applied after scaling. An exception at this stage is
                // logged, and the bitmap held at that point is returned.
                int rotation = getExifRotation(filePath);
                Log.i("UIController: resizeForFileTransfer: rotation=", rotation);
                thumbBitmap = rotateBitmap(thumbBitmap, rotation, false);

                // clear mem - temp
                toBeReleased.recycle();
                toBeReleased = null;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return thumbBitmap;

    }

    /**
     * Resize a bitmap using subsampling and then scale down using x,y factors.
     *
     * @param filePath
     * @return
     */
    public static Bitmap resizeForTransfer(String filePath, int maxPixelSide) {
        // Same pipeline as resizeForFileTransfer, but with the caller's limit on the longer side.
        // Example: maxPixelSide 1024 on 4096x3072 gives factor 0.25 and a 1024x768 result. A limit
        // of zero or less, or an image already within the limit, decodes the file at full size.
        int w, h;

        Log.i("UIController: resizeForTransfer: maxPixelSide=", maxPixelSide);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);
        w = bounds.outWidth;
        h = bounds.outHeight;
        Bitmap thumbBitmap, bitmap;
        int maxLength = Math.max(w, h);

        double factor = ((double) maxPixelSide) / maxLength;

        if(factor > 0.0 && factor < 1.0) {
            int outBitmapWidth = (int) (w * factor);
            int outBitmapHeight = (int) (h * factor);
            Log.d("UIController: resize: bitmap: ", w, "x", h);
            int fx = w / outBitmapWidth;
            int fy = h / outBitmapHeight;
            Log.d("UIController: resize: sub-sampling: ", fx, ":", fy);
            int inSampleSize = Math.min(fx, fy);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeFile(filePath, options);

            if(bitmap == null) {
                return null; // not image
            }

            thumbBitmap = scaleBitmap(bitmap, outBitmapWidth, outBitmapHeight);

            Log.d("UIController: resize: thumb: ", thumbBitmap.getWidth(), "x", thumbBitmap.getHeight());
        } else {
            thumbBitmap = BitmapFactory.decodeFile(filePath);
        }

        Bitmap toBeReleased = null;
        // Phase 2 (get exif information)
        if(thumbBitmap != null) {
            try {
                toBeReleased = thumbBitmap;
                int rotation = getExifRotation(filePath);
                Log.i("UIController: resizeForFileTransfer: rotation=", rotation);
                thumbBitmap = rotateBitmap(thumbBitmap, rotation, false);

                // clear mem - temp
                toBeReleased.recycle();
                toBeReleased = null;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return thumbBitmap;

    }

    /**
     * Get Video url
     *
     * @param info
     * @param highQuality
     * @param withVoip
     * @param withVideo
     * @return
     */
    public static String getIntroVideoUrl(AppSettings info, boolean highQuality, boolean withVoip, boolean withVideo) {

        String introVideoUrl = null;
        try {
            // RCSE.Video.URL is read only when a client exists, and errors are ignored. An empty
            // or missing value falls back to the built-in template.
            if(OblafenController.hasClient()) {
                introVideoUrl = OblafenController.getInstance()
                        .getConfig("RCSE.Video.URL");
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }

        if(introVideoUrl == null || introVideoUrl.length() == 0) {
            introVideoUrl = "http://richcommunicationsuite.com/video/rcse/v1/rcs_video.php?<device-params>";
        }

        // let's put device params: locale...
        if(introVideoUrl.indexOf("<device-params>") > -1) {
            Locale locale = Locale.getDefault();

            StringBuilder sb = new StringBuilder(100);
            sb.append("platform=android");
            sb.append("&manufacturer=");
            sb.append(android.os.Build.MANUFACTURER);
            sb.append("&device=");
            sb.append(android.os.Build.DEVICE);
            sb.append("&quality=");
            if(highQuality) {
                sb.append("high");
            } else {
                sb.append("low");
            }
            if(info != null){
                sb.append("&product=");
                sb.append(info.productName);
            }
            if(locale != null){
                sb.append("&locale=");
                sb.append(locale.toString());   
            }
            if(withVoip){
                sb.append("&voip=1");
            }
            if(withVideo){
                sb.append("&video=1");
            }
            introVideoUrl = introVideoUrl.replace("<device-params>", sb.toString());
        }

        Log.i("UIController: getIntroVideoUrl: url=", introVideoUrl);

        return introVideoUrl;
    }

    /**
     * Get latest image id recently appended.
     *
     * @param contentResolver
     * @return
     */
    public static long getLatestImageId(ContentResolver contentResolver) {
        long _id = -1;

        // max(_id) is passed as the projection, so the provider's SQL returns one row holding the
        // highest id. A null cursor or no row gives -1.
        String[] columns = new String[]{
                "max(_id)"
        };
        Cursor cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
                null, null);
        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    _id = cursor.getLong(0);
                }
            } finally {
                cursor.close();
                cursor = null;
            }
        }

        return _id;
    }

    /**
     * Get latest audio id recently appended.
     *
     * @param contentResolver
     * @return
     */
    public static long getLatestAudioId(ContentResolver contentResolver) {
        long _id = -1;

        String[] columns = new String[]{
                "max(_id)"
        };
        // Same query, run against the external audio table.
        Cursor cursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null,
                null, null);
        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    _id = cursor.getLong(0);
                }
            } finally {
                cursor.close();
                cursor = null;
            }
        }

        return _id;
    }

    /**
     * Find image path.
     *
     * @param contentResolver
     * @param _id
     * @return
     */
    public static String getImagePath(ContentResolver contentResolver, long _id) {
        String path = null;
        // Negative ids return null without a query. Otherwise the DATA column of the first
        // matching row, which holds the file path, is returned.
        if(_id >= 0) {
            String[] selection = new String[]{
                    String.valueOf(_id)
            };

            Cursor cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + "=?",
                    selection, null);
            if(cursor != null) {
                try {
                    if(cursor.moveToFirst()) {
                        int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        path = cursor.getString(idx);
                    }
                } finally {
                    cursor.close();
                    cursor = null;
                }
            }
        }

        return path;
    }

    /**
     * Find audio path.
     *
     * @param contentResolver
     * @param _id
     * @return
     */
    public static String getAudioPath(ContentResolver contentResolver, long _id) {
        String path = null;
        if(_id >= 0) {
            String[] selection = new String[]{
                    String.valueOf(_id)
            };
            Cursor cursor = contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media._ID + "=?",
                    selection, null);
            if(cursor != null) {
                try {
                    if(cursor.moveToFirst()) {
                        int idx = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                        path = cursor.getString(idx);
                    }
                } finally {
                    cursor.close();
                    cursor = null;
                }
            }
        }

        return path;

    }

    /**
     * Loads a bitmap with max width and height constraints.
     *
     * @param filePath
     * @param w
     * @param h
     * @return
     */
    public static Bitmap loadBitmapPreview(String filePath, int w, int h) {
        // Reads only the bounds, then uses loadBitmap, which sub-samples, fits and corrects EXIF
        // rotation, when either side is over its limit. Smaller files are decoded as they are,
        // with no rotation fix.
        Log.i("UIController: loadBitmapPreview: max=", w, "x", h);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);
        int mw = bounds.outWidth;
        int mh = bounds.outHeight;
        if(mw > w || mh > h) {
            return loadBitmap(filePath, w, h);
        } else {
            return BitmapFactory.decodeFile(filePath);
        }
    }

    /**
     * Loads a multimedia thumbnail to a specified size case.
     *
     * @param filePath
     * @param w
     * @param h
     * @return
     */
    public static Bitmap loadMediaThumbnail(String filePath, int w, int h) {
        Bitmap thumbnail = null;

        try {
            if(filePath.startsWith("content://mms/")) {
                thumbnail = loadBitmap(filePath, w, h);
                if(thumbnail == null) {
                    // not an image, try as video
                    thumbnail = loadVideoThumbnail(filePath, w, h);
                }
            } else {
                String mimeType = getMimeTypeFromPath(filePath);
                if(mimeType != null && mimeType.startsWith("image/")) {
                    thumbnail = loadBitmap(filePath, w, h);
                } else if(mimeType != null && mimeType.startsWith("video/")) {
                    thumbnail = loadVideoThumbnail(filePath, w, h);
                }
            }
        } catch(Throwable e) {
            // report and swallow it
            e.printStackTrace();
        }

        return thumbnail;
    }

    public static Bitmap loadBitmapFromUri(Uri uri) {

        Bitmap bitmap = null;

        // Needs appContext. Any failure to open or decode is logged and gives null, and the stream
        // is closed either way.
        Context context = getAppContext();
        ContentResolver contentResolver = context.getContentResolver();
        InputStream is = null;
        try {
            is = contentResolver.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(is);
        } catch(Throwable t) {
            t.printStackTrace();
        } finally {
            // closing stream
            if(is != null) {
                try {
                    is.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Loads a bitmap from specified path, taking care of orientation issues.
     *
     * @param filePath
     * @param w
     * @param h
     * @return
     */
    public static Bitmap loadBitmap(String filePath, int w, int h) {
        Bitmap bitmap = null;
        int rotation = 0;

        Log.i("UIController: loadBitmap: max=", w, "x", h);

        try {
            // mms content URIs are decoded whole from the resolver, with no EXIF step. Files read
            // their EXIF rotation first; for 90 or 270 the box is swapped before decoding, because
            // the stored pixels are turned sideways. Example: a 320x240 box with rotation 90
            // decodes to fit 240x320, and the rotation then turns the result into a picture that
            // fits 320x240. A missing file gives null.
            if(filePath.startsWith("content://mms/")) {
                bitmap = loadBitmapFromUri(Uri.parse(filePath));
            } else {

                File file = new File(filePath);
                if(file != null && file.exists()) {

                    rotation = getExifRotation(filePath);
                    Log.i("UIController: loadBitmap: rotation=", rotation);
                    if(rotation == 90 || rotation == 270) {
                        int tmp = w;
                        w = h;
                        h = tmp;
                    }
                    // sub-sample
                    bitmap = loadSubSampledBitmap(filePath, w, h);
                }
            }

            // rotate
            if(bitmap != null) {
                // scaleBitmap fits the decoded image into the box, keeping its ratio and enlarging
                // small images too, and recycles the sub-sampled copy when it makes a new one.
                bitmap = scaleBitmap(bitmap, w, h);
                if(rotation != 0) {
                    bitmap = rotateBitmap(bitmap, (float) rotation, false);
                }
                Log.d("UIController: loadBitmap: final resolution=", bitmap.getWidth(), "x", bitmap.getHeight());
            }

        } catch(Throwable t) {
            t.printStackTrace();
        }

        return bitmap;
    }

    /**
     *
     * @param filePath
     * @param w
     * @param h
     * @return
     */
    private static Bitmap loadVideoThumbnail(String filePath, int w, int h) {
        Bitmap bmp = null;
        // mms URIs are first turned into a file path through queryDataPath; the MINI_KIND frame is
        // then fitted into the box.
        String vPath = filePath.startsWith("content://mms/") ? queryDataPath(Uri.parse(filePath)) : filePath;

        File videoThumb = new File(vPath);
        if(videoThumb != null) {
            try {
                if(videoThumb.exists()) {
                    Bitmap tmp = ThumbnailUtils.createVideoThumbnail(videoThumb.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                    if(tmp != null) {
                        bmp = scaleBitmap(tmp, w, h);
                    }
                }
            } catch(Throwable t) {
                t.printStackTrace();
            }
        }

        return bmp;
    }

    /**
     * Quick query for the file path behind a content uri
     *
     * @param uri
     * @return
     */
    private static String queryDataPath(Uri uri) {
        String value = null;
        if(uri != null) {
            String[] proj = {
                    MediaStore.Images.Media.DATA
            };
            Context ctx = getAppContext();
            Cursor cursor = ctx.getContentResolver()
                    .query(uri, proj, null, null, null);
            try {
                // Reads the DATA column of the first row; the cursor is closed in the finally
                // block.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                value = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }

        return value;
    }

    /**
     * @param filePath
     * @param w
     * @param h
     * @return
     */
    private static Bitmap loadSubSampledBitmap(String filePath, int w, int h) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            Log.i("UIController: loadSubSampledBitmap: max=", w, "x", h);
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, bounds);
            int mw = bounds.outWidth;
            int mh = bounds.outHeight;
            Log.d("UIController: loadSubSampledBitmap: bitmap: ", mw, "x", mh);
            // inSampleSize is the larger of the per-axis integer ratios, each at least 1, so the
            // decoded image is roughly the box size or smaller. Example: 4000x3000 into 800x800
            // gives fx 5 and fy 3, so the file decodes at a fifth, about 800x600. A zero box side
            // or any decode error is caught and gives null.
            int fx = mw / w;
            int fy = mh / h;
            if(fx < 1) {
                fx = 1;
            }
            if(fy < 1) {
                fy = 1;
            }
            Log.d("UIController: loadSubSampledBitmap: sub-sampling: ", fx, ":", fy);
            int inSampleSize = Math.max(fx, fy);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeFile(filePath, options);
            if(bitmap != null) {
                Log.d("UIController: loadSubSampledBitmap: max=", w, "x", h, ", loaded=", bitmap.getWidth(), "x", bitmap.getHeight());
            }

        } catch(Throwable e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Fits the image inside w x h and keeps its ratio; the side that is relatively longer matches
     * the box. Example: 1000x500 into 200x200 has ratio 2 >= 1, so outHeight = 500*200/1000 = 100
     * and the result is 200x100. Small images are enlarged the same way. The source is recycled
     * when a new bitmap is made, so bmp must not be used afterwards.
     */
    public static Bitmap scaleBitmap(final Bitmap bmp, final int w, final int h) {
        Bitmap thumbBitmap;
        int inWidth = bmp.getWidth();
        int inHeight = bmp.getHeight();
        int outWidth = w;
        int outHeight = h;
        if(((float) inWidth) / inHeight >= (float) w / h) {
            // limit by width
            outHeight = inHeight * w / inWidth;
        } else {
            // limit by height
            outWidth = inWidth * h / inHeight;
        }

        Log.d("UICommons: getScaledBitmap: outSize: ", outWidth, "x", outHeight);
        thumbBitmap = Bitmap.createScaledBitmap(bmp, outWidth, outHeight, true);
        if(thumbBitmap != null && thumbBitmap != bmp) {
            recycleBitmap(bmp);
        }

        return thumbBitmap;
    }

    /**
	 * Reads the hidden ConnectivityManager.getMobileDataEnabled() through
	 * reflection, returning the passed value when that fails.
	 * 
	 * @param context
	 * @param isDataEnabled
	 */
	public static boolean isMobileDataEnabled(Context context,
			boolean isDataEnabled) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getMobileDataEnabled is called through reflection. If the method is missing or the
			// call fails, the caller's isDataEnabled is returned as the default.
			Method getMobileDataEnabledMethod = cm.getClass().getMethod(
					"getMobileDataEnabled");
			isDataEnabled = (Boolean) getMobileDataEnabledMethod
					.invoke(cm);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isDataEnabled;
	}

    /**
     * Checks whether airplane mode is on.
     *
     * @return
     */
    public static boolean isAirplaneModeOn() {
        boolean enabled = false;

        try {

            // Settings.Global holds the flag from Jelly Bean MR1 on, and Settings.System before
            // that. A missing setting or an unset appContext is caught and reads as off.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                int mode = Settings.Global.getInt(appContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
                enabled = mode == 1;
            } else {
                int mode = Settings.System.getInt(appContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON);
                enabled = mode == 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return enabled;
    }

    public static boolean canRecordSound(Context context) {
        boolean canRecord = false;
        try {
            // True only when the device quirks allow sound recording and at least one activity
            // handles RECORD_SOUND_ACTION; errors give false.
            if(DeviceQuirks.isSoundRecordingSupported()) {
                Intent recordAudio = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                List activities = context.getPackageManager().queryIntentActivities(recordAudio, 0);
                if(activities.size() > 0) {
                    canRecord = true;
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return canRecord;
    }

    public static boolean canPickAudio(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("audio/*");
            // The query result is not inspected, so this returns true whenever the query completes
            // and false only when it throws.
            context.getPackageManager().queryIntentActivities(intent, 0);
            return true;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

	 public static boolean isServiceRunning(Context context,String serviceName)
	 {
		    ActivityManager mg;
		    List<ActivityManager.RunningServiceInfo> serviceList;
		    boolean isExist=false;
		 try{   
		    mg = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
		    // Compares serviceName with the fully qualified class name of each running service and
		    // stops at the first match. A null name, a null list or any error gives false.
		    if(serviceName!=null)
		    {
		         serviceList = mg.getRunningServices(Integer.MAX_VALUE);
		         if (!(serviceList != null))
		         {
		              return isExist;
		         }
		          
		          
		         String tmpServiceName ="";  
		          
		         for (int i = 0; i < serviceList.size(); i++) 
		         { 
		        	 if(serviceList.get(i).service!=null)
		        	 {
		        		 tmpServiceName=serviceList.get(i).service.getClassName();  
		        		 Log.i("UIController: isServiceRunning: className=", tmpServiceName);
		        	 }
		        	 else{
		        		 continue;
		        	 }
		         
		              if (serviceName.equals(tmpServiceName)) 
		              {  
		            	  isExist = true;  
		              } 
		         
		              if (isExist) 
		              {
		            	  break;
		              } 
		         } 
		          
		    }
			 }
			 catch(Throwable e){
				 e.printStackTrace();
			 }
		    return isExist; 
		 
	 }
	
	
	
	/**
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// Devices with no phone radio (PHONE_TYPE_NONE) report Settings.Secure.ANDROID_ID;
			// others report the telephony device id. Exceptions, such as a missing permission, are
			// logged and give null.
			int type = tm.getPhoneType();
			if(type == TelephonyManager.PHONE_TYPE_NONE) {
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} else {
				deviceId = tm.getDeviceId();
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return deviceId;
	}
	
	/**
	 * @param groupChatUri
	 * @return the number of active participants in the group chat that we
	 *         successfully connected
	 */
	public static int getActiveParticipantCount(String groupChatUri) {
		int count = 0;

		RcsGroupChatService service = OblafenController.getInstance()
				.getGroupChatService();
		if (service != null) {
			// Counts only while the group chat itself is in state 2; then each non-null
			// participant in state 2 adds one. A missing service, URI, info or participant list
			// gives 0.
			if (groupChatUri != null) {
				RcsGroupChatInfo groupChatInfo = service
						.getGroupChatInfo(groupChatUri);
				if (groupChatInfo != null) {
					Log.i("UIController: getGroupChatActiveParticipantCount: group chat connectivity state=", groupChatInfo.connectivityState);
					// 2 means connected
					if (groupChatInfo.connectivityState == 2) {
						ArrayList participants = groupChatInfo
								.getParticipants();
						if (participants != null) {
							for (RcsGroupChatParticipant p : (ArrayList<RcsGroupChatParticipant>) participants) {
								if (p != null) {
									Log.i("UIController: getGroupChatActiveParticipantCount: p.uri=", p.uri, ", state=", p.connectivityState);
									if(p.connectivityState == 2) {
										count++;
									}
								}
							}
						}
					}
				}
			}
		}

		return count;
	}

    /**
     * Checks through reflection whether the proximity screen-off wake lock is supported.
     *
     * @param context
     * @return
     */
    public static boolean isProximityWakeLockSupported(Context context) {
        boolean supported;
        try {
            // getSupportedWakeLockFlags is called through reflection. The result is true only if
            // the PROXIMITY_SCREEN_OFF_WAKE_LOCK bit is set, and any failure gives false.
            Class<?> PowerManagerClass = Class.forName("android.os.PowerManager");
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            Method getSupportedWakeLockFlags = PowerManagerClass.getMethod("getSupportedWakeLockFlags");
            int supportedFlags = (Integer) getSupportedWakeLockFlags.invoke(pm);
            Log.i("UIController: isSupportingProximityWakeLock: supportedLocks=", supportedFlags);
            supported = ((supportedFlags & PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK) != 0x0);
        } catch(Exception ex) {
            ex.printStackTrace();
            supported = false;
        }
        return supported;
    }

    /**
     * use the device information to get the rotation angle
     *
     * @param activity current activity
     * @param isFrontCameraUsed camera id
     * @param data captured data
     */
    public static Bitmap processCapturedAvatar(Activity activity, boolean isFrontCameraUsed, byte[] data) {
        // Landscape is read from the activity's configuration. The user angle passed on is 0, so
        // in landscape no rotation is applied.
        boolean isLandScape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return processCapturedAvatarWithRotation(activity, isFrontCameraUsed, data, isLandScape, 0);
    }

    /**
     * use the device information to get the rotation angle
     *
     * @param activity  current activity
     * @param isFrontCameraUsed camera id
     * @param data captured data
     * @param isLandScape true is is landsacpe mode
     * @param rotationAngleUser rotation used in landscape mode
     */
    public static Bitmap processCapturedAvatarWithRotation(Activity activity, boolean isFrontCameraUsed, byte[] data, boolean isLandScape, int rotationAngleUser) {
        Bitmap capturedBitmap = null;
        int rotationAngle = rotationAngleUser;
        boolean flipHorizontally;
        if(data != null) {
            // Rotation and flip per case: landscape keeps the caller's angle with no flip; a front
            // camera whose orientation value is 1 uses 0 with no flip; the two device checks give
            // 90 with no flip and 90 with a flip; any other front camera uses 270 with a flip; the
            // back camera uses 90 with no flip. The flip is the vertical preScale in rotateBitmap.
            int cameraOrientation = CameraSwitcher.getFrontCameraOrientation();
            if(isLandScape) {
                flipHorizontally = false;
            } else if(isFrontCameraUsed) {
                if(cameraOrientation == 1) {
                    flipHorizontally = false;
                    rotationAngle = 0;
                } else if(usesLgRotationAngle()) {
                    rotationAngle = 90;
                    flipHorizontally = false;
                } else if(isZteElden()) {
                    rotationAngle = 90;
                    flipHorizontally = true;
                } else {
                    rotationAngle = 270;
                    flipHorizontally = true;
                }
            } else {
                rotationAngle = 90;
                flipHorizontally = false;
            }

            Log.i("ProfileAvatarCaptureAcitivity: onPictureTaken: rotationAngle=", rotationAngle, ", flipHorizontally=", flipHorizontally);

            // A null decode passes through rotateBitmap as null. A decoded bitmap is replaced by
            // its rotated copy, and rotateBitmap recycles the original when it makes a new one.
            capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if(capturedBitmap != null) {
                Log.i("ProfileAvatarCaptureAcitivity: onPictureTaken: captured res: ", capturedBitmap.getWidth(), "x", capturedBitmap.getHeight());
            }
            capturedBitmap = UIController.rotateBitmap(capturedBitmap, rotationAngle, flipHorizontally);

            // verifyAspectRatio forces a portrait shape on results taken in portrait.
            if(!isLandScape) {
                capturedBitmap = verifyAspectRatio(capturedBitmap);
            }

        }
        return capturedBitmap;
    }

    /**
     * A bitmap wider than it is tall is cut again to the swapped size through
     * makeAvatarWithCorners, which crops the centre into a circle mask and recycles the input.
     * Example: 640x480 gets the target 480x640, so offsetX = (640 - 480*480/640)/2 = 140, and
     * source x 140 to 500 fills the 480x640 result. Square or portrait bitmaps are returned
     * unchanged.
     */
    private static Bitmap verifyAspectRatio(Bitmap processedBitmap) {
        int w = processedBitmap.getWidth();
        int h = processedBitmap.getHeight();

        Log.d("CameraCaptureActivity: verifyAspectRatio: ", w, "x", h);

        if(w > h) {
            // swap the proportions
            int nW = h;
            int nH = w;
            processedBitmap = UIController.makeAvatarWithCorners(processedBitmap, nW, nH, 0f, 0f);
        }

        return processedBitmap;
    }

    /**
     * Whether this device needs an LG specific rotation angle; currently always false.
     *
     * @return true if this device has LG specific rotation angle
     */
    private static boolean usesLgRotationAngle() {
        Log.i("CameraCaptureActivity: usesLGSpecificRotationAngle: ", android.os.Build.MANUFACTURER,
                ", device=",
                android.os.Build.DEVICE);
        if(android.os.Build.MANUFACTURER.equalsIgnoreCase("lge")) {
        }

        return false;
    }

    /**
     * ZTE elden device check
     *
     * @return
     */
    private static boolean isZteElden() {
        return android.os.Build.MANUFACTURER.equalsIgnoreCase("zte") && android.os.Build.DEVICE.equalsIgnoreCase("elden");
    }

    /**
     * @param context current context
     * @return true if the telephony call state is not idle
     */
    public static boolean isInCall(Context context) {
        // Ringing and off-hook both count as being in a call.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Recycles the bitmap and requests a garbage collection.
     *
     * @param referenceBmp
     */
    public static void recycleBitmap(Bitmap referenceBmp) {
        // Recycles the bitmap and then requests a garbage collection. The bitmap is unusable
        // afterwards, and errors are only logged.
        if(referenceBmp != null) {
            try {
                referenceBmp.recycle();
                System.gc();
            } catch(Throwable t) {
                t.printStackTrace();
            }
        }

    }

    public static Bitmap getOwnAvatar() {
        Bitmap avatarBitmap = null;

        try {
            // Asks the avatar service for the user's own avatar; any exception gives null.
            avatarBitmap = OblafenController.getInstance().getAvatarService().getAvatar(OblafenController.getInstance().getMyself());
        } catch(Exception e) {
            e.printStackTrace();
        }

        return avatarBitmap;
    }

	public static void setWifiEnabled(Context context, boolean enabled) {
		// Errors, such as a missing permission, are logged and ignored, so the caller is not told
		// whether Wi-Fi changed.
		try {
			Log.i("UIController: toggleWifiOnOff: setWiFiOn=", enabled);
			WifiManager wifiMan = (WifiManager)
			context.getSystemService(Context.WIFI_SERVICE);
			wifiMan.setWifiEnabled(enabled);
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}	
	
	/**
	 * check if sdcard is available
	 * @return
	 */
	public static boolean isStorageAvailable(){
	    boolean isSdCardAvailable = true;
	    // Checks only the fixed /sdcard/ path for read and write access. The result starts true,
	    // but any exception sets it to false.
	    try{
	        File sdCard = new File("/sdcard/");
	        isSdCardAvailable = sdCard.canWrite() && sdCard.canRead();
	        
	    } catch (Exception pe){
	        isSdCardAvailable = false;
	        pe.printStackTrace();
	    }
	    
	    Log.i("UIController: isStorageAvailable: isSdCardAvailable=", isSdCardAvailable);
	    
	    return isSdCardAvailable;
	}

    /**
     * throws when storage is not available
     *
     * @throws PortalFailureException
     */
    public static void checkStorage() throws PortalFailureException {
        if(!isStorageAvailable()) {
            throw new PortalFailureException();
        }
    }

    public static void checkCallRestriction() throws ControllerStateException {
        // Throws ControllerStateException while the voice call handler holds a foreground session.
        if(VoiceCallHandler.getInstance().hasForegroundSession()) {
            throw new ControllerStateException();
        }
    }
	/**
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network, the device reads as not connected.
		return networkInfo != null ? networkInfo.isConnected() : false;
	}
	

    /**
     * @param context Context
     * @return true if current data connection is not wifi
     */
    public static boolean isDataConnectedExceptWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // get the network info
        NetworkInfo info = manager.getActiveNetworkInfo();
        Log.i("UIController: isDataConnectivityAvailableExceptWifi: NetworkInfo=", info);
        // Any connected type other than Wi-Fi counts, mobile included; no active network gives
        // false.
        if (info != null && info.isConnected()) {
            return info.getType() != ConnectivityManager.TYPE_WIFI;
        }

        return false;
    }

	/**
	 * @param context current existing activity's context
	 * @return true if 
	 * the current connection type is mobile and 
	 * current subtype is 1xRTT or EVDO_A
	 */
	public static boolean isConnectedToCdma1xRtt(Context context) {
		try {
			ConnectivityManager connectivityManager =
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); 
			if (activeNetInfo != null)
			{
				int type = activeNetInfo.getType();
				String typeName = activeNetInfo.getTypeName(); 
				int subType = activeNetInfo.getSubtype();
				String subTypeName = activeNetInfo.getSubtypeName();
				Log.i("UIController: isConnectedToCDMA1xRtt: type=", type, " [", typeName, "], subType=", subType, " [", subTypeName, "]");
				// Only a mobile network on 1xRTT or EVDO_A gives true. Wi-Fi, other mobile
				// subtypes, no network and exceptions give false.
				if (type == ConnectivityManager.TYPE_MOBILE) {
					return subType == TelephonyManager.NETWORK_TYPE_1xRTT || subType == TelephonyManager.NETWORK_TYPE_EVDO_A;
				}
			}
			else {
				Log.i("UIController: isConnectedToCDMA1xRtt: NetworkInfo = null");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     * Releases the screen lock when it is held and no activity is given.
     *
     * @param activity
     * @return true if the lock was released
     */
    public static boolean releaseLockOnExit(Activity activity) {
        // Releases the lock only when one is held and no activity is passed. setCurrentActivity
        // calls this on every activity change, so the lock is released once the app has no current
        // activity.
        boolean remainder = false;
        if(isScreenLockHeld() && activity == null) {
            releaseScreenLock();
            remainder = true;
        }

        return remainder;
    }

	/**
	 * 
	 * @param visible
	 * @param activity 
	 */
	public static void updateBackToCallWindow(Activity activity, boolean visible) {
		// Does nothing unless the floating back-to-call option is on. The window is shown only
		// from the in-call or video call screen while a call is active, and hidden from those
		// screens whatever the call state; other activities are ignored.
		if(TimeFormatter.useFloatingBackToCallWindow) {
			if(visible) {
				if((activity instanceof DialerInCallActivity || activity instanceof VideoCallActivity) && VoiceCallHandler.getInstance().isCallActive()) {
					BackToCallWindow.show(activity);
				}
			} else {
				if(activity instanceof DialerInCallActivity || activity instanceof VideoCallActivity) {
					BackToCallWindow.hide(activity);
				}
			}
		}
	}
	
	/**
	 * 
	 * @param visible
	 * @param contact
	 */
	public static void showFloatingChat(boolean visible, Contact contact, HistoryEntry currentEntry) {
		// Gated by the floating-window setting, and always uses the application context for both
		// showing and hiding.
		if(SettingsChatFileShareActivity.isFloatingWindowEnabled(UIController.getAppContext())) {
			if(visible){
				FloatingChatWindow.showHistory(UIController.getAppContext(), currentEntry);
			} else {
				FloatingChatWindow.hide(UIController.getAppContext());
			}
		}
	}
	
	
	/**
	 * 
	 * @param visible
	 * @param fileTransferInfo
	 */
	public static void showFloatingFileTransfer(boolean visible, FileTransferInfo fileTransferInfo) {
		if(SettingsChatFileShareActivity.isFloatingWindowEnabled(UIController.getAppContext())) {
			if(visible){
				FloatingChatWindow.showFileTransfer(UIController.getAppContext(), fileTransferInfo);
			} else {
				FloatingChatWindow.hide(UIController.getAppContext());
			}
		}
	}	


    public static void checkKeyguardRestricted(Activity activity) {
        Log.d("UIController: checkKeyGuardRestricted:");
        // Releases the keyguard lock when any screen other than the listed incoming-call,
        // call-offer and file-transfer screens comes up; those screens keep the lock. A null
        // activity also releases it.
        if(isScreenLockHeld() &&
                !(activity instanceof IncomingVoiceCallActivity) &&
                !(activity instanceof EnrichedCallIncomingActivity) &&
                !(activity instanceof IncomingSecondaryCallActivity) &&
                !(activity instanceof DialerNativeOverlayActivity) &&
                !(activity instanceof IncomingFileTransferActivity) &&
                !(activity instanceof VideoOfferActivity)
                ) {

            Log.d("UIController: checkKeyGuardRestricted: lock");
            releaseScreenLock();
        }
    }

    public static void clearJoynContactNotification(Context context, int notificationId, String tag) {
        Log.d("UIController: clearJoynContactNotification: tag = ", tag);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification that matches both tag and id; the same id with another tag
        // is not touched.
        nm.cancel(tag, notificationId);
    }

    /**
     * Copies src into dst, creating dst if needed.
     *
     * @param src
     * @param dst
     * @return
     */
    public static boolean copyFile(File src, File dst) throws IOException {

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        // Creates dst when it is missing. The copy starts at position 0 and asks for the whole
        // size of the source. Both channels are closed in the finally block, and failures come out
        // as IOException rather than false.
        if(!dst.exists()) {
            dst.createNewFile();
        }

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            return true;
        } finally {
            if(inChannel != null) {
                inChannel.close();
            }
            if(outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * Check whether both phone numbers are the same
     *
     * @param num The number to check
     * @param num2 The other number to check
     * @return boolean
     */
    public static boolean isSamePhoneNumber(String num, String num2) {
        // Separators such as spaces, dashes and brackets are stripped first, so '555-0100' and
        // '5550100' both reach the URI helper as 5550100. stripSeparators returns null only for
        // null input, so the equals fallback needs num to be non-null.
        String cleanNum = PhoneNumberUtils.stripSeparators(num);
        String cleanNum2 = PhoneNumberUtils.stripSeparators(num2);
        if(cleanNum != null && cleanNum2 != null) {
            return oblafen.Uri.isSamePhoneNumber(cleanNum, cleanNum2);
        } else {
            return num.equals(num2);
        }
    }

    /**
     * @param activity LogActivity
     * @return true if native landscape mode
     */
    public static boolean isLandscapeDisplay(Activity activity) {
        // Applies only to devices matched by the quirk check. For them the result is true when the
        // display is wider than it is tall at rotation 0 or 180; every other device gives false.
        if(DeviceQuirks.isGtB7510lOrOneTouch()) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            int rotation = display.getRotation();
            if(display.getWidth() > display.getHeight()) {
                if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Newer devices count rotation 90 or 270 as portrait, older ones 0 or 180. Only the quirk
     * check picks the mapping; the size of the display is not read.
     */
    public static boolean isPortraitOrientation(Context context) {
        boolean value = false;
        boolean isNewerDevice = DeviceQuirks.isIcsOrNewer();
        WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = mgr.getDefaultDisplay().getRotation();

        if(isNewerDevice) {
            if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                value = true;
            }
        } else {
            if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                value = true;
            }
        }

        return value;
    }

    public static boolean isLandscapeOrientation(Context context) {
        return !isPortraitOrientation(context);
    }

    /**
     * Returns the first three characters of the SIM operator code. Codes of three characters or
     * fewer, including empty ones, come back unchanged, and errors or a null context give null.
     */
    public static String getSimMcc(Context context) {
        String mcc = null;
        try {
            if(context != null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                mcc = tm.getSimOperator();
                if(mcc != null && mcc.length() > 3) {
                    mcc = mcc.substring(0, 3);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return mcc;
    }

    /**
     * Same as getSimMcc, but for the network the device is registered on.
     */
    public static String getNetworkMcc(Context context) {
        String mcc = null;
        try {
            if(context != null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                mcc = tm.getNetworkOperator();
                if(mcc != null && mcc.length() > 3) {
                    mcc = mcc.substring(0, 3);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return mcc;
    }

    /**
     * True for numbers longer than six characters that either start with 19 and have 00 at
     * positions 4 and 5, or start with + but not with +51. Examples: 1912001 gives true, +44...
     * gives true and +51... gives false. Six characters or fewer give false.
     */
    public static boolean isRestrictedNumber(String _msisdnConfirmation) {
        try {
            if(_msisdnConfirmation != null && _msisdnConfirmation.length() > 6) {
                if((_msisdnConfirmation.startsWith("19") && _msisdnConfirmation.substring(4, 6)
                        .equals("00")) || (_msisdnConfirmation.startsWith("+") && !_msisdnConfirmation
                        .startsWith("+51"))) {
                    return true;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isKitKatOrLater(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean needsDefaultSmsApp(Context context) {
        // True on KitKat or later when this app is not the default SMS app.
        return UIController.isKitKatOrLater(context) && !UIController.isDefaultSmsApp(context);
    }

    /**
     * Sets enabled or disabled for default NFC intent
     *
     * @param context current context
     * @param isEnabled required de/-activation
     */
    public static void setNfcActivityEnabled(Context context, boolean isEnabled) {


        Log.i("UIController: setNFCActivityEnabled: isEnabled=", isEnabled);
        ComponentName component;
        component = new ComponentName(context.getPackageName(), "com.meldevo.beam.NFCActivity");
        setComponentEnabled(context, component, isEnabled);

    }

    public static boolean isDefaultSmsApp(Context context) {
        boolean valid = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && context != null) {
            // quick check with package name
            valid = context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
        }

        return valid;
    }

    public static boolean isMmsEnabled(Context context) {
        AppSettings settings = BeamApp.getConfig();
        // MMS counts as enabled only with a context, a loaded config whose mmsEnabled is set, and
        // a signed-in state.
        return context != null && settings != null && (settings.mmsEnabled ? SignInChecker.isSignedIn(context) : false);
    }

    public static void requestDefaultSmsApp(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // Starts the system prompt to make this package the default SMS app. Below KitKat
                // nothing happens, and failures to start the prompt are logged.
                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
                context.startActivity(intent);
            } catch(Throwable t) {
                t.printStackTrace();
            }
        }

    }

    /**
     * Drops the "1" after the "+52" prefix for SMS use.
     */
    public static String formatNumberForSms(Context context, String number) {
        // Example: '+521' followed by digits D becomes '+52' followed by D. Numbers without that
        // prefix, null and empty strings come back unchanged. formatNumberForRcs does the reverse.
        String phone = number;
        if(!TextUtils.isEmpty(number)) {
            if(number.startsWith("+521")) {
                phone = "+52" + number.substring("+521".length());
            }
            Log.i("UIController: formatNumberForSms: phoneIn=", number, ", phoneOut=", phone);
        }

        return phone;
    }

    /**
     * Adds the "1" after the "+52" prefix for RCS use.
     */
    public static String formatNumberForRcs(Context context, String number) {
        // Example: '+52' followed by digits D becomes '+521' followed by D. A number already
        // starting with +521, any other country code, null and empty strings are returned
        // unchanged.
        String phone = number;
        if(!TextUtils.isEmpty(number)) {
            if(number.startsWith("+52") && !number.startsWith("+521")) {
                phone = "+521" + number.substring("+52".length());
            }
            Log.i("UIController: formatNumberForRcs: phoneIn=", number, ", phoneOut=", phone);
        }

        return phone;
    }

    /**
     * Scales to exactly w x h, so the ratio is not kept, then encodes a JPEG at quality 80 and
     * recycles both the input and the scaled copy. Base64.DEFAULT puts line breaks into the
     * result. Any failure returns null.
     */
    public static String encodeBitmapBase64(Bitmap bitmap, int w, int h) {
        String sContent = null;
        try {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayBitmapStream);
            byte[] byteArray = byteArrayBitmapStream.toByteArray();
            bitmap.recycle();
            scaled.recycle();
            sContent = Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch(Throwable t) {
            t.printStackTrace();
        }

        return sContent;
    }

    /**
     * @param context Context for application
     * @return String with screen resolution for reporting purposes
     */
    public static String getScreenResolution(Context context) {
        String resolution = null;

        try {
            // From Jelly Bean MR1 the real size, including system decorations, is reported; from
            // Honeycomb MR2 the size available to apps; before that the deprecated width and
            // height. The format is WIDTHxHEIGHT, and errors give null.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point mRealSizePoint = new Point();
                display.getRealSize(mRealSizePoint);
                resolution = String.valueOf(mRealSizePoint.x) + "x"
                        + String.valueOf(mRealSizePoint.y);

            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point nRealSizePoint = new Point();
                display.getSize(nRealSizePoint);
                resolution = String.valueOf(nRealSizePoint.x) + "x"
                        + String.valueOf(nRealSizePoint.y);
            } else {
                resolution = String.valueOf(display.getWidth()) + "x"
                        + String.valueOf(display.getHeight());
            }
        } catch(Throwable t) {
            t.printStackTrace();
        }

        return resolution;
    }
    /*
     * Method to check if there is enough space to save a image or a audio file
     */
    
    public static boolean isEnoughSpace(long fileSize)
    {
    	// Free bytes on the data partition are available blocks times block size. A fixed reserve
    	// of 115343360 bytes is held back, and the file must fit strictly within what remains.
    	// Example: 200000000 free bytes leave 84656640, so a 50000000-byte file fits and a
    	// 90000000-byte file does not.
    	long defaultMinSpace=115343360;
    	long freeSpace=0L;
    	boolean isEnough=false;
        final File path=Environment.getDataDirectory();
        final StatFs stat = new StatFs(path.getPath());
        final long blockSize = stat.getBlockSize();
        final long availableBlocks = stat.getAvailableBlocks();
        freeSpace = availableBlocks * blockSize;
        Log.d("UICommons: isEnoughSpace: "+"free space="+(freeSpace-defaultMinSpace)+" fileSize="+fileSize);
        if((freeSpace-defaultMinSpace)>fileSize)
        {
         isEnough=true;	
        }
        return isEnough;	
    }
    
}
