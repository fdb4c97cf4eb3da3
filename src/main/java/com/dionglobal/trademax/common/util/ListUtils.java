package com.dionglobal.trademax.common.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ListUtils {

    private ListUtils() {
    }

    /**
     * Inserts the element into the sorted list at the place that keeps it sorted.
     *
     * @param comparator order of the list; null for the elements' natural order
     */
    @SuppressWarnings("unchecked")
    public static <T> void binarySearchAdd(T element, List<T> list, Comparator<? super T> comparator) {
        // With a null comparator the elements must be Comparable. Either way the list must already
        // be sorted in that order, or the position is undefined.
        int index = comparator == null
                ? Collections.binarySearch((List<? extends Comparable<? super T>>) list, element)
                : Collections.binarySearch(list, element, comparator);
        // binarySearch returns -(insertion point) - 1 when the element is absent. For example, -3
        // becomes 2. An equal element found is inserted before that match.
        list.add(index < 0 ? -index - 1 : index, element);
    }
}
