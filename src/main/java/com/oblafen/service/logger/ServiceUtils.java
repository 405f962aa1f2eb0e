package com.oblafen.service.logger;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Helpers for the debug report.
 */
public final class ServiceUtils {

    private ServiceUtils() {
    }

    /**
     * The first e-mail address among the accounts on the device, or null when there is none or the
     * accounts cannot be read. The package is only logged by callers.
     */
    public static String getDefaultEmail(Context context, String packageName) {
        try {
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (account.name != null && account.name.indexOf('@') > 0) {
                    return account.name;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
