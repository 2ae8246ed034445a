/*
 * Lists the courses for one day. The day number, the course list and the background URL arrive in
 * the arguments bundle, and tapping a row opens the course details screen with that row's course
 * and position. onCreateView reads the background URL, with saved state taking precedence over the
 * arguments, and prepares the list view. onActivityCreated fills courses from the arguments and
 * builds the adapter. It then applies either the background image or the global colour.
 */
package net.bravatec.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.CourseDetails;
import net.bravatec.adapters.CourseDayAdapter;
import net.bravatec.apis.Course;
import net.bravatec.constants.UI;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ListView;

/**
 * CourseDayFragment which displays all course information responsible for the
 * particular day of course
 *
 */
public class CourseDayFragment extends Fragment {

    private CourseDayAdapter adapter;
    private ListView listView;
    private View layout;

    private List<Course> courses;
    private int day;

    private BitmapCache mBitmapCache;
    private String backgroundUrl;

    private View empty;

    /**
     * The cast requires courses to be an ArrayList of Parcelable items, or it throws
     * ClassCastException.
     */
    public static CourseDayFragment newInstance(int day, List<Course> courses,
                                                String backgroundUrl) {
        CourseDayFragment fragment = new CourseDayFragment();
        final Bundle args = new Bundle();
        args.putParcelableArrayList("courses", (ArrayList<? extends Parcelable>) courses);
        args.putInt("day", day);
        args.putString("AppMakerBase:backgroundUrl", backgroundUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (getArguments() != null) {
            backgroundUrl = getArguments()
                    .getString("AppMakerBase:backgroundUrl");
        }
        // A URL saved by onSaveInstanceState overrides the one from the arguments.
        if (savedInstanceState != null) {
            backgroundUrl = savedInstanceState
                    .getString("AppMakerBase:backgroundUrl");
        }

        layout = inflater.inflate(R.layout.fragment_list);
        listView = (ListView) layout.findViewById(R.id.list);
        // getDimension returns a float pixel size, and the int cast truncates it.
        listView.setDividerHeight((int) inflater.getContext().getResources().getDimension(R.dimen.list_divider));
        listView.setDivider(new ColorDrawable(UI.COLORS.getCellSeparator()));

        empty = layout.findViewById(R.id.empty);
        listView.setEmptyView(empty);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();

        // courses is rebuilt from the arguments each time; with no arguments it stays empty and
        // day stays 0.
        courses = new ArrayList<Course>();
        if (getArguments() != null) {
            final Collection<? extends Parcelable> parcelableArrayList = getArguments()
                    .getParcelableArrayList("courses");
            // The unchecked cast assumes the parcelables are Course objects, and a missing
            // "courses" key gives null, which makes addAll throw.
            courses.addAll((Collection<? extends Course>) parcelableArrayList);
            day = getArguments().getInt("day");
        }

        adapter = new CourseDayAdapter(getLayoutInflater(), mBitmapCache, day, courses);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), CourseDetails.class);
                // Course and position come from the adapter's item at the tapped row, not from
                // courses by index.
                intent.putExtra("AppMaker:Course", adapter.getItem(i).course);
                intent.putExtra("AppMaker:Position", adapter.getItem(i).position);
                intent.putExtra("AppMakerBase:backgroundUrl", backgroundUrl);
                startActivity(intent);
            }
        });

        if(adapter.getCount() == 0){
            empty.setVisibility(View.GONE);
        }

        // StringUtils.isEmpty is true for both null and "", so a missing URL falls back to the
        // global background colour.
        if (StringUtils.isEmpty(backgroundUrl)) {
            layout.setBackgroundColor(UI.COLORS.getGlobalBackground());
        } else {
            mBitmapCache.loadBackground(backgroundUrl, layout);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("courses", (ArrayList<? extends Parcelable>) courses);
        outState.putString("AppMakerBase:backgroundUrl", backgroundUrl);
    }
}
