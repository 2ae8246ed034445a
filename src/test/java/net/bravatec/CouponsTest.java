/*
 * Drives the app's Coupons tab end to end under Robolectric through Host: start the app, open the
 * tab, read each ViewPager page's list, tap a row to open CouponDetailsActivity and press its
 * redeem box. Each test builds a new Host, which resets the backend's data and request log, the
 * recorded Graph posts, FacebookLayer.FB_USER and the app database, so tests can edit
 * Host.backend().data() before start() without affecting each other. Results are checked in three
 * places: the requests the backend logged (count), the posts Graph recorded, and the coupons
 * stored in AppMakerDB (stored). openCoupons must run before page, list or tap, because those
 * helpers read the pager that openCoupons waits for.
 */
package net.bravatec;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Graph;
import com.facebook.Session;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.bravatec.activity.CouponDetailsActivity;
import net.bravatec.activity.FacebookLayer;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.apis.Coupon;
import net.bravatec.fragments.AccountFragment;
import net.bravatec.fragments.CouponsFragment;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.AppMakerDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coupons: browse the Active/Available/Past pages, earn by a Facebook post/photo/check-in, redeem (J29-J31). */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

    /**
     * Pattern date() writes start_date and exp_date with, so the app parses them like the seeded
     * coupons' dates.
     */
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";
    /**
     * Written as both dates of "Open ended" and as the expiry of "Not yet started"; the assertions
     * expect the first on Active and the second on Available.
     */
    private static final String NONE = "0000-00-00 00:00:00";

    @Test
    public void couponsTabSplitsPagesAndMembersOnlyCouponLeadsToAccount() {
        // The seeded data has four coupons: "10% off" (id 1) is earned, "Free drink" (id 2) and
        // "Members: 20% off" (id 3) are not, and "Winter sale" is past.
        Host host = new Host();
        FacebookLayer.FB_USER = null;
        host.start();
        CouponsFragment coupons = openCoupons(host);
        // Exactly one coupon list request is expected, keyed by the user id and this device's
        // ServiceLayer.DEVICE_ID.
        assertEquals(1, count(host, "GET /api3/content/coupons/userid/1/uniqueId/" + ServiceLayer.DEVICE_ID + "/"));
        assertEquals(Arrays.asList("Active", "Available", "Past"), pageTitles(coupons));
        assertEquals(Arrays.asList("10% off"), page(host, coupons, 0));
        assertEquals(Arrays.asList("Free drink", "Members: 20% off"), page(host, coupons, 1));
        assertEquals(Arrays.asList("Winter sale"), page(host, coupons, 2));
        for (String id : new String[]{"1", "2", "3", "4"}) {
            // Every seeded coupon is stored by id, including the one that shows only on the Past
            // page.
            assertEquals(id, stored(host, id).getId());
        }

        // With no Facebook user, a members-only coupon opens no details screen, so next() finds no
        // started activity and returns null; a dialog shows instead.
        assertNull(tap(host, coupons, 1, "Members: 20% off"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.app.getString(R.string.coupon_members_only_dialog_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the fragment switch to the account screen time to commit before content() reads
        // the "content" tag.
        host.idle(300);
        assertTrue(content(host) instanceof AccountFragment);
        // The action bar's custom view is expected to show only the "Account" title.
        assertEquals(Arrays.asList("Account"), Host.texts(((MainContentActivity) host.current).getSupportActionBar().getCustomView()));
    }

    @Test
    public void facebookPostEarnsTheCouponAndMovesItToActive() {
        Host host = new Host();
        FacebookLayer.FB_USER = null;
        // Sets the Facebook session the login button will use, so the login below completes as
        // user 100001.
        Session.signInAs("100001", "Ann Example", "ann@example.com", "female", null, null);
        MainContentActivity main = (MainContentActivity) host.start();
        host.openTab("Account");
        main.findViewById(R.id.facebook_login).performClick();
        // The login finishes asynchronously; FB_USER is set only once it completes.
        host.until(() -> FacebookLayer.FB_USER != null);

        CouponDetailsActivity details = tap(host, openCoupons(host), 1, "Free drink");
        // An unearned coupon's action reads "Redeem reward"; once earned it reads "Redeem".
        assertEquals("Redeem reward", actionText(details));
        details.findViewById(R.id.coupon_redeem_box).performClick();
        // The label flips only after the feed post has gone through, so the Graph assertions below
        // see the post.
        host.until(() -> "Redeem".equals(actionText(details)));
        assertEquals(1, Graph.posts().size());
        Graph.Post post = Graph.posts().get(0);
        assertEquals("100001", post.userId);
        assertEquals("me/feed", post.path);
        // The shared link is built on the backend's base URL, not its API URL.
        assertEquals(Host.backend().getBaseUrl() + "html/share/1", post.params.get("link"));
        assertEquals("Free drink! Free drink - " + host.app.getString(R.string.application_name), post.params.get("message"));
        // The earned flag is persisted as "1" before the list is refreshed.
        assertEquals("1", stored(host, "2").getEarned());

        // The newly earned coupon moves from Available to Active, after "10% off".
        CouponsFragment coupons = refresh(host, main);
        assertEquals(Arrays.asList("10% off", "Free drink"), page(host, coupons, 0));
        assertEquals(Arrays.asList("Members: 20% off"), page(host, coupons, 1));
    }

    @Test
    public void redeemConfirmsSendsRequest37AndMovesCouponToPast() {
        Host host = new Host();
        MainContentActivity main = (MainContentActivity) host.start();
        // "10% off" is earned and not redeemed, so it is on Active and its action reads "Redeem".
        CouponDetailsActivity details = tap(host, openCoupons(host), 0, "10% off");
        assertEquals("Redeem", actionText(details));
        details.findViewById(R.id.coupon_redeem_box).performClick();
        // The confirm dialog is shown from the click; the short idle lets it be created before it
        // is looked up.
        host.idle(100);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.app.getString(R.string.coupon_redeem_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.until(() -> "Redeemed".equals(actionText(details)));
        // The path carries the coupon id and its number CPN-1001 from the seeded data. count()
        // matches by prefix, so trailing segments such as the version and platform ones do not
        // affect the match.
        assertEquals(1, count(host, "POST /api3/social/couponredeem/userid/1/uniqueId/" + ServiceLayer.DEVICE_ID
                + "/couponid/1/couponnumber/CPN-1001/"));
        assertEquals("1", stored(host, "1").getRedeemed());

        CouponsFragment coupons = refresh(host, main);
        // With its only coupon redeemed, the Active page is gone: only pages that hold coupons get
        // a title.
        assertEquals(Arrays.asList("Available", "Past"), pageTitles(coupons));
        // Past is now at index 1. The redeemed coupon is listed before "Winter sale".
        assertEquals(Arrays.asList("10% off", "Winter sale"), page(host, coupons, 1));
    }

    @Test
    public void numberRedeemedElsewhereIsRefusedAndShownRedeemed() throws Exception {
        Host host = new Host();
        host.start();
        CouponDetailsActivity details = tap(host, openCoupons(host), 0, "10% off");
        // Redeems the same coupon number first under another uniqueId, as a second device would,
        // by posting straight to the backend.
        HttpURLConnection other = (HttpURLConnection) new URL(Host.backend().getApiUrl()
                + "social/couponredeem/userid/1/uniqueId/other/couponid/1/couponnumber/CPN-1001/version/1.0/platform/2").openConnection();
        other.setRequestMethod("POST");
        assertEquals(200, other.getResponseCode());

        details.findViewById(R.id.coupon_redeem_box).performClick();
        host.idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.until(() -> "Redeemed".equals(actionText(details)));
        // The app still sends its own request, once, and this count is not narrowed to coupon or
        // number.
        assertEquals(1, count(host, "POST /api3/social/couponredeem/userid/1/uniqueId/" + ServiceLayer.DEVICE_ID + "/"));
        // Although the number was already used, the coupon ends up stored as redeemed and its
        // label reads "Redeemed".
        assertEquals("1", stored(host, "1").getRedeemed());
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        // The latest dialog is the progress dialog, found by its coupon_redeeming text; it must be
        // closed by the time the reply has been handled.
        assertTrue(Host.find(progress.getWindow().getDecorView(), host.app.getString(R.string.coupon_redeeming)) != null);
        assertFalse(progress.isShowing());
    }

    @Test
    public void redeemAskedAgainAfterTurningAndFailingOnTheServerStaysToRedeem() {
        Host host = new Host();
        host.start();
        tap(host, openCoupons(host), 0, "10% off").findViewById(R.id.coupon_redeem_box).performClick();
        host.idle(100);
        // The confirm dialog is left open while the screen is recreated as on a rotation.
        CouponDetailsActivity details = (CouponDetailsActivity) host.recreate();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());   // its buttons' listener went with the old screen

        // The backend's copy of coupon 1 now has another number, so the number the app sends no
        // longer matches it.
        Host.backend().data().getAsJsonArray("coupons").get(0).getAsJsonObject().addProperty("coupon_number", "CPN-9999");
        details.findViewById(R.id.coupon_redeem_box).performClick();
        host.idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // until() returns false on timeout, so each wait is asserted.
        assertTrue(host.until(() -> count(host, "POST /api3/social/couponredeem/") == 1));
        assertTrue(host.until(() -> !ShadowDialog.getLatestDialog().isShowing()));   // the progress, closed on the reply
        assertEquals("Redeem", actionText(details));
        // A failed redeem leaves both the label and the stored redeemed flag unchanged.
        assertEquals("0", stored(host, "1").getRedeemed());
    }

    @Test
    public void facebookEarningNeedsASignedInUserAndPostsPhotoOrCheckIn() {
        Host host = new Host();
        FacebookLayer.FB_USER = null;
        JsonArray data = Host.backend().data().getAsJsonArray("coupons");
        // "Free drink" now earns by a photo post instead of a feed post.
        data.get(1).getAsJsonObject().addProperty("fb_post", "photo");
        data.get(2).getAsJsonObject().addProperty("members_only", "0");
        // "Members: 20% off" is opened to everyone and given a place id, so it earns by a check-in
        // at place 555.
        data.get(2).getAsJsonObject().addProperty("fb_place_id", "555");
        MainContentActivity main = (MainContentActivity) host.start();
        CouponsFragment coupons = openCoupons(host);

        CouponDetailsActivity photo = tap(host, coupons, 1, "Free drink");
        ImageView image = (ImageView) photo.findViewById(R.id.coupon_image);
        // The photo post needs the coupon's image, so the test waits until it has loaded as a
        // bitmap.
        host.until(() -> image.getDrawable() instanceof BitmapDrawable);
        photo.findViewById(R.id.coupon_redeem_box).performClick();
        host.idle(300);
        // Without a signed-in Facebook user, earning shows the coupon_fb_error_message dialog and
        // nothing is posted or stored.
        assertEquals(host.app.getString(R.string.coupon_fb_error_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, Graph.posts().size());
        assertEquals("0", stored(host, "2").getEarned());

        Session.signInAs("100002", "Bob Example", "bob@example.com", "male", null, null);
        // Logs in from the details screen itself; the next click on the redeem box then posts.
        photo.login();
        host.until(() -> FacebookLayer.FB_USER != null);
        photo.findViewById(R.id.coupon_redeem_box).performClick();
        host.until(() -> "Redeem".equals(actionText(photo)));
        assertEquals("me/photos", Graph.posts().get(0).path);
        // The photo post carries a picture parameter; its value is not checked.
        assertTrue(Graph.posts().get(0).params.get("picture") != null);
        assertEquals("1", stored(host, "2").getEarned());

        // Returns to the main screen; the coupons fragment and its pages from before are reused
        // for the next tap.
        host.back(main);
        CouponDetailsActivity checkIn = tap(host, coupons, 1, "Members: 20% off");
        checkIn.findViewById(R.id.coupon_redeem_box).performClick();
        host.until(() -> "Redeem".equals(actionText(checkIn)));
        Graph.Post post = Graph.posts().get(1);
        assertEquals("me/feed", post.path);
        assertEquals("555", post.params.get("place"));
        // A check-in is a feed post with the place id and a message naming the app.
        assertEquals("Members deal - checked in with " + host.app.getString(R.string.application_name), post.params.get("message"));
        assertEquals("1", stored(host, "3").getEarned());
    }

    @Test
    public void couponsShownAgainAfterAnotherTabListTheirPages() {
        Host host = new Host();
        host.start();
        openCoupons(host);
        host.openTab("News");
        CouponsFragment coupons = openCoupons(host);
        assertEquals(Arrays.asList("Active", "Available", "Past"), pageTitles(coupons));
        assertEquals(Arrays.asList("10% off"), page(host, coupons, 0));
    }

    @Test
    public void datesDecideActiveAvailableAndPast() {
        Host host = new Host();
        // Replaces the seeded coupons with seven dated ones built from the first seeded coupon, so
        // each lands on a page because of its dates and flags.
        JsonArray data = Host.backend().data().getAsJsonArray("coupons");
        JsonObject template = data.get(0).getAsJsonObject();
        while (data.size() > 0) {
            data.remove(0);
        }
        long hour = 3600 * 1000L;
        data.add(coupon(template, "1", "Open ended", "1", "0", NONE, NONE));
        data.add(coupon(template, "2", "Not yet started", "1", "0", date(24 * hour), NONE));
        // Worked case: started 24 h ago, ends in 1 h, not earned, so it belongs on Available.
        data.add(coupon(template, "3", "To earn", "0", "0", date(-24 * hour), date(hour)));
        // Expired one minute ago, so it is Past even though it was earned and never redeemed.
        data.add(coupon(template, "4", "Just expired", "1", "0", date(-24 * hour), date(-60 * 1000L)));
        data.add(coupon(template, "5", "Used", "1", "1", date(-24 * hour), date(hour)));
        data.add(coupon(template, "6", "Missed", "0", "0", date(-48 * hour), date(-24 * hour)));
        // An empty start_date with a future expiry is expected on Active.
        data.add(coupon(template, "7", "No start date", "1", "0", "", date(hour)));
        MainContentActivity main = (MainContentActivity) host.start();
        CouponsFragment coupons = openCoupons(host);
        assertEquals(Arrays.asList("Active", "Available", "Past"), pageTitles(coupons));
        assertEquals(Arrays.asList("Open ended", "No start date"), page(host, coupons, 0));
        assertEquals(Arrays.asList("Not yet started", "To earn"), page(host, coupons, 1));
        // Expected page contents: Active holds 1 and 7; Available holds 2 (not started yet) and 3
        // (not earned); Past holds 4 (expired), 5 (redeemed) and 6 (expired before it was earned).
        assertEquals(Arrays.asList("Just expired", "Used", "Missed"), page(host, coupons, 2));

        CouponDetailsActivity early = tap(host, coupons, 1, "Not yet started");
        // An earned coupon that has not started yet opens an info dialog giving its start date and
        // sends no redeem request.
        early.findViewById(R.id.coupon_redeem_box).performClick();
        host.idle(200);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.app.getString(R.string.coupon_info_title), shadowOf(info).getTitle().toString());
        assertTrue(shadowOf(info).getMessage().toString().startsWith("This coupon is valid from "));
        assertEquals(0, count(host, "POST /api3/social/couponredeem/"));

        // Removing index 2 before index 1 removes "To earn" and then "Not yet started"; the other
        // order would shift "Just expired" down to index 2 and remove it instead.
        data.remove(2);
        data.remove(1);
        coupons = refresh(host, main);
        // With Available empty, its page disappears and Past moves to index 1.
        assertEquals(Arrays.asList("Active", "Past"), pageTitles(coupons));
        assertEquals(Arrays.asList("Just expired", "Used", "Missed"), page(host, coupons, 1));
    }

    private static JsonObject coupon(JsonObject template, String id, String title, String earned, String redeemed, String start, String exp) {
        // A deep copy keeps each coupon's properties independent of the template and of the other
        // copies.
        JsonObject coupon = template.deepCopy();
        coupon.addProperty("coupon_id", id);
        coupon.addProperty("coupon_number", "N-" + id);
        coupon.addProperty("title", title);
        coupon.addProperty("earned", earned);
        coupon.addProperty("redeemed", redeemed);
        coupon.addProperty("start_date", start);
        coupon.addProperty("exp_date", exp);
        return coupon;
    }

    private static String date(long fromNow) {
        // Formats now plus the offset in the local time zone; for example, date(-60000) is one
        // minute ago.
        return new SimpleDateFormat(DATE).format(new Date(System.currentTimeMillis() + fromNow));
    }

    private static CouponsFragment openCoupons(Host host) {
        CouponsFragment coupons = (CouponsFragment) host.openTab("Coupons");
        // The pager's adapter gets pages only once the coupon list has been loaded; the extra idle
        // lets the page fragments create their views.
        host.until(() -> pager(coupons).getAdapter().getCount() > 0);
        host.idle(200);
        return coupons;
    }

    /** The action-bar refresh: asks the server again and shows the stored coupons. */
    private static CouponsFragment refresh(Host host, MainContentActivity main) {
        // Closes the details screen in front so that the main screen and its content fragment are
        // current again.
        host.back(main);
        CouponsFragment coupons = (CouponsFragment) content(host);
        // refreshData sets a new adapter, so the test waits until the adapter is no longer the one
        // recorded here.
        Object shown = pager(coupons).getAdapter();
        main.refreshData();
        host.until(() -> pager(coupons).getAdapter() != shown);
        host.idle(200);
        return coupons;
    }

    private static android.support.v4.app.Fragment content(Host host) {
        return ((MainContentActivity) host.current).getSupportFragmentManager().findFragmentByTag("content");
    }

    /**
     * Backend requests are logged as the method, a space, then the path; any request starting with
     * the prefix counts.
     */
    private static int count(Host host, String prefix) {
        int n = 0;
        for (String request : Host.backend().requests()) {
            if (request.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    private static ViewPager pager(CouponsFragment coupons) {
        return (ViewPager) coupons.getView().findViewById(R.id.shows_pager);
    }

    private static List<String> pageTitles(CouponsFragment coupons) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pager(coupons).getAdapter().getCount(); i++) {
            titles.add(pager(coupons).getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /** Swipes to the page and returns its list. */
    private static ListView list(Host host, CouponsFragment coupons, int page) {
        ViewPager pager = pager(coupons);
        pager.setCurrentItem(page);
        host.idle(200);
        android.support.v4.app.Fragment shown = (android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, page);
        return (ListView) shown.getView().findViewById(R.id.list);
    }

    private static List<String> page(Host host, CouponsFragment coupons, int page) {
        ListAdapter adapter = list(host, coupons, page).getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((Coupon) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    /** Taps the coupon row with this title on the page; returns the details screen it opens (or null). */
    private static CouponDetailsActivity tap(Host host, CouponsFragment coupons, int page, String title) {
        // If the title is not on the page, indexOf gives -1, so no row is clicked.
        ListView list = list(host, coupons, page);
        int position = page(host, coupons, page).indexOf(title);
        // performItemClick needs the row's child view: the adapter position minus the first
        // visible position, for example position 1 with first visible 0 gives child 1.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        host.idle(100);
        // next() returns null when the click started no activity.
        return (CouponDetailsActivity) host.next();
    }

    private static String actionText(CouponDetailsActivity details) {
        return ((TextView) details.findViewById(R.id.coupon_redeem_text)).getText().toString();
    }

    private static Coupon stored(Host host, String id) {
        // A new database helper is opened per call and closed in finally; the result is null when
        // no stored coupon has the id.
        AppMakerDB db = new AppMakerDB(host.app);
        try {
            for (Coupon coupon : db.getCoupons()) {
                if (coupon.getId().equals(id)) {
                    return coupon;
                }
            }
            return null;
        } finally {
            db.close();
        }
    }
}
