/*
 * Shows the exercise categories stored in the local database and, on a tap, replaces the content
 * area with an ExercisePicker for that category. Once the activity is created, it builds the
 * adapter over a list the fragment owns, fills that list from the ORMLite DAO at once, and then
 * asks the activity to send the MSG_EXERCISES API request. When MSG_EXERCISES later arrives
 * through onReceiveMessage, the same database read runs again. The rows therefore show stored data
 * first and are refreshed afterwards. The inner adapter draws each category with an optional
 * rounded thumbnail.
 */
package net.bravatec.fragments.training;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.adapters.ListAdapter;
import net.bravatec.apis.training.ExerciseCategory;
import net.bravatec.constants.UI;
import net.bravatec.fragments.BaseFragment;
import net.bravatec.interace.DataProvider;
import net.bravatec.interace.MessageListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.services.UrlGenerator;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.cache.BitmapCache;
import net.bravatec.utils.db.DatabaseHelper;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

public class ExercisePickerCategory extends BaseFragment implements MessageListener {
    /**
     * Shared with the adapter as its data list. It is cleared and refilled in place and never
     * replaced, so the adapter sees each reload.
     */
    private List<DataProvider> mExerciseCategory;
    private ListAdapter mAdapter;
    private ListView mListView;
    private View mLoadingView;


