/*
 * Builds display text for buddies, watchers, SIP or tel URIs and phone numbers, pads bitmaps,
 * adjusts window format, and wraps view and animation calls so they tolerate null. Names flow from
 * resolveBuddyName or watcherName into usernameFromUri. formatDisplayNumber and uriDisplayName
 * then add phone-number checks, PhoneNumberUtils formatting and capitalization. The public static
 * flags styleEnabled and preferDisplayName are shared state, read by applyWindowStyle and
 * uriDisplayName. The view helpers do nothing, or return false, when given null.
 */
package com.meldevo.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.portal.controllers.UIController;

import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.history.CallLogRecord;

public class StyleHelper {

	/**
	 * While this is false, applyWindowStyle leaves windows unchanged.
	 */
	public static boolean styleEnabled = true;

	/**
	 * When true, uriDisplayName uses a non-empty display name from the URI instead of its
	 * username.
	 */
	public static boolean preferDisplayName = false;

	public static void applyWindowStyle(Window window) {
		if(styleEnabled){
			WindowManager.LayoutParams wlp = window.getAttributes();
			Log.logDebug("StyleHelper: -------------- params: ", wlp);
			Log.logDebug("StyleHelper: -------------- pixel format: ", wlp.format);
			if (wlp.format != PixelFormat.TRANSPARENT) {
				window.setFormat(PixelFormat.TRANSPARENT);
			}

			Log.logDebug("StyleHelper: -------------- hasDither=", (wlp.flags & WindowManager.LayoutParams.FLAG_DITHER) > 0);
			// FLAG_DITHER is the mask and its bit is cleared in the value, so dithering is turned
			// off and all other flags are left as they were.
			window.setFlags(wlp.flags & ~WindowManager.LayoutParams.FLAG_DITHER, WindowManager.LayoutParams.FLAG_DITHER);

			// The attributes are read again only so the log shows the state after the changes.
			wlp = window.getAttributes();
			boolean hasDither = (wlp.flags & WindowManager.LayoutParams.FLAG_DITHER) > 0;
			Log.logDebug("StyleHelper: -------------- [AFTER] pixel format: ", wlp.format);
			Log.logDebug("StyleHelper: -------------- [AFTER] hasDither=", hasDither);
		}
	}

	public static String resolveBuddyName(Buddy buddy, String name, String defaultName) {
		// A non-empty name is returned as given. A null buddy with no name gives null, not
		// defaultName.
		if (name != null && name.length() > 0) {
			// leave provided name intact
		} else if (buddy == null) {
			name = null;
		} else {
			String buddyDisplayName;
			// Native buddies prefer getDisplayName over presenceDisplayName, and other buddies the
			// reverse. If both are empty, the name comes from the buddy's URI, with defaultName as
			// the fallback.
			if (buddy.isNative()) {
				buddyDisplayName = buddy.getDisplayName();
				if (buddyDisplayName == null || buddyDisplayName.length() == 0) {
					buddyDisplayName = buddy.presenceDisplayName;
				}
			} else {
				buddyDisplayName = buddy.presenceDisplayName;
				if (buddyDisplayName == null || buddyDisplayName.length() == 0) {
					buddyDisplayName = buddy.getDisplayName();
				}
			}
			if (buddyDisplayName == null || buddyDisplayName.length() == 0) {
				buddyDisplayName = usernameFromUri(buddy.getUri(), defaultName);
			}
			name = buddyDisplayName;
		}
		return name;
	}

	public static String usernameFromUri(String uri, String defaultName) {
		if (uri == null) {
			// remains as default name
		} else {
			// Schemes are tried in the order "sip:", "tel:", "sips:", and each may be found
			// anywhere in the string. The username is taken from just after the first match.
			String scheme = "sip:";
			int startIndex = uri.indexOf(scheme);
			if (startIndex < 0) {
				scheme = "tel:";
				startIndex = uri.indexOf(scheme);
			}
			if (startIndex < 0) {
				scheme = "sips:";
				startIndex = uri.indexOf(scheme);
			}
			// With no known scheme, defaultName is kept with two exceptions. If the parsed
			// username starts with CallLogRecord.PRIVATE_NUMBER, the result is the localized
			// private-number string. If the username equals the localized private or unknown
			// string, ignoring case, the username itself is returned. These lookups need
			// UIController.getCurrentActivity to return an activity.
			if (startIndex < 0) {
				// do not change default name unless number is private/unknown
				String username = new Uri(uri).getUsername();
				Log.logDebug("StyleHelper: getUsernameFromSIPURI: new Uri(uri).getUsername() = ", new Uri(uri).getUsername(), ", isPrivatenumber = ",
						new Uri(uri).getUsername().startsWith(CallLogRecord.PRIVATE_NUMBER));
				if (username.startsWith(CallLogRecord.PRIVATE_NUMBER)) {
					defaultName = UIController.getCurrentActivity().getString(R.string.contact_private_number);
				} else if (username.equalsIgnoreCase(UIController.getCurrentActivity().getString(R.string.contact_private_number))
						|| username.equalsIgnoreCase(UIController.getCurrentActivity().getString(R.string.contact_unknown))) {
					defaultName = username;
				}
			} else {
				int offset = startIndex + scheme.length();
				// Both searches start after the scheme.
				int endIndex = uri.indexOf("@", offset);
				if (endIndex < 0) {
					endIndex = uri.indexOf(";", offset);
				}
				String name;
				if (endIndex == -1) {
					name = uri.substring(offset);
				} else {
					name = uri.substring(offset, endIndex);
				}
				if (name.length() > 0) {
					name = name.substring(0, 1).toUpperCase() + name.substring(1);
				}
				defaultName = name;
			}
		}
		return defaultName;
	}

