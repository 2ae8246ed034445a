/*
 * Shows the detail page for one show. The fragment reads a Show from its arguments and fills a
 * header with the image, name, start time and place. It then adds action rows to one shared body
 * layout: calendar, maps, info, Facebook attenders and links. Location and Facebook work goes
 * through the hosting BaseActivity. The replies come back through onReceiveMessage, which updates
 * the location used by the maps row and the attender list shown four to a page. onCreateView must
 * bind every view before onActivityCreated reads the show and builds the rows, because each
 * builder writes into those views.
 */
package net.bravatec.fragments.show;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.AppMakerWebView;
import net.bravatec.activity.BaseActivity;
import net.bravatec.apis.Attender;
import net.bravatec.apis.Attenders;
import net.bravatec.apis.Link;
import net.bravatec.apis.Location;
import net.bravatec.apis.Locations;
import net.bravatec.apis.Show;
import net.bravatec.constants.UI;
import net.bravatec.fragments.AttendersFragment;
import net.bravatec.interace.MessageListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.AppMakerViewBuilder;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.CustomScrollView;
import net.bravatec.utils.Log;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

/**
 * Receives service replies through MessageListener.onReceiveMessage. Each row builder appends to
 * body in the order onActivityCreated calls them, except the link rows, which are inserted at the
 * top.
 */
public class ShowDetails extends Fragment implements MessageListener {

    private ImageView image;
    private TextView title;
    private TextView subtitle;
    private TextView place;
    private LinearLayout body;
    private View progress;
    private TextView attendersLabel;
    private ViewPager attendersViewPager;
    private AttendersAdapter attendersAdapter;
    /**
     * This one list instance is cleared and refilled in place. The pager adapter reads it, and so
     * does each AttendersFragment page it creates.
     */
    private List<Attender> attenders = new ArrayList<Attender>();
    /**
     * Set to true only when the fetched attenders include the current Facebook user, and nothing
     * here sets it back to false. It decides the button label and whether tapping the button asks
     * to attend.
     */
    private boolean userIsAttender = false;
    private View attendersBox;
    private View attendersBoxTitle;
    private CustomScrollView scrollView;
    private Show show;
    /**
     * Stays null until a MSG_LOCATION reply holds exactly one entry that reports isOk. Until then
     * the maps row falls back to a text search.
     */
    private Location location;

    /**
     * The show is parcelled under the key "show", which onActivityCreated reads back. Create the
     * fragment through this method so that the argument exists.
     */
    public static ShowDetails newInstance(Show show) {
        ShowDetails showDetails = new ShowDetails();
        Bundle args = new Bundle();
        args.putParcelable("show", show);
        showDetails.setArguments(args);
        return showDetails;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is a CustomScrollView, and its lockScroll/unlockScroll is driven by the
        // attenders pager's touch listener.
        scrollView = (CustomScrollView) inflater.inflate(R.layout.activity_show_details);
        attendersViewPager = (ViewPager) scrollView.findViewById(R.id.show_attenders);
        attendersBox = scrollView.findViewById(R.id.show_attenders_box);
        attendersLabel = (TextView) scrollView.findViewById(R.id.show_attenders_text);
        attendersBoxTitle = scrollView.findViewById(R.id.show_attenders_btn);
        body = (LinearLayout) scrollView.findViewById(R.id.show_body_box);
        body.setBackgroundDrawable(BackgroundUtils.getTableActionBackground(getResources()));
        image = (ImageView) scrollView.findViewById(R.id.image);
        progress = (ProgressBar) scrollView.findViewById(R.id.progress);
        scrollView.findViewById(R.id.image_box).setBackgroundDrawable(BackgroundUtils.getTableAvatarBackground(getResources()));
        scrollView.findViewById(R.id.title_box).setBackgroundDrawable(BackgroundUtils.getTableBackground(getResources()));
        title = (TextView) scrollView.findViewById(R.id.title);
        title.setTextColor(UI.COLORS.getTableTitle());
        subtitle = (TextView) scrollView.findViewById(R.id.show_start_date);
        subtitle.setTextColor(UI.COLORS.getTableSubtitle());
        place = (TextView) scrollView.findViewById(R.id.show_place);
        place.setTextColor(UI.COLORS.getTableSubtitle());
        return scrollView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every helper below dereferences show, so this assignment must come before them.
        show = getArguments().getParcelable("show");
        initTitleBox();
        addCalendarView();
        addLocationView();
        addInfoView();
        initAttenders();
        addLinkView();
    }

