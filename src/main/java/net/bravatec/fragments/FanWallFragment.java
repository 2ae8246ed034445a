/*
 * Shows the fan wall, a list of comments that the host activity fetches through its API layer.
 * Setup first picks the background URL, then the banner and background, then wires the adapter to
 * the shared comments list and asks the host for data. Results come back later through
 * refreshData, which refills that same list in place. An add icon in the host's menu opens
 * NewCommentActivity, and a successful result triggers a new request. The code casts the host to
 * MainContentActivity.
 */
package net.bravatec.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.activity.NewCommentActivity;
import net.bravatec.adapters.FanWallAdapter;
import net.bravatec.apis.Comment;
import net.bravatec.apis.Comments;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class FanWallFragment extends Fragment implements OnRefreshListener {

	/**
	 * Request code that onActivityResult matches when NewCommentActivity returns.
	 */
	public static final int REQUEST_COMMENT = 1200;

	/**
	 * Bundle key for the background URL, used in both the fragment arguments and the saved state.
	 */
	public static String BACKGROUND = "FanWall:Background";
	
	private ImageView topBanner;
	private ListView listView;
	private View emptyView;
	private View layout;
	
	private List<Comment> comments;
	private String backgroundUrl;
	
	private BitmapCache mBitmapCache;	
	
	private FanWallAdapter adapter;
	
	/**
	 * Puts the URL in the arguments so it survives recreation; onCreateView reads it back from
	 * there.
	 */
	public static FanWallFragment newInstance(String backgroundUrl) {
		 FanWallFragment fragment = new FanWallFragment();
	     Bundle args = new Bundle();
	     args.putString(BACKGROUND, backgroundUrl);
	     fragment.setArguments(args);
	     return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Saved state wins over arguments; onSaveInstanceState writes the same key, so a restored
		// fragment keeps its last URL.
		if (savedInstanceState!= null){
			backgroundUrl = savedInstanceState.getString(BACKGROUND);
		} else {
			backgroundUrl = getArguments().getString(BACKGROUND);
		}

		layout = inflater.inflate(R.layout.fragment_fanwall);
		topBanner = (ImageView)layout.findViewById(R.id.top_banner);
		listView = (ListView)layout.findViewById(R.id.list);
		emptyView = layout.findViewById(R.id.empty);
		// The list shows emptyView on its own whenever the adapter has no rows.
		listView.setEmptyView(emptyView);
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider));
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBitmapCache = ((AppMakerApp) getActivity().getApplication())
				.getBitmapCache();		
		
		if(UI.GLOBALS.isTopBanerEnabled()){
			// The banner image is read from topbanner.png in the app's external "Graphics"
			// directory. A tap opens the configured link with ACTION_VIEW.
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
		
		// A null or empty URL gives a plain global background colour; otherwise the bitmap cache
		// loads the image into the whole layout.
		if (StringUtils.isEmpty(backgroundUrl)) {
			layout.setBackgroundColor(UI.COLORS.getGlobalBackground());
		}else {
			mBitmapCache.loadBackground(backgroundUrl, layout);
		}
		
		// The adapter holds this exact list and refreshData changes it in place, so reassigning
		// the field would leave the adapter showing old rows.
		comments = new ArrayList<Comment>(); 
		adapter = new FanWallAdapter(getLayoutInflater(), mBitmapCache, comments);
		listView.setAdapter(adapter);		
		
		addRequiredMenuItem();
		
		// Sends the request at once; the reply arrives asynchronously in refreshData.
		requestData();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(BACKGROUND, backgroundUrl);
	}

	@Override
	public void refreshData(int what, Object data) {
		// Other reply types and the what code are ignored.
		if (data instanceof Comments) {
			Comments result = (Comments) data;
			comments.clear();
			comments.addAll(result.getData());
			// Notifies only once onActivityCreated has built the adapter.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				if (comments.isEmpty()) {
					emptyView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed new comment reloads the wall; a cancelled screen leaves the list as it
		// is.
		if (requestCode == REQUEST_COMMENT && resultCode == Activity.RESULT_OK) {
			((MainContentActivity)getActivity()).sendApiRequest(ServiceLayer.MSG_FANWALL);
		}
	}

	@Override
	public void requestData() {
		((MainContentActivity)getActivity()).sendApiRequest(ServiceLayer.MSG_FANWALL);
	}

	@Override
	public Tab.TabType getType() {
		return Tab.TabType.FANWALL;
	}

	private void addRequiredMenuItem() {
		// Builds the action-bar icon from a layout. The navigation colour is applied with
		// MULTIPLY, so it tints the white parts of the drawable.
		ImageView icon = (ImageView) getLayoutInflater().inflate(R.layout.action_bar_item);
		icon.setImageResource(R.drawable.ic_add);
		icon.setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
		icon.setBackgroundColor(UI.COLORS.getNavigationBackground());
		icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NewCommentActivity.class);
				// Forwards the background URL to the new-comment screen under this extra key.
				intent.putExtra("AppMakerBase:backgroundUrl", backgroundUrl);
				startActivityForResult(intent, REQUEST_COMMENT); 
			}
		});
		((MainContentActivity) getActivity()).addMenuItem(icon, 2, R.string.add);
	}	
}
