/*
 * Shows the favourites of a single content type as a list. The type string and a Favorites parcel
 * come in the arguments. onActivityCreated turns the type into a Tab.TabType, takes the matching
 * list from Favorites and builds the adapter. The click handler then switches on the same tabType
 * and data to open the matching details screen, or toggles a menu entry in place. Because the
 * listener reads these fields, a click only works after onActivityCreated has set them.
 */
package net.bravatec.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.CourseDetails;
import net.bravatec.activity.DetailsActivity;
import net.bravatec.activity.MusicTrackDetailsActivity;
import net.bravatec.activity.NewsDetailsActivity;
import net.bravatec.activity.PhotoZoomActivity;
import net.bravatec.activity.VideoDetailsActivity;
import net.bravatec.adapters.FavoriteAdapter;
import net.bravatec.apis.Course;
import net.bravatec.apis.CourseEntries;
import net.bravatec.apis.Favorites;
import net.bravatec.apis.Photo;
import net.bravatec.apis.Show;
import net.bravatec.apis.SubMenu;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.utils.cache.BitmapCache;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class FavoriteFragment extends Fragment {

	/**
	 * Argument keys for the type string and the Favorites parcel.
	 */
	public static String TYPE = "Favorite:Type";
	public static String FAVORITES = "Favorite:Favorites";

	private View layout;
	private ListView listView;

	private BitmapCache mBitmapCache;

	private Tab.TabType tabType;
	private List<Parcelable> data;

	private FavoriteAdapter adapter;

	/**
	 * The type is later passed to Tab.TabType.parse; FavoritesFragment passes a tab id here.
	 */
	public static FavoriteFragment newInstance(String type, Favorites favorites) {
		FavoriteFragment fragment = new FavoriteFragment();
		Bundle args = new Bundle();
		args.putString(TYPE, type);
		args.putParcelable(FAVORITES, favorites);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_list);
		listView = (ListView) layout.findViewById(R.id.list);
		listView.setEmptyView(layout.findViewById(R.id.empty));
		listView.setDivider(new ColorDrawable(UI.COLORS.getCellSeparator()));
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stays null for MENU and for unlisted types, so the startActivity call below is
				// skipped for them.
				Intent intent = null;
				switch(tabType){
				case VIDEO:
					intent = new Intent(getActivity(), VideoDetailsActivity.class);
					intent.putExtra("Video", data.get(position));
					break;
				case NEWS:
					intent = new Intent(getActivity(), NewsDetailsActivity.class);
					intent.putExtra("News", data.get(position));
					break;
				// The photo viewer gets a one-element list starting at position 0, so only the
				// tapped photo is shown, under its album title.
				case IMAGE:
					intent = new Intent(getActivity(), PhotoZoomActivity.class);
					intent.putExtra("title", ((Photo) data.get(position)).getAlbumTitle());
					ArrayList<Photo> list = new ArrayList<Photo>();
					list.add((Photo) data.get(position));
					intent.putParcelableArrayListExtra("Photos", list);
					intent.putExtra("position", 0);							
					break;
				case SHOW:
					intent = new Intent(getActivity(), DetailsActivity.class);
					intent.putExtra(DetailsActivity.INTENT_DETAILS_TITLE, ((Show) data.get(position)).getName());
					// The type extra is the enum name in lower case using the default locale, for
					// example SHOW becomes "show".
					intent.putExtra(DetailsActivity.INTENT_DETAILS_TYPE, Tab.TabType.SHOW.name().toLowerCase(
							Locale.getDefault()));
					intent.putExtra(DetailsActivity.INTENT_DETAILS_OBJECT, data.get(position));
					break;
				case TRACK:
					intent = new Intent(getActivity(), MusicTrackDetailsActivity.class);
					intent.putExtra("Track", data.get(position));
					break;
				case LOCATION:
					intent = new Intent(getActivity(), DetailsActivity.class);
					intent.putExtra(DetailsActivity.INTENT_DETAILS_TYPE, Tab.TabType.LOCATION.name().toLowerCase(
							Locale.getDefault()));
					intent.putExtra(DetailsActivity.INTENT_DETAILS_OBJECT, data.get(position));
					break;
				// Both course types wrap the tapped CourseEntries in a Course and open it at
				// position 0.
				case COURSES:
				case COURSEDETAIL:											
					intent = new Intent(getActivity(), CourseDetails.class);
					intent.putExtra("AppMaker:Course", Course.newInstance(((CourseEntries) data.get(position))));
					intent.putExtra("AppMaker:Position", 0);
					break;
				case MENU:
					// Flips the hidden flag on the shared SubMenu object and redraws the list; no
					// screen is opened.
					SubMenu submenu = (SubMenu) data.get(position);
					submenu.setHidden(!submenu.isHidden());
					adapter.notifyDataSetChanged();							
					break;
				default:
					break;
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
		});

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();

		String type = getArguments().getString(TYPE);
		Favorites favorites = getArguments().getParcelable(FAVORITES);

		// The adapter branch below depends on this parsed value, and so does the click switch.
		tabType = Tab.TabType.parse(type);

		switch (tabType) {
		case VIDEO:
			data = favorites.getVideo();
			adapter = new FavoriteAdapter(getLayoutInflater(), mBitmapCache, data, tabType);
			break;
		case NEWS:
			data = favorites.getNews();
			adapter = new FavoriteAdapter(getLayoutInflater(), mBitmapCache, data, tabType);
			break;
		case IMAGE:
			data = favorites.getImage();
			adapter = new FavoriteAdapter(getLayoutInflater(), mBitmapCache, data, tabType);
			break;
		case SHOW:
			data = favorites.getShow();
			adapter = new FavoriteAdapter(getLayoutInflater(), mBitmapCache, data, tabType);
			break;
		case TRACK:
			data = favorites.getTrack();
			adapter = new FavoriteAdapter(getLayoutInflater(), mBitmapCache, data, tabType);
			break;
		case LOCATION:
			data = favorites.getLocations();
			adapter = new FavoriteAdapter(getLayoutInflater(), mBitmapCache, data, tabType);
			break;
		// COURSES favourites come from the course-details list, and the adapter is told
		// COURSEDETAIL so rows are drawn as course entries.
		case COURSES:
			data = favorites.getCourseDetails();
			adapter = new FavoriteAdapter(getLayoutInflater(), mBitmapCache, data, Tab.TabType.COURSEDETAIL);
			break;
		case MENU:
			data = favorites.getMenu();
			adapter = new FavoriteAdapter(getLayoutInflater(), mBitmapCache, data, tabType);
			break;
		// Any other type gets a fresh empty list and the UNKNOWN adapter type, so the empty view
		// is shown.
		default:			
			data = new ArrayList<Parcelable>();
			adapter = new FavoriteAdapter(getLayoutInflater(), mBitmapCache, data, Tab.TabType.UNKNOWN);
			break;
		}
		listView.setAdapter(adapter);
	}

	/**
	 * Redraws after the shared data list has been changed from outside. It does nothing before
	 * onActivityCreated has created the adapter.
	 */
	public void refreshData() {
		if (adapter != null) {
			if (data.isEmpty()) {
				layout.findViewById(R.id.empty).setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
