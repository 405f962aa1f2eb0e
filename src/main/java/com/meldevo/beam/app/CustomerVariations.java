package com.meldevo.beam.app;

import android.content.Context;

import com.meldevo.beam.R;
import com.meldevo.beam.SettingsCustomiseJoynAppActivity;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.utils.Log;

import oblafen.config.AppSettings;

public class CustomerVariations {
    public static boolean isStEnterprise(AppSettings appSettings) {
        return CustomerVariations.matchesProduct("beammeto_st_enterprise", appSettings);
    }

    public static boolean isCarrierEnterprise(AppSettings appSettings) {
        return CustomerVariations.matchesProduct("beammeto_verizon_enterprise", appSettings)
                || CustomerVariations.matchesProduct("beammeto_verizon_enterprise_nat", appSettings)
                || CustomerVariations.matchesProduct("beammeto_verizon_ent_demo", appSettings);
    }

    public static boolean isEnterpriseVariant(AppSettings appSettings) {
        return isStEnterprise(appSettings) || isCarrierEnterprise(appSettings);
    }

    public static boolean isMtsProduct(AppSettings appSettings) {
        return appSettings != null && appSettings.mtsMode;
    }

    /**
     * Every call service is allowed when voice, video and one-way video all are; a missing
     * configuration restricts nothing.
     */
    public static boolean allowsAnyService(AppSettings appSettings) {
        return appSettings == null || (appSettings.voiceCallSupported && appSettings.videoCallSupported
                && appSettings.oneWayVideoAllowed);
    }

    public static boolean isDemoProduct(AppSettings appSettings) {
        return CustomerVariations.matchesProduct("beammeto_touch_demo", appSettings)
                || CustomerVariations.matchesProduct("beammeto_touch_lab", appSettings);
    }

    public static boolean isTurkeyProduct(AppSettings appSettings) {
        // Case-sensitive substring match, unlike matchesProduct, so any name containing the
        // fragment counts.
        return appSettings != null && appSettings.productName != null
                && appSettings.productName.contains("turkcell");
    }

    public static boolean isLabOrTrialProduct(AppSettings appSettings) {
        // Substring matches, so names with extra prefixes or suffixes also qualify;
        // case-sensitive.
        return appSettings != null && appSettings.productName != null &&
                (appSettings.productName.contains("beammeto_mts_lab")
                        || appSettings.productName.contains("beammeto_mts_trial_acs")
                        || appSettings.productName.contains("beammeto_mts_trial_manual"));
    }

    public static boolean isAmx2(AppSettings appSettings) {
        // Brand code compared ignoring case; a null brandCode gives false.
        return appSettings != null && "amx2".equalsIgnoreCase(appSettings.brandCode);
    }

    //region Logos
    public static String getLogoPrefix(Context context, boolean isAbout) {
        String prefix = null;
        // Only one company_name resource value gets a prefix; any other value returns null.
        if ("Telefonica".equalsIgnoreCase(context.getString(R.string.company_name))) {
            final String theme = SettingsCustomiseJoynAppActivity.getColourTheme(context);
            if (isAbout) {
                prefix = "logo_about_";
            } else {
                prefix = "logo_splash_";
            }
            // An unrecognised theme resets the prefix to null, so callers must handle null. For
            // example, isAbout with the blue theme gives "logo_about_theme_blue".
            if (ThemeWrapper.Theme.COLOR_THEME_BLUE.toString().equals(theme)) prefix += "theme_blue";
            else if (ThemeWrapper.Theme.COLOR_THEME_PURPLE.toString().equals(theme))
                prefix += "theme_purple";
            else if (ThemeWrapper.Theme.COLOR_THEME_RED.toString().equals(theme))
                prefix += "theme_red";
            else prefix =null;
        }
        return prefix;
    }
    //endregion

    //region Helpers
    public static boolean matchesProduct(String stringValue, AppSettings appSettings) {
        // False for null settings or a null stringValue; a null productName also gives false. Case
        // is ignored, but the whole name must match.
        return appSettings == null || stringValue == null ? false : stringValue.equalsIgnoreCase(appSettings.productName);
    }

    /**
     * Not the exact negation of isCarrierEnterprise: the third name checked there passes both
     * methods, and null settings return true here.
     */
    public static boolean isNotCarrierEnterprise(AppSettings appSettings) {
        return !CustomerVariations.matchesProduct("beammeto_verizon_enterprise_nat", appSettings)
                && !CustomerVariations.matchesProduct("beammeto_verizon_enterprise", appSettings);
    }

    public static boolean isAmxAcs(AppSettings appSettings) {
        return CustomerVariations.matchesProduct("beammeto_amx_acs_debug", appSettings) || CustomerVariations.matchesProduct("beammeto_amx_acs", appSettings);
    }

    public static boolean isMetro(AppSettings appSettings) {
        // Case-sensitive match of "_metro_" anywhere in the product name.
        return appSettings != null && appSettings.productName != null && appSettings.productName.contains("_metro_");
    }

