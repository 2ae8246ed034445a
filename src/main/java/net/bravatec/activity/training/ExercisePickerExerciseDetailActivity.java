/*
 * Shows the details of one TrainingExercise passed in the intent, in R.id.content under the tag
 * "content". IncomingHandler shows a toast on connection errors and an alert for notifications,
 * then forwards every message to the content fragment if it implements MessageListener.
 */
package net.bravatec.activity.training;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.lang.ref.WeakReference;

import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.apis.training.TrainingExercise;
import net.bravatec.constants.AppData;
import net.bravatec.fragments.training.ExercisePickerExerciseDetail;
import net.bravatec.interace.MessageListener;
import net.bravatec.services.ServiceLayer;

import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Toast;

public class ExercisePickerExerciseDetailActivity extends BaseActivity {

    /**
     * Intent extra holding the TrainingExercise to display.
     */
    public final static String SHOW_DETAILS_EXERCISE_PICKER = "ExercisePickerExerciseDetailActivity:ExerciseDetail";
    /**
     * Category index from the intent, 0 when absent. Public so hosted fragments can read it.
     */
    public int mCategoryPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_picker);
        setBackground(findViewById(R.id.content));

        // getExtras() must be non-null, so the activity must be started with extras.
        mCategoryPosition = getIntent().getExtras().getInt("Exercises:categoryNumber");
        // Null when the extra is missing; it is passed to the fragment unchanged.
        TrainingExercise exercise = getIntent().getParcelableExtra(SHOW_DETAILS_EXERCISE_PICKER);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace is used and no saved-state check is made, so a recreated activity builds a fresh
        // detail fragment. The tag "content" is what the handler searches for.
        fragmentTransaction.replace(R.id.content, ExercisePickerExerciseDetail.newInstance(exercise, backgroundUrl), "content");
        fragmentTransaction.commit();

        // Registered after the fragment transaction is committed; the handler looks the fragment
        // up by tag at message time.
        setHandler(new IncomingHandler(this));
    }

    /**
     * Receive android system response
     */
    private static class IncomingHandler extends Handler {
        /**
         * Weak reference, so pending messages don't keep a destroyed activity alive.
         */
        WeakReference<ExercisePickerExerciseDetailActivity> activity;

        public IncomingHandler(ExercisePickerExerciseDetailActivity activity) {
            this.activity = new WeakReference<ExercisePickerExerciseDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ExercisePickerExerciseDetailActivity activity = this.activity.get();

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

                // Every message, including codes handled above, reaches the content fragment when
                // it implements MessageListener.
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                Fragment mContentFragment = (Fragment) fragmentManager.findFragmentByTag("content");
                if (mContentFragment != null && mContentFragment instanceof MessageListener) {
                    ((MessageListener)mContentFragment).onReceiveMessage(msg.what, msg.obj);
                }
            }
        }
    }
}
