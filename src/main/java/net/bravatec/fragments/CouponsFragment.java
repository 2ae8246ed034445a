/*
 * Reads the coupons from the local database, splits them into active, available and past groups,
 * and shows each group that has coupons as a page in a titled pager. Each page is a
 * CouponFragment. refreshData rebuilds the three lists and the matching title and type lists, then
 * swaps in a new pager adapter while keeping the current page. requestData asks the host activity
 * to fetch coupons through the service layer. The database is opened in onActivityCreated and
 * closed in onDestroy, and refreshData needs it open. The page the user last selected is recorded
 * on every page change and selected again in onStart.
 */
package net.bravatec.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.viewpagerindicator.TitlePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bravatec.R;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.apis.Coupon;
import net.bravatec.apis.Coupons;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.AppMakerDB;
import net.bravatec.utils.Log;

import org.holoeverywhere.LayoutInflater;

/**
 * CouponsFragment which retrives data from DB and splits them into active, available and past.
 *
 */
public class CouponsFragment extends BaseFragment implements OnRefreshListener {

    public static String BACKGROUND = "Coupons:Background";

    private View layout;

    private CouponsPagerAdapter adapter;
    private ViewPager pager;

    private AppMakerDB db = null;

    private View empty;
    private ImageView topBanner;

    private TitlePageIndicator indicator;

    /**
     * Last selected page index; it is updated by the page change listener and applied again in
     * onStart.
     */
    private int viewPagerPosition = 0;

    /**
     * couponsName and couponsType run in parallel: both hold only the non-empty groups, in the
     * order active, available, past, so index n in one matches index n in the other.
     */
    private List<String> couponsName = new ArrayList<String>();
    private List<CouponType> couponsType = new ArrayList<CouponType>();

    private List<Coupon> active = new ArrayList<Coupon>();
    private List<Coupon> available = new ArrayList<Coupon>();
    private List<Coupon> past = new ArrayList<Coupon>();

    public CouponsFragment() {
        super();
    }

    public enum CouponType {
        ACTIVE,
        AVAILABLE,
        PAST;

        /**
         * Matches ACTIVE or AVAILABLE by name, ignoring case; any other string, null included,
         * gives PAST.
         */
        public static CouponType parse(String name) {
            return ACTIVE.name().equalsIgnoreCase(name) ? ACTIVE : AVAILABLE.name().equalsIgnoreCase(name) ? AVAILABLE : PAST;
        }
    }

