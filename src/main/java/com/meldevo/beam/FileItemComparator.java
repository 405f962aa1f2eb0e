package com.meldevo.beam;

import java.util.Comparator;

class FileItemComparator implements Comparator {
    @Override
    public int compare(Object arg0, Object arg1) {
        return compareItems((FileEntry) arg0, (FileEntry) arg1);
    }

    public int compareItems(FileEntry arg0, FileEntry arg1) {
        // Higher types sort first: back (3), then folders (2), then files (1). Within a type,
        // names compare ignoring case.
        if (arg0.type != arg1.type) {
            return arg1.type-arg0.type;
        } else if (arg0.name != null) {
            return arg0.name.compareToIgnoreCase(arg1.name);
        }
        return -1;
    }
}
