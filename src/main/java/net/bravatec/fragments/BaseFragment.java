/*
 * Shared base for fragments. onCreate takes the application's bitmap cache and database helper,
 * reads a background URL from the arguments, and builds a Cloudinary client whose cloud name
 * depends on the server URL. setBackground then paints a view from that URL or from the global
 * color.
 */
package net.bravatec.fragments;

import android.os.Bundle;
import android.view.View;

import com.cloudinary.Cloudinary;

import java.util.HashMap;
import java.util.Map;

import net.bravatec.AppMakerApp;
import net.bravatec.constants.AppData;
import net.bravatec.constants.UI;
import net.bravatec.utils.cache.BitmapCache;
import net.bravatec.utils.db.DatabaseHelper;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.app.Fragment;

public class BaseFragment extends Fragment {

    protected BitmapCache mBitmapCache;
    protected String mBackgroundUrl;
    protected DatabaseHelper mDatabaseHelper;
    protected Cloudinary mCloudinary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();
        // Arguments must be set before onCreate, because getArguments() is dereferenced directly.
        mBackgroundUrl = getArguments().getString("AppMakerBase:backgroundUrl");
        mDatabaseHelper = ((AppMakerApp) getActivity().getApplication()).getDbHelper();

        // Production hosts use the production cloud, everything else the development one
        Map<String, String> config = new HashMap<>();
        String cloundName = "YOUR_DEV_CLOUD_NAME";
        if (AppData.URL.contains("first-host.example") || AppData.URL.contains("second-host.example")) {
            cloundName = "YOUR_CLOUD_NAME";
        }
        config.put("cloud_name", cloundName);
        mCloudinary = new Cloudinary(config);

    }

    /**
     * A null or empty URL falls back to the global background color. Otherwise the cache loads the
     * image into the view's background.
     */
    protected void setBackground(View view) {
        if (StringUtils.isEmpty(mBackgroundUrl)) {
            view.setBackgroundColor(UI.COLORS.getGlobalBackground());
        } else {
            mBitmapCache.loadBackground(mBackgroundUrl, view);
        }
    }
}
