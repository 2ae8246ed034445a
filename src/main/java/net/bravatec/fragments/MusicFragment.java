/*
 * Shows a list of music tracks with an optional top banner and a background image, and opens a
 * details screen for the tapped track. onActivityCreated sets up the banner, background and
 * adapter, then asks the host activity for tracks. Results come back through refreshData, which
 * refills the tracks list or records the id of the playing track. The inner adapter reads both
 * that list and that id, so each change is followed by notifyDataSetChanged. The background URL
 * comes from the creation arguments and is carried across recreation in the saved state.
 */
package net.bravatec.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.activity.MusicTrackDetailsActivity;
import net.bravatec.apis.PlayerStatus;
import net.bravatec.apis.Tab;
import net.bravatec.apis.Track;
import net.bravatec.apis.Tracks;
import net.bravatec.constants.UI;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.TextView;

public class MusicFragment extends Fragment implements OnRefreshListener {

    private View layout, empty;
    private ImageView topBanner;
    private ListView listView;
    private TracksAdapter adapter;
    private BitmapCache mBitmapCache;
    private List<Track> tracks;
    /**
     * Id of the track to highlight. It is null when nothing is playing, which leaves every title
     * in the normal color.
     */
    private String playingTrackId;
    /**
     * One key serves both the creation arguments and the saved state bundle, so onCreateView reads
     * the same key from either source.
     */
    public static String BACKGROUND = "Music:Background";
    private String backgroundUrl;

    public static MusicFragment newInstance(String background) {
        MusicFragment fragment = new MusicFragment();
        Bundle args = new Bundle();
        args.putString(BACKGROUND, background);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            backgroundUrl = savedInstanceState.getString(BACKGROUND);
        } else {
            backgroundUrl = getArguments().getString(BACKGROUND);
        }

        layout = inflater.inflate(R.layout.fragment_links);
        topBanner = (ImageView) layout.findViewById(R.id.top_banner);
        empty = layout.findViewById(R.id.empty);
        listView = (ListView) layout.findViewById(R.id.list);
        listView.setEmptyView(empty);
        listView.setDivider(new ColorDrawable(UI.COLORS.getCellSeparator()));
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes straight into tracks, which matches the rows because the
                // adapter's getItem reads the same list.
                Intent intent = new Intent(getActivity(), MusicTrackDetailsActivity.class);
                intent.putExtra(MusicTrackDetailsActivity.INTENT_TRACK, (Parcelable) tracks.get(i));
                // Forwards this screen's background URL to the details screen under its own key.
                intent.putExtra("AppMakerBase:backgroundUrl", backgroundUrl);
                startActivity(intent);
            }
        });

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();

        // Top banner
        if (UI.GLOBALS.isTopBanerEnabled()) {
            // The banner image is read from topbanner.png in the app's external "Graphics" files
            // folder. Tapping the banner opens the configured link with ACTION_VIEW.
            File file = new File(getActivity().getExternalFilesDir("Graphics"), "topbanner.png");
            topBanner.setImageURI(Uri.fromFile(file));
            topBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentLink = new Intent(Intent.ACTION_VIEW);
                    intentLink.setData(Uri.parse(UI.GLOBALS.getTopBannerHref()));
                    startActivity(intentLink);
                }
            });
        } else {
            topBanner.setVisibility(View.GONE);
        }

        // Background
        if (StringUtils.isEmpty(backgroundUrl)) {
            // A null or empty URL falls back to the global background color. Otherwise the bitmap
            // cache loads the image into the root layout.
            layout.setBackgroundColor(UI.COLORS.getGlobalBackground());
        } else {
            mBitmapCache.loadBackground(backgroundUrl, layout);
        }

        // The list and adapter are created here, before requestData is called, so refreshData has
        // a list to fill.
        tracks = new ArrayList<>();
        adapter = new TracksAdapter();
        listView.setAdapter(adapter);
        requestData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BACKGROUND, backgroundUrl);
    }

    /**
     * Asks the host MainContentActivity to send MSG_TRACKS; the data comes back through
     * refreshData.
     */
    @Override
    public void requestData() {
        ((MainContentActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_TRACKS);
    }

    @Override
    public Tab.TabType getType() {
        return Tab.TabType.TRACK;
    }

    @Override
    public void refreshData(int requestType, Object data) {
        if (data instanceof Tracks) {
            Tracks tracksData = (Tracks) data;
            tracks.clear();
            tracks.addAll(tracksData.getTracks());
            if (tracks.isEmpty()) {
                empty.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        } else if (data instanceof PlayerStatus) {
            // 19: player status, the playing track is marked
            PlayerStatus status = (PlayerStatus) data;
            // A track counts as playing only when the player is both active and playing. For
            // example, active with playing false clears the id, so no row is highlighted.
            playingTrackId = status.isActive() && status.isPlaying() ? status.getTrackId() : null;
            adapter.notifyDataSetChanged();
        }
    }

    private class TracksAdapter extends BaseAdapter {
        /**
         * Read once when the adapter is built and passed to every image load for rounded corners.
         */
        private final int cornerRadius = getResources().getDimensionPixelSize(R.dimen.corner_radius);

        @Override
        public int getCount() {
            return tracks.size();
        }

        @Override
        public Track getItem(int position) {
            return tracks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only freshly inflated rows get the avatar background and subtitle styling. Recycled
            // rows keep them, so the code below sets only per-row content.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item);
                convertView.findViewById(R.id.image_box).setBackgroundDrawable(BackgroundUtils.getListAvatarBackground(getResources()));
                TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                subtitle.setTextColor(UI.COLORS.getCellSubtitle());
                subtitle.setVisibility(View.VISIBLE);
            }
            // Row colors alternate by index: position 0 uses getCellOdd, position 1 uses
            // getCellEven, and so on, as if counting rows from one.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(UI.COLORS.getCellOdd());
            } else {
                convertView.setBackgroundColor(UI.COLORS.getCellEven());
            }

            Track track = getItem(position);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            title.setText(track.getTitle());
            // equals is called on the track id, so a null playingTrackId never matches and leaves
            // the title in the cell title color.
            title.setTextColor(track.getId().equals(playingTrackId) ? UI.COLORS.getTabIconSelected() : UI.COLORS.getCellTitle());
            ((TextView) convertView.findViewById(R.id.subtitle)).setText(track.getArtist());

            View imageBox = convertView.findViewById(R.id.image_box);
            // Rows without an image URL hide the image box. The else branch shows it again,
            // because a recycled row may have hidden it.
            if (StringUtils.isEmpty(track.getImageUrl())) {
                imageBox.setVisibility(View.GONE);
            } else {
                imageBox.setVisibility(View.VISIBLE);
                mBitmapCache.loadImage(track.getImageUrl(), (ImageView) convertView.findViewById(R.id.image),
                        convertView.findViewById(R.id.progress), cornerRadius);
            }
            return convertView;
        }
    }
}
