/*
 * Shows one training plan from the local database: a header image, optional suggested-courses and
 * next-plan rows, an add-to-calendar action, and a pager with one page per exercise category.
 * onCreateView inflates the layout and wires the pager and its title indicator to an empty
 * category list. onActivityCreated then loads the Training by its "id" argument, groups its sorted
 * exercises into categories and notifies the adapter so the pages appear. The category list is
 * shared state that the adapter reads by index. An action-bar item opens the plan configurator,
 * whose result goes to the host activity under TRAINING_CONFIGURATOR.
 */
package net.bravatec.fragments.training;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.viewpagerindicator.TitlePageIndicator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.activity.DetailsActivity;
import net.bravatec.activity.training.TrainingPlanConfiguratorActivity;
import net.bravatec.apis.training.Training;
import net.bravatec.apis.training.TrainingExercise;
import net.bravatec.constants.UI;
import net.bravatec.fragments.BaseFragment;
import net.bravatec.utils.AppMakerViewBuilder;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.db.DatabaseHelper;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;

public class TrainingDetails extends BaseFragment {
    private ImageView mHeaderImage;
    private View mImageProgress;

    private View mLayout;
    /**
     * Null until onActivityCreated loads it; the calendar and menu click handlers dereference it.
     */
    private Training mTraining;
    private LinearLayout mNextPlanBox;
    private LinearLayout mSuggestedCoursesBox;

    private ViewPager mViewPager;
    private ExercisePagerAdapter mAdapter;
    private TitlePageIndicator mPageIndicator;
    /**
     * Replaced wholesale in loadTraining; the adapter always reads this field, so it sees the new
     * list once notifyDataSetChanged runs.
     */
    private List<ExerciseCategory> mCategories;

    /**
     * Request code for startActivityForResult, which is called on the host activity, so the result
     * reaches the activity's onActivityResult rather than this fragment's.
     */
    public static final int TRAINING_CONFIGURATOR = 2304;

    /**
     * The "id" key is read back in onActivityCreated; the background-url key is the same one later
     * put on the configurator intent.
     */
    public static TrainingDetails newInstance(int id, String url) {
        TrainingDetails f = new TrainingDetails();

        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("AppMakerBase:backgroundUrl", url);

        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_training_details, null);

        // Starts empty so the adapter set below reports a count of 0 until loadTraining fills the
        // categories.
        mCategories = new ArrayList<ExerciseCategory>();
        mHeaderImage = (ImageView) mLayout.findViewById(R.id.top_banner);
        mImageProgress = mLayout.findViewById(R.id.progress);

        mNextPlanBox = (LinearLayout) mLayout.findViewById(R.id.next_plan_box);
        mSuggestedCoursesBox = (LinearLayout) mLayout.findViewById(R.id.suggested_courses_box);

        View addToCalendar = mLayout.findViewById(R.id.training_add_to_calendar);
        addToCalendar.setBackgroundDrawable(BackgroundUtils.getTableActionBackground(getResources()));

