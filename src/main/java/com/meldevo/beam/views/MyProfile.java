/*
 * Keeps the user's own profile (first and last name plus an avatar bitmap) in one in-memory
 * Profile backed by a private SharedPreferences file, and hands out copies of it. The single
 * instance is created lazily under lock and loads stored values once; reset drops it so the next
 * getInstance reads storage again. Each save or delete writes storage, updates the in-memory
 * profile and then notifies listeners with a fresh copy. buildVCard turns the same data, plus the
 * online user's phone number, into a VCard.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.meldevo.beam.R;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import oblafen.Uri;
import oblafen.vcard.VCard;
import oblafen.vcard.VCardField;

public class MyProfile
{
    public static final String TAG = MyProfile.class.getSimpleName();

    /**
     * Listeners are called in registration order on whatever thread calls a save or delete method.
     */
    private final ArrayList<Listener> listeners = new ArrayList<Listener>();
    private final Context             context;
    /**
     * Callers only ever receive clones of this object, so their changes to those never reach it.
     */
    private       Profile             profile;

    private static MyProfile instance;


    /**
     * Guards only instance creation and reset, not the profile or the listener list.
     */
    static private Object lock = new Object();

    public static void reset()
    {
        synchronized (lock)
        {
            instance = null;
        }
    }

    /**
     * The context passed on the first call after creation or reset is kept for the instance's
     * lifetime; contexts passed later are ignored.
     */
    public static MyProfile getInstance(Context context)
    {
        synchronized (lock)
        {
            if (instance == null)
            {
                instance = new MyProfile(context);
            }

            return instance;
        }
    }

    private MyProfile(Context context)
    {
        this.context = context;
        loadProfile();
    }

    /**
     * Returns a detached copy (see Profile.clone), so callers can keep or modify it without
     * touching the stored profile.
     */
    public Profile getProfile()
    {
        Profile p = null;

        try
        {
            p = (Profile) profile.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

        return p;
    }

    /**
     * FN is first and last name joined by one space, or whichever one is set, and is omitted when
     * both are empty; first null with last B gives "B".
     */
    public VCard buildVCard()
    {
        Log.log(TAG, " buildVCard:");
        VCard vCard = new VCard();

        String name      = profile.getFirstName();
        String last_name = profile.getLastName();

        name = TextUtils.isEmpty(name) ? "" : name;

        if (!TextUtils.isEmpty(last_name))
        {
            if (!TextUtils.isEmpty(name))
                name += " ";

            name += last_name;
        }

        if (!TextUtils.isEmpty(name))
        {
            VCardField field = new VCardField();
            field.name  = "FN";
            field.value = name;
            vCard.addEntry(field);
        }

        // TEL is added only when online and when the local user's URI username passes
        // StyleHelper.isPhoneNumber; an exception here is logged and the card goes out without
        // TEL.
        if (OblafenController.isOnline())
        {
            try
            {
                String uri = OblafenController.getInstance().getLocalUserUri();
                String userName = new Uri(uri).getUsername();

                if (StyleHelper.isPhoneNumber(userName))
                {
                    VCardField field = new VCardField();
                    field.name  = "TEL";
                    field.type  = 4;
                    field.value = userName;
                    vCard.addEntry(field);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        Bitmap avatar = profile.getAvatar();
        if (avatar != null)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The avatar is re-encoded as JPEG at quality 80 and then as Base64 text, so PHOTO
            // carries JPEG bytes whatever format was saved.
            if (avatar.compress(Bitmap.CompressFormat.JPEG, 80, baos))
            {
                String photo = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                if (!TextUtils.isEmpty(photo))
                {
                    VCardField field = new VCardField();
                    field.type = 0;
                    field.name = "PHOTO;ENCODING=BASE64;JPEG";
                    field.value = photo;
                    vCard.addEntry(field);
                }
            }
        }


        Log.log(TAG, " buildVCard: vcard = " + vCard);
        return vCard;
    }

    /**
     * Duplicate registrations are ignored, so each listener hears a change once.
     */
    public void addListener(Listener listener)
    {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(Listener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Clones once and passes that one copy to every listener, so a listener's changes are seen by
     * later listeners but never by the stored profile.
     */
    private void notifyListeners(Profile profile)
    {
        Log.log(TAG, " notify:");

        try
        {
            profile = (Profile)profile.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

        for (Listener listener : listeners)
            listener.onProfileChanged(profile);
    }

    /**
     * Missing keys leave the fields null. The avatar is decoded from Base64 back into a Bitmap,
     * and BitmapFactory yields null when the bytes aren't a decodable image.
     */
    private void loadProfile()
    {
        Log.log(TAG, " loadProfile:");

        SharedPreferences prefs = context.getSharedPreferences("com.meldevo.beam.MyProfile2", Context.MODE_PRIVATE);
        profile = new Profile();

        profile.lastName  = prefs.getString("com.meldevo.beam.PREF_LAST_NAME", null);
        profile.firstName = prefs.getString("com.meldevo.beam.PREF_FIRST_NAME", null);

        String avatarBase64       = prefs.getString("com.meldevo.beam.PREF_AVATAR", null);

        if (! TextUtils.isEmpty(avatarBase64))
        {
            byte[] avatarBytes = Base64.decode(avatarBase64, Base64.DEFAULT);
            if (avatarBytes != null)
            {
                profile.avatar = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
            }
        }

        logProfile();
    }

    private void logProfile()
    {
        if (profile == null)
            Log.log(TAG, "logprofile: null");

        else
        {
            Log.log(TAG, "logprofile: firstName=", profile.firstName);
            Log.log(TAG, "logprofile: mLastName=", profile.lastName);
            Log.log(TAG, "logprofile: avatar=", profile.avatar);
        }
    }

    /**
     * Commits both names synchronously, then derives the display name: A and B give "A B", an
     * empty first name gives "B", and both empty give "". That name is stored and, when online,
     * sent to presence and the client before listeners are told.
     */
    public void saveName(String firstName, String lastName)
    {
        Log.log(TAG, " save: firstName = " + firstName + " lastName = " + lastName);

        SharedPreferences prefs = context.getSharedPreferences("com.meldevo.beam.MyProfile2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("com.meldevo.beam.PREF_FIRST_NAME", firstName);
        editor.putString("com.meldevo.beam.PREF_LAST_NAME", lastName);

        boolean isSaved = editor.commit();
        Log.log(TAG, " save: isSaved=", isSaved);

        profile.firstName = firstName;
        profile.lastName  = lastName;


        firstName = TextUtils.isEmpty(firstName) ? "" : firstName;
        // the last name is only separated by a space when a first name precedes it
        if (!TextUtils.isEmpty(firstName))
            lastName  = TextUtils.isEmpty(lastName)  ? "" : " " + lastName;
        else
            lastName  = TextUtils.isEmpty(lastName)  ? "" : lastName;

        firstName += lastName;
        PreferencesController.setPreference(context, "USER_PREF_DISPLAY_NAME", firstName);

        if (OblafenController.isOnline())
        {
            OblafenController.getInstance().getBuddyListService().setPresenceDisplayName(firstName);
            OblafenController.getOblafenClient().setDisplayName(firstName);
        }

        notifyListeners(profile);
    }

    /**
     * Stores the current local time as text in the pattern dd/MM/yyyy, HH:mm; apply lets the write
     * finish in the background.
     */
    public void savePublishTime()
    {

        SharedPreferences prefs = context.getSharedPreferences("com.meldevo.beam.MyProfile2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy, HH:mm");
        editor.putString("com.meldevo.beam.PREF_LAST_TIME_PUBLISHED", df.format(Calendar.getInstance().getTime()));

        editor.apply();
    }

    /**
     * Returns the never-published message until savePublishTime has run; deleteProfile leaves this
     * key in place.
     */
    public String getLastPublishedText()
    {
        SharedPreferences prefs = context.getSharedPreferences("com.meldevo.beam.MyProfile2", Context.MODE_PRIVATE);
        String timeStr = prefs.getString("com.meldevo.beam.PREF_LAST_TIME_PUBLISHED", null);

        return (timeStr != null) ? context.getString(R.string.profile_publish_done, timeStr) :
                                   context.getString(R.string.profile_publish_never);
    }

    /**
     * The raw bytes are stored as Base64, the same encoding loadProfile reverses, and are also
     * decoded into the in-memory avatar.
     */
    public void saveAvatar(byte[] photo)
    {
        Log.log(TAG, " save: photo.length = " + photo.length);

        SharedPreferences prefs = context.getSharedPreferences("com.meldevo.beam.MyProfile2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String photoStr = Base64.encodeToString(photo, Base64.DEFAULT);

        editor.putString("com.meldevo.beam.PREF_AVATAR", photoStr);
        editor.apply();

        if (photo != null)
            profile.avatar = BitmapFactory.decodeByteArray(photo, 0, photo.length);

        notifyListeners(profile);
    }

    /**
     * Removes only the name and avatar keys, clears the same three fields in memory and notifies
     * listeners; the publish time remains.
     */
    public void deleteProfile()
    {
        SharedPreferences prefs = context.getSharedPreferences("com.meldevo.beam.MyProfile2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove("com.meldevo.beam.PREF_FIRST_NAME");
        editor.remove("com.meldevo.beam.PREF_LAST_NAME");
        editor.remove("com.meldevo.beam.PREF_AVATAR");

        boolean isSaved = editor.commit();

        Log.log(TAG, " deleteProfile: isSaved=", isSaved);

        profile.firstName = null;
        profile.lastName  = null;
        profile.avatar    = null;
        notifyListeners(profile);
    }


    /**
     * Fields are package-visible so MyProfile writes them directly, while other code reads them
     * through the getters.
     */
    public static class Profile implements Cloneable
    {
        Bitmap avatar;
        String firstName;
        String lastName;

        public String getFirstName()
        {
            return firstName;
        }

        public String getLastName()
        {
            return lastName;
        }

        /**
         * First A and last B give "A B"; with only one set, that one is returned alone; with
         * neither set the result is null rather than "".
         */
        public String getFullName()
        {
            StringBuilder sb = new StringBuilder();

            if (!TextUtils.isEmpty(firstName))
                sb.append(firstName);

            if (!TextUtils.isEmpty(lastName))
            {
                if (sb.length() > 0)
                    sb.append(" ");

                sb.append(lastName);
            }

            String result = sb.toString();
            return TextUtils.isEmpty(result) ? null : result;
        }

        public Bitmap getAvatar()
        {
            return avatar;
        }


        /**
         * Shares no state with the source: names become new String objects, with empty ones turned
         * into null, and the avatar is copied as an immutable ARGB_8888 bitmap.
         */
        @Override
        protected Object clone() throws CloneNotSupportedException
        {
            Profile clone = new Profile();

            clone.firstName = TextUtils.isEmpty(firstName) ? null : new String(firstName);
            clone.lastName  = TextUtils.isEmpty(lastName)  ? null : new String(lastName);
            clone.avatar = (avatar != null) ? avatar.copy(Bitmap.Config.ARGB_8888, false) : null;

            return clone;
        }
    }

    public static interface Listener
    {
        void onProfileChanged(Profile profile);
    }
}
