/*
 * Shows an optional top banner, a header image and a hand-built list of collections over a
 * background. The header and background URLs arrive in the arguments. onActivityCreated reads
 * them, sets up the banner, paints the visuals through onRefresh and asks the hosting
 * MainContentActivity for data. The activity later calls refreshData with MSG_COLLECTIONS, which
 * rebuilds the list without an adapter: one inflated row per entry, with separators in between.
 */
package net.bravatec.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.apis.Collection;
import net.bravatec.apis.Collections;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

public class CollectionsFragment extends Fragment implements OnRefreshListener {

    private String headerUrl;
    private String backgroundUrl;
    private ImageView topBanner;
    private LinearLayout simpleList;
    private View layout;
    private ImageView header;
    private BitmapCache mBitmapCache;

    /**
     * Stores both URLs in the argument bundle under the keys that onActivityCreated reads back.
     * Either URL may be null or empty.
     */
    public static CollectionsFragment newInstance(String header, String backgroundUrl) {
        CollectionsFragment fragment = new CollectionsFragment();
        Bundle args = new Bundle();
        args.putString("headerUrl", header);
        args.putString("backgroundUrl", backgroundUrl);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These views are kept in fields for onActivityCreated and refreshData, so those must not
        // run before this.
        layout = inflater.inflate(R.layout.fragment_collections);
        topBanner = (ImageView) layout.findViewById(R.id.top_banner);
        header = (ImageView) layout.findViewById(R.id.header);
        simpleList = (LinearLayout) layout.findViewById(R.id.simple_list);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            headerUrl = getArguments().getString("headerUrl");
            backgroundUrl = getArguments().getString("backgroundUrl");
        }
        // Without a header URL the header image is removed from the layout entirely.
        if (StringUtils.isEmpty(headerUrl)) {
            header.setVisibility(View.GONE);
        }
        // The banner image is topbanner.png in the app's external Graphics directory. Tapping it
        // opens the configured banner link with an ACTION_VIEW intent.
        if (UI.GLOBALS.isTopBanerEnabled()) {
            File banner = new File(getActivity().getExternalFilesDir("Graphics"), "topbanner.png");
            topBanner.setImageURI(Uri.fromFile(banner));
            topBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(UI.GLOBALS.getTopBannerHref()));
                    startActivity(intent);
                }
            });
        } else {
            topBanner.setVisibility(View.GONE);
        }

        // The cache must be fetched before onRefresh, which uses it for both the header and the
        // background.
        mBitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();

        simpleList.setBackgroundDrawable(BackgroundUtils.getTableBackground(getResources()));
        // Visuals are applied at once. The list fills only when the answer to requestData reaches
        // refreshData.
        onRefresh();
        requestData();
    }

    @Override
    public void refreshData(int what, Object data) {
        switch (what) {
            case ServiceLayer.MSG_COLLECTIONS:
                simpleList.removeAllViews();
                List<Collection> collections = ((Collections) data).getEntries();
                for (int i = 0; i < collections.size(); i++) {
                    final View simpleListItem = getLayoutInflater().inflate(R.layout.list_simple_item);
                    ImageView icon = (ImageView) simpleListItem.findViewById(R.id.icon);
                    icon.setColorFilter(UI.COLORS.getTableIcon(), PorterDuff.Mode.MULTIPLY);
                    // An empty icon name makes the icon INVISIBLE, so its space is kept and titles
                    // stay aligned. A name is resolved to a drawable id; a non-positive id leaves
                    // the layout's default image.
                    if (StringUtils.isEmpty(collections.get(i).getIcon())) {
                        icon.setVisibility(View.INVISIBLE);
                    } else {
                        int resId = BaseActivity.getResId(collections.get(i).getIcon(), R.drawable.class);
                        if (resId > 0) {
                            icon.setImageResource(resId);
                        }
                    }
                    final View titleBox = simpleListItem.findViewById(R.id.title_box);
                    titleBox.setBackgroundDrawable(BackgroundUtils.getTableActionBackground(getResources()));
                    final ImageView expandCollapse = (ImageView) simpleListItem.findViewById(R.id.expand_collapse);
                    expandCollapse.setColorFilter(UI.COLORS.getTableIcon(), PorterDuff.Mode.MULTIPLY);
                    TextView title = (TextView) simpleListItem.findViewById(R.id.title);
                    title.setText(collections.get(i).getTitle());
                    title.setTextColor(UI.COLORS.getTableActionLabel());
                    final TextView description = (TextView) simpleListItem.findViewById(R.id.description);
                    // Rows without a description get no toggle. Rows with one start collapsed, and
                    // tapping the title box toggles the description, swapping between the
                    // ic_collapse and ic_expand icons.
                    if (StringUtils.isEmpty(collections.get(i).getDescription())) {
                        expandCollapse.setVisibility(View.GONE);
                        description.setVisibility(View.GONE);
                    } else {
                        expandCollapse.setImageResource(R.drawable.ic_collapse);
                        description.setVisibility(View.GONE);
                        titleBox.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (description.getVisibility() == View.VISIBLE) {
                                    description.setVisibility(View.GONE);
                                    expandCollapse.setImageResource(R.drawable.ic_collapse);
                                } else {
                                    description.setVisibility(View.VISIBLE);
                                    expandCollapse.setImageResource(R.drawable.ic_expand);
                                }
                            }
                        });
                    }
                    description.setText(collections.get(i).getDescription());
                    description.setTextColor(UI.COLORS.getTableText());
                    simpleList.addView(simpleListItem);
                    // Separators go only between rows. Three collections give row, separator, row,
                    // separator, row: five children in all.
                    if (i < collections.size() - 1) {
                        View itemSeparator = new View(getActivity());
                        itemSeparator.setBackgroundColor(UI.COLORS.getTableBorder());

                        // The separator spans the full width, is list_divider pixels tall and uses
                        // the table border color.
                        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                getResources().getDimensionPixelSize(R.dimen.list_divider));
                        simpleList.addView(itemSeparator, params);

                    }
                }
                break;

        }

    }

    /**
     * Asks the host activity, which must be a MainContentActivity, to fetch collections. The
     * answer comes back through refreshData.
     */
    @Override
    public void requestData() {
        ((MainContentActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_COLLECTIONS);
    }

    @Override
    public Tab.TabType getType() {
        return Tab.TabType.COLLECTIONS;
    }

    /**
     * Reapplies the header image and the background without touching the list. An empty background
     * URL falls back to the global background color.
     */
    public void onRefresh() {

        mBitmapCache.loadImage(headerUrl, header, null);

        if (StringUtils.isEmpty(backgroundUrl)) {
            layout.setBackgroundColor(UI.COLORS.getGlobalBackground());
        } else {
            mBitmapCache.loadBackground(backgroundUrl, layout);
        }

    }


}
