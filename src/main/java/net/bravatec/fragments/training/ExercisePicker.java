/*
 * Lists exercises from the local ORMLite database, either all of them or those of one category id.
 * Text typed into a SearchView filters the list. mExercises holds the loaded exercises, and
 * mFilteredExercises is the list the adapter displays. The filter clears and refills
 * mFilteredExercises in place so the adapter's reference stays valid. Tapping a row opens the
 * exercise detail activity for a result. The host must be an ExercisePickerActivity.
 */
package net.bravatec.fragments.training;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.widget.SearchView;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.activity.training.ExercisePickerActivity;
import net.bravatec.activity.training.ExercisePickerExerciseDetailActivity;
import net.bravatec.adapters.ListAdapter;
import net.bravatec.apis.training.Exercise;
import net.bravatec.apis.training.ExerciseCategory;
import net.bravatec.apis.training.TrainingExercise;
import net.bravatec.fragments.BaseFragment;
import net.bravatec.interace.DataProvider;
import net.bravatec.utils.db.DatabaseHelper;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;

/**
 * A fragment to pick an exercise from the db.
 */
public class ExercisePicker extends BaseFragment {

    //Adapter
    private ExercisePickerAdapter mAdapter;

    //Views
    private ListView mListView;
    private View mLoadingView;
    private View mLayout;

    //Data
    private List<DataProvider> mFilteredExercises;
    /**
     * The full loaded set that the search filters from.
     */
    private List<Exercise> mExercises;
    /**
     * Null selects every exercise, otherwise the category with this id.
     */
    private String mCategoryId;

    /**
     * Creates a new instance of the picker.
     * @param id The category id. If null all the exercises will be loaded.
     * @return Returns a instance of the picker fragment.
     */
    public static ExercisePicker newInstance(String id, String backgroundUrl){
        ExercisePicker f = new ExercisePicker();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("AppMakerBase:backgroundUrl", backgroundUrl);
        f.setArguments(args);
        return f;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_list, null);
        mCategoryId = getArguments().getString("id");
        // Assigned before setBackground so the inherited field is set when the background is
        // applied.
        mBackgroundUrl = getArguments().getString("AppMakerBase:backgroundUrl");
        setBackground(mLayout);
        mListView = (ListView) mLayout.findViewById(R.id.list);
        return mLayout;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here and handed to the adapter. From then on mFilteredExercises is only cleared
        // and refilled, never reassigned.
        mFilteredExercises = new ArrayList<>();
        mExercises = new ArrayList<>();

        mAdapter = new ExercisePickerAdapter((ExercisePickerActivity) getActivity(), ListAdapter.AdapterType.TITLE, getLayoutInflater(),
                mBitmapCache, mFilteredExercises, mBackgroundUrl, getSupportFragmentManager(), mCloudinary);
        mListView.setAdapter(mAdapter);
        // Looked up before loadExercises runs, because loadExercises toggles this view.
        mLoadingView = mLayout.findViewById(R.id.empty);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            /**
             * {@inheritDoc} In this case it opens the {@link ExercisePickerExerciseDetailActivity} to enter the details of the exercise.
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list shows the filtered exercises
                Exercise ex = (Exercise) mFilteredExercises.get(position);
                // Wraps the picked Exercise in a new TrainingExercise with no sets. The cast holds
                // because only Exercise objects are added to the filtered list.
                TrainingExercise exercise = new TrainingExercise();
                exercise.setExercise(ex);

                Intent intent = new Intent(getActivity(), ExercisePickerExerciseDetailActivity.class);
                intent.putExtra("ExercisePickerExerciseDetailActivity:ExerciseDetail", exercise);
                intent.putExtra("AppMakerBase:backgroundUrl", mBackgroundUrl);
                // Passes along the picker activity's current category position.
                intent.putExtra("Exercises:categoryNumber", ((ExercisePickerActivity)getActivity()).mCategoryPosition);
                startActivityForResult(intent, ExercisePickerActivity.EXERCISE_DETAILS);
            }
        });

        loadExercises(null);
    }

    /**
     * Shows the loading view, reloads the lists from the database and hides the loading view again
     * in the finally block. On SQLException the message is logged and the lists keep whatever was
     * loaded before the failure.
     */
    private void loadExercises(String filter){
        mLoadingView.setVisibility(View.VISIBLE);

        DatabaseHelper helper = ((AppMakerApp)getActivity().getApplication()).getDbHelper();
        try {
            Dao<ExerciseCategory, Integer> categoryDao = helper.getExerciseCategoryDao();
            mExercises.clear();
            //Load all exercises
            if (mCategoryId == null){
                Dao<Exercise, Integer> dao = helper.getExerciseDao();
                // Replaces mExercises with the query result. mFilteredExercises is appended to,
                // not cleared, here.
                mExercises = dao.queryForAll();
                mFilteredExercises.addAll(mExercises);
            }else{
                //Load category exercises
                List<ExerciseCategory> dbCategories = categoryDao.queryForEq("id", mCategoryId);
                if (dbCategories != null && dbCategories.size() > 0){
                    ExerciseCategory category = dbCategories.get(0);
                    ((BaseActivity)getActivity()).setActionbarTitle(category.getTitle());
                    mExercises.addAll(category.getExercises());
                    mFilteredExercises.addAll(mExercises);
                }
            }

            // Lets the adapter show the refilled filtered list.
            mAdapter.notifyDataSetChanged();
        } catch (SQLException e) {
            Log.e("AppMaker", e.getLocalizedMessage());
        }finally {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches a listener to the search field. Returning false on submit leaves SearchView to its
     * default handling. Returning true on text change marks the change as handled.
     */
    public void setSearchView(SearchView searchview){
        searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //Clear old filter
                mFilteredExercises.clear();

                // A name matches by case-insensitive prefix, and a description matches by
                // case-sensitive substring. For example, "pu" keeps "Push-up" by its name. Empty
                // text keeps every exercise, since every name starts with "".
                for (Exercise exercise : mExercises){
                    if(exercise.getName().toLowerCase().startsWith(newText.toLowerCase()))
                        mFilteredExercises.add(exercise);
                    else if (exercise.getDescription().contains(newText))
                        mFilteredExercises.add(exercise);
                }

                mAdapter.notifyDataSetChanged();

                return true;
            }
        });
    }
}
