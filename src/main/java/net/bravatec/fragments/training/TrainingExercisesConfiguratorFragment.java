/*
 * Shows and edits the exercises of one category of the parent TrainingPlanConfigurator fragment as
 * a drag-sortable list. The adapter keeps no data of its own: every count, item and row is read
 * from the parent's category list at mCategoryPosition, so changes made there appear after
 * notifyDataSetChanged. Dragging a row by its handle goes through onDrop and tapping a row's
 * remove button through onRemove; both edit that category list and then renumber the sort order of
 * the exercises left in it. Rows of type BUTTON are drawn as an add row that starts the exercise
 * picker, and tapping any other row opens the details screen.
 */
package net.bravatec.fragments.training;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import net.bravatec.R;
import net.bravatec.activity.DetailsActivity;
import net.bravatec.activity.training.ExercisePickerActivity;
import net.bravatec.activity.training.TrainingPlanConfiguratorActivity;
import net.bravatec.apis.Tab;
import net.bravatec.apis.training.TrainingExercise;
import net.bravatec.constants.UI;
import net.bravatec.fragments.BaseFragment;
import net.bravatec.fragments.training.TrainingPlanConfigurator.ExerciseCategory;
import net.bravatec.fragments.training.TrainingPlanConfigurator.ExerciseElement;
import net.bravatec.services.UrlGenerator;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

public class TrainingExercisesConfiguratorFragment extends BaseFragment {

    private View mLayout;
    /**
     * Index into the parent's mCategories. It is set from the "CategoryPosition" argument in
     * onCreateView and is used by every adapter lookup and as the category number sent to the
     * exercise picker.
     */
    public int mCategoryPosition = 0;
    private List<TrainingExercise> mTrainingExercises;

    public static String TYPE = "Exercises:Type";
    public static final String CATEGORY_NUMBER = "Exercises:categoryNumber";

    public static String EXERCISES = "Exercises:shows";
    /**
     * Replaced by a new adapter in onActivityCreated; the drop and remove listeners and
     * refreshData use whichever instance is current.
     */
    public ExerciseAdapter mAdapter;
    private int listContent;

    private DragSortListView mListView;

    public TrainingExercisesConfiguratorFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment TrainingExercisesConfiguratorFragment.
     */
    public static TrainingExercisesConfiguratorFragment newInstance(int categoryPosition, String backgroundUrl) {
        TrainingExercisesConfiguratorFragment fragment = new TrainingExercisesConfiguratorFragment();
        Bundle args = new Bundle();
        args.putString("AppMakerBase:backgroundUrl", backgroundUrl);
        // Stored under the same key that onCreateView reads back into mCategoryPosition.
        args.putInt("CategoryPosition", categoryPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            mCategoryPosition = getArguments().getInt("CategoryPosition");
        }
        mLayout = inflater.inflate(R.layout.fragment_list_training_exercises_configurator);
        mListView = (DragSortListView) mLayout.findViewById(R.id.list);
        mListView.setBackgroundColor(UI.COLORS.getTableBackground());

        mListView.setDropListener(onDrop);
        mListView.setRemoveListener(onRemove);
        mAdapter = new ExerciseAdapter();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("Test", "Item clicked");
                // If the element at this position has no exercise, the else branch shows a toast
                // instead of opening the details screen.
                TrainingExercise selectedExercise = mAdapter.getItem(position).exercise;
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

        int dividerSize = getResources().getDimensionPixelSize(R.dimen.list_divider);
        mListView.setDivider(new ColorDrawable(UI.COLORS.getTableBorder()));
        mListView.setDividerHeight(dividerSize);
        mListView.setAdapter(mAdapter);

        // The one controller serves as both the float-view manager and the list's touch listener,
        // so it sees touches before the list's own handling. It copies the drag and remove
        // settings fields when it is built, so changes to those fields apply only to a view
        // created afterwards.
        mController = buildController(mListView);
        mListView.setFloatViewManager(mController);
        mListView.setOnTouchListener(mController);
        mListView.setDragEnabled(dragEnabled);
        return mLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTrainingExercises = getArguments().getParcelableArrayList(EXERCISES);
        // The new adapter also reads from the parent configurator, so it shows the same rows as
        // the one set in onCreateView.
        mAdapter = new ExerciseAdapter();
        mListView.setAdapter(mAdapter);
    }

