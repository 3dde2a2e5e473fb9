/*
 * Orders IMedia entries for MediaList sorting. sortKey 0 compares names and 1 compares sizes;
 * order 1 means ascending, and any other value reverses it.
 */
package com.nordelor.player.vip.cloud;

import com.nordelor.player.util.Log;
import com.nordelor.player.util.db.IMedia;

import java.util.Comparator;

public class MediaComparator implements Comparator {
    /** 根据哪个key来排序 */
    public int sortKey = 0;
    /** 升序还是降序，1：升序 其他：降序 */
    public int order = 1;

    public MediaComparator() {

    }

    public MediaComparator(int sortKey, int order) {
        this.sortKey = sortKey;
        this.order = order;
    }

    public int compare(Object leftObj, Object rightObj) {
        return compareMedia((IMedia) leftObj, (IMedia) rightObj);
    }

    public int compareMedia(IMedia left, IMedia right) {
        // Any other sortKey returns 1 for every pair.
        int result = 1;
        if (sortKey == 0) {// 根据名子来排序
            if (order == 1) {
                result = left.getName().compareTo(right.getName());
            } else {
                Log.d("TEST", "left:" + left.getName() + " right:" + right.getName() + " return:"
                        + right.getName().compareTo(left.getName()));
                result = right.getName().compareTo(left.getName());
            }
        } else if (sortKey == 1) {// 根据大小来排序
            // Example: sizes 5 and 9 give -1 when order is 1 and 1 otherwise; equal sizes give 0.
            result = (left.getSize() == right.getSize() ? 0
                    : ((left.getSize() < right.getSize()) == (order == 1) ? -1 : 1));
        }
        return result;
    }

}
