/*
 * Robolectric tests that drive the app's main screen through its Events, Menu, Locations and
 * Courses tabs. They check the texts shown, the intents started, and the dialogs and notifications
 * raised. Tests change the shared backend data from Host.backend().data() either before host.start
 * or before refreshData, so the app loads the changed data. The ProximityAlerts shadow, installed
 * through @Config, records each proximity alert the app registers and fires it when moveTo reaches
 * its radius; arriveAt waits for a registration before moving. The helpers tap, row and page find
 * views by the text they show, then climb to the clickable parent or the list row.
 */
package net.bravatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.bravatec.activity.AppMakerWebView;
import net.bravatec.activity.CourseDetails;
import net.bravatec.activity.DetailsActivity;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.activity.training.TrainingDetailsActivity;
import net.bravatec.apis.Course;
import net.bravatec.apis.Menus;
import net.bravatec.apis.Show;
import net.bravatec.fragments.CourseEntriesFragment;
import net.bravatec.fragments.CoursesFragment;
import net.bravatec.fragments.CoursesWeekFragment;
import net.bravatec.fragments.DetailsFragment;
import net.bravatec.fragments.location.LocationFragment;
import net.bravatec.fragments.menu.MenuCategoryFragment;
import net.bravatec.fragments.menu.MenuFragment;
import net.bravatec.fragments.show.ShowsFragment;
import net.bravatec.module.LocationModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events, locations, the location reminder, courses and the menu (J14, J15, J23-J27). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacesTest.ProximityAlerts.class)
public class PlacesTest {

    // J14
    @Test
    public void eventsTabPagesCategoriesThenPastAndOpensAShow() {
        // Each test builds its own Host; tests that need the launched screen cast the result of
        // start to MainContentActivity.
        Host host = new Host();
        host.start();
        ShowsFragment shows = (ShowsFragment) host.openTab("Events");
        ViewPager pager = (ViewPager) shows.getView().findViewById(R.id.shows_pager);
        // The expected pages are the two categories in the backend data, followed by a final Past
        // page.
        assertEquals(list("Concerts", "Theatre", "Past"), pageTitles(pager));
        // The pager is moved to the Past page and given time before the lookup, so that page's
        // fragment has a view to search.
        pager.setCurrentItem(2);
        host.idle(100);
        assertNotNull(Host.find(page(shows, 2), "Spring Festival"));
        // tap climbs from the text to its list row and performs an item click, as a touch on the
        // row would.
        tap(page(shows, 0), "Summer Concert");
        Activity details = host.next();
        assertTrue(details instanceof DetailsActivity);
        // The Show parcelable handed to DetailsActivity identifies the tapped entry; id "1" is the
        // first show in the backend data.
        assertEquals("1", ((Show) details.getIntent().getParcelableExtra(DetailsActivity.INTENT_DETAILS_OBJECT)).getId());
        assertNotNull(Host.find(details.findViewById(R.id.content), "Summer Concert"));
    }

    // J14 with J03: a refresh shows the changed events on the pages
    @Test
    public void eventsRefreshShowsTheChangedEvents() {
        Host host = new Host();
        MainContentActivity main = (MainContentActivity) host.start();
        ShowsFragment shows = (ShowsFragment) host.openTab("Events");
        assertNotNull(Host.find(page(shows, 0), "Summer Concert"));
        // The first show is renamed in the shared backend data before refreshData, so only the
        // refreshed load can bring "Summer Gala"; the check is given to host.until because the
        // page rebinds after the load.
        Host.backend().data().getAsJsonArray("shows").get(0).getAsJsonObject().addProperty("show_name", "Summer Gala");
        main.refreshData();
        assertTrue(host.until(() -> Host.find(page(shows, 0), "Summer Gala") != null));
    }

