/*
 * Shows the courses as a scrolling list and lets the user open one course's entries. The host
 * activity is asked for course data, and refreshData puts the answer into the list that backs the
 * adapter. It refills that list in place and sorts each course's entries by time before the
 * adapter redraws. Saved state keeps the list across recreation, so a new request is sent only
 * when nothing was restored. Tapping a row pushes an entry fragment for that course and hides the
 * list, and a later refreshData with null data shows it again. A toolbar icon asks the activity to
 * switch to the week view.
 */
package net.bravatec.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.adapters.CourseAdapter;
import net.bravatec.apis.Course;
import net.bravatec.apis.CourseEntries;
import net.bravatec.apis.Courses;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ListView;

public class CoursesFragment extends Fragment implements OnRefreshListener {

    private ListView listView;

    private View empty;

    /**
     * The adapter is given this object, so restore and refreshData change it in place with clear
     * and addAll. Its ArrayList type is what lets onSaveInstanceState cast it.
     */
    private List<Course> courses = new ArrayList<>();

    private BitmapCache mBitmapCache;

    private CourseAdapter adapter;

    private String backgroundUrl;

    private View layout;

    private ImageView topBanner;

    /**
     * The URL goes into the arguments Bundle, which Android keeps with the fragment when it is
     * recreated. onActivityCreated reads it back under the same "backgroundUrl" key.
     */
    public static CoursesFragment newInstance(String backgroundUrl) {
        CoursesFragment fragment = new CoursesFragment();
        Bundle args = new Bundle();
        args.putString("backgroundUrl", backgroundUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_courses);
        topBanner = (ImageView) layout.findViewById(R.id.top_banner);
        listView = (ListView) layout.findViewById(R.id.list);
        // getDimension returns pixels as a float, which the cast truncates to whole pixels.
        listView.setDividerHeight((int) inflater.getContext().getResources().getDimension(R.dimen.list_divider));
        listView.setDivider(new ColorDrawable(UI.COLORS.getCellSeparator()));
        empty = layout.findViewById(R.id.empty);
        // The list shows this view whenever the adapter reports no rows.
        listView.setEmptyView(empty);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();

        if (getArguments() != null) {
            backgroundUrl = getArguments().getString("backgroundUrl");
        }

        //if we're restoring
        if (savedInstanceState != null && savedInstanceState.containsKey("courses")) {
            Collection<? extends Parcelable> parcelableArrayList = savedInstanceState.getParcelableArrayList("courses");
            courses.addAll((Collection<? extends Course>) parcelableArrayList);
        }
        if (UI.GLOBALS.isTopBanerEnabled()) {
            // The banner image is read from the app's external files directory under "Graphics". A
            // tap opens the configured link with an ACTION_VIEW intent.
            File banner = new File(getActivity().getExternalFilesDir("Graphics"), "topbanner.png");
            topBanner.setImageURI(Uri.fromFile(banner));
            topBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(UI.GLOBALS.getTopBannerHref()));
                    startActivity(intent);
                }
            });
        } else {
            topBanner.setVisibility(View.GONE);
        }
        adapter = new CourseAdapter(getLayoutInflater(), mBitmapCache, courses);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ((MainContentActivity) getActivity()).addContent(Tab.TabType.COURSES.name().toLowerCase(Locale.getDefault()), CourseEntriesFragment.newInstance(backgroundUrl, courses.get(i)));
                listView.setVisibility(View.INVISIBLE);
            }
        });

        // This requests data only when nothing was restored, so recreating the fragment with saved
        // courses does not fetch them again.
        if (courses.isEmpty()) {
            requestData();
        }
        addRequiredMenuItem();
        // StringUtils.isEmpty treats a null and an empty URL alike, so a missing argument gives
        // the plain global background colour.
        if (StringUtils.isEmpty(backgroundUrl)) {
            layout.setBackgroundColor(UI.COLORS.getGlobalBackground());
        } else {
            mBitmapCache.loadBackground(backgroundUrl, layout);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast works because courses is created as an ArrayList and never reassigned. It also
        // needs each Course to be Parcelable to be stored.
        outState.putParcelableArrayList("courses", (ArrayList<? extends Parcelable>) courses);
    }

    @Override
    public void refreshData(int what, Object data) {
        if (data instanceof Courses) {
            Courses receivedCourses = (Courses) data;
            courses.clear();
            courses.addAll(receivedCourses.getCourses());
            for (Course course : courses) {
                // Entries are sorted in place by time, smallest first. For example, times 300 and
                // 100 end up as 100 then 300. The comparator compares the values directly instead
                // of subtracting them, so a large long difference is never cast to int.
                Collections.sort(course.getEntries(), new Comparator<CourseEntries>() {
                    @Override
                    public int compare(CourseEntries lhs, CourseEntries rhs) {
                        return (lhs.getTimeInMiliseconds() == rhs.getTimeInMiliseconds()) ? 0 : (lhs.getTimeInMiliseconds() > rhs.getTimeInMiliseconds() ? 1 : -1);
                    }
                });
            }
            if (courses.isEmpty()) {
                empty.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        } else if (data == null) {
            listView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void requestData() {
        ((MainContentActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_COURSES);
    }

    @Override
    public Tab.TabType getType() {
        return Tab.TabType.COURSES;
    }

    /**
     * Builds a toolbar icon from action_bar_item and registers it at position 2 with the "week"
     * label. Tapping it asks the activity to change the course tab.
     */
    private void addRequiredMenuItem() {
        ImageView icon = (ImageView) getLayoutInflater().inflate(R.layout.action_bar_item);
        icon.setImageResource(R.drawable.glyphicons_156_show_thumbnails);
        icon.setBackgroundColor(UI.COLORS.getNavigationBackground());
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainContentActivity) getActivity()).changeCourseTab();
            }
        });
        ((MainContentActivity) getActivity()).addMenuItem(icon, 2, R.string.week);
    }
}
