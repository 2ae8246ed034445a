/*
 * Base screen for the app's activities. It builds the custom action bar with a title, an icon and
 * added items, keeps a background image URL across recreation, and wraps a local favorites and
 * coupons database that each accessor opens on demand. When a user id is stored, shaking the
 * device asks whether to switch. The answer passes between activities through a "Shake" preference
 * that finishIfShake checks from onStart. Sensor listening follows onResume and onPause, and
 * service requests go through the inherited sendApiRequest.
 */
package net.bravatec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gcm.GCMRegistrar;

import java.lang.reflect.Field;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.apis.Coupon;
import net.bravatec.constants.AppData;
import net.bravatec.constants.UI;
import net.bravatec.fragments.training.ExercisePicker;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.AppMakerDB;
import net.bravatec.utils.Log;
import net.bravatec.utils.ShakeListener;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

public class BaseActivity extends FacebookLayer {

    private static final String TAG = "AppMakerBase";

    public static final String BACKGROUND_URL = "AppMakerBase:backgroundUrl";

    /**
     * Image key for setBackground. It is read from saved state first, else from the launching
     * intent's extras, and is written back in onSaveInstanceState.
     */
    protected String backgroundUrl;

    protected BitmapCache mBitmapCache;

    private ShakeListener mSensorListener;
    private SensorManager mSensorManager;

    /**
     * title, icon and actionBar all point into the custom action bar view, so they stay null until
     * onCreate has installed that view.
     */
    private TextView title;
    private ImageView icon;
    private LinearLayout actionBar;

    private AppMakerDB db;

