/*
 * Holds one muscle group, its id and title, plus a checked flag, and parcels all three so it can
 * pass between screens.
 */
package com.obbetix.log.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A MusclesTable row. An id of -1 means no muscle group.
 */
public class MuscleGroup implements Parcelable {
    /**
     * Starts at -1, so a group made with the no-argument constructor counts as no muscle group
     * until setId is called.
     */
    private int id = -1;
    private String title;
    private boolean checked;

    public MuscleGroup() {
    }

    /**
     * Reads id, title and checked in the order writeToParcel writes them; the flag is one byte,
     * and non-zero means true.
     */
    protected MuscleGroup(Parcel in) {
        id = in.readInt();
        title = in.readString();
        checked = in.readByte() != 0;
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    public static final Parcelable.Creator<MuscleGroup> CREATOR = new Parcelable.Creator<MuscleGroup>() {
        @Override
        public MuscleGroup createFromParcel(Parcel in) {
            return new MuscleGroup(in);
        }

        @Override
        public MuscleGroup[] newArray(int size) {
            return new MuscleGroup[size];
        }
    };
}
