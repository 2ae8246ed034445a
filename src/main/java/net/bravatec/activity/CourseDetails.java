/*
 * Shows one scheduled entry of a course from the launching intent: its image, title, time,
 * location and day, an expandable description, a calendar row that exports the entry as a weekly
 * repeating event, and a social bar with like, comment, share and favorite. onCreate reads the
 * course and the entry index first, because every init method and click handler reads course and
 * itemPosition. Like and comment clicks swap their icon for a spinner, and IncomingHandler turns
 * messages into restored icons and updated badges. refreshBadge runs in onCreate and again in each
 * onResume.
 */
package net.bravatec.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.bravatec.R;
import net.bravatec.apis.CommentCount;
import net.bravatec.apis.Comments;
import net.bravatec.apis.Course;
import net.bravatec.apis.Like;
import net.bravatec.apis.LikeCount;
import net.bravatec.apis.Tab;
import net.bravatec.constants.AppData;
import net.bravatec.constants.UI;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.ImageHolder;
import net.bravatec.utils.Log;
import net.bravatec.widgets.common.LinkHelper;

import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

public class CourseDetails extends BaseActivity {
	/**
	 * Intent extra keys: INTENT_COURSE must carry a parcelable Course or the screen closes at
	 * once, and INTENT_POSITION picks which of its entries to show, defaulting to 0.
	 */
	public static final String INTENT_COURSE = "AppMaker:Course";
	public static final String INTENT_POSITION = "AppMaker:Position";

	private Course course;
	/**
	 * Must be a valid index into course.getEntries(), since the title box and the calendar click
	 * read that entry directly.
	 */
	private int itemPosition;
	private ImageView infoIcon;
	private TextView info;
	private ImageHolder holder;
	/**
	 * Loaded from stored favorites in onCreate and flipped on each star click, so the star image
	 * always follows it.
	 */
	private boolean favorited = false;

