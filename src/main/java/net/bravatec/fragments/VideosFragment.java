/*
 * Lists videos and opens a detail screen for the one tapped. It runs in one of two modes, chosen
 * by the factory used. Without a category it requests all videos from MainContentActivity and
 * shows them when refreshData receives the response. With a category it starts from the video list
 * passed in the arguments and does not request anything on creation, and a later Videos response
 * is filtered to that category. The list is shared with VideosAdapter and is changed only in
 * place.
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
import net.bravatec.activity.VideoDetailsActivity;
import net.bravatec.adapters.VideosAdapter;
import net.bravatec.apis.Tab;
import net.bravatec.apis.Video;
import net.bravatec.apis.Videos;
import net.bravatec.constants.UI;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class VideosFragment extends Fragment implements OnRefreshListener {

	private View layout;
	private ImageView topBanner;
	private View empty;
	private ListView listView;

	/**
	 * Backing list for the adapter. refreshData changes it in place, and notifyDataSetChanged then
	 * redraws the rows.
	 */
	private List<Video> videos;

	private VideosAdapter adapter;

	private String backgroundUrl;
	/**
	 * A null category means all-videos mode, and it controls both the initial request and the
	 * filtering in refreshData.
	 */
	private String category;

	public static String BACKGROUND = "Videos:Background";

	/**
	 * Category-less mode. onActivityCreated will request the full video list.
	 */
	public static VideosFragment newInstance(String background) {
		VideosFragment fragment = new VideosFragment();
		Bundle args = new Bundle();
		args.putString(BACKGROUND, background);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The list must be an ArrayList whose videos are Parcelable, or the cast and the bundle write
	 * fail. VideoContainer.getVideo returns such a list.
	 */
	public static VideosFragment newInstance(String background, String id, List<Video> videos) {
		VideosFragment fragment = new VideosFragment();
		Bundle args = new Bundle();
		args.putString(BACKGROUND, background);
		args.putString("category", id);
		args.putParcelableArrayList("videos", (ArrayList<? extends Parcelable>) videos);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the arguments are read here, not the saved state.
		backgroundUrl = getArguments().getString(BACKGROUND);
		videos = getArguments().getParcelableArrayList("videos");
		category = getArguments().getString("category");

		// With the first factory no "videos" entry exists, so an empty list gives the adapter and
		// refreshData something to work on.
		if (videos == null) {
			videos = new ArrayList<Video>();
		}

		layout = inflater.inflate(R.layout.fragment_video);

		topBanner = (ImageView) layout.findViewById(R.id.top_banner);
		empty = layout.findViewById(R.id.empty);
		listView = (ListView) layout.findViewById(R.id.list);

		listView.setEmptyView(empty);

		listView.setDivider(new ColorDrawable(UI.COLORS.getCellSeparator()));
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				// Sends the tapped video as a Parcelable under "Video", together with the
				// background URL, to VideoDetailsActivity.
				Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
				intent.putExtra("Video", (Parcelable) videos.get(i));
				intent.putExtra("AppMakerBase:backgroundUrl", backgroundUrl);
				startActivity(intent);
			}
		});

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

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

		BitmapCache bitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();

		if (StringUtils.isEmpty(backgroundUrl)) {
			layout.setBackgroundColor(UI.COLORS.getGlobalBackground());
		} else {
			bitmapCache.loadBackground(backgroundUrl, layout);
		}

		adapter = new VideosAdapter(getLayoutInflater(), bitmapCache, videos);
		listView.setAdapter(adapter);
		// With a category the list was already filled from the arguments, so no request is sent.
		if (category == null) {
			requestData();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(BACKGROUND, backgroundUrl);
	}

	@Override
	public void refreshData(int what, Object data) {
		if (data instanceof Videos) {
			Videos response = (Videos) data;
			videos.clear();
			// In category mode with category "5", videos tagged "5" are kept and all others are
			// dropped. The null check on the video's id sits on the equals side, so a video with
			// no category is simply skipped.
			if (category == null) {
				videos.addAll(response.getVideos());
			} else {
				for (Video video : response.getVideos()) {
					if (category.equals(video.getCategoryId())) {
						videos.add(video);
					}
				}
			}

			adapter.notifyDataSetChanged();

			if (videos.isEmpty()) {
				empty.setVisibility(View.GONE);
			}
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
}
