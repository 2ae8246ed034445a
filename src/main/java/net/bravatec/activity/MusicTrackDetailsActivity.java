/*
 * Shows one track handed over in the launching intent and lets the user play or stop it, open its
 * buy link, expand its description, like it, comment on it, share it and star it as a favorite.
 * onCreate reads the Track, colours and wires every view, then registers the handler with
 * setHandler so that ServiceLayer messages (player status, like and comment counts, notifications)
 * can update the screen. The like and comment taps swap their icon and badge for a spinner, and
 * the handler swaps them back when a matching reply arrives. The play box does nothing until a
 * status message has arrived, and onResume calls refreshBadge for this track every time the screen
 * comes back.
 */
package net.bravatec.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.apis.CommentCount;
import net.bravatec.apis.Comments;
import net.bravatec.apis.Like;
import net.bravatec.apis.LikeCount;
import net.bravatec.apis.PlayerStatus;
import net.bravatec.apis.Tab;
import net.bravatec.apis.Track;
import net.bravatec.constants.AppData;
import net.bravatec.constants.UI;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.ImageHolder;
import net.bravatec.utils.cache.BitmapCache;
import net.bravatec.widgets.common.LinkHelper;

import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

public class MusicTrackDetailsActivity extends BaseActivity {
    /**
     * Extra key under which the caller must put a Parcelable Track; onCreate dereferences the
     * track straight away with no null check, so the extra has to be present.
     */
    public static final String INTENT_TRACK = "Track";

    private Track track;
    private BitmapCache mBitmapCache;
    private ImageHolder imageHolder;

    private TextView info;
    private ImageView infoIcon;
    private ImageView favorite;
    /**
     * Local copy of the favorite state, seeded from isFavorite in onCreate and flipped on every
     * star tap, so it decides whether the next tap calls addFavorite or deleteFavorite.
     */
    private boolean favorited = false;
    private ImageView playIcon;
    /**
     * Most recent player state from MSG_MEDIA_STATUS; it stays null until the first such message,
     * and the play box ignores taps while it is null.
     */
    private PlayerStatus status;

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the activity, and its UI changes run on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ServiceLayer.MSG_MEDIA_STATUS:
                    status = (PlayerStatus) msg.obj;
                    // Only switches the icon to stop, and only when this very track is playing; it
                    // never switches back to play, so a status for another track leaves whatever
                    // icon the play box set last.
                    if (status.isPlaying()
                            && status.getTrackId()
                            .equals(track.getId())) {
                        playIcon.setImageResource(R.drawable.ic_media_stop);
                    }
                    break;
                case ServiceLayer.MSG_FB_LIKE:
                    // Sends the same request the like button sends, with type "track" and this
                    // track's id.
                    sendLike("track", track.getId(), null);
                    break;
                // Undoes the like button's spinner swap; the badge comes back with whatever text
                // it had before.
                case ServiceLayer.MSG_FB_LIKE_ERROR:
                    findViewById(R.id.social_like_icon).setVisibility(View.VISIBLE);
                    findViewById(R.id.social_like_badge).setVisibility(View.VISIBLE);
                    findViewById(R.id.social_like_progress).setVisibility(View.GONE);
                    break;
                case ServiceLayer.MSG_FB_LIKE_INTERNAL: {
                    findViewById(R.id.social_like_icon).setVisibility(View.VISIBLE);
                    findViewById(R.id.social_like_badge).setVisibility(View.VISIBLE);
                    findViewById(R.id.social_like_progress).setVisibility(View.GONE);
                    Like like = (Like) msg.obj;
                    TextView b = (TextView) findViewById(R.id.social_like_badge);
                    // A reply that is not liked hides the badge with INVISIBLE, which keeps its
                    // space in the bar; otherwise the badge shows getLikes().
                    if (!like.isLiked()) {
                        b.setVisibility(View.INVISIBLE);
                    } else {
                        b.setVisibility(View.VISIBLE);
                        b.setText(like.getLikes());
                    }
                }
                break;
                case ServiceLayer.MSG_FB_LIKE_COUNT: {
                    LikeCount lc = (LikeCount) msg.obj;
                    TextView b = (TextView) findViewById(R.id.social_like_badge);
                    // A count of zero hides the badge instead of showing "0", and a count of 3
                    // shows "3"; this case does not bring back the icon or hide the spinner.
                    if (lc.getLikesCount() == 0) {
                        b.setVisibility(View.INVISIBLE);
                    } else {
                        b.setVisibility(View.VISIBLE);
                        b.setText(Integer.toString(lc.getLikesCount()));
                    }
                }
                break;
                case ServiceLayer.MSG_NOTIFICATION:
                    net.bravatec.apis.Message message = (net.bravatec.apis.Message) msg.obj;
                    showAlert(AppData.TITLE, message);
                    break;
                // Undoes the comment button's spinner swap, then shows the count or hides the
                // badge at zero, the same way the like count is shown.
                case ServiceLayer.MSG_FB_COMMENT_COUNT:
                    findViewById(R.id.social_comment_icon).setVisibility(View.VISIBLE);
                    findViewById(R.id.social_comment_badge).setVisibility(View.VISIBLE);
                    findViewById(R.id.social_comment_progress).setVisibility(View.GONE);
                    CommentCount cc = (CommentCount) msg.obj;
                    TextView b = (TextView) findViewById(R.id.social_comment_badge);
                    if (cc.getCommentsCount() == 0) {
                        b.setVisibility(View.INVISIBLE);
                    } else {
                        b.setVisibility(View.VISIBLE);
                        b.setText(Integer.toString(cc.getCommentsCount()));
                    }
                    break;
                case ServiceLayer.MSG_FB_COMMENT_INTERNAL:
                    findViewById(R.id.social_comment_icon).setVisibility(View.VISIBLE);
                    findViewById(R.id.social_comment_badge).setVisibility(View.VISIBLE);
                    findViewById(R.id.social_comment_progress).setVisibility(View.GONE);
                    Comments c = (Comments) msg.obj;
                    TextView t = (TextView) findViewById(R.id.social_comment_badge);
                    // Whether the badge is shown depends on getCount(), while the text it shows
                    // comes from getCommentsCount().
                    if (c.getCount() == 0) {
                        t.setVisibility(View.INVISIBLE);
                    } else {
                        t.setVisibility(View.VISIBLE);
                        t.setText(c.getCommentsCount());
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_track_details);
        finishIfEmptyUiConst();

