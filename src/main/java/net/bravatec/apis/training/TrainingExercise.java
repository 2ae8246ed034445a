/*
 * Links one Exercise into a Training, adding its own category label, notes, sort position and an
 * eagerly loaded collection of TrainingExerciseSet rows. ORMLite keeps a generated row id and
 * foreign keys to the exercise and the owning training, and refreshes both on load. Gson fills the
 * exercise id, category and sets from JSON. Display getters fall back to the category when no
 * Exercise is attached. Parceling carries the exercise and the sets but not the owning training.
 * The Parcel constructor points each restored set back at this entry.
 */
package net.bravatec.apis.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.bravatec.interace.DataProvider;

public class TrainingExercise implements Parcelable, DataProvider {
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    @SerializedName("exercise_id")
    private String exerciseId;
    @DatabaseField
    @SerializedName("training_category")
    private String category;
    @DatabaseField
    private String notes;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Exercise exercise;
    @DatabaseField
    private int sortOrder;
    @DatabaseField(columnName = "TRAINING", foreign = true, foreignAutoRefresh = true)
    private Training training;
    @ForeignCollectionField(eager = true)
    @SerializedName("sets")
    private Collection<TrainingExerciseSet> sets;

    public TrainingExercise() {

    }

    /**
     * Returns the generated row id as text, which is "0" until ORMLite assigns one.
     */
    @Override
    public String getId() {
        return Long.toString(id);
    }

    public String getExerciseId() {
        return exerciseId;
    }

    @Override
    public String getTitle() {
        // Falls back to the category label when no Exercise object is attached.
        return exercise==null?category:exercise.getName();
    }

    @Override
    public String getSubTitle() {
        return "";
    }

    @Override
    public String getDescription() {
        return notes;
    }

    @Override
    public String getImagePath() {
        return exercise==null?null:exercise.getImagePath();
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Writes exerciseId, the referenced exercise's id, not the generated row id that getId
     * returns.
     */
    public void setId(String id) {
        exerciseId = id;
    }

    public Exercise getExercise() {
        return exercise;
    }

    /**
     * Keeps exerciseId in step with the attached exercise. A null argument throws before anything
     * is assigned.
     */
    public void setExercise(Exercise exercise) {
        exerciseId = exercise.getId();
        this.exercise = exercise;
    }

    public Training getTraining() {
        return training;
    }

    public void setTraining(Training training) {
        this.training = training;
    }

    public Collection<TrainingExerciseSet> getSets() {
        return sets;
    }

    public void setSets(Collection<TrainingExerciseSet> sets) {
        this.sets = sets;
    }

    /**
     * Creates the collection on first use, since the no-arg constructor leaves it null.
     */
    public void addSet(TrainingExerciseSet set) {
        if (sets == null) {
            this.sets = new ArrayList<>();
        }
        sets.add(set);
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read in this order: id, three strings, exercise, sortOrder,
        // then sets. The owning training is not written.
        dest.writeLong(this.id);
        dest.writeString(this.exerciseId);
        dest.writeString(this.category);
        dest.writeString(this.notes);
        // writeParcelable records the class name along with the object and also accepts a null
        // exercise.
        dest.writeParcelable(this.exercise, 0);
        dest.writeInt(this.sortOrder);
        List<TrainingExerciseSet> exercisesSetsList;
        // A null sets collection is sent as an empty list, so the receiver always gets a non-null
        // collection.
        if (sets!=null) {
            exercisesSetsList=new ArrayList<>(sets);
        } else {
            exercisesSetsList=new ArrayList<>();
        }
        dest.writeTypedList(exercisesSetsList);
    }

    public static final Creator<TrainingExercise> CREATOR
            = new Creator<TrainingExercise>() {
        @Override
        public TrainingExercise createFromParcel(Parcel in) {
            return new TrainingExercise(in);
        }

        @Override
        public TrainingExercise[] newArray(int size) {
            return new TrainingExercise[size];
        }
    };

    protected TrainingExercise(Parcel in) {
        id = in.readLong();
        exerciseId = in.readString();
        category = in.readString();
        notes = in.readString();
        // Exercise's class loader lets the framework load the class named in the parcel.
        exercise = in.readParcelable(Exercise.class.getClassLoader());
        sortOrder = in.readInt();
        sets = new ArrayList<>();
        // The raw cast lets readTypedList fill the Collection-typed field, which was just set to
        // an ArrayList.
        in.readTypedList((ArrayList)sets, TrainingExerciseSet.CREATOR);
        // Sets do not carry their parent through the Parcel, so each is relinked here.
        // TrainingExerciseSet.getTitle reaches the exercise through this link.
        for (TrainingExerciseSet set:sets) {
            set.setTrainingExercise(this);
        }
    }
}
