/*
 * Displays the details of one show, which arrives in an intent extra or is restored from saved
 * state. The screen is a scrolling body of tappable rows (calendar, map, info, links) plus a
 * social bar for like, share and favorite. onCreate builds the views in a fixed order and then
 * registers the handler, which receives the asynchronous ServiceLayer replies: a resolved
 * location, like results and counts, notifications, and the event's attender list. The handler
 * fills the attender list, and the inner pager adapter reads the same list and splits it into
 * pages of four. Location and attender state filled by the handler is read later by click
 * listeners, so taps made before the replies arrive take the fallback paths.
 */
package net.bravatec.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.bravatec.R;
import net.bravatec.apis.Attender;
import net.bravatec.apis.Attenders;
import net.bravatec.apis.Like;
import net.bravatec.apis.LikeCount;
import net.bravatec.apis.Link;
import net.bravatec.apis.Location;
import net.bravatec.apis.Locations;
import net.bravatec.apis.Show;
import net.bravatec.apis.Tab;
import net.bravatec.constants.AppData;
import net.bravatec.constants.UI;
import net.bravatec.fragments.AttendersFragment;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.AppMakerViewBuilder;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.CustomScrollView;
import net.bravatec.utils.ImageHolder;
import net.bravatec.utils.Log;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

public class ShowDetailsActivity extends BaseActivity {
    /**
     * Extra key used both for the incoming intent and for the saved instance state bundle, so a
     * restored activity finds the show under the same key.
     */
    public static final String INTENT_SHOW = "ShowDetails:Show";

    private LinearLayout body;
    private BitmapCache mBitmapCache;
    /**
     * The show being displayed; every builder method reads it, so it must be set before
     * initTitleBox and the others run in onCreate.
     */
    private Show show;
    private ImageHolder holder;
    /**
     * Location resolved by the MSG_LOCATION reply. It stays null until then, or when the reply
     * does not hold exactly one usable entry, and the map row then falls back to a text search.
     */
    private Location location;
    private AttendersAdapter attendersAdapter;
    private ViewPager attendersViewPager;
    private CustomScrollView scrollView;

