package com.obbetix.log.model;

import java.util.ArrayList;

/**
 * A body measurement: a BodyListTable row with its latest values, newest first. The type is
 * "CONTENT" for a row and "ADS" for an ad slot in the list.
 */
public class Exercise {
    private int id;
    private String type;
    private String title;
    private int measureType;
    private ArrayList<Float> values;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMeasureType() {
        return measureType;
    }

    public void setMeasureType(int measureType) {
        this.measureType = measureType;
    }

    public ArrayList<Float> getValues() {
        return values;
    }

    public void setValues(ArrayList<Float> values) {
        this.values = values;
    }
}
