/*
 * Shows a swipeable full-screen pager of the photos passed in by intent, with a social bar for
 * like, comment, share and favourite. The field position indexes the photo on screen;
 * onPageSelected updates it, and every click handler, the badge refresh and the saved state read
 * it. Like and comment clicks swap their icon for a progress view, and the handler swaps it back
 * when a ServiceLayer reply arrives, setting the badge count. The custom pager asks the visible
 * ImageFragment whether it may scroll, finding it through the adapter's fragment tags.
 */
package net.bravatec.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.bravatec.R;
import net.bravatec.apis.CommentCount;
import net.bravatec.apis.Like;
import net.bravatec.apis.LikeCount;
import net.bravatec.apis.Photo;
import net.bravatec.apis.Tab;
import net.bravatec.constants.AppData;
import net.bravatec.constants.UI;
import net.bravatec.fragments.ImageFragment;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.CustomViewPager;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.widget.TextView;

/**
 * Opens single Photo in Fullscreen.
 */
public class PhotoZoomActivity extends BaseActivity {
	/**
	 * Intent extra keys; PhotosActivity fills these with the photo list, the tapped index and the
	 * album title.
	 */
	public final static String INTENT_PHOTOS = "Photos";
	public final static String INTENT_POSITION = "position";
	public final static String INTENT_TITLE = "title";

	private CustomViewPager pager;
	private GalleryAdapter adapter;
	/**
	 * Index used only to look up the live ImageFragment for scroll decisions; onPageSelected is
	 * the only place that changes it.
	 */
	private int currentPage = 0;

	/**
	 * Index into photos of the photo on screen; every social action reads it, and it is saved and
	 * restored with the instance state.
	 */
	private int position;
	private ArrayList<Photo> photos;
	private String title;

	/**
	 * Mirrors the star icon; it is flipped locally after each add or delete call, not re-read from
	 * storage.
	 */
	private boolean favorited = false;
	private ImageView favorite;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		finishIfEmptyUiConst();

		setContentView(R.layout.activity_photo_zoom);

		// The list must hold an entry at position, because the badge refresh at the end of
		// onCreate calls photos.get(position) directly.
		photos = getIntent().getParcelableArrayListExtra(INTENT_PHOTOS);
		position = getIntent().getIntExtra(INTENT_POSITION, 0);
		title = getIntent().getStringExtra(INTENT_TITLE);

		setActionbarTitle(title);

		pager = (CustomViewPager) findViewById(R.id.photo_pager);
		setBackground(pager);

		adapter = new GalleryAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// The page listener is attached after the start page is set, so the initial star state and
		// badge are set by hand further down instead of through onPageSelected.
		pager.setCurrentItem(position);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				PhotoZoomActivity.this.position = position;
				// Each newly shown photo gets its own like and comment counts fetched.
				refreshBadge("image", photos.get(position).getFacebookId(), photos.get(position).getId());

				// The star is recomputed per photo, since favourites are stored per photo id under
				// the lowercased IMAGE tab type.
				favorited = PhotoZoomActivity.this.isFavorite(photos.get(position).getId(), Tab.TabType.IMAGE.name().toLowerCase());
				if(favorited)
					favorite.setImageResource(R.drawable.ic_full_start);
				else
					favorite.setImageResource(R.drawable.ic_empty_star);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The pager only allows a swipe when the current fragment agrees, for example while the
		// image is not zoomed; with no fragment found it refuses.
		pager.setScrollListener(new CustomViewPager.CanScrollListener() {

			@Override
			public boolean canScroll() {
				ImageFragment fragment = adapter.getCurrentFragment(currentPage);
				if(fragment != null)
					return fragment.canScroll();
				else
					return false;
			}
		});