    /**
     * The background URL goes into the arguments bundle under the same key that
     * ExercisePickerAdapter puts into its intent extras.
     */
    public static ExercisePickerCategory newInstance(String backgroundUrl) {
        ExercisePickerCategory fragment = new ExercisePickerCategory();
        Bundle args = new Bundle();
        args.putString("AppMakerBase:backgroundUrl", backgroundUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The empty view also serves as the loading indicator that loadExercises shows and hides.
        View layout = inflater.inflate(R.layout.fragment_list, null);
        mListView = (ListView) layout.findViewById(R.id.list);
        mLoadingView = layout.findViewById(R.id.empty);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setActionbarTitle(getString(R.string.training_plan_exercise_picker_category_title));
        // The list and adapter are built here, not in onCreateView, so each time the activity is
        // created they start again from an empty list.
        mExerciseCategory = new ArrayList<>();
        mAdapter = new ExercisePickerCategoryAdapter(mBitmapCache, mExerciseCategory);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped index maps straight into mExerciseCategory, and that category's id
                // becomes the argument of the new ExercisePicker.
                String categoryId = mExerciseCategory.get(i).getId();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content, ExercisePicker.newInstance(categoryId, mBackgroundUrl), "exercise");
                // Adding the transaction to the back stack under "exercise" lets Back return to
                // this category list.
                transaction.addToBackStack("exercise");
                transaction.commit();
            }
        });
        // Stored rows are shown before the API request goes out; a later MSG_EXERCISES message
        // reads the database again.
        loadExercises();
        ((BaseActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_EXERCISES);
    }

    @Override
    public void onReceiveMessage(int message, Object object) {
        // All other message codes are ignored.
        if (message == ServiceLayer.MSG_EXERCISES) {
            loadExercises();
        }
    }

    /**
     * Reads every category synchronously on the calling thread. The loading view is hidden in
     * finally, so it goes away after success and after an SQLException alike. If queryForAll
     * throws, the list has already been cleared but the adapter is not notified.
     */
    private void loadExercises() {
        mLoadingView.setVisibility(View.VISIBLE);
        DatabaseHelper helper = ((AppMakerApp) getActivity().getApplication()).getDbHelper();
        try {
            final Dao<ExerciseCategory, Integer> exerciseCategoryDao = helper.getExerciseCategoryDao();

            mExerciseCategory.clear();
            List<ExerciseCategory> dbCategories = exerciseCategoryDao.queryForAll();
            // A null result leaves the list empty, so the screen shows no categories rather than
            // an error.
            if (dbCategories != null)
                mExerciseCategory.addAll(dbCategories);
            mAdapter.notifyDataSetChanged();
        } catch (SQLException e) {
            // Failures are only logged under the "AppMaker" tag, and nothing is shown to the user.
            Log.e("AppMaker", e.getLocalizedMessage());
        } finally {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses AdapterType.TITLE, which matches none of the switch cases in getView, so the visibility
     * of subtitle and description comes from the layout as inflated.
     */
    private class ExercisePickerCategoryAdapter extends ListAdapter {
        private int mCornerRadius;
        private int mImageSize;

        public ExercisePickerCategoryAdapter(BitmapCache mBitmapCache, List<DataProvider> data) {
            // Binds the adapter to the fragment's own mExerciseCategory field, the same list that
            // loadExercises refills in place.
            super(AdapterType.TITLE, getLayoutInflater(), mBitmapCache, mExerciseCategory);
            // Pixel sizes are read once through the fragment's inflater, so every category image
            // is requested at one square size and radius.
            mCornerRadius = getLayoutInflater().getContext().getResources().getDimensionPixelSize(R.dimen.corner_radius);
            mImageSize = getLayoutInflater().getContext().getResources().getDimensionPixelSize(R.dimen.list_image_size);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Category rows use their own layout; view lookup and colouring happen only when a row
            // is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_training_exercise_picker_category, null);

                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.title.setTextColor(UI.COLORS.getCellTitle());
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.subtitle.setTextColor(UI.COLORS.getCellSubtitle());
                holder.description = (TextView) convertView.findViewById(R.id.description);
                holder.description.setTextColor(UI.COLORS.getCellText());
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.imageBox = convertView.findViewById(R.id.image_box);
                holder.imageBox.setBackgroundDrawable(BackgroundUtils.getListAvatarBackground(mInflater.getContext().getResources()));
                holder.progress = convertView.findViewById(R.id.progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Uses the same striping as the exercise rows: even positions get getCellOdd and odd
            // positions get getCellEven.
            if (position % 2 == 0)
                convertView.setBackgroundColor(UI.COLORS.getCellOdd());
            else
                convertView.setBackgroundColor(UI.COLORS.getCellEven());

            DataProvider item = getItem(position);

            holder.title.setText(String.format(mTitleFormat, item.getTitle()));
            switch (mType) {
                case TITLE_AND_TEXT:
                    holder.description.setVisibility(View.VISIBLE);
                    holder.description.setText(String.format(mDescriptionFormat, item.getDescription()));
                    break;
                case TITLE_AND_SUBTITLE:
                    holder.subtitle.setVisibility(View.VISIBLE);
                    holder.subtitle.setText(String.format(mSubtitleFormat, item.getSubTitle()));
                    break;
                case TITLE_AND_SUBTITLE_AND_TEXT:
                    holder.subtitle.setVisibility(View.VISIBLE);
                    holder.subtitle.setText(String.format(mSubtitleFormat, item.getSubTitle()));
                    holder.description.setVisibility(View.VISIBLE);
                    holder.description.setText(String.format(mDescriptionFormat, item.getDescription()));
                    break;
            }

            if (holder.subtitle != null)
                holder.subtitle.setText(String.format(mSubtitleFormat, item.getSubTitle()));
            if (holder.description != null)
                holder.description.setText(String.format(mDescriptionFormat, item.getDescription()));

            // The URL is built with the outer fragment's Cloudinary client, because this adapter
            // keeps none of its own. A category without an image path, or a list with mImage off,
            // collapses imageBox to GONE.
            if (!StringUtils.isEmpty(item.getImagePath()) && mImage) {
                holder.imageBox.setVisibility(View.VISIBLE);
                mBitmapCache.loadImage(
                        UrlGenerator.getImageUrl(ExercisePickerCategory.this.mCloudinary, item.getImagePath(), mImageSize, mImageSize, mCornerRadius),
                        holder.image,
                        holder.progress, mCornerRadius);
            } else {
                holder.imageBox.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches one category row's child views so that recycled rows skip the lookups.
         */
        private class ViewHolder {
            TextView title;
            TextView subtitle;
            TextView description;
            ImageView image;
            View imageBox;
            View progress;
        }
    }
}
