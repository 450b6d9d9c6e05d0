/*
 * Carries a workout's fields, either for one scheduled session or for a template, together with a
 * list of its exercises. The scalar fields travel through a Parcel in a fixed order. The exercise
 * list does not, so a copy rebuilt from a Parcel starts with an empty list and must be filled
 * again.
 */
package com.obbetix.log.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A workout: either a WorkoutProcessListTable row (one session) or a WorkoutListTable row (a
 * template), each with its exercises.
 */
public class TrainingPlan implements Parcelable {
    private int id;
    private String title;
    /**
     * Done state: 0 planned, 1 done, 2 started but not ended.
     */
    private int done;
    /**
     * Scheduled time in milliseconds since the epoch.
     */
    private long dateWorkout;
    private long dateStart;
    private long dateEnd;
    private long restTime;
    private boolean notification;
    // the user's note (the note column)
    private String goal;
    // the title of the template the session was made from
    private String note;
    /**
     * 0 means the session was not made from a template.
     */
    private int idWorkoutTemplate;
    /**
     * Difficulty level; 1, 2 and 3 are easy, medium and hard.
     */
    private int hardly;
    private boolean active;
    // The exercises are not parcelled: each screen loads them from the database into this list,
    // which the screen's adapter shares.
    private ArrayList<Workout> exercises = new ArrayList<>();

    public TrainingPlan() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with the two booleans as
     * bytes. exercises is not read, so it keeps the empty list from its initializer.
     */
    protected TrainingPlan(Parcel in) {
        id = in.readInt();
        title = in.readString();
        done = in.readInt();
        dateWorkout = in.readLong();
        dateStart = in.readLong();
        dateEnd = in.readLong();
        restTime = in.readLong();
        notification = in.readByte() != 0;
        goal = in.readString();
        note = in.readString();
        idWorkoutTemplate = in.readInt();
        hardly = in.readInt();
        active = in.readByte() != 0;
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

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public long getDateWorkout() {
        return dateWorkout;
    }

    public void setDateWorkout(long dateWorkout) {
        this.dateWorkout = dateWorkout;
    }

    public long getDateStart() {
        return dateStart;
    }

    public void setDateStart(long dateStart) {
        this.dateStart = dateStart;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(long dateEnd) {
        this.dateEnd = dateEnd;
    }

    public long getRestTime() {
        return restTime;
    }

    public void setRestTime(long restTime) {
        this.restTime = restTime;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getIdWorkoutTemplate() {
        return idWorkoutTemplate;
    }

    public void setIdWorkoutTemplate(int idWorkoutTemplate) {
        this.idWorkoutTemplate = idWorkoutTemplate;
    }

    public int getHardly() {
        return hardly;
    }

    public void setHardly(int hardly) {
        this.hardly = hardly;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns the live list, not a copy, so callers and adapters that add or remove items change
     * this plan.
     */
    public ArrayList<Workout> getExercises() {
        return exercises;
    }

    /**
     * Replaces the list object; an adapter already holding the old list keeps showing that one.
     */
    public void setExercises(ArrayList<Workout> exercises) {
        this.exercises = exercises;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the contract with the Parcel constructor: changing one side without the
     * other shifts every later read, for example reading an int where a long was written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(done);
        dest.writeLong(dateWorkout);
        dest.writeLong(dateStart);
        dest.writeLong(dateEnd);
        dest.writeLong(restTime);
        // Booleans travel as one byte, 1 or 0.
        dest.writeByte((byte) (notification ? 1 : 0));
        dest.writeString(goal);
        dest.writeString(note);
        dest.writeInt(idWorkoutTemplate);
        dest.writeInt(hardly);
        dest.writeByte((byte) (active ? 1 : 0));
    }

    public static final Parcelable.Creator<TrainingPlan> CREATOR = new Parcelable.Creator<TrainingPlan>() {
        @Override
        public TrainingPlan createFromParcel(Parcel in) {
            return new TrainingPlan(in);
        }

        @Override
        public TrainingPlan[] newArray(int size) {
            return new TrainingPlan[size];
        }
    };
}
