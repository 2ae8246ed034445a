/*
 * Shows one video passed in the launching Intent: a thumbnail that starts playback, a collapsible
 * HTML description, play count and length, and a social bar with like, comment, share and
 * favorite. Clicks go out through base-class helpers such as sendApiRequest, sendLike and
 * openCommentsActivity. Messages whose what codes are ServiceLayer constants arrive at the handler
 * field, registered with setHandler at the end of onCreate, which swaps each button's icon, badge
 * and spinner and fills in counts. The video field is read by every listener, the handler and
 * onResume, so onCreate must set it before anything else runs.
 */
package net.bravatec.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;

import net.bravatec.R;
import net.bravatec.apis.CommentCount;
import net.bravatec.apis.Comments;
import net.bravatec.apis.FbVideos;
import net.bravatec.apis.Like;
import net.bravatec.apis.LikeCount;
import net.bravatec.apis.Tab;
import net.bravatec.apis.Video;
import net.bravatec.constants.AppData;
import net.bravatec.constants.UI;
import net.bravatec.fragments.PhotoFragment;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.ImageHolder;
import net.bravatec.utils.VideoUrlParser;
import net.bravatec.widgets.common.LinkHelper;

import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

public class VideoDetailsActivity extends BaseActivity {

	/**
	 * Extra key under which the caller stores the Parcelable Video; onCreate reads it and uses it
	 * at once without a null check.
	 */
	public static final String INTENT_VIDEO = "Video";

	private Video video;
	private TextView info;
	private ImageHolder imageHolder;
	private ImageView infoImage;
	private ImageView favorite;
	/**
	 * Mirrors the stored favorite state: set from isFavorite in onCreate, then flipped by each
	 * star click after the add or delete call.
	 */
	private boolean favorited = false;

