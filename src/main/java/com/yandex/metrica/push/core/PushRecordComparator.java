package com.yandex.metrica.push.core;

import java.util.Comparator;

/**
 * Orders records newest first; equal timestamps compare as equal.
 */
final class PushRecordComparator implements Comparator<PushHistory.PushRecord> {
    @Override
    public int compare(PushHistory.PushRecord a, PushHistory.PushRecord b) {
        if (a.timestamp < b.timestamp) {
            return 1;
        }
        return a.timestamp > b.timestamp ? -1 : 0;
    }
}
