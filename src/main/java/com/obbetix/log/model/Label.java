/*
 * Wraps one string as a Parcelable so it can be turned into bytes and back, for example through
 * ParcelConverter.
 */
package com.obbetix.log.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The text a workout reminder carries to NotificationWorkoutReceiver ("one" or "two").
 */
public class Label implements Parcelable {
    private String text;

    public Label(String text) {
        this.text = text;
    }

    /**
     * Reads the single string that writeToParcel writes; the two must stay in step.
     */
    protected Label(Parcel in) {
        text = in.readString();
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    /**
     * The creator to hand to ParcelConverter.unmarshall or to any Parcel read of a Label.
     */
    public static final Parcelable.Creator<Label> CREATOR = new Parcelable.Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel in) {
            return new Label(in);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };
}
