/*
 * Lets the user edit a training plan's name and its exercises, which are grouped into named
 * categories shown as pages of a ViewPager, and then saves the plan in the background.
 * onActivityCreated takes the plan from the arguments, or starts a new USER plan, and loadTraining
 * splits its exercises into mCategories; ExercisePagerAdapter builds one page per category.
 * NewCategoryDialog and addExercise grow mCategories later. The save button in the action bar
 * flattens mCategories back into the plan, and SaveAsyncTask runs the pending deletions, stores
 * the plan and finishes the activity with the returned id.
 */
package net.bravatec.fragments.training;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.apis.training.Training;
import net.bravatec.apis.training.TrainingExercise;
import net.bravatec.apis.training.TrainingExerciseSet;
import net.bravatec.constants.UI;
import net.bravatec.data.TrainingsManager;
import net.bravatec.data.implementation.TrainingsManagerImpl;
import net.bravatec.fragments.BaseFragment;
import net.bravatec.utils.AppMakerViewBuilder;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.db.DatabaseHelper;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Toast;

public class TrainingPlanConfigurator extends BaseFragment {
    public static final String TAG = TrainingPlanConfigurator.class.getSimpleName();

    private View mLayout;
    private RelativeLayout mAddTrainingCategoryButton;
    private ViewPager mViewPager;
    private EditText mTitle;

    private TitlePageIndicator mPageIndicator;

    /**
     * Each category's list holds its exercises in order, followed by one BUTTON element at the
     * end; addExercise relies on that last slot. loadTraining replaces this list rather than
     * clearing it.
     */
    ArrayList<ExerciseCategory> mCategories = new ArrayList<ExerciseCategory>();
    /**
     * Exercises and sets collected in these lists are deleted by SaveAsyncTask before the plan is
     * stored.
     */
    ArrayList<TrainingExercise> mRemovedExercises = new ArrayList<TrainingExercise>();
    private ArrayList<TrainingExerciseSet> mRemovedExerciseSets = new ArrayList<TrainingExerciseSet>();

    private Training mPlan;

    private ExercisePagerAdapter mPageAdapter;
    private LinearLayout mTitleLabel;
    private DatabaseHelper mDatabaseHelper;
    private TrainingsManager mTrainingsManager;
    /**
     * Static, so it is shared by every instance of this fragment: a save click on any instance is
     * refused until onPostExecute clears the flag.
     */
    private static boolean saveInProgress = false;

    /**
     * Stores the plan under "plan" and the background URL under "AppMakerBase:backgroundUrl"; a
     * null plan makes onActivityCreated start a new USER plan.
     */
    public static TrainingPlanConfigurator newInstance(Training plan, String backgroundUrl){
        TrainingPlanConfigurator f = new TrainingPlanConfigurator();

        Bundle args = new Bundle();
        args.putParcelable("plan", plan);
        args.putString("AppMakerBase:backgroundUrl", backgroundUrl);

        f.setArguments(args);
        return f;
    }

    /**
     * Supplies one TrainingExercisesConfiguratorFragment per entry of mCategories, titled by that
     * category, and records each page it creates by position so that addExercise can refresh it.
     */
    private class ExercisePagerAdapter extends FragmentPagerAdapter{

        /**
         * Holds only pages that this adapter created through getItem; a position is missing until
         * its page is first built, so readers must check for null.
         */
        public SparseArray<TrainingExercisesConfiguratorFragment> fragments = new SparseArray<TrainingExercisesConfiguratorFragment>();

        public ExercisePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The indicator starts hidden in onCreateView and is shown once the first page is
            // built, that is, once at least one category exists.
            if(mPageIndicator.getVisibility() == View.GONE){
                mPageIndicator.setVisibility(View.VISIBLE);
            }

            // An earlier page stored for this position is replaced, so the map points at the most
            // recently created fragment for each position.
            fragments.remove(position);
            TrainingExercisesConfiguratorFragment fragment = TrainingExercisesConfiguratorFragment.newInstance(position, mBackgroundUrl);

            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mCategories.size();
        }

