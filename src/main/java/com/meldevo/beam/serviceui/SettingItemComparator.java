package com.meldevo.beam.serviceui;

import java.util.Comparator;

/**
 * Orders settings rows by their shown name, ignoring case.
 */
class SettingItemComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        String a = ((SettingItem) lhs).getDisplayName();
        String b = ((SettingItem) rhs).getDisplayName();
        if (a == null) return b == null ? 0 : -1;
        if (b == null) return 1;
        return a.compareToIgnoreCase(b);
    }
}
