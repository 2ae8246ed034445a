/*
 * Shows a list of menu categories under an optional clickable top banner and a header image, and
 * opens a MenuFragment for the tapped category. onCreateView binds the views. onActivityCreated
 * then reads the header and background URLs, connects the adapter to the shared menus list and
 * asks the host activity for menu data. Results arrive later through refreshData: a Menus payload
 * replaces the list and starts one like-count request per submenu, and each Like payload patches
 * the count of matching submenus. The host must be a MainContentActivity, because every request
 * and navigation step casts to it.
 */
package net.bravatec.fragments.menu;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.HttpMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.adapters.ListAdapter;
import net.bravatec.apis.Like;
import net.bravatec.apis.LikeParam;
import net.bravatec.apis.Menus;
import net.bravatec.apis.SubMenu;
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

public class MenuCategoryFragment extends Fragment implements OnRefreshListener {

    private View layout;
    private BaseAdapter adapter;
    /**
     * Backing list shared with the adapter; refreshData changes it in place, so it must stay the
     * same instance the adapter was built with.
     */
    private List<DataProvider> menus;
    private ListView listView;
    private ImageView topBanner;
    private View empty;
    private ImageView header;

    /**
     * Taken from the application in onActivityCreated and null before then; the application object
     * must be an AppMakerApp.
     */
    private BitmapCache mBitmapCache;
    private String headerUrl;
    private String backgroundUrl;

    /**
     * Stores both image URLs as arguments, so they are kept when the fragment is recreated; an
     * empty or null background falls back to a plain color.
     */
    public static MenuCategoryFragment newInstance(String header, String background) {
        MenuCategoryFragment fragment = new MenuCategoryFragment();
        Bundle args = new Bundle();
        args.putString("headerUrl", header);
        args.putString("backgroundUrl", background);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        layout = inflater.inflate(R.layout.fragment_menu);

        topBanner = (ImageView) layout.findViewById(R.id.top_banner);
        listView = (ListView) layout.findViewById(R.id.list);
        empty = layout.findViewById(R.id.empty);
        // Inflated on its own rather than inside the layout, then added as a list header, which
        // moves every real row down by one position.
        header = (ImageView) inflater.inflate(R.layout.list_menu_header);

        listView.setEmptyView(empty);
        // Passing false for isSelectable keeps the header from being delivered as an item click.
        listView.addHeaderView(header, null, false);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();

        if (getArguments() != null) {
            headerUrl = getArguments().getString("headerUrl");
            backgroundUrl = getArguments().getString("backgroundUrl");
        }


        // The banner image is read from topbanner.png in the app's external Graphics directory,
        // and a tap opens the configured link with ACTION_VIEW; when disabled, GONE removes the
        // banner so it takes no space.
        if (UI.GLOBALS.isTopBanerEnabled()) {
            File topBannerFile = new File(getActivity().getExternalFilesDir("Graphics"), "topbanner.png");
            topBanner.setImageURI(Uri.fromFile(topBannerFile));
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


        menus = new ArrayList<DataProvider>();
        // Wraps the menus list directly, so adding to or clearing that list is what changes the
        // rows shown.
        adapter = new ListAdapter(ListAdapter.AdapterType.TITLE_AND_TEXT, getLayoutInflater(), mBitmapCache, menus);

        listView.setAdapter(adapter);
        listView.setDividerHeight((int) getResources().getDimension(R.dimen.list_divider));
        listView.setDivider(new ColorDrawable(UI.COLORS.getCellSeparator()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position counts the header row, so one is subtracted: tapping the first category
                // gives position 1 and reads menus.get(0). The entry is cast to MenuCategory, so
                // every element of the list must be one. The same header and background URLs are
                // passed on to the detail screen.
                MenuFragment fragment = MenuFragment.newInstance(headerUrl, backgroundUrl, (MenuCategory) menus.get(position - 1));
                MainContentActivity activity = (MainContentActivity) getActivity();
                // The content is tagged "menu", the lower-cased enum name.
                activity.addContent(Tab.TabType.MENU.name().toLowerCase(), fragment);

            }
        });
        // Sent only after the adapter and list exist, so a response always has somewhere to go.
        requestData();
        //get banners
        mBitmapCache.loadImage(headerUrl, header, null);

        // An empty or null background URL gives the global background color; otherwise the image
        // is loaded onto the whole layout.
        if (StringUtils.isEmpty(backgroundUrl)) {
            layout.setBackgroundColor(UI.COLORS.getGlobalBackground());
        } else {
            mBitmapCache.loadBackground(backgroundUrl, layout);
        }
    }

    @Override
    public void refreshData(int id, Object data) {
        if (data instanceof Menus) {
            Menus newMenu = (Menus) data;
            menus.clear();
            // Clearing first keeps a repeated refresh from duplicating categories; the list takes
            // the order returned by sort().
            menus.addAll(newMenu.sort());
            if(menus.isEmpty()) empty.setVisibility(View.GONE);
            // Sends one like request per submenu, so N submenus cause N requests, while the
            // favorite flag is set at once from the activity.
            for (SubMenu submenu : newMenu.getSubmenus()) {
                requestLikesCount(submenu);
                updateFavorite(submenu);
            }
            adapter.notifyDataSetChanged();
        } else if (data instanceof Like) {
            Like like = (Like) data;
            // Checks every submenu of every category and updates every id match, not just the
            // first; getId must not return null, since equals is called on it.
            for (DataProvider category : menus) {
                for (SubMenu subMenu : ((MenuCategory) category).getSubmenus()) {
                    if (subMenu.getId().equals(like.getId())) {
                        subMenu.setLikes(like.getLikes());
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Requests the like count for one submenu with a GET of type "menu" keyed by its id; the Like
     * branch of refreshData is what applies such counts.
     */
    private void requestLikesCount(SubMenu submenu) {
        LikeParam param = new LikeParam();
        param.setMethod(HttpMethod.GET);
        param.setType("menu");
        param.setTypeId(submenu.getId());
        ((MainContentActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_FB_LIKE_INTERNAL, param);
    }

    /**
     * Looks up the favorite state under the same "menu" type string used for likes.
     */
    private void updateFavorite(SubMenu submenu) {
        submenu.setFavorite(((MainContentActivity) getActivity()).isFavorite(submenu.getId(), "menu"));
    }

    @Override
    public void requestData() {
        ((MainContentActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_MENU);
    }

    @Override
    public Tab.TabType getType() {
        return Tab.TabType.MENU;
    }
}
