/*
 * Orders media entries by name with a collator for the Chinese locale. The direction is read from
 * the activity's showCompleted flag on every comparison, so the flag must not change while a sort
 * is running.
 */
package com.nordelor.player;

import com.nordelor.player.util.db.MediaInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class MediaInfoNameComparator implements Comparator {
	final PadDownloadActivityNew activity;
	MediaInfoNameComparator( final PadDownloadActivityNew activity) {
		this.activity = activity;
	}

	public int compareByName(MediaInfo obj1, MediaInfo obj2) {
		// Ascending when showCompleted is true; otherwise the arguments are swapped, so the order
		// is descending.
		if(activity.showCompleted) {
			return Collator.getInstance(Locale.CHINESE).compare(obj1.getName(),
					obj2.getName());
		}
		return Collator.getInstance(Locale.CHINESE).compare(obj2.getName(), obj1.getName());
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByName((MediaInfo) lhs, (MediaInfo) rhs);
	}
}
