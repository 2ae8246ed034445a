/*
 * Drives the Music tab and the main screen's player bar under Robolectric through Host, with
 * ShadowMediaPlayer answering every stream as a 10-second track. A track is started by opening its
 * details from the list and tapping play (play()); going back to the main screen then leaves the
 * "player" MediaPlayerFragment playing it, and its bar is used for pause, seek, next and previous.
 * The player state lives in the ServiceLayer that Host binds, so the @After hook destroys that
 * service after every test. Each test assigns the host field itself, since appEnds reads it.
 */
package net.bravatec;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import net.bravatec.activity.MainContentActivity;
import net.bravatec.activity.MusicTrackDetailsActivity;
import net.bravatec.fragments.MediaPlayerFragment;
import net.bravatec.fragments.MusicFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Music: track list and track details (J17), the player bar in the main screen (J18) and the player's rules. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * Set by each test; appEnds reads it after the test.
     */
    private Host host;

    @Before
    public void deviceKnowsTheStreams() {
        // the device's media player streams every track URL the backend serves: 10 s long, ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @After
    public void appEnds() {
        // the service ends with the app (the player state in it is static)
        host.service.destroy();
    }

    @Test
    public void musicTabListsTracksAndDetailsShowPlayStopAndBuy() {
        host = new Host();
        MainContentActivity main = (MainContentActivity) host.start();
        ListView list = trackList();
        // Host.texts lists each row's title, then its artist.
        assertEquals("[First Song, The Band, Second Song, The Band]", Host.texts(list).toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        final MusicTrackDetailsActivity details = (MusicTrackDetailsActivity) host.next();
        assertEquals("[First Song, The Band, Play, Buy, Info, Our first song., Favorite]", Host.texts(details.findViewById(R.id.main_layout)).toString());
        // The artwork loads asynchronously; until() returns false on timeout, so the wait is
        // asserted.
        assertTrue(host.until(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) details.findViewById(R.id.image)).getDrawable() != null;
            }
        }));

        Host.tap(details.findViewById(R.id.music_track_play_box));
        host.idle(300);
        // While the track plays, the details' play icon becomes the stop icon.
        assertEquals(R.drawable.ic_media_stop, icon(details, R.id.music_track_play_icon));
        host.back(main);
        MediaPlayerFragment player = player(main);
        // Playback continues after the details screen closes and is held by the main screen's
        // player fragment.
        assertTrue(player.isPlaying());
        assertEquals("1", player.getTrackId());

        list.performItemClick(list.getChildAt(0), 0, 0);
        final MusicTrackDetailsActivity again = (MusicTrackDetailsActivity) host.next();
        // Reopening the track that is playing shows stop straight away, and a tap stops it.
        assertEquals(R.drawable.ic_media_stop, icon(again, R.id.music_track_play_icon));
        Host.tap(again.findViewById(R.id.music_track_play_box));
        host.idle(300);
        assertEquals(R.drawable.ic_media_play, icon(again, R.id.music_track_play_icon));
        assertFalse(player.isPlaying());

        again.findViewById(R.id.music_track_buy).performClick();
        Intent buy = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        // Buy opens a VIEW intent for the track's buy page under the backend's base URL; no
        // activity is brought up for it.
        assertEquals(Host.backend().getBaseUrl() + "html/buy1.html", buy.getDataString());
    }

    @Test
    public void playerBarPausesResumesSeeksAndShowsProgress() {
        host = new Host();
        MainContentActivity main = (MainContentActivity) host.start();
        // Row 1 is "Second Song", track id 2.
        play(1);
        MediaPlayerFragment player = player(main);
        View bar = player.getView();
        // The switch expands the bar's player_content, which holds the title and the controls.
        Host.tap(bar.findViewById(R.id.media_player_switch));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.player_content).getVisibility());
        assertEquals("Second Song", title(bar));
        assertEquals(R.drawable.ic_media_pause, icon(bar, R.id.media_player_play));

        Host.tap(bar.findViewById(R.id.media_player_play));
        host.idle(300);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_media_play, icon(bar, R.id.media_player_play));
        Host.tap(bar.findViewById(R.id.media_player_play));
        host.idle(300);
        assertTrue(player.isPlaying());
        assertEquals("Second Song", title(bar));
        assertEquals("2", player.getTrackId());

        // half the track played: the bar shows 50 %, a seek to 20 % is played from there
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        final SeekBar seek = (SeekBar) bar.findViewById(R.id.media_player_seek_bar);
        // progress() accepts 50 to 54, because playback keeps moving while until() polls.
        assertTrue(host.until(progress(seek, 50)));
        seek.setProgress(20);
        // setProgress alone does not seek; the listener's onStopTrackingTouch call stands in for
        // the finger being lifted.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        host.idle(1300);
        assertTrue(host.until(progress(seek, 20)));
    }

    @Test
    public void nextAndPreviousWrapAroundThePlaylist() {
        host = new Host();
        MainContentActivity main = (MainContentActivity) host.start();
        play(1);
        View bar = player(main).getView();
        Host.tap(bar.findViewById(R.id.media_player_switch));
        // Two tracks: next from the second wraps to the first, previous goes back to the second,
        // and previous again from the first wraps to the second... then to the first as asserted.
        Host.tap(bar.findViewById(R.id.media_player_next));
        host.idle(300);
        assertEquals("First Song", title(bar));
        Host.tap(bar.findViewById(R.id.media_player_previous));
        host.idle(300);
        assertEquals("Second Song", title(bar));
        Host.tap(bar.findViewById(R.id.media_player_previous));
        host.idle(300);
        assertEquals("First Song", title(bar));
        assertTrue(player(main).isPlaying());
    }

    @Test
    public void autoplayTrackStartsThePlayerBarAtStart() {
        host = new Host();
        // The autoplay flag on the second track makes the player start it as the main screen comes
        // up, with nothing tapped.
        Host.backend().data().getAsJsonArray("tracks").get(1).getAsJsonObject().addProperty("autoplay", "1");
        MainContentActivity main = (MainContentActivity) host.start();
        host.idle(300);
        MediaPlayerFragment player = player(main);
        assertTrue(player.isPlaying());
        assertEquals("2", player.getTrackId());
        assertEquals("Second Song", title(player.getView()));
    }

    @Test
    public void trackThatFailsToLoadMovesToTheNextTrack() {
        host = new Host();
        MainContentActivity main = (MainContentActivity) host.start();
        // the first track's stream breaks off as it starts (MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO), once
        final boolean[] failed = {false};
        // 10 s long, with an event 1 ms in that reports the error once; the flag stops it firing
        // again if the track is played later.
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(10000, 0);
        broken.scheduleEventAtOffset(1, (mp, shadow) -> {
            if (!failed[0]) {
                failed[0] = true;
                shadow.invokeErrorListener(1, -1004);
            }
        });
        // Registered for track 1's URL only, so every other track keeps the default info set in
        // deviceKnowsTheStreams.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, Uri.parse(Host.backend().getBaseUrl() + "audio/track1.mp3")), broken);
        play(0);
        // Advances the main looper's clock so the 1 ms event fires and the player handles the
        // error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        host.idle(300);
        assertTrue(failed[0]);
        MediaPlayerFragment player = player(main);
        assertTrue(player.isPlaying());
        assertEquals("2", player.getTrackId());
        // After the failure the player is expected to move on and play track 2.
        assertEquals("Second Song", title(player.getView()));
    }

    private ListView trackList() {
        MusicFragment music = (MusicFragment) host.openTab("Music");
        return (ListView) music.getView().findViewById(R.id.list);
    }

    /** Opens the track at this row of the Music tab, taps play in its details and goes back. */
    private void play(int row) {
        // Remembered before the details screen opens, so back() returns to it.
        Activity main = host.current;
        ListView list = trackList();
        list.performItemClick(list.getChildAt(row), row, 0);
        Host.tap(host.next().findViewById(R.id.music_track_play_box));
        host.idle(300);
        host.back(main);
    }

    private static MediaPlayerFragment player(MainContentActivity main) {
        MediaPlayerFragment player = (MediaPlayerFragment) main.getSupportFragmentManager().findFragmentByTag("player");
        assertNotNull(player);
        return player;
    }

    private static String title(View bar) {
        return ((TextView) bar.findViewById(R.id.media_player_track)).getText().toString();
    }

    /**
     * Accepts a View or an Activity, since the icons are looked up in both; it returns the
     * drawable resource the icon was created from.
     */
    private static int icon(Object parent, int id) {
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static Callable<Boolean> progress(final SeekBar seek, final int percent) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Progress must be in the range from percent up to, but not including, percent +
                // 5.
                return seek.getProgress() >= percent && seek.getProgress() < percent + 5;
            }
        };
    }
}
