/*
 * Holds one set of a training exercise: set, count and value strings plus a sort position. ORMLite
 * stores it with a foreign key to its TrainingExercise. getTitle combines the value and count with
 * the unit codes of the parent's exercise. Only its own fields go into a Parcel, and
 * TrainingExercise restores the parent link when it is unparceled.
 */
package net.bravatec.apis.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import net.bravatec.interace.DataProvider;

public class TrainingExerciseSet implements Parcelable, DataProvider {
    /**
     * Used as the column name of the foreign key to the parent TrainingExercise.
     */
    public static final String TRAINING_EXCERCISE_SET_ID = "trainingExcerciseId";
    private static final String TITLE_UNIT_SEPARATOR = " ";
    /**
     * Placed between the value part and the count part of the title.
     */
    private static final String TITLE_VALUES_SEPARATOR = " x ";
    @DatabaseField(generatedId = true)
    private long id;
    @SerializedName("repetition_set")
    @DatabaseField
    private String repetitionSet;
    @DatabaseField
    @SerializedName("repetition_count")
    private String repetitionCount;
    @DatabaseField
    @SerializedName("repetition_value")
    private String repetitionValue;
    @DatabaseField
    private int sortOrder;
    @DatabaseField(columnName = TRAINING_EXCERCISE_SET_ID, foreign = true)
    private TrainingExercise trainingExercise;

    public TrainingExerciseSet() {

    }

    public String getRepetitionSet() {
        return repetitionSet;
    }

    public void setRepetitionSet(String repetitionSet) {
        this.repetitionSet = repetitionSet;
    }

    public String getRepetitionValue() {
        return repetitionValue;
    }

    public void setRepetitionValue(String repetitionValue) {
        this.repetitionValue = repetitionValue;
    }

    public String getRepetitionCount() {
        return repetitionCount;
    }

    public void setRepetitionCount(String repetitionCount) {
        this.repetitionCount = repetitionCount;
    }

    public TrainingExercise getTrainingExercise() {
        return trainingExercise;
    }

    public void setTrainingExercise(TrainingExercise trainingExercise) {
        this.trainingExercise = trainingExercise;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns null whatever id is set, and equals below depends on that.
     */
    @Override
    public String getId() {
        return null;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public String getTitle() {
        // Needs a parent TrainingExercise with an Exercise attached. Uses raw unit codes, not
        // translated ones. Value "20", unit "kg", count "10" and unit "reps" give "20 kg x 10
        // reps", and a missing value prints as "null".
        return getRepetitionValue() + " " + getTrainingExercise().getExercise().getRepetitionValueUnit() +
                TITLE_VALUES_SEPARATOR + getRepetitionCount() + " " + getTrainingExercise().getExercise().getRepetitionCountUnit();
    }

    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getImagePath() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Since getId always returns null, two sets are equal only when they are the same object,
        // and null gives false.
        TrainingExerciseSet that = (TrainingExerciseSet) o;
        return !(o==null)&&(this == that || (getId()!=null && that.getId()!=null && getId().equals(that.getId())));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, three strings and sortOrder; the parent link is left out, and the constructor
        // reads in the same order.
        dest.writeLong(this.id);
        dest.writeString(this.repetitionSet);
        dest.writeString(this.repetitionCount);
        dest.writeString(this.repetitionValue);
        dest.writeInt(this.sortOrder);
    }

    public static final Creator<TrainingExerciseSet> CREATOR
            = new Creator<TrainingExerciseSet>() {
        @Override
        public TrainingExerciseSet createFromParcel(Parcel in) {
            return new TrainingExerciseSet(in);
        }

        @Override
        public TrainingExerciseSet[] newArray(int size) {
            return new TrainingExerciseSet[size];
        }
    };

    /**
     * trainingExercise stays null here until TrainingExercise's Parcel constructor calls
     * setTrainingExercise.
     */
    protected TrainingExerciseSet(Parcel in) {
        id = in.readLong();
        repetitionSet = in.readString();
        repetitionCount = in.readString();
        repetitionValue = in.readString();
        sortOrder = in.readInt();
    }


}