	/**
	 * Return watcher name from displayName in property. If displayName is null or empty return name from uri
	 * 
	 * @param watcher
	 * @return name from displayName
	 */
	public static String watcherName(final Watcher watcher, final String defaultName) {
		return (watcher.displayName != null && watcher.displayName.length() > 0) ? watcher.displayName : usernameFromUri(watcher.uri, defaultName);
	}

	public static boolean isPhoneNumber(String number) {
		boolean isNumber = number != null && number.length() != 0;
		if (isNumber) {
			// Separators are stripped first, so input such as "(555) 123-4567" is judged as
			// "5551234567".
			number = PhoneNumberUtils.stripSeparators(number);
			isNumber = number != null && number.length() != 0;
			if (isNumber) {
				boolean firstCharacter = true;
				final char[] numberAsCharacters = number.toCharArray();
				// Only digits pass, plus one '+'. The flag changes only when a '+' is seen, so
				// "+1555" and "15+5" pass while "++1" and "12#" fail.
				for (final char character : numberAsCharacters) {
					if (!Character.isDigit(character)) {
						if (firstCharacter && character == '+') {
							firstCharacter = false;
							continue;
						}
						isNumber = false;
						break;
					}
				}
			}
		}
		return isNumber;
	}

	public static String formatDisplayNumber(String phoneNumber, String defaultName) {
		String numberOrAddress = usernameFromUri(phoneNumber, defaultName);
		final String displayNumber;
		// A null from usernameFromUri gives the literal "Unknown". Values that look like phone
		// numbers go through PhoneNumberUtils.formatNumber, and capitalizeUri is used if that
		// returns null. All other values are capitalized.
		if (numberOrAddress == null) {
			displayNumber = "Unknown";
		} else if (isPhoneNumber(numberOrAddress)) {
			final String formattedNumber = PhoneNumberUtils.formatNumber(numberOrAddress);
			if (formattedNumber != null) {
				displayNumber = formattedNumber;
			} else {
				displayNumber = capitalizeUri(numberOrAddress);
			}
		} else {
			displayNumber = capitalizeUri(numberOrAddress);
		}
		// Percent-encoded '#' and '*' are decoded after formatting.
		return displayNumber.replace("%23", "#").replace("%2A", "*");
	}

	/**
	 * A phone number formatted for display, as NumberFormatter does.
	 */
	public static String formatNumberForDisplay(String number) {
		return NumberFormatter.format(number);
	}

	/**
	 * The display form of a uri, as formatDisplayNumber gives it.
	 */
	public static String formatUriName(String uri, String defaultName) {
		return formatDisplayNumber(uri, defaultName);
	}

	public static String capitalizeUri(String value) {
		value = value.replace("%23", "#").replace("%2A", "*");
		if (value != null && value.length() > 0) {
			char c = value.charAt(0);
			// Only a lower-case first character changes: "alice" becomes "Alice", while "1abc"
			// stays as it is.
			if (Character.isLowerCase(c)) {
				char[] s = value.toCharArray();
				s[0] = Character.toUpperCase(c);
				value = new String(s);
			}
		}
		return value;
	}

	public static String stripCountryCode(String value) {
		if (value != null) {
			// Only a "+1" prefix is removed before formatting, so "+15551234567" becomes
			// "5551234567". The result is then whatever PhoneNumberUtils.formatNumber returns, or
			// the unformatted string if that returns null.
			if (value.startsWith("+1")) {
				value = value.substring(2);
			}
			final String formattedNumber = PhoneNumberUtils.formatNumber(value);
			if (formattedNumber != null) {
				value = formattedNumber;
			}
		}
		return value;
	}

	public static String uriDisplayName(Uri uri) {
		String source;
		if (preferDisplayName && uri.displayName != null && uri.displayName.length() > 0) {
			source = uri.displayName.trim();
			if (isPhoneNumber(source)) {
				source = stripCountryCode(source);
			} else {
				source = capitalizeUri(source);
			}
		} else {
			// With no preferred display name, the URI's own phone-number check decides between
			// stripping the country code and capitalizing the username.
			if (uri.isPhoneNumber()) {
				source = stripCountryCode(uri.getUsername());
			} else {
				source = capitalizeUri(uri.getUsername());
			}
		}
		return source;
	}

