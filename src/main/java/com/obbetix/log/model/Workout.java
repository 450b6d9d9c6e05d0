/*
 * Holds one exercise: its title, description, image source, muscle group, timer settings, done
 * state, favourite flag and list of measurements. It is parcelled field by field, nesting the
 * MuscleGroup as a Parcelable and the measurements as a typed list. This lets a whole exercise
 * with its measurements pass between screens as one object.
 */
package com.obbetix.log.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * An exercise: an ExercisesListTable row with its muscle group and its measurements.
 */
public class Workout implements Parcelable {
    private int id;
    private String type;
    private String title;
    private String description;
    /**
     * Image source: 1 is a drawable resource named by imageName, 2 is the encoded bytes in
     * imageBlob, 0 is no image.
     */
    private int imageType;
    private String imageName;
    /**
     * Encoded picture bytes, decoded by ImageUtils.decodeBitmap; they are parcelled whole, so
     * their size adds to every parcel of this exercise.
     */
    private byte[] imageBlob;
    private int idGroupMuscles;
    private int timerSeconds;
    private int timerAuto;
    private int done;
    private MuscleGroup muscleGroup;
    /**
     * May be null; writeTypedList and createTypedArrayList carry a null list through as null.
     */
    private ArrayList<Measurement> measurements;
    private boolean favorite;

    public Workout() {
    }

    /**
     * The read order must mirror writeToParcel field for field.
     */
    protected Workout(Parcel in) {
        id = in.readInt();
        type = in.readString();
        title = in.readString();
        description = in.readString();
        imageType = in.readInt();
        imageName = in.readString();
        // createByteArray pairs with writeByteArray and returns null when null was written.
        imageBlob = in.createByteArray();
        idGroupMuscles = in.readInt();
        timerSeconds = in.readInt();
        timerAuto = in.readInt();
        done = in.readInt();
        // Needs MuscleGroup's class loader to rebuild the nested group; a null group reads back as
        // null.
        muscleGroup = in.readParcelable(MuscleGroup.class.getClassLoader());
        // Builds a new ArrayList through Measurement.CREATOR, so the copy shares no measurement
        // objects with the sender. Their increment and decrement flags come back false, because
        // Measurement does not parcel them.
        measurements = in.createTypedArrayList(Measurement.CREATOR);
        favorite = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public byte[] getImageBlob() {
        return imageBlob;
    }

    public void setImageBlob(byte[] imageBlob) {
        this.imageBlob = imageBlob;
    }

    public void setIdGroupMuscles(int idGroupMuscles) {
        this.idGroupMuscles = idGroupMuscles;
    }

    public int getTimerSeconds() {
        return timerSeconds;
    }

    public void setTimerSeconds(int timerSeconds) {
        this.timerSeconds = timerSeconds;
    }

    public int getTimerAuto() {
        return timerAuto;
    }

    public void setTimerAuto(int timerAuto) {
        this.timerAuto = timerAuto;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public MuscleGroup getMuscleGroup() {
        return muscleGroup;
    }

    public void setMuscleGroup(MuscleGroup muscleGroup) {
        this.muscleGroup = muscleGroup;
    }

    public ArrayList<Measurement> getMeasurements() {
        return measurements;
    }

    public void setMeasurements(ArrayList<Measurement> measurements) {
        this.measurements = measurements;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(imageType);
        dest.writeString(imageName);
        dest.writeByteArray(imageBlob);
        dest.writeInt(idGroupMuscles);
        dest.writeInt(timerSeconds);
        dest.writeInt(timerAuto);
        dest.writeInt(done);
        // The group's own writeToParcel runs here with the same flags; it must be read back with
        // readParcelable, as the constructor does.
        dest.writeParcelable(muscleGroup, flags);
        // Writes the count and then each Measurement, or -1 for a null list.
        dest.writeTypedList(measurements);
        dest.writeByte((byte) (favorite ? 1 : 0));
    }

    public static final Parcelable.Creator<Workout> CREATOR = new Parcelable.Creator<Workout>() {
        @Override
        public Workout createFromParcel(Parcel in) {
            return new Workout(in);
        }

        @Override
        public Workout[] newArray(int size) {
            return new Workout[size];
        }
    };
}
