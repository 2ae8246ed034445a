/*
 * Robolectric tests of the social features: fan wall posts, ranked top users, the paged and
 * searched community list, likes, comments, sharing, favourites and Facebook event attendance,
 * plus the cached replies used when the backend is unreachable. Tests drive screens through Host
 * and change the test backend's data through Host.backend().data() before or between steps.
 * Helpers at the end reach views: openNews and openComments open a detail screen from the News
 * tab, actionItem finds a control in the action bar, list and page search view trees, tapRow
 * clicks a list row, and count tallies the backend's request log. Session and Graph stand in for
 * the Facebook SDK; Graph.posts() records each Graph post so tests can check them.
 */
package net.bravatec;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.facebook.Graph;
import com.facebook.HttpMethod;
import com.facebook.Session;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.bravatec.activity.CommentActivity;
import net.bravatec.activity.DetailsActivity;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.activity.NewCommentActivity;
import net.bravatec.activity.NewsDetailsActivity;
import net.bravatec.apis.Comment;
import net.bravatec.apis.Comments;
import net.bravatec.apis.News;
import net.bravatec.apis.Show;
import net.bravatec.utils.AppMakerDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Social: fan wall, top users, community, likes, comments, share, favourites, Facebook events (J16, J32-J41). */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    // ---- one test a job

    @Test
    public void fanWallListsPostsAndANewPostAppearsOnIt() {
        // The fan wall first shows the backend's post.
        Host host = new Host();
        MainContentActivity main = (MainContentActivity) host.start();
        final View wall = host.openTab("Fan Wall").getView();
        assertTrue(host.until(() -> Host.texts(wall).contains("Great app!")));

        // The action bar's clickable image opens NewCommentActivity for a new post.
        actionItem(main, ImageView.class).performClick();
        final Activity post = host.next();
        assertTrue(post instanceof NewCommentActivity);
        ((EditText) post.findViewById(R.id.comment_input)).setText("Hello wall");
        Host.tap(post.findViewById(R.id.comment_send));
        // Sending finishes the post screen only after the send completes, so polling isFinishing
        // waits for it.
        assertTrue(host.until(post::isFinishing));
        host.back(main);
        // Back on the main screen, the wall must reload and show the new post.
        assertTrue(host.until(() -> Host.texts(wall).contains("Hello wall")));
        // The new post's position in the text list must come before the older post's, so the wall
        // lists the newest first.
        assertTrue(Host.texts(wall).indexOf("Hello wall") < Host.texts(wall).indexOf("Great app!"));
    }

    // J32, J34 with J03: a refresh that brings no rows drops the rows shown and the loading text
    @Test
    public void fanWallAndTopUsersRefreshedEmptyDropTheirRows() {
        // Each tab first shows a backend row, then gets an empty array and a refresh.
        Host host = new Host();
        MainContentActivity main = (MainContentActivity) host.start();
        String loading = host.app.getString(R.string.progress_loading);
        final View wall = host.openTab("Fan Wall").getView();
        assertTrue(host.until(() -> Host.texts(wall).contains("Great app!")));
        // JsonObject.add replaces the existing "fanwall" member, so the next fetch returns no
        // posts.
        Host.backend().data().add("fanwall", new JsonArray());
        main.refreshData();
        assertTrue(host.until(() -> !Host.texts(wall).contains("Great app!")));
        // The loading text must not be left where the rows were, as it would be if the empty reply
        // were taken for a load still running.
        assertFalse(Host.texts(wall).contains(loading));

        final View top = host.openTab("Top Users").getView();
        assertTrue(host.until(() -> Host.texts(top).contains("Eva Brandt")));
        // The same check for Top Users, whose rows come from the "profiles" array.
        Host.backend().data().add("profiles", new JsonArray());
        main.refreshData();
        assertTrue(host.until(() -> !Host.texts(top).contains("Eva Brandt")));
        assertFalse(Host.texts(top).contains(loading));
    }

    @Test
    public void topUsersAreRankedByPoints() {
        Host host = new Host();
        host.start();
        final View top = host.openTab("Top Users").getView();
        assertTrue(host.until(() -> Host.texts(top).contains("Eva Brandt")));
        List<String> texts = Host.texts(top);
        // Each pair compares positions in the shown texts: the first name of each pair has more
        // points, so it must come first.
        assertTrue(texts.indexOf("Ben Meyer") < texts.indexOf("David Kurz"));
        assertTrue(texts.indexOf("David Kurz") < texts.indexOf("Anna Schmidt"));
        assertTrue(texts.indexOf("Clara Wolf") < texts.indexOf("Eva Brandt"));
    }

    @Test
    public void communityPagesAtTheListEndUntilAShortPageAndSearches() {
        Host host = new Host();
        // The 145 added members plus the backend's own five give 150 profiles, enough for one full
        // page of 100 and one short page of 50.
        JsonArray profiles = Host.backend().data().getAsJsonArray("profiles");
        for (int i = 0; i < 145; i++) {
            JsonObject profile = new JsonObject();
            profile.addProperty("screen_name", "Member " + i);
            profile.addProperty("points", "1");
            profiles.add(profile);
        }
        MainContentActivity main = (MainContentActivity) host.start();
        final ListView list = list(host.openTab("Community").getView());
        // The first reply fills 100 rows, and one extra pending row marks that more may follow,
        // making 101; only one community request is sent.
        assertTrue(host.until(() -> list.getAdapter().getCount() == 101));   // first page of 100 + the pending row
        assertEquals(1, count(Host.backend().requests(), "/social/community/"));

        // Selecting row 100, the pending row, loads the next page with start 100 and limit 100.
        list.setSelection(100);
        // That page brings 50, fewer than the limit, so it is taken as the last one. The pending
        // row goes, leaving 150 rows.
        assertTrue(host.until(() -> list.getAdapter().getCount() == 150));   // short page: no pending row any more
        assertEquals(1, count(Host.backend().requests(), "/platform/2/start/100/limit/100"));
        // Reaching the end again must send no third request, so the total stays at two.
        list.setSelection(149);
        host.idle(500);
        assertEquals(2, count(Host.backend().requests(), "/social/community/"));

        ((SearchView) actionItem(main, SearchView.class)).setQuery("clara", false);
        // Setting the query empties the list at once, before any search is sent.
        assertEquals(0, list.getAdapter().getCount());
        // The search is sent only after the typing pause, here passed by 500 ms on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // the typing pause
        assertTrue(host.until(() -> list.getAdapter().getCount() == 1));
        assertTrue(Host.texts(list).contains("Clara Wolf"));
        // Exactly one filter request with limit 100 must have been sent, and its one matching
        // member shown.
        assertEquals(1, count(Host.backend().requests(), "/platform/2/filter/clara/limit/100"));
    }

    // J35: leaving the tab while typing drops the search the typing pause would start
    @Test
    public void leavingCommunityWhileTypingSendsNoSearch() {
        Host host = new Host();
        MainContentActivity main = (MainContentActivity) host.start();
        final ListView list = list(host.openTab("Community").getView());
        assertTrue(host.until(() -> list.getAdapter().getCount() > 0));
        ((SearchView) actionItem(main, SearchView.class)).setQuery("clara", false);
        host.openTab("News");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        host.idle(300);
        // No filter request may reach the backend even after the pause would have ended.
        assertEquals(0, count(Host.backend().requests(), "/filter/clara/"));
    }

    // J35 with J03: a refresh lists each member once
    @Test
    public void communityRefreshListsEachMemberOnce() {
        Host host = new Host();
        MainContentActivity main = (MainContentActivity) host.start();
        final ListView list = list(host.openTab("Community").getView());
        assertTrue(host.until(() -> list.getAdapter().getCount() > 0));
        // The row count after the first load is the figure the refresh must keep.
        int shown = list.getAdapter().getCount();
        main.refreshData();
        // Waiting for the second community request ensures the refresh has run before rows are
        // compared.
        assertTrue(host.until(() -> count(Host.backend().requests(), "/social/community/") == 2));
        host.idle(300);
        // Rows equal to the first count show that the refreshed page replaced the old rows instead
        // of being added to them.
        assertEquals(shown, list.getAdapter().getCount());
    }

    @Test
    public void likeFromTheSocialBarChangesCountAndState() {
        Host host = new Host();
        MainContentActivity main = (MainContentActivity) host.start();
        // The test opens the first news item; its badges fill once the social counts arrive.
        final Activity news = openNews(host, main, 0);
        final TextView likes = (TextView) news.findViewById(R.id.social_like_badge);
        final TextView comments = (TextView) news.findViewById(R.id.social_comment_badge);
        assertTrue(host.until(() -> "1".equals(comments.getText().toString())));
        assertEquals(View.VISIBLE, comments.getVisibility());
        // The backend's item has 2 likes but none from this device, so the like badge stays
        // invisible while the comment badge shows 1.
        assertEquals(View.INVISIBLE, likes.getVisibility());   // 2 likes, none of them this device's

        Host.tap(news.findViewById(R.id.social_like));
        // A like raises the count to 3 and shows the badge once the reply comes, with the progress
        // indicator hidden again.
        assertTrue(host.until(() -> "3".equals(likes.getText().toString())));
        assertEquals(View.VISIBLE, likes.getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.social_like_progress).getVisibility());

        host.back(main);
        final TextView again = (TextView) openNews(host, main, 0).findViewById(R.id.social_like_badge);
        // Reopened, the item must show 3 with the badge visible, so the count and this device's
        // like came back from the backend.
        assertTrue(host.until(() -> "3".equals(again.getText().toString())));   // the like is this device's now
        assertEquals(View.VISIBLE, again.getVisibility());
        // The like was sent exactly once, so reopening does not resend it.
        assertEquals(1, count(Host.backend().requests(), "POST /api3/social/like/userid/1/type/news/typeId/1/"));
    }

    // J36 rule: with the backend unreachable past the retries, the social bar shows the counts the app fetched before
    @Test
    public void socialBarShowsTheCachedCountsWhenTheBackendIsDown() {
        Host host = new Host();
        MainContentActivity main = (MainContentActivity) host.start();
        // The first visit caches the comment count while the backend still answers.
        final TextView seen = (TextView) openNews(host, main, 0).findViewById(R.id.social_comment_badge);
        assertTrue(host.until(() -> "1".equals(seen.getText().toString())));
        host.back(main);
        // the same replies, cached under the address of a backend that is now down
        host.backendDown();
        // The row is tapped on the content fragment's list directly, since the News tab is still
        // open.
        tapRow(list(main.getSupportFragmentManager().findFragmentByTag("content").getView()), 0);
        final Activity news = host.next();
        final TextView badge = (TextView) news.findViewById(R.id.social_comment_badge);
        host.idle(6000);   // each of the two requests is tried three times, 3 s apart
        // Once the retries fail, the badge must show the count from the earlier visit.
        assertTrue(host.until(() -> "1".equals(badge.getText().toString())));
    }

    @Test
    public void commentsOfAnItemAreListed() {
        Host host = new Host();
        host.start();
        final Activity comments = openComments(host);
        // The comment screen's action bar shows only the item's title as its text.
        assertEquals("[Welcome to the app]", Host.texts(((CommentActivity) comments).getSupportActionBar().getCustomView()).toString());
        final View list = comments.findViewById(R.id.list);
        assertTrue(host.until(() -> Host.texts(list).contains("Nice news.")));
        // The list shows each comment's text and its author's name.
        assertTrue(Host.texts(list).contains("Ben"));
    }

    /** Comments as Facebook sends them (under "data"), and one of the backend's handed on in a parcel. */
    @Test
    public void commentsKeepTheirCountAuthorAndDate() {
        Gson gson = new Gson();
        // A Comments object parsed from a Facebook-style reply counts the entries under "data",
        // here one.
        assertEquals(1, gson.fromJson("{\"data\":[{\"id\":\"1\",\"message\":\"Hi\"}]}", Comments.class).getCount());
        Comment comment = gson.fromJson("{\"comment_id\":\"100\",\"screen_name\":\"Ben\",\"social_id\":\"42\","
                + "\"created\":\"2014-09-01 11:00:00\"}", Comment.class);
        // The Comment is written to a parcel and rebuilt through its CREATOR, so the copy's fields
        // show what the parcel format carries.
        Parcel parcel = Parcel.obtain();
        comment.writeToParcel(parcel, 0);
        // Rewinding to 0 is needed, since writing leaves the position at the end and reading would
        // start there.
        parcel.setDataPosition(0);
        Comment copy = Comment.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // social_id is read as the author's Facebook id on the parsed comment and on its parcelled
        // copy.
        assertEquals("42", comment.getUserFacebookId());
        assertEquals("42", copy.getUserFacebookId());
        assertEquals("Ben", copy.getName());
        assertEquals("2014-09-01 11:00:00", copy.getCreated());
    }

    @Test
    public void aPostedCommentIsListedOnReloadAndAnEmptyOneIsRefused() {
        Host host = new Host();
        host.start();
        final Activity comments = openComments(host);
        EditText text = (EditText) comments.findViewById(R.id.comment_text);
        // Only spaces count as empty, so sending must show the comment_empty toast and post
        // nothing.
        text.setText("   ");
        Host.tap(comments.findViewById(R.id.comment_send));
        host.idle(300);
        assertEquals(host.app.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(Host.backend().requests(), "POST /api3/social/comment/"));

        // The number of comment list reads so far is the baseline for the reload check.
        int reads = count(Host.backend().requests(), "GET /api3/social/comments/userid/1/type/news/typeId/1/");
        text.setText("Looks good");
        Host.tap(comments.findViewById(R.id.comment_send));
        final View list = comments.findViewById(R.id.list);
        // A real comment is posted and the list reloaded once, so the baseline rises by one. The
        // new comment must show next to the old one, and the input must be cleared.
        assertTrue(host.until(() -> Host.texts(list).contains("Looks good")));
        assertTrue(Host.texts(list).contains("Nice news."));
        assertEquals("", text.getText().toString());
        assertEquals(reads + 1, count(Host.backend().requests(), "GET /api3/social/comments/userid/1/type/news/typeId/1/"));
    }

    @Test
    public void shareOffersTheItemTextInAChooser() {
        Host host = new Host();
        // Row 1 of the News tab is the item whose title and text the share must carry.
        Activity news = openNews(host, (MainContentActivity) host.start(), 1);
        Host.tap(news.findViewById(R.id.social_share));
        Intent chooser = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent under EXTRA_INTENT; the subject is the title
        // and the text is the body.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("New season", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The new season starts soon.", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aShowsSocialBarSendsItsLikeAndStarsIt() {
        Host host = new Host();
        host.start();
        // The first Events row opens a show's details screen, which has the same social bar.
        tapRow(list(host.openTab("Events").getView()), 0);
        Activity details = host.next();
        Host.tap(details.findViewById(R.id.social_like));
        // The like must be posted with type show and the show's id.
        assertTrue(host.until(() -> count(Host.backend().requests(), "POST /api3/social/like/userid/1/type/show/typeId/1/") == 1));
        Host.tap(details.findViewById(R.id.social_star));
        AppMakerDB db = new AppMakerDB(host.app);
        db.openReadOnly();
        // The star saves the show as a favourite in AppMakerDB, checked by reading the database
        // directly.
        assertTrue(db.isFavorite("1", "show"));
        db.close();
    }

    @Test
    public void theStarAddsAndRemovesAFavourite() {
        Host host = new Host();
        MainContentActivity main = (MainContentActivity) host.start();
        Activity news = openNews(host, main, 1);
        ImageView star = (ImageView) news.findViewById(R.id.social_star);
        // The star starts empty because news 2 is not a favourite yet.
        assertEquals(R.drawable.ic_empty_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        Host.tap(star);
        AppMakerDB db = new AppMakerDB(host.app);
        db.openReadOnly();
        // Only the item shown, news 2, must be saved; news 1 stays out.
        assertTrue(db.isFavorite("2", "news"));
        assertFalse(db.isFavorite("1", "news"));
        host.back(main);

        star = (ImageView) openNews(host, main, 1).findViewById(R.id.social_star);
        // Reopened, the star shows full because the favourite was read back from the database.
        assertEquals(R.drawable.ic_full_start, shadowOf(star.getDrawable()).getCreatedFromResId());
        Host.tap(star);
        // A second tap removes the favourite and empties the star again, which the still-open
        // database connection sees.
        assertFalse(db.isFavorite("2", "news"));
        assertEquals(R.drawable.ic_empty_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        db.close();
    }

    @Test
    public void favouritesTabShowsOnePagePerTypeResolvedByTheBackend() {
        Host host = new Host();
        AppMakerDB db = new AppMakerDB(host.app);
        db.open();
        // Three favourites are stored before start: two news items and one show, which resolve to
        // two pages.
        db.addFavorite("2", "news");
        db.addFavorite("1", "show");
        db.addFavorite("1", "news");
        db.close();
        MainContentActivity main = (MainContentActivity) host.start();
        View favorites = host.openTab("Favorites").getView();
        final ViewPager pager = (ViewPager) favorites.findViewById(R.id.shows_pager);
        assertTrue(host.until(() -> pager.getAdapter().getCount() == 2));
        // Pages are sorted by their tabs' titles, so Events comes before News whatever order the
        // favourites were added in.
        assertEquals("Events", pager.getAdapter().getPageTitle(0));   // pages sorted by the tabs' titles
        assertEquals("News", pager.getAdapter().getPageTitle(1));
        assertTrue(Host.texts(pager).contains("Summer Concert"));

        pager.setCurrentItem(1);
        host.idle(300);
        // page finds the News page by its content, because pager children are not kept in page
        // order.
        ListView news = list(page(pager, "New season"));
        assertEquals(2, news.getAdapter().getCount());
        tapRow(news, 0);
        Activity details = host.next();
        assertTrue(details instanceof NewsDetailsActivity);
        // The first news row is news 2, which must open NewsDetailsActivity with the full News
        // object.
        assertEquals("2", ((News) details.getIntent().getParcelableExtra(NewsDetailsActivity.INTENT_NEWS)).getId());

        host.back(main);
        tapRow(list(page(pager, "Summer Concert")), 0);
        details = host.next();
        assertTrue(details instanceof DetailsActivity);
        // The show's row must open DetailsActivity with the Show resolved by the backend, name
        // included.
        assertEquals("Summer Concert", ((Show) details.getIntent().getParcelableExtra(DetailsActivity.INTENT_DETAILS_OBJECT)).getName());
    }

    @Test
    public void aFavouriteMenuRowShownAgainForAnotherItemActsOnThatItem() {
        Host host = new Host();
        AppMakerDB db = new AppMakerDB(host.app);
        db.open();
        // Two menu items are stored as favourites; the menu page lists both.
        db.addFavorite("1", "menu");
        db.addFavorite("2", "menu");
        db.close();
        MainContentActivity main = (MainContentActivity) host.start();
        final ViewPager pager = (ViewPager) host.openTab("Favorites").getView().findViewById(R.id.shows_pager);
        assertTrue(host.until(() -> Host.texts(pager).contains("Salad")));
        ListView menu = list(pager);
        // The row built for position 0 is passed back as the recycled view for position 1, so one
        // view now shows the second item.
        View row = menu.getAdapter().getView(1, menu.getAdapter().getView(0, null, menu), menu);   // Soup's row, scrolled off, shows Salad
        // The favourite toggle on the reused row must act on the item it shows now: only favourite
        // 2 is removed and favourite 1 stays.
        row.findViewById(R.id.social_favorite).performClick();
        assertTrue(main.isFavorite("1", "menu"));
        assertFalse(main.isFavorite("2", "menu"));
    }

    @Test
    public void attendAFacebookEventAndListItsAttenders() {
        Host host = new Host();
        // The first show gets Facebook event 555 and the second loses its event id. A slide for
        // show 2 is added to the home screen, so the slides are the event's show, the show without
        // an event, and news.
        Host.backend().data().getAsJsonArray("shows").get(0).getAsJsonObject().addProperty("fb_event_id", "555");
        Host.backend().data().getAsJsonArray("shows").get(1).getAsJsonObject().remove("fb_event_id");   // a show without one
        JsonObject slide = new JsonObject();
        slide.addProperty("type", "show");
        slide.addProperty("id", "2");
        slide.addProperty("url", "http://127.0.0.1:8765/img/slide-show2-320x200.png");
        Host.backend().data().getAsJsonArray("homescreens").add(slide);
        // Signing in is set up before start, and the Account tab's login button then uses it.
        Session.signInAs("100001", "Tom Test", "tom@example.com", "male", null, null);
        MainContentActivity main = (MainContentActivity) host.start();
        host.openTab("Account").getView().findViewById(R.id.facebook_login).performClick();
        host.idle(300);

        View home = host.openTab("Home").getView();
        final ImageView icon = (ImageView) home.findViewById(R.id.facebook_attend_icon);
        View attend = (View) icon.getParent();
        // The attend control shows on the home screen once the first slide's event is known.
        assertTrue(host.until(() -> attend.getVisibility() == View.VISIBLE));
        host.idle(300);
        ViewPager slides = (ViewPager) home.findViewById(R.id.home_pager);   // the event's slide, the show without one, news
        slides.setCurrentItem(2);
        host.idle(100);
        // Going back to slide 0 asks for the attenders again, and moving to slide 2 before they
        // arrive tests a late reply.
        slides.setCurrentItem(0);   // asks for the attenders again, and the user swipes on before they arrive
        slides.setCurrentItem(2);
        host.idle(300);
        // On slide 2, which has no event, the late reply for slide 0 must not make the attend
        // control visible.
        assertEquals(View.INVISIBLE, attend.getVisibility());
        slides.setCurrentItem(0);
        host.idle(300);
        attend.performClick();
        // Attending switches the icon to the attended image once the Graph post completes.
        assertTrue(host.until(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_fb_attended));
        assertEquals(1, Graph.posts().size());
        assertEquals("555/attending", Graph.posts().get(0).path);
        assertEquals(HttpMethod.POST, Graph.posts().get(0).method);
        // Exactly one post was made, to the event's attending path, with POST, as the signed-in
        // user.
        assertEquals("100001", Graph.posts().get(0).userId);
        // The dialog shown while attending must be closed when the post completes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tapRow(list(host.openTab("Events").getView()), 0);
        final Activity details = host.next();
        final ViewPager attenders = (ViewPager) details.findViewById(R.id.show_attenders);
        // The details screen must list one attender, both in the adapter and as a laid-out page.
        assertTrue(host.until(() -> attenders.getAdapter().getCount() == 1 && attenders.getChildCount() == 1));
        assertEquals(host.app.getString(R.string.show_added_attenders),
                ((TextView) details.findViewById(R.id.show_attenders_text)).getText().toString());
        attenders.getChildAt(0).findViewById(R.id.attender_image).performClick();
        // Tapping the attender's image opens their Facebook profile by the signed-in user's id.
        assertEquals("fb://profile/100001", shadowOf(details).getNextStartedActivity().getDataString());

        // After recreate the attenders load again, and the image must still open the same profile.
        final Activity rotated = host.recreate();
        assertTrue(host.until(() -> rotated.findViewById(R.id.attender_image) != null));
        rotated.findViewById(R.id.attender_image).performClick();
        assertEquals("fb://profile/100001", shadowOf(rotated).getNextStartedActivity().getDataString());
    }

    // ---- the rules they rest on

    @Test
    public void withoutFacebookSignInAttendingPostsNothing() {
        Host host = new Host();
        // The first show has an event, but no user is signed in.
        Host.backend().data().getAsJsonArray("shows").get(0).getAsJsonObject().addProperty("fb_event_id", "555");
        MainContentActivity main = (MainContentActivity) host.start();
        View home = host.openTab("Home").getView();
        final View attend = (View) home.findViewById(R.id.facebook_attend_icon).getParent();
        assertTrue(host.until(() -> attend.getVisibility() == View.VISIBLE));
        attend.performClick();
        host.idle(300);
        // The attend click must post nothing and leave no dialog showing.
        assertTrue(Graph.posts().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tapRow(list(host.openTab("Events").getView()), 0);
        Activity details = host.next();
        assertEquals(host.app.getString(R.string.show_login_to_facebook),
                ((TextView) details.findViewById(R.id.show_attenders_text)).getText().toString());
        // The details screen must ask the user to log in and hide the attenders pager.
        assertEquals(View.GONE, details.findViewById(R.id.show_attenders).getVisibility());
    }

    // ---- helpers

    private static Activity openNews(Host host, MainContentActivity main, int row) {
        // The helper waits until the News list has the asked row, then taps it, returns the screen
        // it starts and idles 300 ms for that screen's first replies.
        final ListView list = list(host.openTab("News").getView());
        host.until(() -> list.getAdapter().getCount() > row);
        tapRow(list, row);
        Activity news = host.next();
        host.idle(300);
        return news;
    }

    private static Activity openComments(Host host) {
        // Uses host.current as the main screen, so it must be called while the main screen is in
        // front.
        Activity news = openNews(host, (MainContentActivity) host.current, 0);
        Host.tap(news.findViewById(R.id.social_comment));
        Activity comments = host.next();
        assertTrue(comments instanceof CommentActivity);
        return comments;
    }

    /**
     * Looks at each custom-view child of the action bar, or at a group's first child when the
     * group itself is not of the type. A match must handle clicks, except a SearchView, which is
     * taken as found. If none matches it fails with an AssertionError.
     */
    private static View actionItem(MainContentActivity main, Class<?> type) {
        ViewGroup bar = (ViewGroup) main.getSupportActionBar().getCustomView();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View item = bar.getChildAt(i);
            item = !type.isInstance(item) && item instanceof ViewGroup ? ((ViewGroup) item).getChildAt(0) : item;
            if (type.isInstance(item) && (item.hasOnClickListeners() || type == SearchView.class)) {
                return item;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the action bar");
    }

    /**
     * Returns the first pager child whose view tree shows the text, so the match goes by content,
     * not by page index.
     */
    private static View page(ViewPager pager, String text) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Host.find(pager.getChildAt(i), text) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shows " + text);
    }

    /**
     * Searches depth first and returns the first ListView found, the root included, or null when
     * the tree has none.
     */
    private static ListView list(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = list(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tapRow(ListView list, int position) {
        // The row view is built from the adapter rather than taken from the list, so rows not yet
        // laid out can be tapped. The adapter's position and id are passed with it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    private static int count(List<String> requests, String part) {
        int n = 0;
        // Iterates over a copy, so entries added to the log while counting cannot disturb the
        // loop.
        for (String request : new ArrayList<String>(requests)) {
            if (request.contains(part)) {
                n++;
            }
        }
        return n;
    }
}
