/*
 * Runs the splash screen: it asks the service layer for the app's init settings and picks the next
 * screen from them. IncomingHandler gets the reply. On success it publishes colors and globals to
 * UI, caches the settings as JSON in preferences and may download a top banner first. On a failed
 * settings request or a failed banner download it restores the cached JSON instead. Before
 * launching, startActivity strips unimplemented tabs and, if a grid-menu tab exists, opens the
 * grid flow instead of the plain tab bar.
 */
package net.bravatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.apis.Init;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.services.AppMakerError;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.Downloader;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.Toast;

public class SplashScreen extends BaseActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        // request the init data
        sendApiRequest(ServiceLayer.MSG_SETTINGS);


        setHandler(new IncomingHandler(this));
    }


    private static class IncomingHandler extends Handler {

        /**
         * Weak reference, so pending messages do not keep a finished splash activity in memory.
         */
        WeakReference<SplashScreen> activity;
        /**
         * Set only by isGridMenu and read by startGridTabActivity, so isGridMenu must run first.
         */
        private Tab gridMenuConfiguration = null;

        public IncomingHandler(SplashScreen activity) {
            this.activity = new WeakReference<SplashScreen>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SplashScreen activity = this.activity.get();
            // Messages that arrive after the activity has been collected are dropped.
            if (activity == null) return;

            switch (msg.what) {
                // request error: fall back to the cached init data
                case ServiceLayer.MSG_ERROR: {

                    AppMakerError error = (AppMakerError) msg.obj;

                    // Only a failed settings request with a non-200 status falls back to the
                    // cache. Any other error is ignored and the splash stays up.
                    if (error.getWhat() == ServiceLayer.MSG_SETTINGS && error.getHttpCode() != 200) {
                        String initData = activity.getSharedPreferences("Preferences", MODE_PRIVATE).getString("InitData", "");

                        if (!StringUtils.isEmpty(initData)) {
                            Gson g = new Gson();
                            Init settings = g.fromJson(initData, Init.class);

                            UI.COLORS = settings.getColors();
                            UI.GLOBALS = settings.getGlobals();
                            UI.INIT = true;

                            startActivity(activity, settings);
                        } else {
                            // With no cache there is nothing to start from, so the splash stays up
                            // after the toast.
                            Toast.makeText(activity, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;

                }

                // init data received
                case ServiceLayer.MSG_SETTINGS: {

                    final Init settings = (Init) msg.obj;
                    UI.COLORS = settings.getColors();
                    UI.GLOBALS = settings.getGlobals();
                    UI.INIT = true;
                    FB_USER = null;

                    Gson gson = new Gson();
                    String initData = gson.toJson(settings);

                    // Committed before any banner download, so if the download fails,
                    // MSG_CONNECTION_ERROR reads back these same settings.
                    activity.getSharedPreferences("Preferences", MODE_PRIVATE).edit().putString("InitData", initData).commit();

                    Downloader downloader = new Downloader() {

                        @Override
                        protected void onPostExecute(Boolean result) {
                            // On failure the message goes to this same handler, so the app still
                            // starts from the settings just cached.
                            if (result)
                                startActivity(activity, settings);
                            else
                                sendEmptyMessage(ServiceLayer.MSG_CONNECTION_ERROR);
                        }
                    };

                    if (UI.GLOBALS.isTopBanerEnabled() && !StringUtils.isEmpty(UI.GLOBALS.getTopBannerUrl())) {

                        // getExternalFilesDir returns null when external storage is unavailable.
                        // The else branch then starts without a banner.
                        File cacheDir = activity.getExternalFilesDir("Graphics");
                        if (cacheDir != null) {
                            cacheDir.mkdirs();

                            File topBanner = new File(cacheDir, "topbanner.png");
                            // Removes the previous banner so the download writes to the same fixed
                            // path.
                            if (topBanner.exists()) {
                                topBanner.delete();
                            }

                            downloader.execute( UI.GLOBALS.getTopBannerUrl(), topBanner.getAbsolutePath() );
                        } else {
                            startActivity(activity, settings);
                        }
                        
                    } else {
                        startActivity(activity, settings);
                    }

                    break;
                }

                // start with the cached init data
                case ServiceLayer.MSG_CONNECTION_ERROR: {

                    // Same recovery as MSG_ERROR: rebuild the settings from cached JSON, or toast
                    // and stay on the splash.
                    String initData = activity.getSharedPreferences("Preferences", MODE_PRIVATE).getString("InitData", "");

                    if (!StringUtils.isEmpty(initData)) {
                        Gson g = new Gson();
                        Init settings = g.fromJson(initData, Init.class);

                        UI.COLORS = settings.getColors();
                        UI.GLOBALS = settings.getGlobals();
                        UI.INIT = true;

                        startActivity(activity, settings);
                    } else {
                        Toast.makeText(activity, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
            }

        }



        /**
         * Forwards the launching intent's action and its "AppMaker:Message" extra to the next
         * screen. It then finishes the splash so Back does not return to it.
         */
        private void startTabActivity(Activity activity, Init settings) {

            Intent myIntent = new Intent(activity, TabActivity.class);
            myIntent.putExtra("Settings", settings);

            myIntent.setAction(activity.getIntent().getAction());
            myIntent.putExtra("AppMaker:Message", (Parcelable) activity.getIntent().getParcelableExtra("AppMaker:Message"));
            activity.startActivity(myIntent);
            activity.finish();

        }



        /**
         * With auto-open on and a non-empty target id, the first tab whose unique id matches opens
         * directly in GridContentActivity. For example, with target "b" and tabs "a","b", tab "b"
         * opens. With no match it falls through to the grid itself.
         */
        private void startGridTabActivity(Activity activity, Init settings) {


            if (gridMenuConfiguration.isAutoOpen() && !StringUtils.isEmpty(gridMenuConfiguration.getAutoOpenTabId())) {


                for (Tab tab : settings.getTabs()) {

                    if (!StringUtils.isEmpty(tab.getUniqueId()) &&
                            gridMenuConfiguration.getAutoOpenTabId() != null &&
                            gridMenuConfiguration.getAutoOpenTabId().equals(tab.getUniqueId())) {

                        Intent myIntent = new Intent(activity, GridContentActivity.class);
                        myIntent.setAction(activity.getIntent().getAction());
                        myIntent.putExtra("GridContentTab", tab);
                        myIntent.putExtra("Settings", settings);
                        myIntent.putExtra("AppMaker:Message", (Parcelable) activity.getIntent().getParcelableExtra("AppMaker:Message"));
                        activity.startActivity(myIntent);
                        activity.finish();
                        return;
                    }
                }

            }

            // no tab to open at start: show the grid
            final Intent myIntent = new Intent(activity, GridTabActivity.class);
            myIntent.putExtra("Settings", settings);
            myIntent.putExtra("GridTabConfig", gridMenuConfiguration);
            myIntent.setAction(activity.getIntent().getAction());
            myIntent.putExtra("AppMaker:Message", (Parcelable) activity.getIntent().getParcelableExtra("AppMaker:Message"));
            activity.startActivity(myIntent);
            activity.finish();

        }

        /**
         * Mutates the settings' own tab list, so every later intent carries the filtered list. The
         * i-- rechecks the element that shifted into slot i: for [A✗, B✗, C] it removes A, then B,
         * and leaves [C].
         */
        private void startActivity(final Activity activity, final Init settings) {

            // drop tabs that are not implemented
            for (int i = 0; i < settings.getTabs().size(); i++) {
                if (!settings.getTabs().get(i).isImplemented()) {
                    settings.getTabs().remove(i);
                    i--;
                }
            }


            if (isGridMenu(settings.getTabs()) ) {
                startGridTabActivity(activity, settings);
            } else {
                startTabActivity(activity, settings);
            }
        }

        /**
         * Only the first GRIDMENU tab counts. It is stored here and on the application, then taken
         * out of the list so it does not appear as a normal tab. Returning right after the remove
         * means the loop never continues over the modified list.
         */
        private boolean isGridMenu(List<Tab> tabs) {

            for ( Tab tab : tabs ) {

                Tab.TabType type = Tab.TabType.parse(tab.getId());
                if ( type == Tab.TabType.GRIDMENU ) {
                    gridMenuConfiguration = tab;
                    ((AppMakerApp)activity.get().getApplication()).setGridTabConfiguration(gridMenuConfiguration);

                    tabs.remove(tab);

                    return true;
                }

            }

            return false;
        }
    }
}
