/*
 * Shows one news item passed in the launching intent: its title, formatted creation time, HTML
 * body with clickable links, a cached header image, an optional swipeable image gallery, and a
 * social bar for like, comment, share and favorite. onCreate reads the News extra into a field,
 * and every listener, the gallery adapter and the handler read that same field afterwards. Like
 * and comment clicks hide their icon and badge and show a spinner, and the handler's messages
 * later restore them and update the badge numbers. onResume calls refreshBadge with the news id
 * each time the screen comes back.
 */
package net.bravatec.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.apis.CommentCount;
import net.bravatec.apis.Comments;
import net.bravatec.apis.Like;
import net.bravatec.apis.LikeCount;
import net.bravatec.apis.News;
import net.bravatec.apis.Tab;
import net.bravatec.constants.AppData;
import net.bravatec.constants.UI;
import net.bravatec.fragments.news.NewsImageGallery;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.CustomScrollView;
import net.bravatec.utils.ImageHolder;
import net.bravatec.utils.cache.BitmapCache;
import net.bravatec.widgets.common.LinkHelper;

import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

public class NewsDetailsActivity extends BaseActivity {

	public static final String INTENT_NEWS = "News";
	private GalleryAdapter mAdapter;

	private ViewPager mGallery;
	private CustomScrollView mScrollView;

	/**
	 * Builds one NewsImageGallery page per gallery entry, giving each the title, its position and
	 * the whole list. It reads the outer news field, so it is only created after onCreate has set
	 * it and only when the gallery is non-empty.
	 */
	private class GalleryAdapter extends FragmentStatePagerAdapter {

		public GalleryAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The raw cast requires the gallery list to be an ArrayList at runtime, or a
			// ClassCastException is thrown here.
			return NewsImageGallery.newInstance(news.getTitle(), position,
					(ArrayList) news.getGallery());
		}