	/**
	 * The Z letter expects an offset written like +0100, so a time string with a colon in its
	 * offset fails with ParseException. Being static, one instance is shared by every
	 * CourseDetails, and here it is only used inside a click handler on the UI thread.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		finishIfEmptyUiConst();
		// Without a course extra there is nothing to show, so the activity finishes and returns
		// before any setup that dereferences course.
		if (getIntent().hasExtra(INTENT_COURSE)) {
			course = getIntent().getParcelableExtra(INTENT_COURSE);
			itemPosition = getIntent().getIntExtra(INTENT_POSITION, 0);
		} else {
			finish();
			return;
		}
		// The three init calls below all read course, so they must stay after it is set.
		setActionbarTitle(course.getTitle());
		setBackground(findViewById(R.id.main_layout));
		initTitleBox();
		initCalendar();
		initInfo();

		findViewById(R.id.body_box).setBackgroundDrawable(
				BackgroundUtils.getTableActionBackground(getResources()));
		findViewById(R.id.calendar_separator).setBackgroundColor(
				UI.COLORS.getTableBorder());
		findViewById(R.id.social_bar).setBackgroundColor(
				UI.COLORS.getNavigationBackground());

		((ImageView) findViewById(R.id.social_like_icon)).setColorFilter(
				UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
		((ImageView) findViewById(R.id.social_comment_icon)).setColorFilter(
				UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
		((ImageView) findViewById(R.id.social_share)).setColorFilter(
				UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
		((ImageView) findViewById(R.id.social_star)).setColorFilter(
				UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);

		// The like click hides the icon and badge and shows a spinner. IncomingHandler reverses
		// this on MSG_FB_LIKE_ERROR or MSG_FB_LIKE_INTERNAL.
		View like = findViewById(R.id.social_like);
		like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.social_like_icon).setVisibility(View.INVISIBLE);
				findViewById(R.id.social_like_badge).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.social_like_progress).setVisibility(
						View.VISIBLE);
				sendLike("course", course.getId(), null);
			}
		});
		View share = findViewById(R.id.social_share);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares the course title as subject and its description as body.
				String body = course.getDescription();
				share(course.getTitle(), body);
			}
		});

		findViewById(R.id.social_comment).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same spinner swap as for likes, undone by MSG_FB_COMMENT_INTERNAL. The
						// comments screen gets the lowercased enum name as its type key, the same
						// key that favorites and badges use.
						findViewById(R.id.social_comment_icon).setVisibility(
								View.INVISIBLE);
						findViewById(R.id.social_comment_badge)
								.setVisibility(View.INVISIBLE);
						findViewById(R.id.social_comment_progress)
								.setVisibility(View.VISIBLE);
						openCommentsActivity(course.getTitle(),
								Tab.TabType.COURSEDETAIL.name().toLowerCase(),
								null, course.getId(), backgroundUrl);
					}
				});

		// Favorite state is keyed by course id plus the lowercased COURSEDETAIL name. The star is
		// drawn from it before the click listener is attached.
		favorited = isFavorite(course.getId(), Tab.TabType.COURSEDETAIL.name()
				.toLowerCase(Locale.getDefault()));
		final ImageView favorite = (ImageView) findViewById(R.id.social_star);
		if (favorited) {
			favorite.setImageResource(R.drawable.ic_full_start);
		} else {
			favorite.setImageResource(R.drawable.ic_empty_star);
		}
		favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored favorite is changed first, then the flag flips and the star is
				// redrawn from the new value. For example, true leads to deleteFavorite, false,
				// then the empty star.
				if (favorited) {
					deleteFavorite(course.getId(), Tab.TabType.COURSEDETAIL
							.name().toLowerCase(Locale.getDefault()));
				} else {
					addFavorite(course.getId(), Tab.TabType.COURSEDETAIL.name()
							.toLowerCase(Locale.getDefault()));
				}
				favorited = !favorited;
				if (favorited) {
					favorite.setImageResource(R.drawable.ic_full_start);
				} else {
					favorite.setImageResource(R.drawable.ic_empty_star);
				}

			}
		});

		// onResume repeats this call, so on first start it runs twice: once here and once when
		// onResume follows.
		refreshBadge(Tab.TabType.COURSEDETAIL.name().toLowerCase(
				Locale.getDefault()), null, course.getId());
		// Installed last, so handler messages reach IncomingHandler only after all views and
		// listeners exist.
		setHandler(new IncomingHandler(this));
	}

	@Override
	protected void onResume() {
		super.onResume();

		refreshBadge(Tab.TabType.COURSEDETAIL.name().toLowerCase(
				Locale.getDefault()), null, course.getId());
	}

	/**
	 * Fills the header from the course and from the entry at itemPosition. The image loads through
	 * mBitmapCache with corners rounded by the corner_radius dimension, while the progress bar
	 * shows. Time, location and day come from the entry, and the day is resolved against the days
	 * string array.
	 */
	private void initTitleBox() {
		holder = new ImageHolder();
		holder.image = (ImageView) findViewById(R.id.image);
		holder.progress = (ProgressBar) findViewById(R.id.progress);

		findViewById(R.id.image_box).setBackgroundDrawable(
				BackgroundUtils.getTableAvatarBackground(getResources()));

		Resources r = getResources();
		int corners = r.getDimensionPixelSize(R.dimen.corner_radius);
		mBitmapCache.loadImage(course.getImagePath(), holder.image,
				holder.progress, corners);

		findViewById(R.id.title_box).setBackgroundDrawable(
				BackgroundUtils.getTableBackground(getResources()));

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(course.getTitle());
		title.setTextColor(UI.COLORS.getTableSubtitle());

		TextView time = (TextView) findViewById(R.id.time);
		time.setTextColor(UI.COLORS.getTableSubtitle());
		time.setText(course.getEntries().get(itemPosition)
				.getTime());

		TextView location = (TextView) findViewById(R.id.location);
		location.setTextColor(UI.COLORS.getTableText());
		location.setText(course.getEntries()
				.get(itemPosition).getLocation());

		TextView day = (TextView) findViewById(R.id.day);
		day.setTextColor(UI.COLORS.getTableTitle());
		day.setText(course.getEntries().get(itemPosition)
				.getDay(getResources().getStringArray(R.array.days)));
	}

	/**
	 * Tints the calendar row and makes a tap export the selected entry. Its start and end strings
	 * are parsed with sdf, and the weekday code for the recurrence rule is taken from the start
	 * date's DAY_OF_WEEK.
	 */
	private void initCalendar() {
		((ImageView) findViewById(R.id.calendar_icon)).setColorFilter(
				UI.COLORS.getTabIcon(), PorterDuff.Mode.MULTIPLY);
		((TextView) findViewById(R.id.calendar)).setTextColor(UI.COLORS
				.getTableTitle());

		findViewById(R.id.calendar_box).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try {
							Date start = sdf.parse(course
									.getEntries().get(itemPosition)
									.getStartTime());
							Date end = sdf.parse(course
									.getEntries().get(itemPosition)
									.getEndTime());
							Calendar startCalendar = Calendar.getInstance();
							Calendar endCalendar = Calendar.getInstance();
							startCalendar.setTime(start);
							endCalendar.setTime(end);

							// On API 14 and above, the CalendarContract insert intent is tried
							// first, and if no app handles it the legacy edit intent follows.
							// Below 14 only the legacy intent is used. If that one also finds no
							// handler, the outer catch shows the install toast.
							if (Build.VERSION.SDK_INT >= 14) {
								try {
									addCalendarEvent(
											startCalendar.getTimeInMillis(),
											endCalendar.getTimeInMillis(),
											getDay(startCalendar
													.get(Calendar.DAY_OF_WEEK)));
								} catch (ActivityNotFoundException e) {
									addCalendarEventLegacy(
											startCalendar.getTimeInMillis(),
											endCalendar.getTimeInMillis(),
											getDay(startCalendar
													.get(Calendar.DAY_OF_WEEK)));
								}
							} else {
								addCalendarEventLegacy(
										startCalendar.getTimeInMillis(),
										endCalendar.getTimeInMillis(),
										getDay(startCalendar
												.get(Calendar.DAY_OF_WEEK)));
							}
						} catch (ParseException e) {
							// A time string that does not match sdf is only logged, so no event is
							// created and the user gets no message.
							Log.e("AppMaker", e.getLocalizedMessage());
						} catch (ActivityNotFoundException e) {
							Toast.makeText(CourseDetails.this,
									"Please install calendar application",
									Toast.LENGTH_SHORT).show();
						}
					}

