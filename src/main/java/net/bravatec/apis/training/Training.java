/*
 * Holds a training plan: its kind, server id, name, image, next-plan text, suggested courses and a
 * collection of TrainingExercise entries. ORMLite stores it with a generated row id separate from
 * the server's training_id and loads exercises as a foreign collection. Gson fills it from JSON.
 * The type is kept as a string and mapped back to the Type enum by getType. getSubTitle joins the
 * suggested courses for display. Parceling writes and reads the fields in one fixed order.
 */
package net.bravatec.apis.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.bravatec.interace.DataProvider;

public class Training implements Parcelable, DataProvider {
    /**
     * Stored as text. The Type constructor and setType write lowercase names, and the no-arg
     * constructor writes the enum's uppercase name. getType reads both forms case-insensitively.
     */
    @DatabaseField
    private String type;

    /**
     * Local database key generated by ORMLite and separate from trainingId. getId returns
     * trainingId, not this value.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "TRAINING_ID")
    @SerializedName("training_id")
    private String trainingId;

    public enum Type {
        UNIVERSAL, MEMBER, USER
    }

    @DatabaseField
    private String name;
    @DatabaseField
    @SerializedName("image")
    private String icon;
    @DatabaseField
    @SerializedName("next_plan")
    private String nextPlan;
    /**
     * Stored in one column as Java-serialized data rather than in a table of its own.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @SerializedName("suggested_courses")
    private ArrayList<String> suggestedCourses;
    /**
     * Filled by ORMLite from TrainingExercise rows whose TRAINING column points here, or by Gson
     * from training_exercises.
     */
    @ForeignCollectionField
    @SerializedName("training_exercises")
    private Collection<TrainingExercise> exercises;

    /**
     * Starts with an empty exercise list so addExercise and clearExercises work without a null
     * check.
     */
    public Training() {
        type = Type.UNIVERSAL.toString();
        exercises=new ArrayList<>();
    }


    public Training(Type type) {
        this.type = type.name().toLowerCase(Locale.getDefault());
        exercises=new ArrayList<>();
    }

    @Override
    public String getId() {
        return trainingId;
    }

    public void setId(String id) {
        this.trainingId = id;
    }

    public int getDbId() {
        return id;
    }

    public void setDbId(int id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSubTitle() {
        // Appends ", " after each course and strips the last separator. ["Yoga", "Core"] builds
        // "Yoga, Core, " (12 chars) and returns "Yoga, Core". A null or empty list gives "".
        StringBuilder subTitle = new StringBuilder();
        if (suggestedCourses != null) {
            for (String suggestedCourse : suggestedCourses) {
                subTitle.append(suggestedCourse).append(", ");
            }
        }
        // The length > 2 test also turns a single empty course, which leaves only ", ", into "".
        return subTitle.length() > 2 ? subTitle.substring(0, subTitle.length() - 2) : "";
    }

    @Override
    public String getDescription() {
        return nextPlan;
    }

    @Override
    public String getImagePath() {
        return icon;
    }

    /**
     * Returns the held collection itself, so changes made through it change this training.
     */
    public Collection<TrainingExercise> getExercises() {
        return exercises;
    }

    public void clearExercises(){
        exercises.clear();
    }

    public void addExercise(TrainingExercise exercise) {
        exercises.add(exercise);
    }

    public void setType(Type type) {
        this.type = type.name().toLowerCase(Locale.getDefault());
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Accepts null, but clearExercises, addExercise and writeToParcel then need a non-null
     * collection to be set again.
     */
    public void setExercises(Collection<TrainingExercise> exercises) {
        this.exercises = exercises;
    }

    public ArrayList<String> getSuggestedCourses() {
        return suggestedCourses;
    }

    public void setSuggestedCourses(ArrayList<String> suggestedCourses) {
        this.suggestedCourses = suggestedCourses;
    }

    public String getNextPlan() {
        return nextPlan;
    }

    public void setNextPlan(String nextPlan) {
        this.nextPlan = nextPlan;
    }

    /**
     * Unknown or null type text maps to UNIVERSAL. "member" and "MEMBER" both give MEMBER.
     */
    public Type getType() {
        return Type.USER.name().equalsIgnoreCase(type) ? Type.USER :
                Type.MEMBER.name().equalsIgnoreCase(type) ? Type.MEMBER : Type.UNIVERSAL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeInt(this.id);
        dest.writeString(trainingId);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(nextPlan);
        // Copied into a List because writeTypedList takes a List while the field may be any
        // Collection.
        List<TrainingExercise> exercisesArray=new ArrayList<>(exercises);
        dest.writeTypedList(exercisesArray);
        dest.writeStringList(suggestedCourses);
        // nextPlan is written a second time here, and the Parcel constructor reads it twice too.
        // Both sides must keep this exact order.
        dest.writeString(nextPlan);
    }

    public static final Creator<Training> CREATOR
            = new Creator<Training>() {
        @Override
        public Training createFromParcel(Parcel in) {
            return new Training(in);
        }

        @Override
        public Training[] newArray(int size) {
            return new Training[size];
        }
    };

    protected Training(Parcel in) {
        type = in.readString();
        id = in.readInt();
        trainingId = in.readString();
        name = in.readString();
        icon = in.readString();
        nextPlan = in.readString();
        exercises = new ArrayList<>();
        // The raw cast lets readTypedList, which needs a List, fill the Collection-typed field. It
        // works because the field was just set to an ArrayList.
        in.readTypedList((ArrayList)exercises, TrainingExercise.CREATOR);
        suggestedCourses=new ArrayList<>();
        // suggestedCourses is always non-null after unparceling, even when the writer had null.
        in.readStringList(suggestedCourses);
        nextPlan = in.readString();
    }
}