    /**
     * @param url backgroundUrl
     * @return newInstance of CoupnsFragment with url bundle
     */
    public static CouponsFragment newInstance(String url) {
        CouponsFragment fragment = new CouponsFragment();
        Bundle args = new Bundle();
        args.putString("AppMakerBase:backgroundUrl", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_shows);

        topBanner = (ImageView) layout.findViewById(R.id.top_banner);
        pager = (ViewPager) layout.findViewById(R.id.shows_pager);
        empty = layout.findViewById(R.id.empty);
        // The first adapter sees empty name lists, so it has zero pages until refreshData fills
        // them.
        adapter = new CouponsPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        indicator = (TitlePageIndicator) layout.findViewById(R.id.shows_indicator);
        indicator.setBackgroundColor(UI.COLORS.getCellCategoryBackground());
        indicator.setFooterColor(UI.COLORS.getCellCategoryLabel());
        indicator.setTextColor(UI.COLORS.getCellText());
        indicator.setSelectedColor(UI.COLORS.getCellCategoryLabel());
        indicator.setViewPager(pager);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                viewPagerPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        db = new AppMakerDB(getActivity());
        db.open();


        // Passing Boolean false makes refreshData read the database and show the empty view if all
        // three groups are empty.
        refreshData(0, false);

        if (UI.GLOBALS.isTopBanerEnabled()) {
            // The banner image is read from a fixed file in the app's external "Graphics"
            // directory, and tapping it opens the configured link.
            File file = new File(getActivity().getExternalFilesDir("Graphics"), "topbanner.png");
            topBanner.setImageURI(Uri.fromFile(file));
            topBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(UI.GLOBALS.getTopBannerHref()));
                    startActivity(intent);
                }
            });
        } else {
            topBanner.setVisibility(View.GONE);
        }

        setBackground(layout);
        // Local data is already on screen before the network request is sent.
        requestData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart also runs right after the first onActivityCreated, so the database is read twice
        // on first show; the saved page is then selected again.
        refreshData(0, false);
        pager.setCurrentItem(viewPagerPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // db is still null if onActivityCreated never ran, so close is skipped.
        if (db != null)
            db.close();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BACKGROUND, mBackgroundUrl);
    }

    private class CouponsPagerAdapter extends FragmentStatePagerAdapter {

        public CouponsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page when its data changes, so
            // no page keeps an old coupon list.
            return PagerAdapter.POSITION_NONE;
        }


        @Override
        public Fragment getItem(int position) {
            // couponsType is indexed by page position; getCount equals its size, so the index
            // stays in range.
            Log.d("AppMaker", "Type: " + couponsType.get(position).name() + " position: " + position);
            return CouponFragment.newInstance(getCoupons(position), mBackgroundUrl);
        }

        @Override
        public int getCount() {
            return couponsName.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return couponsName.get(position % couponsName.size());
        }

        private List<Coupon> getCoupons(int position) {
            // Maps a page to its group by checking which groups are non-empty, in the same order
            // couponsName is built. With all three full, pages 0, 1 and 2 give active, available
            // and past. With active empty, page 0 gives available and page 1 falls through to
            // past. With available empty, page 0 gives active and page 1 gives past.
            return position == 0 && !active.isEmpty() ? active : position == 0 && !available.isEmpty() ? available : position == 1 && !active.isEmpty() && !available.isEmpty() ? available : past;
        }
    }

    @Override
    public void refreshData(int type, Object data) {
        // Only a Boolean payload triggers a rebuild; payloads of any other type are ignored.
        if (data instanceof Boolean) {
            Boolean dataFromServer = (Boolean) data;
            // db must already be opened by onActivityCreated; before that it is null and this call
            // throws.
            List<Coupon> all = db.getCoupons();

            active.clear();
            active.addAll(Coupons.filterActive(all));

            available.clear();
            available.addAll(Coupons.filterAvailable(all));

            past.clear();
            past.addAll(Coupons.filterPast(all));

            // add visible tags
            String[] names = getResources().getStringArray(R.array.coupons_titles);
            couponsName.clear();
            if (!active.isEmpty()) {
                couponsName.add(names[0]);
            }
            if (!available.isEmpty()) {
                couponsName.add(names[1]);
            }
            if (!past.isEmpty()) {
                couponsName.add(names[2]);
            }

            couponsType.clear();
            if (!active.isEmpty()) {
                couponsType.add(CouponType.ACTIVE);
            }
            if (!available.isEmpty()) {
                couponsType.add(CouponType.AVAILABLE);
            }
            if (!past.isEmpty()) {
                couponsType.add(CouponType.PAST);
            }
            // The current page is captured before the adapter swap and passed to the indicator so
            // the same page index stays selected.
            final int position = pager.getCurrentItem();
            // A fresh adapter replaces the old one so the pager rebuilds all pages from the new
            // lists.
            adapter = new CouponsPagerAdapter(getChildFragmentManager());
            pager.setAdapter(adapter);
            indicator.setViewPager(pager, position);

            // With false, the empty view shows only when all three groups are empty; with true it
            // is always hidden.
            if (!dataFromServer) {
                if (active.isEmpty() && available.isEmpty() && past.isEmpty()) {
                    empty.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.GONE);
                }
            } else {
                empty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The host must be a MainContentActivity; it sends the coupons message to the service layer.
     */
    @Override
    public void requestData() {
        ((MainContentActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_COUPONS);
    }

    @Override
    public Tab.TabType getType() {
        return Tab.TabType.COUPON;
    }
}
