/*
 * Sorts a list in place by randomized quicksort with a caller's Comparator: sort recurses on
 * either side of the index partition returns. swap casts elements to IMedia, so the list must hold
 * IMedia objects; equal elements may change order.
 */
package com.nordelor.player.vip.crypto;

import com.nordelor.player.util.db.IMedia;

import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class MediaSorter {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void swap(List objects, int index1, int index2) {
		IMedia swap = (IMedia) objects.get(index1);
		objects.set(index1, (IMedia) objects.get(index2));
		objects.set(index2, swap);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static int partition(List objects, int startIndex, int endIndex, Comparator comparator) {
		int i = startIndex + random.nextInt(endIndex - startIndex + 1);
		IMedia pivot = (IMedia) objects.get(i);
		swap(objects, i, endIndex);
		// i restarts at startIndex and marks the next slot for an element not above the pivot,
		// which sits at endIndex until the final swap.
		for (int j = i = startIndex; j < endIndex; j++)
			if (comparator.compare(objects.get(j), pivot) <= 0) {
				swap(objects, i, j);
				i++;
			}

		swap(objects, i, endIndex);
		return i;
	}

	public static final Random random = new Random();

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void sort(List objects, int startIndex, int endIndex, Comparator comparator) {
		if (endIndex > startIndex) {
			int i = partition(objects, startIndex, endIndex, comparator);
			sort(objects, startIndex, i - 1, comparator);
			sort(objects, i + 1, endIndex, comparator);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void sort(List objects, Comparator comparator) {
		// An empty list gives endIndex -1, so nothing is done.
		sort(objects, 0, objects.size() - 1, comparator);
	}
}
