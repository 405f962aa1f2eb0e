package oblafen.vcard;

import android.text.TextUtils;

import java.io.Serializable;

/** Isolate the field of the vcard 3.0. */
public class VCardField implements Serializable
  {
  /** Type flags of a field, written as its TYPE parameter. */
  public static class TelType
    {
    // Default.
    public static final int UNDEFINED    = 0x0000;

    /**
     * Each type is its own bit, yet parsing sets at most one and every switch compares whole
     * values. A combined value such as WORK|HOME, 0x0003, therefore matches no case.
     */
    public static final int WORK         = 0x0001;
    public static final int COMPANY_MAIN = 0x0100; // WORK,PREF
    public static final int WORK_FAX     = 0x0200;
    public static final int HOME_FAX     = 0x0400;
    public static final int FAX_TXT      = 0x2000;
    public static final int HOME_ISDN    = 0x0800;
    public static final int CELL         = 0x0004;
    public static final int WORK_CELL    = 0x8000;

    public static final int PAGER        = 0x4000;
    public static final int WORK_PAGER   = 0x10000;
    public static final int CUSTOM       = 0x20000;
    public static final int OTHER        = 0x0040;

    public static final int PREF         = 0x0008;
    public static final int VOICE        = 0x0020;

    public static final int HOME         = 0x0002;

    public static final int CAR          = 0x0080;
    public static final int EMAIL_FIELD  = 0x0010;
    }

  public static final int DIFF_STATE_DELETED        = 1;
  public static final int DIFF_STATE_ADDED          = 2;
  public static final int DIFF_STATE_CHANGED        = 3;

  // Field data:
  //------------

  public int diffState;

  public int type;

  public String name;
  
  /**
   * Assign through setValue; writing this directly leaves a stale escapedValue.
   */
  public String value;

  // Conversion buffer:
  //-------------------

  // NOTE: Call setValue() to reset all internal buffers...
  private String escapedValue;


  /**
   * The escaped-value cache is not copied and is rebuilt on demand.
   */
  public VCardField copy()
    {
    VCardField copy = new VCardField();
    copy.name = name;
    copy.value = value;
    copy.type = type;
    copy.diffState = diffState;

    return copy;
    }


  /**
   * Turns each ';' into a line break, so "a;b;c" gives three lines; null stays null.
   */
  public String getValueLines()
    {
    return value != null ? value.replace(";", "\n") : value;
    }


  @Override
  public boolean equals(final Object o)
    {
    if (!(o instanceof VCardField))
      return false;

    VCardField v = (VCardField)o;

    // With a null value only the other value is compared; name and type are ignored.
    if (value == null)
      return v.value == null;
    else
      return type == v.type && name.equals(v.name) && value.equals(v.value);
    }


  @Override
  public int hashCode()
    {
    // Must agree with equals: every field with a null value is equal, so they share one hash.
    if (value == null)
      return 0;

    int result = type;
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + value.hashCode();
    return result;
    }
    

  /** Sets the New String Value for this field without escaping that value... */
  public void setValue(final String newValue)
    {
    value = newValue;
    escapedValue = null;
    }


  /** Escapes the value (so it looks good in vcard format). */
  public String getEscapedValue()
    {
    // The cached result is returned until setValue clears it. Empty values give "" and are not
    // cached.
    if (escapedValue != null)
      return escapedValue;
      
    String newValue = value;

    if (TextUtils.isEmpty(newValue))
      return "";
    else
      {
      // N and ADR use ';' between components, so it stays unescaped there.
      boolean compound = "N".equals(name) || "ADR".equals(name);
      StringBuilder buff = new StringBuilder();
      char c;
      for (int i=0, length=newValue.length(); i < length; i++)
        {
        c = newValue.charAt(i);
        switch (c)
          {
          case ';' :
            if (!compound)
              buff.append('\\');
            buff.append(';');
            break;

          case ',' :
            buff.append("\\,");
            break;

          // CR LF becomes one "\n" escape, and a lone CR falls through and is also written as
          // "\n".
          case '\r':
            if (i + 1 < length && newValue.charAt(i + 1) == '\n')
              {
              // CR LF is written once, by the following LF.
              break;
              }

          case '\n':
            buff.append("\\n");
            break;
          
          case '\\':
            buff.append("\\\\");
            break;
            
          case '<':
          case '>':
            buff.append('\\');
            buff.append(c);
            break;
            
          default :
            buff.append(c);
            break;
          }
        }

      escapedValue = buff.toString();
      return escapedValue;
      }
    }
  }
