/*
 * Lists community profiles in an endlessly loading list, with a search box in the action bar. The
 * host BaseActivity sends MSG_COMMUNITY requests and hands CommunityRequest objects back to
 * refreshData. refreshData keeps only answers whose filter matches the current query, and it
 * either replaces or extends the shared profiles list that the adapter reads. Typing restarts a
 * 500 ms delay before a filtered request goes out. Closing the search reloads the full list, and
 * tapping a row opens that person's Facebook profile.
 */
package net.bravatec.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.actionbarsherlock.widget.SearchView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.adapters.CommunityEndlessAdapter;
import net.bravatec.apis.Profile;
import net.bravatec.apis.Profiles;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.services.request.CommunityRequest;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;

public class CommunityFragment extends BaseFragment implements OnRefreshListener {
    private CommunityEndlessAdapter adapter;
    private List<Profile> profiles;
    private ListView list;
    private View layout;
    private View empty;
    private ImageView topBanner;
    private String backgroundUrl;
    /**
     * searchQuery holds the live text of the search box. isSerchQuery marks that the next accepted
     * response replaces the list instead of appending to it.
     */
    public String searchQuery = "", previousSearchQuery = "";
    public Boolean isSerchQuery = true;
    /**
     * The pending debounced search, posted on mHandler. One instance is reused and re-posted on
     * each change.
     */
    protected SearchDelayed mSearchDelayedAction;
    protected Handler mHandler = new Handler();

    public static CommunityFragment newInstance(String backgroundUrl) {
        CommunityFragment fragment = new CommunityFragment();
        Bundle args = new Bundle();
        args.putString("backgroundUrl", backgroundUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_community);
        // setBackground relies on mBackgroundUrl, which BaseFragment.onCreate reads before this
        // runs.
        setBackground(layout);
        topBanner = (ImageView) layout.findViewById(R.id.top_banner);
        // This same list instance is handed to the adapter, so refreshData and the search listener
        // clear and fill it in place.
        profiles = new ArrayList<Profile>();
        list = (ListView) layout.findViewById(R.id.list);
        empty = layout.findViewById(R.id.empty);
        list.setEmptyView(empty);
        list.setDivider(new ColorDrawable(UI.COLORS.getCellSeparator()));
        list.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                try {
                    String facebookScheme = "fb://profile/" + profiles.get(i).getSocialId();
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookScheme));
                    startActivity(facebookIntent);
                } catch (ActivityNotFoundException ex) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.facebook.com/" + profiles.get(i).getSocialId()));
                    startActivity(intent);
                }

            }
        });

        addRequiredMenuItem();
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        backgroundUrl = getArguments().getString("backgroundUrl");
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
        BitmapCache bitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();
        // Appending starts switched off. refreshData turns it back on only after a full page
        // arrives.
        adapter = new CommunityEndlessAdapter((BaseActivity) getActivity(), getLayoutInflater(), bitmapCache, profiles);
        adapter.keepOnAppending.set(false);
        list.setAdapter(adapter);

        if (StringUtils.isEmpty(backgroundUrl)) {
            layout.setBackgroundColor(UI.COLORS.getGlobalBackground());
        } else {
            bitmapCache.loadBackground(backgroundUrl, layout);
        }
        requestData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A search still waiting for the typing pause is not sent for a closed screen
        mHandler.removeCallbacks(mSearchDelayedAction);
    }

    @Override
    public void refreshData(int what, Object data) {
        switch (what) {
            case ServiceLayer.MSG_COMMUNITY:
                // Responses of any other type are ignored. The filter check compares references,
                // so a filtered answer passes only if it carries the very String object that
                // searchQuery still holds; a null filter always passes.
                if (data instanceof CommunityRequest) {
                    CommunityRequest request = (CommunityRequest) data;
                    // Only responses for the current query are applied
                    if (request.getFilter() == null || request.getFilter() == this.searchQuery) {

                        Profiles profiles = (Profiles) request.getResponce();
                        // The first accepted response after a new query or reload wipes the list;
                        // later pages append.
                        if (isSerchQuery) {
                            this.profiles.clear();
                            isSerchQuery = false;
                        }
                        // A non-empty page at least CommunityRequest.limit long keeps appending
                        // on. A short, empty or missing page tells the adapter that no more data
                        // is coming.
                        if ((profiles != null && profiles.getProfiles() != null
                                && profiles.getProfiles().size() != 0)
                                && (!(profiles.getProfiles().size() < CommunityRequest.limit))) {
                            adapter.keepOnAppending.set(true);
                        } else {
                            adapter.setThereIsNoMoreData();
                        }
                        if (profiles != null && profiles.getProfiles() != null) {
                            this.profiles.addAll(profiles.getProfiles());
                        }
                        if (this.profiles.isEmpty()) {
                            empty.setVisibility(View.GONE);
                        } else {
                            adapter.onDataReady();
                        }
                    }
                }

                break;
        }
    }

    @Override
    public void requestData() {
        // Clears the search text on both the fragment and the adapter and marks the next response
        // as a replacement. It then sends an unfiltered request, whose answer returns through
        // refreshData.
        adapter.searchQuery = searchQuery = "";
        isSerchQuery = true;
        ((BaseActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_COMMUNITY, new CommunityRequest());
    }

    @Override
    public Tab.TabType getType() {
        return Tab.TabType.COMMUNITY;
    }

    /**
     * Creates the action bar search view, registers it with the activity together with the
     * background URL, and wires up the debounced search and the close handling.
     */
    private void addRequiredMenuItem() {
        SearchView mSearch = new SearchView(getActivity());
        ((BaseActivity)getActivity()).addSearchItemCommunity(mSearch, mBackgroundUrl);

        mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public String oldText = "";

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard, since text changes already drive the search.
                // Returning false lets the view handle the submit in its default way.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each real text change clears the list at once, cancels any pending search and
                // posts a new one for 500 ms later. Typing a, b, c within that time sends one
                // request for abc, because the runnable reads searchQuery only when it runs.
                // Returns true only when the text changed.
                boolean isChanged = false;
                searchQuery = newText;
                if (!oldText.equals(newText)) {
                    isChanged = true;
                    oldText = newText;
                    if (mSearchDelayedAction == null) {
                        mSearchDelayedAction = new SearchDelayed();
                    } else {
                        mHandler.removeCallbacks(mSearchDelayedAction);
                    }
                    isSerchQuery = true;
                    profiles.clear();
                    adapter.notifyDataSetChanged();
                    mHandler.postDelayed(mSearchDelayedAction, 500);
                    adapter.searchQuery = searchQuery;
                }
                return isChanged;
            }
        });

        mSearch.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing clears the query and the list, restores the action bar title, and
                // requests the list again with a new request that sets no filter.
                adapter.searchQuery = searchQuery = "";
                CommunityRequest req = new CommunityRequest();
                profiles.clear();
                adapter.notifyDataSetChanged();

                ((BaseActivity) getActivity()).showActionBarTitleAndIcon();
                ((BaseActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_COMMUNITY, req);
                return false;
            }
        });
    }

    /**
     * Runs on the main thread after the typing pause. It sends a request tagged with searchQuery
     * as it stands at that moment, the same String that refreshData later compares against.
     */
    class SearchDelayed implements Runnable {
        @Override
        public void run() {
            CommunityRequest req = new CommunityRequest();
            req.setFilter(searchQuery);
            ((BaseActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_COMMUNITY, req);

        }
    }
}
