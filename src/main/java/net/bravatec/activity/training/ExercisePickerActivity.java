/*
 * Lets the user pick an exercise. The intent decides which screen appears first: with a
 * TrainingExercise under SHOW_DETAILS_EXERCISE_PICKER, the exercise detail fragment is shown,
 * otherwise the category list. Both fragments are placed in R.id.content under the tag "content",
 * which IncomingHandler uses to find the current fragment and forward service messages to it. A
 * search view in the action bar is cleared and collapsed before back navigation. A RESULT_OK from
 * a child started with EXERCISE_DETAILS is passed up unchanged and closes this activity, so a pick
 * travels back through the whole chain.
 */
package net.bravatec.activity.training;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.widget.SearchView;

import java.lang.ref.WeakReference;

import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.apis.training.TrainingExercise;
import net.bravatec.constants.AppData;
import net.bravatec.fragments.training.ExercisePickerCategory;
import net.bravatec.fragments.training.ExercisePickerExerciseDetail;
import net.bravatec.interace.MessageListener;
import net.bravatec.services.ServiceLayer;

import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Toast;

public class ExercisePickerActivity extends BaseActivity {

    /**
     * Intent extra holding a TrainingExercise. When present, the picker opens straight on that
     * exercise's details.
     */
    public final static String SHOW_DETAILS_EXERCISE_PICKER = "ExercisePickerActivity:ShowOnlyDetails";
    /**
     * Request code for child activities. Their RESULT_OK is forwarded to this activity's caller.
     */
    public final static int EXERCISE_DETAILS = 2345;
    private SearchView mSearch;
    /**
     * Category index from the intent, 0 when the extra is absent. Public so hosted fragments can
     * read it.
     */
    public int mCategoryPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_picker);
        setBackground(findViewById(R.id.content));

        // getExtras() must not be null here, so the activity has to be started with at least one
        // extra.
        mCategoryPosition = getIntent().getExtras().getInt("Exercises:categoryNumber");
        setActionbarTitle(getString(R.string.training_plan_exercise_picker_title));

        // If there is a value stored, show the exercise detail
        TrainingExercise exercise = getIntent().getParcelableExtra(SHOW_DETAILS_EXERCISE_PICKER);
        if (exercise != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // replace, not add, so only one fragment occupies the container. Both branches use the
            // tag "content", which the handler relies on.
            fragmentTransaction.replace(R.id.content, ExercisePickerExerciseDetail.newInstance(exercise, backgroundUrl), "content");
            fragmentTransaction.commit();
        } else {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content, ExercisePickerCategory.newInstance(backgroundUrl), "content");
            fragmentTransaction.commit();
        }

        setHandler(new IncomingHandler(this));
        addRequiredMenuItem();
    }

    /**
     * Add search item to the action bar menu
     */
    private void addRequiredMenuItem() {
        // A new SearchView is created each time the menu item is added. It is kept so
        // hideSearchMenuItem can reset it.
        mSearch = new SearchView(this);
        addSearchItem(mSearch, backgroundUrl);
    }

    /**
     * Close a search bar programmatic
     */
    protected void hideSearchMenuItem() {
        if (mSearch != null) {
            // Clears the query without submitting it (false), then collapses the view to its icon.
            mSearch.setQuery("", false);
            mSearch.setIconified(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == EXERCISE_DETAILS && resultCode == RESULT_OK) {
            // Passes the child's data intent on as-is, so the original caller gets the selected
            // exercise.
            setResult(RESULT_OK, data);
            finish(); // close parent activities
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        // The search view is collapsed first, so the default back handling never runs with a
        // search still open.
        hideSearchMenuItem();

        super.onBackPressed();
    }

    /**
     * Receive android system response
     */
    private static class IncomingHandler extends Handler {
        /**
         * Weak reference, so queued messages don't keep a finished activity alive.
         */
        WeakReference<ExercisePickerActivity> activity;

        public IncomingHandler(ExercisePickerActivity activity) {
            this.activity = new WeakReference<ExercisePickerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ExercisePickerActivity activity = this.activity.get();

            if(activity != null) {
                switch (msg.what) {
                    case ServiceLayer.MSG_CONNECTION_ERROR:
                        Toast.makeText(activity, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
                        break;
                    case ServiceLayer.MSG_NOTIFICATION:
                        net.bravatec.apis.Message notificationMessage = (net.bravatec.apis.Message) msg.obj;
                        activity.showAlert(AppData.TITLE, notificationMessage);
                        break;
                }

                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // Looked up by tag, so whichever fragment is currently in the container gets the
                // message, including codes already handled above. Fragments that don't implement
                // MessageListener are skipped silently.
                Fragment mContentFragment = (Fragment) fragmentManager.findFragmentByTag("content");
                if (mContentFragment != null && mContentFragment instanceof MessageListener) {
                    ((MessageListener)mContentFragment).onReceiveMessage(msg.what, msg.obj);
                }
            }
        }
    }
}
