/*
 * Holds the list of home-screen entries and offers them in display order. Entries whose type
 * parses as SHOW and whose data is a Show come first, grouped as in progress, upcoming, then the
 * rest, and all other entries follow. Parcel-style write and read methods move the list with
 * writeTypedList and readTypedList using Homescreen.CREATOR.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Homescreens {
    private List<Homescreen> homescreens;

    public Homescreens() {
    }

    /**
     * Builds a new list on each call and leaves the stored one unchanged; each group keeps its
     * original relative order. Example: [news A, finished show B, running show C, upcoming show D]
     * becomes [C, D, B, A]. A SHOW entry whose data is not a Show goes to the last group, and a
     * null stored list gives an empty result.
     */
    public List<Homescreen> getSortedHomescreens() {
        List<Homescreen> homescreens = new ArrayList<>();
        List<Homescreen> ongoing = new ArrayList<>();
        List<Homescreen> future = new ArrayList<>();
        List<Homescreen> past = new ArrayList<>();
        List<Homescreen> notShow = new ArrayList<>();

        if (this.homescreens != null) {
            for (Homescreen homescreen : this.homescreens) {
                Tab.TabType type = Tab.TabType.parseName(homescreen.getType());
                if (type == Tab.TabType.SHOW &&
                        homescreen.getData() instanceof Show) {
                    Show show = (Show) homescreen.getData();
                    if (show.isInProgress()) {
                        ongoing.add(homescreen);
                    } else if (show.isInFuture()) {
                        future.add(homescreen);
                    } else {
                        past.add(homescreen);
                    }
                } else {
                    notShow.add(homescreen);
                }
            }
        }

        homescreens.addAll(ongoing);
        homescreens.addAll(future);
        homescreens.addAll(past);
        homescreens.addAll(notShow);
        return homescreens;
    }

    public List<Homescreen> getHomescreens() {
        return homescreens;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(homescreens);
    }

    public static final Parcelable.Creator<Homescreens> CREATOR = new Parcelable.Creator<Homescreens>() {
        @Override
        public Homescreens createFromParcel(Parcel source) {
            return new Homescreens(source);
        }

        @Override
        public Homescreens[] newArray(int size) {
            return new Homescreens[size];
        }
    };

    protected Homescreens(Parcel in) {
        this.homescreens = new ArrayList<>();
        in.readTypedList(this.homescreens, Homescreen.CREATOR);
    }
}
