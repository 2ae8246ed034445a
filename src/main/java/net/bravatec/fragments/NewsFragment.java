/*
 * Shows news items in a list with an optional top banner and background, and opens a details
 * screen for a tapped item. onActivityCreated sets up the banner, the background and a
 * title-and-subtitle ListAdapter over the news list, then asks the host activity for news.
 * refreshData later replaces that list's contents and notifies the adapter. The background URL
 * comes from the creation arguments and is kept across recreation in the saved state.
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
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.activity.NewsDetailsActivity;
import net.bravatec.adapters.ListAdapter;
import net.bravatec.apis.NewsData;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.interace.DataProvider;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class NewsFragment extends Fragment implements OnRefreshListener {

    private View layout, empty;
    private ImageView topBanner;
    private ListView listView;
    private ListAdapter adapter;
    private BitmapCache mBitmapCache;
    private List<DataProvider> news;
    /**
     * Used as the key for both the arguments bundle and the saved state.
     */
    public static String BACKGROUND = "News:Background";
    private String backgroundUrl;

    public static NewsFragment newInstance(String background) {
        NewsFragment fragment = new NewsFragment();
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
                Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                // Items are held as DataProvider and cast to Parcelable for the Intent, so each
                // item put into news must also implement Parcelable.
                intent.putExtra(NewsDetailsActivity.INTENT_NEWS, (Parcelable) news.get(i));
                intent.putExtra("AppMakerBase:backgroundUrl", backgroundUrl);
                startActivity(intent);
            }
        });

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bitmap cache comes from the application object, which must be an AppMakerApp.
        mBitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();

        // Top banner
        if (UI.GLOBALS.isTopBanerEnabled()) {
            // Loads topbanner.png from the external "Graphics" folder. Tapping the banner opens
            // the link from UI.GLOBALS.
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
            // With no background URL the global background color is used. Otherwise the bitmap
            // cache loads the image into the root layout.
            layout.setBackgroundColor(UI.COLORS.getGlobalBackground());
        } else {
            mBitmapCache.loadBackground(backgroundUrl, layout);
        }

        news = new ArrayList<>();
        // The adapter receives the news list itself, so refreshData can change its contents in
        // place and just call notifyDataSetChanged. Replacing the list object would leave the
        // adapter showing the old one.
        adapter = new ListAdapter(ListAdapter.AdapterType.TITLE_AND_SUBTITLE, getLayoutInflater(), mBitmapCache, news);
        listView.setAdapter(adapter);
        requestData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BACKGROUND, backgroundUrl);
    }

    /**
     * Sends MSG_NEWS through the host activity, which must be a MainContentActivity for the cast
     * to succeed.
     */
    @Override
    public void requestData() {
        ((MainContentActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_NEWS);
    }

    @Override
    public Tab.TabType getType() {
        return Tab.TabType.NEWS;
    }

    @Override
    public void refreshData(int requestType, Object data) {
        // Only NewsData is handled; any other object passed in is ignored.
        if (data instanceof NewsData) {
            NewsData newsData = (NewsData) data;
            news.clear();
            news.addAll(newsData.getNews());
            if (news.isEmpty()) {
                empty.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
