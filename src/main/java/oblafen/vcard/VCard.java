/*
 * Turns vCard text into an ordered list of VCardField entries, edits that list, writes it back as
 * vCard 3.0 text, and compares two cards. parse reads the input line by line and keeps only lines
 * between BEGIN and END:VCARD. It collects PHOTO values over several lines and passes each header
 * to createField, which splits off the name and turns a TYPE= parameter into one type flag.
 * toString writes the entries back, with appendTypeParam turning the flag into a TYPE list. The
 * label getters return fields filled only by loadLabels, so they return null until it has run;
 * nameTemplate is static and shared by every card.
 */
package oblafen.vcard;

import android.content.Context;

import com.meldevo.beam.R;
import com.meldevo.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Isolate the class that will manage the VCard. */
public class VCard implements Serializable
  {
  /** vCard field names, parameters and types. */
  static class Tag
    {
    /**
     * Envelope markers: parse enters a card on BEGIN whose value contains VCARD, and leaves it
     * only on END with a value of exactly VCARD.
     */
    public static final String VCARD_FIELD_VCARD_BEGIN       = "BEGIN";
    public static final String VCARD_FIELD_VCARD_END         = "END";
    public static final String VCARD_FIELD_VCARD_VERSION     = "VERSION";
    public static final String VCARD_VALUE_VCARD             = "VCARD";

    public static final String VCARD_FIELD_ROLE              = "ROLE";
    public static final String VCARD_FIELD_PHOTO             = "PHOTO";
    public static final String VCARD_FIELD_ORG               = "ORG";

    /**
     * createField matches these type words as substrings of the upper-cased TYPE list, and
     * appendTypeParam writes them back; toString uses the ENCODING, BASE64 and JPEG words to build
     * the photo field name.
     */
    public static final String VCARD_PARAM_ENCODING          = "ENCODING";
    public static final String VCARD_PARAM_ENCODING_BASE64   = "BASE64";
    public static final String VCARD_PARAM_TYPE              = "TYPE";
    public static final String VCARD_PARAM_JPEG              = "JPEG";
    public static final String VCARD_TYPE_HOME               = "HOME";
    public static final String VCARD_TYPE_WORK               = "WORK";
    public static final String VCARD_TYPE_CELL               = "CELL";
    public static final String VCARD_TYPE_MOBILE             = "MOBILE";
    public static final String VCARD_TYPE_FAX                = "FAX";
    public static final String VCARD_TYPE_CAR                = "CAR";
    public static final String VCARD_TYPE_INTERNET           = "INTERNET";
    public static final String VCARD_TYPE_PREF               = "PREF";
    public static final String VCARD_TYPE_CUSTOM             = "CUSTOM";
    public static final String VCARD_TYPE_PAGER              = "PAGER";
    }

  /**
   * toString ends every line with CR LF, including the closing END line.
   */
  private static final String SEPARATOR = "\r\n";
  private static final String VERSION_VALUE = "3.0";

  /**
   * Static, so calling loadLabels on any card replaces the template seen by all cards through
   * getName.
   */
  public static String nameTemplate;

  /**
   * Each label stays null until loadLabels sets it from the Android string resources.
   */
  public String genericTelLabel;
  public String customTelLabel;
  public String cellTelLabel;
  public String otherTelLabel;
  public String homeTelLabel;
  public String workTelLabel;
  public String companyMainTelLabel;
  public String pagerTelLabel;
  public String workCellTelLabel;
  public String workPagerTelLabel;
  public String faxTelLabel;
  public String homeFaxTelLabel;
  public String workFaxTelLabel;
  public String mainTelLabel;
  public String carTelLabel;

  public String homeEmailLabel;
  public String workEmailLabel;
  public String cellEmailLabel;
  public String otherEmailLabel;

  public String homeAddressLabel;
  public String workAddressLabel;
  public String otherAddressLabel;

  public String orgLabel;
  public String roleLabel;

  /**
   * Raw list of VCardField in insertion order; names may repeat, and the lookups below return the
   * first match.
   */
  private final ArrayList entries = new ArrayList(10);

  public void loadLabels(final Context context)
    {
    genericTelLabel = context.getString(R.string.vcard_desc_tel_generic);
    // Custom phone numbers use the generic label.
    customTelLabel = genericTelLabel;

    // Drops one trailing colon from the template, so "Name:" becomes "Name".
    nameTemplate = context.getString(R.string.vcard_template_name);
    if(nameTemplate!=null && nameTemplate.endsWith(":"))
      nameTemplate = nameTemplate.substring(0, nameTemplate.length()-1);

    otherTelLabel = context.getString(R.string.vcard_desc_tel_other);
    homeTelLabel = context.getString(R.string.vcard_desc_tel_home);
    cellTelLabel = context.getString(R.string.vcard_desc_tel_cell);
    workTelLabel = context.getString(R.string.vcard_desc_tel_work);
    companyMainTelLabel = context.getString(R.string.vcard_desc_tel_compagny_main);
    pagerTelLabel = context.getString(R.string.vcard_desc_tel_pager);
    workCellTelLabel = context.getString(R.string.vcard_desc_tel_work_cell);
    workPagerTelLabel = context.getString(R.string.vcard_desc_tel_work_pager);
    faxTelLabel = context.getString(R.string.vcard_desc_tel_fax);
    homeFaxTelLabel = context.getString(R.string.vcard_desc_tel_fax_home);
    workFaxTelLabel = context.getString(R.string.vcard_desc_tel_fax_work);
    carTelLabel = context.getString(R.string.vcard_desc_tel_car);
    mainTelLabel = context.getString(R.string.vcard_desc_tel_main);

    homeEmailLabel = context.getString(R.string.vcard_desc_email_home);
    workEmailLabel = context.getString(R.string.vcard_desc_email_work);
    cellEmailLabel = context.getString(R.string.vcard_desc_email_cell);
    otherEmailLabel = context.getString(R.string.vcard_desc_email_other);

    homeAddressLabel = context.getString(R.string.vcard_desc_address_home);
    workAddressLabel = context.getString(R.string.vcard_desc_address_work);
    otherAddressLabel = context.getString(R.string.vcard_desc_address_other);

    orgLabel = context.getString(R.string.vcard_desc_org);
    roleLabel = context.getString(R.string.vcard_desc_role);
    }

  /**
   * Returns null only for null input; text with no BEGIN line gives an empty card. If the text
   * holds several cards, their entries all go into the one returned card, because a later BEGIN
   * simply re-enters card mode.
   */
  public static VCard parse(final String content)
    {
    if (content == null)
      return null;

    // Holds the start time, used only for the debug log.
    long duration = System.currentTimeMillis();
    VCard card = new VCard();

    // readLine accepts LF, CR or CR LF endings, so the CR LF lines written by toString parse back.
    BufferedReader reader = new BufferedReader(new StringReader(content));
    try
      {
      String line = reader.readLine();
      boolean isInVCard = false;
      boolean isMultilineHeader = false;
      String headerName = null;
      StringBuilder value = null;
      while (line != null)
        {
        // Only the first colon splits, so a value may itself contain colons; a line with no colon
        // is treated as the continuation of a PHOTO value and is dropped when no photo is pending.
        int index = line.indexOf(':');
        Log.logDebug("ddebug: line=", line);
        Log.logDebug("ddebug: separator=", index);
        if (index < 0)
          {
          // Continuation...
          if (value != null)
            {
            // Removes one leading folding space, so the line " ABCD" appends "ABCD".
            if (line.length() > 0 && line.charAt(0) == ' ')
              value.append(line.substring(1));
            else
              value.append(line);
            Log.logDebug("ddebug: long values=", value.toString());
            }
          }
        else
          {
          Log.logDebug("ddebug: isMultilineHeader=", isMultilineHeader,
            ", isInVCard=", isInVCard);
          // Any header line ends a pending photo, which is stored before the new header is
          // examined. The store comes before the END test, so a photo just before END:VCARD is
          // still added while isInVCard is true.
          if (isMultilineHeader)
            {
            if (isInVCard)
              card.entries.add(createField(headerName, value.toString()));
            value = null;
            isMultilineHeader = false;
            }
          // The name keeps its parameters: "TEL;TYPE=CELL:+123" gives the name "TEL;TYPE=CELL" and
          // the value "+123"; createField splits the name further.
          headerName = line.substring(0, index);
          String headerValue = line.substring(index + 1);
          Log.logDebug("ddebug: header=", headerName);
          Log.logDebug("ddebug: value=", headerValue);
          if (isInVCard)
            {
            // Exact match: END with a trailing space keeps the reader inside the card.
            if (Tag.VCARD_FIELD_VCARD_END.equals(headerName)
              && Tag.VCARD_VALUE_VCARD.equals(headerValue))
              isInVCard = false;
            else
              {
              // startsWith also matches PHOTO headers that carry parameters.
              if (headerName != null && headerName.startsWith(Tag.VCARD_FIELD_PHOTO))
                {
                Log.logDebug("ddebug: PHOTO");
                // Long value (several lines), typically a base64-encoded picture.
                value = new StringBuilder(50*1024);
                value.append(headerValue);
                isMultilineHeader = true;
                }
              else
                card.entries.add(createField(headerName, headerValue));
              }
            }
          else
            {
            // contains, unlike the exact END test, so a value with extra text around VCARD still
            // opens a card.
            if (Tag.VCARD_FIELD_VCARD_BEGIN.equals(headerName) && headerValue != null
              && headerValue.contains(Tag.VCARD_VALUE_VCARD))
                isInVCard = true;
            }
          }

        line = reader.readLine();
        }
      }
    catch (IOException e)
      {
      // The entries parsed before the error are still returned.
      e.printStackTrace();
      }
    duration = System.currentTimeMillis() - duration;
    Log.logDebug("VCard: parse: duration=", duration);

    return card;
    }

  /**
   * Splits the header at its first ';'. If there is none, or it is the first char, the whole
   * header is the name. The type is read only when the text after the ';' starts with "TYPE=".
   * Everything after that is searched by substring, so "TEL;TYPE=WORK;TYPE=FAX" gives WORK_FAX.
   * field.type starts at UNDEFINED, so exactly one flag, or none, is set.
   */
  private static VCardField createField(final String header, final String value)
    {
    VCardField field = new VCardField();

    final String TYPE_TXT = "TYPE=";

    int index = header.indexOf(';');
    if (index > 0)
      {
      field.name = header.substring(0, index);
      String type = header.substring(index + 1);
      if (type.startsWith(TYPE_TXT))
        {
        String sType = type.substring(TYPE_TXT.length());
        // Only the value is upper-cased, so "TYPE=cell" gives CELL, but "type=CELL" leaves the
        // type undefined.
        String t = sType.toUpperCase().trim();
        // Order decides combined types: HOME and WORK are tested first, so "WORK,CELL" gives
        // WORK_CELL, "HOME,CELL" gives HOME, and "INTERNET,HOME" gives HOME rather than
        // EMAIL_FIELD. Words with no branch here, such as VOICE or ISDN, leave UNDEFINED.
        if (t.contains(Tag.VCARD_TYPE_HOME))
          {
          if (t.contains(Tag.VCARD_TYPE_FAX))
            // HOME,FAX
            field.type |= VCardField.TelType.HOME_FAX;
          else
            field.type |= VCardField.TelType.HOME;
          }
        else if (t.contains(Tag.VCARD_TYPE_WORK))
          {
          if (t.contains(Tag.VCARD_TYPE_FAX))
            field.type |= VCardField.TelType.WORK_FAX;
          else if (t.contains(Tag.VCARD_TYPE_CELL))
            field.type |= VCardField.TelType.WORK_CELL;
          else if (t.contains(Tag.VCARD_TYPE_PAGER))
            field.type |= VCardField.TelType.WORK_PAGER;
          else if (t.contains(Tag.VCARD_TYPE_PREF))
            // NOTE: This is actually a "company main number".
            field.type |= VCardField.TelType.COMPANY_MAIN;
          else
            field.type |= VCardField.TelType.WORK;
          }
        else if (t.contains(Tag.VCARD_TYPE_CELL) || t.contains(Tag.VCARD_TYPE_MOBILE))
          field.type |= VCardField.TelType.CELL;
        else if (t.contains(Tag.VCARD_TYPE_INTERNET))
          field.type |= VCardField.TelType.EMAIL_FIELD;
        else if (t.contains(Tag.VCARD_TYPE_PREF))
          field.type |= VCardField.TelType.PREF;
        else if (t.contains(Tag.VCARD_TYPE_CUSTOM))
          field.type |= VCardField.TelType.CUSTOM;
        else if (t.contains(Tag.VCARD_TYPE_PAGER))
          field.type |= VCardField.TelType.PAGER;
        else if (t.contains(Tag.VCARD_TYPE_CAR))
          field.type |= VCardField.TelType.CAR;

        Log.logDebug("VCard: parse: header=", header,
          " | type = ", type, " | field.type = ", field.type,
          " | t.contains(TYPE_TXT_FAX) = ", t.contains(Tag.VCARD_TYPE_FAX)
        );
        }
      }
    else
      field.name = header;

    // setValue also clears the cached escaped form.
    field.setValue(value);

    return field;
    }

  /**
   * Linear scan for the first entry whose name is exactly entryName, parameters included. A null
   * entryName throws inside the loop once an entry exists; the catch turns that into null.
   */
  public VCardField findEntry(final String entryName)
    {
    try
      {
      Iterator i = entries.iterator();
      while (i.hasNext())
        {
        VCardField next = (VCardField)i.next();
        if (entryName.equals(next.name))
          return next;
        }
      }
    catch (Exception e)
      {
      e.printStackTrace();
      }
    return null;
    }

  /**
   * Both the name and the exact type value must match; WORK does not match WORK_CELL.
   */
  public VCardField findEntryByType(final String entryName, final int fullType)
    {
    Iterator i = entries.iterator();
    while (i.hasNext())
      {
      VCardField next = (VCardField)i.next();
      if (fullType == next.type && entryName.equals(next.name))
        return next;
      }
    return null;
    }

  public String getValue(final String entryName)
    {
    VCardField entry = findEntry(entryName);
    return entry == null ? null : entry.value;
    }

  /**
   * Returns the live list, so changes made by the caller change this card and what toString
   * writes.
   */
  public List getEntries()
    {
    return entries;
    }

  public void addEntry(final VCardField entry)
    {
    entries.add(entry);
    }

  /**
   * Replaces only the first entry with this name, whatever its type. The new untyped entry goes to
   * the end, so the field's position in the output changes.
   */
  public void setValue(final String entryName, final String value)
    {
    VCardField vcardField = findEntry(entryName);
    if (vcardField != null)
      removeEntry(vcardField);
    vcardField = new VCardField();
    vcardField.name = entryName;
    vcardField.setValue(value);
    entries.add(vcardField);
    }

  /**
   * Like setValue, but replaces the entry matching both name and type, and keeps the type on the
   * new entry.
   */
  public void setTypedValue(final String entryName, final String value, final int fullType)
    {
    VCardField vcardField = findEntryByType(entryName, fullType);
    if (vcardField != null)
      removeEntry(vcardField);
    vcardField = new VCardField();
    vcardField.name = entryName;
    vcardField.setValue(value);
    vcardField.type = fullType;
    entries.add(vcardField);
    }

  public void removeEntry(final VCardField entry)
    {
    // ArrayList.remove uses VCardField.equals, so it removes the first entry with the same type,
    // name and value, which may be another object than the one passed.
    entries.remove(entry);
    }

  /**
   * Removes only the first entry with this name; other entries with the same name stay.
   */
  public void removeValue(final String entryName)
    {
    VCardField vcardField = findEntry(entryName);
    if (vcardField != null)
      removeEntry(vcardField);
    }

  /** Returns this card in vCard 3.0 format, with escaped values. */
  @Override
  public String toString()
    {
    // BEGIN and VERSION are always written first. Entries named VERSION are skipped below so the
    // version is not written twice, and entries with a null value are left out.
    StringBuilder card = new StringBuilder();
    card.append(Tag.VCARD_FIELD_VCARD_BEGIN);
    card.append(':');
    card.append(Tag.VCARD_VALUE_VCARD);
    card.append(SEPARATOR);
    card.append(Tag.VCARD_FIELD_VCARD_VERSION);
    card.append(':');
    card.append(VERSION_VALUE);
    card.append(SEPARATOR);

    Iterator i = entries.iterator();
    while (i.hasNext())
      {
      VCardField field = (VCardField)i.next();
      if (field.value != null)
        {
        // Do not add ordinary version to vcard.
        if (Tag.VCARD_FIELD_VCARD_VERSION.equals(field.name))
          continue;
        card.append(field.name);
        Log.log("vcard : ", "f.name = ", field.name,
          " | f.type = ", field.type,
          " | f.getSafeValue() = ", field.getEscapedValue(),
          ", object=", System.identityHashCode(field)
          );
        // UNDEFINED, which is zero, writes no TYPE parameter.
        if (field.type != VCardField.TelType.UNDEFINED)
          appendTypeParam(card, field);
        card.append(':');
        // Only a field whose name is exactly "PHOTO;ENCODING=BASE64;JPEG" has its lines folded;
        // createField cuts names at the first ';', so such a field comes from setValue or
        // addEntry. Its value is written unescaped: "AB\nCD" becomes "AB", CR LF, " CD".
        if ((Tag.VCARD_FIELD_PHOTO + ';' + Tag.VCARD_PARAM_ENCODING + '=' + VCard.Tag.VCARD_PARAM_ENCODING_BASE64 + ';'
          + Tag.VCARD_PARAM_JPEG).equals(field.name))
          {
          try
            {
            // Folds the photo lines: each continuation line starts with a space.
            BufferedReader reader = new BufferedReader(new StringReader(field.value));
            String line = reader.readLine();
            boolean first = true;
            while (line != null)
              {
              if (first)
                first = false;
              else if (line.length() > 0 && line.charAt(0) != ' ')
                  card.append(' ');
              card.append(line);
              line = reader.readLine();
              if (line != null)
                card.append(SEPARATOR);
              }
            }
          catch (Exception e)
            {
            e.printStackTrace();
            }
          }
        else
          card.append(field.getEscapedValue());
        card.append(SEPARATOR);
        }
      }

    card.append(Tag.VCARD_FIELD_VCARD_END);
    card.append(':');
    card.append(Tag.VCARD_VALUE_VCARD);
    card.append(SEPARATOR);

    return card.toString();
    }

  /**
   * Switches on the exact type value, so a value matching no case, such as WORK|HOME (3), writes
   * ";TYPE=" with nothing after it. COMPANY_MAIN is written as WORK, so parsing the output gives
   * WORK.
   */
  private void appendTypeParam(final StringBuilder b, final VCardField vcardField)
    {
    b.append(';');
    b.append(Tag.VCARD_PARAM_TYPE);
    b.append('=');

    switch(vcardField.type)
      {
      case VCardField.TelType.EMAIL_FIELD:
        b.append(Tag.VCARD_TYPE_INTERNET);
        break;

      case VCardField.TelType.OTHER:
        b.append("OTHER");
        break;

      case VCardField.TelType.VOICE:
        b.append("VOICE");
        break;

      case VCardField.TelType.HOME_FAX:
        b.append(Tag.VCARD_TYPE_HOME).append(',').append(Tag.VCARD_TYPE_FAX);
        break;
      case VCardField.TelType.WORK_FAX:
        b.append(Tag.VCARD_TYPE_WORK).append(',').append(Tag.VCARD_TYPE_FAX);
        break;
      case VCardField.TelType.FAX_TXT:
        b.append(Tag.VCARD_TYPE_FAX);
        break;

      case VCardField.TelType.HOME:
        b.append(Tag.VCARD_TYPE_HOME);
        break;
      case VCardField.TelType.HOME_ISDN:
        b.append("ISDN");
        break;
      case VCardField.TelType.WORK_CELL:
        b.append(Tag.VCARD_TYPE_WORK).append(',').append(Tag.VCARD_TYPE_CELL);
        break;
      case VCardField.TelType.WORK:
      case VCardField.TelType.COMPANY_MAIN:
        b.append(Tag.VCARD_TYPE_WORK);
        break;
      case VCardField.TelType.CELL:
        b.append(Tag.VCARD_TYPE_CELL);
        break;
      case VCardField.TelType.PREF:
        b.append(Tag.VCARD_TYPE_PREF);
        break;
      case VCardField.TelType.WORK_PAGER:
        b.append(Tag.VCARD_TYPE_WORK).append(',').append(Tag.VCARD_TYPE_PAGER);
        break;
      case VCardField.TelType.CAR:
        b.append(Tag.VCARD_TYPE_CAR);
        break;
      case VCardField.TelType.CUSTOM:
        b.append(Tag.VCARD_TYPE_CUSTOM);
        break;
      case VCardField.TelType.PAGER:
        b.append(Tag.VCARD_TYPE_PAGER);
        break;
      }
    }

  /**
   * t is ignored.
   */
  public String getName(final int t)
    {
    // There is only one name template, whatever the type.
    return nameTemplate;
    }

  /**
   * Maps one type flag to a localized phone label; PREF gives the main label, and UNDEFINED,
   * VOICE, HOME_ISDN, EMAIL_FIELD or any combined value gives the generic one.
   */
  public String getPhone(final int fullType)
    {
    String label;
    switch (fullType)
      {
      case VCardField.TelType.WORK:
        label = workTelLabel;
        break;
      case VCardField.TelType.CELL:
        label = cellTelLabel;
        break;
      case VCardField.TelType.HOME:
        label = homeTelLabel;
        break;
      case VCardField.TelType.OTHER:
        label = otherTelLabel;
        break;
      case VCardField.TelType.COMPANY_MAIN:
        label = companyMainTelLabel;
        break;
      case VCardField.TelType.WORK_CELL:
        label = workCellTelLabel;
        break;
      case VCardField.TelType.WORK_FAX:
        label = workFaxTelLabel;
        break;
      case VCardField.TelType.WORK_PAGER:
        label = workPagerTelLabel;
        break;
      case VCardField.TelType.FAX_TXT:
        label = faxTelLabel;
        break;
      case VCardField.TelType.HOME_FAX:
        label = homeFaxTelLabel;
        break;
      case VCardField.TelType.CUSTOM:
        label = customTelLabel;
        break;
      case VCardField.TelType.PAGER:
        label = pagerTelLabel;
        break;
      case VCardField.TelType.CAR:
        label = carTelLabel;
        break;
      case VCardField.TelType.PREF:
        label = mainTelLabel;
        break;
      default:
        label = genericTelLabel;
      }
    return label;
    }

  /**
   * Only WORK, CELL and HOME have their own email label; every other value, EMAIL_FIELD included,
   * gives the other label.
   */
  public String getEmail(final int fullType)
    {
    String label;
    switch (fullType)
      {
      case VCardField.TelType.WORK:
        label = workEmailLabel;
        break;
      case VCardField.TelType.CELL:
        label = cellEmailLabel;
        break;
      case VCardField.TelType.HOME:
        label = homeEmailLabel;
        break;
      default:
        label = otherEmailLabel;
        break;
      }
    return label;
    }

  /**
   * Only WORK and HOME have their own address label; every other value gives the other label.
   */
  public String getAddress(final int fullType)
    {
    String label;
    switch (fullType)
      {
      case VCardField.TelType.WORK:
        label = workAddressLabel;
        break;
      case VCardField.TelType.HOME:
        label = homeAddressLabel;
        break;
      default:
        label = otherAddressLabel;
        break;
      }
    return label;
    }

  /**
   * Returns an empty string, never null, for names other than ORG and ROLE, and null while
   * loadLabels has not run.
   */
  public String getOrgOrRole(final String fieldName)
    {
    if (Tag.VCARD_FIELD_ORG.equals(fieldName))
      return orgLabel;
    else if (Tag.VCARD_FIELD_ROLE.equals(fieldName))
      return roleLabel;
    return "";
    }

  /** Gets differences between both vcards: fields of v1 missing in v2 are
    * marked deleted, fields with another value in v2 changed, and fields
    * only in v2 added.
    */
  public static List diffVCards(final VCard v1, final VCard v2)
    {
    // Both cards are written out in full through toString for the log.
    Log.log("vcard", "vcard1=" + v1);
    Log.log("vcard", "vcard2=" + v2);

    List v1Contacts = v1.getEntries();
    List v2Contacts = v2.getEntries();
    // Works on a copy of v2's list, so consuming matched entries leaves v2 unchanged.
    ArrayList listV2 = new ArrayList(v2Contacts.size());
    listV2.addAll(v2Contacts);
    ArrayList result = new ArrayList();
    Iterator i = v1Contacts.iterator();
    while (i.hasNext())
      {
      VCardField f1 = (VCardField)i.next();
      // remove uses equals, so an entry with the same type, name and value is unchanged and is
      // consumed. Otherwise the full v2 list, not the copy, is searched by name and type. If v1
      // holds two identical TEL entries and v2 only one, the second finds that one, already
      // consumed, with an equal value and is reported deleted.
      if (!listV2.remove(f1))
        {
        VCardField f2 = v2.findEntryByType(f1.name, f1.type);
        if (f2 == null || f1.value.equals(f2.value))
          {
          f1 = f1.copy();
          f1.diffState = VCardField.DIFF_STATE_DELETED;
          result.add(f1);
          }
        else if (!f1.value.equals(f2.value))
          {
          f1 = f1.copy();
          f1.diffState = VCardField.DIFF_STATE_CHANGED;
          result.add(f1);
          listV2.remove(f2);
          }
        }
      }

    // v2 entries never matched are reported as added, after all deleted and changed entries.
    // Copies are marked so the diffState of the input fields is left unchanged.
    i = listV2.iterator();
    while (i.hasNext())
      {
      VCardField f = (VCardField)i.next();
      f = f.copy();
      f.diffState = VCardField.DIFF_STATE_ADDED;
      result.add(f);
      }

    return result;
    }
  }