        public CharSequence getPageTitle(int position) {
            return mCategories.get(position).title;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager is created here, before any view exists, so it is ready by the time the save
        // task uses it.
        mDatabaseHelper = ((AppMakerApp) getActivity().getApplication()).getDbHelper();
        mTrainingsManager = new TrainingsManagerImpl(mDatabaseHelper);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_training_plan_configurator);

        setBackground(mLayout);

        mTitle = (EditText) mLayout.findViewById(R.id.title);
        mTitle.setBackgroundDrawable(BackgroundUtils.getEditTextBackground(getResources()));

        mTitleLabel = (LinearLayout)mLayout.findViewById(R.id.training_configurator_title_label);
        View trainingNameLabel = AppMakerViewBuilder.getTableItem(getLayoutInflater(), getString(R.string.training_configurator_training_name), null, 0);
        mTitleLabel.addView(trainingNameLabel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View titleBox = mLayout.findViewById(R.id.title_box);
        titleBox.setBackgroundDrawable(BackgroundUtils.getTableBackground(getResources()));

        int paddingTitleBox = getResources().getDimensionPixelSize(R.dimen.fragment_details_title_padding);
        titleBox.setPadding(paddingTitleBox, paddingTitleBox, paddingTitleBox, paddingTitleBox);

        mAddTrainingCategoryButton = (RelativeLayout)mLayout.findViewById(R.id.add_training_category_button);

        View item = AppMakerViewBuilder.getTableItem(getLayoutInflater(), getString(R.string.add_training_category), null, R.drawable.glyphicons_190_circle_plus);
        mAddTrainingCategoryButton.addView(item, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The dialog later finds this fragment by TAG, so adding a category only works when this
        // fragment was added under that tag.
        mAddTrainingCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewCategoryDialog dialog = new NewCategoryDialog();
                dialog.show(getSupportFragmentManager());
            }
        });

        mViewPager = (ViewPager) mLayout.findViewById(R.id.shows_pager);
        // The child fragment manager ties the page fragments' lifecycle to this fragment.
        mPageAdapter = new ExercisePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPageAdapter);

        mPageIndicator = (TitlePageIndicator) mLayout.findViewById(R.id.shows_indicator);
        mPageIndicator.setBackgroundColor(UI.COLORS.getCellCategoryBackground());
        mPageIndicator.setFooterColor(UI.COLORS.getCellCategoryLabel());
        mPageIndicator.setTextColor(UI.COLORS.getCellText());
        mPageIndicator.setSelectedColor(UI.COLORS.getCellCategoryLabel());
        mPageIndicator.setViewPager(mViewPager);
        mPageIndicator.setVisibility(View.GONE);

        return mLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each time the activity is created the plan is read from the arguments again, and
        // loadTraining rebuilds mCategories from it.
        mPlan = getArguments().getParcelable("plan");

        if(mPlan == null){
            mPlan = new Training(Training.Type.USER);
        }
        mTitle.setText(mPlan.getTitle());

        loadTraining();

        addRequiredMenuItem();
    }

    /**
     * Sorts a copy of the plan's exercises by sort order, then groups them by category title;
     * categories appear in the order of their first exercise after sorting. Example: sort orders
     * 1, 2, 3 with categories Legs, Arms, Legs give Legs [1, 3, button] and Arms [2, button]. The
     * plan's own list is not reordered.
     */
    private void loadTraining(){
        List<TrainingExercise> exercises = new ArrayList<TrainingExercise>(mPlan.getExercises());

        Collections.sort(exercises, new TrainingExcerciseComparator());

        //sort exercises to categories
        ExerciseCategory category;
        ExerciseElement element;
        mCategories = new ArrayList<ExerciseCategory>();

        for(TrainingExercise exercise: exercises){
            element = new ExerciseElement();
            element.type = ExerciseElement.CellType.EXERCISE;
            element.exercise = exercise;

            // The first exercise always opens a new category; each later one joins the category
            // with an equal title or opens a new one at the end.
            if(mCategories.isEmpty()){
                category = new ExerciseCategory();
                category.title = exercise.getCategory();
                category.excercises.add(element);

                mCategories.add(category);
            }else{
                category = null;
                for(ExerciseCategory cat:mCategories){
                    if(cat.title.equals(exercise.getCategory())){
                        category = cat;
                        break;
                    }
                }

                if(category == null){
                    category = new ExerciseCategory();
                    category.title = exercise.getCategory();
                    category.excercises.add(element);

                    mCategories.add(category);
                }else{
                    category.excercises.add(element);
                }
            }
        }

        // Each category gets its single BUTTON cell only after all exercises are placed, so the
        // button stays last.
        for(ExerciseCategory cat : mCategories){
            ExerciseElement addExerciseButtonElement = new ExerciseElement();
            addExerciseButtonElement.type = ExerciseElement.CellType.BUTTON;
            cat.excercises.add(addExerciseButtonElement);
        }

        // Tells the pager that the page count and titles may have changed.
        mPageAdapter.notifyDataSetChanged();
    }

    /**
     * Appends a category whose only cell is the button. The pager is not notified here, so the
     * caller must call notifyDataSetChanged, as NewCategoryDialog does.
     */
    private void addEmptyCategory(String name){
        ExerciseCategory category = new ExerciseCategory();
        category.title = name;
        category.excercises =  new ArrayList<ExerciseElement>();

        ExerciseElement addExerciseElement = new ExerciseElement();
        addExerciseElement.type = ExerciseElement.CellType.BUTTON;
        category.excercises.add(addExerciseElement);
        mCategories.add(category);
    }

    /**
     * Inserts the exercise just before the category's last cell, the button, and sets the
     * exercise's category to that category's title. Example: [A, B, button] becomes [A, B, new,
     * button]. categoryPosition must be a valid index, and the category must still hold its
     * button. The page's list is refreshed only if its fragment has already been created.
     */
    public void addExercise(TrainingExercise exercise, int categoryPosition){
        ExerciseElement element = new ExerciseElement();
        element.type = ExerciseElement.CellType.EXERCISE;
        element.exercise = exercise;
        element.exercise.setCategory(mCategories.get(categoryPosition).title);

        mCategories.get(categoryPosition).excercises.add(mCategories.get(categoryPosition).excercises.size() - 1, element);

        TrainingExercisesConfiguratorFragment fragment = mPageAdapter.fragments.get(categoryPosition);
        if(fragment != null){
            fragment.mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Orders exercises by ascending sort order using subtraction: sort orders 5 and 2 give 3, so
     * the exercise with order 2 comes first.
     */
    public static class TrainingExcerciseComparator implements Comparator<TrainingExercise>{

        @Override
        public int compare(TrainingExercise element, TrainingExercise element2) {
            return element.getSortOrder() - element2.getSortOrder();
        }
    }

    /**
     * Adds a save button to the activity's menu. While a save runs, its icon is swapped for a
     * progress view.
     */
    private void addRequiredMenuItem(){
        final View saveActionBarButton = getLayoutInflater().inflate(R.layout.action_bar_refresh_item);

        final ImageView icon = (ImageView) saveActionBarButton.findViewById(R.id.icon);
        final View progress = saveActionBarButton.findViewById(R.id.progress);

        icon.setImageResource(R.drawable.glyphicons_134_inbox_in);
        icon.setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
        icon.setBackgroundColor(UI.COLORS.getNavigationBackground());

        saveActionBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: a save already running is refused first, then an empty
                // title. StringUtils.isEmpty only rejects zero-length text, so a title made of
                // spaces passes.
                if (saveInProgress) {
                    Toast.makeText(getActivity(), "Saving already in progress", Toast.LENGTH_SHORT).show();
                }else if(StringUtils.isEmpty(mTitle.getText().toString())){
                    Toast.makeText(getActivity(), getString(R.string.tab_training_configurator_empty_name), Toast.LENGTH_SHORT).show();
                }else{
                    saveInProgress = true;
                    icon.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);

                    // The plan's exercise list is rebuilt from mCategories, so exercises are saved
                    // category by category in page order, with button cells skipped. Each exercise
                    // is pointed back at this plan, and the plan's id is cleared before it is
                    // handed to the save task.
                    mPlan.setName(mTitle.getText().toString());
                    mPlan.clearExercises();
                    mPlan.setId(null);

                    for(ExerciseCategory category : mCategories){
                        for(ExerciseElement element:category.excercises){
                            if(element.type == ExerciseElement.CellType.EXERCISE){
                                element.exercise.setTraining(mPlan);
                                mPlan.addExercise(element.exercise);
                            }
                        }
                    }

                    // The save runs off the main thread; saveInProgress stays true until
                    // onPostExecute runs.
                    new SaveAsyncTask().execute(mPlan);
                }

            }
        });

        ((BaseActivity)getActivity()).addMenuItem(saveActionBarButton, 2, R.string.global_save);
    }

    /**
     * Runs the deletions and the save on a background thread. It returns the id from saveTraining,
     * or null when no plan was passed.
     */
    private class SaveAsyncTask extends AsyncTask<Training, Void, Integer> {
        public SaveAsyncTask(){

        }

        @Override
        protected Integer doInBackground(Training... t) {
            Integer result = null;

            // Deletions happen before the save. Removed exercises are deleted only for USER plans,
            // while removed sets are deleted for any plan.
            if(mRemovedExercises.size() > 0 && mPlan.getType() == Training.Type.USER){
                mTrainingsManager.deleteExercises(mRemovedExercises);
            }
            if(mRemovedExerciseSets.size() > 0){
                mTrainingsManager.deleteExerciseSets(mRemovedExerciseSets);
            }

            if (t.length > 0) {
                Training plan = t[0];
                result = mTrainingsManager.saveTraining(plan);
            }

            return result;
        }

        @Override
        public void onPostExecute(Integer result) {
            saveInProgress = false;
            // saveInProgress is reset whatever the result. Only a non-null id with the fragment
            // still attached ends the screen: the result is a copy of the launching intent plus
            // "id", returned with RESULT_OK.
            if( result != null && getActivity() != null){
                Intent intent = new Intent(getActivity().getIntent());
                Log.d(TAG,"Result: " + result);
                intent.putExtra("id", result.intValue());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

    /**
     * A cell on a category page: BUTTON cells carry no exercise, while EXERCISE cells wrap one.
     */
    public static class ExerciseElement{
        public enum CellType{
            BUTTON, EXERCISE
        }

        TrainingExercise exercise;
        CellType type;
    }

    /**
     * Non-static, so each category keeps a reference to the configurator instance that created it.
     */
    public class ExerciseCategory{
        String title;
        List<ExerciseElement> excercises = new ArrayList<ExerciseElement>();
    }

    /**
     * Asks for a category name. On confirm with a non-empty name, it adds an empty category to the
     * configurator registered under TAG, refreshes the pager and hides the keyboard before
     * closing.
     */
    public static class NewCategoryDialog extends DialogFragment {
        private EditText mTitle;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View customView = getLayoutInflater().inflate(R.layout.dialog_add_category_view, null);

            mTitle =  (EditText)customView.findViewById(R.id.training_category_title);

            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_add_training_category_title)
                    .setView(customView)
                    .setPositiveButton(R.string.dialog_add_training_category_positive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // An empty name only shows a toast; dismiss is not called in this
                            // branch.
                            if(StringUtils.isEmpty(mTitle.getText().toString())){
                                Toast.makeText(getSupportActivity(), R.string.dialog_add_training_category_empty_title, Toast.LENGTH_SHORT).show();
                            }else{
                                // If no fragment with this tag is in the manager, this returns
                                // null and the next line throws.
                                TrainingPlanConfigurator fragment = (TrainingPlanConfigurator)getSupportFragmentManager().findFragmentByTag(TAG);

                                fragment.addEmptyCategory(mTitle.getText().toString());
                                fragment.mPageAdapter.notifyDataSetChanged();

                                // Both buttons hide the keyboard through the title field's window
                                // token before dismissing.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(mTitle.getWindowToken(), 0);
                                dialog.dismiss();
                            }
                        }
                    })
                    .setNegativeButton(R.string.dialog_add_training_category_negative, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mTitle.getWindowToken(), 0);
                            dialog.dismiss();
                        }
                    })
                    .setBlockDismiss(true)
                    .create();
        }
    }
}
