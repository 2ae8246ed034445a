/*
 * Shows a list of shows as category pages in a ViewPager, with a title strip above it.
 * onCreateView builds the pager with an adapter over the still-empty shared `shows` list.
 * onActivityCreated sets up the banner and background and then calls requestData. When refreshData
 * receives a Shows result, sortShows rebuilds `shows` in place and a new adapter is set. The
 * adapter reads `shows` directly for page count, page titles and each page's content.
 */
package net.bravatec.fragments.show;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.viewpagerindicator.TitlePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.apis.Show;
import net.bravatec.apis.Shows;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class ShowsFragment extends Fragment implements OnRefreshListener{

    /**
     * Arguments key under which newInstance stores the background URL and onCreateView reads it
     * back.
     */
    public static String BACKGROUND = "Shows:Background";

    private TitlePageIndicator indicator;
    private ViewPager pager;
    private ShowsPagerAdapter adapter;
    /**
     * One entry per pager page. sortShows clears and refills this same list object, and
     * ShowsPagerAdapter indexes into it.
     */
    private List<ShowCategory> shows;

    private View layout;
    private View empty;
    private ImageView topBanner;
    private String backgroundUrl;

    public static ShowsFragment newInstance(String background){
        ShowsFragment f = new ShowsFragment();
        Bundle args = new Bundle();
        args.putString(BACKGROUND, background);
        f.setArguments(args);
        return f;
    }

    public ShowsFragment(){
        // Filled in the constructor so the adapter made in onCreateView sees an empty list and
        // reports zero pages until data arrives.
        shows = new ArrayList<ShowCategory>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are null when the fragment is built with the plain constructor. backgroundUrl
        // then stays null and the plain global background colour is used.
        if (getArguments() != null)
            backgroundUrl = getArguments().getString(BACKGROUND);

        layout = inflater.inflate(R.layout.fragment_shows);
        topBanner = (ImageView) layout.findViewById(R.id.top_banner);
        empty = layout.findViewById(R.id.empty);
        pager = (ViewPager) layout.findViewById(R.id.shows_pager);
        // The child fragment manager is used because each page is a fragment nested inside this
        // one.
        adapter = new ShowsPagerAdapter(getChildFragmentManager());

        pager.setAdapter(adapter);
        indicator = (TitlePageIndicator) layout.findViewById(R.id.shows_indicator);
        indicator.setBackgroundColor(UI.COLORS.getCellCategoryBackground());
        indicator.setFooterColor(UI.COLORS.getCellCategoryLabel());
        indicator.setTextColor(UI.COLORS.getCellText());
        indicator.setSelectedColor(UI.COLORS.getCellCategoryLabel());
        // Bound only after pager.setAdapter, since the indicator takes its page titles from the
        // pager's adapter.
        indicator.setViewPager(pager);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The banner image is read from topbanner.png in the app's external "Graphics" folder.
        // Tapping it opens the configured href with ACTION_VIEW.
        if(UI.GLOBALS.isTopBanerEnabled()){
            File banner = new File(getActivity().getExternalFilesDir("Graphics"), "topbanner.png");
            topBanner.setImageURI(Uri.fromFile(banner));
            topBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(UI.GLOBALS.getTopBannerHref()));
                    startActivity(i);
                }
            });
        } else {
            topBanner.setVisibility(View.GONE);
        }
        BitmapCache cache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();
        // A non-empty URL is loaded through the shared BitmapCache onto the whole layout. An empty
        // or null URL falls back to the global background colour.
        if (!StringUtils.isEmpty(backgroundUrl))
            cache.loadBackground(backgroundUrl, layout);
        else
            layout.setBackgroundColor(UI.COLORS.getGlobalBackground());

        // Sent only once the views exist, because the response updates empty, pager and indicator.
        requestData();
    }

    @Override
    public void refreshData(int code, Object result) {
        // Any other result type is ignored, which leaves the current pages as they are.
        if (result instanceof Shows){
            Shows apiShows = (Shows)result;
            sortShows(apiShows.getShows());

            empty.setVisibility(View.GONE);
            // A new adapter is set so the pages are rebuilt from the refilled list rather than
            // reusing page fragments the old adapter already created.
            adapter = new ShowsPagerAdapter(getChildFragmentManager());
            pager.setAdapter(adapter);
            indicator.setViewPager(pager);
            indicator.notifyDataSetChanged();

        }

    }

    /**
     * Sorts the given list in place by time string. It then groups the shows into categories:
     * index 0 is a catch-all with title "" and index 1 collects finished shows. Empty categories
     * are dropped and the rest are ordered for display. Every finished show goes to the past
     * group, but its own category is still created, so that category may end up empty.
     */
    private void sortShows(List<Show> show){
        shows.clear();
        Collections.sort(show, new Comparator<Show>() {

            @Override
            public int compare(Show lhs, Show rhs) {
                return lhs.getTime().compareToIgnoreCase(rhs.getTime());
            }
        });

        // Indices 0, 1 and 2 are read below, so the array needs at least three entries.
        final String[] titles = getResources().getStringArray(R.array.shows_titles);

        ShowCategory active = new ShowCategory();
        // A show whose category is "" matches this entry and lands on page 0. A show whose
        // category is "past" likewise joins the past group.
        active.title = "";
        shows.add(active);

        ShowCategory past = new ShowCategory();
        past.title = "past";
        shows.add(past);

        for (Show aShow : show){
            ShowCategory category = null;

            for(ShowCategory t : shows){
                // The `category == null` test keeps the first matching title if several match.
                if (t.title.equals(aShow.getCategory()) && category == null)
                    category = t;
            }

            if (category == null){
                category = new ShowCategory();
                category.title = aShow.getCategory();
                shows.add(category);
            }

            if (aShow.isFinished()) {
                // Index 1 is still the past group here, because nothing has been removed yet.
                shows.get(1).shows.add(aShow);
            }
            else
                category.shows.add(aShow);
        }

        //set categories title
        if (shows.size() > 2)
            shows.get(0).title = titles[1];
        else
            shows.get(0).title = titles[0];

        // Just above, index 0 is titled titles[1] if any named category was added, otherwise
        // titles[0]. The size is taken before empty groups are removed. For example, shows in
        // categories A and B give size 4, so index 0 gets titles[1].
        shows.get(1).title = titles[2];

        // After a remove, i-- re-checks the element that shifted into slot i; without it, an empty
        // neighbour would be skipped.
        for(int i = 0; i < shows.size(); i++){
            if (shows.get(i).shows.isEmpty()) {
                shows.remove(i);
                i--;
            }else {
                shows.get(i).sortByStartDateAsc();
            }
        }
        // The loop above sorted past in ascending order, so it is re-sorted here newest first.
        // This runs even if past was removed as empty.
        past.sortByStartDateDesc();

        // Orders the pages as named categories by case-sensitive title, then the titles[1] group,
        // then past last. For example, Rock, Jazz, titles[1] and past become Jazz, Rock,
        // titles[1], past.
        Collections.sort(shows, new Comparator<ShowCategory>() {

            @Override
            public int compare(ShowCategory lhs, ShowCategory rhs) {
                int result = 1;
                if(!lhs.title.equalsIgnoreCase(titles[2])){
                    if (rhs.title.equalsIgnoreCase(titles[2]))
                        result = -1;
                    else if (lhs.title.equalsIgnoreCase(titles[1]))
                        result = 1;
                    else if (rhs.title.equalsIgnoreCase(titles[1]))
                        result = -1;
                    else
                        result = lhs.title.compareTo(rhs.title);
                }
                return result;
            }
        });
    }

    /**
     * The cast assumes the host activity is a MainContentActivity.
     */
    @Override
    public void requestData() {
        ((MainContentActivity)getActivity()).sendApiRequest(ServiceLayer.MSG_SHOWS);
    }

    @Override
    public Tab.TabType getType() {
        return Tab.TabType.SHOW;
    }

    private class ShowsPagerAdapter extends FragmentStatePagerAdapter{

        public ShowsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Each page gets its category's show list and the same background URL.
            return ShowFragment.newInstance(shows.get(position).shows, backgroundUrl);
        }

        @Override
        public int getCount() {
            return shows.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return shows.get(position).title;
        }
    }

    /**
     * A page's title and its shows. The list starts empty and is filled by sortShows.
     */
    private class ShowCategory{
        String title;
        List<Show> shows;

        public ShowCategory(){
            shows = new ArrayList<Show>();
        }

        /**
         * Shows in progress come before all others and are ordered by expire date string. The rest
         * are ordered by time string. All comparisons are case-insensitive string comparisons, so
         * the result is chronological only if the strings sort that way.
         */
        void sortByStartDateAsc(){
            Collections.sort(shows, new Comparator<Show>() {
                @Override
                public int compare(Show lhs, Show rhs) {
                    int result = 0;
                    // Sort by expire time
                    if (lhs.isInProgress() && rhs.isInProgress()){
                        result = lhs.getExpireDate().compareToIgnoreCase(rhs.getExpireDate());
                    }
                    // Shows in progress come first
                    else if (lhs.isInProgress() || rhs.isInProgress()){
                        result = lhs.isInProgress() ? -1 : 1;
                    }
                    // Sort by start time
                    else{
                        result = lhs.getTime().compareToIgnoreCase(rhs.getTime());
                    }
                    return result;
                }
            });
        }

        /**
         * When both shows are in progress, they are ordered by expire date descending. Every other
         * pair, including a mixed pair, is ordered by time descending, so in-progress shows are
         * not forced to the front here.
         */
        void sortByStartDateDesc(){
            Collections.sort(shows, new Comparator<Show>() {
                @Override
                public int compare(Show lhs, Show rhs) {
                    int result = 0;
                    // Sort by expire time
                    if (lhs.isInProgress() && rhs.isInProgress()){
                        result = lhs.getExpireDate().compareToIgnoreCase(rhs.getExpireDate()) * -1;
                    }
                    // Sort by start time
                    else{
                        result = lhs.getTime().compareToIgnoreCase(rhs.getTime()) * -1;
                    }
                    return result;
                }
            });
        }
    }
}
