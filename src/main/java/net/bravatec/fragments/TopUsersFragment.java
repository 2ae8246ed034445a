/*
 * Shows a list of top user profiles and opens the tapped profile in the Facebook app, or in a
 * browser when that app is missing. The profile list is created in onCreateView and handed to the
 * adapter in onActivityCreated, and refreshData refills it when a MSG_TOP_USERS reply arrives. The
 * background and the optional top banner are set up the same way as in the store list. The host
 * must be a BaseActivity.
 */
package net.bravatec.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import net.bravatec.activity.BaseActivity;
import net.bravatec.adapters.TopUsersAdapter;
import net.bravatec.apis.Profile;
import net.bravatec.apis.Profiles;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ListView;

public class TopUsersFragment extends Fragment implements OnRefreshListener {

    private String backgroundUrl;
    private View layout;
    private ImageView topBanner;
    private ListView list;
    private List<Profile> profiles;
    private TopUsersAdapter adapter;
    private View empty;

    public static TopUsersFragment newInstance(String backgroundUrl) {
        TopUsersFragment fragment = new TopUsersFragment();
        Bundle args = new Bundle();
        // Stored under "backgroundUrl" and read back in onActivityCreated.
        args.putString("backgroundUrl", backgroundUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_top_users);
        topBanner = (ImageView) layout.findViewById(R.id.top_banner);

        // A new list is made each time the view is built, and onActivityCreated, which runs later,
        // gives that same list to a new adapter.
        profiles = new ArrayList<>();
        list = (ListView) layout.findViewById(R.id.list);
        empty = layout.findViewById(R.id.empty);
        list.setEmptyView(empty);

        list.setDivider(new ColorDrawable(UI.COLORS.getCellSeparator()));
        list.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    String facebook = "fb://profile/"+profiles.get(i).getSocialId();
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebook));
                    startActivity(facebookIntent);
                } catch (ActivityNotFoundException e) {
                    // No Facebook app installed, open the profile in the browser
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"+profiles.get(i).getSocialId()));
                    startActivity(intent);
                }
            }
        });

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read only from the arguments, with no saved-state branch, because fragment arguments are
        // kept when the fragment is recreated.
        backgroundUrl = getArguments().getString("backgroundUrl");

        if (UI.GLOBALS.isTopBanerEnabled()) {
            File banner = new File(getActivity().getExternalFilesDir("Graphics"), "topbanner.png");
            topBanner.setImageURI(Uri.fromFile(banner));
            topBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(UI.GLOBALS.getTopBannerHref()));
                    startActivity(browserIntent);
                }
            });
        } else {
            topBanner.setVisibility(View.GONE);
        }

        BitmapCache bitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();

        adapter = new TopUsersAdapter(getLayoutInflater(), bitmapCache, profiles);
        list.setAdapter(adapter);

        // A null or empty url gives the plain global colour; any other value is loaded through the
        // shared bitmap cache.
        if(StringUtils.isEmpty(backgroundUrl)){
            layout.setBackgroundColor(UI.COLORS.getGlobalBackground());
        } else {
            bitmapCache.loadBackground(backgroundUrl, layout);
        }

        requestData();
    }

    @Override
    public void refreshData(int what, Object data) {
        // Only MSG_TOP_USERS is handled, and its data must be a Profiles object; other message ids
        // are ignored.
        switch (what){
            case ServiceLayer.MSG_TOP_USERS:
                Profiles receivedProfiles = (Profiles) data;
                // Replaces rather than appends, then tells the adapter, which holds this same
                // list.
                profiles.clear();
                profiles.addAll(receivedProfiles.getProfiles());
                adapter.notifyDataSetChanged();
                if(profiles.isEmpty()){
                    empty.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void requestData() {
        ((BaseActivity)getActivity()).sendApiRequest(ServiceLayer.MSG_TOP_USERS);
    }

    @Override
    public Tab.TabType getType() {
        return Tab.TabType.TOPUSERS;
    }
}