	/**
	 * Adds padding around Bitmap with specified size in pixels. Padding color: #ffffff
	 * 
	 * @param bmp
	 *           source bitmap
	 * @param padSize
	 *           padding in pixels
	 * @return padded bitmap, or null if bmp is null or padSize is not positive
	 */
	public static Bitmap padBitmap(Bitmap bmp, int padSize) {
		Bitmap resultBitmap = null;
		if (bmp != null && padSize > 0) {
			// preprocess image
			long startPostprocessing = System.currentTimeMillis();
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			Rect destRect = new Rect();
			// The source is drawn at an offset of padSize on both axes, inside a bitmap that is
			// 2*padSize larger in each direction. A 100x50 bitmap with padSize 4 gives a 108x58
			// result, with the image in the rectangle from (4,4) to (104,54).
			destRect.top = padSize;
			destRect.bottom = height + padSize;
			destRect.left = padSize;
			destRect.right = width + padSize;

			Rect srcRect = new Rect();
			srcRect.top = 0;
			srcRect.bottom = height;
			srcRect.left = 0;
			srcRect.right = width;

			new Path();
			resultBitmap = Bitmap.createBitmap(width + padSize * 2, height + padSize * 2, Bitmap.Config.ARGB_8888);

			Paint paint = new Paint();
			paint.setFilterBitmap(true);

			// copy pixels
			Canvas canvas = new Canvas(resultBitmap);

			Paint fillPaint = new Paint();
			fillPaint.setColor(Color.WHITE);
			fillPaint.setStyle(android.graphics.Paint.Style.FILL);
			// The whole canvas is filled white first, so after the source is drawn over the middle
			// the border stays white, and transparent source pixels show as white.
			canvas.drawPaint(fillPaint);

			// The source bitmap is not recycled and still belongs to the caller.
			canvas.drawBitmap(bmp, srcRect, destRect, paint);

			Log.log("StyleHelper: postprocess: " + (System.currentTimeMillis() - startPostprocessing));
		} else {
			resultBitmap = null;
		}
		return resultBitmap;
	}

	/**
	 * 
	 * Sets visibility for specified view if it is not null.<br>
	 * Returns true if specified view is not null, and visibility is set. In otherwise false would be returned.
	 * 
	 * @param view
	 *           to check and set visibility for
	 * @param visibility
	 * @return whether the visibility was set
	 */

	public static boolean setVisibilityChecked(View view, int visibility) {
		boolean setResult = false;
		if (view != null) {
			view.setVisibility(visibility);
			setResult = true;
		}
		return setResult;

	}

	public static boolean setClickListenerChecked(View view, View.OnClickListener onClickListener) {
		boolean setResult = false;
		if (view != null) {
			view.setOnClickListener(onClickListener);
			setResult = true;
		}
		return setResult;

	}

	public static void setTextColorSafe(TextView view, int color) {
		if (view != null) {
			view.setTextColor(color);
		}
	}

	public static void setTextSafe(TextView view, String text) {
		if (view != null) {
			view.setText(text);
		}
	}

	public static void setTypefaceSafe(TextView view, Typeface tf, int style) {
		if (view != null) {
			view.setTypeface(tf, style);
		}
	}

	public static boolean isNullOrEmpty(List<?> list) {
		return list == null || list.size() < 1;
	}

	public static AnimationDrawable getCompoundDrawableAt(TextView textView, int compoundDrawableIndex) {
		AnimationDrawable result = null;
		// index 0 == left
		try {
			// An empty slot casts to null. A wrong index, or a drawable that is not an
			// AnimationDrawable, throws, is caught, and also gives null.
			result = ((AnimationDrawable) textView.getCompoundDrawables()[compoundDrawableIndex]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean startAnimationDrawable(AnimationDrawable animationDrawable) {
		boolean result = false;
		if (animationDrawable != null) {
			animationDrawable.start();
			result = true;
		}
		return result;
	}

	public static boolean stopAnimationDrawable(AnimationDrawable animationDrawable) {
		boolean result = false;
		if (animationDrawable != null) {
			animationDrawable.stop();
			result = true;
		}
		return result;
	}

	public static void startViewAnimation(View view, Animation animation) {
		if (view != null) {
			view.startAnimation(animation);
		}
	}

	public static void stopFlashingAnimation(View view) {
		Log.log("StyleHelper: stopFlashingAnimation: view =",view);
		if (view != null) {
			Animation animation = view.getAnimation();
			if (animation != null) {
				// The running animation is cancelled before clearAnimation detaches it from the
				// view.
				animation.cancel();
			}
			view.clearAnimation();
		}
	}

}