		@Override
		public int getCount() {
			return news.getGallery().size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every existing page as stale when the adapter reports a change,
			// so the pager rebuilds all pages instead of reusing them.
			return POSITION_NONE;
		}

	}

	/**
	 * The handler is created on the thread that builds the activity, so handleMessage runs there
	 * and may touch views. Each case casts msg.obj to the type paired with its msg.what, so a
	 * mismatched object throws ClassCastException.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CommentCount commentCount;
			Like like;
			switch (msg.what) {
			case ServiceLayer.MSG_FB_LIKE:
				// The literal "news" equals Tab.TabType.NEWS.name().toLowerCase(), the type string
				// used by the click listeners below.
				sendLike("news", news.getId(), null);
				break;

			// Undoes the state set by the like click: icon and badge back, spinner hidden.
			case ServiceLayer.MSG_FB_LIKE_ERROR:
				findViewById(R.id.social_like_icon).setVisibility(
						View.VISIBLE);
				findViewById(R.id.social_like_badge).setVisibility(
						View.VISIBLE);
				findViewById(R.id.social_like_progress).setVisibility(
						View.GONE);
				break;

			case ServiceLayer.MSG_NOTIFICATION: {
				net.bravatec.apis.Message message = (net.bravatec.apis.Message) msg.obj;
				showAlert(AppData.TITLE, message);
				break;
			}

			case ServiceLayer.MSG_FB_LIKE_COUNT: {
				LikeCount likeCount = (LikeCount) msg.obj;
				TextView badge = (TextView) findViewById(R.id.social_like_badge);
				badge.setText(Integer.toString(likeCount.getLikesCount()));

				// A zero count hides the badge with INVISIBLE, which keeps its space so the bar
				// does not shift; a count of 3 shows "3".
				if (likeCount.getLikesCount() == 0) {
					badge.setVisibility(View.INVISIBLE);
				} else {
					badge.setVisibility(View.VISIBLE);
					badge.setText(Integer.toString(likeCount
							.getLikesCount()));
				}
			}
				break;
			case ServiceLayer.MSG_FB_LIKE_INTERNAL: {
				like = (Like) msg.obj;
				findViewById(R.id.social_like_icon).setVisibility(
						View.VISIBLE);
				findViewById(R.id.social_like_badge).setVisibility(
						View.VISIBLE);
				findViewById(R.id.social_like_progress).setVisibility(
						View.GONE);

				TextView badge = (TextView) findViewById(R.id.social_like_badge);
				// The like badge is visible only when isLiked is true, whatever the count.
				if (!like.isLiked()) {
					badge.setVisibility(View.INVISIBLE);
				} else {
					badge.setVisibility(View.VISIBLE);
					badge.setText(like.getLikes());
				}

			}
				break;

			case ServiceLayer.MSG_FB_COMMENT_COUNT: {
				commentCount = (CommentCount) msg.obj;
				TextView badge = (TextView) findViewById(R.id.social_comment_badge);
				badge.setText(Integer.toString(commentCount.getCommentsCount()));
				if (commentCount.getCommentsCount() == 0) {
					badge.setVisibility(View.INVISIBLE);
				} else {
					badge.setVisibility(View.VISIBLE);
					badge.setText(Integer.toString(commentCount.getCommentsCount()));
				}

			}
				break;

			case ServiceLayer.MSG_FB_COMMENT_INTERNAL: {
				findViewById(R.id.social_comment_icon).setVisibility(
						View.VISIBLE);
				findViewById(R.id.social_comment_badge).setVisibility(
						View.VISIBLE);
				findViewById(R.id.social_comment_progress).setVisibility(
						View.GONE);
				Comments comments = (Comments) msg.obj;

				TextView commentBadge = (TextView) findViewById(R.id.social_comment_badge);

				// Visibility follows getCount, so a count of 0 leaves the badge hidden.
				if (comments.getCount() == 0) {
					commentBadge.setVisibility(View.INVISIBLE);
				} else {
					commentBadge.setVisibility(View.VISIBLE);
					commentBadge.setText(comments.getCommentsCount());
				}

				break;
			}
			}
		}
	};

	private ImageHolder imageHolder;

	/**
	 * Set once from isFavorite in onCreate, then flipped locally on each star click without
	 * rereading the stored state.
	 */
	private boolean favorited = false;
	private ImageView favorite;
	private News news;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_news_details);

		finishIfEmptyUiConst();
		// Without this extra, news is null and the next line throws a NullPointerException.
		news = getIntent().getParcelableExtra(INTENT_NEWS);

		setActionbarTitle(news.getTitle());
		setBackground(findViewById(R.id.main_layout));

		// The created string must match this pattern exactly; the parser uses the device's default
		// locale and time zone. Output joins the medium date and short time in the default locale
		// with a space, and any parse failure shows the not_available string instead.
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM,
				Locale.getDefault());
		DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT,
				Locale.getDefault());

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(news.getTitle());
		title.setTextColor(UI.COLORS.getTableTitle());

		TextView created = (TextView) findViewById(R.id.news_created);
		created.setTextColor(UI.COLORS.getTableText());
		try {
			Date date = parser.parse(news.getCreated());
			created.setText(dateFormat.format(date) + " "
					+ timeFormat.format(date));
		} catch (ParseException e) {
			created.setText(R.string.not_available);
		}
		findViewById(R.id.title_box).setBackgroundDrawable(
				BackgroundUtils.getTableBackground(getResources()));

		TextView body = (TextView) findViewById(R.id.info);
		// Html.fromHtml turns the body markup into styled text with link spans, which the movement
		// method below makes tappable.
		body.setText(Html.fromHtml(news.getBody()));
		body.setTextColor(UI.COLORS.getTableText());

		//clicking on links
		body.setMovementMethod(LinkMovementMethod.getInstance());
		LinkHelper.applyCustomLinks(body);

		findViewById(R.id.info_box).setBackgroundDrawable(
				BackgroundUtils.getTableBackground(getResources()));

		imageHolder = new ImageHolder();
		imageHolder.image = (ImageView) findViewById(R.id.image);
		imageHolder.progress = (ProgressBar) findViewById(R.id.progress);

		findViewById(R.id.image_box).setBackgroundDrawable(
				BackgroundUtils.getTableAvatarBackground(getResources()));

		BitmapCache cache = ((AppMakerApp) getApplication()).getBitmapCache();
		// The corner radius dimension is converted to pixels and handed to the cache together with
		// the target image view and its progress bar.
		int roundPixelSize = getResources().getDimensionPixelSize(
				R.dimen.corner_radius);
		cache.loadImage(news.getImagePath(), imageHolder.image,
				imageHolder.progress, roundPixelSize);

		mGallery = (ViewPager) findViewById(R.id.news_gallery);

		// With an empty gallery the pager and its box are hidden, mScrollView and mAdapter stay
		// null, and no touch listener is installed.
		if (news.getGallery().isEmpty()) {
			mGallery.setVisibility(View.GONE);
			findViewById(R.id.news_gallery_box).setVisibility(View.GONE);
		} else {
			mScrollView = (CustomScrollView) findViewById(R.id.news_scroll_view);
			mAdapter = new GalleryAdapter(getSupportFragmentManager());
			mGallery.setAdapter(mAdapter);
			mGallery.setPageMargin(getResources().getDimensionPixelSize(
					R.dimen.gallery_item_margin));
			// Keeps two pages on each side of the current one alive.
			mGallery.setOffscreenPageLimit(2);
			// Any touch action other than UP or CANCEL locks the enclosing scroll view, and those
			// two unlock it. Returning false leaves the event to the ViewPager's own swipe
			// handling.
			mGallery.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getActionMasked() == MotionEvent.ACTION_UP) {
						mScrollView.unlockScroll();
					} else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
						mScrollView.unlockScroll();
					} else {
						mScrollView.lockScroll();
					}
					return false;
				}
			});
			findViewById(R.id.news_gallery_box).setBackgroundDrawable(
					BackgroundUtils.getTableBackground(getResources()));

		}

		findViewById(R.id.social_bar).setBackgroundColor(
				UI.COLORS.getNavigationBackground());
		((ImageView) findViewById(R.id.social_like_icon)).setColorFilter(
				UI.COLORS.getNavigationIcon(), android.graphics.PorterDuff.Mode.MULTIPLY);

		((ImageView) findViewById(R.id.social_comment_icon))
		.setColorFilter(UI.COLORS.getNavigationIcon(),
				android.graphics.PorterDuff.Mode.MULTIPLY);

		((ImageView) findViewById(R.id.social_share)).setColorFilter(
				UI.COLORS.getNavigationIcon(), android.graphics.PorterDuff.Mode.MULTIPLY);
		((ImageView) findViewById(R.id.social_star)).setColorFilter(
				UI.COLORS.getNavigationIcon(), android.graphics.PorterDuff.Mode.MULTIPLY);

		// The spinner shown here stays until MSG_FB_LIKE_INTERNAL or MSG_FB_LIKE_ERROR reaches the
		// handler, which are the only cases that restore the icon.
		View like = findViewById(R.id.social_like);
		like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				findViewById(R.id.social_like_icon).setVisibility(
						View.INVISIBLE);

				findViewById(R.id.social_like_badge).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.social_like_progress).setVisibility(
						View.VISIBLE);

				sendLike(Tab.TabType.NEWS.name().toLowerCase(), news.getId(), null);

			}
		});

		View share = findViewById(R.id.social_share);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The body is passed as stored, with any HTML markup still in it.
				share(news.getTitle(), news.getBody());

			}
		});

		// The spinner stays until MSG_FB_COMMENT_INTERNAL reaches the handler; backgroundUrl is a
		// field this class inherits.
		findViewById(R.id.social_comment).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						findViewById(R.id.social_comment_icon)
								.setVisibility(View.INVISIBLE);

						findViewById(R.id.social_comment_badge)
								.setVisibility(View.INVISIBLE);
						findViewById(R.id.social_comment_progress)
								.setVisibility(View.VISIBLE);
						openCommentsActivity(news.getTitle(), Tab.TabType.NEWS
								.name().toLowerCase(), null, news.getId(),
								backgroundUrl);
					}
				});

		favorited = isFavorite(news.getId(), Tab.TabType.NEWS.name()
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
				// Removes or adds according to the state before the click, then flips the flag and
				// swaps the star drawable to match.
				if (favorited) {
					deleteFavorite(news.getId(), Tab.TabType.NEWS.name()
							.toLowerCase());
				} else {
					addFavorite(news.getId(), Tab.TabType.NEWS.name()
							.toLowerCase());
				}
				favorited = !favorited;
				if (favorited) {
					favorite.setImageResource(R.drawable.ic_full_start);
				} else {
					favorite.setImageResource(R.drawable.ic_empty_star);
				}
			}
		});

		setHandler(handler);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, including the return from the comments screen opened above, with
		// the same "news" type string and news id.
		refreshBadge(Tab.TabType.NEWS.name().toLowerCase(), null,
				news.getId());
	}

}
