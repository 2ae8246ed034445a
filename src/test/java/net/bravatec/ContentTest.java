/*
 * Drives the app's content tabs under Robolectric against the test backend from the static
 * Host.backend(), checking what each tab lists, which screen or intent a tap starts, and how a
 * refresh changes what is shown. Each test makes a Host, may edit the backend's JSON data through
 * tab(), slide() or direct edits, then calls start() and opens a tab by its title. Helpers cover
 * the repeated steps: openList waits for rows, tap clicks an adapter row, nextStarted reads the
 * next started intent, lastUrl reads a WebView's recorded URL, and requested scans the request
 * log. Data edits come before start(), and refreshData() comes after the tab is shown.
 */
package net.bravatec;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.bravatec.activity.AppMakerWebView;
import net.bravatec.activity.DetailsActivity;
import net.bravatec.activity.GalleryActivity;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.activity.NewsDetailsActivity;
import net.bravatec.activity.PhotoZoomActivity;
import net.bravatec.activity.PhotosActivity;
import net.bravatec.activity.VideoDetailsActivity;
import net.bravatec.apis.Homescreen;
import net.bravatec.apis.Show;
import net.bravatec.apis.Video;
import net.bravatec.fragments.CollectionsFragment;
import net.bravatec.fragments.CopyrightFragment;
import net.bravatec.fragments.ImageFragment;
import net.bravatec.fragments.VideosCategoriesFragment;
import net.bravatec.fragments.VideosFragment;
import net.bravatec.fragments.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Content tabs: home, photos, videos, news, links, store, web page, copyright, collections (J08-J13, J19-J22, J28). */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * Root URL of the test backend; expected image and page URLs are built by appending paths to
     * it, so the assertions follow whatever base the backend reports.
     */
    private static String base() {
        return Host.backend().getBaseUrl();
    }

    /**
     * Needs the fragment's view to exist and to hold a ListView with id list; any other view type
     * there throws ClassCastException.
     */
    private static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.list);
    }

    /** Opens the tab and waits until its list shows the backend's rows. */
    private static Fragment openList(Host host, String title) {
        final Fragment fragment = host.openTab(title);
        // Rows arrive after the tab opens, so the wait is on the adapter having at least one row;
        // a tab whose data is empty never meets this condition.
        host.until(() -> list(fragment).getAdapter().getCount() > 0);
        return fragment;
    }

    private static void tap(AdapterView<?> view, int position) {
        // The row view comes from the adapter at that position, as the framework would supply it,
        // while the id passed to listeners is always 0.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, 0);
    }

    private static Intent nextStarted(Host host) {
        // Idles first so a startActivity triggered by the preceding click has been recorded;
        // Robolectric's getNextStartedActivity then returns that intent and removes it from the
        // queue, or null if none was started.
        host.idle(100);
        return shadowOf(host.app).getNextStartedActivity();
    }

    /**
     * Linear scan of every logged request, matched by prefix so a check need not spell out the
     * rest of the path; returns false when the log is empty.
     */
    private static boolean requested(String prefix) {
        for (String request : Host.backend().requests()) {
            if (request.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static String lastUrl(View root) {
        // Reads the URL Robolectric's WebView shadow recorded, not a real page load; the root must
        // contain a WebView with id web_view.
        return shadowOf((WebView) root.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    // J08: the slides come from homescreens (shows first); a tap opens the slide's own detail screen.
    @Test
    public void homeSlideOpensDetailScreenOfItsType() {
        Host host = new Host();
        host.start();
        Fragment home = host.openTab("Home");
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.home_pager);
        host.until(() -> pager.getAdapter().getCount() > 0);
        // The backend's default homescreens give six slides, and the loop below relies on that
        // count.
        assertEquals(6, pager.getAdapter().getCount());
        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < 6; i++) {
            pager.setCurrentItem(i);
            // Selecting the page and idling lets the pager create it; instantiateItem then returns
            // the fragment already made for position i.
            host.idle(50);
            Fragment slide = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            slide.getView().findViewById(R.id.image).performClick();
            Intent started = nextStarted(host);
            // An explicit intent records its activity's short class name, an implicit one its data
            // string, so a slide that leaves the app can still be compared.
            opened.add(started.getComponent() != null ? started.getComponent().getShortClassName() : started.getDataString());
        }
        // Slide i maps to one detail screen: show, news, music track, link, video and image, in
        // that order.
        assertEquals(Arrays.asList(".activity.DetailsActivity", ".activity.NewsDetailsActivity", ".activity.MusicTrackDetailsActivity",
                ".activity.AppMakerWebView", ".activity.VideoDetailsActivity", ".activity.PhotoZoomActivity"), opened);
    }

    // J09: album list -> PhotosActivity grid -> PhotoZoomActivity with the zoomable ImageFragment.
    @Test
    public void photoAlbumOpensGridAndZoom() {
        Host host = new Host();
        host.start();
        Fragment photos = openList(host, "Photos");
        // Only the first two rows are checked, so further albums may follow.
        assertEquals(Arrays.asList("Summer Party", "Team"), Host.texts(list(photos)).subList(0, 2));
        tap(list(photos), 0);
        Activity grid = host.next();
        assertTrue(grid instanceof PhotosActivity);
        AdapterView<?> gridView = (AdapterView<?>) grid.findViewById(R.id.gridview);
        host.until(() -> gridView.getAdapter().getCount() > 0);
        assertEquals(3, gridView.getAdapter().getCount());
        // Confirms the grid fetched its photos from the album endpoint for user 1 and album 1.
        assertTrue(requested("GET /api3/content/photos/userid/1/albumId/1/"));
        tap(gridView, 1);
        Activity zoom = host.next();
        assertTrue(zoom instanceof PhotoZoomActivity);
        ViewPager pager = (ViewPager) zoom.findViewById(R.id.photo_pager);
        // The zoom pager must open at the tapped grid position, here 1.
        assertEquals(1, pager.getCurrentItem());
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the page of the tapped photo.
        Fragment image = ((FragmentActivity) zoom).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.photo_pager + ":1");
        assertTrue(image instanceof ImageFragment);
        assertEquals(base() + "img/photo2-640x480.png", image.getArguments().getString("url"));
        assertTrue(image.getView().findViewById(R.id.image) instanceof it.sephiroth.android.library.imagezoom.ImageViewTouch);
    }

    // J10: list.cat.enabled -> category list; a category shows its own videos; J11: YouTube -> AppMakerWebView embed; J39: its share sends the YouTube id.
    @Test
    public void videoCategoryListOpensVideoDetailsAndYouTubePlayer() {
        Host host = new Host();
        host.start();
        Fragment categories = openList(host, "Videos");
        assertTrue(categories instanceof VideosCategoriesFragment);
        assertEquals(Arrays.asList("Music Videos", "Clips", "Interviews", "Talks"), Host.texts(list(categories)));
        tap(list(categories), 0);
        // Gives the category tap time to put the video list in place under the tag video before it
        // is looked up.
        host.idle(300);
        Fragment videos = ((FragmentActivity) host.current).getSupportFragmentManager().findFragmentByTag("video");
        assertTrue(videos instanceof VideosFragment);
        // The first category holds a single video.
        assertEquals(1, list(videos).getAdapter().getCount());
        tap(list(videos), 0);
        Activity details = host.next();
        assertTrue(details instanceof VideoDetailsActivity);
        // All texts of the details screen in view order: two values, the Info label, the
        // description and the Favorite label.
        assertEquals(Arrays.asList("12", "3:32", "Info", "Our YouTube clip.", "Favorite"), Host.texts(details.findViewById(android.R.id.content)));
        Host.tap(details.findViewById(R.id.social_share));
        // A share chooser wraps the share intent in EXTRA_INTENT; the text inside must be the bare
        // video id, not a full URL.
        assertEquals("dQw4w9WgXcQ", nextStarted(host).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        details.findViewById(R.id.video_image).performClick();
        Activity player = host.next();
        assertTrue(player instanceof AppMakerWebView);
        // The embed URL is built from the same id the share sent.
        assertEquals("https://www.youtube.com/embed/dQw4w9WgXcQ", lastUrl(player.findViewById(R.id.fragment_container)));
    }

    // J10 branch: no categorisation -> the plain list of all videos; J11 branch: a Vimeo video opens the Vimeo player.
    @Test
    public void videoTabWithoutCategoriesListsAllVideosAndVimeoOpensItsPlayer() {
        Host host = new Host();
        // Turns categories off on the tab with id 5 before start(); tab() returns null for an
        // unknown id, which would make this line throw NullPointerException.
        tab("5").addProperty("list.cat.enabled", "0");
        host.start();
        Fragment videos = openList(host, "Videos");
        assertTrue(videos instanceof VideosFragment);
        assertEquals(2, list(videos).getAdapter().getCount());
        tap(list(videos), 1);
        Activity details = host.next();
        details.findViewById(R.id.video_image).performClick();
        // The player intent is only read here, so it is launched on its own below to check the
        // page it loads.
        Intent player = nextStarted(host);
        assertEquals(AppMakerWebView.class.getName(), player.getComponent().getClassName());
        // The Vimeo id travels as the VimeoId extra, and the player URL is built from it.
        assertEquals("76979871", player.getStringExtra("VimeoId"));
        assertEquals("https://player.vimeo.com/video/76979871", lastUrl(host.launch(player).findViewById(R.id.fragment_container)));
    }

    // J12, J13: news list -> details with its gallery -> GalleryActivity at the tapped image.
    @Test
    public void newsOpensDetailsAndGallery() {
        Host host = new Host();
        host.start();
        Fragment news = openList(host, "News");
        // containsAll lets the news order and any extra rows vary.
        assertTrue(Host.texts(list(news)).containsAll(Arrays.asList("Welcome to the app", "New season")));
        tap(list(news), 0);
        Activity details = host.next();
        assertTrue(details instanceof NewsDetailsActivity);
        assertTrue(Host.texts(details.findViewById(android.R.id.content)).contains("Welcome to the app"));
        ViewPager gallery = (ViewPager) details.findViewById(R.id.news_gallery);
        assertEquals(2, gallery.getAdapter().getCount());
        // Clicks the image in the gallery pager's first child view.
        gallery.getChildAt(0).findViewById(R.id.image).performClick();
        Activity images = host.next();
        assertTrue(images instanceof GalleryActivity);
        // GalleryActivity receives the whole list of gallery URLs, not only the tapped one.
        assertEquals(Arrays.asList(base() + "img/gallery1-640x480.png", base() + "img/gallery2-640x480.png"),
                images.getIntent().getStringArrayListExtra(GalleryActivity.INTENT_URLS));
    }

    // J19: an internal link opens AppMakerWebView inside the app, an external one the browser.
    @Test
    public void linksOpenInternalInAppAndExternalInBrowser() {
        Host host = new Host();
        host.start();
        Fragment links = openList(host, "Links");
        assertEquals(Arrays.asList("Our Website", "Partner Site"), Host.texts(list(links)).subList(0, 2));
        tap(list(links), 0);
        Activity web = host.next();
        assertTrue(web instanceof AppMakerWebView);
        assertEquals(base() + "html/internal.html", lastUrl(web.findViewById(R.id.fragment_container)));
        tap(list(links), 1);
        // The external link gives an ACTION_VIEW intent carrying the page URL instead of an in-app
        // screen.
        Intent browser = nextStarted(host);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base() + "html/external.html", browser.getDataString());
    }

    // J20: several store links -> list, an internal one opens AppMakerWebView; exactly one -> its page inline in the tab.
    @Test
    public void storeListsSeveralLinksAndOpensOneInTheApp() {
        Host host = new Host();
        host.start();
        Fragment store = openList(host, "Store");
        // The default backend data holds two store links, so the tab shows a list.
        assertEquals(2, list(store).getAdapter().getCount());
        tap(list(store), 0);
        assertTrue(host.next() instanceof AppMakerWebView);
    }

    // J20 with J03: a refresh that brings no store links drops the rows shown
    @Test
    public void storeRefreshedEmptyDropsItsRows() {
        Host host = new Host();
        MainContentActivity main = (MainContentActivity) host.start();
        View store = openList(host, "Store").getView();
        assertTrue(Host.texts(store).contains("Tickets"));
        // Serves an empty store array from the next fetch on; the JsonObject is the backend's own
        // data, so the edit takes effect.
        Host.backend().data().getAsJsonObject("links").add("store", new JsonArray());
        main.refreshData();
        // until's result is asserted, so the test fails if the Tickets row is still shown when the
        // wait ends.
        assertTrue(host.until(() -> !Host.texts(store).contains("Tickets")));
        // The emptied tab must not fall back to the loading text.
        assertTrue(!Host.texts(store).contains(host.app.getString(R.string.progress_loading)));
    }

    /**
     * Removing the second store entry before start() leaves one link, so the Store tab shows that
     * link's page in a WebViewFragment tagged content instead of a list.
     */
    @Test
    public void storeWithOneLinkShowsItInline() {
        Host host = new Host();
        Host.backend().data().getAsJsonObject("links").getAsJsonArray("store").remove(1);
        host.start();
        host.openTab("Store");
        FragmentActivity main = (FragmentActivity) host.current;
        // The inline page replaces the tab content after loading, so the wait checks the tagged
        // fragment's type.
        host.until(() -> main.getSupportFragmentManager().findFragmentByTag("content") instanceof WebViewFragment);
        assertEquals(base() + "html/shop.html", lastUrl(main.getSupportFragmentManager().findFragmentByTag("content").getView()));
    }

    // J21: the web page tab loads the tab's content URL.
    @Test
    public void webTabLoadsItsPage() {
        Host host = new Host();
        host.start();
        Fragment web = host.openTab("Web");
        assertTrue(web instanceof WebViewFragment);
        // The page is the tab's own content URL on the backend.
        assertEquals(base() + "html/webpage.html", lastUrl(web.getView()));
    }

    // J22: the imprint tab loads the backend's copyright page for this user and language.
    @Test
    public void imprintLoadsCopyrightPageFromBackend() throws Exception {
        Host host = new Host();
        host.start();
        Fragment imprint = host.openTab("Imprint");
        assertTrue(imprint instanceof CopyrightFragment);
        String url = lastUrl(imprint.getView());
        // Built from the API root with user 1, language en, version 1.0 and platform 2.
        assertEquals(Host.backend().getApiUrl() + "copyright/webview/userid/1/lang/en/version/1.0/platform/2", url);
        // Fetches the page over real HTTP; the \A delimiter makes next() return the whole stream
        // as one token.
        java.util.Scanner page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A");
        assertTrue(page.next().contains("Language: en"));
    }

    // J28: collections list their entries; a tap on an entry expands its description, a second tap collapses it.
    @Test
    public void collectionEntryExpandsAndCollapses() {
        Host host = new Host();
        host.start();
        Fragment info = host.openTab("Info");
        assertTrue(info instanceof CollectionsFragment);
        // simple_list is a ViewGroup filled with child views, not an adapter view, so readiness is
        // judged by child count.
        ViewGroup list = (ViewGroup) info.getView().findViewById(R.id.simple_list);
        host.until(() -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("Opening Hours", "Contact"), Host.texts(list));
        View title = Host.find(list, "Opening Hours");
        // Climbs from the title text to the first ancestor with a click listener, the row that
        // toggles the description.
        while (!title.hasOnClickListeners()) {
            title = (View) title.getParent();
        }
        title.performClick();
        // The description appears right after its title and before the next entry.
        assertEquals(Arrays.asList("Opening Hours", "Mo-Fr 9:00-18:00, Sa 10:00-14:00", "Contact"), Host.texts(list));
        title.performClick();
        assertEquals(Arrays.asList("Opening Hours", "Contact"), Host.texts(list));
    }

    // J08 with J03: a refresh shows the backend's new slides, and a tap opens the new slide's item.
    @Test
    public void homeRefreshReplacesTheSlides() {
        Host host = new Host();
        MainContentActivity main = (MainContentActivity) host.start();
        ViewPager pager = (ViewPager) host.openTab("Home").getView().findViewById(R.id.home_pager);
        host.until(() -> pager.getAdapter().getCount() > 0);
        // Leaves the pager on a position that no longer exists once the refreshed data holds a
        // single slide.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);   // swiped to the last slide: the backend now has fewer
        JsonArray changed = new JsonArray();
        // After refresh the backend serves just one show slide, for show id 3.
        changed.add(slide("3"));
        Host.backend().data().add("homescreens", changed);
        main.refreshData();
        // The count falls from six to one only after the refreshed data is applied.
        assertTrue(host.until(() -> pager.getAdapter().getCount() == 1));
        ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.image).performClick();
        // A show slide passes its Show under INTENT_DETAILS_OBJECT; show 3 is named Spring
        // Festival in the backend data.
        Show opened = nextStarted(host).getParcelableExtra(DetailsActivity.INTENT_DETAILS_OBJECT);
        assertEquals("Spring Festival", opened.getName());
    }

    // J08 rule: autosort puts ongoing shows first, then future, then past shows, then the other slides.
    @Test
    public void homeAutosortOrdersShowsByTime() {
        Host host = new Host();
        // Edits the data before start() so the slides are sorted on first load.
        addPastAndOngoingShowSlides();
        host.start();
        // Served order is Spring Festival, news, Summer Concert, track, link, video, image, Comedy
        // Night; autosort moves the ongoing Comedy Night first, the future Summer Concert second
        // and the past Spring Festival third, and the rest keep their served order.
        assertEquals(Arrays.asList("Comedy Night", "Summer Concert", "Spring Festival", "news", "track", "link", "video", "image"), slides(host));
    }

    // J08 rule: without autosort the slides keep the served order.
    @Test
    public void homeWithoutAutosortKeepsServedOrder() {
        Host host = new Host();
        addPastAndOngoingShowSlides();
        // Tab id 1 is the Home tab here; with autosort at 0 the served order must come through
        // unchanged.
        tab("1").addProperty("autosort.enabled", "0");
        host.start();
        assertEquals(Arrays.asList("Spring Festival", "news", "Summer Concert", "track", "link", "video", "image", "Comedy Night"), slides(host));
    }

    /** Slide 0: past show 3; last slide: show 2, made ongoing. */
    private static void addPastAndOngoingShowSlides() {
        // Show 3 goes first, the served slides follow, and show 2 is appended last.
        JsonArray changed = new JsonArray();
        changed.add(slide("3"));
        changed.addAll(Host.backend().data().getAsJsonArray("homescreens"));
        changed.add(slide("2"));
        Host.backend().data().add("homescreens", changed);
        // Sets a start time on the second entry of the shows array; the sort tests rely on this
        // making that show ongoing.
        Host.backend().data().getAsJsonArray("shows").get(1).getAsJsonObject().addProperty("time", "2012-01-01 10:00:00");
    }

    /** The Home tab's slides in pager order: show names, else types. */
    private static List<String> slides(Host host) {
        ViewPager pager = (ViewPager) host.openTab("Home").getView().findViewById(R.id.home_pager);
        host.until(() -> pager.getAdapter().getCount() > 0);
        List<String> slides = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Each page fragment carries its Homescreen under the data argument; show slides are
            // named by their Show, others by their type string.
            Homescreen screen = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getArguments().getParcelable("data");
            slides.add(screen.getData() instanceof Show ? ((Show) screen.getData()).getName() : screen.getType());
        }
        return slides;
    }

    /**
     * Builds a homescreen entry of type show for the given show id, with a slide image URL derived
     * from that id.
     */
    private static JsonObject slide(String showId) {
        JsonObject slide = new JsonObject();
        slide.addProperty("type", "show");
        slide.addProperty("id", showId);
        slide.addProperty("url", "http://127.0.0.1:8765/img/slide-show" + showId + "-320x200.png");
        return slide;
    }

    // J10 rules: a refresh inside a category keeps only that category's videos; back shows the category list again.
    @Test
    public void videoCategoryRefreshKeepsItsVideosAndBackReturnsToCategories() {
        Host host = new Host();
        host.start();
        Fragment categories = openList(host, "Videos");
        // Opens the second category, whose only video is Backstage Talk.
        tap(list(categories), 1);
        host.idle(300);
        MainContentActivity main = (MainContentActivity) host.current;
        Fragment videos = main.getSupportFragmentManager().findFragmentByTag("video");
        // Records the request log size so only requests made after the refresh are searched for
        // the videos fetch.
        int before = Host.backend().requests().size();
        main.refreshData();
        host.until(() -> Host.backend().requests().subList(before, Host.backend().requests().size()).toString().contains("content/videos"));
        host.idle(300);
        // After the refresh the list still holds only this category's video, not every video.
        assertEquals(Arrays.asList("Backstage Talk"), titles(list(videos)));
        main.onBackPressed();
        host.idle(500);
        // Back must show the category list again, visible and tagged content.
        assertEquals(View.VISIBLE, list(main.getSupportFragmentManager().findFragmentByTag("content")).getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("content") instanceof VideosCategoriesFragment);
    }

    /**
     * Casts every adapter item to Video, so an adapter holding other items throws
     * ClassCastException.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Video) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    // J21: the back key walks the web tab's history before it leaves the app.
    @Test
    public void webTabBackKeyWalksHistory() {
        Host host = new Host();
        host.start();
        Fragment web = host.openTab("Web");
        WebView view = (WebView) web.getView().findViewById(R.id.web_view);
        assertEquals(base() + "html/webpage.html", view.getUrl());
        // Pushes the start page and then a second page, so the WebView has one step to go back.
        shadowOf(view).pushEntryToHistory(base() + "html/webpage.html");
        shadowOf(view).pushEntryToHistory(base() + "html/next.html"); // the user follows a link in the page
        host.current.onBackPressed();
        // The first back key goes back one page and must leave the activity open.
        assertEquals(base() + "html/webpage.html", view.getUrl());
        assertTrue(!host.current.isFinishing());
        host.current.onBackPressed();
        // With no history left, the second back key finishes the activity.
        assertTrue(host.current.isFinishing());
    }

    // J13 branch: a news item without gallery images hides the gallery; J28 branch: an entry without description doesn't expand.
    @Test
    public void newsWithoutGalleryHidesItAndCollectionWithoutDescriptionStaysClosed() {
        Host host = new Host();
        // A collection entry with empty description and icon, added before start() so the Info tab
        // lists it.
        JsonObject bare = new JsonObject();
        bare.addProperty("title", "Parking");
        bare.addProperty("description", "");
        bare.addProperty("icon", "");
        Host.backend().data().getAsJsonArray("collections").add(bare);
        Activity main = host.start();
        // The second news item has no gallery images.
        tap(list(openList(host, "News")), 1);
        Activity details = host.next();
        assertEquals(View.GONE, details.findViewById(R.id.news_gallery_box).getVisibility());
        host.back(main);
        ViewGroup list = (ViewGroup) host.openTab("Info").getView().findViewById(R.id.simple_list);
        host.until(() -> list.getChildCount() > 0);
        View title = Host.find(list, "Parking");
        // Walks every ancestor from the title up to the list and checks none has a click listener,
        // so no part of the row can expand.
        while (title != list) {
            assertTrue(!title.hasOnClickListeners());
            title = (View) title.getParent();
        }
    }

    private static JsonObject tab(String id) {
        // Returns Gson's own tab object from init.tabs, so properties added to it change the
        // served data; returns null if no id matches.
        for (com.google.gson.JsonElement tab : Host.backend().data().getAsJsonObject("init").getAsJsonArray("tabs")) {
            if (id.equals(tab.getAsJsonObject().get("id").getAsString())) {
                return tab.getAsJsonObject();
            }
        }
        return null;
    }
}
