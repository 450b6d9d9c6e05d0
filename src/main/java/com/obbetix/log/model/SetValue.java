/*
 * Pairs one recorded value with the Measurement it was taken in and parcels both, nesting the
 * measurement's own parcel.
 */
package com.obbetix.log.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A SubSetsTable value with the measurement it was taken in.
 */
public class SetValue implements Parcelable {
    private float value;
    private Measurement measurement;

    public SetValue() {
    }

    protected SetValue(Parcel in) {
        value = in.readFloat();
        // readParcelable reads the class name that writeParcelable stored and needs a class loader
        // that can find Measurement; a null measurement reads back as null.
        measurement = in.readParcelable(Measurement.class.getClassLoader());
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public Measurement getMeasurement() {
        return measurement;
    }

    public void setMeasurement(Measurement measurement) {
        this.measurement = measurement;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(value);
        // The measurement's own writeToParcel runs here, so the flags are passed on to it.
        dest.writeParcelable(measurement, flags);
    }

    public static final Parcelable.Creator<SetValue> CREATOR = new Parcelable.Creator<SetValue>() {
        @Override
        public SetValue createFromParcel(Parcel in) {
            return new SetValue(in);
        }

        @Override
        public SetValue[] newArray(int size) {
            return new SetValue[size];
        }
    };
}