        // Bitmap cache shared through the Application object; it is used below to load the track
        // image into its view next to its progress bar.
        mBitmapCache = ((AppMakerApp) getApplication()).getBitmapCache();
        track = getIntent().getParcelableExtra(INTENT_TRACK);
        setActionbarTitle(track.getTitle());

        setBackground(findViewById(R.id.main_layout));

        TextView title = (TextView) findViewById(R.id.music_track_title);
        title.setText(track.getTitle());
        title.setTextColor(UI.COLORS.getTableTitle());

        TextView artist = (TextView) findViewById(R.id.music_track_artist);
        artist.setTextColor(UI.COLORS.getTableSubtitle());
        artist.setText(track.getArtist());

        findViewById(R.id.music_track_title_box).setBackgroundDrawable(
                BackgroundUtils.getTableBackground(getResources()));

        TextView buy = (TextView) findViewById(R.id.music_track_buy);
        buy.setTextColor(UI.COLORS.getTableTitle());
        findViewById(R.id.music_track_body_box).setBackgroundDrawable(BackgroundUtils.getTableActionBackground(getResources()));
        buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Acts only when the buy URL is neither null nor empty; otherwise the tap does
                // nothing.
                if (track.getBuyUrl() != null && !track.getBuyUrl().equals("")){
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(track.getBuyUrl()));
                    startActivity(i);
                }
            }
        });

        TextView play = (TextView) findViewById(R.id.music_track_play);
        play.setTextColor(UI.COLORS.getTableTitle());
        findViewById(R.id.music_track_play_box).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // If this track is the one playing, stop it; otherwise start this track by id. The
                // icon changes at once without waiting for a reply, and status is left alone until
                // the next MSG_MEDIA_STATUS replaces it.
                if (status != null) {
                    if (status.isPlaying()
                            && status.getTrackId()
                            .equals(track.getId())) {
                        sendApiRequest(ServiceLayer.MSG_STOP);
                        playIcon.setImageResource(R.drawable.ic_media_play);
                    } else {
                        sendApiRequest(ServiceLayer.MSG_PLAY, track.getId());
                        playIcon.setImageResource(R.drawable.ic_media_stop);
                    }
                }
            }
        });
        // This is assigned after the play listener and the handler are created, which works
        // because both read the field only when they run, not when they are set up.
        playIcon = (ImageView) findViewById(R.id.music_track_play_icon);

        TextView infoText = (TextView) findViewById(R.id.music_track_info_label);
        infoText.setTextColor(UI.COLORS.getTableTitle());

        ((ImageView) findViewById(R.id.music_track_play_icon)).setColorFilter(UI.COLORS.getTableActionIcon(), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.music_track_buy_icon)).setColorFilter(UI.COLORS.getTableActionIcon(), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.music_track_info_icon)).setColorFilter(UI.COLORS.getTableActionIcon(), PorterDuff.Mode.MULTIPLY);
        
        imageHolder = new ImageHolder();
        imageHolder.image = (ImageView) findViewById(R.id.image);
        imageHolder.progress = (ProgressBar) findViewById(R.id.progress);
        findViewById(R.id.image_box).setBackgroundDrawable(
                BackgroundUtils.getTableAvatarBackground(getResources()));
        // The corner radius is turned into pixels from a dimension resource and passed to
        // loadImage along with the URL and the views.
        int cornerRadius = getResources().getDimensionPixelSize(R.dimen.corner_radius);
        mBitmapCache.loadImage(track.getImageUrl(), imageHolder.image,imageHolder.progress, cornerRadius);

        info = (TextView) findViewById(R.id.music_track_info);
        info.setText(track.getDescription());
        info.setTextColor(UI.COLORS.getTableText());
        // LinkMovementMethod makes links in the description clickable before LinkHelper processes
        // the text.
        info.setMovementMethod(LinkMovementMethod.getInstance());
        LinkHelper.applyCustomLinks(info);

        infoIcon = (ImageView) findViewById(R.id.music_track_info_box_icon);
        infoIcon.setColorFilter(UI.COLORS.getTableActionIcon(), PorterDuff.Mode.MULTIPLY);
        findViewById(R.id.music_track_info_box).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Toggles the description; GONE also gives up its layout space, and the icon
                // offers expand while the text is hidden and collapse while it is shown.
                if (info.getVisibility() == View.VISIBLE) {
                    infoIcon.setImageResource(R.drawable.ic_expand);
                    info.setVisibility(View.GONE);
                } else {
                    infoIcon.setImageResource(R.drawable.ic_collapse);
                    info.setVisibility(View.VISIBLE);
                }
            }

        });

        findViewById(R.id.music_track_buy_separator).setBackgroundColor(UI.COLORS.getTableBorder());
        findViewById(R.id.music_track_play_separator).setBackgroundColor(UI.COLORS.getTableBorder());

        findViewById(R.id.social_bar).setBackgroundColor(UI.COLORS.getNavigationBackground());
        ((ImageView) findViewById(R.id.social_like_icon)).setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.social_comment_icon)).setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.social_share)).setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.social_star)).setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);

        View like = findViewById(R.id.social_like);
        like.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The spinner stays up until the handler gets MSG_FB_LIKE_ERROR or
                // MSG_FB_LIKE_INTERNAL; MSG_FB_LIKE_COUNT does not bring the icon back.
                findViewById(R.id.social_like_icon).setVisibility(View.INVISIBLE);
                findViewById(R.id.social_like_badge).setVisibility(View.INVISIBLE);
                findViewById(R.id.social_like_progress).setVisibility(View.VISIBLE);
                sendLike("track", track.getId(), null);
            }
        });

        View share = findViewById(R.id.social_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                share(track.getTitle(), track.getDescription());
            }
        });

        findViewById(R.id.social_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The spinner is cleared only when the handler later gets MSG_FB_COMMENT_COUNT or
                // MSG_FB_COMMENT_INTERNAL; backgroundUrl is an inherited field passed on to the
                // comments screen.
                findViewById(R.id.social_comment_icon).setVisibility(View.INVISIBLE);
                findViewById(R.id.social_comment_badge).setVisibility(View.INVISIBLE);
                findViewById(R.id.social_comment_progress).setVisibility(View.VISIBLE);
                openCommentsActivity(track.getTitle(), Tab.TabType.TRACK.name()
                        .toLowerCase(), null, track.getId(), backgroundUrl);
            }
        });

        // The type key is the lowercased enum name, so TRACK becomes "track", the same string used
        // in sendLike, the favorite calls and refreshBadge.
        favorited = isFavorite(track.getId(), Tab.TabType.TRACK.name()
                .toLowerCase());
        favorite = (ImageView) findViewById(R.id.social_star);
        if (favorited) {
            favorite.setImageResource(R.drawable.ic_full_start);
        } else {
            favorite.setImageResource(R.drawable.ic_empty_star);
        }
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favorited) {
                    deleteFavorite(track.getId(), Tab.TabType.TRACK.name()
                            .toLowerCase());
                } else {
                    addFavorite(track.getId(), Tab.TabType.TRACK.name()
                            .toLowerCase());
                }
                // The flag flips right after the add or delete call without checking whether it
                // worked, and the star icon then follows the new value.
                favorited = !favorited;
                if (favorited) {
                    favorite.setImageResource(R.drawable.ic_full_start);
                } else {
                    favorite.setImageResource(R.drawable.ic_empty_star);
                }
            }
        });

        // Registered last, once track and playIcon are set, since several cases in the handler
        // dereference them.
        setHandler(handler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the comments screen, and passes the
        // lowercase type, a null, and this track's id.
        refreshBadge(Tab.TabType.TRACK.name().toLowerCase(), null, track.getId());
    }
}
