/*
 * Startup configuration that holds colours, globals and the tab list together, so they can pass
 * through a Parcel as one object.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Init implements Parcelable {

    private Colors colors;

    private Globals globals;

    private List<Tab> tabs;

    public Init() {
        // Tabs start empty, so getTabs is non-null when the JSON has no tabs key.
        tabs = new ArrayList<>();
    }

    public Colors getColors() {
        return colors;
    }

    public Globals getGlobals() {
        return globals;
    }

    public List<Tab> getTabs() {
        return tabs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // colors and globals use writeParcelable, which records their class and allows null, while
        // tabs use writeTypedList. The constructor must read them in this same order.
        dest.writeParcelable(this.colors, 0);
        dest.writeParcelable(this.globals, 0);
        dest.writeTypedList(this.tabs);
    }

    protected Init(Parcel in) {
        this.colors = in.readParcelable(Colors.class.getClassLoader());
        this.globals = in.readParcelable(Globals.class.getClassLoader());
        this.tabs = new ArrayList<>();
        in.readTypedList(this.tabs, Tab.CREATOR);
    }

    public static final Parcelable.Creator<Init> CREATOR = new Parcelable.Creator<Init>() {
        @Override
        public Init createFromParcel(Parcel source) {
            return new Init(source);
        }

        @Override
        public Init[] newArray(int size) {
            return new Init[size];
        }
    };
}