	/**
	 * Dispatches on msg.what and casts msg.obj to the type that belongs to that code, so a code
	 * sent with a different payload type would throw ClassCastException here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ServiceLayer.MSG_NOTIFICATION:
				// notification
				net.bravatec.apis.Message notificationMessage = (net.bravatec.apis.Message) msg.obj;
				showAlert(AppData.TITLE, notificationMessage);
				break;
			// The progress dialog shown by the thumbnail click is hidden first, so it closes even
			// when data is null or empty and no player is opened.
			case ServiceLayer.MSG_FB_VIDEO:
				// facebook video source loaded
				hideProgressDialog();
				FbVideos videos = (FbVideos) msg.obj;
				if (videos.getData() != null && videos.getData().length > 0) {
					String url = videos.getData()[0].getSrc();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
					startActivity(intent);
				}
				break;
			// Restores the icon and badge hidden when the comment button was clicked and hides the
			// spinner; a zero count then makes the badge INVISIBLE, which keeps its space in the
			// bar.
			case ServiceLayer.MSG_FB_COMMENT_INTERNAL:
				findViewById(R.id.social_comment_icon).setVisibility(View.VISIBLE);
				findViewById(R.id.social_comment_badge).setVisibility(View.VISIBLE);
				findViewById(R.id.social_comment_progress).setVisibility(View.GONE);
				Comments comments = (Comments) msg.obj;
				TextView commentBadge = (TextView) findViewById(R.id.social_comment_badge);
				if (comments.getCount() == 0)
					commentBadge.setVisibility(View.INVISIBLE);
				else {
					commentBadge.setVisibility(View.VISIBLE);
					// The badge text comes from getCommentsCount, while the zero test above uses
					// getCount.
					commentBadge.setText(comments.getCommentsCount());
				}
				break;
			case ServiceLayer.MSG_FB_COMMENT_COUNT:
				findViewById(R.id.social_comment_icon).setVisibility(View.VISIBLE);
				findViewById(R.id.social_comment_badge).setVisibility(View.VISIBLE);
				findViewById(R.id.social_comment_progress).setVisibility(View.GONE);
				CommentCount commentCount = (CommentCount) msg.obj;
				TextView badge = (TextView) findViewById(R.id.social_comment_badge);
				if (commentCount.getCommentsCount() == 0)
					badge.setVisibility(View.INVISIBLE);
				else {
					badge.setVisibility(View.VISIBLE);
					badge.setText(Integer.toString(commentCount.getCommentsCount()));
				}
				break;
			case ServiceLayer.MSG_FB_LIKE_INTERNAL:
				findViewById(R.id.social_like_icon).setVisibility(View.VISIBLE);
				findViewById(R.id.social_like_badge).setVisibility(View.VISIBLE);
				findViewById(R.id.social_like_progress).setVisibility(View.GONE);
				// For Facebook videos this reply is not shown directly: a second request with the
				// typeId fetches the count, which the MSG_FB_LIKE_COUNT case below puts in the
				// badge.
				if (video.isFacebookVideo())
					sendApiRequest(ServiceLayer.MSG_FB_LIKE_COUNT, video.getTypeId());
				else {
					Like like = (Like) msg.obj;
					TextView likeBadge = (TextView) findViewById(R.id.social_like_badge);
					// Likes arrive as a string here, so zero is tested as "0"; any other value,
					// such as "12", is shown as is.
					if ("0".equals(like.getLikes()))
						likeBadge.setVisibility(View.INVISIBLE);
					else {
						likeBadge.setVisibility(View.VISIBLE);
						likeBadge.setText(like.getLikes());
					}
				}
				break;
			case ServiceLayer.MSG_FB_LIKE_COUNT:
				LikeCount likes = (LikeCount) msg.obj;
				TextView likesBadge = (TextView) findViewById(R.id.social_like_badge);
				if (likes.getLikesCount() == 0)
					likesBadge.setVisibility(View.INVISIBLE);
				else {
					likesBadge.setVisibility(View.VISIBLE);
					likesBadge.setText(Integer.toString(likes.getLikesCount()));
				}
				break;
			case ServiceLayer.MSG_FB_LIKE:
				// Sends the like again with a null third argument, the same form the like button
				// uses for videos whose type is not "fb".
				sendLike("video", video.getId(), null);
				break;
			case ServiceLayer.MSG_FB_LIKE_ERROR:
				// On error only the icon and badge come back; the badge keeps whatever text it had
				// before the click.
				findViewById(R.id.social_like_icon).setVisibility(View.VISIBLE);
				findViewById(R.id.social_like_badge).setVisibility(View.VISIBLE);
				findViewById(R.id.social_like_progress).setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_details);
		// check if UIConst is ready
		finishIfEmptyUiConst();

		// get values from Intent
		video = getIntent().getParcelableExtra(INTENT_VIDEO);
		setActionbarTitle(video.getTitle());

		setBackground(findViewById(R.id.main_layout));
		// picture
		imageHolder = new ImageHolder();
		imageHolder.image = (ImageView) findViewById(R.id.video_image);
		imageHolder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VideoDetailsActivity.this, AppMakerWebView.class);
				if (video.isYouTubeVideo()) {
					// API 11 and above play the video in AppMakerWebView through the YouTubeId
					// extra; API 10 and below hand a vnd.youtube: URI to whatever app can open it.
					if (Build.VERSION.SDK_INT > 10) {
						// open video in own player
						intent.putExtra("YouTubeId", VideoUrlParser.getYouTubeVideoId(video.getUrl()));
						intent.putExtra("title", video.getTitle());
						startActivity(intent);
					} else {
						// older Android versions: hand the video to a youtube intent
						Intent intentFallback = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:"
								+ VideoUrlParser.getYouTubeVideoId(video.getUrl())));
						startActivity(intentFallback);
					}
				} else if (video.isVimeoVideo()) {
					intent.putExtra("VimeoId", VideoUrlParser.getVimeoVideoId(video.getUrl()));
					intent.putExtra("title", video.getTitle());
					startActivity(intent);
				} else if (video.isFacebookVideo()) {
					sendApiRequest(ServiceLayer.MSG_FB_VIDEO, video.getTypeId());
					showProgressDialog(R.string.progress_loading);
				}
			}
		});
		imageHolder.progress = (ProgressBar) findViewById(R.id.video_image_progress);
		findViewById(R.id.video_image_box).setBackgroundDrawable(BackgroundUtils.getTableBackground(getResources()));
		mBitmapCache.loadImage(video.getImageUrl(), imageHolder.image, imageHolder.progress);
		// box for video details
		findViewById(R.id.video_box).setBackgroundDrawable(BackgroundUtils.getTableActionBackground(getResources()));
		findViewById(R.id.video_separator).setBackgroundColor(UI.COLORS.getTableBorder());

		// The listener reads info and infoImage, which are assigned further down; this works
		// because clicks are only delivered after onCreate has returned.
		findViewById(R.id.video_info_box).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (info.getVisibility() == View.VISIBLE) {
					info.setVisibility(View.GONE);
					infoImage.setImageResource(R.drawable.ic_expand);
				} else {
					info.setVisibility(View.VISIBLE);
					infoImage.setImageResource(R.drawable.ic_collapse);
				}
			}
		});
		infoImage = (ImageView) findViewById(R.id.video_info_collapse_exapnd);
		infoImage.setColorFilter(UI.COLORS.getTableActionIcon(), PorterDuff.Mode.MULTIPLY);
		//played times
		TextView playedTimes = (TextView) findViewById(R.id.video_played_times);
		playedTimes.setText(video.getPlayed());
		playedTimes.setTextColor(UI.COLORS.getTableTitle());
		((ImageView) findViewById(R.id.video_played_times_icon)).setColorFilter(UI.COLORS.getTableActionIcon(),
				PorterDuff.Mode.MULTIPLY);
		//length
		TextView length = (TextView) findViewById(R.id.video_length);
		length.setText(video.getLength());
		length.setTextColor(UI.COLORS.getTableTitle());
		((ImageView) findViewById(R.id.video_length_icon)).setColorFilter(UI.COLORS.getTableActionIcon(),
				PorterDuff.Mode.MULTIPLY);
		//info label
		TextView infoLabel = (TextView) findViewById(R.id.video_info_label);
		infoLabel.setTextColor(UI.COLORS.getTableTitle());
		((ImageView) findViewById(R.id.video_info_icon)).setColorFilter(UI.COLORS.getTableActionIcon(),
				PorterDuff.Mode.MULTIPLY);
		// info
		info = (TextView) findViewById(R.id.video_info);
		// The body is parsed as HTML, LinkMovementMethod makes its links respond to taps, and
		// LinkHelper then applies its own link handling to the same view.
		info.setText(Html.fromHtml(video.getBody()));
		info.setTextColor(UI.COLORS.getTableText());
		info.setBackgroundColor(UI.COLORS.getTableBackground());
		int padding = getResources().getDimensionPixelSize(R.dimen.body_padding);
		info.setPadding(padding, padding, padding, padding);
		info.setMovementMethod(LinkMovementMethod.getInstance());
		LinkHelper.applyCustomLinks(info);

		// social bar
		findViewById(R.id.social_bar).setBackgroundColor(UI.COLORS.getNavigationBackground());
		((ImageView) findViewById(R.id.social_like_icon)).setColorFilter(UI.COLORS.getNavigationIcon(),
				PorterDuff.Mode.MULTIPLY);
		((ImageView) findViewById(R.id.social_comment_icon)).setColorFilter(UI.COLORS.getNavigationIcon(),
				PorterDuff.Mode.MULTIPLY);
		((ImageView) findViewById(R.id.social_share)).setColorFilter(UI.COLORS.getNavigationIcon(),
				PorterDuff.Mode.MULTIPLY);
		((ImageView) findViewById(R.id.social_star)).setColorFilter(UI.COLORS.getNavigationIcon(),
				PorterDuff.Mode.MULTIPLY);

		// Like button
		View like = findViewById(R.id.social_like);
		like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon and badge are hidden and a spinner shown until a MSG_FB_LIKE_INTERNAL
				// or MSG_FB_LIKE_ERROR message restores them; only type "fb" passes the typeId.
				findViewById(R.id.social_like_icon).setVisibility(View.INVISIBLE);
				findViewById(R.id.social_like_badge).setVisibility(View.INVISIBLE);
				findViewById(R.id.social_like_progress).setVisibility(View.VISIBLE);
				if (video.getType().equals("fb"))
					sendLike("video", video.getId(), video.getTypeId());
				else
					sendLike("video", video.getId(), null);
			}
		});

		// Share button
		View share = findViewById(R.id.social_share);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share(video.getTitle(), getParsedUrl());
			}
		});

		// Comment button
		View comment = findViewById(R.id.social_comment);
		comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The spinner replaces the comment icon and badge until a comment message reaches
				// the handler and restores them.
				findViewById(R.id.social_comment_icon).setVisibility(View.INVISIBLE);
				findViewById(R.id.social_comment_badge).setVisibility(View.INVISIBLE);
				findViewById(R.id.social_comment_progress).setVisibility(View.VISIBLE);
				if (video.isFacebookVideo())
					openCommentsActivity(video.getTitle(), Tab.TabType.VIDEO.name().toLowerCase(), video.getTypeId(),
							video.getId(), backgroundUrl);
				else
					openCommentsActivity(video.getTitle(), Tab.TabType.VIDEO.name().toLowerCase(), null,
							video.getId(), backgroundUrl);
			}
		});

		// Favorites are keyed by video id plus the lowercase enum name, which is "video".
		favorited = isFavorite(video.getId(), Tab.TabType.VIDEO.name().toLowerCase());
		favorite = (ImageView) findViewById(R.id.social_star);
		if (favorited) {
			favorite.setImageResource(R.drawable.ic_full_start);
		} else {
			favorite.setImageResource(R.drawable.ic_empty_star);
		}
		favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (favorited)
					deleteFavorite(video.getId(), Tab.TabType.VIDEO.name().toLowerCase());
				else
					addFavorite(video.getId(), Tab.TabType.VIDEO.name().toLowerCase());
				// The flag flips only after the add or delete call, and the star is redrawn from
				// the new value.
				favorited = !favorited;
				if (favorited) {
					favorite.setImageResource(R.drawable.ic_full_start);
				} else {
					favorite.setImageResource(R.drawable.ic_empty_star);
				}
			}
		});

		// set handler
		setHandler(handler);

	}

	/**
	 * @return id from video - for youtube and vimeo
	 */
	private String getParsedUrl() {
		// Type "y" takes the YouTube id from getTypeId, type "v" takes the Vimeo id from getUrl,
		// and any other type, such as "fb", gives null to share.
		return (video.getType().equals("y")) ? VideoUrlParser.getYouTubeVideoId(video.getTypeId()) : (video.getType()
				.equals("v")) ? VideoUrlParser.getVimeoVideoId(video.getUrl()) : null;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Keeps backgroundUrl across recreation under PhotoFragment's BACKGROUND key.
		savedInstanceState.putString(PhotoFragment.BACKGROUND, backgroundUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, for example after the comments activity, so the
		// badges are fetched again; only type "fb" passes the typeId.
		if (video.getType().equals("fb"))
			refreshBadge(Tab.TabType.VIDEO.name().toLowerCase(), video.getTypeId(), video.getId());
		else
			refreshBadge(Tab.TabType.VIDEO.name().toLowerCase(), null, video.getId());
	}

}
