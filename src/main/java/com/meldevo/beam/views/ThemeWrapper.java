/*
 * Chooses and applies the app's look from stored user settings: chat bubble backgrounds, text font
 * and size, chat window backgrounds, preview images and activity styles. Nearly all the work is in
 * static helpers. They read setting strings through the settings activity's static getters and map
 * them to drawable, layout or style resource ids, falling back to red variants or a
 * caller-supplied default when a value is null or unknown. applyActivityTheme turns the two theme
 * strings into the Mood and Theme enums with parseColorTheme, then picks a style with
 * resolveThemeStyle. The view subclass itself only adds debug logging to layout and visibility
 * changes.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.SettingsCustomiseJoynAppActivity;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.io.FileInputStream;
import java.io.IOException;

import oblafen.history.HistoryEntry;

/**
 * Instances behave as a plain ImageView apart from logging; the static methods need no instance
 * and can be called from any code that has a Context.
 */
public class ThemeWrapper extends ImageView {

	/** The window an activity asks for; with the mood and the colour theme it picks the style. */
	public enum WindowType { GENERIC, DIALOG, DIALOG_DIMMED, TRANSLUCENT, TRANSPARENT, FULLSCREEN }

	/** The base theme: stored as BASE_THEME_BLACK or BASE_THEME_WHITE. */
	public enum Mood { BLACK, WHITE }

	/** The colour theme; the names are the values stored in the settings. */
	public enum Theme { COLOR_THEME_RED, COLOR_THEME_BLUE, COLOR_THEME_GREEN, COLOR_THEME_PURPLE, COLOR_THEME_YELLOW }

