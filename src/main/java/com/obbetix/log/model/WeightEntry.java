/*
 * Holds one recorded body value with its time in milliseconds and a text label, as plain fields
 * with getters and setters.
 */
package com.obbetix.log.model;

/**
 * A BodyHistoryTable row: value, date_value (ms) and note.
 */
public class WeightEntry {
    private int id;
    private float weight;
    private long timestamp;
    private String label;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