    // J15
    @Test
    public void showDetailsAddsToCalendarOpensTheLocationsMapAndLinks() {
        Host host = new Host();
        host.start();
        Activity details = openShow(host, 0, "Summer Concert");
        View content = details.findViewById(R.id.content);
        // The details screen loads the show's location. The test first watches the backend's
        // request log for a content/location/ request and then idles, so the result is bound
        // before the Maps tap reads its coordinates.
        host.until(() -> Host.backend().requests().toString().contains("content/location/"));
        host.idle(300);

        // The calendar intent carries begin and end as epoch millis; millis reads the expected
        // times as local times in the default zone, so the app must convert show times the same
        // way.
        tap(content, "Add to calendar");
        Intent calendar = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals(millis("2099-06-01T20:00:00"), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(millis("2099-06-01T23:00:00"), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Summer Concert", calendar.getStringExtra(CalendarContract.Events.TITLE));

        // With a location loaded, Maps builds a geo URI from the location's coordinates and its
        // name.
        tap(content, "Maps");
        assertEquals("geo:52.5200,13.4050?q=(Head Office)", shadowOf(host.app).getNextStartedActivity().getData().toString());

        // The Program link opens in the app's own web view, with a URL relative to the backend
        // base URL.
        tap(content, "Program");
        Intent link = shadowOf(host.app).getNextStartedActivity();
        assertEquals(AppMakerWebView.class.getName(), link.getComponent().getClassName());
        assertEquals(Host.backend().getBaseUrl() + "html/program.html", link.getStringExtra("url"));
        assertNotNull(Host.find(content, "Open air concert."));
    }

    @Test
    public void showWithoutLocationIdMapsItsVenueAddress() {
        // The show on page 1 has no location id, so Maps falls back to a search URL built from the
        // venue name and address, and the log must show no location request at all.
        Host host = new Host();
        host.start();
        Activity details = openShow(host, 1, "Comedy Night");
        tap(details.findViewById(R.id.content), "Maps");
        assertEquals("http://maps.google.co.in/maps?q=Old Theatre+Theatre Square 5, Berlin",
                shadowOf(host.app).getNextStartedActivity().getData().toString());
        assertFalse(Host.backend().requests().toString().contains("content/location/"));
    }

    @Test
    public void aShowInProgressStaysInItsCategoryAndEndedOnesArePastNewestFirst() {
        // Shows are added with times relative to now. Open Air started an hour ago and ends in an
        // hour, Matinee ended an hour ago, Long Fair runs from ten hours ago to a hundred hours
        // ahead, and Open Stage started five hours ago.
        Host host = new Host();
        JsonArray data = Host.backend().data().getAsJsonArray("shows");
        data.add(show("4", "Open Air", "Concerts", -1, 1));
        data.add(show("5", "Matinee", "Theatre", -3, -1));
        data.add(show("6", "Long Fair", "Concerts", -10, 100));
        data.add(show("7", "Open Stage", "Concerts", -5, 0));
        // The last added entry is Open Stage.
        data.get(data.size() - 1).getAsJsonObject().addProperty("exp_date", "");   // no end given
        host.start();
        ShowsFragment shows = (ShowsFragment) host.openTab("Events");
        ViewPager pager = (ViewPager) shows.getView().findViewById(R.id.shows_pager);
        assertEquals(list("Concerts", "Theatre", "Past"), pageTitles(pager));
        List<String> concerts = Host.texts(page(shows, 0));
        // Open Air, still running, stays in Concerts and comes ahead of Summer Concert, which lies
        // in 2099.
        assertTrue(concerts.indexOf("Open Air") < concerts.indexOf("Summer Concert"));
        assertTrue(concerts.indexOf("Open Air") >= 0 && concerts.indexOf("Open Air") < concerts.indexOf("Long Fair"));   // the one ending first
        pager.setCurrentItem(2);
        host.idle(100);
        List<String> past = Host.texts(page(shows, 2));
        // Matinee ended an hour ago, so within Past it must come before the older Spring Festival.
        assertTrue(past.indexOf("Matinee") >= 0 && past.indexOf("Matinee") < past.indexOf("Spring Festival"));
        // A show still in progress must not appear on the Past page.
        assertFalse(past.contains("Open Air"));
    }

    // J23
    @Test
    public void menuCategoriesOpenItemsWithLikesPricesAndFavourites() {
        Host host = new Host();
        host.start();
        MenuCategoryFragment categories = (MenuCategoryFragment) host.openTab("Menu");
        // The categories arrive asynchronously, so the test waits for "Starters" before reading
        // the list in order.
        host.until(() -> Host.find(categories.getView(), "Starters") != null);
        assertEquals(list("Starters", "Small dishes", "Drinks", "Cold and hot"), Host.texts(categories.getView().findViewById(R.id.list)));
        tap(categories.getView(), "Starters");
        host.idle(300);
        // The item list replaces the categories under the fragment tag "menu" in the current
        // activity.
        MenuFragment items = (MenuFragment) ((MainContentActivity) host.current).getSupportFragmentManager().findFragmentByTag("menu");
        View list = items.getView().findViewById(R.id.list);
        View soup = row(list, "Soup");
        // A row's texts in order are the name, price with unit, currency, description, like count
        // and the Favorite label.
        assertEquals(list("Soup", "4.50 per bowl", "EUR", "Tomato soup", "1", "Favorite"), Host.texts(soup));
        // The favourite is stored under the item id "1" and the type "menu".
        Host.tap(soup.findViewById(R.id.social_favorite));
        assertTrue(((MainContentActivity) host.current).isFavorite("1", "menu"));
        Host.tap(soup.findViewById(R.id.social_like));
        // The row is looked up again on each check, because the like reloads the count and the
        // list may rebuild its rows.
        host.until(() -> Host.find(row(list, "Soup"), "2") != null);
        tap(list, "Salad");
        host.idle(100);
        assertFalse(Host.texts(row(list, "Salad")).contains("Green salad"));

        // the menus handed on in a parcel keep their currency
        Menus menus = new Gson().fromJson(Host.backend().data().get("menus"), Menus.class);
        // The menus go through a Parcel round trip; the position must be reset to 0 before
        // createFromParcel, or reading starts after the written data.
        Parcel parcel = Parcel.obtain();
        menus.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // sort() is applied to the restored menus, and its first item must still carry the
        // currency.
        assertEquals("EUR", Menus.CREATOR.createFromParcel(parcel).sort().get(0).getCurrency());
        // recycle hands the Parcel back to the pool once reading is done.
        parcel.recycle();
    }

    // J24
    @Test
    public void locationsListOpensDetailsWithPhoneDialogAndMap() {
        Host host = new Host();
        host.start();
        LocationFragment locations = (LocationFragment) host.openTab("Locations");
        // The locations load asynchronously, so the test waits for the row before tapping it.
        host.until(() -> Host.find(locations.getView(), "Harbour Shop") != null);
        tap(locations.getView(), "Harbour Shop");
        Activity details = host.next();
        assertTrue(details instanceof DetailsActivity);
        View content = details.findViewById(R.id.content);
        assertTrue(Host.texts(content).containsAll(list("Harbour Shop", "Harbour 7", "Hamburg", "Mo-Sa 10-20")));
        // Tapping the phone number opens a dialog; the test idles before and after taking its
        // decor view, so the dialog's items are laid out before they are read.
        tap(content, "+49407654321");
        host.idle(100);
        View phoneDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        host.idle(100);
        assertTrue(Host.texts(phoneDialog).containsAll(list("Call", "Add to contacts")));
        // "Call" must start ACTION_DIAL with a tel URI, so nothing is dialled without the user.
        tap(phoneDialog, "Call");
        Intent dial = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+49407654321", dial.getData().toString());
        // The map box is clicked by id; with coordinates present, the app builds a geo query from
        // latitude, longitude and name.
        content.findViewById(R.id.map_box).performClick();
        assertEquals("geo:0,0?q=53.5438,9.9661 (Harbour Shop)", shadowOf(host.app).getNextStartedActivity().getData().toString());
    }

    // J24 with J03: a refresh that brings no locations drops the rows shown
    @Test
    public void locationsRefreshedEmptyDropTheirRows() {
        Host host = new Host();
        MainContentActivity main = (MainContentActivity) host.start();
        final LocationFragment locations = (LocationFragment) host.openTab("Locations");
        assertTrue(host.until(() -> Host.texts(locations.getView()).contains("Harbour Shop")));
        // The locations are replaced with an empty array in the backend data before the refresh.
        Host.backend().data().add("locations", new JsonArray());
        main.refreshData();
        // The refresh must drop the old row, not keep showing the earlier load.
        assertTrue(host.until(() -> !Host.texts(locations.getView()).contains("Harbour Shop")));
        // After an empty result, the loading text must not be left in the list either.
        assertFalse(Host.texts(locations.getView()).contains(host.app.getString(R.string.progress_loading)));
    }

    @Test
    public void aTurnedLocationScreenShowsTheLocationOnce() {
        Host host = new Host();
        host.start();
        LocationFragment locations = (LocationFragment) host.openTab("Locations");
        host.until(() -> Host.find(locations.getView(), "Harbour Shop") != null);
        tap(locations.getView(), "Harbour Shop");
        // The intent of the opened location screen is copied and launched again, once against
        // DetailsActivity and once against TrainingDetailsActivity.
        Intent location = host.next().getIntent();
        for (Class<?> screen : new Class<?>[] {DetailsActivity.class, TrainingDetailsActivity.class}) {
            host.launch(new Intent(location).setClass(host.app, screen));
            // recreate rebuilds the screen as a rotation does. content and social_bar must each
            // hold exactly one child, so restoring must not add the location views a second time.
            Activity turned = host.recreate();
            assertEquals(1, ((ViewGroup) turned.findViewById(R.id.content)).getChildCount());
            assertEquals(1, ((ViewGroup) turned.findViewById(R.id.social_bar)).getChildCount());
        }
    }

    @Test
    public void aLocationWithoutCoordinatesMapsItsWholeAddress() {
        Host host = new Host();
        // The second location, Harbour Shop, loses both coordinates before start, so the app loads
        // it without them.
        JsonObject shop = Host.backend().data().getAsJsonArray("locations").get(1).getAsJsonObject();
        shop.remove("latitude");
        shop.remove("longitude");
        host.start();
        LocationFragment locations = (LocationFragment) host.openTab("Locations");
        host.until(() -> Host.find(locations.getView(), "Harbour Shop") != null);
        tap(locations.getView(), "Harbour Shop");
        host.next().findViewById(R.id.map_box).performClick();
        // Without coordinates, the map query joins name, street, city and country with "+" and
        // puts the name in parentheses.
        assertEquals("geo:0,0?q=Harbour Shop+Harbour 7+Hamburg+Germany(Harbour Shop)",
                shadowOf(host.app).getNextStartedActivity().getData().toString());
    }

    @Test
    public void aSingleLocationOpensInlineInTheTab() {
        Host host = new Host();
        host.start();
        // The second location is removed after start but before the tab opens, so the tab's load
        // sees a single location.
        Host.backend().data().getAsJsonArray("locations").remove(1);
        host.openTab("Locations");
        // With one location, the tab's "content" fragment becomes a DetailsFragment instead of a
        // list.
        host.until(() -> content(host) instanceof DetailsFragment);
        assertNotNull(Host.find(host.current.findViewById(R.id.content), "Head Office"));
    }

    // J25
    @Test
    public void nearACheckInLocationTheOpenScreenAsksToCheckInOncePerDay() {
        Host host = new Host();
        // The static shown-today map is cleared before start, so a reminder shown by an earlier
        // test does not suppress this one.
        forgetReminders();
        host.start();
        // Only Head Office is enabled for check-in in the default data, so exactly one alert is
        // registered.
        assertTrue(host.until(() -> alerts(host).alerts.size() == 1));
        // The point given lies a few metres from Head Office, inside the radius of its alert.
        arriveAt(host, 52.5201, 13.4051);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are near Head Office. Do you want to check in?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.idle(100);
        // Declining still records the time under "Location:1", so the same location is not asked
        // about again that day.
        assertTrue(host.app.getSharedPreferences("Preferences", 0).getLong("Location:1", -1) > 0);

        LocationFragment locations = (LocationFragment) host.openTab("Locations");
        host.until(() -> Host.find(locations.getView(), "Harbour Shop") != null);
        // A second arrival after opening another tab must raise no new dialog; the latest dialog
        // is still the first one.
        arriveAt(host, 52.5201, 13.4051);
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withNoScreenBoundTheReminderPostsANotificationThatOpensTheApp() {
        Host host = new Host();
        forgetReminders();
        host.start();
        // With the front screen paused and stopped, no screen is bound to show a dialog, so the
        // reminder must take the notification path.
        leaveApp(host);
        arriveAt(host, 52.5201, 13.4051);
        NotificationManager manager = (NotificationManager) host.app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("You are near Head Office", shadowOf(posted.get(0)).getContentText().toString());
        // The notification's PendingIntent opens SplashScreen, so a tap starts the app from its
        // entry screen.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(net.bravatec.activity.SplashScreen.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aReminderShownOnAnEarlierDayIsShownAgainAfterTheAppRestarts() {
        Host host = new Host();
        forgetReminders();
        // The stored time is two days back: 2 * 24 * 3600 * 1000 = 172,800,000 ms before now. The
        // earlier day must not count as shown today.
        host.app.getSharedPreferences("Preferences", 0).edit()
                .putLong("Location:1", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        host.start();
        arriveAt(host, 52.5201, 13.4051);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void eachCheckInLocationRemindsWithItsOwnName() {
        Host host = new Host();
        forgetReminders();
        // Enabling check-in on Harbour Shop as well gives two registered alerts.
        Host.backend().data().getAsJsonArray("locations").get(1).getAsJsonObject().addProperty("fb_checkin_enabled", "1");
        host.start();
        assertTrue(host.until(() -> alerts(host).alerts.size() == 2));
        // The point given lies next to Harbour Shop and is far from Head Office, so only Harbour
        // Shop's alert fires and its name is in the message.
        arriveAt(host, 53.5439, 9.9662);
        assertEquals("You are near Harbour Shop. Do you want to check in?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // J26
    @Test
    public void coursesWeekViewTogglesToTheListAndItsEntries() {
        Host host = new Host();
        // COURSE_WEEK_VIEW is static and outlives a test, so every course test sets it before
        // start to get the week view.
        net.bravatec.utils.FragmentManager.COURSE_WEEK_VIEW = true;
        host.start();
        CoursesWeekFragment week = (CoursesWeekFragment) host.openTab("Courses");
        ViewPager pager = (ViewPager) week.getView().findViewById(R.id.shows_pager);
        // The week view pages run Monday to Sunday, so page 0 is Monday and page 5 is Saturday.
        assertEquals(list("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"), pageTitles(pager));
        pager.setCurrentItem(0);
        host.idle(200);
        // Monday lists Yoga in Room 1 but not Spinning, so each page holds only its own weekday's
        // entries.
        assertTrue(Host.texts(page(week, 0)).containsAll(list("Yoga", "Room 1")));
        assertNull(Host.find(page(week, 0), "Spinning"));

        // The justify icon switches the tab to the course list, which takes the "content" tag.
        toggle(host, R.drawable.glyphicons_113_justify);
        CoursesFragment courses = (CoursesFragment) content(host);
        host.until(() -> Host.find(courses.getView(), "Spinning") != null);
        // The list shows each course's name followed by its description, in backend order.
        assertEquals(list("Yoga", "Relaxing yoga.", "Spinning", "Cardio on bikes."), Host.texts(courses.getView().findViewById(R.id.list)));
        tap(courses.getView(), "Spinning");
        host.idle(200);
        // The entries of the tapped course open under the fragment tag "courses".
        CourseEntriesFragment entries = (CourseEntriesFragment) ((MainContentActivity) host.current).getSupportFragmentManager().findFragmentByTag("courses");
        assertTrue(Host.texts(entries.getView()).containsAll(list("Tuesday", "Saturday", "Room 2")));
        // The thumbnails icon switches back to the week view.
        toggle(host, R.drawable.glyphicons_156_show_thumbnails);
    }

    // J27
    @Test
    public void courseDetailsAddsAWeeklyCalendarEventOnItsWeekday() {
        Host host = new Host();
        net.bravatec.utils.FragmentManager.COURSE_WEEK_VIEW = true;
        host.start();
        CoursesWeekFragment week = (CoursesWeekFragment) host.openTab("Courses");
        ViewPager pager = (ViewPager) week.getView().findViewById(R.id.shows_pager);
        // Page 5 is Saturday, where Spinning has an entry in Room 2.
        pager.setCurrentItem(5);
        host.idle(200);
        tap(page(week, 5), "Spinning");
        Activity details = host.next();
        assertTrue(details instanceof CourseDetails);
        assertTrue(Host.texts(details.findViewById(R.id.main_layout)).containsAll(list("Spinning", "Saturday", "Room 2")));
        Course course = details.getIntent().getParcelableExtra("AppMaker:Course");
        // The Position extra indexes into the parcelled course's entries; it must point at entry
        // "4", the Saturday one.
        assertEquals("4", course.getEntries().get(details.getIntent().getIntExtra("AppMaker:Position", -1)).getId());
        details.findViewById(R.id.calendar_box).performClick();
        Intent insert = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // The rule repeats weekly on Saturday, the weekday of the entry, and also starts the week
        // on that day.
        assertEquals("FREQ=WEEKLY;WKST=SA;BYDAY=SA", insert.getStringExtra(CalendarContract.Events.RRULE));
        // 2014-09-06 is a Saturday, and its begin time is compared in UTC.
        assertEquals(ZonedDateTime.parse("2014-09-06T10:00:00Z").toInstant().toEpochMilli(),
                insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void aDaysCoursesAreListedByTheirTimeOfDay() {
        Host host = new Host();
        net.bravatec.utils.FragmentManager.COURSE_WEEK_VIEW = true;
        // A Wednesday 09:00 entry is added to the second course (2014-09-03 is a Wednesday), so
        // that day holds entries of two courses.
        JsonObject entry = new JsonObject();
        entry.addProperty("coursedetail_id", "5");
        entry.addProperty("location", "Room 3");
        entry.addProperty("start_time", "2014-09-03T09:00:00+0000");
        entry.addProperty("end_time", "2014-09-03T10:00:00+0000");
        Host.backend().data().getAsJsonArray("courses").get(1).getAsJsonObject().getAsJsonArray("entries").add(entry);
        host.start();
        CoursesWeekFragment week = (CoursesWeekFragment) host.openTab("Courses");
        ((ViewPager) week.getView().findViewById(R.id.shows_pager)).setCurrentItem(2);
        host.idle(200);
        List<String> wednesday = Host.texts(page(week, 2));
        // Spinning at nine must come before Yoga, so the entries are ordered by time of day and
        // not by course order; the list is the failure message.
        assertTrue(wednesday.toString(), wednesday.indexOf("Spinning") >= 0 && wednesday.indexOf("Spinning") < wednesday.indexOf("Yoga"));
    }

    // ---- helpers

    /**
     * Proximity alerts, which Robolectric's LocationManager passes to an absent system service: kept here, and
     * fired (KEY_PROXIMITY_ENTERING) as the system does when the device moves within one's radius.
     */
    @Implements(LocationManager.class)
    public static class ProximityAlerts extends ShadowLocationManager {
        /**
         * Insertion-ordered map from each registered PendingIntent to {latitude, longitude,
         * radius}; the expiration is ignored, and registering the same intent again replaces its
         * point.
         */
        final Map<PendingIntent, double[]> alerts = new LinkedHashMap<PendingIntent, double[]>();

        @Implementation
        protected void addProximityAlert(double latitude, double longitude, float radius, long expiration, PendingIntent intent) {
            alerts.put(intent, new double[]{latitude, longitude, radius});
        }

        @Implementation
        protected void removeProximityAlert(PendingIntent intent) {
            alerts.remove(intent);
        }

        /**
         * Fires every alert whose centre lies within its radius of the given point, boundary
         * included, using the distance in metres from Location.distanceBetween. The loop runs over
         * a copy of the entries, so an alert can be removed during it without breaking the
         * iteration.
         */
        void moveTo(double latitude, double longitude) {
            for (Map.Entry<PendingIntent, double[]> alert : new ArrayList<>(alerts.entrySet())) {
                float[] distance = new float[1];
                Location.distanceBetween(latitude, longitude, alert.getValue()[0], alert.getValue()[1], distance);
                if (distance[0] <= alert.getValue()[2]) {
                    try {
                        // The fired intent carries KEY_PROXIMITY_ENTERING set to true, as on
                        // entering the area.
                        alert.getKey().send(org.robolectric.RuntimeEnvironment.getApplication(), 0,
                                new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
                    } catch (PendingIntent.CanceledException e) {
                        // A cancelled intent can never fire again, so its alert is dropped.
                        alerts.remove(alert.getKey());
                    }
                }
            }
        }
    }

    /**
     * Builds a show whose start and end lie the given number of hours from now in local time, in
     * the "yyyy-MM-dd HH:mm:ss" form. For example, startHours -1 and endHours 1 give a show that
     * started an hour ago and ends in an hour.
     */
    private static JsonObject show(String id, String name, String category, int startHours, int endHours) {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        JsonObject show = new JsonObject();
        show.addProperty("show_id", id);
        show.addProperty("show_name", name);
        show.addProperty("category", category);
        show.addProperty("location_id", "0");
        show.addProperty("time", java.time.LocalDateTime.now().plusHours(startHours).format(format));
        show.addProperty("exp_date", java.time.LocalDateTime.now().plusHours(endHours).format(format));
        return show;
    }

    /** The device enters the area around this point once its alerts are registered. */
    private static void arriveAt(Host host, double latitude, double longitude) {
        // Moving before any alert is registered would fire nothing, so the move waits for at least
        // one alert.
        host.until(() -> !alerts(host).alerts.isEmpty());
        alerts(host).moveTo(latitude, longitude);
        // The idle gives the fired intent time to reach the app and show its dialog or
        // notification.
        host.idle(300);
    }

    private static ProximityAlerts alerts(Host host) {
        // Shadow.extract returns the ProximityAlerts instance, because @Config installs it as the
        // LocationManager shadow.
        return (ProximityAlerts) org.robolectric.shadow.api.Shadow.extract(host.app.getSystemService(android.content.Context.LOCATION_SERVICE));
    }

    /** LocationModule keeps its shown-today times in a static map, which outlives a test in Robolectric's shared sandbox. */
    private static void forgetReminders() {
        // Replaces the map by reflection with a new empty HashMap.
        ReflectionHelpers.setStaticField(LocationModule.class, "showedDialogTimes", new HashMap<String, Long>());
    }

    /** The user leaves the app: the screen in front stops (the host has stopped the ones before it). */
    private static void leaveApp(Host host) {
        // A bare Instrumentation drives the lifecycle calls directly, pausing and then stopping
        // the front screen in that order.
        android.app.Instrumentation instrumentation = new android.app.Instrumentation();
        instrumentation.callActivityOnPause(host.current);
        instrumentation.callActivityOnStop(host.current);
        host.idle(100);
    }

    /**
     * Selects the page and idles so its fragment has a view, then taps the named show and returns
     * the activity it starts.
     */
    private static Activity openShow(Host host, int page, String name) {
        ShowsFragment shows = (ShowsFragment) host.openTab("Events");
        ViewPager pager = (ViewPager) shows.getView().findViewById(R.id.shows_pager);
        pager.setCurrentItem(page);
        host.idle(100);
        tap(page(shows, page), name);
        return host.next();
    }

    /**
     * Looks through the custom action bar. For each child, or its first child when the child is a
     * group, it clicks the ImageView whose drawable was created from the given resource id. Every
     * match is clicked, and the test then idles so the fragment swap completes.
     */
    private static void toggle(Host host, int icon) {
        ViewGroup bar = (ViewGroup) ((MainContentActivity) host.current).getSupportActionBar().getCustomView();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View item = bar.getChildAt(i);
            item = item instanceof ViewGroup ? ((ViewGroup) item).getChildAt(0) : item;
            if (item instanceof ImageView && shadowOf(((ImageView) item).getDrawable()).getCreatedFromResId() == icon) {
                item.performClick();
            }
        }
        host.idle(300);
    }

    private static Fragment content(Host host) {
        // The tab's main fragment sits under the tag "content" in the current activity.
        return ((MainContentActivity) host.current).getSupportFragmentManager().findFragmentByTag("content");
    }

    /**
     * instantiateItem returns the adapter's fragment for the position; tests select the page and
     * idle first, so that fragment has a view to return.
     */
    private static View page(Fragment pagerOwner, int position) {
        ViewPager pager = (ViewPager) pagerOwner.getView().findViewById(R.id.shows_pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /**
     * Collects every adapter title in page order, for comparison as a list.
     */
    private static List<String> pageTitles(ViewPager pager) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /** The row of a list showing this text. */
    private static View row(View list, String text) {
        View view = Host.find(list, text);
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the view showing this text as a user does: its clickable parent, or its row in a list. */
    private static void tap(View root, String text) {
        // The text is the message if no view shows it. The climb stops at the first view with
        // click listeners and clicks it; a clickable view inside a row is clicked directly.
        View view = Host.find(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            ViewParent parent = view.getParent();
            // Meeting a list before any clickable view means the row itself is the target, so an
            // item click with the row's position and id stands in for the touch.
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) parent;
        }
        view.performClick();
    }

    /**
     * Reads a local date-time in the default zone, so "2099-06-01T20:00:00" means 20:00 on the
     * test machine's clock.
     */
    private static long millis(String localTime) {
        return java.time.LocalDateTime.parse(localTime).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * Arrays.asList gives a fixed-size list; List.equals compares elements in order, so it matches
     * any list with the same items.
     */
    private static List<String> list(String... items) {
        return java.util.Arrays.asList(items);
    }
}
