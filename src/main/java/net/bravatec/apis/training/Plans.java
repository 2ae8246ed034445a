/*
 * Groups a list of trainings with a list of exercises for passing through a Parcel. Its getters
 * create empty lists on first access.
 */
package net.bravatec.apis.training;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Plans implements Parcelable {
    private List<Training> trainings;
    private List<Exercise> exercises;

    public Plans() {

    }

    /**
     * Creates the list lazily, so it is never null after this call and callers can add to it
     * directly.
     */
    public List<Training> getTrainings() {
        if (trainings == null) {
            trainings = new ArrayList<>();
        }
        return trainings;
    }

    public List<Exercise> getExercise() {
        if (exercises == null) {
            exercises = new ArrayList<>();
        }
        return exercises;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Trainings go first, then exercises; the Parcel constructor reads them in that same
        // order.
        dest.writeTypedList(trainings);
        dest.writeTypedList(exercises);
    }

    public static final Creator<Plans> CREATOR
            = new Creator<Plans>() {
        @Override
        public Plans createFromParcel(Parcel in) {
            return new Plans(in);
        }

        @Override
        public Plans[] newArray(int size) {
            return new Plans[size];
        }
    };

    /**
     * Both lists are created before reading so that readTypedList has a list to fill. The reads
     * must follow the write order.
     */
    protected Plans(Parcel in) {
        trainings = new ArrayList<>();
        in.readTypedList(trainings, Training.CREATOR);
        exercises = new ArrayList<>();
        in.readTypedList(exercises, Exercise.CREATOR);
    }
}
