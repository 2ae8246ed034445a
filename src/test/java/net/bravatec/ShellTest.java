/*
 * Robolectric tests of the app shell. They cover the launcher entry; start-up with the backend,
 * with only its cached init, and with neither; the grid and tab menus; rotation; a service binding
 * that dies; refresh; the previewer's scan flow; shaking out of a preview; switching to a
 * franchisee; and the top banner. Each test makes a fresh Host and may first change the test
 * backend's data or AppData.API. It then starts screens through Host and checks the screen
 * reached, its views, the "Preferences" entries and the requests the backend logged. Pointing
 * AppData.API at an address where no backend answers is how several tests make the backend
 * unreachable.
 */
package net.bravatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import net.bravatec.activity.GridContentActivity;
import net.bravatec.activity.GridTabActivity;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.activity.SelectActivity;
import net.bravatec.activity.SplashScreen;
import net.bravatec.activity.TabActivity;
import net.bravatec.apis.Init;
import net.bravatec.constants.AppData;
import net.bravatec.constants.UI;
import net.bravatec.fragments.LinksFragment;
import net.bravatec.fragments.NewsFragment;
import net.bravatec.services.ServiceLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app shell: start, tabs, refresh, previewer, shake, franchise, top banner (J01-J07). */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * The launcher intent for the package must resolve to SplashScreen, and launching it must set
     * exactly one root view as the screen's content.
     */
    @Test
    public void launcherStartsSplashScreenWithItsLayout() {
        Host host = new Host();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.app.getPackageName());
        ResolveInfo info = host.app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(SplashScreen.class.getName(), info.activityInfo.name);
        Activity splash = host.launch(launcher.setClassName(host.app, info.activityInfo.name));
        assertEquals(1, ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
    }

    /**
     * Start must end in TabActivity and apply the init's colours to UI.COLORS. It must hand the
     * same Init to the main screen under INTENT_SETTINGS and cache the raw init JSON under
     * "InitData", which holds its "tabs" key.
     */
    @Test
    public void startAppliesTheBackendsInitAndCachesIt() {
        Host host = new Host();
        Activity main = host.start();
        assertTrue(main instanceof TabActivity);
        assertEquals(0xFF336699, UI.COLORS.getNavigationBackground());
        Init handed = main.getIntent().getParcelableExtra(MainContentActivity.INTENT_SETTINGS);
        assertEquals(0xFFAAAAAA, handed.getColors().getGlobalInputPlaceholder());
        assertTrue(host.app.getSharedPreferences("Preferences", 0).getString("InitData", "").contains("\"tabs\""));
    }

    @Test
    public void startReplaysTheCachedInitWhenTheBackendIsDown() {
        Host host = new Host();
        // The first start fills the init cache while the backend answers.
        host.start();
        // From here on requests go to an address with no backend, so the second start can only
        // reach TabActivity by replaying the cached init. The Home title in the action bar shows
        // that the cached tabs were applied.
        AppData.API = "http://127.0.0.1:1/api3/";
        assertTrue(host.start() instanceof TabActivity);
        assertTrue(Host.texts(((org.holoeverywhere.app.Activity) host.current).getSupportActionBar().getCustomView()).contains("Home"));
    }

    /**
     * No earlier start means no cached init, so SplashScreen must show the connection error toast
     * and stay the current screen.
     */
    @Test
    public void startWithoutBackendOrCacheShowsTheConnectionError() {
        final Host host = new Host();
        AppData.API = "http://127.0.0.1:1/api3/";
        host.launch(new Intent(host.app, SplashScreen.class));
        // Polled, because the toast appears only after the failed request returns.
        assertTrue(host.until(new Callable<Boolean>() {
            public Boolean call() {
                return host.app.getString(R.string.error_internet_connection).equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertTrue(host.current instanceof SplashScreen);
    }

    @Test
    public void gridMenuShowsTheGridAndItsTilesOpenTheirTab() {
        Host host = new Host();
        // A null argument gives a grid menu with no tab to open on its own.
        Host.backend().useGridMenu(null);
        host.start();
        assertTrue(host.current instanceof GridTabActivity);
        // Host.find returns the view showing "News". The loop climbs its parents to the first one
        // that handles clicks, since the label itself need not.
        View tile = Host.find(host.current.findViewById(android.R.id.content), "News");
        while (!tile.hasOnClickListeners()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        // follow waits for the GridContentActivity the tile starts, whose "content" fragment must
        // be the News tab.
        MainContentActivity content = host.follow(GridContentActivity.class);
        assertTrue(content.getSupportFragmentManager().findFragmentByTag("content") instanceof NewsFragment);
    }

    @Test
    public void gridMenuAutoOpensItsTab() {
        Host host = new Host();
        // With tab10 named as the tab to open on its own, start skips the grid and shows that tab,
        // a links tab, at once.
        Host.backend().useGridMenu("tab10");
        host.start();
        assertTrue(host.current instanceof GridContentActivity);
        assertTrue(((GridContentActivity) host.current).getSupportFragmentManager().findFragmentByTag("content") instanceof LinksFragment);
    }

    @Test
    public void gridMenuWhoseAutoOpenTabIsGoneShowsTheGrid() {
        Host host = new Host();
        // "gone" matches no tab, so start falls back to showing the grid.
        Host.backend().useGridMenu("gone");
        host.start();
        assertTrue(host.current instanceof GridTabActivity);
    }

    @Test
    public void gridScreenStartedWithoutItsGridCloses() {
        Host host = new Host();
        Activity main = host.start();
        // The cast picks the putExtra overload that takes a Parcelable, since the generic return
        // of getParcelableExtra would not choose one.
        Intent grid = new Intent(host.app, GridTabActivity.class)
                .putExtra(MainContentActivity.INTENT_SETTINGS, (android.os.Parcelable) main.getIntent().getParcelableExtra(MainContentActivity.INTENT_SETTINGS));
        // Given the settings but no grid, GridTabActivity must finish while it is being created.
        assertTrue(host.launch(grid).isFinishing());
    }

    @Test
    public void startWithoutExternalStorageGoesOnWithoutTheTopBanner() {
        Host host = new Host();
        // With storage state unknown the banner cannot be stored, yet start must still reach
        // TabActivity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        assertTrue(host.start() instanceof TabActivity);
    }

    @Test
    public void rotationKeepsTheTabBar() {
        Host host = new Host();
        host.start();
        // recreate stands in for a rotation. The tab bar must still show Home, and switching tabs
        // must still work afterwards.
        host.recreate();
        assertTrue(Host.texts(host.current.findViewById(R.id.tab_pager)).contains("Home"));
        assertTrue(host.openTab("Links") instanceof LinksFragment);
    }

    @Test
    public void requestsToAServiceThatDiedWaitUntilItIsBack() {
        Host host = new Host();
        host.start();
        ComponentName name = new ComponentName(host.app, ServiceLayer.class);
        // The last bound connection is taken as the one from the main screen, the latest binding
        // made.
        List<ServiceConnection> bound = shadowOf(host.app).getBoundServiceConnections();
        ServiceConnection connection = bound.get(bound.size() - 1);
        final int[] sends = {0};
        // The fake binder counts transacts in sends[0]. Call 1 succeeds, as the screen's register
        // does; calls 2 to 99 throw DeadObjectException; from call 100 on they succeed again.
        connection.onServiceConnected(name, new Binder() {   // takes the screen's register, then its process dies
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws DeadObjectException {
                if (++sends[0] > 1 && sends[0] < 100) {
                    throw new DeadObjectException();
                }
                return true;
            }
        });
        final View news = host.openTab("News").getView();
        // Opening News makes exactly one more transact, which fails, so the count is 2 and the
        // request must be held back rather than lost.
        assertEquals(2, sends[0]);
        ServiceController<ServiceLayer> restarted = Robolectric.buildService(ServiceLayer.class).create();
        // A real ServiceLayer is then connected on the same connection. The held request must be
        // sent to it, and the news list must fill with the fetched item.
        connection.onServiceConnected(name, restarted.get().onBind(new Intent(host.app, ServiceLayer.class)));
        assertTrue(host.until(() -> Host.texts(news).contains("New season")));
        // Ends the restarted service's lifecycle, since Robolectric built it outside any binding.
        restarted.destroy();
    }

    @Test
    public void tabBarSwitchesTheContent() {
        Host host = new Host();
        host.start();
        assertTrue(host.openTab("News") instanceof NewsFragment);
        // The News fragment's content must show the fetched item's title, not just exist.
        assertTrue(Host.texts(host.current.findViewById(R.id.content)).contains("New season"));
        assertTrue(host.openTab("Links") instanceof LinksFragment);
        // The action bar's custom view shows the title of the open tab.
        assertTrue(Host.texts(((org.holoeverywhere.app.Activity) host.current).getSupportActionBar().getCustomView()).contains("Links"));
    }

    @Test
    public void refreshRequestsTheOpenTabAgain() {
        Host host = new Host();
        host.start();
        host.openTab("News");
        // The count is taken after the tab's first load, so only the refresh can add to it.
        int before = newsRequests();
        View refresh = ((org.holoeverywhere.app.Activity) host.current).getSupportActionBar().getCustomView().findViewById(R.id.icon);
        ((View) refresh.getParent()).performClick();
        host.idle(500);
        // Exactly one more news request shows that refresh reloads the open tab once.
        assertEquals(before + 1, newsRequests());
    }

    /**
     * Counts the backend's logged requests whose text contains "content/news/".
     */
    private static int newsRequests() {
        int count = 0;
        for (String request : Host.backend().requests()) {
            count += request.contains("content/news/") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void previewerStartsTheScannedUsersApp() {
        Host host = new Host();
        Activity select = host.launch(new Intent(host.app, SelectActivity.class));
        // The scan button must start the barcode scanner's SCANCODE action for a result.
        select.findViewById(R.id.select_btn_scan).performClick();
        Intent scan = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCANCODE", scan.getAction());
        // The scanned code is "user@host:port" pointed at the test backend. Handing it back as the
        // scan result must fetch that user's preview by hash and open TabActivity.
        String code = "demo@127.0.0.1:" + Host.backend().getPort();
        shadowOf(select).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        host.follow(TabActivity.class);
        // The preview stores the user id from the reply and switches AppData.API to the backend's
        // API address for later requests.
        assertEquals("1", host.app.getSharedPreferences("Preferences", 0).getString("UserId", ""));
        assertEquals(Host.backend().getApiUrl(), AppData.API);
        assertTrue(Host.backend().requests().contains("GET /api3/device/preview/hash/demo/version/1.0/platform/2"));
    }

    @Test
    public void shakeLeavesThePreviewedAppForThePreviewer() throws Exception {
        Host host = new Host();
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric has no accelerometer by default, so one is added before start registers its
        // listener.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // A stored UserId puts the app in preview mode, and start must then register exactly one
        // sensor listener.
        host.app.getSharedPreferences("Preferences", 0).edit().putString("UserId", "1").commit();
        host.start();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Three readings of 30 along x, each followed by 200 ms on the main looper and a Host
        // idle, must count as a shake and bring up the confirmation alert.
        for (int i = 0; i < 3; i++) {
            SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] {30f, 0f, 0f}).build();
            shadowOf(sensors).sendSensorEventToListeners(event);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            host.idle(200);
        }
        host.idle(100);
        // Confirming must open SelectActivity and drop the cached init, so the next start cannot
        // replay the previewed app.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(host.next());
        assertTrue(host.current instanceof SelectActivity);
        assertFalse(host.app.getSharedPreferences("Preferences", 0).contains("InitData"));
    }

    @Test
    public void franchiseeRowSwitchesTheAppToItsUser() {
        Host host = new Host();
        host.start();
        // Tapping the first franchisee row must restart through SplashScreen into TabActivity as
        // that franchisee's user.
        host.openTab("Franchise");
        ListView list = (ListView) host.current.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.follow(SplashScreen.class);
        host.follow(TabActivity.class);
        assertEquals("2", host.app.getSharedPreferences("Preferences", 0).getString("UserId", ""));
        // The new init request must carry user id 2 and this device's id.
        assertTrue(Host.backend().requests().contains("GET /api3/device/init/userid/2/deviceId/" + net.bravatec.services.ServiceLayer.DEVICE_ID + "/version/1.0/platform/2"));
    }

    // J06 with J03: a refresh that brings no franchisees drops the rows shown
    @Test
    public void franchiseesRefreshedEmptyDropTheirRows() {
        // The franchise tab first shows the backend's franchisee row. Then its list is replaced by
        // an empty array and refreshData runs.
        Host host = new Host();
        MainContentActivity main = (MainContentActivity) host.start();
        final View franchise = host.openTab("Franchise").getView();
        assertTrue(host.until(() -> Host.texts(franchise).contains("Munich Franchise")));
        Host.backend().data().add("franchisees", new com.google.gson.JsonArray());
        main.refreshData();
        // The old row must vanish after the refresh, and the loading text must not take its place.
        assertTrue(host.until(() -> !Host.texts(franchise).contains("Munich Franchise")));
        assertFalse(Host.texts(franchise).contains(host.app.getString(R.string.progress_loading)));
    }

    @Test
    public void topBannerShowsAndOpensItsLink() {
        Host host = new Host();
        host.start();
        host.openTab("Links");
        // The banner view must hold an image once the Links tab is open.
        ImageView banner = (ImageView) host.current.findViewById(R.id.top_banner);
        assertNotNull(banner.getDrawable());
        banner.performClick();
        // A click must send ACTION_VIEW with the banner's href from the init globals as its data.
        Intent open = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(UI.GLOBALS.getTopBannerHref(), open.getDataString());
    }

    // J01 rule: a top banner the server answers with an error status is not saved as the banner
    @Test
    public void topBannerMissingOnTheServerIsNotSaved() throws Exception {
        Host host = new Host();
        // The banner address is changed to a path the test server does not serve, so the server
        // answers with an error status.
        Host.backend().data().getAsJsonObject("init").getAsJsonObject("globals").addProperty("topbanner.url", "http://127.0.0.1:8765/banners/gone.png");
        // A failed banner download must not stop start from reaching TabActivity.
        assertTrue(host.start() instanceof TabActivity);
        File banner = new File(host.app.getExternalFilesDir("Graphics"), "topbanner.png");
        // If a banner file exists, it must not be the server's error body, which contains "unknown
        // path".
        assertFalse(banner.exists() && new String(Files.readAllBytes(banner.toPath()), "UTF-8").contains("unknown path"));
    }
}
