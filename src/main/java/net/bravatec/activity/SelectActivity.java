/*
 * Entry screen that links the app to a user by scanning a QR code. If a UserId is already stored
 * in preferences, it skips straight to SplashScreen. Otherwise a scan result is split into user
 * hash and optional API host, the host is stored, and MSG_SELECT_HASHTAG is sent. The reply stores
 * the user id, and when the user has an icon it is downloaded to Graphics/icon.png before the
 * splash screen starts. A progress dialog covers the scan and the steps after it.
 */
package net.bravatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.lang.ref.WeakReference;

import net.bravatec.R;
import net.bravatec.apis.User;
import net.bravatec.constants.AppData;
import net.bravatec.services.ServiceLayer;
import net.bravatec.services.UrlGenerator;
import net.bravatec.utils.Downloader;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.Toast;

/**
 * Screen for scanning the QR code with the APP Maker hash.
 */
public class SelectActivity extends BaseActivity {
	private final String TAG = "AppMaker:Select";

	// Hash with API endpoint scheme is: UserId@ApiEndpoint
	private final String HASH_API_PATTERN = "(.*)\\@((.*)\\.(.*)\\.(.*))";
	private final String HASH_DELIMITER = "@";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionbarTitle(AppData.TITLE);
		setContentView(R.layout.activity_select);

		findViewById(R.id.select_btn_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays up until the scan is cancelled, the icon download finishes, or
				// the no-icon path starts the splash screen.
				showProgressDialog(R.string.progress_loading);
				// ZXING scanner Intent
				Intent intent = new Intent("com.google.zxing.client.android.SCANCODE");
				// Restricts the scan intent to a scanner inside this app's own package.
				intent.setPackage(getPackageName());
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");

				startActivityForResult(intent, 0);
			}
		});

		setHandler(new IncomingHandler(this));

		// If the user ID is saved in preferences, skip Select activity.
		SharedPreferences preferences = getSharedPreferences("Preferences", MODE_PRIVATE);
		String userId = preferences.getString("UserId", "");
		String api = preferences.getString("Api", "");

		// With a stored user id the scan is skipped: the id and any stored API go into AppData,
		// the splash screen starts, and this activity finishes.
		if (!StringUtils.isEmpty(userId)) {
			AppData.USER_ID = preferences.getString("UserId", "");
			if (!StringUtils.isEmpty(api))
				AppData.API = api;
			startSplashscreen();
			finish();
		}
	}

	private void startSplashscreen() {
		Intent intent = new Intent(this, SplashScreen.class);
		startActivity(intent);
	}

	/**
	 * Handle ZXING scanner Intent result
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 0 matches the startActivityForResult call in the scan button handler.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String hashTag = intent.getStringExtra("SCAN_RESULT");
				String userHash = hashTag;
				SharedPreferences.Editor preferenceEditor = getSharedPreferences("Preferences", MODE_PRIVATE).edit();
				// Only hashes matching the pattern are split; the part after @ is turned into the
				// API endpoint, which is saved and used at once.
				if (hashTag.matches(HASH_API_PATTERN)) {
					String[] hashApiStr = hashTag.split(HASH_DELIMITER);
					Log.d(TAG, "API endpoint hash pattern");

					if (hashApiStr.length > 0) {
						userHash = hashApiStr[0];
						String apiUrl = UrlGenerator.getApiEndpointHostUrl(hashApiStr[1]);

						preferenceEditor.putString("Api", apiUrl).commit();
						AppData.API = apiUrl;
					} else {
						Log.d(TAG, "Wrong API endpoint hash pattern");
					}
				} else {
					Log.d(TAG, "Hash is standard hash");
				}

				// Sends either the part before @ or, for a standard hash, the whole scanned text.
				sendApiRequest(ServiceLayer.MSG_SELECT_HASHTAG, userHash);
			} else if (resultCode == RESULT_CANCELED) {
				hideProgressDialog();
			}
		}

	}

	/**
	 * Downloads the icon to the external Graphics/icon.png; on success it starts the splash screen
	 * and finishes, on failure it shows a toast and stays on this screen, and in both cases it
	 * hides the dialog.
	 */
	private void downloadIcon(String url) {
		Downloader downloader = new Downloader() {

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					startSplashscreen();
					SelectActivity.this.finish();
				} else {
					Toast.makeText(SelectActivity.this, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
				}
				hideProgressDialog();
			}
		};

		File graphicDirectory = getExternalFilesDir("Graphics");
		// Creates the Graphics directory so the downloader has somewhere to write the file.
		graphicDirectory.mkdirs();
		File icon = new File(graphicDirectory, "icon.png");
		downloader.execute(url, icon.getAbsolutePath());
	}

	/**
	 * Holds the activity through a WeakReference so pending messages do not keep it alive;
	 * messages that arrive after it is collected are dropped.
	 */
	private static class IncomingHandler extends Handler {

		WeakReference<SelectActivity> activity;

		public IncomingHandler(SelectActivity activity) {
			this.activity = new WeakReference<SelectActivity>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			final SelectActivity selectActivity = activity.get();
			if (selectActivity != null) {
				switch (msg.what) {
				case ServiceLayer.MSG_SELECT_HASHTAG: {
					SharedPreferences.Editor preferenceEditor = selectActivity.getSharedPreferences("Preferences", MODE_PRIVATE)
							.edit();
					final User user = (User) msg.obj;
					// Storing the id means the next launch skips the scan in onCreate.
					preferenceEditor.putString("UserId", user.getUserId()).commit();
					AppData.USER_ID = user.getUserId();
					Downloader downloader = new Downloader() {

					@Override
					protected void onPostExecute(Boolean result) {
						if (result) {
							selectActivity.downloadIcon(user.getIcon());
						} else {
							Toast.makeText(selectActivity, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
							selectActivity.hideProgressDialog();
						}
					}

				};
					File graphicDirectory = selectActivity.getExternalFilesDir("Graphics");
					graphicDirectory.mkdirs();

					// download icon and start Splashscreen
					if (!StringUtils.isEmpty(user.getIcon())) {
						selectActivity.downloadIcon(user.getIcon());
					} else {
						selectActivity.hideProgressDialog();
						selectActivity.startSplashscreen();
						selectActivity.finish();
					}
				}
				// The MSG_SELECT_HASHTAG case has no break of its own and ends here.
				default:
					break;
				}
			}
		}
	}
}
