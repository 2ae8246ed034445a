/*
 * Shows a list of links, with an optional top banner and a custom background. The background URL
 * comes from the arguments on first creation and from saved state after that. onActivityCreated
 * sets up the banner, the background and an empty list bound to the adapter, then asks the hosting
 * MainContentActivity for links with MSG_LINKS. The results arrive through refreshData, which
 * replaces the list contents in place. Tapping a row opens internal links in the in-app web view
 * and any other link through ACTION_VIEW.
 */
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
import net.bravatec.activity.AppMakerWebView;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.adapters.ListAdapter;
import net.bravatec.apis.Link;
import net.bravatec.apis.Links;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.interace.DataProvider;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class LinksFragment extends Fragment implements OnRefreshListener {

    /**
     * layout is the inflated root and also the view the background is drawn on.
     */
    private View layout, empty;
    private ImageView topBanner;
    private ListView listView;
    private ListAdapter adapter;
    private BitmapCache mBitmapCache;
    /**
     * The adapter holds this same list instance, so refreshData must change its contents rather
     * than assign a new list.
     */
    private List<DataProvider> links;
    /**
     * The same key is used for the arguments and for the saved state.
     */
    public static String BACKGROUND = "Links:Background";
    private String backgroundUrl;

    public static LinksFragment newInstance(String background) {
        LinksFragment fragment = new LinksFragment();
        Bundle args = new Bundle();
        args.putString(BACKGROUND, background);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state takes priority so the value survives recreation. Otherwise the arguments
        // must exist, which newInstance guarantees.
        if (savedInstanceState != null) {
            backgroundUrl = savedInstanceState.getString(BACKGROUND);
        } else {
            backgroundUrl = getArguments().getString(BACKGROUND);
        }

        layout = inflater.inflate(R.layout.fragment_links);
        topBanner = (ImageView) layout.findViewById(R.id.top_banner);
        empty = layout.findViewById(R.id.empty);
        listView = (ListView) layout.findViewById(R.id.list);
        // The ListView shows this view while the adapter has no items.
        listView.setEmptyView(empty);
        listView.setDivider(new ColorDrawable(UI.COLORS.getCellSeparator()));
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes links directly, since no header views are added to
                // listView. Every item must be a Link for the cast to succeed.
                Link data = (Link) links.get(i);
                if (data.getType().equals("internal")) {
                    Intent openUrl = new Intent(getActivity(), AppMakerWebView.class);
                    openUrl.putExtra("title", data.getName());
                    openUrl.putExtra("url", data.getUrl());
                    startActivity(openUrl);
                } else {
                    Intent intentLink = new Intent(Intent.ACTION_VIEW);
                    intentLink.setData(Uri.parse(data.getUrl()));
                    startActivity(intentLink);
                }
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
            // The banner image is read from topbanner.png in the app's external "Graphics"
            // directory. A tap opens the configured href.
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

        // The list is created before requestData, so refreshData always finds it. refreshData runs
        // before this line would hit a null list.
        links = new ArrayList<>();
        adapter = new ListAdapter(ListAdapter.AdapterType.TITLE, getLayoutInflater(), mBitmapCache, links);
        listView.setAdapter(adapter);
        requestData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by the savedInstanceState branch of onCreateView.
        outState.putString(BACKGROUND, backgroundUrl);
    }

    @Override
    public void requestData() {
        ((MainContentActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_LINKS);
    }

    @Override
    public Tab.TabType getType() {
        return Tab.TabType.LINK;
    }

    @Override
    public void refreshData(int requestType, Object data) {
        // Other payload types are ignored. clear followed by addAll replaces the contents while
        // keeping the instance the adapter uses.
        if (data instanceof Links) {
            Links linksData = (Links) data;
            links.clear();
            links.addAll(linksData.getLinks());
            if (links.isEmpty()) {
                empty.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
