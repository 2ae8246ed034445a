/*
 * Lists shows in a ListView built from the SHOWS argument. Tapping a row opens DetailsActivity
 * with that show's name, the lowercased SHOW tab type, the Show object and the background URL. The
 * list read in onActivityCreated is handed to ShowsAdapter, so refreshData only needs to notify
 * the adapter and adjust the empty view.
 */
package net.bravatec.fragments.show;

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
import net.bravatec.activity.DetailsActivity;
import net.bravatec.adapters.ShowsAdapter;
import net.bravatec.apis.Show;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.utils.cache.BitmapCache;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class ShowFragment extends Fragment {

    /**
     * These are bundle keys: TYPE holds the list type in the arguments and in saved state, and
     * SHOWS holds the parcelled show list.
     */
    public static String TYPE = "Show:Type";
    public static String SHOWS = "Show:shows";
    protected String backgroundUrl;
    private int listContent;
    private ListView listView;
    private View layout;
    private List<Show> shows;
    private ShowsAdapter adapter;

    public static ShowFragment newInstance(int type, String backgroundUrl) {
        ShowFragment showFragment = new ShowFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        args.putString("AppMakerBase:backgroundUrl", backgroundUrl);
        showFragment.setArguments(args);
        return showFragment;
    }

    /**
     * The list is cast to ArrayList for the bundle, so the caller must pass an ArrayList or a
     * ClassCastException is thrown.
     */
    public static ShowFragment newInstance(List<Show> shows, String backgroundUrl) {
        ShowFragment showFragment = new ShowFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(SHOWS, (ArrayList<? extends Parcelable>) shows);
        args.putString("AppMakerBase:backgroundUrl", backgroundUrl);
        showFragment.setArguments(args);
        return showFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The background URL is read before inflating so that row taps can pass it on to
        // DetailsActivity.
        if (getArguments() != null) {
            backgroundUrl = getArguments().getString("AppMakerBase:backgroundUrl");
        }
        layout = inflater.inflate(R.layout.fragment_list);
        listView = (ListView) layout.findViewById(R.id.list);
        // The empty view is shown in place of the list while the adapter has no rows.
        listView.setEmptyView(layout.findViewById(R.id.empty));
        listView.setDivider(new ColorDrawable(UI.COLORS.getCellSeparator()));
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                // The clicked position indexes shows directly, which relies on the adapter's rows
                // being in the same order as this list.
                intent.putExtra(DetailsActivity.INTENT_DETAILS_TITLE, shows.get(position).getName());
                intent.putExtra(DetailsActivity.INTENT_DETAILS_TYPE, Tab.TabType.SHOW.name().toLowerCase(Locale.getDefault()));
                intent.putExtra(DetailsActivity.INTENT_DETAILS_OBJECT, shows.get(position));
                intent.putExtra("AppMakerBase:backgroundUrl", backgroundUrl);
                startActivity(intent);
            }
        });
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BitmapCache bitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();
        // The adapter is built over this same list instance, so later changes to it appear after a
        // refreshData call.
        shows = getArguments().getParcelableArrayList(SHOWS);
        adapter = new ShowsAdapter(getLayoutInflater(), bitmapCache, shows);
        listView.setAdapter(adapter);
    }

    /**
     * This does nothing before onActivityCreated has created the adapter. When the list is empty,
     * the empty view is hidden before the adapter is notified.
     */
    public void refreshData() {
        if (adapter != null) {
            if (shows.isEmpty()) {
                layout.findViewById(R.id.empty).setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // listContent is saved under the TYPE key, the same key used for the list type in the
        // arguments.
        outState.putInt(TYPE, listContent);
    }
}
