/*
 * Robolectric tests of push messaging: registration at start and the token the test backend keeps,
 * a pushed message with no screen running, and a pushed message while the main screen runs. Each
 * test builds a fresh Host, drives screens through it, and delivers messages with push(). push()
 * sends the same RECEIVE broadcast the push service would and then idles, so the app can react
 * before the test looks for a notification or an alert. The object_type and object_id extras
 * choose the screen that the alert's positive button opens. The last test checks that this button
 * still opens the object from a cached reply once the backend stops answering.
 */
package net.bravatec;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMConstants;
import com.google.android.gcm.GCMRegistrar;

import java.util.concurrent.Callable;

import net.bravatec.activity.AppMakerWebView;
import net.bravatec.activity.DetailsActivity;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.activity.MusicTrackDetailsActivity;
import net.bravatec.activity.NewsDetailsActivity;
import net.bravatec.activity.PhotoZoomActivity;
import net.bravatec.activity.SplashScreen;
import net.bravatec.activity.VideoDetailsActivity;
import net.bravatec.apis.News;
import net.bravatec.fragments.menu.MenuFragment;
import net.bravatec.services.ServiceLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications: registration, a message with and without a screen bound, "View" opens the object (J53). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Starting the main screen must leave a non-empty registration id. The backend must then come
     * to hold that id under ServiceLayer.DEVICE_ID, which host.until polls through tokenStored.
     */
    @Test
    public void mainScreenStartRegistersAndTheBackendKeepsTheToken() {
        Host host = new Host();
        host.start();
        // The id is read back from GCMRegistrar after start, so it is whatever the registration
        // step stored.
        final String regId = GCMRegistrar.getRegistrationId(host.app);
        assertTrue(regId.length() > 0);
        assertTrue(host.until(tokenStored(regId)));

        // a later start passes the id already held, without registering again
        Host.backend().reset();
        // After reset the backend holds no token, so it reaching the backend again proves each
        // start resends it. An unchanged id shows that no new registration replaced the old one.
        host.start();
        assertTrue(host.until(tokenStored(regId)));
        assertEquals(regId, GCMRegistrar.getRegistrationId(host.app));
    }

    /**
     * With nothing started, the broadcast must end in exactly one notification whose text is the
     * message and whose tap intent leads through the app to the object.
     */
    @Test
    public void messageWithNoScreenBoundPostsANotificationThatOpensTheAppAndTheObject() {
        Host host = new Host();
        // the app is not running: no screen is bound to the service when Google's push service delivers
        push(host, "Big news today", "news", "2");
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The count of one also checks that a single message does not post twice.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Big news today", shadowOf(notification).getContentText().toString());

        // tapping it opens the app with the message
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap intent targets SplashScreen rather than the main screen. Launching it must pass
        // through to MainContentActivity carrying ACTION_GCM_NOTIFICATION, which then shows the
        // message in an alert.
        assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
        host.launch(open);
        MainContentActivity main = host.follow(MainContentActivity.class);
        assertEquals(ServiceLayer.ACTION_GCM_NOTIFICATION, main.getIntent().getAction());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Big news today", shadowOf(alert).getMessage().toString());
        // The positive button fetches the object named in the message, here news id 2. After 300
        // ms the next screen must be NewsDetailsActivity showing that item's title.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(300);
        assertTrue(host.next() instanceof NewsDetailsActivity);
        assertNotNull(Host.find(host.current.findViewById(android.R.id.content), "New season"));
    }

    /**
     * The main screen is already running and idle, so each pushed message becomes an alert on it
     * instead of a notification.
     */
    @Test
    public void messageWithAScreenBoundShowsTheAlertAndViewOpensEachKindOfObject() {
        Host host = new Host();
        MainContentActivity main = (MainContentActivity) host.start();
        host.idle(300);

        // A message with null type and id gets only the OK button, so closing it opens nothing.
        push(host, "Hello everybody", null, null);
        AlertDialog plain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello everybody", shadowOf(plain).getMessage().toString());
        // The button label comes from the platform's OK string, not the app's View string, which
        // marks the message as having no object.
        assertEquals(getString(host, android.R.string.ok), plain.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        plain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(100);

        // Each row holds object_type, object_id, the screen class expected to open, and the extra
        // key that screen must receive the object under.
        Object[][] kinds = {
                {"news", "1", NewsDetailsActivity.class, "News"},
                {"show", "1", DetailsActivity.class, DetailsActivity.INTENT_DETAILS_OBJECT},
                {"track", "2", MusicTrackDetailsActivity.class, MusicTrackDetailsActivity.INTENT_TRACK},
                {"video", "2", VideoDetailsActivity.class, "Video"},
                {"link", "3", AppMakerWebView.class, "url"},
                {"image", "4", PhotoZoomActivity.class, "Photos"},
        };
        // For each kind the alert must carry the message and a View button. Its click must start
        // the expected screen with its extra, and kind[0] labels any failing assertion.
        for (Object[] kind : kinds) {
            push(host, "See " + kind[0], (String) kind[0], (String) kind[1]);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("See " + kind[0], shadowOf(alert).getMessage().toString());
            assertEquals(getString(host, R.string.global_view), alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            host.idle(300);
            // getNextStartedActivity removes the start it returns, so each pass of the loop sees
            // only the screen its own click started.
            Intent started = shadowOf(host.app).getNextStartedActivity();
            assertEquals(kind[0].toString(), ((Class<?>) kind[2]).getName(), started.getComponent().getClassName());
            assertTrue(kind[0].toString(), started.hasExtra((String) kind[3]));
            // For a link object the url extra must also be a full address under the backend's base
            // url, not a bare path.
            if ("link".equals(kind[0])) {
                assertEquals(Host.backend().getBaseUrl() + "html/shop.html", started.getStringExtra("url"));
            }
        }

        // A menu object opens no new screen. View switches the running main screen to a fragment
        // tagged "menu", whose view must list the menu's dishes.
        push(host, "Today's special", "menu", "2");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(300);
        MenuFragment menu = (MenuFragment) main.getSupportFragmentManager().findFragmentByTag("menu");
        assertNotNull(menu);
        assertNotNull(Host.find(menu.getView(), "Salad"));
    }

    // J53 rule: with the backend unreachable past the retries, View opens the object as it was fetched before
    @Test
    public void viewOpensTheCachedObjectWhenTheBackendIsDown() {
        // The first round fetches news 2 with the backend up, so a reply exists for the app to
        // fall back on later.
        final Host host = new Host();
        host.start();
        host.idle(300);
        push(host, "Big news today", "news", "2");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(300);
        // The extra must hold a parsed News object with its title, not just an id.
        assertEquals("New season", ((News) shadowOf(host.app).getNextStartedActivity().getParcelableExtra("News")).getTitle());
        // the same reply, cached under the address of a backend that is now down
        host.backendDown();
        // The same message is sent after backendDown, so only the earlier reply can supply the
        // object.
        push(host, "Big news today", "news", "2");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(3000);   // the request is tried three times, 3 s apart
        final Intent[] opened = new Intent[1];
        // The array lets the lambda hand out the intent it found, since a lambda may only use
        // effectively final locals. host.until keeps polling because the fallback comes only after
        // the last retry fails.
        assertTrue(host.until(() -> (opened[0] = shadowOf(host.app).getNextStartedActivity()) != null));
        assertEquals("New season", ((News) opened[0].getParcelableExtra("News")).getTitle());
    }

    /**
     * Resolves a string resource through the test application's resources.
     */
    private static String getString(Host host, int id) {
        return host.app.getString(id);
    }

    /**
     * Builds a condition that reads the backend's token map on every call, so polling sees a token
     * stored after the condition was made.
     */
    private static Callable<Boolean> tokenStored(final String regId) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return regId.equals(Host.backend().deviceTokens().get(ServiceLayer.DEVICE_ID));
            }
        };
    }

    /** Delivers a message as Google's push service does: a RECEIVE broadcast to the app with the message extras. */
    private static void push(Host host, String message, String type, String id) {
        // setPackage limits the broadcast to the app's own receivers. Null type and id are put as
        // null extras, which is how push() sends a message with no object.
        Intent gcm = new Intent(GCMConstants.INTENT_FROM_GCM_MESSAGE).setPackage(host.app.getPackageName())
                .putExtra("message", message).putExtra("object_type", type).putExtra("object_id", id);
        host.app.sendBroadcast(gcm);
        // The 300 ms idle gives the receiver and whatever it hands work to time to post the alert
        // or notification.
        host.idle(300);
    }
}
