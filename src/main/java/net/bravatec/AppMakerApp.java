/*
 * Holds objects shared across the app through the Application instance. The bitmap cache and the
 * database helper are each created on first request and reused after that. The grid tab
 * configuration is whatever a caller last set, and null before any set.
 */
package net.bravatec;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import net.bravatec.apis.Tab;
import net.bravatec.utils.cache.BitmapCache;
import net.bravatec.utils.db.DatabaseHelper;

import org.holoeverywhere.app.Application;

/**
 * Application singleton: shared image cache, ORMLite helper and the grid menu configuration tab.
 */
public class AppMakerApp extends Application {

    private BitmapCache mBitmapCache;
    private DatabaseHelper mDbHelper;
    private Tab mGridTabConfiguration;

    /**
     * Synchronized so that two threads asking at once get one shared cache instead of each
     * building its own.
     */
    public synchronized BitmapCache getBitmapCache() {
        if (mBitmapCache == null) {
            mBitmapCache = new BitmapCache(this);
        }
        return mBitmapCache;
    }

    /**
     * Gets the helper from OpenHelperManager only on the first call and returns that same helper
     * on every later call.
     */
    public synchronized DatabaseHelper getDbHelper() {
        if (mDbHelper == null) {
            mDbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return mDbHelper;
    }

    public Tab getGridTabConfiguration() {
        return mGridTabConfiguration;
    }

    public void setGridTabConfiguration(Tab gridTabConfiguration) {
        mGridTabConfiguration = gridTabConfiguration;
    }
}
