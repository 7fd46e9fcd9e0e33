/*
 * Sorts CollectionListVo items by their firstNamePY key: equal keys tie, "@" goes before every
 * other key and "#" after every other key, and any other pair falls back to plain String order.
 */
package com.evsavia.appointment.util;

import com.evsavia.appointment.model.CollectionListVo;

import java.util.Comparator;

/**
 * 根据首字母排序
 */
public class PinyinComparator implements Comparator<CollectionListVo> {
    /**
     * 从小到大排序, "@" 排在最前, "#" 排在最后
     */
    @Override
    public int compare(CollectionListVo o1, CollectionListVo o2) {
        if (o1.getFirstNamePY().equals(o2.getFirstNamePY())) {
            return 0;
        } else if (o1.getFirstNamePY().equals("@")
                || o2.getFirstNamePY().equals("#")) {
            return -1;
        } else if (o1.getFirstNamePY().equals("#")
                || o2.getFirstNamePY().equals("@")) {
            return 1;
        } else {
            // Plain String comparison: for example "A" against "B" gives a negative result, so "A"
            // sorts first.
            return o1.getFirstNamePY().compareTo(o2.getFirstNamePY());
        }
    }

}