        int contentPadding = getResources().getDimensionPixelSize(R.dimen.fragment_details_content_padding);
        addToCalendar.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);

        ImageView addToCalendarIcon = (ImageView) mLayout.findViewById(R.id.icon);
        addToCalendarIcon.setImageResource(R.drawable.glyphicons_045_calendar);
        addToCalendarIcon.setColorFilter(UI.COLORS.getTableActionIcon(), PorterDuff.Mode.MULTIPLY);

        // The title is looked up inside the calendar row rather than the whole layout, so it is
        // that row's own title view.
        TextView addToCalendarTitle = (TextView) mLayout.findViewById(R.id.training_add_to_calendar).findViewById(R.id.title);
        addToCalendarTitle.setTextColor(UI.COLORS.getTableActionLabel());
        addToCalendarTitle.setText(R.string.add_to_calendar);

        addToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // create Intent
                Calendar cal = Calendar.getInstance();
                // ACTION_EDIT with the event item type asks a calendar app for a new-event editor,
                // with the current time as begin time and the plan title as title.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("beginTime", cal.getTimeInMillis());
                intent.putExtra("title", mTraining.getTitle());

                // When no installed app handles the intent, the exception is swallowed and the tap
                // does nothing.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {

                }
            }
        });

        mViewPager = (ViewPager) mLayout.findViewById(R.id.shows_pager);
        // Pages are fragments nested in this fragment, so they go through the child fragment
        // manager.
        mAdapter = new ExercisePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);

        mPageIndicator = (TitlePageIndicator) mLayout.findViewById(R.id.shows_indicator);
        mPageIndicator.setBackgroundColor(UI.COLORS.getCellCategoryBackground());
        mPageIndicator.setFooterColor(UI.COLORS.getCellCategoryLabel());
        mPageIndicator.setTextColor(UI.COLORS.getCellText());
        mPageIndicator.setSelectedColor(UI.COLORS.getCellCategoryLabel());
        mPageIndicator.setViewPager(mViewPager);

        return mLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setBackground(mLayout);
        // A missing "id" argument yields 0.
        int id = getArguments().getInt("id");

        // loadTraining must run first, because every later step reads mTraining. On SQLException
        // only a log line is written, and the title, social bar and menu item are skipped. The
        // casts below require the host to be a DetailsActivity that is also a BaseActivity.
        try {
            loadTraining(id);
            loadContentValues();

            ((BaseActivity) getActivity()).setActionbarTitle(mTraining.getTitle());
            ((DetailsActivity) getActivity()).hideSocialBar();

            addRequiredMenuItem();

        } catch (SQLException e) {
            Log.e("Appmaker", e.getLocalizedMessage());
        }

    }

    @Override
    public void onStart() {
        // Posting defers fullScroll until after layout, so the details open scrolled to the top.
        final ScrollView scroll = (ScrollView) mLayout.findViewById(R.id.scroll_view);
        scroll.post(new Runnable() {

            @Override
            public void run() {
                scroll.fullScroll(ScrollView.FOCUS_UP);
            }

        });
        super.onStart();
    }

    private void loadTraining(int id) throws SQLException {
        DatabaseHelper db = ((AppMakerApp) getActivity().getApplication()).getDbHelper();
        Dao<Training, Integer> dao = db.getTrainingDao();

        // A match is required: with no row for the id, get(0) throws IndexOutOfBoundsException,
        // which the caller's SQLException handler does not catch.
        mTraining = dao.queryForEq("id", id).get(0);

        // Only the image box is hidden; loadImage is still called with the empty path.
        if (StringUtils.isEmpty(mTraining.getImagePath())) {
            mLayout.findViewById(R.id.image_box).setVisibility(View.GONE);
        }
        mBitmapCache.loadImage(mTraining.getImagePath(), mHeaderImage, mImageProgress);

        // Sorts a copy, so the Training's own exercise collection keeps its order.
        List<TrainingExercise> excercises = new ArrayList<TrainingExercise>(mTraining.getExercises());
        Collections.sort(excercises, new TrainingPlanConfigurator.TrainingExcerciseComparator());

        // Pages follow the order in which categories first appear in the sorted list: categories
        // A, A, B, A give pages A (3 exercises) and B (1). The lookup skips empty titles, so an
        // exercise with a null or empty category always starts a new page: "", "", A gives three
        // pages.
        mCategories = new ArrayList<ExerciseCategory>();
        for (TrainingExercise exercise : excercises) {
            // The first exercise always opens a category, whatever its title.
            if (mCategories.isEmpty()) {
                ExerciseCategory category = new ExerciseCategory();
                category.title = exercise.getCategory();
                category.excercises.add(exercise);

                mCategories.add(category);

            } else {
                ExerciseCategory category = null;
                for (ExerciseCategory cat : mCategories) {
                    if (!StringUtils.isEmpty(cat.title) && cat.title.equals(exercise.getCategory())) {
                        category = cat;
                        break;
                    }
                }
                if (category == null) {
                    category = new ExerciseCategory();
                    category.title = exercise.getCategory();
                    category.excercises.add(exercise);

                    mCategories.add(category);
                } else {
                    category.excercises.add(exercise);
                }

            }
        }

        // Without this the pager would keep the count of 0 it read at creation.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * User-made plans get an edit icon and label; any other type gets an add icon and label.
     * Either way the tap opens the configurator with the whole plan.
     */
    private void addRequiredMenuItem() {
        ImageView edit = (ImageView) getLayoutInflater().inflate(R.layout.action_bar_item);
        if (mTraining.getType() == Training.Type.USER) {
            edit.setImageResource(R.drawable.glyphicons_150_edit);

        } else {
            edit.setImageResource(R.drawable.glyphicons_190_circle_plus);
        }
        edit.setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
        edit.setBackgroundColor(UI.COLORS.getNavigationBackground());

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TrainingDetails.this.getActivity(), TrainingPlanConfiguratorActivity.class);
                intent.putExtra("plan", mTraining);
                // Passes the same background url on so the configurator screen can reuse it.
                intent.putExtra("AppMakerBase:backgroundUrl", mBackgroundUrl);

                TrainingDetails.this.getActivity().startActivityForResult(intent, TRAINING_CONFIGURATOR);
            }
        });

        ((BaseActivity) getActivity()).addMenuItem(edit, 2,
                mTraining.getType() == Training.Type.USER ? R.string.edit : R.string.add);
    }

    /**
     * Each call appends new rows with addView, so it relies on running once per created layout.
     * Courses are joined with newlines and no trailing one: ["Yoga", "Run"] becomes "Yoga\nRun".
     */
    private void loadContentValues() {
        // A null or empty course list hides the box instead of showing an empty row.
        if (mTraining.getSuggestedCourses() != null && mTraining.getSuggestedCourses().size() > 0) {
            mSuggestedCoursesBox.setVisibility(View.VISIBLE);
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < mTraining.getSuggestedCourses().size(); i++) {
                String course = mTraining.getSuggestedCourses().get(i);
                buffer.append(course);
                if (i != mTraining.getSuggestedCourses().size() - 1) {
                    buffer.append("\n");
                }
            }

            View suggestedCoursesView = AppMakerViewBuilder.getTableItem(getLayoutInflater(), getString(R.string.training_details_suggested_courses_label), buffer.toString(), null, R.drawable.glyphicons_064_lightbulb);
            mSuggestedCoursesBox.addView(suggestedCoursesView);
        } else {
            mSuggestedCoursesBox.setVisibility(View.GONE);
        }

        // The next-plan row shows only for non-empty text; otherwise its box is hidden.
        if (!StringUtils.isEmpty(mTraining.getNextPlan())) {
            mNextPlanBox.setVisibility(View.VISIBLE);

            View nextPlanView = AppMakerViewBuilder.getTableItem(getLayoutInflater(), getString(R.string.training_details_next_plan_label), mTraining.getNextPlan(), null, R.drawable.glyphicons_054_clock);
            mNextPlanBox.addView(nextPlanView);
        } else {
            mNextPlanBox.setVisibility(View.GONE);
        }
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so getItem runs
     * only for positions that have no fragment yet. Each page receives its category's exercises in
     * sorted order.
     */
    private class ExercisePagerAdapter extends FragmentPagerAdapter {

        public ExercisePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return TrainingExercisesFragment.newInstance(mCategories.get(i).excercises, mBackgroundUrl);
        }

        @Override
        public int getCount() {
            return mCategories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // An exercise with a null category yields a null page title.
            return mCategories.get(position).title;
        }

    }

    /**
     * A page's title and its exercises, in the order they were added from the sorted list.
     */
    private class ExerciseCategory {
        String title;
        List<TrainingExercise> excercises = new ArrayList<TrainingExercise>();
    }

}
