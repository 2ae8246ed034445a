/*
 * Represents one scheduled session of a course, with a location, a start and an end time held as
 * ISO-style strings that carry a numeric zone offset. The getters parse these strings with one
 * shared formatter and turn them into a short time range, an epoch time, a weekday test or a
 * weekday label from a caller-supplied array. A parse failure is logged and yields a fallback
 * value instead of an exception: null for text results, 0 for the time, false for the weekday
 * test. The entry and its nested course are copied through a Parcel in a fixed order.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CourseEntries implements Parcelable {
    /**
     * A single static formatter shared by all instances; the trailing Z expects an offset such as
     * +0100 with no colon, so text with a colon offset or a literal Z fails to parse.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    @SerializedName("coursedetail_id")
    private String id;
    private String location;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("end_time")
    private String endTime;

    private Course course;

    public CourseEntries() {
    }

    public String getLocation() {
        return location;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public Course getCourse() {
        return course;
    }

    /**
     * Formats both times in the device's short time style, joined as "start - end"; returns null
     * if either time fails to parse.
     */
    public String getTime() {
        String time = null;

        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        try {
            Date start = sdf.parse(getStartTime());
            Date end = sdf.parse(getEndTime());

            time = String.format("%s - %s", timeFormat.format(start), timeFormat.format(end));
        } catch (ParseException e) {
            Log.e("AppMaker", e.getLocalizedMessage());
        }

        return time;
    }

    /**
     * Epoch milliseconds of the start, used as a sortable value; returns 0 when parsing fails.
     */
    public long getTimeInMiliseconds() {
        long time = 0;

        try {
            Date start = sdf.parse(getStartTime());

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(start);
            time = calendar.getTimeInMillis();
        } catch (ParseException e) {
            Log.e("AppMaker", e.getLocalizedMessage());
        }

        return time;
    }

    /**
     * The day argument is compared with Calendar.DAY_OF_WEEK, so callers must pass Calendar's
     * numbering (SUNDAY is 1 and SATURDAY is 7), taken in the device time zone.
     */
    public boolean isStartOfDay(int day) {
        boolean state = false;

        try {
            Date start = sdf.parse(getStartTime());

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(start);
            int courseDay = calendar.get(Calendar.DAY_OF_WEEK);
            if (courseDay == day) {
                state = true;
            }
        } catch (ParseException e) {
            Log.e("AppMaker", e.getLocalizedMessage());
        }

        return state;
    }

    /**
     * The days array must be ordered Monday first and have at least seven entries; the result is
     * null if the start time cannot be parsed.
     */
    public String getDay(String[] days) {
        String day = null;

        try {
            Date start = sdf.parse(getStartTime());

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(start);
            // The Calendar constants are remapped onto a Monday-first index, for example
            // Calendar.SUNDAY, whose value is 1, selects days[6].
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    day = days[0];
                    break;
                case Calendar.TUESDAY:
                    day = days[1];
                    break;
                case Calendar.WEDNESDAY:
                    day = days[2];
                    break;
                case Calendar.THURSDAY:
                    day = days[3];
                    break;
                case Calendar.FRIDAY:
                    day = days[4];
                    break;
                case Calendar.SATURDAY:
                    day = days[5];
                    break;
                case Calendar.SUNDAY:
                    day = days[6];
                    break;
            }
        } catch (ParseException e) {
            Log.e("AppMaker", e.getLocalizedMessage());
        }

        return day;
    }


    public int describeContents() {
        return 0;
    }

    /**
     * The nested course is written last with writeParcelable, and the constructor below must read
     * it back last, using Course's class loader.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.location);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeParcelable(this.course, 0);
    }

    protected CourseEntries(Parcel in) {
        this.id = in.readString();
        this.location = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.course = in.readParcelable(Course.class.getClassLoader());
    }

    public static final Parcelable.Creator<CourseEntries> CREATOR = new Parcelable.Creator<CourseEntries>() {
        public CourseEntries createFromParcel(Parcel source) {
            return new CourseEntries(source);
        }

        public CourseEntries[] newArray(int size) {
            return new CourseEntries[size];
        }
    };
}
