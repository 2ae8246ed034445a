/*
 * Hosts the training plan configurator screen and passes back exercises picked on another screen.
 * onCreate reads the "plan" extra and places a new configurator fragment, built from it and the
 * inherited backgroundUrl, into the content container under the fragment's TAG. onActivityResult
 * later finds that fragment by the same tag and adds the returned exercise to it. This happens
 * only for results with request code PICK_EXERCISE and RESULT_OK.
 */
package net.bravatec.activity.training;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.apis.training.Training;
import net.bravatec.apis.training.TrainingExercise;
import net.bravatec.fragments.training.TrainingPlanConfigurator;

public class TrainingPlanConfiguratorActivity extends BaseActivity {
	/**
	 * Request code that onActivityResult matches; a picker must be started with this value for its
	 * result to reach the fragment.
	 */
	public final static int PICK_EXERCISE = 2502;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training_plan_configurator);
		setBackground(findViewById(R.id.content));
		setActionbarTitle(getString(R.string.training_plan_configurator_title));
		final Training training = getIntent().getParcelableExtra("plan");
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace() swaps out whatever is in the content container, and the TAG set here is the
		// key onActivityResult uses to find this fragment again.
		transaction.replace(R.id.content, TrainingPlanConfigurator.newInstance(training, backgroundUrl), TrainingPlanConfigurator.TAG);
		transaction.commit();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_EXERCISE) {
			if(resultCode == RESULT_OK){
				TrainingExercise exercise = data.getParcelableExtra("exercise"); 
				// If the picker sent no category number, the exercise goes to category position 0.
				int categoryPosition = data.getIntExtra("Exercises:categoryNumber", 0);
				TrainingPlanConfigurator fragment =  (TrainingPlanConfigurator)getSupportFragmentManager().findFragmentByTag(TrainingPlanConfigurator.TAG);
				fragment.addExercise(exercise,categoryPosition);
			}
		}
	}
}
