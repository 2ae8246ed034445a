/*
 * Shows a list of training plans passed in the arguments and lets the user open or delete them.
 * onActivityCreated reads the plans and the background URL, sets the background and optional top
 * banner, and binds mPlans to a ListAdapter. A tap opens DetailsActivity for the plan's database
 * id. A long press on a USER plan asks for confirmation, then deletes the plan from the database
 * and from mPlans.
 */
package net.bravatec.fragments.training;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.activity.DetailsActivity;
import net.bravatec.activity.DialogActivity;
import net.bravatec.adapters.ListAdapter;
import net.bravatec.apis.Tab;
import net.bravatec.apis.training.Training;
import net.bravatec.constants.UI;
import net.bravatec.interace.DataProvider;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ListView;

public class TrainingPlanFragment extends Fragment implements OnRefreshListener {
    private View mLayout;
    private ListView mListView;
    private ListAdapter mAdapter;
    private ImageView mTopBanner;
    private BitmapCache mBitmapCache;
    private View mEmpty;
    private String mBackgroundUrl;
    /**
     * Holds the plans as DataProvider for the adapter. The click handlers cast entries back to
     * Training, so every entry must be a Training.
     */
    private List<DataProvider> mPlans;

    /**
     * The plans are copied into an ArrayList because a Bundle stores parcelable lists as
     * ArrayList.
     */
    public static TrainingPlanFragment newInstance(List<Training> plans, String backgroundUrl){
        TrainingPlanFragment f = new TrainingPlanFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("plans", new ArrayList<Training>(plans));
        args.putString("AppMakerBase:backgroundUrl", backgroundUrl);

        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_location);

        mTopBanner = (ImageView) mLayout.findViewById(R.id.top_banner);
        mListView = (ListView) mLayout.findViewById(R.id.list);
        mEmpty = mLayout.findViewById(R.id.empty);

        // The list shows mEmpty by itself whenever the adapter reports no items.
        mListView.setEmptyView(mEmpty);

        return mLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();

        mBackgroundUrl = getArguments().getString("AppMakerBase:backgroundUrl");
        // A new list is built from the arguments, so deletions change this copy and not the list
        // held in the arguments.
        mPlans = new ArrayList<DataProvider>(getArguments().<Training>getParcelableArrayList("plans"));

        // An empty or null URL gives a plain background color; otherwise the bitmap cache loads
        // the image as the background.
        if (StringUtils.isEmpty(mBackgroundUrl)) {
            mLayout.setBackgroundColor(UI.COLORS.getGlobalBackground());
        } else {
            mBitmapCache.loadBackground(mBackgroundUrl, mLayout);
        }

        // The banner image is read from topbanner.png in the app's external Graphics folder, and
        // tapping it opens the configured link with ACTION_VIEW. When banners are disabled, the
        // view is hidden.
        if (UI.GLOBALS.isTopBanerEnabled()) {
            File file = new File(getActivity().getExternalFilesDir("Graphics"), "topbanner.png");
            mTopBanner.setImageURI(Uri.fromFile(file));
            mTopBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(UI.GLOBALS.getTopBannerHref()));
                    startActivity(i);
                }
            });
        } else {
            mTopBanner.setVisibility(View.GONE);
        }

        mAdapter = new ListAdapter(ListAdapter.AdapterType.TITLE, false, getLayoutInflater(), mBitmapCache, mPlans);
        mListView.setAdapter(mAdapter);

        mListView.setDivider(new ColorDrawable(UI.COLORS.getCellSeparator()));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long itemId) {
                // The position indexes mPlans directly because the adapter was built from the same
                // list.
                int id = ((Training)mPlans.get(position)).getDbId();

                Intent i = new Intent(getActivity(), DetailsActivity.class);
                i.putExtra(DetailsActivity.INTENT_DETAILS_TYPE, Tab.TabType.TRAININGPLAN.name());
                i.putExtra("id", id);
                i.putExtra("AppMakerBase:backgroundUrl", mBackgroundUrl);

                startActivity(i);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long itemId) {
                final Training training = (Training)mPlans.get(position);

                boolean consumed;

                // Only USER plans can be deleted. For other plans the handler returns false, so
                // the long press is reported as not handled.
                if(training.getType() == Training.Type.USER){
                    consumed = true;

                    ((BaseActivity)getActivity()).showChooseDialog("Delete training plan", "Do you want to delete training plan?", new DialogActivity.OnDialogClickListener() {
                        @Override
                        public void ok() {
                            try{
                                Dao<Training,Integer> dao = ((AppMakerApp)getActivity().getApplication()).getDbHelper().getTrainingDao();
                                // The row is removed from mPlans only after the database delete
                                // succeeds. On SQLException the list stays unchanged and nothing
                                // is shown to the user.
                                dao.delete(training);
                                mPlans.remove(position);
                                mAdapter.notifyDataSetChanged();

                                // Shows the empty view once the last plan has been removed.
                                if(mPlans.isEmpty()){
                                    mEmpty.setVisibility(View.VISIBLE);
                                }
                            }catch (SQLException e){

                            }
                        }

                        @Override
                        public void cancel() {
                        }
                    });
                }else{
                    consumed = false;
                }

                return consumed;
            }
        });
    }

    @Override
    public void refreshData(int whatToRefresh, Object obj) {

    }

    @Override
    public void requestData() {

    }

    @Override
    public Tab.TabType getType() {
        // Reports the same tab type that the item click passes to DetailsActivity.
        return Tab.TabType.TRAININGPLAN;
    }
}