    /**
     * Receives the replies to requests made through the base activity and is installed with
     * setHandler at the end of onCreate. Each case matches a ServiceLayer message code and casts
     * msg.obj to the type that code carries.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // connection error
                case ServiceLayer.MSG_CONNECTION_ERROR:
                    Toast.makeText(ShowDetailsActivity.this,
                            R.string.error_internet_connection,
                            Toast.LENGTH_SHORT).show();
                    break;

                // resolved show location
                case ServiceLayer.MSG_LOCATION: {
                    Locations loc = (Locations) msg.obj;
                    // Only an unambiguous answer is kept: a list of exactly one location that
                    // reports itself ok. Zero matches, two matches or one failed match leave
                    // location unchanged.
                    if (loc.getLocations().size() == 1
                            && loc.getLocations().get(0).isOk()) {
                        location = loc.getLocations().get(0);
                    }
                    break;
                }

                // like requested again
                case ServiceLayer.MSG_FB_LIKE:
                    // Reissues the same like request as the like button, with the same arguments.
                    sendLike("show", show.getId(), null);
                    break;

                // like request finished
                case ServiceLayer.MSG_FB_LIKE_ERROR:
                    // Restores the icon and badge and hides the spinner that the like click
                    // showed, undoing the loading state without changing the badge text.
                    findViewById(R.id.social_like_icon).setVisibility(
                            View.VISIBLE);
                    findViewById(R.id.social_like_badge).setVisibility(
                            View.VISIBLE);
                    findViewById(R.id.social_like_progress).setVisibility(
                            View.GONE);
                    break;

                // like result
                case ServiceLayer.MSG_FB_LIKE_INTERNAL: {
                    findViewById(R.id.social_like_icon).setVisibility(
                            View.VISIBLE);
                    findViewById(R.id.social_like_badge).setVisibility(
                            View.VISIBLE);
                    findViewById(R.id.social_like_progress).setVisibility(
                            View.GONE);
                    Like like = (Like) msg.obj;
                    TextView badge = (TextView) findViewById(R.id.social_like_badge);
                    // When the result says the show is not liked, the badge is hidden rather than
                    // cleared, so any earlier text stays until it is shown again.
                    if (!like.isLiked()) {
                        badge.setVisibility(View.INVISIBLE);
                    } else {
                        badge.setVisibility(View.VISIBLE);
                        badge.setText(like.getLikes());
                    }
                    break;
                }

                // like count
                case ServiceLayer.MSG_FB_LIKE_COUNT: {
                    LikeCount count = (LikeCount) msg.obj;
                    TextView likesCount = (TextView) findViewById(R.id.social_like_badge);
                    // A count of zero hides the badge; any other count, e.g. 12, is shown as the
                    // text "12".
                    if (count.getLikesCount() == 0) {
                        likesCount.setVisibility(View.INVISIBLE);
                    } else {
                        likesCount.setVisibility(View.VISIBLE);
                        likesCount.setText(Integer.toString(count
                                .getLikesCount()));
                    }
                    break;
                }

                // notification message
                case ServiceLayer.MSG_NOTIFICATION: {
                    net.bravatec.apis.Message message = (net.bravatec.apis.Message) msg.obj;
                    showAlert(AppData.TITLE, message);
                    break;
                }

                // user added to the event attenders
                case ServiceLayer.MSG_FB_ADD_ATTENDERS: {
                    // After the user joins the event, the button text changes at once and the
                    // attender list is fetched again so the pager includes the user; the
                    // MSG_FB_ATTENDERS reply then updates the pages.
                    hideProgressDialog();
                    TextView btn = (TextView) findViewById(R.id.show_attenders_text);
                    btn.setText(R.string.show_added_attenders);
                    getFacebookEventAttenders(show.getFbEventId());
                    break;
                }

                // event attenders loaded
                case ServiceLayer.MSG_FB_ATTENDERS: {
                    // The list is replaced in place rather than reassigned because the pager
                    // adapter reads this same list object.
                    attenders.clear();
                    attenders.addAll(((Attenders) msg.obj).getAttenders());
                    // Marks the current user as an attender if their id appears in the list. The
                    // flag is never reset here, and once it is set the join button stops sending
                    // requests.
                    for (Attender attender : attenders) {
                        if (attender.getId() == getFbUserId()) {
                            TextView btn = (TextView) findViewById(R.id.show_attenders_text);
                            btn.setText(R.string.show_added_attenders);
                            userIsAttender = true;
                        }
                    }
                    // initAttendersButton runs after the loop so the label reflects the updated
                    // flag. notifyDataSetChanged rebuilds every page because the adapter returns
                    // POSITION_NONE.
                    initAttendersButton();
                    attendersViewPager.setVisibility(View.VISIBLE);
                    attendersAdapter.notifyDataSetChanged();
                    hideProgressDialog();
                    break;
                }
            }
        }
    };
    /**
     * Filled by the handler and paged through by AttendersAdapter.
     */
    private List<Attender> attenders = new ArrayList<Attender>();
    private boolean favorited = false;
    private ImageView favorite;
    /**
     * Set when the loaded attenders include the current user; it blocks further join requests and
     * picks the button label.
     */
    private boolean userIsAttender = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_details);
        finishIfEmptyUiConst();
        // The intent extra wins over saved state; the saved copy is used only when the intent
        // lacks it.
        if (getIntent().hasExtra(INTENT_SHOW)) {
            show = getIntent().getParcelableExtra(INTENT_SHOW);
        } else if (savedInstanceState != null
                && savedInstanceState.containsKey(INTENT_SHOW)) {
            show = savedInstanceState.getParcelable(INTENT_SHOW);
        }
        setActionbarTitle(show.getName());
        scrollView = (CustomScrollView) findViewById(R.id.show_scroll_view);
        mBitmapCache = new BitmapCache(this);
        body = (LinearLayout) findViewById(R.id.show_body_box);
        // Order matters: body rows are appended in call order, so calendar, map and info appear in
        // that sequence. addLinkView runs last but inserts its rows at the top of body by explicit
        // index.
        initTitleBox();
        addCalendarView();
        addLocationView();
        initPlace();
        addInfoView();
        initAttenders();
        addLinkView();
        body.setBackgroundDrawable(BackgroundUtils
                .getTableActionBackground(getResources()));
        findViewById(R.id.main_layout).setBackgroundColor(
                UI.COLORS.getGlobalBackground());
        findViewById(R.id.social_bar).setBackgroundColor(
                UI.COLORS.getNavigationBackground());
        ((ImageView) findViewById(R.id.social_like_icon)).setColorFilter(
                UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.social_share)).setColorFilter(
                UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.social_star)).setColorFilter(
                UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);

        View like = findViewById(R.id.social_like);
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the icon and badge for a progress spinner; the MSG_FB_LIKE_ERROR or
                // MSG_FB_LIKE_INTERNAL reply swaps them back.
                findViewById(R.id.social_like_icon).setVisibility(View.INVISIBLE);
                findViewById(R.id.social_like_badge).setVisibility(View.INVISIBLE);
                findViewById(R.id.social_like_progress).setVisibility(View.VISIBLE);
                sendLike("show", show.getId(), null);
            }
        });

        View share = findViewById(R.id.social_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(show.getName(), show.getInfo());
            }
        });

        // Favorites are keyed by show id and the lowercase tab type name; the same key is used for
        // this lookup, the toggle below and refreshBadge.
        favorited = isFavorite(show.getId(), Tab.TabType.SHOW.name().toLowerCase(Locale.getDefault()));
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
                    deleteFavorite(show.getId(), Tab.TabType.SHOW.name().toLowerCase(Locale.getDefault()));
                } else {
                    addFavorite(show.getId(), Tab.TabType.SHOW.name().toLowerCase(Locale.getDefault()));
                }
                // The flag flips after the add or delete call is made, and the star image is then
                // chosen from the new value.
                favorited = !favorited;
                if (favorited) {
                    favorite.setImageResource(R.drawable.ic_full_start);
                } else {
                    favorite.setImageResource(R.drawable.ic_empty_star);
                }
            }
        });

        refreshBadge(Tab.TabType.SHOW.name().toLowerCase(Locale.getDefault()), null, show.getId());
        // Registered last, after all views exist, because the handler looks up views and uses
        // attendersViewPager and attendersAdapter, which initAttenders creates.
        setHandler(handler);
    }

    /**
     * Fills the header: it loads the show image through the bitmap cache into the holder's image
     * view, with its progress bar, and shows the name and the start time.
     */
    private void initTitleBox() {
        holder = new ImageHolder();
        holder.image = (ImageView) findViewById(R.id.image);
        holder.progress = (ProgressBar) findViewById(R.id.progress);
        findViewById(R.id.image_box).setBackgroundDrawable(
                BackgroundUtils.getTableAvatarBackground(getResources()));

        mBitmapCache.loadImage(show.getImageUrl(), holder.image,
                holder.progress);
        findViewById(R.id.title_box).setBackgroundDrawable(
                BackgroundUtils.getTableBackground(getResources()));

        DateFormat dateFormat = DateFormat.getDateInstance(
                DateFormat.MEDIUM, Locale.getDefault());
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT,
                Locale.getDefault());
        // The show time arrives as text in this fixed pattern; it is parsed with it and shown
        // again using the locale's medium date and short time formats.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(show.getName());
        title.setTextColor(UI.COLORS.getTableTitle());
        TextView startTime = (TextView) findViewById(R.id.show_start_date);
        startTime.setTextColor(UI.COLORS.getTableSubtitle());

        try {
            Date date = sdf.parse(show.getTime());
            startTime.setText(String
                    .format(getString(R.string.show_beginning),
                            dateFormat.format(date), timeFormat.format(date)));
        } catch (ParseException e) {
            // A time that does not match the pattern shows the not-available text instead of
            // failing.
            startTime.setText(R.string.not_available);
        }
    }

    /**
     * Appends a calendar row whose tap opens an event editor prefilled with the show's name, start
     * and end.
     */
    private void addCalendarView() {
        View item = AppMakerViewBuilder.getTableItem(
                getLayoutInflater(), getString(R.string.add_to_calendar), null,
                R.drawable.ic_calendar);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    // The start time and the expire date must both parse with the same pattern; if
                    // either fails, no intent is started and only a log line is written.
                    Date date = sdf.parse(show.getTime());
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("beginTime", c.getTimeInMillis());
                    date = sdf.parse(show.getExpireDate());
                    c.setTime(date);
                    intent.putExtra("endTime", c.getTimeInMillis());
                    intent.putExtra("title", show.getName());
                    // Starting the editor is attempted, and the failure is dropped silently when
                    // no app handles the event intent.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no calendar app available
                    }
                } catch (ParseException e) {
                    Log.e("AppMaker", e.getLocalizedMessage());
                }
            }
        });
        item.setBackgroundColor(UI.COLORS.getTableActionBackground());
        body.addView(item);
        body.addView(AppMakerViewBuilder.getSeparator(this));
    }

    /**
     * A list of links takes precedence over a single link; if both are null, no rows are added.
     */
    private void addLinkView() {
        List<Link> links = new ArrayList<Link>();
        if (show.getLinks() != null) {
            links.addAll(show.getLinks());
        } else if (show.getLink() != null) {
            links.add(show.getLink());
        }

        for (int i = 0; i < links.size(); i++) {
            final Link link = links.get(i);
            View item = AppMakerViewBuilder.getTableItem(
                    getLayoutInflater(), link.getName(),
                    link.getIcon(), R.drawable.glyphicons_050_link);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Links typed "internal" open in the app's own web view, with the title and
                    // url passed as extras; any other type opens the url through ACTION_VIEW.
                    if (link.getType().equals("internal")) {
                        Intent intent = new Intent(ShowDetailsActivity.this,
                                AppMakerWebView.class);
                        intent.putExtra("title", link.getName());
                        intent.putExtra("url", link.getUrl());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link.getUrl()));
                        startActivity(intent);
                    }
                }
            });

            item.setBackgroundColor(UI.COLORS.getTableActionBackground());
            // Each link takes two slots, row then separator, so link i goes at index 2i. With two
            // links the body starts row0, separator, row1, separator, followed by the rows added
            // earlier.
            body.addView(item, i * 2);
            body.addView(AppMakerViewBuilder.getSeparator(this), i * 2 + 1);
        }
    }

    /**
     * Fills the place line by formatting the show's location into the show_place string.
     */
    private void initPlace() {
        TextView place = (TextView) findViewById(R.id.show_place);
        place.setText(String.format(getString(R.string.show_place),
                show.getLocation()));
        place.setTextColor(UI.COLORS.getTableSubtitle());
    }

    /**
     * The info row is added without a separator, ends up as the last row of body, and has no click
     * listener.
     */
    private void addInfoView() {
        View item = AppMakerViewBuilder.getTableItem(
                getLayoutInflater(), getString(R.string.info),
                show.getInfo(), null, R.drawable.ic_about);
        item.setBackgroundColor(UI.COLORS.getTableBackground());
        body.addView(item);
    }

    /**
     * Sets up the attenders pager and the join button. It is also rerun from onActivityResult,
     * which creates a new adapter on the same pager.
     */
    private void initAttenders() {
        View attendersBox = findViewById(R.id.show_attenders_box);
        attendersViewPager = (ViewPager) findViewById(R.id.show_attenders);
        attendersAdapter = new AttendersAdapter(getSupportFragmentManager());
        attendersViewPager.setAdapter(attendersAdapter);
        // While a finger is on the pager, the outer scroll view is locked so horizontal swipes
        // reach the pager; lifting or cancelling unlocks it. Returning false lets the pager still
        // handle the event.
        attendersViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        scrollView.unlockScroll();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        scrollView.unlockScroll();
                        break;
                    default:
                        scrollView.lockScroll();
                }
                return false;
            }
        });

        // Without an event id, both the box and the pager are hidden and no request is made.
        if (StringUtils.isEmpty(show.getFbEventId())) {
            attendersBox.setVisibility(View.GONE);
            attendersViewPager.setVisibility(View.GONE);
        } else {
            attendersBox.setBackgroundDrawable(BackgroundUtils.getTableBackground(getResources()));
            ((TextView) findViewById(R.id.show_attenders_text)).setTextColor(Color.WHITE);
            View attendersFbBar = findViewById(R.id.show_attenders_btn);
            attendersFbBar.setBackgroundResource(R.color.facebook);
            attendersFbBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Joining is requested only when the user is not already known as an attender;
                    // the progress dialog shown here is hidden by the MSG_FB_ADD_ATTENDERS reply.
                    if (!userIsAttender) {
                        showProgressDialog(R.string.show_adding_attend);
                        addToAttenders(show.getFbEventId());
                    }
                }
            });

            // Attenders are fetched only when connected; otherwise the pager stays hidden until a
            // later MSG_FB_ATTENDERS reply shows it.
            if (isConnectedWithFacebook()) {
                getFacebookEventAttenders(show.getFbEventId());
            } else {
                attendersViewPager.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the label from two conditions: attender and connected, connected but not an attender,
     * or not connected, which asks the user to log in whatever the flag says.
     */
    private void initAttendersButton() {
        TextView btnAttenders = (TextView) findViewById(R.id.show_attenders_text);
        if (userIsAttender && isConnectedWithFacebook()) {
            btnAttenders.setText(R.string.show_added_attenders);
        } else if (!userIsAttender && isConnectedWithFacebook()) {
            btnAttenders.setText(R.string.show_add_to_event);
        } else {
            btnAttenders.setText(R.string.show_login_to_facebook);
        }
    }

    /**
     * Appends the map row and, when the show has a location id, asks for its location so that a
     * tap can use coordinates.
     */
    private void addLocationView() {
        View item = AppMakerViewBuilder.getTableItem(
                getLayoutInflater(), getString(R.string.maps), null,
                R.drawable.ic_maps);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three cases. With no resolved location, a text search is built from
                // the show's place and venue address joined by "+". A location with both
                // coordinates opens a geo URI labelled with its name. Otherwise a text search uses
                // the location's address with the name in parentheses.
                if (location == null) {
                    StringBuilder map = new StringBuilder("http://maps.google.co.in/maps?q=");
                    if (show.getLocation() != null) {
                        map.append(show.getLocation()).append("+");
                        if (show.getVenueaddress() != null) {
                            map.append(show.getVenueaddress());
                        }
                    } else if (show.getVenueaddress() != null) {
                        map.append(show.getVenueaddress());
                    }
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(map.toString()));
                    startActivity(i);
                } else if (location.getLatitude() != null
                        && location.getLongitude() != null) {
                    Intent i = new Intent(
                            android.content.Intent.ACTION_VIEW,
                            Uri.parse(
                                    String.format(
                                            "geo:%s,%s?q=(%s)",
                                            location.getLatitude(),
                                            location.getLongitude(),
                                            location.getName())));
                    startActivity(i);
                } else {
                    StringBuilder map = new StringBuilder("http://maps.google.co.in/maps?q=");
                    map.append(location.toMapsAddress());
                    map.append(" (").append(location.getName()).append(")");
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(map.toString()));
                    startActivity(i);
                }
            }
        });
        item.setBackgroundColor(UI.COLORS.getTableActionBackground());
        body.addView(item);
        body.addView(AppMakerViewBuilder.getSeparator(this));

        // An id of "0" is treated as no location, like null, and no request is sent.
        if (show.getLocationId() != null && !show.getLocationId().equals("0")) {
            sendApiRequest(ServiceLayer.MSG_LOCATION, show.getLocationId());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the label each time the activity becomes visible, so a connection change made
        // elsewhere is reflected.
        initAttendersButton();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the show under the same key that onCreate reads.
        outState.putParcelable(INTENT_SHOW, show);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1500 with a successful result reruns initAttenders, so the attenders are
        // fetched if the user is now connected.
        if (requestCode == 1500 && resultCode == RESULT_OK) {
            initAttenders();
        }
    }

    /**
     * Pages the shared attender list in groups of four.
     */
    private class AttendersAdapter extends FragmentPagerAdapter {
        public AttendersAdapter(FragmentManager fm) {
            super(fm);
        }

        // each page shows four attenders
        @Override
        public Fragment getItem(int position) {
            // Page p covers indexes 4p up to 4p+4, clipped to the list size, so the last page can
            // show fewer: with 10 attenders, page 2 covers 8 to 10.
            int start = position * 4;
            int end = position * 4 + 4;
            if (end > attenders.size()) {
                end = attenders.size();
            }
            return AttendersFragment.newInstance(start, end, (int) getResources().getDimension(R.dimen.attenders_margin), attenders);
        }

        @Override
        public int getCount() {
            // Rounds up so a partial group gets its own page: 10 attenders give ceil(2.5) = 3
            // pages, and 0 attenders give 0 pages.
            return (int) Math.ceil(attenders.size() / 4.0F);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager discard and recreate every page on
            // notifyDataSetChanged, so the pages reflect a reloaded list.
            return POSITION_NONE;
        }
    }
}
