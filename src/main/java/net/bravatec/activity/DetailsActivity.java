/*
 * Hosts a detail screen for a location, show or training plan, chosen by a type name in the
 * intent. onCreate builds the matching content fragment, and for locations and shows also a social
 * bar fragment. On first creation it adds them under fixed tags. IncomingHandler handles
 * connection errors and notifications itself, then uses those tags to pass every message to
 * whichever fragment implements MessageListener. A configurator result replaces the content with a
 * new TrainingDetails.
 */
package net.bravatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Locale;

import net.bravatec.R;
import net.bravatec.apis.Location;
import net.bravatec.apis.Show;
import net.bravatec.apis.Tab;
import net.bravatec.apis.training.TrainingExercise;
import net.bravatec.constants.AppData;
import net.bravatec.fragments.SocialBarFragment;
import net.bravatec.fragments.location.LocationDetails;
import net.bravatec.fragments.show.ShowDetails;
import net.bravatec.fragments.training.ExerciseDetails;
import net.bravatec.fragments.training.TrainingDetails;
import net.bravatec.interace.MessageListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.Log;

import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Toast;

public class DetailsActivity extends BaseActivity {
	private static final String TAG = "AppMaker:Details";
	/**
	 * The type extra is resolved by Tab.TabType.parseName. The object extra is cast to the class
	 * that type expects, while training plans read id or exercise and addButton extras instead.
	 */
	public static String INTENT_DETAILS_TITLE = "AppMaker:Details:Title";
	public static String INTENT_DETAILS_TYPE = "AppMaker:Details:Type";
	public static String INTENT_DETAILS_OBJECT = "AppMaker:Details:Object";

	/**
	 * These tags are used both when adding fragments and when IncomingHandler looks them up, so
	 * both sides must keep the same strings.
	 */
	private static String FRAGMENT_CONTENT_TAG = "AppMaker:Content";
	private static String FRAGMENT_SOCIALBAR_TAG = "AppMaker:SocialBar";

	private Tab.TabType objectType;
	private Parcelable object;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		finishIfEmptyUiConst();
		setBackground(findViewById(R.id.main_layout));
		String name = getIntent().getStringExtra(INTENT_DETAILS_TYPE);
		objectType = Tab.TabType.parseName(name);
		object = getIntent().getParcelableExtra(INTENT_DETAILS_OBJECT);
		Fragment details = null;
		SocialBarFragment socialBar = null;
		// For LOCATION and SHOW the object extra must be of that class, or the cast throws
		// ClassCastException.
		switch (objectType) {
		case LOCATION:
			Location location = (Location) object;
			setActionbarTitle(location.getName());
			details = LocationDetails.newInstance((Location) object,
					backgroundUrl);
			socialBar = SocialBarFragment.newInstance(
					location.getId(),
					objectType.name().toLowerCase(Locale.getDefault()),
					location.getName(), location.getAddress(), backgroundUrl);
			break;
		case SHOW:
			Show show = (Show) object;
			setActionbarTitle(show.getName());
			details = ShowDetails.newInstance((Show) object);
			socialBar = SocialBarFragment.newInstance(show.getId(), objectType
					.name().toLowerCase(Locale.getDefault()), "",
					show.getName(), show.getTime(), backgroundUrl);
			break;
		case TRAININGPLAN:
			// An id extra takes precedence over an exercise extra, and training plans get no
			// social bar.
			if (getIntent().hasExtra("id")) {
				int id = getIntent().getIntExtra("id", 0);
				details = TrainingDetails.newInstance(id, backgroundUrl);
			} else if (getIntent().hasExtra("exercise")) {
				details = ExerciseDetails.newInstance(
						(TrainingExercise) getIntent().getParcelableExtra(
								"exercise"), getIntent().getBooleanExtra(
								"addButton", false), backgroundUrl);
			}
			break;
		default:
			break;
		}

		// the fragments restored with the activity are there already
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.content, details, FRAGMENT_CONTENT_TAG);
			// Only locations and shows create a social bar, so it is added conditionally.
			if (socialBar != null)
				ft.add(R.id.social_bar, socialBar, FRAGMENT_SOCIALBAR_TAG);
			ft.commit();
		}

		setHandler(new IncomingHandler(this));
	}

	public void hideSocialBar() {
		// GONE removes the social bar from layout, so it takes no space.
		findViewById(R.id.social_bar).setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK answer to the TrainingDetails configurator request is handled, and the
		// returned id defaults to 0. The new fragment replaces the content under the same tag, so
		// IncomingHandler still finds it.
		if (requestCode == TrainingDetails.TRAINING_CONFIGURATOR && resultCode == RESULT_OK) {
			int id = data.getIntExtra("id", 0);
			Log.d(TAG, "Receive " + id);
			clearActionBar();
			TrainingDetails details = TrainingDetails
					.newInstance(id,backgroundUrl);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.content, details, FRAGMENT_CONTENT_TAG);
			ft.commit();
		}
	}

	/**
	 * Holds the activity weakly and drops messages once it is collected. Each message, including
	 * the two handled here, is then offered to both tagged fragments.
	 */
	private static class IncomingHandler extends Handler {
		WeakReference<DetailsActivity> activity;

		public IncomingHandler(DetailsActivity activity) {
			this.activity = new WeakReference<DetailsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DetailsActivity activity = this.activity.get();
			if (activity != null) {
				Log.d(TAG, "Receive message: " + msg.what);
				switch (msg.what) {
				case ServiceLayer.MSG_CONNECTION_ERROR:
					Toast.makeText(activity, R.string.error_internet_connection,
							Toast.LENGTH_SHORT).show();
					break;
				case ServiceLayer.MSG_NOTIFICATION:
					net.bravatec.apis.Message message = (net.bravatec.apis.Message) msg.obj;
					activity.showAlert(AppData.TITLE, message);
					break;
				}

				// Send message to content fragment
				Fragment fragment = (Fragment) activity
						.getSupportFragmentManager().findFragmentByTag(
								FRAGMENT_CONTENT_TAG);
				// A missing fragment, or one not implementing MessageListener, is only logged, and
				// the message goes nowhere.
				if (fragment != null) {
					if (fragment instanceof MessageListener) {
						((MessageListener) fragment).onReceiveMessage(msg.what,
								msg.obj);
					} else {
						Log.d(TAG,
								"Content fragment doesn't implement MessageListener");
					}
				} else {
					Log.d(TAG, "Activity doesn't attach content fragment");
				}

				// Send message to social bar fragment
				Fragment socialBar = (Fragment) activity
						.getSupportFragmentManager().findFragmentByTag(
								FRAGMENT_SOCIALBAR_TAG);
				if (socialBar != null) {
					if (socialBar instanceof MessageListener) {
						((MessageListener) socialBar).onReceiveMessage(
								msg.what, msg.obj);
					} else {
						Log.d(TAG,
								"Social bar fragment doesn't implement MessageListener");
					}
				} else {
					Log.d(TAG, "Activity doesn't attach social bar fragment");
				}
			}
		}

	}
}
