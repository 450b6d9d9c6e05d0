/*
 * Holds one kind of measurement, its title and unit, together with a current value, a checked
 * flag, maximum, average and minimum values, and increment and decrement flags. It travels as a
 * Parcelable. The parcel carries every field except the two direction flags, which come back
 * false.
 */
package com.obbetix.log.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A MeasurementsTable row (title and unit), with the value entered for it and the screens' flags.
 */
public class Measurement implements Parcelable {
    private int id;
    private String title;
    private String unit;
    /**
     * The value entered for this measurement, expressed in unit.
     */
    private float value;
    private boolean checked;
    private float maxValue;
    private float avgValue;
    private float minValue;
    /**
     * Not parcelled, like decrementing, so a copy read from a Parcel always has both set to false.
     */
    private boolean incrementing;
    private boolean decrementing;

    public Measurement() {
    }

    /**
     * The field order must match writeToParcel exactly: id, title, unit, value, checked, maximum,
     * average, minimum. A new field must be added at the same place in both.
     */
    protected Measurement(Parcel in) {
        id = in.readInt();
        title = in.readString();
        unit = in.readString();
        value = in.readFloat();
        checked = in.readByte() != 0;
        maxValue = in.readFloat();
        avgValue = in.readFloat();
        minValue = in.readFloat();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public float getAvgValue() {
        return avgValue;
    }

    public void setAvgValue(float avgValue) {
        this.avgValue = avgValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public boolean isIncrementing() {
        return incrementing;
    }

    public void setIncrementing(boolean incrementing) {
        this.incrementing = incrementing;
    }

    public boolean isDecrementing() {
        return decrementing;
    }

    public void setDecrementing(boolean decrementing) {
        this.decrementing = decrementing;
    }

    /**
     * Returns the title alone, which is what an ArrayAdapter shows when its subclass does not set
     * the text itself.
     */
    @Override
    public String toString() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(unit);
        dest.writeFloat(value);
        // The boolean travels as one byte, 1 or 0, and reads back as true when it is non-zero.
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeFloat(maxValue);
        dest.writeFloat(avgValue);
        dest.writeFloat(minValue);
    }

    public static final Parcelable.Creator<Measurement> CREATOR = new Parcelable.Creator<Measurement>() {
        @Override
        public Measurement createFromParcel(Parcel in) {
            return new Measurement(in);
        }

        @Override
        public Measurement[] newArray(int size) {
            return new Measurement[size];
        }
    };
}
