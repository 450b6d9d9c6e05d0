/*
 * In-memory index of sections and purchase records, each keyed by its getId value; adding one with
 * an existing ID replaces the earlier entry. getRecord returns null for an unknown ID, and
 * listKeysByGroup scans every record, returning the IDs whose group equals the given one in
 * HashMap order.
 */
package com.obbetix.log.sync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Registry {

    Map<String,Section> sections = new HashMap<>();

    Map<String,Purchase> records = new HashMap<>();

    Registry(){}

    public Purchase getRecord(String id) {

        return records.get(id);
    }

    List<String> listKeysByGroup(String groupId) {

        List<String> keys = new ArrayList<>();

        for (Purchase record: records.values()) {

            if (record.getGroup().equals(groupId)) {

                keys.add(record.getId());
            }
        }

        return keys;
    }

    void addSection(Section section) {

        sections.put(section.getId(), section);
    }

    void addRecord(Purchase record) {

        records.put(record.getId(), record);
    }
}
