/*
 * Shows a list of franchise locations and switches the app to the one the user taps. onCreateView
 * binds the views, and onActivityCreated sets up the banner, background and adapter, then asks the
 * hosting MainContentActivity for MSG_FRANCHISEES. The reply arrives in refreshData, which refills
 * the same `locations` list the adapter wraps. Tapping a row stores that location's user id in the
 * "Preferences" file and in AppData.USER_ID, then starts SplashScreen and finishes the current
 * activity.
 */
package net.bravatec.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.activity.SplashScreen;
import net.bravatec.adapters.ListAdapter;
import net.bravatec.apis.Location;
import net.bravatec.apis.Locations;
import net.bravatec.apis.Tab;
import net.bravatec.constants.AppData;
import net.bravatec.constants.UI;
import net.bravatec.interace.DataProvider;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ListView;

public class FranchiseFragment extends Fragment implements OnRefreshListener {

    private ListAdapter adapter;
    private ListView listView;
    private List<DataProvider> locations;
    private String backgroundUrl;
    private View layout;
    private View empty;
    private BitmapCache mBitmapCache;
    private ImageView topBanner;

    /**
     * The URL is stored under "backgroundUrl" and read back in onActivityCreated; a null or empty
     * value makes the layout use the global background colour instead.
     */
    public static FranchiseFragment newInstance(String backgroundUrl) {
        FranchiseFragment franchiseFragment = new FranchiseFragment();
        Bundle args = new Bundle();
        args.putString("backgroundUrl", backgroundUrl);
        franchiseFragment.setArguments(args);
        return franchiseFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_location);
        topBanner = (ImageView) layout.findViewById(R.id.top_banner);
        listView = (ListView) layout.findViewById(R.id.list);
        empty = layout.findViewById(R.id.empty);
        // While the adapter reports no items the list is hidden and this view is shown in its
        // place.
        listView.setEmptyView(empty);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the application object to be an AppMakerApp; the cache is shared with
        // the adapter and the background loader below.
        mBitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();
        if (getArguments() != null) {
            backgroundUrl = getArguments().getString("backgroundUrl");
        }
        if (UI.GLOBALS.isTopBanerEnabled()) {
            // The banner image is read from "topbanner.png" in the "Graphics" folder of the app's
            // external files directory; a click opens the global banner link with ACTION_VIEW.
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
        // The adapter holds this very list, and refreshData changes it in place and then notifies,
        // so the field must not be replaced with a new list.
        locations = new ArrayList<DataProvider>();
        adapter = new ListAdapter(ListAdapter.AdapterType.TITLE_AND_SUBTITLE_AND_TEXT,
                getLayoutInflater(),
                mBitmapCache, locations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // commit() writes synchronously, so the id is on disk before the activity
                // finishes; the same id is also set in AppData.USER_ID for the running process.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
                editor.putString("UserId", ((Location) locations.get(position)).getUserId()).commit();
                AppData.USER_ID = ((Location) locations.get(position)).getUserId();
                Intent i = new Intent(getActivity(), SplashScreen.class);
                startActivity(i);
                getActivity().finish();
            }
        });

        if (StringUtils.isEmpty(backgroundUrl)) {
            layout.setBackgroundColor(UI.COLORS.getGlobalBackground());
        } else {
            mBitmapCache.loadBackground(backgroundUrl, layout);
        }

        // Requested last because the reply handler uses the list and adapter created above.
        requestData();
    }

    @Override
    public void refreshData(int what, Object data) {
        // Payloads of any other type are ignored, so the list keeps its previous contents.
        if (data instanceof Locations) {
            Locations receivedLocations = (Locations) data;
            locations.clear();
            locations.addAll(receivedLocations.getLocations());
            adapter.notifyDataSetChanged();
            if (locations.isEmpty()) {
                empty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requires the host to be a MainContentActivity; the response comes back through refreshData.
     */
    @Override
    public void requestData() {
        ((MainContentActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_FRANCHISEES);
    }

    @Override
    public Tab.TabType getType() {
        return Tab.TabType.FRANCHISEES;
    }
}
