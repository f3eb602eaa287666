/*
 * Sorts lists by each item's sort key string and splits a sorted list into groups of items whose
 * keys begin with the same character, as for an alphabetical index. Both public methods sort in
 * place with SortKeyComparator, which puts two fixed keys first and keys starting with a letter
 * before all others. Any exception during sorting is logged, and the list is used in whatever
 * order it has.
 */
package com.chinamobile.cmi.jego.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SortHelper<T extends ICompareDataTrait> {
    private SortHelper() {
    }

    /**
     * A null list gives null. The comparator is used raw, so elements that do not implement
     * ICompareDataTrait fail during sorting; that exception is logged and the list comes back
     * unsorted.
     */
    public static <T> List<T> stringSort(List<T> sortlist) {
        if (sortlist == null) {
            return null;
        }
        try {
            Collections.sort(sortlist, new SortKeyComparator());
        } catch (Exception e) {
            LoggerUtil.e("BDY", "SortHelper", "stringSort", e.getMessage());
        }
        return sortlist;
    }

    /**
     * After sorting, consecutive items sharing a first character join one group, and items with an
     * empty or blank key count as '#'. Null items are skipped, and matching is case-sensitive, so
     * "amy" and "Amy" land in separate groups. For example keys "Amy", "Bill", "Bob" give [[Amy],
     * [Bill, Bob]]; an empty list gives an empty result.
     */
    public static <T extends ICompareDataTrait> List<List<T>> stringSortByAZ(List<T> sortlist) {
        char headerword;
        try {
            Collections.sort(sortlist, new SortKeyComparator());
        } catch (Exception e) {
            LoggerUtil.e("BDY", "SortHelper", "stringSortByAZ", e.getMessage());
        }

        List<List<T>> list = new ArrayList<List<T>>();
        if (sortlist.size() < 1) {
            return list;
        }

        List<T> itemlist = new ArrayList<T>();
        list.add(itemlist);
        if (sortlist.get(0) == null || StringUtil.isEmpty(sortlist.get(0).getSortKeyString())) {
            headerword = '#';
        } else {
            headerword = sortlist.get(0).getSortKeyString().charAt(0);
        }

        for (T strinfo : sortlist) {
            if (strinfo == null) {
                continue;
            }

            char headerDstword;
            if (StringUtil.isEmpty(strinfo.getSortKeyString())) {
                headerDstword = '#';
            } else {
                headerDstword = strinfo.getSortKeyString().charAt(0);
            }

            // The first item always starts the group, so headerword only matters from the second
            // item on.
            if (itemlist.isEmpty() || headerword == headerDstword) {
                headerword = headerDstword;
                itemlist.add(strinfo);
            } else {
                headerword = headerDstword;
                itemlist = new ArrayList<T>();
                list.add(itemlist);
                itemlist.add(strinfo);
            }
        }
        return list;
    }

    public final static class SortKeyComparator<T extends ICompareDataTrait> implements Comparator<T> {

        private SortKeyComparator() {
        }

        /**
         * When both keys are non-empty, "MAYKNOWCONTACT" sorts before everything, including
         * "RCSKEFU", and "RCSKEFU" sorts next. After that a key starting with a letter comes
         * before one that does not, so "Zed" precedes "123". Remaining ties fall back to
         * String.compareTo, which compares character codes and is case-sensitive.
         */
        public int compareSortKeys(String key1, String key2) {
            final int size = Math.min(key1.length(), key2.length());
            if (size > 0) {
                if ("MAYKNOWCONTACT".equals(key1)) {
                    return -1;
                } else if ("MAYKNOWCONTACT".equals(key2)) {
                    return 1;
                }
                if ("RCSKEFU".equals(key1)) {
                    return -1;
                } else if ("RCSKEFU".equals(key2)) {
                    return 1;
                }
                boolean key1StartsWithLetter = Character.isLetter(key1.charAt(0));
                boolean key2StartsWithLetter = Character.isLetter(key2.charAt(0));
                if (!key1StartsWithLetter && key2StartsWithLetter) {
                    return 1;
                } else if (key1StartsWithLetter && !key2StartsWithLetter) {
                    return -1;
                }
            }

            return key1.compareTo(key2);

        }

        @Override
        public int compare(T o1, T o2) {
            // A null on either side counts as equal, so nulls keep no fixed place in the sort.
            if (o1 == null) {
                return 0;
            } else if (o2 == null) {
                return 0;
            } else {
                return compareSortKeys(o1.getSortKeyString().trim(), o2.getSortKeyString()
                        .trim());
            }
        }

    }

}
