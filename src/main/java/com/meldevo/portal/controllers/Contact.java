/*
 * Holds one contact as public fields that callers fill in and read directly. fromUri builds a
 * contact marked unknown from a URI and falls back to a string resource when no display name can
 * be resolved. getInitials derives up to two uppercase characters from displayName on first use
 * and caches them.
 */
package com.meldevo.portal.controllers;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import com.meldevo.utils.StyleHelper;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.history.CallLogRecord;

public class Contact
{
    public String displayName;
    public String uid;
    public long contactId;
    public String lookupKey;
    public boolean isStarred;
    public boolean flagged;
    public Object tag;
    public Buddy presenceInfo;
    public boolean isUnknown;
    public List groups;

    /**
     * Filled on the first getInitials call and never cleared, so later changes to displayName or
     * isUnknown do not change the initials already returned.
     */
    private String cachedInitials;

    public static Contact fromUri(Uri uri, int resourceId)
    {
        Contact contact = new Contact();
        contact.isUnknown = true;
        // uid is the raw URI string, while displayName goes through StyleHelper.
        contact.uid = uri.getUri();

        contact.displayName = StyleHelper.uriDisplayName(uri);

        if (contact.displayName == null || contact.displayName.length() == 0)
        {
            // name resolution failed, use fallback
            Context context = UIController.getAppContext();
            // Without an app context, or with resourceId 0, the name stays null or empty.
            if (context != null && resourceId != 0)
            {
                // use fallback string for private numbers
                if (uri.getUsername().equalsIgnoreCase(CallLogRecord.PRIVATE_NUMBER))
                    contact.displayName = context.getString(ContactHelper.fallbackResId);
                else
                    contact.displayName = context.getString(resourceId);
            }
        }

        return contact;
    }

    public void normalizeDisplayName()
    {
        // Only "" and a single space become null; other blank strings such as two spaces are kept.
        if ("".equals(displayName) || " ".equals(displayName))
            displayName = null;
    }
    
    @Override
    public String toString()
    {
      return "Contact [ uid = " + uid + " displayName = " + displayName + " contactId = " + contactId + " lookupKey = " + lookupKey + " isStarred = " + isStarred + " tag = " + tag + " isUnknown = " + isUnknown + " presenceInfo = " + presenceInfo + " ]";
    }
    
    public String getInitials() {
      if (cachedInitials == null) {
        cachedInitials = computeInitials();
      }
      return cachedInitials;
    }
    
    private String computeInitials() {

      String initials = "";

      // Unknown contacts and contacts with empty names get "" as initials.
      if (TextUtils.isEmpty(displayName) || isUnknown)
        return initials;

      String[] split = displayName.split(" ");

      // A name with no space falls back to splitting on '-'. "Jean-Luc" gives ["Jean","Luc"],
      // while "Anna" stays ["Anna"].
      if ((split == null) || (split.length <= 1))
        split = displayName.split("-");

      if ((split != null) && (split.length > 0)) {
        // A leading space, as in " Bob", makes the first token empty, and no initials are
        // produced.
        if (TextUtils.isEmpty(split[0]))
          return "";

        char c = split[0].charAt(0);

        // The first character must be an ASCII letter or a char code from 128 to 255; anything
        // else cancels all initials.
        boolean isValidInitial = (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z'))) ||
                                 ((c >= 128) && (c <= 255));

        if (isValidInitial)
          initials += split[0].charAt(0);
        else
          return "";
        
      }

      // The second character comes from the last token, so "Anna Maria Lee" gives "AL". An invalid
      // character there is simply dropped, leaving one initial.
      if ((split != null) && (split.length > 1) && 
          (split[(split.length - 1)].length() > 0)) {

          boolean isValidInitial;

          char c = split[(split.length - 1)].substring(0, 1).charAt(0);

          // Unlike the first initial, a digit is allowed here, so "anna 2" becomes "A2".
          isValidInitial = (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')) || ((c >= '0') && (c <= '9')));

          if (isValidInitial)
            initials += c;
        }
      
      
      return initials.toUpperCase();
    }
}
