package com.obbetix.log.model;

/**
 * A BodyHistoryTable row: value, date_value (ms) and note.
 */
public class WeightEntry {
    private float weight;
    private long timestamp;
    private String label;

    public float getWeight() {
        return weight;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }
}
