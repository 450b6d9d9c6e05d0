package com.obbetix.log.model;

import java.util.ArrayList;

/**
 * A body measurement: a BodyListTable row with its latest values, newest first. The type is
 * "CONTENT" for a row and "ADS" for an ad slot in the list.
 */
public class Exercise {
    private String type;
    private String title;
    private int measureType;
    private ArrayList<Float> values;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getMeasureType() {
        return measureType;
    }

    public ArrayList<Float> getValues() {
        return values;
    }
}
