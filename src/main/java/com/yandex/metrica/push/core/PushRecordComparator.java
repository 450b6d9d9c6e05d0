package com.yandex.metrica.push.core;

import java.util.Comparator;

/**
 * Orders records newest first. Equal timestamps return -1 both ways, so the order breaks the
 * comparator contract, and Collections.sort may throw on it.
 */
final class PushRecordComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        PushHistory.PushRecord a = (PushHistory.PushRecord) o1;
        PushHistory.PushRecord b = (PushHistory.PushRecord) o2;
        if (a.timestamp - b.timestamp < 0) {
            return 1;
        }
        return -1;
    }
}
