/*
 * Shows a single course, passed in the arguments bundle, as a list built by CourseEntriesAdapter.
 * It adds an optional top banner and a background taken from a URL or the global colour. Tapping
 * row i opens CourseDetails with the course and i as the position. On creation it also clears the
 * host's action bar and adds a refresh item. onRefresh only applies the background again, and the
 * refreshData and requestData callbacks do nothing.
 */
package net.bravatec.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.File;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.CourseDetails;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.adapters.CourseEntriesAdapter;
import net.bravatec.apis.Course;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ListView;

/**
 * CourseEntriesFragment which displays list of days of the course.
 *
 */
public class CourseEntriesFragment extends Fragment implements OnRefreshListener {

    private CourseEntriesAdapter adapter;

    private ListView listView;
    private View layout;

    private BitmapCache mBitmapCache;

    private Course course;
    private String backgroundUrl;
    private View empty;
    private ImageView topBanner;

    /**
     * @param url    backgroud url
     * @param course Model of course chosen
     * @return newInstance of the CourseEntriesFragment
     */
    public static CourseEntriesFragment newInstance(String url, final Course course) {
        // The keys here are "backgroundUrl" and "course", not the "AppMakerBase:backgroundUrl" key
        // the other fragments use.
        CourseEntriesFragment fragment = new CourseEntriesFragment();
        Bundle args = new Bundle();
        args.putString("backgroundUrl", url);
        args.putParcelable("course", course);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_courses);
        topBanner = (ImageView) layout.findViewById(R.id.top_banner);

        listView = (ListView) layout.findViewById(R.id.list);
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
        // With no arguments, course stays null and is passed to the adapter as null.
        if (getArguments() != null) {
            backgroundUrl = getArguments().getString("backgroundUrl");
            course = getArguments().getParcelable("course");
        }

        if (UI.GLOBALS.isTopBanerEnabled()) {
            // Same banner file and link as the coupons screen; the banner is hidden when the
            // global setting is off.
            File file = new File(getActivity().getExternalFilesDir("Graphics"), "topbanner.png");
            topBanner.setImageURI(Uri.fromFile(file));
            topBanner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(UI.GLOBALS.getTopBannerHref()));
                    startActivity(intent);
                }
            });
        } else {
            topBanner.setVisibility(View.GONE);
        }
        adapter = new CourseEntriesAdapter(getLayoutInflater(), mBitmapCache, course);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), CourseDetails.class);
                intent.putExtra("AppMaker:Course", course);
                // The row index itself is the position, and no background URL is passed, unlike
                // the day list.
                intent.putExtra("AppMaker:Position", i);
                startActivity(intent);
            }
        });
        // Applies the background; it needs layout from onCreateView and mBitmapCache set above.
        // The host must be a MainContentActivity for the action bar calls that follow.
        onRefresh();

        ((MainContentActivity) getActivity()).clearActionBar();
        ((MainContentActivity) getActivity()).addRefreshItem();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("courses", course);
    }

    public void onRefresh() {
        // A null or empty URL falls back to the global background colour; otherwise the bitmap
        // cache loads the image into the layout.
        if (StringUtils.isEmpty(backgroundUrl)) {
            layout.setBackgroundColor(UI.COLORS.getGlobalBackground());
        } else {
            mBitmapCache.loadBackground(backgroundUrl, layout);
        }
    }

    /**
     * Intentionally empty: this fragment reloads nothing through the refresh listener callbacks.
     */
    @Override
    public void refreshData(int type, Object data) {
    }

    @Override
    public void requestData() {
    }

    @Override
    public Tab.TabType getType() {
        return Tab.TabType.COURSES;
    }
}
