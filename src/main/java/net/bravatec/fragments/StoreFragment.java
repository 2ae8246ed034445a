/*
 * Shows a list of store links fetched through the host activity and opens the tapped link. An
 * internal link opens in the in-app web view; any other type is handed to the system with
 * ACTION_VIEW. The background url comes from the arguments or the saved state, and an optional top
 * banner is loaded from app files. refreshData refills the same list the adapter shows. When the
 * reply holds exactly one link, the host replaces the content with that link's page. The host must
 * be a MainContentActivity.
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

public class StoreFragment extends Fragment implements OnRefreshListener {

    /**
     * The same key is used in the arguments bundle and in the saved state, so either source can
     * restore the background url.
     */
    public static String BACKGROUND = "Store:Background";
    private ListAdapter adapter;
    private List<DataProvider> store;
    private String backgroundUrl;
    private ImageView topBanner;
    private View empty;
    private ListView listView;
    private View layout;

    public static StoreFragment newInstance(String backgroundUrl) {
        StoreFragment fragment = new StoreFragment();
        Bundle args = new Bundle();
        args.putString(BACKGROUND, backgroundUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state takes precedence over the arguments; onSaveInstanceState writes the same
        // key, so the url survives recreation.
        if (savedInstanceState != null) {
            backgroundUrl = savedInstanceState.getString(BACKGROUND);
        } else {
            backgroundUrl = getArguments().getString(BACKGROUND);
        }

        layout = inflater.inflate(R.layout.fragment_links);

        topBanner = (ImageView) layout.findViewById(R.id.top_banner);
        empty = layout.findViewById(R.id.empty);
        listView = (ListView)layout.findViewById(R.id.list);
        listView.setEmptyView(empty);

        listView.setDivider(new ColorDrawable(UI.COLORS.getCellSeparator()));
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position indexes store directly, so store must stay in step with the
                // adapter and every item must be a Link.
                Link storeLink = (Link) store.get(i);
                // equals is called on getType. Only the exact string "internal" opens
                // AppMakerWebView with the "url" extra; any other value goes to whatever app the
                // system chooses for ACTION_VIEW.
                if(storeLink.getType().equals("internal")){
                    Intent intent = new Intent(getActivity(), AppMakerWebView.class);
                    intent.putExtra("url", storeLink.getUrl());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(storeLink.getUrl()));
                    startActivity(intent);
                }
            }
        });


        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (UI.GLOBALS.isTopBanerEnabled()) {
            // The banner file is expected as topbanner.png in the "Graphics" folder of the app's
            // external files directory. Tapping it opens the configured link in a browser.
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

        // StringUtils.isEmpty is true for both null and "", so either one falls back to the plain
        // global background colour.
        if (StringUtils.isEmpty(backgroundUrl)) {
            layout.setBackgroundColor(UI.COLORS.getGlobalBackground());
        } else {
            bitmapCache.loadBackground(backgroundUrl, layout);
        }

        // The adapter gets this same list object, so refreshData can change it in place and then
        // call notifyDataSetChanged.
        store = new ArrayList<>();
        adapter = new ListAdapter(ListAdapter.AdapterType.TITLE, getLayoutInflater(), bitmapCache, store);
        listView.setAdapter(adapter);
        requestData();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BACKGROUND, backgroundUrl);
    }

    @Override
    public void refreshData(int what, Object data) {
        // The message id is ignored, and any data that is not a Links object leaves the list
        // unchanged.
        if(data instanceof Links) {
            Links links = (Links) data;
            // Clearing before addAll replaces the old links instead of appending to them.
            store.clear();
            store.addAll(links.getLinks());
            adapter.notifyDataSetChanged();
            if (store.isEmpty()) {
                empty.setVisibility(View.GONE);
            } else if(store.size() == 1){
                // A single link is opened directly instead of listing it
                ((MainContentActivity)getActivity()).replaceContentOnWebView(((Link) store.get(0)).getUrl());
            }
        }

    }

    @Override
    public void requestData() {
        ((MainContentActivity)getActivity()).sendApiRequest(ServiceLayer.MSG_STORE);
    }

    @Override
    public Tab.TabType getType() {
        return Tab.TabType.STORE;
    }


}
