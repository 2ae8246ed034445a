/*
 * Shows the favourites screen as a ViewPager with a title indicator, one FavoriteFragment page per
 * tab type. Each onStart clears the local Favorites and asks the host for MSG_FAVORITES. The reply
 * in refreshData copies every list over, requests like counts and sets the favourite flag for menu
 * items, rebuilds the tab list from database titles matched against allTabs, and then replaces the
 * pager adapter. Later Like replies update the count on the matching menu item. The database is
 * opened read-only in onActivityCreated and closed in onDestroy, and the host must be a
 * MainContentActivity.
 */
package net.bravatec.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.HttpMethod;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.apis.Favorites;
import net.bravatec.apis.Like;
import net.bravatec.apis.LikeParam;
import net.bravatec.apis.SubMenu;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.AppMakerDB;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class FavoritesFragment extends Fragment implements OnRefreshListener {

	/**
	 * Argument keys for the background URL and the full list of app tabs.
	 */
	public static String BACKGROUND = "Favorities:Background";
	public static String TABS = "Favorities:Tabs";

	private ImageView topBanner;
	private ViewPager pager;
	private TitlePageIndicator indicator;
	private FavoritesPagerAdapter adapter;
	private View empty;
	private View layout;

	private Favorites favorites;
	private List<Tab> tabs;
	private List<Tab> allTabs;
	private String backgroundUrl;

	private BitmapCache mBitmapCache;

	private AppMakerDB db;

	/**
	 * Starts with empty collections, so the pager has zero pages and refreshData can clear
	 * favorites before any reply arrives.
	 */
	public FavoritesFragment() {
		favorites = new Favorites();
		tabs = new ArrayList<Tab>();
		allTabs = new ArrayList<Tab>();
	}

	public static FavoritesFragment newInstance(String backgroundUrl, List<Tab> tabs) {
		FavoritesFragment fragment = new FavoritesFragment();
		Bundle args = new Bundle();
		args.putString(BACKGROUND, backgroundUrl);
		// The cast needs tabs to really be an ArrayList; any other List implementation throws
		// ClassCastException here.
		args.putParcelableArrayList(TABS, (ArrayList<? extends Parcelable>) tabs);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		backgroundUrl = getArguments().getString(BACKGROUND);
		allTabs = getArguments().getParcelableArrayList(TABS);
		layout = inflater.inflate(R.layout.fragment_shows);
		topBanner = (ImageView)layout.findViewById(R.id.top_banner);
		topBanner.setOnClickListener(new OnClickListener() {						
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setData(Uri.parse(UI.GLOBALS.getTopBannerHref()));
			    startActivity(intent);					
			}
		});
		empty = layout.findViewById(R.id.empty);
		pager = (ViewPager) layout.findViewById(R.id.shows_pager);
		// Uses the child fragment manager so the page fragments are nested inside this fragment.
		adapter = new FavoritesPagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		indicator = (TitlePageIndicator) layout.findViewById(R.id.shows_indicator);

		indicator.setBackgroundColor(UI.COLORS.getCellCategoryBackground());
		indicator.setFooterColor(UI.COLORS.getCellCategoryLabel());
		indicator.setTextColor(UI.COLORS.getCellText());
		indicator.setSelectedColor(UI.COLORS.getCellCategoryLabel());

		indicator.setViewPager(pager);
		return layout;
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();		
		
		// getFavoriteTabs needs the database that is opened here, so a reply must not arrive
		// before this point.
		db = new AppMakerDB(getActivity());
		db.openReadOnly();
		
		if(UI.GLOBALS.isTopBanerEnabled()){
			File banner = new File(getActivity().getExternalFilesDir("Graphics"), "topbanner.png");			
			topBanner.setImageURI(Uri.fromFile(banner));			
			
			topBanner.setOnClickListener(new OnClickListener() {				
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
		
		if (StringUtils.isEmpty(backgroundUrl)) {
			layout.setBackgroundColor(UI.COLORS.getGlobalBackground());
		}else {
			mBitmapCache.loadBackground(backgroundUrl, layout);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (db != null) {
			db.close();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every return to the screen, so the favourites are reloaded each time.
		refreshData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(BACKGROUND, backgroundUrl);
	}

	public void refreshData() {
		// Clears before requesting. With POSITION_NONE the pages are rebuilt on the empty data
		// until the reply refills it.
		favorites.clear();
		requestData();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds the tabs that have favourites from the stored titles, drops titles with no matching
	 * tab and sorts by title ignoring case. For example, stored titles "VIDEO" and "COURSEDETAIL"
	 * give the tabs whose ids are the ordinals of VIDEO and COURSES.
	 */
	public List<Tab> getFavoriteTabs() {
		List<String> favorites = db.getFavoriteTitles();
		List<Tab> tabs = new ArrayList<Tab>();

		for (String tab : favorites) {
			Tab currentTab = getTab(tab);
			if (currentTab != null) {
				tabs.add(currentTab);
			}
		}
		Collections.sort(tabs, new Comparator<Tab>() {
			@Override
			public int compare(Tab lhs, Tab rhs) {
				return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
			}
		});
		return tabs;
	}

	private Tab getTab(String tabTitle) {
		// COURSEDETAIL, in any case, is mapped to COURSES. Any other title must exactly match an
		// enum constant name, or valueOf throws IllegalArgumentException. The key is the ordinal
		// as a decimal string, compared with tab.getId().
		String keyType = Integer.toString(Tab.TabType.valueOf(
				tabTitle.equalsIgnoreCase(Tab.TabType.COURSEDETAIL.name()) ? Tab.TabType.COURSES.name() : tabTitle).ordinal());
		for (Tab tab : allTabs) {
			if (keyType.equals(tab.getId())) {
				return tab;
			}
		}
		return null;
	}

	@Override
	public void refreshData(int what, Object data) {
		if (data instanceof Favorites) {
			Favorites favorties = (Favorites) data;
			this.favorites.clear();
			this.favorites.addFavoriteImages(favorties.getImage());
			this.favorites.addFavoriteNews(favorties.getNews());
			this.favorites.addFavoriteShows(favorties.getShow());
			this.favorites.addFavoriteTracks(favorties.getTrack());
			this.favorites.addFavoriteVideos(favorties.getVideo());
			this.favorites.addFavoriteLocations(favorties.getLocations());
			this.favorites.addFavoriteMenu(favorties.getMenu());
			this.favorites.addFavoriteCourseDetails(favorties.getCourseDetails());
			// Each menu favourite gets a like-count request and takes its favourite flag from the
			// host.
			for (Parcelable parcelable : this.favorites.getMenu()) {
				SubMenu submenu = (SubMenu) parcelable;
				requestLikesCount(submenu);
				updateFavorite(submenu);
			}

			tabs.clear();
			tabs.addAll(getFavoriteTabs());

			// Replacing the adapter forces every page to be rebuilt with the new favourites; the
			// saved index brings the indicator back to the same page.
			int position = pager.getCurrentItem();
			adapter = new FavoritesPagerAdapter(getChildFragmentManager());
			pager.setAdapter(adapter);
			empty.setVisibility(View.GONE);
			indicator.setViewPager(pager, position);
		} else if (data instanceof Like) {
			Like like = (Like) data;
			for (Parcelable parcelable : this.favorites.getMenu()) {
				SubMenu submenu = (SubMenu) parcelable;
				if (submenu.getId().equals(like.getId())) {
					submenu.setLikes(like.getLikes());
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Asks for the like count of one menu item with a GET request of type "menu"; the reply comes
	 * back to refreshData as a Like.
	 */
	private void requestLikesCount(SubMenu submenu) {
		LikeParam param = new LikeParam();
		param.setMethod(HttpMethod.GET);
		param.setType("menu");
		param.setTypeId(submenu.getId());
		((MainContentActivity)getActivity()).sendApiRequest(ServiceLayer.MSG_FB_LIKE_INTERNAL, param);
	}

	private void updateFavorite(SubMenu submenu) {
		submenu.setFavorite(((MainContentActivity)getActivity()).isFavorite(submenu.getId(), "menu"));
	}

	@Override
	public void requestData() {
		((MainContentActivity)getActivity()).sendApiRequest(ServiceLayer.MSG_FAVORITES);
	}

	@Override
	public Tab.TabType getType() {
		return Tab.TabType.FAVORITE;
	}

	/**
	 * Reads the outer tabs and favorites fields directly, so it always reflects their current
	 * contents.
	 */
	private class FavoritesPagerAdapter extends FragmentStatePagerAdapter {

		public FavoritesPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			// Each page gets its tab id as the type string along with the whole Favorites, and
			// picks out its own list.
			return FavoriteFragment.newInstance(tabs.get(position).getId(), favorites);
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs.get(position % tabs.size()).getTitle();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged recreate every page, so no page
			// keeps old data.
			return POSITION_NONE;
		}
	}
}
