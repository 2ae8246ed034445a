package net.bravatec.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.activity.PhotosActivity;
import net.bravatec.adapters.ListAdapter;
import net.bravatec.apis.Albums;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.interace.DataProvider;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

/**
 * Shows the album list inside a host MainContentActivity: the views are set up first, then the
 * banner, background and adapter, and then albums are requested. The request goes out through the
 * activity, and the reply comes back in refreshData, which refills the same list the adapter
 * reads. Tapping a row opens PhotosActivity for that album. refreshData depends on albums and
 * adapter, which onActivityCreated creates just before requestData runs.
 */
public class PhotoFragment extends Fragment implements OnRefreshListener {

    private View layout, empty;
    private ImageView topBanner;
    private ListView listView;
    private ListAdapter adapter;
    private BitmapCache mBitmapCache;
    /**
     * Backs the adapter directly, so it is changed in place and never replaced once the adapter
     * exists.
     */
    private List<DataProvider> albums;
    public static String BACKGROUND = "Photo:Background";
    public static String COLUMNS = "Photo:Columns";
    private String backgroundUrl;
    private int columns;

    public static PhotoFragment newInstance(String background, int columns) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString(BACKGROUND, background);
        args.putInt(COLUMNS, columns);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state wins over the arguments. Both are written under the same BACKGROUND and
        // COLUMNS keys by onSaveInstanceState and newInstance.
        if (savedInstanceState != null) {
            backgroundUrl = savedInstanceState.getString(BACKGROUND);
            columns = savedInstanceState.getInt(COLUMNS);
        } else {
            backgroundUrl = getArguments().getString(BACKGROUND);
            columns = getArguments().getInt(COLUMNS);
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
                Intent intent = new Intent(getActivity(), PhotosActivity.class);
                // The click position indexes albums directly because the adapter wraps this same
                // list.
                intent.putExtra(PhotosActivity.INTENT_ALBUM_ID, albums.get(i).getId());
                intent.putExtra(PhotosActivity.INTENT_ALBUM_TITLE, albums.get(i).getTitle());
                // The column count from the arguments decides how PhotosActivity lays out the
                // photos of the album.
                intent.putExtra(PhotosActivity.INTENT_PHOTOS_LAYOUT, columns);
                intent.putExtra("AppMakerBase:backgroundUrl", backgroundUrl);
                startActivity(intent);
            }
        });

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bitmap cache comes from the application object, so every screen shares one memory
        // cache.
        mBitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();

        // Top banner
        if (UI.GLOBALS.isTopBanerEnabled()) {
            // The banner image is read from the app's external "Graphics" directory, and its link
            // from the global settings.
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
            layout.setBackgroundColor(UI.COLORS.getGlobalBackground());
        } else {
            mBitmapCache.loadBackground(backgroundUrl, layout);
        }

        // The list and adapter are created before requestData so that a reply arriving through
        // refreshData always has a list to fill.
        albums = new ArrayList<>();
        adapter = new ListAdapter(ListAdapter.AdapterType.TITLE, getLayoutInflater(), mBitmapCache, albums);
        listView.setAdapter(adapter);
        requestData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BACKGROUND, backgroundUrl);
        outState.putInt(COLUMNS, columns);
    }

    /**
     * Asks the host activity to send MSG_ALBUMS. The result is delivered later to refreshData, not
     * returned here.
     */
    @Override
    public void requestData() {
        ((MainContentActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_ALBUMS);
    }

    @Override
    public Tab.TabType getType() {
        return Tab.TabType.IMAGE;
    }

    @Override
    public void refreshData(int requestType, Object data) {
        // Any payload that is not Albums is ignored, so replies meant for other requests leave the
        // list untouched.
        if (data instanceof Albums) {
            Albums albumsData = (Albums) data;
            // Clearing and refilling keeps the same list object the adapter holds;
            // notifyDataSetChanged then redraws it.
            albums.clear();
            albums.addAll(albumsData.getAlbums());
            if (albums.isEmpty()) {
                empty.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
