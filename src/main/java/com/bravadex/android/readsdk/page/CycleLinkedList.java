/*
 * A linked list with a cursor that steps forward and backward over a cycle length fixed at
 * construction, and lists the other elements relative to that cursor. Index wrapping adds the
 * current size to a negative value and then takes the remainder by count. This maps indices into
 * range when the list holds count elements: with count 3, -1 becomes 2 and 4 becomes 1.
 */
package com.bravadex.android.readsdk.page;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CycleLinkedList<E> extends LinkedList<E> {

    private int currentIndex = 0;
    private int count;

    public CycleLinkedList(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

    public void next() {
        int i = getIndex(++currentIndex);
        currentIndex = i;
    }

    public void prev() {
        currentIndex = getIndex(--currentIndex);
    }

    public E getNext() {
        int nIndex = getIndex(currentIndex + 1);
        return getOrNull(nIndex);
    }

    public E getPrev() {
        int nIndex = getIndex(currentIndex - 1);
        return getOrNull(nIndex);
    }

    /**
     * Returns null instead of throwing when the wrapped index is outside the current size, as on
     * an empty list.
     */
    private E getOrNull(int nIndex) {
        if (nIndex < 0 || nIndex >= size()) return null;
        return get(nIndex);
    }

    public E getCurrent() {

        return getOrNull(getIndex(currentIndex));

    }

    /**
     * Lists every other element going forward from the cursor; with three elements and the cursor
     * at 1, it returns elements 2 then 0.
     */
    public List<E> nextBitmaps() {

        List<E> bitmapList = new ArrayList<>();
        int size = this.size();
        for (int i = 1; i < size; i++) {
            int nIndex = getIndex(currentIndex + i);
            bitmapList.add(get(nIndex));
        }

        return bitmapList;
    }

    /**
     * Walks backwards and inserts at the front, so the last element is the one just before the
     * cursor; with the cursor at 1 of three, it returns elements 2 then 0.
     */
    public List<E> prevBitmaps() {
        List<E> bitmapList = new ArrayList<>();
        int size = this.size();
        for (int i = 1; i < size; i++) {
            int nIndex = getIndex(currentIndex - i);
            bitmapList.add(0, get(nIndex));
        }
        return bitmapList;
    }

    /**
     * Step 1 gives the element just before the cursor, a step below 1 acts like 1, and a step past
     * the end gives the farthest element.
     */
    public E getPrev(int step) {

        List<E> bitmaps = prevBitmaps();
        if (bitmaps.size() == 0) return null;
        if (step < 1) return bitmaps.get(bitmaps.size() - 1);
        if (step <= bitmaps.size()) return bitmaps.get(bitmaps.size() - step);
        return bitmaps.get(0);
    }

    public E getNext(int step) {

        List<E> bitmaps = nextBitmaps();
        if (bitmaps.size() == 0) return null;
        if (step < 1) return bitmaps.get(0);
        if (step <= bitmaps.size()) return bitmaps.get(step - 1);
        return bitmaps.get(bitmaps.size() - 1);
    }

    private int getIndex(int cIndex) {
        if (cIndex < 0) {
            cIndex += size();
        }
        return cIndex % count;

    }

    public E getElement(int index) {
        return get(getIndex(index));
    }


}
