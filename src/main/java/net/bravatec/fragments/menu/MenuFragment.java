/*
 * Shows the submenus of one MenuCategory, passed in as a parcelable argument, under the same
 * optional top banner and header image as the category list. onActivityCreated reads the
 * arguments, builds a MenuAdapter over that category and sets up tap-to-expand: each tap flips the
 * hidden flag of one submenu and redraws the list. refreshData writes like counts from Like
 * payloads into the category's submenus. The root background is set through setBackground from
 * BaseFragment.
 */
package net.bravatec.fragments.menu;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.facebook.HttpMethod;

import java.io.File;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.adapters.MenuAdapter;
import net.bravatec.apis.Like;
import net.bravatec.apis.LikeParam;
import net.bravatec.apis.Menus;
import net.bravatec.apis.SubMenu;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.fragments.BaseFragment;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;

public class MenuFragment extends BaseFragment implements OnRefreshListener {


    private View layout;
    private ImageView topBanner;
    private MenuAdapter adapter;
    /**
     * The same object is held by the adapter, so changes to its submenus appear after
     * notifyDataSetChanged.
     */
    private MenuCategory category;
    private ListView listView;
    private View empty;
    private ImageView header;
    private String headerUrl;


    public static MenuFragment newInstance(String header, String background, MenuCategory category) {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        args.putString("headerUrl", header);
        // The background URL is stored under its own prefixed key and is never read in this class;
        // the layout background is applied by setBackground instead.
        args.putString("AppMakerBase:backgroundUrl", background);
        args.putParcelable("category", category);
        fragment.setArguments(args);

        return fragment;
    }

    public MenuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_menu);
        topBanner = (ImageView) layout.findViewById(R.id.top_banner);
        listView = (ListView) layout.findViewById(R.id.list);
        empty = layout.findViewById(R.id.empty);
        header = (ImageView) inflater.inflate(R.layout.list_menu_header);

        listView.setEmptyView(empty);
        // As in the category list, the header takes position 0 and cannot be clicked, so submenu
        // rows start at position 1.
        listView.addHeaderView(header, null, false);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            headerUrl = getArguments().getString("headerUrl");
            // The fragment must be created through newInstance, or category stays null when it
            // reaches the adapter and the click handler.
            category = getArguments().getParcelable("category");
        }

        //Top banner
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

        // Built over the category object itself, so flipping a submenu's hidden flag changes what
        // the adapter draws.
        adapter = new MenuAdapter(getLayoutInflater(), category);

        listView.setAdapter(adapter);
        listView.setDividerHeight((int) getResources().getDimension(R.dimen.list_divider));
        listView.setDivider(new ColorDrawable(UI.COLORS.getCellSeparator()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Toggle the expanded state of the clicked submenu (position 0 is the header)
                MenuFragment.this.category.getSubmenu(position - 1)
                        .setHidden(!MenuFragment.this.category.getSubmenu(position - 1).isHidden());
                // Only the model flag changed, so a redraw is needed; for example, tapping
                // position 2 flips getSubmenu(1), and a second tap flips it back.
                adapter.notifyDataSetChanged();
            }
        });

        //get banners
        if (!StringUtils.isEmpty(headerUrl)) {
            // The cache is fetched only when there is a header URL; an empty or null URL hides the
            // header with GONE.
            BitmapCache bitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();
            bitmapCache.loadImage(headerUrl, header, null);
        } else {
            header.setVisibility(View.GONE);
        }
        // Runs last, after the views and adapter are set up, and works on the root layout.
        setBackground(layout);
    }

    @Override
    public void refreshData(int id, Object data) {
        if (data instanceof Menus) {
            // Menus are not handled here
        } else if (data instanceof Like) {
            Like like = (Like) data;
            // Every submenu whose id equals the like's id gets the new count; one notify then
            // redraws them all.
            for (SubMenu subMenu : category.getSubmenus()) {
                if (subMenu.getId().equals(like.getId())) {
                    subMenu.setLikes(like.getLikes());
                }
            }
            adapter.notifyDataSetChanged();
        }

    }


    private void requestLikesCount(SubMenu submenu) {
        LikeParam param = new LikeParam();
        param.setMethod(HttpMethod.GET);
        param.setType("menu");
        param.setTypeId(submenu.getId());
        ((MainContentActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_FB_LIKE_INTERNAL, param);
    }

    private void updateFavorite(SubMenu submenu) {
        submenu.setFavorite(((MainContentActivity) getActivity()).isFavorite(submenu.getId(), "menu"));
    }

    @Override
    public void requestData() {
        ((MainContentActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_MENU);
    }

    @Override
    public Tab.TabType getType() {
        // Reports MENUITEMS, which keeps this screen apart from the category list's MENU type.
        return Tab.TabType.MENUITEMS;
    }

}
