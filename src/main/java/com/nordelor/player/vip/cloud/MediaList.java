/*
 * Keeps IMedia entries and records whether they are already sorted ascending (sortMode 1) or
 * descending (2). Repeated sort calls in the same direction then skip work, and add and clear
 * reset the mode to 0.
 */
package com.nordelor.player.vip.cloud;

import com.nordelor.player.util.db.IMedia;
import com.nordelor.player.vip.crypto.MediaSorter;

import java.util.ArrayList;

public class MediaList extends ArrayList {

    public int sortedCount = 0;
    private int sortMode = 0;

    public boolean add(Object o) {
        return addMedia((IMedia) o);
    }

    public static void sortList(MediaList list, boolean asc) {
        if (list != null && list.size() > 1) {
            int order = 0;
            if (asc)
                order = 1;
            MediaComparator sorter = new MediaComparator(0, order);
            // With sortedCount 3 and ten entries, the inclusive ranges 0..2 and 3..9 are sorted
            // separately; sortedCount 0 sorts the whole list.
            int pivot = list.sortedCount - 1;

            if (pivot < 0)
                MediaSorter.sort(list, sorter);
            else {
                MediaSorter.sort(list, 0, pivot, sorter);
                MediaSorter.sort(list, pivot + 1, list.size() - 1, sorter);
            }
        }
    }

    public boolean addMedia(IMedia element) {
        sortMode = 0;
        return super.add(element);
    }

    public void clear() {
        super.clear();
        sortedCount = 0;
        sortMode = 0;
    }

    public void sort(boolean asc) {
        if ((asc && sortMode != 1) || (!asc && sortMode != 2)) {
            MediaList.sortList(this, asc);
            // The mode is recorded even when a list of zero or one entry is left untouched.
            sortMode = asc ? 1 : 2;
        }
    }
}
