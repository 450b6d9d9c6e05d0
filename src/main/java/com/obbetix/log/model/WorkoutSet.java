/*
 * Holds one logged set with its timestamp, workout and exercise ids, the hardly value, a note and
 * its list of SetValue entries, and carries it between Android components as a Parcelable. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR
 * hands that constructor to the framework.
 */
package com.obbetix.log.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A SetsTable row with its values.
 */
public class WorkoutSet implements Parcelable {
    private int id;
    private long dateTime;
    private int workoutId;
    private int exerciseId;
    private int hardly;
    private String note;
    private ArrayList<SetValue> values;

    public WorkoutSet() {
    }

    /**
     * Reads must follow the write order in writeToParcel field for field; swapping two int reads
     * would shift values into the wrong fields without any error.
     */
    protected WorkoutSet(Parcel in) {
        id = in.readInt();
        dateTime = in.readLong();
        workoutId = in.readInt();
        exerciseId = in.readInt();
        hardly = in.readInt();
        note = in.readString();
        // Rebuilds the list through SetValue's CREATOR; a null list written by writeTypedList
        // comes back as null.
        values = in.createTypedArrayList(SetValue.CREATOR);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public void setWorkoutId(int workoutId) {
        this.workoutId = workoutId;
    }

    public void setExerciseId(int exerciseId) {
        this.exerciseId = exerciseId;
    }

    public int getHardly() {
        return hardly;
    }

    public void setHardly(int hardly) {
        this.hardly = hardly;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public ArrayList<SetValue> getValues() {
        return values;
    }

    public void setValues(ArrayList<SetValue> values) {
        this.values = values;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(dateTime);
        dest.writeInt(workoutId);
        dest.writeInt(exerciseId);
        dest.writeInt(hardly);
        dest.writeString(note);
        dest.writeTypedList(values);
    }

    public static final Parcelable.Creator<WorkoutSet> CREATOR = new Parcelable.Creator<WorkoutSet>() {
        @Override
        public WorkoutSet createFromParcel(Parcel in) {
            return new WorkoutSet(in);
        }

        @Override
        public WorkoutSet[] newArray(int size) {
            return new WorkoutSet[size];
        }
    };
}