    private View refreshItem;
    /**
     * True from a refresh click until refreshActionBarIcons runs; while it is set, further clicks
     * on the refresh item do nothing.
     */
    private boolean refreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setLogo(R.drawable.ic_account);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The custom view must be installed here, because the lookups of actionBar, title and icon
        // below read it back.
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);
        getSupportActionBar().getCustomView().setBackgroundColor(UI.COLORS.getNavigationBackground());

        actionBar = (LinearLayout)getSupportActionBar().getCustomView();
        title = ((TextView) actionBar.findViewById(R.id.actionbar_title));
        title.setTextColor(UI.COLORS.getNavigationLabel());
        icon = ((ImageView) actionBar.findViewById(R.id.actionbar_icon));
        icon.setImageResource(R.drawable.ic_launcher);

        // AppData must be initialised before its TITLE is read on the next line.
        AppData.initData(this);
        title.setText(AppData.TITLE);

        db = new AppMakerDB(this);

        // Shake detection is switched on only when a non-empty UserId is stored. Otherwise
        // mSensorManager stays null and onResume and onPause skip the sensor.
        if (!StringUtils.isEmpty(getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("UserId", ""))) {
	        enableShake();	        
        }
        
        // Saved state wins over intent extras, so a recreated screen keeps its own URL. With
        // neither, backgroundUrl stays null and setBackground uses the plain colour.
        if (savedInstanceState != null) {
        	backgroundUrl = savedInstanceState.getString(BACKGROUND_URL);
        }else if (getIntent() != null && getIntent().getExtras() != null) {
    		backgroundUrl = getIntent().getExtras().getString(BACKGROUND_URL);
    	}
        
        mBitmapCache = ((AppMakerApp) getApplication()).getBitmapCache();

    }
    
    /**
     * Only creates the listener; it receives accelerometer events once onResume registers it.
     */
    private void enableShake() {
    	mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    	mSensorListener = new ShakeListener();
    	mSensorListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {
				showChooseDialog(getString(R.string.shake_title), getString(R.string.shake_message),
						getString(R.string.shake_positive), getString(R.string.shake_negative),
						new DialogActivity.OnDialogClickListener() {
					
							@Override
							public void ok() {
								SharedPreferences.Editor editor = getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
								// On the main content screen, confirming opens SelectActivity,
								// wipes every stored preference and the app's database helper,
								// then closes. On any other screen it only sets the Shake flag and
								// closes, so each BaseActivity that next reaches onStart finishes
								// too, until a MainContentActivity does the wipe.
								if (BaseActivity.this instanceof MainContentActivity) {
									startSelectActivity();
									editor.clear().commit();
									((AppMakerApp) getApplication()).getDbHelper().clear();
									finish();
								} else {
		                            editor.putBoolean("Shake", true).commit();
									finish();
								}
							}
							
							@Override
							public void cancel() {};
						});
				
			}
		});
    	
    }

    public void setActionbarTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Adds a labelled refresh button at index 2 of the action bar. A click asks
     * MainContentActivity to reload its data and swaps the icon for a progress view; on other
     * screens only the swap happens. refreshActionBarIcons has to be called when loading ends, or
     * the button stays inactive.
     */
    public void addRefreshItem() {
        refreshItem = getLayoutInflater().inflate(R.layout.action_bar_refresh_item);
        final ImageView icon = (ImageView)refreshItem.findViewById(R.id.icon);
        final View progress = refreshItem.findViewById(R.id.progress);
        icon.setImageResource(R.drawable.ic_refresh);
        icon.setBackgroundColor(UI.COLORS.getNavigationBackground());
        icon.setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
        refreshItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!refreshing) {
                    if (BaseActivity.this instanceof MainContentActivity) {
                        ((MainContentActivity)BaseActivity.this).refreshData();
                    }
                    icon.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    refreshing = true;
                }
            }
        });
        addMenuItem(refreshItem, 2, R.string.refresh);
    }

    public void refreshActionBarIcons(){
        // Calls made while no refresh is pending change nothing.
        if (refreshItem != null && refreshing){
            ImageView icon = (ImageView)refreshItem.findViewById(R.id.icon);
            icon.setVisibility(View.VISIBLE);
            refreshItem.findViewById(R.id.progress).setVisibility(View.GONE);
            refreshing = false;
        }
    }

    public void addMenuItem(View item, int position) {
        // Every item gets the same fixed size, actionbar_item_width by actionbar_height, at the
        // given child index.
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.actionbar_item_width),
                getResources().getDimensionPixelSize(R.dimen.actionbar_height));
        actionBar.addView(item, position, params);
    }

    /** Adds an item that shows by its image alone, with a word under the image. */
    public void addMenuItem(View item, int position, int word) {
        // The item fills the height the label leaves free (height 0, weight 1), while the label
        // keeps its natural height. The wrapper then gets the fixed item size.
        LinearLayout labelled = new LinearLayout(this);
        labelled.setOrientation(LinearLayout.VERTICAL);
        labelled.addView(item, new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        TextView label = new TextView(this);
        label.setText(word);
        label.setTextColor(UI.COLORS.getNavigationLabel());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        labelled.addView(label);
        addMenuItem(labelled, position);
    }

    public void removeMenuItem(View item) {
        // A labelled item sits inside a wrapper, so when the item's parent isn't the action bar
        // itself, the wrapper is removed instead.
        actionBar.removeView(item.getParent() == actionBar ? item : (View) item.getParent());
    }

    public void addSearchItem(final SearchView item, final String backgroundUrl) {
        ((android.widget.TextView) item.findViewById(R.id.abs__search_src_text)).setTextColor(UI.COLORS.getNavigationLabel());
        item.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                title.setVisibility(View.VISIBLE);
                icon.setVisibility(View.VISIBLE);
                // Undoes the replace made when the search opened, bringing back the previous
                // content.
                getSupportFragmentManager().popBackStack();
                // Returning false lets the SearchView carry out its own close handling as well.
                return false;
            }
        });
        item.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);

                // Opening the search swaps R.id.content for an ExercisePicker and records it on
                // the back stack under "search", which onClose pops.
                ExercisePicker searchPicker = ExercisePicker.newInstance(null, backgroundUrl);
                searchPicker.setSearchView(item);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content, searchPicker, "search");
                transaction.addToBackStack("search");
                transaction.commit();
            }
        });
        int padding = getResources().getDimensionPixelSize(R.dimen.actionbar_item_padding);
        item.setPadding(0, 0, padding, 0);
        // Index 2 puts the search view right after the first two children, the same two that
        // clearActionBar keeps.
        actionBar.addView(item, 2);
    }

    public void showActionBarTitleAndIcon(){
        title.setVisibility(View.VISIBLE);
        icon.setVisibility(View.VISIBLE);
    }

    public void addSearchItemCommunity(final SearchView item, final String backgroundUrl) {
        ((android.widget.TextView) item.findViewById(R.id.abs__search_src_text)).setTextColor(UI.COLORS.getNavigationLabel());
        // Unlike addSearchItem, this only hides title and icon and sets no close listener;
        // showActionBarTitleAndIcon is what brings them back.
        item.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);
            }
        });
        int padding = getResources().getDimensionPixelSize(R.dimen.actionbar_item_padding);
        item.setPadding(0, 0, padding, 0);
        actionBar.addView(item, 2);
    }

    public void clearActionBar() {
        int count = actionBar.getChildCount();
        // Walks down from the last child so that removals don't shift the indices still to visit,
        // and the first two children always stay. With 5 children, indices 4, 3 and 2 go and 2
        // remain; with 2 or fewer, nothing is removed.
        for (int i = count - 1; i > 1; i--) {
            actionBar.removeViewAt(i);
        }
    }

    /**
     * Returns true after finishing when UI.INIT is false, so a caller can stop its own setup at
     * once.
     */
    protected boolean finishIfEmptyUiConst() {
    	boolean emptyUi = false;
    	if (!UI.INIT) {
    		emptyUi = true;
    		finish();
    	}
    	
    	return emptyUi;
    }
    
    protected void finishIfShake() {
        SharedPreferences prefs = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // On the main screen the flag is consumed, because clearing all preferences also removes
        // Shake. Elsewhere the flag stays set, so the next screen that starts finishes as well.
        if (prefs.getBoolean("Shake", false)) {
            if (this instanceof MainContentActivity) {
                startSelectActivity();
            	db.clear();
                editor.clear().commit();
                finish();

            } else {
                finish();
            }            
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checking in onStart also catches screens that come back to the front after another
        // screen set the flag.
        finishIfShake();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // mSensorManager is set only by enableShake, so screens without a stored user id never
        // listen.
        if (mSensorManager != null)
            mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSensorManager != null)
            mSensorManager.unregisterListener(mSensorListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    
    public void startSelectActivity() {
        Intent intent = new Intent(this, SelectActivity.class);
        startActivity(intent);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putString(BACKGROUND_URL, backgroundUrl);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Any non-OK result, a cancel included, hides the progress dialog; RESULT_OK leaves it
    	// showing.
    	if (resultCode != RESULT_OK) {
    		hideProgressDialog();
    	}
    }
    
    public void share(String title, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/*");
        startActivity(Intent.createChooser(sendIntent, "Share to..."));        
    }
    
    public void addFavorite(String id, String type) {
    	// Each database accessor below opens the database first if it isn't open; here the log
    	// line is written only when addFavorite reports success.
    	if (!db.isOpen()) {
    		db.open();
    	}
		boolean state = db.addFavorite(id, type);
		if (state) {
			Log.d(TAG, "Added " + id);
		}
    }
    
    public List<String> getFavoriteTitles() {
    	if (!db.isOpen()) {
    		db.open();
    	}
    	return db.getFavoriteTitles();
    }
    
    public boolean isFavorite(String id, String type) {
    	if (!db.isOpen()) {
    		db.open();
    	}    	
    	return db.isFavorite(id, type);
    }
    
    public void deleteFavorite(String id, String type) {
    	if (!db.isOpen()) {
    		db.open();
    	}
    	db.deleteFavorite(id, type);
    }
    
    public List<Coupon> getCouponsFromDb() {
    	if (!db.isOpen()) {
    		db.open();
    	}
    	
    	return db.getCoupons();
    }
    
    public void updateCoupon(Coupon coupon) {
    	if (!db.isOpen()) {
    		db.open();
    	}    	
    	db.updateCoupon(coupon);
    }
    
    /**
     * Reads a public static int field by name through reflection: getResId("ic_refresh",
     * R.drawable.class) gives R.drawable.ic_refresh. Any failure, such as an unknown name, yields
     * 0.
     */
    public static int getResId(String variableName, Class<?> res) {
        int id = 0;        
        try {
            Field idField = res.getField(variableName);
            id = idField.getInt(null);
        } catch (Exception e) {
        }
        return id;
    }
    
    protected void registerGCM() {
        Log.d(TAG, "GCM ProjectId: " + AppData.GCM_PROJECT_ID);
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        final String regId = GCMRegistrar.getRegistrationId(this);
        // An empty stored registration id means this device isn't registered yet, so registration
        // starts with the project id.
        if (regId.equals("")) {
            GCMRegistrar.register(this, AppData.GCM_PROJECT_ID);
        } else {
            // already registered: pass the id to the service
            sendApiRequest(ServiceLayer.MSG_GCM_REGISTRATION_ID, regId);
        }
    }

    protected void setBackground(View mainView) {
        // A null or empty URL falls back to the global background colour; otherwise the image is
        // loaded into mainView through the shared bitmap cache.
        if (StringUtils.isEmpty(backgroundUrl))
            mainView.setBackgroundColor(UI.COLORS.getGlobalBackground());
        else
            mBitmapCache.loadBackground(backgroundUrl, mainView);
    }
}
