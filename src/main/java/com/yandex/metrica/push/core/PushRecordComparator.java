package com.yandex.metrica.push.core;

import java.util.Comparator;

/**
 * Orders records newest first; equal timestamps compare as equal.
 */
final class PushRecordComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        PushHistory.PushRecord a = (PushHistory.PushRecord) o1;
        PushHistory.PushRecord b = (PushHistory.PushRecord) o2;
        if (a.timestamp < b.timestamp) {
            return 1;
        }
        return a.timestamp > b.timestamp ? -1 : 0;
    }
}