    private void initTitleBox() {
        BitmapCache bitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();
        int cornerRadius = getResources().getDimensionPixelSize(R.dimen.corner_radius);
        // The image is loaded through the app-wide bitmap cache, with the progress view and the
        // corner radius in pixels passed along.
        bitmapCache.loadImage(show.getImageUrl(), image, progress, cornerRadius);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());
        // The show time must match this exact pattern. Any other text throws ParseException, and
        // the subtitle then shows the not_available string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        title.setText(show.getName());
        try {
            Date date = sdf.parse(show.getTime());
            // The show_beginning string is filled with the date first and the time second, each
            // formatted for the device locale at medium length.
            subtitle.setText(String.format(getString(R.string.show_beginning), dateFormat.format(date), timeFormat.format(date)));
        } catch (ParseException e) {
            subtitle.setText(R.string.not_available);
        }

        // The place line is hidden when the location is empty or is the literal text "null".
        // Otherwise it shows the location inside the show_place string.
        if (show != null && !StringUtils.isEmpty(show.getLocation()) && !show.getLocation().equals("null")) {
            place.setText(String.format(getString(R.string.show_place), show.getLocation()));
            place.setTextColor(UI.COLORS.getTableSubtitle());
        } else {
            place.setVisibility(View.GONE);
        }
    }

    private void addCalendarView() {
        // The calendar row has no subtitle. Tapping it builds a calendar event from the show's
        // start and expire times.
        View item = AppMakerViewBuilder.getTableItem(getLayoutInflater(), getString(R.string.add_to_calendar), null, R.drawable.ic_calendar);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    Date date = sdf.parse(show.getTime());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // ACTION_EDIT with the event item MIME type opens a calendar editor prefilled
                    // with the begin time, end time and title, all read from the show.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendar.getTimeInMillis());
                    // The end time comes from the expire date in the same pattern. If either date
                    // fails to parse, no intent is started and the error is only logged.
                    date = sdf.parse(show.getExpireDate());
                    calendar.setTime(date);
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendar.getTimeInMillis());
                    intent.putExtra(CalendarContract.Events.TITLE, show.getName());
                    try {
                        // ActivityNotFoundException is caught and ignored, so the tap does nothing
                        // on a device with no app that handles the intent.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                } catch (ParseException e) {
                    Log.e("AppMaker", e.getLocalizedMessage());
                }
            }
        });
        body.addView(item);
        body.addView(AppMakerViewBuilder.getSeparator(getActivity()));
    }

    private void addLinkView() {
        // A non-null list of links takes precedence over the single link. If both are null, no
        // link rows are added.
        List<Link> links = new ArrayList<Link>();
        if (show.getLinks() != null) {
            links.addAll(show.getLinks());
        } else if (show.getLink() != null) {
            links.add(show.getLink());
        }
        for (int i = 0; i < links.size(); i++) {
            View item = AppMakerViewBuilder.getTableItem(getLayoutInflater(), links.get(i).getName(), links.get(i).getIcon(), R.drawable.glyphicons_050_link);
            final String name = links.get(i).getName();
            final String url = links.get(i).getUrl();
            final String type = links.get(i).getType();
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Links typed "internal" open in the in-app web view, with the link name as
                    // title. Every other type hands the URL to the system with ACTION_VIEW.
                    if (type.equals("internal")) {
                        Intent intent = new Intent(getActivity(), AppMakerWebView.class);
                        intent.putExtra("title", name);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }
            });
            // Each row goes in at index 2*i and its separator at 2*i+1, so the links end up at the
            // top of body in list order. For example, link 0 takes indexes 0 and 1, and link 1
            // takes 2 and 3, all above the calendar row.
            body.addView(item, 2 * i);
            body.addView(AppMakerViewBuilder.getSeparator(getActivity()), 2 * i + 1);
        }
    }

    private void addInfoView() {
        // The info row shows the show's info text. It has no click listener and no separator, and
        // it sits between the maps row and any link rows added later.
        View item = AppMakerViewBuilder.getTableItem(getLayoutInflater(), getString(R.string.info), show.getInfo(), null, R.drawable.ic_about);
        body.addView(item);
    }

    private void initAttenders() {
        // Attender pages are fragments, so the adapter needs the support fragment manager.
        attendersAdapter = new AttendersAdapter(getSupportFragmentManager());
        attendersViewPager.setAdapter(attendersAdapter);
        attendersViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keep the scroll view from taking over touches while the pager is being swiped.
                switch (event.getActionMasked()) {
                    // Scrolling is unlocked on up or cancel and locked for every other action,
                    // including down and move. Returning false lets the pager still handle the
                    // event itself.
                    case MotionEvent.ACTION_UP:
                        scrollView.unlockScroll();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        scrollView.unlockScroll();
                        break;
                    default:
                        scrollView.lockScroll();
                        break;
                }
                return false;
            }
        });
        // Without a Facebook event id, the whole attenders section is hidden and no Facebook
        // request is made.
        if (StringUtils.isEmpty(show.getFbEventId())) {
            attendersBox.setVisibility(View.GONE);
            attendersViewPager.setVisibility(View.GONE);
        } else {
            attendersBox.setBackgroundDrawable(BackgroundUtils.getTableBackground(getResources()));
            attendersLabel.setTextColor(Color.WHITE);
            attendersBoxTitle.setBackgroundResource(R.color.facebook);
            // A tap sends an attend request only while the user is not already an attender. The
            // progress dialog it opens is hidden when the MSG_FB_ADD_ATTENDERS reply arrives.
            attendersBoxTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!userIsAttender) {
                        ((BaseActivity) getActivity()).showProgressDialog(R.string.show_adding_attend);
                        ((BaseActivity) getActivity()).addToAttenders(show.getFbEventId());
                    }
                }
            });
            // Attenders are fetched only when the user is connected to Facebook. Otherwise the
            // pager is hidden but the button stays, labelled as a login prompt.
            if (((BaseActivity) getActivity()).isConnectedWithFacebook()) {
                ((BaseActivity) getActivity()).getFacebookEventAttenders(show.getFbEventId());
            } else {
                attendersViewPager.setVisibility(View.GONE);
            }
        }
        // This runs before any reply arrives, so userIsAttender is still false here. The label
        // therefore reads either "add to event" or "log in", depending on the connection.
        initAttendersButton();

    }

    private void initAttendersButton() {
        // There are three labels: already attending (connected and found in the list), add to
        // event (connected but not found), and log in (not connected, whatever the flag says).
        if (userIsAttender && ((BaseActivity) getActivity()).isConnectedWithFacebook()) {
            attendersLabel.setText(R.string.show_added_attenders);
        } else if (!userIsAttender && ((BaseActivity) getActivity()).isConnectedWithFacebook()) {
            attendersLabel.setText(R.string.show_add_to_event);
        } else {
            attendersLabel.setText(R.string.show_login_to_facebook);
        }
    }

    private void addLocationView() {
        View item = AppMakerViewBuilder.getTableItem(getLayoutInflater(), getString(R.string.maps), null, R.drawable.ic_maps);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no resolved location, a maps search URL is built from the show location and
                // venue address joined by "+". For example, "A" and "B" give q=A+B. If both are
                // null, the query is empty.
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
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(map.toString()));
                    startActivity(i);
                } else if (location.getLatitude() != null && location.getLongitude() != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("geo:%s,%s?q=(%s)", location.getLatitude(), location.getLongitude(), location.getName())));
                    startActivity(i);
                } else {
                    // Without coordinates, the search uses the location's maps address followed by
                    // its name in parentheses.
                    StringBuilder map = new StringBuilder("http://maps.google.co.in/maps?q=");
                    map.append(location.toMapsAddress()).append(" (").append(location.getName()).append(")");
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(map.toString()));
                    startActivity(i);
                }
            }
        });
        body.addView(item);
        body.addView(AppMakerViewBuilder.getSeparator(getActivity()));
        // The location is requested only when the id is present and not "0". The reply arrives
        // asynchronously in onReceiveMessage, and taps made before it arrives use the text search.
        if (show.getLocationId() != null && !show.getLocationId().equals("0")) {
            ((BaseActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_LOCATION, show.getLocationId());
        }
    }

    @Override
    public void onReceiveMessage(int what, Object object) {
        // Dispatches on the service message id. Any id not listed here is ignored.
        switch (what) {
            case ServiceLayer.MSG_LOCATION:
                Locations loc = (Locations) object;
                // The reply is accepted only when it holds exactly one location and that location
                // reports isOk. Otherwise any earlier location is kept.
                if (loc.getLocations().size() == 1 && loc.getLocations().get(0).isOk()) {
                    location = loc.getLocations().get(0);
                }
                break;
            // After joining, the label changes at once and the attender list is fetched again, so
            // the user's own entry shows up in the pager.
            case ServiceLayer.MSG_FB_ADD_ATTENDERS:
                ((BaseActivity) getActivity()).hideProgressDialog();
                attendersLabel.setText(R.string.show_added_attenders);
                ((BaseActivity) getActivity()).getFacebookEventAttenders(show.getFbEventId());
                break;
            case ServiceLayer.MSG_FB_ATTENDERS:
                // Clearing and refilling in place keeps the same list object that the adapter and
                // existing pages hold.
                attenders.clear();
                attenders.addAll(((Attenders) object).getAttenders());
                for (Attender attender : attenders) {
                    // A match with the current user's Facebook id marks the user as an attender.
                    // The flag then stays true for the life of this fragment.
                    if (attender.getId() == ((BaseActivity) getActivity()).getFbUserId()) {
                        attendersLabel.setText(R.string.show_added_attenders);
                        userIsAttender = true;
                    }
                }
                initAttendersButton();
                // The pager is made visible even when the list is empty, in which case getCount
                // returns 0 pages.
                attendersViewPager.setVisibility(View.VISIBLE);
                // Because getItemPosition returns POSITION_NONE, this call rebuilds every page
                // from the refilled list.
                attendersAdapter.notifyDataSetChanged();
                ((BaseActivity) getActivity()).hideProgressDialog();
                break;
        }
    }

    /**
     * Splits the attender list into pages of at most four, each shown by its own
     * AttendersFragment.
     */
    private class AttendersAdapter extends FragmentPagerAdapter {

        public AttendersAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page p covers indexes from 4p up to but not including 4p+4, with the end clamped to
            // the list size. With 10 attenders, page 2 gets start 8 and end 10.
            int start = position * 4;
            int end = position * 4 + 4;
            if (end > attenders.size())
                end = attenders.size();
            return AttendersFragment.newInstance(start, end, (int) getResources().getDimension(R.dimen.attenders_margin), attenders);
        }

        @Override
        public int getCount() {
            // Rounds up to the number of pages needed. 10 attenders give 3 pages, 8 give 2, and 0
            // give 0.
            return (int) Math.ceil(attenders.size() / 4f);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager recreate all pages after
            // notifyDataSetChanged, instead of keeping stale fragments.
            return POSITION_NONE;
        }
    }
}