		// The social bar takes the navigation colours; MULTIPLY tints the icon drawables with the
		// navigation icon colour.
		findViewById(R.id.social_bar).setBackgroundColor(UI.COLORS.getNavigationBackground());
		((ImageView) findViewById(R.id.social_like_icon)).setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
		((ImageView) findViewById(R.id.social_comment_icon)).setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
		((ImageView) findViewById(R.id.social_share)).setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
		((ImageView) findViewById(R.id.social_star)).setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);

		View like = findViewById(R.id.social_like);
		like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Icon and badge stay hidden behind the progress view until the handler receives
				// MSG_FB_LIKE_COUNT, MSG_FB_LIKE_INTERNAL or MSG_FB_LIKE_ERROR, each of which
				// restores them.
				findViewById(R.id.social_like_icon).setVisibility(View.INVISIBLE);
				findViewById(R.id.social_like_badge).setVisibility(View.INVISIBLE);
				findViewById(R.id.social_like_progress).setVisibility(View.VISIBLE);
				// A blank Facebook id is sent as null, so only the app's own like is recorded.
				if (StringUtils.isBlank(photos.get(position).getFacebookId()))
					sendLike("image", photos.get(PhotoZoomActivity.this.position).getId(), null);
				else
					sendLike("image", photos.get(PhotoZoomActivity.this.position).getId(), photos.get(PhotoZoomActivity.this.position).getFacebookId());
			}
		});

		View share = findViewById(R.id.social_share);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares the title read again from the intent, the same value held in the title
				// field, with the photo's image URL.
				share(getIntent().getStringExtra("title"), photos.get(position).getImageUrl());
			}
		});

		View comment = findViewById(R.id.social_comment);
		comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress view stays up until MSG_FB_COMMENT_COUNT arrives and restores the
				// icon and badge.
				findViewById(R.id.social_comment_icon).setVisibility(View.INVISIBLE);
				findViewById(R.id.social_comment_badge).setVisibility(View.INVISIBLE);
				findViewById(R.id.social_comment_progress).setVisibility(View.VISIBLE);
				openCommentsActivity(title, "image", photos.get(position).getFacebookId(), photos.get(position).getId(), backgroundUrl);
			}
		});

		favorited = isFavorite(photos.get(position).getId(), Tab.TabType.IMAGE.name().toLowerCase());
		favorite = (ImageView) findViewById(R.id.social_star);
		if(favorited)
			favorite.setImageResource(R.drawable.ic_full_start);
		else
			favorite.setImageResource(R.drawable.ic_empty_star);

		favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag flips whatever the add or delete call does, and the star is then drawn
				// from the new value.
				if(favorited)
					deleteFavorite(photos.get(position).getId(), Tab.TabType.IMAGE.name().toLowerCase());
				else
					addFavorite(photos.get(position).getId(), Tab.TabType.IMAGE.name().toLowerCase());
				favorited = !favorited;
				if(favorited)
					favorite.setImageResource(R.drawable.ic_full_start);
				else
					favorite.setImageResource(R.drawable.ic_empty_star);
			}
		});

		// Registers this handler with the base class, which uses it for the replies to sendLike
		// and sendApiRequest handled below.
		setHandler(handler);
		refreshBadge(Tab.TabType.IMAGE.name().toLowerCase(), photos.get(position).getFacebookId(), photos.get(position).getId());
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save the photo list and the current position
		savedInstanceState.putParcelableArrayList("PhotoList", photos);
		savedInstanceState.putInt(INTENT_POSITION, position);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore state members from saved instance
		position = savedInstanceState.getInt(INTENT_POSITION);
		// The saved list is used only when the current list is empty; if the intent already
		// supplied, say, five photos, the bundle copy is ignored.
		if (photos.isEmpty()) {
			List<Parcelable> savedList = savedInstanceState.getParcelableArrayList("PhotoList");
			if (savedList != null) {
				for (int i = 0; i < savedList.size(); i++)
					photos.add((Photo) savedList.get(i));
			}
		}
		// Moves the pager and badge to the restored index, since onCreate had used the index from
		// the intent.
		pager.setCurrentItem(position);
		refreshBadge(Tab.TabType.IMAGE.name().toLowerCase(), photos.get(position).getFacebookId(), photos.get(position).getId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches the counts again each time the screen returns to the foreground.
		refreshBadge(Tab.TabType.IMAGE.name().toLowerCase(), photos.get(position).getFacebookId(), photos.get(position).getId());
	}

	/**
	 * Handles ServiceLayer replies on the main thread; every like reply except MSG_FB_LIKE
	 * restores the like icon and badge, and the comment count reply restores the comment ones.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ServiceLayer.MSG_FB_LIKE: {
				// MSG_FB_LIKE sends the like again for the current photo with no Facebook id, so
				// it is recorded through the app's own path.
				sendLike("image", photos.get(position).getId(), null);
				break;
			}
			case ServiceLayer.MSG_FB_LIKE_ERROR: {
				findViewById(R.id.social_like_icon).setVisibility(View.VISIBLE);
				findViewById(R.id.social_like_badge).setVisibility(View.VISIBLE);
				findViewById(R.id.social_like_progress).setVisibility(View.GONE);
				break;
			}
			case ServiceLayer.MSG_FB_LIKE_COUNT: {
				findViewById(R.id.social_like_icon).setVisibility(View.VISIBLE);
				findViewById(R.id.social_like_badge).setVisibility(View.VISIBLE);
				findViewById(R.id.social_like_progress).setVisibility(View.GONE);
				LikeCount like = (LikeCount) msg.obj;
				TextView badge = (TextView) findViewById(R.id.social_like_badge);
				// A zero count hides the badge; a count of 3 shows the text "3".
				if (like.getLikesCount() == 0) {
					badge.setVisibility(View.INVISIBLE);
				} else {
					badge.setVisibility(View.VISIBLE);
					badge.setText(Integer.toString(like.getLikesCount()));
				}
				break;
			}

			case ServiceLayer.MSG_FB_LIKE_INTERNAL: {
				findViewById(R.id.social_like_icon).setVisibility(View.VISIBLE);
				findViewById(R.id.social_like_badge).setVisibility(View.VISIBLE);
				findViewById(R.id.social_like_progress).setVisibility(View.GONE);
				// With a Facebook id, the internal like result triggers a Facebook like-count
				// request, whose MSG_FB_LIKE_COUNT reply then sets the badge; without one, the
				// badge comes straight from the Like object.
				if (!StringUtils.isBlank(photos.get(position).getFacebookId())) {
					sendApiRequest(ServiceLayer.MSG_FB_LIKE_COUNT, photos.get(position).getFacebookId());
				} else {
					Like like = (Like) msg.obj;
					TextView badge = (TextView) findViewById(R.id.social_like_badge);
					if (like.isLiked()) {
						badge.setVisibility(View.VISIBLE);
						badge.setText(like.getLikes());
					} else {
						badge.setVisibility(View.INVISIBLE);
					}
				}
				break;
			}
			case ServiceLayer.MSG_FB_COMMENT_COUNT: {
				findViewById(R.id.social_comment_icon).setVisibility(View.VISIBLE);
				findViewById(R.id.social_comment_badge).setVisibility(View.VISIBLE);
				findViewById(R.id.social_comment_progress).setVisibility(View.GONE);
				CommentCount comment = (CommentCount) msg.obj;
				TextView badge = (TextView) findViewById(R.id.social_comment_badge);
				if (comment.getCommentsCount() == 0) {
					badge.setVisibility(View.INVISIBLE);
				} else {
					badge.setVisibility(View.VISIBLE);
					badge.setText(Integer.toString(comment.getCommentsCount()));
				}
				break;
			}
			case ServiceLayer.MSG_NOTIFICATION: {
				net.bravatec.apis.Message message = (net.bravatec.apis.Message) msg.obj;
				showAlert(AppData.TITLE, message);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Builds one fit-centred ImageFragment per photo, with the page count equal to the list size.
	 */
	private class GalleryAdapter extends FragmentPagerAdapter {

		public GalleryAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return ImageFragment.newInstance(photos.get(i).getImageUrl(), ImageView.ScaleType.FIT_CENTER, true);
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		public ImageFragment getCurrentFragment(int pos) {
			// Looks the fragment up by the tag FragmentPagerAdapter gives its pages,
			// "android:switcher:<pager id>:<position>"; it returns null for a page that has not
			// been created.
			return (ImageFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.photo_pager + ":" + pos);
		}
	}
}
