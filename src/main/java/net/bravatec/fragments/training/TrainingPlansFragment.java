/*
 * Shows the user's training plans as swipeable pages, one page for each non-empty group of
 * trainings read from the local database, with a title indicator, an optional top banner, a
 * background and an add button in the host's menu. Views are built in onCreateView and configured
 * in onActivityCreated. refreshData needs those views and first runs from onStart. Each refresh
 * refills mTrainingPlans, swaps in a new pager adapter that reads that shared list, and reselects
 * the page the user last chose.
 */
package net.bravatec.fragments.training;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.j256.ormlite.dao.Dao;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.activity.training.TrainingPlanConfiguratorActivity;
import net.bravatec.apis.Tab;
import net.bravatec.apis.training.Training;
import net.bravatec.constants.UI;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class TrainingPlansFragment extends Fragment implements OnRefreshListener {

    private View empty;
    private View layout;
    private ImageView topBanner;

    private TrainingPlansPagerAdapter adapter;
    private TitlePageIndicator indicator;
    private ViewPager pager;
    /**
     * Last page the user selected. The indicator's listener updates it, and refreshData reapplies
     * it so a rebuild keeps the user's place.
     */
    private int mSelectedPlanPage = 0;

    /**
     * Background image URL from the fragment arguments, passed on to each page fragment and to the
     * plan configurator; null or empty means a plain colour background.
     */
    private String mBackgroundUrl;

    /**
     * Groups backing the pager adapter, in user, member, universal order; refreshData clears and
     * refills this same list, so the adapter always reads its current contents.
     */
    private List<TrainingPlanGroup> mTrainingPlans;

    /**
     * Stores the URL under the same argument key that onActivityCreated reads back, so the value
     * is still there when the framework re-creates the fragment.
     */
    public static TrainingPlansFragment newInstance(String url) {
        TrainingPlansFragment fragment = new TrainingPlansFragment();

        Bundle args = new Bundle();
        args.putString("AppMakerBase:backgroundUrl", url);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Created before the adapter, so getCount returns 0 instead of failing while nothing has
        // loaded yet.
        mTrainingPlans = new ArrayList<TrainingPlanGroup>();

        layout = inflater.inflate(R.layout.fragments_trainings);
        topBanner = (ImageView) layout.findViewById(R.id.top_banner);
        empty = layout.findViewById(R.id.empty);
        pager = (ViewPager) layout.findViewById(R.id.viewPager);
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        adapter = new TrainingPlansPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        indicator = (TitlePageIndicator) layout.findViewById(R.id.indicator);

        indicator.setBackgroundColor(UI.COLORS.getCellCategoryBackground());
        indicator.setFooterColor(UI.COLORS.getCellCategoryLabel());
        indicator.setTextColor(UI.COLORS.getCellText());
        indicator.setSelectedColor(UI.COLORS.getCellCategoryLabel());

        indicator.setViewPager(pager);

        // The listener goes on the indicator, not the pager, because the indicator is bound to the
        // pager and forwards its page changes on.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mSelectedPlanPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When enabled, the banner image is read from topbanner.png in the app's external Graphics
        // directory, and a tap opens the configured link with any app that handles ACTION_VIEW.
        if (UI.GLOBALS.isTopBanerEnabled()) {
            File banner = new File(getActivity().getExternalFilesDir(
                    "Graphics"), "topbanner.png");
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

        BitmapCache bitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();

        mBackgroundUrl = getArguments().getString("AppMakerBase:backgroundUrl");

        // With no URL the layout gets the global background colour; otherwise the bitmap cache
        // loads the image as the layout's background.
        if (StringUtils.isEmpty(mBackgroundUrl)) {
            layout.setBackgroundColor(UI.COLORS.getGlobalBackground());
        } else {
            bitmapCache.loadBackground(mBackgroundUrl, layout);
        }

        addRequiredMenuItem();

        // Asks the host activity to fetch training plans; the pages themselves are built from the
        // database by refreshData.
        requestData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs after onActivityCreated, so the pager and indicator exist, and shows whatever
        // trainings are already stored in the database.
        refreshData(ServiceLayer.MSG_TRAINING_PLAN, null);
    }

    /**
     * Only MSG_TRAINING_PLAN is handled and other actions are ignored; it needs the views from
     * onCreateView and an attached activity.
     */
    @Override
    public void refreshData(int action, Object data) {
        switch (action) {
            case ServiceLayer.MSG_TRAINING_PLAN:
                try {
                    mTrainingPlans.clear();
                    Dao<Training, Integer> trainingsDao = ((AppMakerApp) getActivity()
                            .getApplication()).getDbHelper()
                            .getTrainingDao();
                    // Each query matches the type column against the enum name lower-cased, e.g.
                    // Training.Type.USER gives "user".
                    List<Training> myTrainings = trainingsDao.queryForEq("type", Training.Type.USER
                            .name().toLowerCase(Locale.getDefault()));
                    List<Training> memberTrainings = trainingsDao.queryForEq("type", Training.Type.MEMBER
                            .name().toLowerCase(Locale.getDefault()));
                    List<Training> freeTrainings = trainingsDao.queryForEq("type", Training.Type.UNIVERSAL
                            .name().toLowerCase(Locale.getDefault()));

                    // Titles are picked by a fixed index per type, so the training_plans array
                    // must hold at least three entries, in user, member, universal order.
                    String[] title = getResources().getStringArray(R.array.training_plans);

                    // Empty groups are skipped, so page positions shift: with no user trainings,
                    // the member group becomes page 0 with title[1].
                    if (myTrainings != null && myTrainings.size() > 0) {
                        TrainingPlanGroup group = new TrainingPlanGroup();
                        group.title = title[0];
                        group.trainings.addAll(myTrainings);
                        mTrainingPlans.add(group);
                    }

                    if (memberTrainings != null && memberTrainings.size() > 0) {
                        TrainingPlanGroup group = new TrainingPlanGroup();
                        group.title = title[1];
                        group.trainings.addAll(memberTrainings);
                        mTrainingPlans.add(group);
                    }

                    if (freeTrainings != null && freeTrainings.size() > 0) {
                        TrainingPlanGroup group = new TrainingPlanGroup();
                        group.title = title[2];
                        group.trainings.addAll(freeTrainings);
                        mTrainingPlans.add(group);
                    }

                } catch (SQLException e) {
                    // All three queries run before any group is added, so a failed query leaves
                    // the list empty and the empty view is shown below.
                    Log.e("AppMaker", e.getLocalizedMessage());
                }
                empty.setVisibility(mTrainingPlans.size() > 0 ? View.GONE : View.VISIBLE);
                // A fresh adapter, set on the pager, makes it build its pages again from the new
                // groups.
                adapter = new TrainingPlansPagerAdapter(getChildFragmentManager());
                int page = mSelectedPlanPage;
                pager.setAdapter(adapter);
                Log.d("AppMaker", "Page " + page);
                // After a new adapter is set, the indicator is bound to the pager again and told
                // the data changed before the saved page is restored.
                indicator.setViewPager(pager);
                indicator.notifyDataSetChanged();
                // Restores the page chosen before the refresh; the same index only means the same
                // group if the set of non-empty groups is unchanged.
                indicator.setCurrentItem(mSelectedPlanPage);
        }
    }

    /**
     * Casts the host to MainContentActivity, so this fragment must be attached to that activity.
     */
    @Override
    public void requestData() {
        ((MainContentActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_TRAINING_PLAN);
    }

    @Override
    public Tab.TabType getType() {
        return Tab.TabType.TRAININGPLAN;
    }

    /**
     * Adds a plus icon, tinted with MULTIPLY, to the host's menu; a tap opens the plan
     * configurator with the same background URL.
     */
    private void addRequiredMenuItem() {
        ImageView adds = (ImageView) getLayoutInflater().inflate(
                R.layout.action_bar_item);
        adds.setImageResource(R.drawable.glyphicons_190_circle_plus);
        adds.setColorFilter(UI.COLORS.getNavigationIcon(),
                PorterDuff.Mode.MULTIPLY);
        adds.setBackgroundColor(UI.COLORS.getNavigationBackground());

        adds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TrainingPlanConfiguratorActivity.class);
                intent.putExtra("AppMakerBase:backgroundUrl", mBackgroundUrl);
                startActivity(intent);
            }
        });

        ((MainContentActivity) getActivity()).addMenuItem(adds, 2, R.string.add);
    }

    /**
     * One pager page: a title from training_plans and its trainings; the list starts empty so
     * addAll can be used at once.
     */
    public class TrainingPlanGroup {
        String title;
        List<Training> trainings = new ArrayList<Training>();
    }

    /**
     * Reads mTrainingPlans directly, so count, titles and pages follow whatever refreshData last
     * stored there.
     */
    private class TrainingPlansPagerAdapter extends FragmentStatePagerAdapter {
        public TrainingPlansPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Each page gets its group's training list and the shared background URL.
            return TrainingPlanFragment.newInstance(mTrainingPlans.get(position).trainings,
                    mBackgroundUrl);
        }

        @Override
        public int getCount() {
            return mTrainingPlans.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTrainingPlans.get(position).title;
        }

    }

}
