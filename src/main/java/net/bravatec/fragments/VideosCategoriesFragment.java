/*
 * Shows video categories as a list and opens one category's videos when a row is tapped.
 * onCreateView restores the background URL and wires the list. onActivityCreated sets up the
 * banner, the adapter and the background, then sends the videos request through
 * MainContentActivity. The response comes back in refreshData, which groups the returned videos
 * under their categories as VideoContainer rows. A tap pushes a VideosFragment that already holds
 * that category's videos and hides this list. A later refreshData call with null data shows the
 * list again.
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
import java.util.Locale;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.adapters.ListAdapter;
import net.bravatec.apis.Tab;
import net.bravatec.apis.Video;
import net.bravatec.apis.VideoCategory;
import net.bravatec.apis.Videos;
import net.bravatec.constants.UI;
import net.bravatec.interace.DataProvider;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class VideosCategoriesFragment extends Fragment implements OnRefreshListener {

	private BitmapCache mBitmapCache;

	private View layout;
	private ImageView topBanner;
	private View empty;
	private ListView listView;

	/**
	 * Shared by reference with the adapter. refreshData refills it in place, so the list must
	 * never be replaced, and it holds only VideoContainer rows.
	 */
	private List<DataProvider> categories;

	private ListAdapter adapter;

	private String backgroundUrl;

	/**
	 * Key for both the arguments and the saved state. It is the same string as
	 * VideosFragment.BACKGROUND.
	 */
	public static String BACKGROUND = "Videos:Background";

	public static VideosCategoriesFragment newInstance(String backgroung) {
		VideosCategoriesFragment fragment = new VideosCategoriesFragment();
		Bundle args = new Bundle();
		args.putString(BACKGROUND, backgroung);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Saved state takes priority over the arguments, so the URL kept by onSaveInstanceState
		// survives recreation of the fragment.
		if (savedInstanceState != null) {
			backgroundUrl = savedInstanceState.getString(BACKGROUND);
		} else {
			backgroundUrl = getArguments().getString(BACKGROUND);
		}

		layout = inflater.inflate(R.layout.fragment_video);

		topBanner = (ImageView) layout.findViewById(R.id.top_banner);
		empty = layout.findViewById(R.id.empty);
		listView = (ListView) layout.findViewById(R.id.list);

		// The list view shows the empty view on its own whenever the adapter has no rows.
		listView.setEmptyView(empty);
		listView.setDivider(new ColorDrawable(UI.COLORS.getCellSeparator()));

		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Position i indexes categories directly, and the cast holds because refreshData adds
			// only VideoContainer rows. The child fragment gets this category's id and its
			// prebuilt video list, and its content tag is the VIDEO enum name lowercased in the
			// default locale.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

				((MainContentActivity) getActivity()).addContent(Tab.TabType.VIDEO.name().toLowerCase(Locale.getDefault()), VideosFragment.newInstance(backgroundUrl, categories.get(i).getId(),
						((VideoContainer) categories.get(i)).getVideo()));
				// The list stays hidden while the child content shows. refreshData with null data
				// makes it visible again.
				listView.setVisibility(View.INVISIBLE);
			}
		});

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mBitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();

		if (UI.GLOBALS.isTopBanerEnabled()) {
			File f = new File(getActivity().getExternalFilesDir("Graphics"), "topbanner.png");
			topBanner.setImageURI(Uri.fromFile(f));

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

		// The list and adapter are created before requestData, because refreshData clears and
		// fills this list and notifies this adapter.
		categories = new ArrayList<DataProvider>();

		adapter = new ListAdapter(ListAdapter.AdapterType.TITLE_AND_SUBTITLE, getLayoutInflater(), mBitmapCache, categories);
		listView.setAdapter(adapter);

		requestData();

		// Both a null URL and an empty URL fall back to the plain global colour.
		if (StringUtils.isEmpty(backgroundUrl)) {
			layout.setBackgroundColor(UI.COLORS.getGlobalBackground());
		} else {
			mBitmapCache.loadBackground(backgroundUrl, layout);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(BACKGROUND, backgroundUrl);
	}

	@Override
	public void refreshData(int what, Object data) {
		// With categories A and B and videos v1(A), v2(B), v3(A), the rows become A holding [v1,
		// v3] and B holding [v2].
		if (data instanceof Videos) {
			Videos response = (Videos) data;
			categories.clear();

			for (VideoCategory category : response.getCategories()) {
				VideoContainer container = new VideoContainer();
				container.setCategoryId(category.getCategoryId());
				container.setTitle(category.getTitle());
				container.setDescription(category.getDescription());
				container.setImagePath(category.getImagePath());

				for (Video video : response.getVideos()) {
					// A video whose category id matches no category appears in no row. Every
					// category needs a non-null id here, since it is the receiver of equals.
					if (category.getCategoryId().equals(video.getCategoryId())) {
						container.addVideo(video);
					}
				}

				categories.add(container);
			}

			adapter.notifyDataSetChanged();

			if (categories.isEmpty()) {
				empty.setVisibility(View.GONE);
			}

		} else if (data == null) {
			// A null payload only restores the list that an item click hid.
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void requestData() {
		((MainContentActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_VIDEOS);
	}

	@Override
	public Tab.TabType getType() {
		return Tab.TabType.VIDEO;
	}

	/**
	 * Adapts one category and its videos to DataProvider. getId returns the category id and
	 * getSubTitle returns the description.
	 */
	public class VideoContainer implements DataProvider {

		private String categoryId;

		private String title;

		private String description;

		private String imagePath;

		private List<Video> video;

		/**
		 * The list starts as an empty ArrayList, so a category with no videos still yields a list
		 * that VideosFragment.newInstance can cast to ArrayList.
		 */
		public VideoContainer() {
			this.video = new ArrayList<Video>();
		}

		public String getCategoryId() {
			return categoryId;
		}

		public void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}

		@Override
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		@Override
		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		@Override
		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public List<Video> getVideo() {
			return video;
		}

		public void addVideo(Video video) {
			this.video.add(video);
		}

		@Override
		public String getId() {
			return categoryId;
		}

		@Override
		public String getSubTitle() {
			return description;
		}
	}
}
