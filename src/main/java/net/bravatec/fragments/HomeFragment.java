/*
 * Runs the home tab: a swipeable gallery of homescreen slides, an optional clickable top banner,
 * and a Facebook "attend" button laid over slides of type "show" that have an event id.
 * onActivityCreated reads the tab settings and asks the host MainContentActivity for
 * MSG_HOMESCREENS. refreshData handles three replies: the slide list, confirmation that the user
 * was added to an event, and an event's attender list. `page`, `fbEventId` and `homescreens` are
 * shared between the page listener, the attend button, the auto-slide timer thread and the reply
 * handler. onStart creates the timer and onStop cancels it.
 */
package net.bravatec.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.bravatec.R;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.apis.Attender;
import net.bravatec.apis.Attenders;
import net.bravatec.apis.Homescreen;
import net.bravatec.apis.Homescreens;
import net.bravatec.apis.Show;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;

public class HomeFragment extends BaseFragment implements OnRefreshListener {

    /**
     * Read from the arguments; it supplies the auto-slide, scale mode, slide alignment,
     * attend-button position and autosort settings.
     */
    private Tab tab;
    private boolean autoslideEnabled;
    private int autoslideDelay;
    private ImageView.ScaleType scaleType;
    private ViewPager pager;
    private GalleryAdapter adapter;
    private UnderlinePageIndicator indicator;
    /**
     * The only list GalleryAdapter reads; it is cleared and refilled in place on each
     * MSG_HOMESCREENS reply.
     */
    private List<Homescreen> homescreens = new ArrayList<Homescreen>();
    private ImageView topBanner;
    private View progress;
    private View fbAttend;
    /**
     * Event id of the show on the current slide, or null; replies for any other event leave the
     * button unchanged.
     */
    private String fbEventId;
    private Timer timer;
    /**
     * Index of the current slide, written both by the page listener on the UI thread and by the
     * timer thread.
     */
    private int page = 0;
    /**
     * Set by every page selection; the timer skips one tick while it is set, so a swipe postpones
     * the next automatic advance.
     */
    private boolean pageChangedManually = false;

