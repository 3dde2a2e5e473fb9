/*
 * Orders FileItems by name with String.compareTo, which is case-sensitive. For example, "Zoo"
 * sorts before "apple", and a null name throws NullPointerException.
 */
package com.nordelor.player;

import java.util.Comparator;

class LocalFileComparator implements Comparator<LocalFileManager.FileItem> {
    final LocalFileManager manager;
    final LocalFileManager owner;

    LocalFileComparator(LocalFileManager localFileManager) {
        this.manager = localFileManager;
        owner = localFileManager;
    }

    @Override
    public int compare(LocalFileManager.FileItem lhs, LocalFileManager.FileItem rhs) {
        return lhs.name.compareTo(rhs.name);
    }
}
