/*
 * Holds one exercise that ORMLite stores, Gson reads from JSON through the serialized names, and
 * Android passes between components as a Parcelable. The DataProvider getters map name,
 * instructions and image URL onto title, description and image path, and there is no subtitle. The
 * three translated-unit getters share getTranslatedValue. It turns a unit code into a localized
 * string resource when one exists and otherwise returns the code itself.
 */
package net.bravatec.apis.training;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import net.bravatec.R;
import net.bravatec.interace.DataProvider;

import org.apache.commons.lang3.StringUtils;

public class Exercise implements Parcelable, DataProvider {
    /**
     * The primary key is the server's exercise_id rather than a generated value.
     */
    @DatabaseField(id = true)
    @SerializedName("exercise_id")
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String instructions;
    @DatabaseField
    @SerializedName("image_url")
    private String imageUrl;
    @DatabaseField
    @SerializedName("video_type")
    private String videoType;
    @DatabaseField
    @SerializedName("video_url")
    private String videoUrl;
    @DatabaseField
    @SerializedName("repetition_count_unit")
    private String repetitionCountUnit;
    /**
     * Starts as an empty string rather than null, so a new Exercise looks up the bare key prefix
     * and falls back to "" if that resource is missing.
     */
    @DatabaseField
    @SerializedName("repetition_set_unit")
    private String repetitionSetUnit = "";
    @DatabaseField
    @SerializedName("repetition_value_unit")
    private String repetitionValueUnit;
    /**
     * ORMLite stores only the category's id in this row. The category is not part of the parcel,
     * so an Exercise rebuilt from a Parcel has a null category.
     */
    @DatabaseField(foreign = true)
    private ExerciseCategory category;

    /**
     * ORMLite needs a no-argument constructor to create rows it loads.
     */
    public Exercise() {

    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getRepetitionValueUnit() {
        return repetitionValueUnit;
    }

    /**
     * Builds the resource name from the prefix plus the unit, e.g. unit "kg" looks up
     * tab_training_repetition_value_unit_kg.
     */
    public String getTranslatedRepetitionValueUnit(Resources resources) {
        return getTranslatedValue(resources,"tab_training_repetition_value_unit_",repetitionValueUnit);
    }

    public void setRepetitionValueUnit(String repetitionValueUnit) {
        this.repetitionValueUnit = repetitionValueUnit;
    }

    public String getRepetitionCountUnit() {
        return repetitionCountUnit;
    }

    public String getTranslatedRepetitionCountUnit(Resources resources) {
        return getTranslatedValue(resources,"tab_training_repetition_count_unit_",repetitionCountUnit);
    }

    public void setRepetitionCountUnit(String repetitionCountUnit) {
        this.repetitionCountUnit = repetitionCountUnit;
    }

    public String getRepetitionSetUnit() {
        return repetitionSetUnit;
    }

    public void setRepetitionSetUnit(String repetitionSetUnit) {
        this.repetitionSetUnit = repetitionSetUnit;
    }

    public String getTranslatedRepetitionSetUnit(Resources resources) {
        return getTranslatedValue(resources,"tab_training_repetition_set_unit_",repetitionSetUnit);
    }

    public void setCategory(ExerciseCategory category) {
        this.category = category;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public String getDescription() {
        return instructions;
    }

    @Override
    public String getImagePath() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(instructions);
        dest.writeString(imageUrl);
        dest.writeString(videoType);
        dest.writeString(videoUrl);
        dest.writeString(repetitionCountUnit);
        dest.writeString(repetitionValueUnit);
        dest.writeString(repetitionSetUnit);
    }

    /**
     * Android's Parcelable contract requires a static field with this exact name to rebuild
     * instances.
     */
    public static final Parcelable.Creator<Exercise> CREATOR
            = new Parcelable.Creator<Exercise>() {
        @Override
        public Exercise createFromParcel(Parcel in) {
            return new Exercise(in);
        }

        @Override
        public Exercise[] newArray(int size) {
            return new Exercise[size];
        }
    };

    /**
     * Reads count unit, value unit, then set unit, matching the write order rather than the order
     * the fields are declared.
     */
    protected Exercise(Parcel in) {
        id = in.readString();
        name = in.readString();
        instructions = in.readString();
        imageUrl = in.readString();
        videoType = in.readString();
        videoUrl = in.readString();
        repetitionCountUnit = in.readString();
        repetitionValueUnit = in.readString();
        repetitionSetUnit = in.readString();
    }

    // Looks up a string resource named keyPart + suffix; falls back to the raw suffix.
    private String getTranslatedValue(Resources resources, String keyPart, String suffix) {
        // The package name comes from a known resource id, so the lookup searches this app's
        // package. getIdentifier returns 0 when no resource has that name. A null suffix becomes
        // "null" in the name and is also what the fallback returns.
        int resId = resources.getIdentifier(keyPart + suffix, "string",
                resources.getResourcePackageName(R.id.used_for_package_name_retrieval));
        String value="";
        // Only a found, non-empty string replaces the raw code. A resource defined as "" still
        // returns "kg" for suffix "kg".
        if (resId != 0) {
            value = resources.getString(resId);
            if (!StringUtils.isEmpty(value)) {
                return value;
            }
        }
        return suffix;
    }
}
