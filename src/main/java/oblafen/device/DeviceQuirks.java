/*
 * Answers device-specific yes/no questions by comparing android.os.Build fields (DEVICE,
 * MANUFACTURER, VERSION.SDK_INT) against the identifier strings in the static fields below and
 * against inline literals. Every check is static, keeps no state and re-reads Build on each call,
 * so the methods can be called in any order. getNativeProperty reads a system property through
 * reflection and feeds isVolteEnabled, and isSoundRecordingSupported is derived from
 * isFeatureDisabled.
 */
package oblafen.device;

import android.os.Build;

import com.meldevo.utils.Log;

import java.lang.reflect.Method;

/**
 * Provide quirk checks for each device.
 */
public class DeviceQuirks {
    
    /**
     * Manufacturer identifiers: isGeebDevice compares lgManufacturer ignoring case, while
     * needsSamsungWorkaround compares samsungManufacturer with exact case.
     */
    public static String lgManufacturer     = "lge";
    public static String samsungManufacturer= "samsung";
    
    /**
     * Device codenames compared to Build.DEVICE. These fields are public and not final, so
     * reassigning one at run time changes every check that reads it.
     */
    public static String l0Device           = "l0";
    public static String caymanDevice       = "cayman";
    public static String ms910Device        = "MS910";
    public static String l1mDevice          = "l1m";
    public static String fx3Device          = "fx3";
    public static String geebDevice         = "geeb";
    public static String cp5860eDevice      = "CP5860E";
    public static String d2mtrDevice        = "d2mtr";
    public static String schR920Device      = "SCH-R920";
    public static String schR940Device      = "SCH-R940";
    public static String schR820Device      = "SCH-R820";
    public static String sghI717mDevice     = "SGH-I717M";
    public static String gtB7510lDevice     = "GT-B7510L";
    public static String oneTouch916GsmDevice= "one_touch_916_gsm";
    public static String gtS6102Device      = "GT-S6102";
    public static String k00cDevice         = "K00C";
    public static String gtS5360lDevice     = "GT-S5360L";
    public static String sghI757mDevice     = "SGH-I757M";
    public static String ghostDevice        = "ghost";
    public static String arthur4gDevice     = "arthur4g";
    public static String eldenDevice        = "elden";
    public static String hwm920Device       = "hwm920";
    public static String hwm931Device       = "hwm931";

    /**
     * Putting the constant first as the receiver means a null Build.DEVICE yields true rather than
     * an exception.
     */
    public static boolean isNotCaymanDevice() {
        return !caymanDevice.equals(Build.DEVICE);
    }

    /**
     * Same comparison as isNotCaymanDevice; both read Build.DEVICE only.
     */
    public static boolean isNotCaymanHardware() {
        return !caymanDevice.equals(Build.DEVICE);
    }

    /**
     *  Sync account is supported on every device except arthur4g.
     */
    public static boolean supportsJoynSyncAccount() {
        // Case-sensitive match, so only the exact codename disables sync; the debug line is logged
        // on each call that returns false.
        if ( arthur4gDevice.equals(Build.DEVICE) ) {
            Log.logDebug("Devices: supportsJoynSyncAccount: sync account not supported on this device");
            return false;
        }
        return true;
    }

    public static boolean isVolteBlacklistedDevice() {
        // True when Build.DEVICE exactly equals any of four field constants or two inline
        // literals.
        return hwm920Device.equals(Build.DEVICE) ||
                caymanDevice.equals(Build.DEVICE) ||
                ms910Device.equals(Build.DEVICE) ||
                "grouper".equals(Build.DEVICE) ||
                sghI717mDevice.equals(Build.DEVICE) ||
                "msm8974".equals(Build.DEVICE);
    }