	public ThemeWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ThemeWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Both overrides call super first, so ImageView behaviour is kept, and only add a debug log
	 * line.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		Log.debug("ThemeWrapper: onVisibilityChanged");
	}

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	    super.onLayout(changed, left, top, right, bottom);
		Log.debug("ThemeWrapper: onLayout");
    }	
	
    /**
     * Picks a bubble drawable from the entry's direction and the stored bubble style, then sets it
     * as target's background. The checks run in order, so the errorCode test wins over any style
     * setting. A non-null style that matches none of the names leaves resid at 0, and
     * setBackgroundResource(0) removes the view's background. Example: style BUBBLE_BLUE with an
     * incoming entry gives chat_bubble_blue_incoming_xml. Both entry and target are dereferenced,
     * so neither may be null.
     */
    public static void applyBubbleBackground(Context context, HistoryEntry entry, View target){
    	int resid = 0;
	    String bubble = SettingsCustomiseJoynAppActivity.getBubbleStyle(context);
	    Log.debug("ThemeWrapper: wrapBubbleChat: bubble = ", bubble);
	    // legacy SMS entries always use the SMS bubble
	    if (entry.errorCode == 10) {
	        Log.debug("ThemeWrapper: wrapBubbleChat: SNS_IM_LEGACY_SMS");
	    	resid = entry.isOutgoing ? R.drawable.chat_bubble_sms_outgoing_xml : R.drawable.chat_bubble_sms_incoming_xml;
	    } else
	    if("BUBBLE_GLOSSY".equals(bubble)) {
	    	resid = entry.isOutgoing ? R.drawable.chat_bubble_glossy_outgoing_xml : R.drawable.chat_bubble_glossy_incoming_xml;
	    } else
	    if("BUBBLE_SHARP".equals(bubble)) {
	    	resid = entry.isOutgoing ? R.drawable.chat_bubble_sharp_outgoing_xml : R.drawable.chat_bubble_sharp_incoming_xml;
	    } else
	    if("BUBBLE_GREEN".equals(bubble)) {
	    	resid = entry.isOutgoing ? R.drawable.chat_bubble_green_outgoing_xml : R.drawable.chat_bubble_green_incoming_xml;
	    } else
	    if("BUBBLE_PURPLE".equals(bubble)) {
	    	resid = entry.isOutgoing ? R.drawable.chat_bubble_purple_outgoing_xml : R.drawable.chat_bubble_purple_incoming_xml;
	    } else
	    if("BUBBLE_BLUE".equals(bubble)) {
	    	resid = entry.isOutgoing ? R.drawable.chat_bubble_blue_outgoing_xml : R.drawable.chat_bubble_blue_incoming_xml;
	    } else
	    if("BUBBLE_YELLOW".equals(bubble)) {
	    	resid = entry.isOutgoing ? R.drawable.chat_bubble_yellow_outgoing_xml : R.drawable.chat_bubble_yellow_incoming_xml;
	    } else
	    if("BUBBLE_RED".equals(bubble) || (bubble==null)){
	    	resid = entry.isOutgoing ? R.drawable.chat_bubble_red_outgoing_xml : R.drawable.chat_bubble_red_incoming_xml;
	    }
	    target.setBackgroundResource(resid);
    }
	
    /**
     * Uses the font held by the app singleton with NORMAL style; context is not read. The font is
     * fetched at call time, so views styled earlier keep their typeface until this runs on them
     * again.
     */
    public static void applyTypeface(Context context, TextView target) {
    	target.setTypeface(BeamApp.getInstance().getSelectedFont(), Typeface.NORMAL);
    }

    /**
     * Apply the various text sizes to a text view based on the preference.
     * If the preference is missing then default is used
     */
    public static void applyTextSize(Context context, TextView target) {
        if (target != null) {
            String sizePref = SettingsCustomiseJoynAppActivity.getFontSize(context);
            // Null and FONT_SIZE_DEFAULT both give 16; LARGE gives 18, XLARGE 20 and SMALL 12. Any
            // other stored string leaves the view's current size untouched. setTextSize(float)
            // takes scaled pixels, so these sizes also follow the system font scale.
            if ((sizePref != null) && (!sizePref.equals("FONT_SIZE_DEFAULT"))) {
                if (sizePref.equals("FONT_SIZE_LARGE")) {
                    target.setTextSize(18);
                } else if (sizePref.equals("FONT_SIZE_XLARGE")) {
                    target.setTextSize(20);
                } else if (sizePref.equals("FONT_SIZE_SMALL")) {
                    target.setTextSize(12);
                }
            } else {
                target.setTextSize(16);  //set default
            }
        }
    }
	
    /**
     * Looks up a drawable by the name bg_custom_keypad through the name-based lookup, passing
     * defaultres as that lookup's fallback argument.
     */
    public static int getKeypadBackgroundRes(Context context, int defaultres){
    	return TimeFormatter.getDrawableIdForName(context, "bg_custom_keypad", defaultres);
    }
    
	/**
	 * Setup background for a suitable view
	 * @param defaultres default background
	 */
    public static void applyChatBackground(Context context, View target, int defaultres) {
        // The skin string resource decides the path first: for res_beam no settings are read at
        // all and bg_red is always decoded and tiled.
        String skin = context.getString(R.string.skin); 
        Log.info("ThemeWrapper: wrapBackground: skin=",skin);
        if (skin.equals("res_beam")) {
        	Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_red);
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bm);
            // MIRROR tiling repeats the bitmap, flipped at each edge, instead of stretching one
            // copy to the view's size.
            drawable.setTileModeXY(Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);                                
            target.setBackgroundDrawable(drawable);
        } else {
            BitmapDrawable drawable = null;
            int resid = 0;
            boolean usedrawable = false;
            // When isBackgroundPhoto returns true the stored picture file is skipped and the
            // colour theme decides. Only when it returns false is the app-private file named by
            // getPictureFileName read.
            boolean isbgphoto = SettingsCustomiseJoynAppActivity.isBackgroundPhoto(context);
            Log.info("ThemeWrapper: wrapBackground: isDefaultBg=",isbgphoto);
            if (!isbgphoto) {
	            String imageName = SettingsCustomiseJoynAppActivity.getPictureFileName(context);
	            if (imageName != null) {
	                FileInputStream in = null;
	                try {
	                    in = context.openFileInput(imageName);
	                    drawable = (BitmapDrawable) BitmapDrawable.createFromStream(in, imageName);
	                } catch (Throwable e) {
	                    e.printStackTrace();
	                } finally {
	                    // Closing in finally releases the stream whether decoding succeeded or
	                    // threw.
	                    if (in != null) {
	                        try {
	                            in.close();
	                        } catch (IOException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                }
	            }
            }
            Log.info("ThemeWrapper: wrapBackground: drawable=",drawable);
            // No picture was loaded, so the colour theme decides. resid and usedrawable then tell
            // the final step how to set the background.
            if (drawable == null) {
                String value = SettingsCustomiseJoynAppActivity.getColourTheme(context);
                Log.info("ThemeWrapper: wrapBackground: value=",value);
                // A case-insensitive match on the configured company name selects name-based
                // backgrounds with landscape variants instead of the fixed per-colour drawables
                // used in the branch below.
                if ("Telefonica".equalsIgnoreCase(context.getString(R.string.company_name))) {
                	String basename = null;
                    // RED, BLUE and PURPLE set a base name and mark the result for tiling. Any
                    // other value, null included, keeps bg_red with usedrawable false, so it is
                    // later set by id without tiling.
                    if ("COLOR_THEME_RED".equals(value)) {
                    	basename = "bg_chat_red";
                    	resid = R.drawable.bg_red;
                    	usedrawable = true;
                    } else if ("COLOR_THEME_BLUE".equals(value)) {
                        basename = "bg_chat_blue";
                    	resid = R.drawable.bg_red;
                    	usedrawable = true;
                    } else if ("COLOR_THEME_PURPLE".equals(value)) {
                    	basename = "bg_chat_purple";
                    	resid = R.drawable.bg_red;
                    	usedrawable = true;
                    } else {
                    	basename = null;
                    	resid = R.drawable.bg_red;
                    }
                	
                	// check orientation and override resource id if found
                    if(basename!=null) {
	            		boolean landscape = UIController.isLandscapeOrientation(context);
	                    if(landscape) {
	            			int lresid = TimeFormatter.getDrawableIdForName(context, basename+"_land", R.drawable.bg_red);
	            			if(lresid==R.drawable.bg_red) {
	                        	resid = TimeFormatter.getDrawableIdForName(context, basename, R.drawable.bg_red);
	            			} else {
	                        	resid = lresid;
	                        	usedrawable = false;
	            			}
	            		} else {
	                    	resid = TimeFormatter.getDrawableIdForName(context, basename, R.drawable.bg_red);                        	
	            		}
                    }
            	} else if (value != null) {
                    // RED and YELLOW both map to bg_red here. An unknown non-null value leaves
                    // resid at 0, which the check below turns into the caller's defaultres bitmap.
                    if (value.equals("COLOR_THEME_RED")) {
                         resid = R.drawable.bg_red;
                    } else if (value.equals("COLOR_THEME_YELLOW")) {
                        resid = R.drawable.bg_red;
                    } else if (value.equals("COLOR_THEME_BLUE")) {
                        resid = R.drawable.bg_blue;
                    } else if (value.equals("COLOR_THEME_GREEN")) {
                        resid = R.drawable.bg_green;
                    } else if (value.equals("COLOR_THEME_PURPLE")) {
                        resid = R.drawable.bg_purple;
                    }
            	} else {
            		// A null theme falls back to bg_red.
            		resid = R.drawable.bg_red;
            	}
            	// resid 0 means no theme match, so the caller's defaultres is decoded and wrapped.
            	if(resid==0) {
                	Bitmap bm = BitmapFactory.decodeResource(context.getResources(), defaultres);
                    drawable = new BitmapDrawable(context.getResources(), bm);
            	}
            }
            // On this path resid 0 always comes with a non-null drawable: either the loaded
            // picture or the wrapped defaultres. That drawable is mirror-tiled. With usedrawable
            // set, the theme resource is loaded so it can be tiled when it is a bitmap. Otherwise
            // the id is set as is.
            if(resid==0) {
	            drawable.setTileModeXY(Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);                                
	            target.setBackgroundDrawable(drawable);
            } else if(usedrawable){
            	Drawable d = context.getResources().getDrawable(resid);
            	// Only bitmap drawables take tile modes, so any other drawable type is set
            	// unchanged.
            	if(d instanceof BitmapDrawable) {
                    BitmapDrawable bd = (( BitmapDrawable )d);
                    bd.setTileModeXY(Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            	}
 	            target.setBackgroundDrawable(d);
            } else {
	            target.setBackgroundResource(resid);
            }
        }
    }

    public static int getThemePreviewRes(String theme){
        // The first assignment also serves as the result for unknown values, so null, red and any
        // unrecognised theme all give the red preview.
        int theme_preview = R.drawable.theme_red_preview;
        if ((theme == null) || (theme.equals("COLOR_THEME_RED"))) {
            theme_preview = R.drawable.theme_red_preview;
        } else if (theme.equals("COLOR_THEME_BLUE")) {
            theme_preview = R.drawable.theme_blue_preview;
        } else if (theme.equals("COLOR_THEME_GREEN")) {
            theme_preview = R.drawable.theme_green_preview;
        } else if (theme.equals("COLOR_THEME_PURPLE")) {
            theme_preview = R.drawable.theme_purple_preview;
        } else if (theme.equals("COLOR_THEME_YELLOW")) {
            theme_preview = R.drawable.theme_yellow_preview;
        }
        return theme_preview;
    }
    
    /**
     * Returns the incoming bubble image for a style key, red when the key is null or unknown.
     * These are the drawables without the _xml suffix, not the ones applyBubbleBackground sets,
     * and only the incoming side is covered.
     */
    public static int getBubbleIncomingRes(String bkey){
    	int resid = R.drawable.chat_bubble_red_incoming;
        if("BUBBLE_GLOSSY".equals(bkey)) {
        	resid = R.drawable.chat_bubble_glossy_incoming;
        } else
        if("BUBBLE_SHARP".equals(bkey)) {
        	resid = R.drawable.chat_bubble_sharp_incoming;
        } else
        if("BUBBLE_RED".equals(bkey)) {
        	resid = R.drawable.chat_bubble_red_incoming;
        } else
        if("BUBBLE_GREEN".equals(bkey)) {
        	resid = R.drawable.chat_bubble_green_incoming;
        } else
        if("BUBBLE_PURPLE".equals(bkey)) {
        	resid = R.drawable.chat_bubble_purple_incoming;
        } else
        if("BUBBLE_BLUE".equals(bkey)) {
        	resid = R.drawable.chat_bubble_blue_incoming;
        } else
        if("BUBBLE_YELLOW".equals(bkey)) {
        	resid = R.drawable.chat_bubble_yellow_incoming;
        }
        return resid;
    }
    
    /**
     * Maps FONT_NUM1 to FONT_NUM4 to their preview images; null or any other key gives the first
     * one.
     */
    public static int getFontPreviewRes(String font){
    	int resid = R.drawable.font1_preview;
        if ("FONT_NUM1".equals(font)) {
        	resid = R.drawable.font1_preview;
        } else if ("FONT_NUM2".equals(font)) {
        	resid = R.drawable.font2_preview;
        } else if ("FONT_NUM3".equals(font)) {
        	resid = R.drawable.font3_preview;
        } else if ("FONT_NUM4".equals(font)) {
        	resid = R.drawable.font4_preview;
        }
        return resid;
    }
    
    
	/**
	 * Returns chat_bottom_bar_chat_mode on every path, whatever the company name or stored colour
	 * theme.
	 */
	public static int getChatBottomBarLayout(Context context){
		if ("O2".equalsIgnoreCase(context.getString(R.string.company_name))) {
		    return R.layout.chat_bottom_bar_chat_mode;
		}
		String value = SettingsCustomiseJoynAppActivity.getColourTheme(context);
		Theme colorTheme = parseColorTheme(value);
		if (colorTheme == Theme.COLOR_THEME_BLUE) {
		}
		return R.layout.chat_bottom_bar_chat_mode;
	}
	
	// Updates the chat bubble style to match the chosen colour theme.
	public static void updateChatBubbleStyle(Context context, String theme){
		Log.debug("ThemeWrapper: updateChatBubbleStyle  theme = ", theme);
        // Null counts as red, and an unknown theme leaves the stored bubble style as it was.
        // Because applyBubbleBackground reads this setting each time, bubbles drawn after this
        // call use the new colour.
        if ((theme == null) || (theme.equals("COLOR_THEME_RED"))) {
			SettingsCustomiseJoynAppActivity.setBubbleStyle(context, "BUBBLE_RED");
        } else if (theme.equals("COLOR_THEME_BLUE")) {
        	SettingsCustomiseJoynAppActivity.setBubbleStyle(context, "BUBBLE_BLUE");
        } else if (theme.equals("COLOR_THEME_GREEN")) {
        	SettingsCustomiseJoynAppActivity.setBubbleStyle(context, "BUBBLE_GREEN");
        } else if (theme.equals("COLOR_THEME_PURPLE")) {
        	SettingsCustomiseJoynAppActivity.setBubbleStyle(context, "BUBBLE_PURPLE");
        } else if (theme.equals("COLOR_THEME_YELLOW")) {
        	SettingsCustomiseJoynAppActivity.setBubbleStyle(context, "BUBBLE_YELLOW");
        }
	}
	
    // --
	// THEME SETTINGS
	// --
	
	/**
     * Checks the configured company name.
     * @param context the context
     * @return returns true on a match, false else
     */
	public static boolean isCustomCarrier(Context context) {
        // Exact, case-sensitive comparison with one company name, unlike the case-insensitive
        // company checks in applyChatBackground and getChatBottomBarLayout.
        return ("MetroPCS".equals(context.getString(R.string.company_name)));
	}
    
    /**
     * Sets the activity theme based on the
     * color theme specified in settings.
     * @param activity the activity
     * @param type Desired window type.
     */
	/**
	 * @return true when the black base theme (the alternate to the default white) is chosen
	 */
	public static boolean isAlternateTheme(Context context) {
		// Any stored value other than BASE_THEME_BLACK, null included, counts as the white base
		// theme.
		return "BASE_THEME_BLACK".equals(SettingsCustomiseJoynAppActivity.getBaseTheme(context));
	}

	/**
	 * Sets the style chosen by the stored colour and base theme on the activity. Android applies a
	 * theme set this way only to views created afterwards, so this belongs before the activity
	 * inflates its content. A null or unknown colour makes parseColorTheme return null,
	 * resolveThemeStyle then returns 0, and that 0 is passed to setTheme unchanged.
	 */
	public static void applyActivityTheme(Activity activity, WindowType type) {
        String sTheme_value = SettingsCustomiseJoynAppActivity.getColourTheme(activity);
        String sMood_value = SettingsCustomiseJoynAppActivity.getBaseTheme(activity);

        // Only BASE_THEME_BLACK gives BLACK; null and every other value give WHITE.
        Mood displaymood = "BASE_THEME_BLACK".equals(sMood_value) ? Mood.BLACK : Mood.WHITE;

        Theme colorTheme = parseColorTheme(sTheme_value);
        int resid = resolveThemeStyle(type, displaymood, colorTheme);
               
        Log.debug("ThemeWrapper: setActivityTheme: mood = ", sMood_value, " theme =", sTheme_value, "resid = ", Integer.valueOf(resid));
        activity.setTheme(resid);
    }
    
    // --
	// THEME SETTINGS (HELPERS)
	// --
    
    /**
     * Converts a string representation to a Theme type
     * @param value the string from preference 
     * @return Theme type
     */
    private static Theme parseColorTheme(String value) {
        // Compares against each constant's name and returns null for null or any unrecognised
        // string, where Theme.valueOf would throw instead.
        Theme colorTheme = null;
        if (Theme.COLOR_THEME_BLUE.toString().equals(value)) {
            colorTheme = Theme.COLOR_THEME_BLUE;
        } else if (Theme.COLOR_THEME_GREEN.toString().equals(value)) {
            colorTheme = Theme.COLOR_THEME_GREEN;
        } else if (Theme.COLOR_THEME_PURPLE.toString().equals(value)) {
            colorTheme = Theme.COLOR_THEME_PURPLE;
        } else if (Theme.COLOR_THEME_RED.toString().equals(value)) {
            colorTheme = Theme.COLOR_THEME_RED;
        } else if (Theme.COLOR_THEME_YELLOW.toString().equals(value)) {
            colorTheme = Theme.COLOR_THEME_YELLOW;
        }
        return colorTheme;
    }
	
    private static int resolveThemeStyle(WindowType decor, Mood mood, Theme theme) {
		// Works as a table lookup: mood first, then colour, then window type. Every one of the ten
		// mood and colour pairs has a style for each of the six window types. 0 is returned when
		// mood, theme or decor is null. Example: WHITE, BLUE and DIALOG give the White_Blue_Dialog
		// style.
		int resid = 0;//notfound

		// The white branch picks from the style set whose names contain White.
		if(mood == Mood.WHITE){
			if (theme == Theme.COLOR_THEME_RED) {
	            Log.debug("ThemeWrapper: setTheme : Brightwave red ");
	            if(decor == WindowType.GENERIC){
					resid = R.style.JoynTheme_White_Red;
	            } else if(decor == WindowType.DIALOG){
					resid = R.style.JoynTheme_White_Red_Dialog;				
	            } else if(decor == WindowType.DIALOG_DIMMED){
	                resid = R.style.JoynTheme_White_Red_Dialog_DialogDimmed;
	            } else	if(decor == WindowType.TRANSLUCENT){
					resid = R.style.JoynTheme_White_Red_Translucent;				
	            } else	if(decor == WindowType.TRANSPARENT){
					resid = R.style.JoynTheme_White_Red_Transparent;
	            } else	if(decor == WindowType.FULLSCREEN){
					resid = R.style.JoynTheme_White_Red_Fullscreen;
	            } 
	        } else if (theme == Theme.COLOR_THEME_BLUE) {
	            Log.debug("ThemeWrapper: setTheme : Brightwave blue ");
	            if (decor == WindowType.GENERIC) {
	                resid = R.style.JoynTheme_White_Blue;
	            } else if (decor == WindowType.DIALOG) {
	                resid = R.style.JoynTheme_White_Blue_Dialog;
	            } else if (decor == WindowType.DIALOG_DIMMED) {
	                resid = R.style.JoynTheme_White_Blue_Dialog_DialogDimmed;
	            } else if (decor == WindowType.TRANSLUCENT) {
	                resid = R.style.JoynTheme_White_Blue_Translucent;
	            } else if (decor == WindowType.TRANSPARENT) {
	                resid = R.style.JoynTheme_White_Blue_Transparent;
	            } else if (decor == WindowType.FULLSCREEN) {
	                resid = R.style.JoynTheme_White_Blue_Fullscreen;
	            }
	        } else if (theme == Theme.COLOR_THEME_GREEN) {
	            Log.debug("ThemeWrapper: setTheme : Brightwave green ");
	            if (decor == WindowType.GENERIC) {
	                resid = R.style.JoynTheme_White_Green;
	            } else if (decor == WindowType.DIALOG) {
	                resid = R.style.JoynTheme_White_Green_Dialog;
	            } else if (decor == WindowType.DIALOG_DIMMED) {
	                resid = R.style.JoynTheme_White_Green_Dialog_DialogDimmed;
				} else	if(decor == WindowType.TRANSLUCENT){
					resid = R.style.JoynTheme_White_Green_Translucent;				
	            } else	if(decor == WindowType.TRANSPARENT){
					resid = R.style.JoynTheme_White_Green_Transparent;
	            } else	if(decor == WindowType.FULLSCREEN){
					resid = R.style.JoynTheme_White_Green_Fullscreen;
	            }
	        } else if (theme == Theme.COLOR_THEME_PURPLE) {
	            Log.debug("ThemeWrapper: setTheme : Brightwave purple ");
	            if (decor == WindowType.GENERIC) {
					resid = R.style.JoynTheme_White_Purple;
	            } else if (decor == WindowType.DIALOG) {
					resid = R.style.JoynTheme_White_Purple_Dialog;				
	            } else if (decor == WindowType.DIALOG_DIMMED) {
	                resid = R.style.JoynTheme_White_Purple_Dialog_DialogDimmed;
	            } else	if(decor == WindowType.TRANSLUCENT){
					resid = R.style.JoynTheme_White_Purple_Translucent;				
	            } else	if(decor == WindowType.TRANSPARENT){
					resid = R.style.JoynTheme_White_Purple_Transparent;
	            } else	if(decor == WindowType.FULLSCREEN){
					resid = R.style.JoynTheme_White_Purple_Fullscreen;
				}
	            
	        } else if (theme == Theme.COLOR_THEME_YELLOW) {
	            Log.debug("ThemeWrapper: setTheme : Brightwave purple ");
	            if (decor == WindowType.GENERIC) {
					resid = R.style.JoynTheme_White_Yellow;
	            } else if (decor == WindowType.DIALOG) {
					resid = R.style.JoynTheme_White_Yellow_Dialog;				
	            } else if (decor == WindowType.DIALOG_DIMMED) {
	                resid = R.style.JoynTheme_White_Yellow_Dialog_DialogDimmed;
	            } else	if(decor == WindowType.TRANSLUCENT){
					resid = R.style.JoynTheme_White_Yellow_Translucent;				
	            } else	if(decor == WindowType.TRANSPARENT){
					resid = R.style.JoynTheme_White_Yellow_Transparent;
	            } else	if(decor == WindowType.FULLSCREEN){
					resid = R.style.JoynTheme_White_Yellow_Fullscreen;
				}
	        }
		}
		else if (mood == Mood.BLACK) {
	        if (theme == Theme.COLOR_THEME_RED) {
	        	Log.debug("ThemeWrapper: setTheme : Tidecall red ");
	        	if (decor == WindowType.GENERIC) {
					resid = R.style.JoynTheme_Black_Red;
	            } else if (decor == WindowType.DIALOG) {
	            	resid = R.style.JoynTheme_Black_Red_Dialog;				
	            } else if (decor == WindowType.DIALOG_DIMMED) {
	                resid = R.style.JoynTheme_Black_Red_Dialog_DialogDimmed;
	            } else	if(decor == WindowType.TRANSLUCENT){
				    resid = R.style.JoynTheme_Black_Red_Translucent;				
	            } else	if(decor == WindowType.TRANSPARENT){
					resid = R.style.JoynTheme_Black_Red_Transparent;
	            } else	if(decor == WindowType.FULLSCREEN){
					resid = R.style.JoynTheme_Black_Red_Fullscreen;
				}
	        } else if (theme == Theme.COLOR_THEME_BLUE) {
	        	Log.debug("ThemeWrapper: setTheme : Tidecall blue ");
	        	if (decor == WindowType.GENERIC) {
					resid = R.style.JoynTheme_Black_Blue;
	            } else if (decor == WindowType.DIALOG) {
	            	resid = R.style.JoynTheme_Black_Blue_Dialog;				
	            } else if (decor == WindowType.DIALOG_DIMMED) {
	                resid = R.style.JoynTheme_Black_Blue_Dialog_DialogDimmed;
	            } else	if(decor == WindowType.TRANSLUCENT){
				    resid = R.style.JoynTheme_Black_Blue_Translucent;				
	            } else	if(decor == WindowType.TRANSPARENT){
					resid = R.style.JoynTheme_Black_Blue_Transparent;
	            } else	if(decor == WindowType.FULLSCREEN){
					resid = R.style.JoynTheme_Black_Blue_Fullscreen;
				}
	        } else if (theme == Theme.COLOR_THEME_GREEN) {
	        	Log.debug("ThemeWrapper: setTheme : Tidecall green ");
	        	if (decor == WindowType.GENERIC) {
					resid = R.style.JoynTheme_Black_Green;
	            } else if (decor == WindowType.DIALOG) {
	            	resid = R.style.JoynTheme_Black_Green_Dialog;				
	            } else if (decor == WindowType.DIALOG_DIMMED) {
	                resid = R.style.JoynTheme_Black_Green_Dialog_DialogDimmed;
	            } else	if(decor == WindowType.TRANSLUCENT){
				    resid = R.style.JoynTheme_Black_Green_Translucent;				
	            } else	if(decor == WindowType.TRANSPARENT){
					resid = R.style.JoynTheme_Black_Green_Transparent;
	            } else	if(decor == WindowType.FULLSCREEN){
					resid = R.style.JoynTheme_Black_Green_Fullscreen;
				}
	        } else if (theme == Theme.COLOR_THEME_PURPLE) {
	            Log.debug("ThemeWrapper: setTheme : Tidecall purple ");
	            if (decor == WindowType.GENERIC) {
					resid = R.style.JoynTheme_Black_Purple;
	            } else if (decor == WindowType.DIALOG) {
					resid = R.style.JoynTheme_Black_Purple_Dialog;				
	            } else if (decor == WindowType.DIALOG_DIMMED) {
	                resid = R.style.JoynTheme_Black_Purple_Dialog_DialogDimmed;
	            } else	if(decor == WindowType.TRANSLUCENT){
					resid = R.style.JoynTheme_Black_Purple_Translucent;				
	            } else	if(decor == WindowType.TRANSPARENT){
					resid = R.style.JoynTheme_Black_Purple_Transparent;
	            } else	if(decor == WindowType.FULLSCREEN){
					resid = R.style.JoynTheme_Black_Purple_Fullscreen;
				}
	            
	        } else if (theme == Theme.COLOR_THEME_YELLOW) {
	            Log.debug("ThemeWrapper: setTheme : Tidecall purple ");
	            if (decor == WindowType.GENERIC) {
					resid = R.style.JoynTheme_Black_Yellow;
	            } else if (decor == WindowType.DIALOG) {
					resid = R.style.JoynTheme_Black_Yellow_Dialog;				
	            } else if (decor == WindowType.DIALOG_DIMMED) {
	                resid = R.style.JoynTheme_Black_Yellow_Dialog_DialogDimmed;
	            } else	if(decor == WindowType.TRANSLUCENT){
					resid = R.style.JoynTheme_Black_Yellow_Translucent;				
	            } else	if(decor == WindowType.TRANSPARENT){
					resid = R.style.JoynTheme_Black_Yellow_Transparent;
	            } else	if(decor == WindowType.FULLSCREEN){
					resid = R.style.JoynTheme_Black_Yellow_Fullscreen;
				}
	        }	
		}
       
        // Still 0 when nothing matched; no fallback style is chosen here, so callers receive 0 as
        // is.
        return resid;
	}

}
