/*
 * Orders MediaInfo objects by name with a collator for the Chinese locale. It sorts ascending when
 * the activity's sortFlag is true and descending otherwise, by swapping the operands. The flag is
 * read on every comparison, so it must stay fixed for the length of one sort.
 */
package com.nordelor.player;

import com.nordelor.player.util.db.MediaInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class MediaNameComparator implements Comparator {
    final PadLocalFileActivityNew outerActivity;

    MediaNameComparator(PadLocalFileActivityNew padlocalfileactivitynew) {
        super();
        outerActivity = padlocalfileactivitynew;
    }

    public int compareByName(MediaInfo mediainfo, MediaInfo mediainfo2) {
        int i;
        if (outerActivity.sortFlag)
            i = Collator.getInstance(Locale.CHINESE).compare(
                    mediainfo.getName(), mediainfo2.getName());
        else
            i = Collator.getInstance(Locale.CHINESE).compare(
                    mediainfo2.getName(), mediainfo.getName());
        return i;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareByName((MediaInfo) obj, (MediaInfo) obj1);
    }

}
