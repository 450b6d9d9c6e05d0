/*
 * Keeps recently seen push ids with their timestamps, persisted as a JSON array in the push
 * preferences so they outlive the process. recordPush trims the list to ten and tells whether the
 * id was already there. It refreshes a known id, adds a new one or replaces the oldest entry when
 * full, and writes the whole list back after every call.
 */
package com.yandex.metrica.push.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushHistory {

    private static final int MAX_ITEMS = 10;

    static final class PushRecord {
        final String pushId;
        /**
         * Mutable so that seeing the same id again only refreshes its time.
         */
        long timestamp;

        PushRecord(String pushId, long timestamp) {
            this.pushId = pushId;
            this.timestamp = timestamp;
        }
    }

    private PushPreferences preferences;
    private List<PushRecord> history;
    private Comparator<PushRecord> comparator = new PushRecordComparator();

    public PushHistory(PushPreferences preferences) {
        this.preferences = preferences;
        history = new ArrayList<>(MAX_ITEMS);
        // History is read once here, and this object never rereads the key, so each save
        // overwrites whatever else was stored under it.
        loadHistory(this.preferences.getPreferences().getString("refated_push_notification_ids", null));
    }

    public final boolean recordPush(String newId, long newTimestamp) {
        boolean found = false;
        // проверим размер
        if (history.size() > MAX_ITEMS) {
            Collections.sort(history, comparator);
            history = history.subList(0, MAX_ITEMS);
        }
        // ищем запись для обновления
        int i = -1;
        PushRecord toReplace = null;
        int index = 0;
        // The scan tracks the oldest record seen so far, because the comparator ranks older
        // records as greater, and on ties the earlier one stays. It stops at a matching id, so the
        // oldest index is complete only when no match is found, the only case that uses it.
        for (PushRecord record : history) {
            if (toReplace == null) {
                toReplace = record;
                i = index;
            } else if (comparator.compare(record, toReplace) > 0) {
                toReplace = record;
                i = index;
            }
            if (record.pushId.equals(newId)) {
                // обновляем
                record.timestamp = newTimestamp;

                found = true;

                break;
            }
            index++;
        }
        // The return value is true for an id already present and false for a new one.
        if (found) {
            // это случай, когда надо только обновить существующую запись
            saveHistory();
            return found;
        }
        PushRecord record = new PushRecord(newId, newTimestamp);
        // Example: with ten stored times 100 to 1000 and a new id, the record at time 100 is
        // overwritten in place; with nine, the new record is appended. An empty history leaves i
        // at -1, but size is then below ten.
        if (history.size() < MAX_ITEMS) {
            // добавляем
            history.add(record);
        } else {
            // заменяем
            history.set(i, record);
        }
        saveHistory();
        return found;
    }

    private void loadHistory(String raw) {
        // Null or empty stored text means no history; a malformed entry stops parsing but keeps
        // the records read before it.
        if (!TextUtils.isEmpty(raw)) {
            try {
                JSONArray jsonArray = new JSONArray(raw);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("push_id");
                    long timestamp = jsonObject.getLong("timestamp");
                    PushRecord record = new PushRecord(id, timestamp);
                    history.add(record);
                }
            } catch (JSONException ignored) {
            }
        }
    }

    private void saveHistory() {
        JSONArray jsonArray = new JSONArray();
        try {
            for (PushRecord record : history) {
                jsonArray.put(new JSONObject()
                        .put("push_id", record.pushId)
                        .put("timestamp", record.timestamp));
            }
        } catch (JSONException ignored) {
        }
        // apply writes asynchronously, and the whole list is rewritten each time.
        preferences.getPreferences()
            .edit()
            .putString("refated_push_notification_ids", jsonArray.toString())
            .apply();
    }
}
