package net.bravatec;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import net.bravatec.activity.SplashScreen;
import net.bravatec.activity.TabActivity;
import net.bravatec.constants.UI;
import net.bravatec.fragments.NewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app shell: start, tabs, refresh, previewer, shake, franchise, top banner (J01-J07). */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Test
    public void launcherStartsSplashScreenWithItsLayout() {
        Host host = new Host();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.app.getPackageName());
        ResolveInfo info = host.app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(SplashScreen.class.getName(), info.activityInfo.name);
        Activity splash = host.launch(launcher.setClassName(host.app, info.activityInfo.name));
        assertEquals(1, ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void startLoadsInitAndShowsTheFirstTab() {
        Host host = new Host();
        Activity main = host.start();
        assertTrue(main instanceof TabActivity);
        assertTrue(UI.INIT);
        assertEquals(0xFF336699, UI.COLORS.getNavigationBackground());
        assertTrue(host.app.getSharedPreferences("Preferences", 0).getString("InitData", "").contains("\"tabs\""));
        assertTrue(host.openTab("News") instanceof NewsFragment);
    }
}