    /* VoLTE is enabled when the native property is set to a non-empty value */
    public static boolean isVolteEnabled() {
        // Only the cayman codename is consulted; every other device returns false without reading
        // the property.
        if (caymanDevice.equals(Build.DEVICE)) {
            final String vol = getNativeProperty("persist.radio.volte_enable");
            // A null result, which getNativeProperty returns when the lookup fails, counts as
            // disabled, just like an empty value.
            if (vol != null && vol.length() > 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Get Android Property obtained via reflection (i.e. using class SystemProperties).
     * 
     * @param propertyName Property name
     * @return propertyValue value of the property
     */
    public static String getNativeProperty(String propertyName) {
        String result = null;
        try {
            // SystemProperties is not in the public SDK, so it is reached by name through
            // reflection.
            Class<?> c  = Class.forName("android.os.SystemProperties");
            Method get  = c.getMethod("get", new Class[]{String.class});
            // get is static, so the receiver passed to invoke is ignored; the cast expects the
            // one-argument overload to return a String.
            result = (String)get.invoke(c, propertyName);
            Log.logDebug("Devices: getNativeProperty: ", propertyName, "=", result);
        }
        catch (Throwable t) {
            Log.logDebug("Devices: getNativeProperty: could not fetch: ", propertyName);
        }
        return result;
    }

    /**
     * hasIcsApi performs the identical SDK_INT test and always returns the same value.
     */
    public static boolean isIcsOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isHwm920Or931Device() {
        return hwm920Device.equals(Build.DEVICE) | hwm931Device.equals(Build.DEVICE);
    }

    /**
     * Both must hold: the codename matches exactly and the manufacturer matches ignoring case.
     */
    public static boolean isGeebDevice() {
        return geebDevice.equals(Build.DEVICE) && lgManufacturer.equalsIgnoreCase(Build.MANUFACTURER);  // LG Geeb
    }
    
    /**
     * Build.DEVICE is the receiver here, so this expects it to be non-null.
     */
    public static boolean isGtB7510lOrK00c() {
        return Build.DEVICE.equals(gtB7510lDevice) || Build.DEVICE.equals(k00cDevice);
    }
    
    /**
     * Case-insensitive, so any manufacturer string other than the literal, in any capitalisation,
     * returns true.
     */
    public static boolean isNotSonyEricsson() {
        return !Build.MANUFACTURER.equalsIgnoreCase("Sony Ericsson");
    }
    
    /**
     * Case-insensitive, so any capitalisation of the literal matches.
     */
    public static boolean isWenuDevice() {
        return Build.DEVICE.equalsIgnoreCase("Wenu");
    }

    /**
     * Delegates to isWenuDevice, so the two always agree.
     */
    public static boolean isWenuDeviceCompat() {
        return  isWenuDevice();
    }

    /**
     * True for the literal or any of three field constants; isGtS5830mGroupAlt tests the same four
     * values.
     */
    public static boolean isGtS5830mGroup() {
        return  "GT-S5830M".equals(Build.DEVICE) ||  Build.DEVICE.equals(gtB7510lDevice)|| Build.DEVICE.equals(gtS6102Device) ||
                Build.DEVICE.equals(gtS5360lDevice);
    }

    public static boolean isGtS5830mGroupAlt() {
        return  "GT-S5830M".equals(Build.DEVICE) ||  Build.DEVICE.equals(gtB7510lDevice)|| Build.DEVICE.equals(gtS6102Device) ||
                Build.DEVICE.equals(gtS5360lDevice);
    }

    /**
     * The four values of isGtS5830mGroup plus oneTouch916GsmDevice.
     */
    public static boolean isGtS5830mGroupWithTouch() {
        return  "GT-S5830M".equals(Build.DEVICE) ||  Build.DEVICE.equals(gtB7510lDevice)|| Build.DEVICE.equals(gtS6102Device) ||
                Build.DEVICE.equals(gtS5360lDevice) || Build.DEVICE.equals(oneTouch916GsmDevice);
    }

    public static boolean isGtB7510lOrOneTouch() {
        return Build.DEVICE.equals(gtB7510lDevice) || Build.DEVICE.equals(oneTouch916GsmDevice);
    }

    /**
     * && binds tighter than ||, so this reads as SDK_INT >= ICE_CREAM_SANDWICH, or (manufacturer
     * matches ignoring case and SDK_INT >= JELLY_BEAN).
     */
    public static boolean isIcsOrSonyJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ||
                "Sony".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasIcsApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean needsSamsungWorkaround() {
        // && binds tighter than ||: any of the four codenames matches on its own, while the
        // manufacturer branch also needs SDK_INT >= JELLY_BEAN, and that manufacturer test is
        // case-sensitive.
        return "d2can".equals(Build.DEVICE) || "d2mtr".equals(Build.DEVICE) || "l0".equals(Build.DEVICE)
        || ghostDevice.equals(Build.DEVICE)
        || samsungManufacturer.equals(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
        ;
    }

    public static boolean isFeatureDisabled() {
        return false;
    }

    /**
     * Sound recording is offered unless the device's features are disabled.
     */
    public static boolean isSoundRecordingSupported() {
        // isFeatureDisabled returns false unconditionally, so this always returns true.
        return !isFeatureDisabled();
    }

    public static boolean isFloOrAcer() {
        // Device literal matched case-sensitively, manufacturer ignoring case; either alone
        // suffices.
        return     Build.DEVICE.equals("flo")
        || "Acer".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isJellyBeanMr2OrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Resolution for the flo device.
     *
     * @return resolution string 640x480 on flo, otherwise null.
     */
    public static String getFloResolution() {
        // Unlike isFloOrAcer, the device test here ignores case, so "FLO" also gets the
        // resolution.
        return Build.DEVICE.equalsIgnoreCase("flo") ? "640x480" : null;
    }

}
