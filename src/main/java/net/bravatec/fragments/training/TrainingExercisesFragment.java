/*
 * Shows a read-only list of TrainingExercise objects taken from the fragment arguments, and
 * tapping a row opens the details screen for that exercise. The list is read from the EXERCISES
 * argument in onActivityCreated, not in onCreateView, and the adapter is set only then, so
 * refreshData does nothing before that point. The adapter reads mTrainingExercises on every call,
 * so refreshData redraws whatever that list holds and hides the empty view once the list has
 * entries.
 */
package net.bravatec.fragments.training;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.bravatec.R;
import net.bravatec.activity.DetailsActivity;
import net.bravatec.apis.Tab;
import net.bravatec.apis.training.TrainingExercise;
import net.bravatec.constants.UI;
import net.bravatec.fragments.BaseFragment;
import net.bravatec.services.UrlGenerator;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;

public class TrainingExercisesFragment extends BaseFragment {

    private View layout;
    private ListView listView;
    private ExerciseAdapter mAdapter;
    /**
     * Argument key for the int passed to the first factory, and the key under which listContent is
     * saved with the instance state.
     */
    public static String TYPE = "Exercises:Type";
    public static String EXERCISES = "Exercises:shows";
    private List<TrainingExercise> mTrainingExercises;
    private int listContent;

    public TrainingExercisesFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment TrainingExercisesFragment.
     */
    public static TrainingExercisesFragment newInstance(int type, String backgroundUrl) {
        TrainingExercisesFragment fragment = new TrainingExercisesFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        // Starts with an empty list, so the list view shows its empty view.
        args.putParcelableArrayList(EXERCISES, new ArrayList<TrainingExercise>());
        args.putString("AppMakerBase:backgroundUrl", backgroundUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment TrainingExercisesFragment.
     */
    public static TrainingExercisesFragment newInstance(List<TrainingExercise> trainingExercises, String backgroundUrl) {
        TrainingExercisesFragment fragment = new TrainingExercisesFragment();
        Bundle args = new Bundle();
        // The raw cast needs the caller to pass an ArrayList; any other List type fails here with
        // a ClassCastException.
        args.putParcelableArrayList(EXERCISES, (ArrayList) trainingExercises);
        args.putString("AppMakerBase:backgroundUrl", backgroundUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_list_training_exercises);
        listView = (ListView) layout.findViewById(R.id.list);
        // The list shows this view by itself whenever the adapter has no rows.
        listView.setEmptyView(layout.findViewById(R.id.empty));
        listView.setDivider(new ColorDrawable(UI.COLORS.getCellSeparator()));
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the exercise at the tapped position; the toast branch runs only if that
                // list entry is null.
                TrainingExercise selectedExercise = mAdapter.getItem(position);
                if (selectedExercise != null) {
                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                    intent.putExtra(DetailsActivity.INTENT_DETAILS_TYPE, Tab.TabType.TRAININGPLAN.name());
                    intent.putExtra("exercise", selectedExercise);
                    intent.putExtra("AppMakerBase:backgroundUrl", mBackgroundUrl);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(getActivity(), "Empty: " + position, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTrainingExercises = getArguments().getParcelableArrayList(EXERCISES);
        // The inflater passed in also gives the adapter the context it uses for dimension lookups.
        mAdapter = new ExerciseAdapter(getLayoutInflater());
        listView.setAdapter(mAdapter);
    }

    public void refreshData() {
        if (mAdapter != null) {
            // mAdapter being non-null means onActivityCreated has run, so mTrainingExercises has
            // already been read from the arguments.
            if (!mTrainingExercises.isEmpty()) {
                layout.findViewById(R.id.empty).setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TYPE, listContent);
    }

    /**
     * Adapter directly over mTrainingExercises, so row count and items follow that list.
     */
    private class ExerciseAdapter extends BaseAdapter {

        LayoutInflater inflater;
        int cornerRadius;
        int imageSize;

        public ExerciseAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            // Corner radius and image size are read once, in pixels, and used for every image URL.
            cornerRadius = inflater.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.corner_radius);
            imageSize = inflater.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.list_image_size);
        }

        @Override
        public int getCount() {
            return mTrainingExercises.size();
        }

        @Override
        public TrainingExercise getItem(int index) {
            return mTrainingExercises.get(index);
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item, null);
                holder = new ItemHolder();
                holder.imageBox = convertView.findViewById(R.id.image_box);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.imageProgress = convertView
                        .findViewById(R.id.progress);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                // Text colours, and the hidden state of subtitle and description, are set only
                // when a row is inflated, since nothing in the bind step below changes them. The
                // subtitle text is still set on every bind.
                holder.title.setTextColor(UI.COLORS.getCellTitle());
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.subtitle.setTextColor(UI.COLORS.getCellSubtitle());
                holder.subtitle.setVisibility(View.GONE);
                holder.description = (TextView) convertView.findViewById(R.id.description);
                holder.description.setTextColor(UI.COLORS.getCellText());
                holder.description.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            final TrainingExercise exercise = getItem(position);

            // Position 0, the first row, takes the odd colour, so the colours alternate counting
            // rows from one.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(UI.COLORS.getCellOdd());
            } else {
                convertView.setBackgroundColor(UI.COLORS.getCellEven());
            }

            // Visibility is set in both branches because a reused row may come from an exercise
            // with or without an image.
            if (StringUtils.isEmpty(exercise.getImagePath())) {
                holder.imageBox.setVisibility(View.GONE);
            } else {
                holder.imageBox.setVisibility(View.VISIBLE);
                // Requests a square image, imageSize pixels on each side with corners rounded to
                // cornerRadius, shown in the row's image view along with its progress view.
                mBitmapCache.loadImage(UrlGenerator.getImageUrl(mCloudinary, exercise.getImagePath(), imageSize, imageSize, cornerRadius),
                        holder.image, holder.imageProgress);
            }

            holder.title.setText(exercise.getTitle());
            holder.subtitle.setText(exercise.getSubTitle());
            return convertView;
        }

        /**
         * Views of one row, looked up once when the row is inflated and kept in its tag.
         */
        private class ItemHolder {
            View imageBox;
            ImageView image;
            View imageProgress;
            TextView title;
            TextView subtitle;
            TextView description;
        }
    }
}