					// Maps Calendar.DAY_OF_WEEK to a two-letter RRULE weekday code. For example,
					// Calendar.WEDNESDAY gives WE, and any value outside the seven constants gives
					// an empty string.
					public String getDay(int day) {
						String res = "";
						switch (day) {
						case Calendar.SUNDAY:
							res = "SU";
							break;
						case Calendar.MONDAY:
							res = "MO";
							break;
						case Calendar.TUESDAY:
							res = "TU";
							break;
						case Calendar.WEDNESDAY:
							res = "WE";
							break;
						case Calendar.THURSDAY:
							res = "TH";
							break;
						case Calendar.FRIDAY:
							res = "FR";
							break;
						case Calendar.SATURDAY:
							res = "SA";
							break;
						}
						return res;
					}
				});
	}

	/**
	 * Builds an ACTION_INSERT event intent with title, description, begin and end times in millis,
	 * and a weekly rule. For example, day TU gives FREQ=WEEKLY;WKST=TU;BYDAY=TU. startActivity
	 * throws ActivityNotFoundException when no calendar app accepts it, and the caller catches
	 * that.
	 */
	@TargetApi(14)
	private void addCalendarEvent(long start, long end, String day)
			throws ActivityNotFoundException {
		Intent intent = new Intent(Intent.ACTION_INSERT)
				.setType("vnd.android.cursor.item/event")
				.putExtra(Events.TITLE, course.getTitle())
				.putExtra(Events.DESCRIPTION, course.getDescription())
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start)
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end)
				.putExtra(Events.RRULE,
						"FREQ=WEEKLY" + ";WKST=" + day + ";BYDAY=" + day);
		startActivity(intent);
	}

	/**
	 * Starting activity to add calendar event for legacy devices
	 * 
	 * @param startTime
	 *            - Start time.
	 * @param endTime
	 *            - End time.
	 * @param day
	 *            - Start day
	 */
	private void addCalendarEventLegacy(long startTime, long endTime, String day)
			throws ActivityNotFoundException {
		// Uses ACTION_EDIT with plain beginTime, endTime and title keys, plus the same weekly rule
		// as addCalendarEvent, but no description.
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("beginTime", startTime);
		intent.putExtra("endTime", endTime);
		intent.putExtra(Events.RRULE, "FREQ=WEEKLY" + ";WKST=" + day + ";BYDAY="
				+ day);
		intent.putExtra("title", course.getTitle());
		startActivity(intent);
	}

	/**
	 * The description starts expanded, with links styled by LinkHelper and made tappable through
	 * LinkMovementMethod. Tapping info_box toggles it.
	 */
	private void initInfo() {
		TextView infoLabel = (TextView) findViewById(R.id.info_label);
		infoLabel.setTextColor(UI.COLORS.getTableTitle());
		ImageView infoIconLabel = (ImageView) findViewById(R.id.info_icon);
		infoIconLabel.setColorFilter(UI.COLORS.getTabIcon(),
				PorterDuff.Mode.MULTIPLY);
		infoIcon = (ImageView) findViewById(R.id.info_box_icon);
		info = (TextView) findViewById(R.id.info);
		info.setText(course.getDescription());
		info.setTextColor(UI.COLORS.getTableText());
		info.setVisibility(View.VISIBLE);
		LinkHelper.applyCustomLinks(info);

		int padding = getResources().getDimensionPixelSize(
				R.dimen.body_padding);
		info.setBackgroundDrawable(BackgroundUtils
				.getTableExpandableBackground(getResources()));
		info.setPadding(padding, padding, padding, padding);
		info.setMovementMethod(LinkMovementMethod.getInstance());
		findViewById(R.id.info_box).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The toggle is keyed off the current visibility. Visible becomes GONE
						// with the expand icon, and anything else becomes VISIBLE with the
						// collapse icon.
						if (info.getVisibility() == View.VISIBLE) {
							infoIcon.setImageResource(R.drawable.ic_expand);
							info.setVisibility(View.GONE);
						} else {
							infoIcon.setImageResource(R.drawable.ic_collapse);
							info.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * Holds the activity through a WeakReference, so queued messages do not keep it from being
	 * collected. Once it is gone, incoming messages are ignored.
	 */
	private static class IncomingHandler extends Handler {
		WeakReference<CourseDetails> activity;

		public IncomingHandler(CourseDetails activity) {
			this.activity = new WeakReference<CourseDetails>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CourseDetails activity = this.activity.get();
			if (activity != null) {
				switch (msg.what) {
				case ServiceLayer.MSG_FB_LIKE_COUNT:
					LikeCount likecount = (LikeCount) msg.obj;
					TextView likebadge = (TextView) activity
							.findViewById(R.id.social_like_badge);
					// A zero count hides the badge rather than showing 0, and the same rule
					// applies to comment counts below.
					if (likecount.getLikesCount() == 0) {
						likebadge.setVisibility(View.INVISIBLE);
					} else {
						likebadge.setVisibility(View.VISIBLE);
						likebadge.setText(Integer.toString(likecount
								.getLikesCount()));
					}
					break;
				case ServiceLayer.MSG_FB_COMMENT_COUNT:
					CommentCount commentcount = (CommentCount) msg.obj;
					TextView commentbadge = (TextView) activity
							.findViewById(R.id.social_comment_badge);
					if (commentcount.getCommentsCount() == 0) {
						commentbadge.setVisibility(View.INVISIBLE);
					} else {
						commentbadge.setVisibility(View.VISIBLE);
						commentbadge.setText(Integer.toString(commentcount
								.getCommentsCount()));
					}
					break;
				// A failed like only restores the icon and badge and removes the spinner set by
				// the like click.
				case ServiceLayer.MSG_FB_LIKE_ERROR:
					activity.findViewById(R.id.social_like_icon).setVisibility(
							View.VISIBLE);
					activity.findViewById(R.id.social_like_badge)
							.setVisibility(View.VISIBLE);
					activity.findViewById(R.id.social_like_progress)
							.setVisibility(View.GONE);
					break;
				// A finished like restores the icons. If the result is not liked, the badge is
				// hidden, otherwise it shows lk.getLikes().
				case ServiceLayer.MSG_FB_LIKE_INTERNAL:
					activity.findViewById(R.id.social_like_icon).setVisibility(
							View.VISIBLE);
					activity.findViewById(R.id.social_like_badge)
							.setVisibility(View.VISIBLE);
					activity.findViewById(R.id.social_like_progress)
							.setVisibility(View.GONE);
					Like lk = (Like) msg.obj;
					TextView likesBadge = (TextView) activity
							.findViewById(R.id.social_like_badge);
					if (!lk.isLiked()) {
						likesBadge.setVisibility(View.INVISIBLE);
					} else {
						likesBadge.setText(lk.getLikes());
					}
					break;
				case ServiceLayer.MSG_FB_COMMENT_INTERNAL:
					activity.findViewById(R.id.social_comment_icon)
							.setVisibility(View.VISIBLE);
					activity.findViewById(R.id.social_comment_badge)
							.setVisibility(View.VISIBLE);
					activity.findViewById(R.id.social_comment_progress)
							.setVisibility(View.GONE);
					Comments comments = (Comments) msg.obj;
					TextView commentsBadge = (TextView) activity
							.findViewById(R.id.social_comment_badge);
					// The zero test uses getCount(), while the badge text comes from
					// getCommentsCount().
					if (comments.getCount() == 0) {
						commentsBadge.setVisibility(View.INVISIBLE);
					} else {
						commentsBadge.setVisibility(View.VISIBLE);
						commentsBadge.setText(comments.getCommentsCount());
					}

					break;
				case ServiceLayer.MSG_CONNECTION_ERROR:
					Toast.makeText(activity, R.string.error_internet_connection,
							Toast.LENGTH_SHORT).show();
					break;
				case ServiceLayer.MSG_FB_LIKE:
					// Re-sends the like for this course, the same call the like button makes.
					activity.sendLike("course", activity.course.getId(), null);
					break;
				case ServiceLayer.MSG_NOTIFICATION:
					net.bravatec.apis.Message message = (net.bravatec.apis.Message) msg.obj;
					activity.showAlert(AppData.TITLE, message);
					break;
				}
			}
		}
	}
}
