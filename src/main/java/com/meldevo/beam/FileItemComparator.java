/*
 * Orders file entries by type code, highest first, and within the same type by name, ignoring
 * case.
 */
package com.meldevo.beam;

import java.util.Comparator;

class FileItemComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareItems((FileEntry) o1, (FileEntry) o2);
    }

    public int compareItems(FileEntry first, FileEntry second) {
        if (first.type != second.type) {
            // Higher codes come first, so type 3 sorts before 2, and 2 before 1.
            return second.type-first.type;
        } else if (first.name != null) {
            return first.name.compareToIgnoreCase(second.name);
        }
        return -1;
    }
}