    public static HomeFragment newInstance(Tab tab, String backgroundUrl) {
        HomeFragment f = new HomeFragment();
        Bundle args = new Bundle();
        args.putParcelable("tab", tab);
        args.putString("AppMakerBase:backgroundUrl", backgroundUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.home_fragment);
        // Read here rather than later because getFbAttendParams below needs the tab before
        // onActivityCreated runs.
        tab = getArguments().getParcelable("tab");
        setBackground(layout);

        // Inflated on its own and added to the root RelativeLayout at the tab's chosen corner; it
        // stays invisible until a show slide with an event id becomes current.
        fbAttend = inflater.inflate(R.layout.facebook_attend);
        fbAttend.setVisibility(View.INVISIBLE);
        fbAttend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request is sent only when the current slide is not yet attended; the progress
                // dialog is hidden when MSG_FB_ADD_ATTENDERS returns for the same event.
                if (!homescreens.get(page).isAttended()) {
                    ((MainContentActivity) getActivity()).showProgressDialog(R.string.show_adding_attend);
                    ((MainContentActivity) getActivity()).addToAttenders(fbEventId);
                }
            }
        });
        layout.addView(fbAttend, getFbAttendParams());
        pager = (ViewPager) layout.findViewById(R.id.home_pager);
        adapter = new GalleryAdapter(getChildFragmentManager());
        topBanner = (ImageView) layout.findViewById(R.id.top_banner);
        progress = layout.findViewById(R.id.progress);
        pager.setAdapter(adapter);
        indicator = (UnderlinePageIndicator) layout.findViewById(R.id.home_indicator);

        indicator.setViewPager(pager);

        // The listener is set on the indicator, which is bound to the pager just above and passes
        // page changes on to it.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                page = position;
                pageChangedManually = true;
                // Only "show" slides carry Show data. An already attended slide just shows the
                // attended icon. An unattended one fetches the event's attenders to check whether
                // the current user is among them.
                if ("show".equals(homescreens.get(position).getType())) {
                    fbEventId = ((Show) homescreens.get(position).getData()).getFbEventId();
                    if (StringUtils.isEmpty(fbEventId)) {
                        fbAttend.setVisibility(View.INVISIBLE);
                    } else {
                        ImageView fbAttendIcon = (ImageView) fbAttend.findViewById(R.id.facebook_attend_icon);
                        if (!homescreens.get(position).isAttended()) {
                            requestFacebookEventAttenders(fbEventId);
                            fbAttendIcon.setImageResource(R.drawable.ic_fb_attend);
                        } else {
                            fbAttendIcon.setImageResource(R.drawable.ic_fb_attended);
                        }
                        fbAttend.setVisibility(View.VISIBLE);
                    }
                } else {
                    fbEventId = null;
                    fbAttend.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        autoslideEnabled = tab.isAutoslideEnabled();
        autoslideDelay = tab.getAutoslideDelay();

        // "fill" crops the image to fill the page; any other value fits the whole image inside it.
        if (tab.getSlideScaleMode().equals("fill")) {
            scaleType = ImageView.ScaleType.CENTER_CROP;
        } else {
            scaleType = ImageView.ScaleType.FIT_CENTER;
        }

        if (UI.GLOBALS != null && UI.GLOBALS.isTopBanerEnabled()) {
            File banner = new File(getActivity().getExternalFilesDir("Graphics"), "topbanner.png");
            topBanner.setImageURI(Uri.fromFile(banner));
            topBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(UI.GLOBALS.getTopBannerHref()));
                    startActivity(i);
                }
            });
        } else {
            topBanner.setVisibility(View.GONE);
        }
        requestData();
    }

    private RelativeLayout.LayoutParams getFbAttendParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The codes mean top-right, top-left, bottom-right and bottom-left; any other value adds
        // no alignment rule, so the button stays at the RelativeLayout's top-left default.
        if ("tr".equals(tab.getAttendPosition())) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if ("tl".equals(tab.getAttendPosition())) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if ("br".equals(tab.getAttendPosition())) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else if ("bl".equals(tab.getAttendPosition())) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        int margin = getResources().getDimensionPixelSize(R.dimen.fb_attend_margin);

        params.setMargins(margin, margin, margin, margin);

        return params;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check stops a second timer from starting. The first tick comes after
        // autoslideDelay ms and then every autoslideDelay ms, on a background thread.
        if (timer == null && autoslideEnabled) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (!pageChangedManually) {
                        page++;
                        // Wraps around: with 3 slides, page 2 becomes 3 and is reset to 0; with no
                        // slides it also ends at 0.
                        if (page >= homescreens.size()) {
                            page = 0;
                        }
                        // The pager may only be changed on the UI thread. Selecting the page fires
                        // onPageSelected, which sets the manual flag, so it is cleared again
                        // straight after; otherwise the automatic advance would count as a swipe.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pager.setCurrentItem(page);
                                pageChangedManually = false;
                            }
                        });
                    } else {
                        pageChangedManually = false;
                    }
                }
            }, autoslideDelay, autoslideDelay);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (timer != null) {
            // Cancelling and clearing the field lets the next onStart build a fresh timer.
            timer.cancel();
            timer = null;
        }
    }

    public void refreshData() {
        // Because getItemPosition returns POSITION_NONE, this rebuilds every slide fragment.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshData(int what, final Object data) {
        switch (what) {
            case ServiceLayer.MSG_HOMESCREENS:
                Homescreens hs = (Homescreens) data;
                homescreens.clear();
                // Autosort picks the sorted list from the reply; otherwise the order is kept as
                // received.
                if (tab.isAutosortEnabled()) {
                    homescreens.addAll(hs.getSortedHomescreens());
                } else {
                    homescreens.addAll(hs.getHomescreens());
                }
                if (!homescreens.isEmpty()) {
                    // Keeps the current index valid for a shorter list: page 4 with 3 slides
                    // becomes 2.
                    page = Math.min(page, homescreens.size() - 1);
                    if ("show".equals(homescreens.get(page).getType())) {
                        fbEventId = ((Show) homescreens.get(page).getData()).getFbEventId();
                        if (StringUtils.isEmpty(fbEventId)) {
                            fbAttend.setVisibility(View.INVISIBLE);
                        } else {
                            fbAttend.setVisibility(View.VISIBLE);
                            requestFacebookEventAttenders(fbEventId);
                        }
                    } else {
                        fbEventId = null;
                        fbAttend.setVisibility(View.INVISIBLE);
                    }
                }
                progress.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                break;
            case ServiceLayer.MSG_FB_ADD_ATTENDERS:
                // Marks every show slide with this event id as attended, but the icon and dialog
                // change only when it is the event on the current slide.
                updateAttender((String) data);
                if (((String) data).equals(fbEventId)) {
                    ImageView fbAttendIcon = (ImageView) fbAttend.findViewById(R.id.facebook_attend_icon);
                    fbAttendIcon.setImageResource(R.drawable.ic_fb_attended);
                    ((MainContentActivity) getActivity()).hideProgressDialog();
                }
                break;
            case ServiceLayer.MSG_FB_ATTENDERS:
                Attenders attenders = (Attenders) data;
                long currentFacebookUserId = ((MainContentActivity) getActivity()).getFbUserId();
                ImageView fbAttendIcon = (ImageView) fbAttend.findViewById(R.id.facebook_attend_icon);
                TextView view = (TextView) fbAttend.findViewById(R.id.facebook_attend_title);
                // Only the attenders of the event on the slide shown change the button
                if (attenders.getId().equals(fbEventId)) {
                    fbAttend.setVisibility(View.VISIBLE);
                    // The icon is reset to "attend" first and switched to "attended" only if the
                    // current Facebook user's id is found in the list.
                    fbAttendIcon.setImageResource(R.drawable.ic_fb_attend);
                    for (Attender attender : attenders.getAttenders()) {
                        if (attender.getId() == currentFacebookUserId) {
                            updateAttender(attenders.getId());
                            Log.d("AppMaker", "update check in");
                            fbAttendIcon.setImageResource(R.drawable.ic_fb_attended);
                        }
                    }
                }
                break;
        }
    }

    private void updateAttender(String eventId) {
        for (Homescreen homescreen : homescreens) {
            // Compares the type with the lower-cased SHOW enum name, the same "show" string tested
            // elsewhere.
            if (homescreen.getType().equals(Tab.TabType.SHOW.name().toLowerCase())) {
                Show show = (Show) homescreen.getData();
                if (eventId.equals(show.getFbEventId())) {
                    homescreen.setAttended(true);
                }
            }
        }
    }

    private void requestFacebookEventAttenders(String eventId) {
        MainContentActivity context = (MainContentActivity) getActivity();
        // Nothing is requested if the fragment is detached or the user is not connected to
        // Facebook, so the icon stays as already set.
        if (context != null && context.isConnectedWithFacebook()) {
            context.getFacebookEventAttenders(eventId);
        }
    }

    @Override
    public void requestData() {
        ((MainContentActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_HOMESCREENS);
    }

    private class GalleryAdapter extends FragmentStatePagerAdapter {

        public GalleryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager discard and recreate all pages on each
            // data change, so the slides always match the refilled list.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new ImageFragment for its slide, using the tab's scale type and
            // alignment.
            return ImageFragment.newInstance(homescreens.get(position), scaleType, tab.getSlideAlign(), false);
        }

        @Override
        public int getCount() {
            return homescreens.size();
        }
    }

    @Override
    public Tab.TabType getType() {
        return Tab.TabType.HOME;
    }

}
