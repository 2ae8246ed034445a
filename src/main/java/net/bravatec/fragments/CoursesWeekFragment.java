/*
 * Shows courses in a swipeable week view with one page per weekday, Monday first, titled from the
 * days string array. Each page is a CourseDayFragment built from the shared course list, a
 * Calendar day constant and the background URL. On creation it binds the pager and indicator,
 * opens today's page and always requests courses from the host activity. refreshData replaces the
 * list, sorts each course's entries by time, then builds a new pager adapter and reselects today.
 * A toolbar icon asks the activity to switch back to the list view.
 */
package net.bravatec.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.viewpagerindicator.TitlePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.MainContentActivity;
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

public class CoursesWeekFragment extends Fragment implements OnRefreshListener {

    private List<Course> courses = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private String backgroundUrl;
    private ViewPager pager;
    private CourseDaysPagerAdapter adapter;
    private TitlePageIndicator indicator;
    private ImageView topBanner;
    private View layout;
    private View empty;

    /**
     * Bundle key for the background URL. newInstance writes it and onCreateView reads it.
     */
    public static String BACKGROUND = "Course:Background";

    public static CoursesWeekFragment newInstance(String backgroundUrl) {
        CoursesWeekFragment fragment = new CoursesWeekFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BACKGROUND, backgroundUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read here in onCreateView, so backgroundUrl is set before
        // onActivityCreated uses it.
        if (getArguments() != null) {
            backgroundUrl = getArguments().getString(BACKGROUND);
        }
        layout = inflater.inflate(R.layout.fragment_shows);
        topBanner = (ImageView) layout.findViewById(R.id.top_banner);
        empty = layout.findViewById(R.id.empty);
        pager = (ViewPager) layout.findViewById(R.id.shows_pager);
        indicator = (TitlePageIndicator) layout.findViewById(R.id.shows_indicator);
        indicator.setBackgroundColor(UI.COLORS.getCellCategoryBackground());
        indicator.setFooterColor(UI.COLORS.getCellCategoryLabel());
        indicator.setTextColor(UI.COLORS.getCellText());
        indicator.setSelectedColor(UI.COLORS.getCellCategoryLabel());
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The number of titles decides the page count. getItem maps positions 0 to 6 to Monday
        // through Sunday, so the days array is expected to hold seven entries in that order. Any
        // other position gets day 0.
        titles.addAll(Arrays.asList(getResources().getStringArray(R.array.days)));
        // The child fragment manager is used because the day pages are fragments nested inside
        // this one.
        adapter = new CourseDaysPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        if (UI.GLOBALS.isTopBanerEnabled()) {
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
        if (StringUtils.isEmpty(backgroundUrl)) {
            layout.setBackgroundColor(UI.COLORS.getGlobalBackground());
        } else {
            BitmapCache bitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();
            bitmapCache.loadBackground(backgroundUrl, layout);
        }

        // The indicator moves the pager it is bound to, so this call comes after setViewPager. The
        // request is sent every time, because this fragment saves and restores no course data.
        chooseCurrentDay();
        requestData();
        addRequiredMenuItem();
    }

    /**
     * Calendar numbers the days from Sunday = 1 to Saturday = 7, but the pages start on Monday.
     * Sunday therefore maps to page 6 and every other day to its value minus 2. For example,
     * Wednesday (4) maps to page 2.
     */
    private void chooseCurrentDay() {
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        switch (currentDay) {
            case Calendar.SUNDAY:
                indicator.setCurrentItem(6);
                break;
            case Calendar.MONDAY:
                indicator.setCurrentItem(0);
                break;
            case Calendar.TUESDAY:
                indicator.setCurrentItem(1);
                break;
            case Calendar.WEDNESDAY:
                indicator.setCurrentItem(2);
                break;
            case Calendar.THURSDAY:
                indicator.setCurrentItem(3);
                break;
            case Calendar.FRIDAY:
                indicator.setCurrentItem(4);
                break;
            case Calendar.SATURDAY:
                indicator.setCurrentItem(5);
                break;
        }
    }

    @Override
    public void refreshData(int what, Object data) {
        // Only Courses payloads are handled, and what is ignored. The entries are sorted in place
        // by time, smallest first, the same way the list view does it.
        if (data instanceof Courses) {
            Courses receivedCourses = (Courses) data;
            courses.clear();
            courses.addAll(receivedCourses.getCourses());
            for (Course course : courses) {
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
            empty.setVisibility(View.GONE);
            // A fresh adapter is attached and the indicator is rebound to the pager, so the pages
            // are rebuilt with the refilled list. chooseCurrentDay then moves back to today's
            // page.
            adapter = new CourseDaysPagerAdapter(getChildFragmentManager());
            pager.setAdapter(adapter);
            indicator.setViewPager(pager);
            indicator.notifyDataSetChanged();
            chooseCurrentDay();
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

    private void addRequiredMenuItem() {
        ImageView icon = (ImageView) getLayoutInflater().inflate(R.layout.action_bar_item);
        icon.setImageResource(R.drawable.glyphicons_113_justify);
        icon.setBackgroundColor(UI.COLORS.getNavigationBackground());
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainContentActivity) getActivity()).changeCourseTab();
            }
        });
        ((MainContentActivity) getActivity()).addMenuItem(icon, 2, R.string.list);
    }

    private class CourseDaysPagerAdapter extends FragmentPagerAdapter {

        public CourseDaysPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int i) {
            // Stays 0 for any position outside 0 to 6, and that 0 is passed on to
            // CourseDayFragment as it is.
            int day = 0;
            switch (i) {
                case 0: //monday
                    day = Calendar.MONDAY;
                    break;
                case 1: //tuesday
                    day = Calendar.TUESDAY;
                    break;
                case 2: //wednesday
                    day = Calendar.WEDNESDAY;
                    break;
                case 3: //thursday
                    day = Calendar.THURSDAY;
                    break;
                case 4: //friday
                    day = Calendar.FRIDAY;
                    break;
                case 5: //saturday
                    day = Calendar.SATURDAY;
                    break;
                case 6: //sunday
                    day = Calendar.SUNDAY;
                    break;
            }
            // Each page receives the same shared courses list, the Calendar constant for its
            // position and the background URL.
            return CourseDayFragment.newInstance(day, courses, backgroundUrl);
        }

        @Override
        public int getCount() {
            // Ties the page count to the loaded day titles, which getPageTitle also indexes by
            // position.
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }
}