    /**
     * Call after the parent's category list changes, so the rows are drawn again from it.
     */
    public void refreshData() {
        if (mAdapter != null) {
            if (mAdapter.getCount() > 1) {   // exercises besides the "add exercise" row
                mLayout.findViewById(R.id.empty).setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TYPE, listContent);
    }

    /** The category this page shows, from the configurator it is a page of (also when both are restored). */
    private ExerciseCategory getCategory() {
        return ((TrainingPlanConfigurator) getParentFragment()).mCategories.get(mCategoryPosition);
    }

    /**
     * Adapter over getCategory().excercises. Row image size and corner radius are read once, when
     * the adapter is built.
     */
    public class ExerciseAdapter extends BaseAdapter {

        int cornerRadius;
        /**
         * Pixel sizes passed to UrlGenerator for each row's image.
         */
        private int mCornerRadius = getLayoutInflater().getContext().getResources()
                .getDimensionPixelSize(R.dimen.corner_radius);
        private int mImageSize = getLayoutInflater().getContext().getResources()
                .getDimensionPixelSize(R.dimen.list_image_size);

        @Override
        public int getCount() {
            // a configurator restored from its plan lacks the categories added since: their restored pages show nothing
            return mCategoryPosition < ((TrainingPlanConfigurator) getParentFragment()).mCategories.size() ? getCategory().excercises.size() : 0;
        }

        @Override
        public ExerciseElement getItem(int i) {
            return getCategory().excercises.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup root) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.list_training_exercise_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.subTitle = (TextView) convertView.findViewById(R.id.subtitle);

                holder.dragHolder = (ImageView) convertView.findViewById(R.id.drag_holder);
                holder.dragHolder.setColorFilter(UI.COLORS.getCellIcon(), PorterDuff.Mode.MULTIPLY);

                holder.addItemButton = (ImageButton) convertView.findViewById(R.id.add_training_exercise_button);
                holder.addItemButton.setColorFilter(UI.COLORS.getCellIcon(), PorterDuff.Mode.MULTIPLY);
                holder.addItemBox = convertView.findViewById(R.id.add_training_exercise);
                holder.addItemLabel = (TextView) convertView.findViewById(R.id.add_training_exercise_label);

                holder.imageBox = convertView.findViewById(R.id.image_box);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.imageProgress = convertView.findViewById(R.id.progress);

                holder.removeItemButton = (ImageButton) convertView.findViewById(R.id.remove_exercise_configurator_button);
                holder.removeItemButton.setColorFilter(UI.COLORS.getCellIcon(), PorterDuff.Mode.MULTIPLY);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

           // Set again on every bind so the listener checks the row's current position and not the
           // one the view was first built for. Returning true for an add row consumes its touches
           // at the row, so they are not handled further up as a list item touch; exercise rows
           // return false and pass touches on.
           convertView.setOnTouchListener(new View.OnTouchListener() {
               @Override
               public boolean onTouch(View v, MotionEvent event) {
                   return getCategory().excercises.get(position).type == ExerciseElement.CellType.BUTTON;
               }
           });

            // Position 0, the first row, takes the odd colour, so the colours alternate counting
            // rows from one.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(UI.COLORS.getCellOdd());
            } else {
                convertView.setBackgroundColor(UI.COLORS.getCellEven());
            }

            if (getCategory().excercises.get(position).type == ExerciseElement.CellType.BUTTON) {
                holder.dragHolder.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);
                holder.subTitle.setVisibility(View.GONE);

                holder.addItemBox.setVisibility(View.VISIBLE);
                holder.addItemLabel.setTextColor(UI.COLORS.getTableActionLabel());
                holder.removeItemButton.setVisibility(View.GONE);

                holder.addItemBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ExercisePickerActivity.class);
                        intent.putExtra("AppMakerBase:backgroundUrl", mBackgroundUrl);
                        intent.putExtra(CATEGORY_NUMBER, mCategoryPosition);
                        // Started from the activity, not from the fragment, so the result with
                        // request code PICK_EXERCISE goes to the activity's onActivityResult.
                        getActivity().startActivityForResult(intent, TrainingPlanConfiguratorActivity.PICK_EXERCISE);
                    }
                });

                holder.imageBox.setVisibility(View.GONE);
            } else {
                holder.title.setText(getCategory().excercises.get(position).exercise.getTitle());
                holder.subTitle.setText(getCategory().excercises.get(position).exercise.getSubTitle());

                holder.dragHolder.setVisibility(View.VISIBLE);
                holder.title.setTextColor(UI.COLORS.getTableTitle());
                holder.title.setVisibility(View.VISIBLE);
                holder.subTitle.setTextColor(UI.COLORS.getTableSubtitle());
                holder.removeItemButton.setVisibility(View.VISIBLE);
                holder.subTitle.setVisibility(View.VISIBLE);

                holder.addItemBox.setVisibility(View.GONE);

                // The box is shown first and hidden again below when the exercise has no image
                // path, so a reused row never keeps the box state of the row it showed before.
                holder.imageBox.setVisibility(View.VISIBLE);

                String imageUrl = getCategory().excercises.get(position).exercise.getExercise().getImagePath();
                if (StringUtils.isEmpty(imageUrl)) {
                    holder.imageBox.setVisibility(View.GONE);
                } else {
                    // Requests a square image, list_image_size pixels on each side with corners
                    // rounded to corner_radius, shown in the row's image view along with its
                    // progress view.
                    mBitmapCache.loadImage(UrlGenerator.getImageUrl(mCloudinary, imageUrl, mImageSize, mImageSize, mCornerRadius), holder.image, holder.imageProgress);
                }
            }

            return convertView;
        }

        /**
         * Views of one row, looked up once when the row is inflated and kept in its tag.
         */
        private class ViewHolder {
            TextView title;
            TextView subTitle;
            ImageView dragHolder;

            ImageButton addItemButton;
            View addItemBox;
            TextView addItemLabel;

            View imageBox;
            ImageView image;
            View imageProgress;

            ImageButton removeItemButton;
        }
    }

    /**
     * Called by the list when a drag ends. It moves the element within the parent's category list,
     * gives it the category of the exercise at the target, and renumbers sort orders.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                ExerciseElement item = mAdapter.getItem(from);

                ExerciseElement endItem = mAdapter.getItem(to);

                // When dragging down onto the add row, the target moves up by one so the item
                // lands just above it. For [A,B,C,add], dragging A from 0 to 3 gives to=2:
                // removing A leaves [B,C,add], and inserting at 2 gives [B,C,A,add], where to=3
                // would have put A after the add row.
                if (from < to && endItem.type == ExerciseElement.CellType.BUTTON) {
                    to--;
                }
                // The category is read at the target index before the list changes, so the moved
                // exercise takes the category of the exercise it is dropped onto.
                item.exercise.setCategory(mAdapter.getItem(to).exercise.getCategory());
                // Removing the item by object and then inserting it at to leaves it at index to.
                // Moving 1 to 3 in [A,B,C,D,E]: removing B gives [A,C,D,E], and inserting at 3
                // gives [A,C,D,B,E].
                getCategory().excercises.remove(item);
                getCategory().excercises.add(to, item);

                // Numbering restarts at 0 and counts only elements that have an exercise, so the
                // add row takes no number: [B,C,A,add] gives B=0, C=1, A=2.
                int position = 0;
                for (ExerciseElement el : getCategory().excercises) {
                    if (el.exercise != null) {
                        el.exercise.setSortOrder(position++);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private DragSortController mController;
    /**
     * These settings are read by buildController and by onCreateView, so they must be set before
     * the view is created.
     */
    public int dragStartMode = DragSortController.ON_DOWN;
    public boolean removeEnabled = true;
    /**
     * Used with the click-remove id set in buildController, this makes a tap on a row's remove
     * button remove that row through onRemove.
     */
    public int removeMode = DragSortController.CLICK_REMOVE;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;

    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            // The exercise of the removed element is added to the parent's mRemovedExercises, and
            // the remaining exercises are renumbered from 0 the same way onDrop does.
            ExerciseElement element = getCategory().excercises.remove(which);
            ((TrainingPlanConfigurator) getParentFragment()).mRemovedExercises.add(element.exercise);
            int position = 0;
            for (ExerciseElement el : getCategory().excercises) {
                if (el.exercise != null) {
                    el.exercise.setSortOrder(position++);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        // Drags start only from the drag_holder view of a row, which add rows hide, so only
        // exercise rows can be picked up.
        controller.setDragHandleId(R.id.drag_holder);
        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        controller.setClickRemoveId(R.id.remove_exercise_configurator_button);
        return controller;
    }
}
