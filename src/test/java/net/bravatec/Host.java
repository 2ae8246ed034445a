package net.bravatec;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
import net.bravatec.activity.SplashScreen;
import net.bravatec.constants.AppData;
import net.bravatec.services.ServiceLayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part of the Android host that Robolectric leaves out: it runs the backend stand-in on the port
 * that res/raw/app_data names, binds ServiceLayer for the activities, hands it the intents the app starts it
 * with, and brings up each activity the app starts.
 */
public class Host {
    /**
     * Must match the port res/raw/app_data names; another port can be given with the backend.port
     * system property.
     */
    public static final int PORT = 8765;
    private static Backend backend;

    public final Application app;
    public final ServiceController<ServiceLayer> service;
    public Activity current;
    /** The screens brought up and not destroyed, the one in front last. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

    public Host() {
        int port = Integer.getInteger("backend.port", PORT);
        // One backend for the whole JVM, reused by every test; reset() clears its data and
        // recorded requests.
        if (backend == null) {
            backend = Backend.start(port);
        }
        backend.reset();
        // These are static and would otherwise carry over from the previous test.
        com.facebook.Graph.reset();
        net.bravatec.activity.FacebookLayer.FB_USER = null;
        app = RuntimeEnvironment.getApplication();
        ((AppMakerApp) app).getDbHelper().clear();
        // Cleared before initData so no user id carries over from the previous test.
        AppData.USER_ID = null;
        AppData.initData(app);
        if (port != PORT) {
            // Only a port other than the default needs the API address rewritten.
            AppData.API = backend.getApiUrl();
        }
        service = Robolectric.buildService(ServiceLayer.class).create();
        // The activities' bindService gets this binder, so they talk to the same service instance
        // that step() hands started intents to.
        IBinder binder = service.get().onBind(new Intent(app, ServiceLayer.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceLayer.class), binder);
    }

    public static Backend backend() {
        return backend;
    }

    /** Starts the app as the launcher does and follows it until the main screen shows. */
    public Activity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashScreen.class);
        launch(launcher);
        return follow(net.bravatec.activity.MainContentActivity.class);
    }

    /** Brings up the activity this intent names over the one in front, which is paused and stopped as on a device. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Intent intent) {
        try {
            // The intent must name a component; implicit intents have none.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> previous = screens.isEmpty() ? null : screens.get(screens.size() - 1);
            // A parcel round trip hands the new screen a copy as a device does: an extra that
            // cannot be parcelled fails here, and later changes to the sent intent do not reach
            // it.
            android.os.Parcel parcel = android.os.Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent delivered = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            // Device order: the old screen is paused before the new one is created and stopped
            // only after the new one is shown.
            if (previous != null) {
                previous.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, delivered).setup();
            current = controller.get();
            if (previous != null) {
                previous.stop();
                // A screen that called finish(), such as a splash, is destroyed and leaves the
                // stack.
                if (previous.get().isFinishing()) {
                    previous.destroy();
                    screens.remove(previous);
                }
            }
            screens.add(controller);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        idle(200);
        return (T) current;
    }

    /**
     * Closes the screen in front as its finish() or the back key does: the given one beneath is restarted, gets the
     * closed one's result and is resumed, then the closed one is stopped and destroyed.
     */
    public Activity back(Activity beneath) {
        ActivityController<? extends Activity> finished = screens.remove(screens.size() - 1);
        // A screen that already finished itself gets no back press.
        if (!finished.get().isFinishing()) {
            finished.get().onBackPressed();
        }
        finished.pause();
        ActivityController<? extends Activity> shown = screens.get(screens.size() - 1);
        // The screen beneath is restarted before it receives the result and resumed after it.
        shown.restart();
        try {
            // Throws when the closed screen was not started for a result.
            shadowOf(beneath).receiveResult(finished.get().getIntent(), shadowOf(finished.get()).getResultCode(),
                    shadowOf(finished.get()).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
            // started with startActivity: no result to hand back
        }
        shown.resume();
        finished.stop().destroy();
        current = beneath;
        idle(200);
        return current;
    }

    /**
     * Recreates the screen in front as a rotation does: its state is saved, it is destroyed, and a new instance is
     * created from that state and resumed.
     */
    public Activity recreate() {
        ActivityController<? extends Activity> front = screens.get(screens.size() - 1);
        // The controller now holds the new instance, so it is read again below.
        front.recreate();
        current = front.get();
        idle(200);
        return current;
    }

    /** Points the app at an address where no backend answers, keeping the replies it cached from this one there. */
    public void backendDown() {
        android.content.SharedPreferences prefs = app.getSharedPreferences("Preferences", 0);
        String down = "http://127.0.0.1:1/api3/";
        for (java.util.Map.Entry<String, ?> cached : prefs.getAll().entrySet()) {
            if (cached.getKey().startsWith(AppData.API)) {
                prefs.edit().putString(down + cached.getKey().substring(AppData.API.length()), (String) cached.getValue()).commit();
            }
        }
        AppData.API = down;
    }

    /** Brings up each activity the app starts until one of the given type is in front. */
    public <T extends Activity> T follow(final Class<T> type) {
        until(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(app).getNextStartedActivity();
                // Intents with no component, such as ACTION_VIEW, are taken off the queue and not
                // brought up.
                if (next != null && next.getComponent() != null) {
                    launch(next);
                }
                return type.isInstance(current);
            }
        });
        return type.cast(current);
    }

    /** The next activity the app started, brought up; null if none. */
    public Activity next() {
        idle(100);
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : launch(next);
    }

    /** Taps the tab with this title in the main screen's tab bar, as a user does, and returns the content fragment. */
    public android.support.v4.app.Fragment openTab(String title) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) current.findViewById(R.id.tab_pager);
        java.util.List<net.bravatec.apis.Tab> tabs = ((net.bravatec.apis.Init) current.getIntent()
                .getParcelableExtra(net.bravatec.activity.MainContentActivity.INTENT_SETTINGS)).getTabs();
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getTitle().equals(title)) {
                // The tab bar shows five tabs per page; e.g. tab 7 is on page 1. The last tab with
                // this title wins.
                pager.setCurrentItem(i / 5);
            }
        }
        idle(50);
        View tab = find(pager, title);
        // The title's TextView may not hold the click listener, so the search climbs to the
        // ancestor that does.
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        // Gives the fragment transaction time to commit.
        idle(500);
        return ((android.support.v4.app.FragmentActivity) current).getSupportFragmentManager().findFragmentByTag("content");
    }

    /**
     * Taps a button as a user does, on the screen as drawn: it must be shown and at least 24dp on each side for a
     * finger to hit it.
     */
    public static void tap(View button) {
        // Runs one frame so size and visibility are those of a laid-out screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));   // the frame the user sees
        // 24dp in pixels; e.g. at density 2 the minimum is 48 px.
        float min = 24 * button.getResources().getDisplayMetrics().density;
        if (!button.isShown() || button.getWidth() < min || button.getHeight() < min) {
            throw new AssertionError("not tappable: " + button.getResources().getResourceEntryName(button.getId())
                    + " " + button.getWidth() + "x" + button.getHeight() + " px");
        }
        button.performClick();
    }

    /**
     * Touches the screen as a finger does: down at the middle of the view, a move by dy pixels, and up there, sent to
     * the window at screen coordinates. Then the clock runs past the animations a drop or removal starts, which
     * re-post themselves at the same instant.
     */
    public static void touch(View at, float dy) {
        int[] place = new int[2];
        at.getLocationOnScreen(place);
        float x = place[0] + at.getWidth() / 2f;
        float y = place[1] + at.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // All three events share the down time; only the down is at y, the move and up at y +
            // dy.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], x, i == 0 ? y : y + dy, 0);
            at.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first TextView under a view showing exactly this text, or null. */
    public static TextView find(View view, String text) {
        // An exact match on the whole text, searched depth first.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper and the started services until the condition holds, for at most 10 seconds. */
    public boolean until(Callable<Boolean> condition) {
        // A wall-clock deadline; the 10 ms sleeps let network threads answer between steps.
        // Returns false on timeout for the caller to assert; an exception from the condition is
        // rethrown wrapped.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                step();
                if (condition.call()) {
                    return true;
                }
                if (System.currentTimeMillis() > deadline) {
                    return false;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void idle(long millis) {
        // Runs at least one step even for 0 ms, plus one after the deadline; an interrupt ends it
        // early.
        long deadline = System.currentTimeMillis() + millis;
        do {
            step();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < deadline);
        step();
    }

    private void step() {
        // The looper is run first so startService calls it posts are queued before the queue is
        // drained.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent() == null ? "" : started.getComponent().getClassName();
            if (name.equals(ServiceLayer.class.getName())) {
                // Delivered to the one bound instance, always with startId 1.
                service.get().onStartCommand(started, 0, 1);
            } else if (name.equals(GCMIntentService.class.getName())) {
                // A new intent service for each intent; other services are dropped.
                Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
            }
        }
        // Runs what the service handlers posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Views not VISIBLE are skipped along with all their children; empty texts are left out.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
