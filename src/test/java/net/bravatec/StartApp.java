/*
 * Launches the app under Robolectric and prints a text dump of its main screen. It takes either
 * the normal start or the previewer path, where a scanned code is fed to the scan button's
 * activity result. It can then switch to a tab named by a system property and lets the looper run.
 * Last, it writes the action-bar title, the configured tab titles and every text under the content
 * view to standard output.
 */
package net.bravatec;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import net.bravatec.activity.MainContentActivity;
import net.bravatec.activity.SelectActivity;
import net.bravatec.activity.TabActivity;
import net.bravatec.apis.Init;
import net.bravatec.apis.Tab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app on Robolectric against the backend stand-in and prints what
 * the main screen shows. -Dtab=NAME opens that tab (title or type, e.g. News); -Dpreview=HASH@HOST starts
 * the previewer (SelectActivity) and hands it that scanned code instead.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Host host = new Host();
        String preview = System.getProperty("preview");
        // An empty property counts as absent, so a bare -Dpreview= takes the normal start.
        if (preview != null && preview.length() > 0) {
            Activity select = host.launch(new Intent(host.app, SelectActivity.class));
            select.findViewById(R.id.select_btn_scan).performClick();
            // The scan button starts an activity for a result; its intent is taken back so
            // receiveResult can answer that request with the code under the SCAN_RESULT extra.
            Intent scan = shadowOf(select).getNextStartedActivityForResult().intent;
            shadowOf(select).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", preview));
            host.follow(MainContentActivity.class);
        } else {
            host.start();
        }
        MainContentActivity main = (MainContentActivity) host.current;
        // Tabs are read from the Init parcelled into the main activity's intent, so the printed
        // tab list is the configured one, not what the views show.
        List<Tab> tabs = ((Init) main.getIntent().getParcelableExtra(MainContentActivity.INTENT_SETTINGS)).getTabs();
        String wanted = System.getProperty("tab");
        if (wanted != null && wanted.length() > 0) {
            for (int i = 0; i < tabs.size(); i++) {
                Tab tab = tabs.get(i);
                // A tab matches on its title or on the type name parsed from its id, ignoring
                // case; every match is opened in turn, so with several matches the last one stays
                // showing.
                if (wanted.equalsIgnoreCase(tab.getTitle()) || wanted.equalsIgnoreCase(Tab.TabType.parse(tab.getId()).name())) {
                    // Only a TabActivity gets the tab opened through the host; any other main
                    // activity just has its tab bar refreshed to that tab.
                    if (main instanceof TabActivity) {
                        host.openTab(tab.getTitle());
                    } else {
                        main.refreshTabBar(tab);
                    }
                }
            }
        }
        // Pending work gets time to settle before the screen is read.
        host.idle(1500);
        StringBuilder out = new StringBuilder("\n=== " + main.getClass().getSimpleName() + " ===\n");
        out.append("Title: ").append(Host.texts(main.getSupportActionBar().getCustomView())).append('\n');
        out.append("Tabs:");
        for (Tab tab : tabs) {
            out.append(" [").append(tab.getTitle()).append(']');
        }
        out.append("\nScreen:\n");
        // Newlines inside a text are flattened so each text prints on one indented line.
        for (String text : Host.texts(main.findViewById(R.id.content))) {
            out.append("  ").append(text.replace('\n', ' ')).append('\n');
        }
        System.out.println(out);
    }
}
