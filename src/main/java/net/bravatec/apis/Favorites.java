/*
 * Holds a user's favourite items split into eight lists by kind: video, image, news, show, track,
 * location, menu and course detail. parseJson reads a JSON object with a "favorites" array. For
 * each element it takes the type from the entry at the same index in the favorites field, converts
 * the element's "result" object with Gson into the matching model class, and appends it to one
 * list. The addFavorite methods replace a list's contents and clear empties all eight.
 * writeToParcel and the Parcel constructor walk the lists in one fixed order.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.bravatec.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favorites implements Parcelable {
    /**
     * Type descriptors read by parseJson; entry i gives the kind of element i in the JSON
     * "favorites" array. Nothing in this class assigns it or writes it to a parcel.
     */
    private FavoriteParam[] favorites;

    /**
     * Each list holds Parcelable model objects of one kind. The constructor creates them all
     * empty, so the getters, clear and writeToParcel never meet a null list.
     */
    private List<Parcelable> video;
    private List<Parcelable> image;
    private List<Parcelable> news;
    private List<Parcelable> show;
    private List<Parcelable> track;
    private List<Parcelable> locations;
    private List<Parcelable> menu;
    private List<Parcelable> courseDetails;


    public Favorites() {
        video = new ArrayList<>();
        image = new ArrayList<>();
        news = new ArrayList<>();
        show = new ArrayList<>();
        track = new ArrayList<>();
        locations = new ArrayList<>();
        menu = new ArrayList<>();
        courseDetails = new ArrayList<>();
    }

    /**
     * Appends without clearing, so parsing the same JSON twice doubles every list; call clear
     * first to rebuild. The JSON array is read with the same index i as favorites, so it needs at
     * least as many elements or getJSONObject throws JSONException, as does a missing "result"
     * object. Types are matched case-insensitively against TabType names, and an entry matching
     * none of the eight is skipped.
     */
    @SuppressWarnings("ConstantConditions")
    public void parseJson(String jsonFavs) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonFavs);
        JSONArray jsonfavorites = jsonObject.getJSONArray("favorites");
        Gson gson = new Gson();
        // The JSON text and its "favorites" key are already required above, but while favorites is
        // null no item is added.
        if (favorites != null) {

            Log.d("AppMaker", "Fav size " + favorites.length);

            for (int i = 0; i < favorites.length; i++) {

                if (favorites[i].getType().equalsIgnoreCase(Tab.TabType.VIDEO.name())) {
                    // Element i's "result" object is turned back into a string and mapped by Gson
                    // onto Video. For example, type "video" at index 0 sends the first element's
                    // result into the video list; only a non-null result is added.
                    Video vid = gson.fromJson(jsonfavorites.getJSONObject(i).getJSONObject("result").toString(), Video.class);
                    if (vid != null) {
                        video.add(vid);
                        Log.d("AppMaker", "Add  video");
                    }
                } else if (favorites[i].getType().equalsIgnoreCase(Tab.TabType.IMAGE.name())) {
                    Photo img = gson.fromJson(jsonfavorites.getJSONObject(i).getJSONObject("result").toString(), Photo.class);
                    if (img != null)
                        image.add(img);
                } else if (favorites[i].getType().equalsIgnoreCase(Tab.TabType.NEWS.name())) {
                    News newsItem = gson.fromJson(jsonfavorites.getJSONObject(i).getJSONObject("result").toString(), News.class);
                    if (newsItem != null)
                        news.add(newsItem);
                } else if (favorites[i].getType().equalsIgnoreCase(Tab.TabType.SHOW.name())) {
                    Show showItem = gson.fromJson(jsonfavorites.getJSONObject(i).getJSONObject("result").toString(), Show.class);
                    if (showItem != null)
                        show.add(showItem);
                } else if (favorites[i].getType().equalsIgnoreCase(Tab.TabType.TRACK.name())) {
                    Track tck =  gson.fromJson(jsonfavorites.getJSONObject(i).getJSONObject("result").toString(), Track.class);
                    if (tck != null) {
                        track.add(tck);
                    }
                } else if (favorites[i].getType().equalsIgnoreCase(Tab.TabType.LOCATION.name())) {
                    Location oLocation = gson.fromJson(jsonfavorites.getJSONObject(i).getJSONObject("result").toString(), Location.class);
                    if (oLocation != null) {
                        locations.add(oLocation);
                    }
                } else if (favorites[i].getType().equalsIgnoreCase(Tab.TabType.MENU.name())) {
                    SubMenu oSubMenu = gson.fromJson(jsonfavorites.getJSONObject(i).getJSONObject("result").toString(), SubMenu.class);
                    if (oSubMenu != null) {
                        menu.add(oSubMenu);
                    }
                } else if (favorites[i].getType().equalsIgnoreCase(Tab.TabType.COURSEDETAIL.name())) {
                    CourseEntries entries = gson.fromJson(jsonfavorites.getJSONObject(i).getJSONObject("result").toString(), CourseEntries.class);
                    if (entries != null) {
                        courseDetails.add(entries);
                    }
                }
            }
        }
    }

    public FavoriteParam[] getFavorites() {
        return favorites;
    }

    /**
     * The getters return the live lists, so a caller that adds or removes items changes this
     * object's state directly.
     */
    public List<Parcelable> getVideo() {
        return video;
    }

    public List<Parcelable> getImage() {
        return image;
    }

    public List<Parcelable> getNews() {
        return news;
    }

    public List<Parcelable> getShow() {
        return show;
    }

    public List<Parcelable> getTrack() {
        return track;
    }

    public List<Parcelable> getLocations() {
        return locations;
    }

    public List<Parcelable> getMenu() {
        return menu;
    }

    public List<Parcelable> getCourseDetails() {
        return courseDetails;
    }

    /**
     * Each addFavorite method replaces rather than appends: the existing list object is cleared
     * and refilled, so references from the getters stay valid. An empty argument empties the list,
     * and a null argument makes addAll throw NullPointerException.
     */
    public void addFavoriteVideos(List<Parcelable> video) {
        this.video.clear();
        this.video.addAll(video);
    }

    public void addFavoriteImages(List<Parcelable> image) {
        this.image.clear();
        this.image.addAll(image);
    }

    public void addFavoriteNews(List<Parcelable> news) {
        this.news.clear();
        this.news.addAll(news);
    }

    public void addFavoriteShows(List<Parcelable> show) {
        this.show.clear();
        this.show.addAll(show);
    }

    public void addFavoriteTracks(List<Parcelable> track) {
        this.track.clear();
        this.track.addAll(track);
    }

    public void addFavoriteLocations(List<Parcelable> locations) {
        this.locations.clear();
        this.locations.addAll(locations);
    }

    public void addFavoriteMenu(List<Parcelable> menu) {
        this.menu.clear();
        this.menu.addAll(menu);
    }

    public void addFavoriteCourseDetails(List<Parcelable> courseDetails) {
        this.courseDetails.clear();
        this.courseDetails.addAll(courseDetails);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each list is written as its size and then its items. writeParcelable stores each item's
        // class name with its data. The order video, image, news, show, track, locations, menu,
        // courseDetails must match the reads in the Parcel constructor, or counts and items land
        // in the wrong lists.
        dest.writeInt(video.size());
        for (Parcelable aVideo : video) {
            dest.writeParcelable(aVideo, 0);
        }

        dest.writeInt(image.size());
        for (Parcelable aImage : image) {
            dest.writeParcelable(aImage, 0);
        }

        dest.writeInt(news.size());
        for (Parcelable aNews : news) {
            dest.writeParcelable(aNews, 0);
        }

        dest.writeInt(show.size());
        for (Parcelable aShow : show) {
            dest.writeParcelable(aShow, 0);
        }

        dest.writeInt(track.size());
        for (Parcelable aTrack : track) {
            dest.writeParcelable(aTrack, 0);
        }

        dest.writeInt(locations.size());
        for (Parcelable aLocations : locations) {
            dest.writeParcelable(aLocations, 0);
        }

        dest.writeInt(menu.size());
        for (Parcelable aMenu : menu) {
            dest.writeParcelable(aMenu, 0);
        }

        dest.writeInt(courseDetails.size());
        for (Parcelable aCourseDetails : courseDetails) {
            dest.writeParcelable(aCourseDetails, 0);
        }
    }

    public static final Creator<Favorites> CREATOR = new Creator<Favorites>() {
        @Override
        public Favorites createFromParcel(Parcel source) {
            return new Favorites(source);
        }

        @Override
        public Favorites[] newArray(int size) {
            return new Favorites[size];
        }
    };

    /**
     * this() first creates the eight empty lists the loops append into. Each block reads a count,
     * then that many items, resolving each item's stored class name with the class loader of the
     * expected model class.
     */
    protected Favorites(Parcel in) {
        this();

        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            video.add(in.readParcelable(Video.class.getClassLoader()));
        }

        size = in.readInt();
        for (int i = 0; i < size; i++) {
            image.add(in.readParcelable(Photo.class.getClassLoader()));
        }

        size = in.readInt();
        for (int i = 0; i < size; i++) {
            news.add(in.readParcelable(News.class.getClassLoader()));
        }

        size = in.readInt();
        for (int i = 0; i < size; i++) {
            show.add(in.readParcelable(Show.class.getClassLoader()));
        }

        size = in.readInt();
        for (int i = 0; i < size; i++) {
            track.add(in.readParcelable(Track.class.getClassLoader()));
        }

        size = in.readInt();
        for (int i = 0; i < size; i++) {
            locations.add(in.readParcelable(Location.class.getClassLoader()));
        }

        size = in.readInt();
        for (int i = 0; i < size; i++) {
            menu.add(in.readParcelable(SubMenu.class.getClassLoader()));
        }

        size = in.readInt();
        for (int i = 0; i < size; i++) {
            courseDetails.add(in.readParcelable(CourseEntries.class.getClassLoader()));
        }
    }

    /**
     * Empties all eight lists in place, keeping the same list objects; the favorites array is left
     * untouched.
     */
    public void clear() {
        image.clear();
        locations.clear();
        news.clear();
        show.clear();
        track.clear();
        video.clear();
        menu.clear();
        courseDetails.clear();
    }
}