    public static boolean isMultiIdentity(AppSettings appSettings) {
        // appSettings must not be null; productName is read here without a check.
        Log.log("CustomerVariations : isMultiIdentity : isMultiIdentity = " + ("beammeto_verizon_enterprise".equalsIgnoreCase(appSettings.productName)));
        Log.log("CustomerVariations : isMultiIdentity : isMultiIdentity : productName =" + appSettings.productName);
        return "beammeto_verizon_enterprise".equalsIgnoreCase(appSettings.productName);
    }

    public static boolean isPersonaProduct(AppSettings appSettings) {
        return CustomerVariations.matchesProduct("beammeto_quanta_persona", appSettings);
    }

    /**
     * Gives the same result as isPersonaProduct.
     */
    public static boolean isPersona(AppSettings appSettings) {
        return CustomerVariations.isPersonaProduct(appSettings);
    }
    //endregion

    public static boolean isPartnerFamilyProduct(AppSettings appSettings) {
        // Case-sensitive prefix match; null settings or productName give false.
        return appSettings != null && appSettings.productName != null
                && appSettings.productName.startsWith("beammeto_vfe_");
    }

    /**
     * The carrier enterprise products dial numbers exactly as given, without the local rewriting
     * by network country.
     */
    public static boolean isNumberFormattingDisabled(AppSettings appSettings) {
        return CustomerVariations.isCarrierEnterprise(appSettings);
    }

    /**
     * The carrier enterprise products label the service rows of the address book with the
     * service alone, without the number.
     */
    public static boolean hideNumberInServiceLabel(AppSettings appSettings) {
        return CustomerVariations.isCarrierEnterprise(appSettings);
    }

    /** The carrier enterprise keypad shows plain digits, without the letters and icons. */
    public static boolean isPlainKeypadVariant(AppSettings appSettings) {
        return CustomerVariations.isCarrierEnterprise(appSettings);
    }

    /** The partner family products draw the out-of-the-box page indicator without dots. */
    public static boolean isDotlessVariant(AppSettings appSettings) {
        return CustomerVariations.isPartnerFamilyProduct(appSettings);
    }

    /** The carrier enterprise products keep the bubble style and font fixed. */
    public static boolean hidesStyleSettings(AppSettings appSettings) {
        return CustomerVariations.isCarrierEnterprise(appSettings);
    }

    /** The demo products start on the home screen without the welcome dialog. */
    public static boolean skipsWelcomeDialog(AppSettings appSettings) {
        return CustomerVariations.isDemoProduct(appSettings);
    }

    /** North American products (carrier enterprise and Metro) dial with the +1 country prefix. */
    public static boolean requiresPlusOnePrefix(AppSettings appSettings) {
        return CustomerVariations.isCarrierEnterprise(appSettings) || CustomerVariations.isMetro(appSettings);
    }

    /** Same products as requiresPlusOnePrefix: numbers without a country code get +1. */
    public static boolean addsNorthAmericanPrefix(AppSettings appSettings) {
        return CustomerVariations.requiresPlusOnePrefix(appSettings);
    }

    /** The MTS products format numbers the Russian way. */
    public static boolean usesRussianNumberFormat(AppSettings appSettings) {
        return CustomerVariations.isMtsProduct(appSettings);
    }

    /** The MTS products adapt the send buttons for a Russian locale. */
    public static boolean isRegionalVariant(AppSettings appSettings) {
        return CustomerVariations.isMtsProduct(appSettings);
    }

    /** The MTS products list only contacts that have a phone number. */
    public static boolean filtersContactsWithNumber(AppSettings appSettings) {
        return CustomerVariations.isMtsProduct(appSettings);
    }

    /** The operator emoticon tab belongs to the Turkcell products. */
    public static boolean isOperatorTabEnabled(AppSettings appSettings) {
        return CustomerVariations.isTurkeyProduct(appSettings);
    }

    /** The Turkcell products start the emoji catalogue with its empty placeholder list. */
    public static boolean isEmojiVariant(AppSettings appSettings) {
        return CustomerVariations.isTurkeyProduct(appSettings);
    }

    /** The Turkcell products, which have stickers, show their transfer state. */
    public static boolean showsStickerTransferState(AppSettings appSettings) {
        return CustomerVariations.isTurkeyProduct(appSettings);
    }

    /** The second brand shows its web site instead of the logo in About. */
    public static boolean isRcsVariant(AppSettings appSettings) {
        return CustomerVariations.isAmx2(appSettings);
    }

    /** The carrier enterprise products transfer calls. */
    public static boolean supportsCallTransfer(AppSettings appSettings) {
        return CustomerVariations.isCarrierEnterprise(appSettings);
    }

    /** The carrier enterprise products do not offer presence sharing on contact rows. */
    public static boolean isPresenceSharingHidden(AppSettings appSettings) {
        return CustomerVariations.isCarrierEnterprise(appSettings);
    }

    /** The carrier enterprise products hide the participant count of group chats. */
    public static boolean hidesGroupChatCount(AppSettings appSettings) {
        return CustomerVariations.isCarrierEnterprise(appSettings);
    }

    /** The persona product titles the recording progress "saving". */
    public static boolean usesSavingTitle(AppSettings appSettings) {
        return CustomerVariations.isPersona(appSettings);
    }
}
