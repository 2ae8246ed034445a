/*
 * Lists locations below an optional top banner. onActivityCreated creates an empty list shared
 * with the adapter, sets the background and asks the host activity to request location data.
 * refreshData refills that list in place and notifies the adapter. A single result replaces the
 * list with that location's details. Tapping a row opens DetailsActivity with the Location and the
 * background URL. The host activity is cast to MainContentActivity for requests and content
 * changes, so it must be one.
 */
package net.bravatec.fragments.location;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.DetailsActivity;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.adapters.ListAdapter;
import net.bravatec.apis.Location;
import net.bravatec.apis.Locations;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.interace.DataProvider;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ListView;

public class LocationFragment extends Fragment implements OnRefreshListener {

    private View layout;
    private ListView listView;
    /**
     * The adapter holds this same list instance, so refreshData changes it in place with clear and
     * addAll. Assigning a new list would leave the adapter showing stale rows.
     */
    private List<DataProvider> locations;
    private ListAdapter adapter;
    private View empty;
    private ImageView topBanner;
    private BitmapCache mBitmapCache;
    private String backgroundUrl;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LocationFragment.
     */
    public static LocationFragment newInstance(String backgroundUrl) {
        LocationFragment fragment = new LocationFragment();
        Bundle args = new Bundle();
        args.putString("backgroundUrl", backgroundUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_location);
        topBanner = (ImageView) layout.findViewById(R.id.top_banner);
        listView = (ListView) layout.findViewById(R.id.list);
        empty = layout.findViewById(R.id.empty);
        // The list view shows the empty view while the adapter has no rows.
        listView.setEmptyView(empty);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();
        // Without arguments backgroundUrl stays null, and the global background colour is used
        // below.
        if (getArguments() != null){
            backgroundUrl = getArguments().getString("backgroundUrl");
        }
        // The banner image is read from topbanner.png in the app's external "Graphics" files
        // directory. Tapping it opens the configured link with ACTION_VIEW.
        if (UI.GLOBALS.isTopBanerEnabled()) {
            File banner = new File(getActivity().getExternalFilesDir("Graphics"), "topbanner.png");
            topBanner.setImageURI(Uri.fromFile(banner));
            topBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(UI.GLOBALS.getTopBannerHref()));
                    startActivity(intent);
                }
            });
        } else {
            topBanner.setVisibility(View.GONE);
        }
        locations = new ArrayList<DataProvider>();
        // The adapter is given the empty locations list, which refreshData later fills.
        adapter = new ListAdapter(ListAdapter.AdapterType.TITLE_AND_SUBTITLE_AND_TEXT, getLayoutInflater(), mBitmapCache, locations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                // The type extra is the enum name lowercased with the default locale; for LOCATION
                // it becomes "location".
                intent.putExtra(DetailsActivity.INTENT_DETAILS_TYPE, Tab.TabType.LOCATION.name().toLowerCase(Locale.getDefault()));
                // position indexes the shared list directly. The cast assumes every entry is a
                // Location.
                intent.putExtra(DetailsActivity.INTENT_DETAILS_OBJECT, (Location) locations.get(position));
                // Uses the same key LocationDetails reads, so the details screen keeps this list's
                // background.
                intent.putExtra("AppMakerBase:backgroundUrl", backgroundUrl);
                startActivity(intent);
            }
        });
        if (StringUtils.isEmpty(backgroundUrl)) {
            layout.setBackgroundColor(UI.COLORS.getGlobalBackground());
        } else {
            mBitmapCache.loadBackground(backgroundUrl, layout);
        }
        ((MainContentActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_LOCATIONS);
    }

    @Override
    public void refreshData(int api, Object apiResponse) {
        // Responses of any other type are ignored.
        if (apiResponse instanceof Locations) {
            Locations receivedLocations = (Locations) apiResponse;
            this.locations.clear();
            this.locations.addAll(receivedLocations.getLocations());
            adapter.notifyDataSetChanged();
            // When exactly one location arrives, the host replaces this list with that location's
            // details, passing this fragment's type and background URL.
            if (this.locations.isEmpty()) {
                empty.setVisibility(View.GONE);
            } else if (this.locations.size() == 1) {
                ((MainContentActivity) getActivity()).replaceContentOnDetails(getType(), api, this.locations.get(0), backgroundUrl);
            }
        }
    }

    @Override
    public void requestData() {
        ((MainContentActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_LOCATIONS);
    }

    /**
     * Also passed to the host in refreshData when a single location skips the list.
     */
    @Override
    public Tab.TabType getType() {
        return Tab.TabType.LOCATION;
    }
}
