/*
 * Lets the user configure the sets and notes of one training exercise and hand the edited exercise
 * back to the calling activity. onCreateView reads the exercise from the arguments and builds a
 * drag-sortable list: the header holds the image and the inputs for a new set, and the footer
 * holds notes and instructions. The sets live in the list mSets, which is shared by the add-set
 * button, the adapter and the drop and remove listeners. Adding a set appends it with a sort order
 * equal to the current count, while drops and removals renumber every set from zero.
 * onActivityCreated runs after onCreateView and wires the video link, title, image, hints and an
 * action-bar icon; that icon writes the sets and notes into the exercise and finishes the activity
 * with RESULT_OK.
 */
package net.bravatec.fragments.training;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.bravatec.R;
import net.bravatec.activity.AppMakerWebView;
import net.bravatec.activity.BaseActivity;
import net.bravatec.activity.training.ExercisePickerExerciseDetailActivity;
import net.bravatec.adapters.training.TrainingExerciseSetConfiguratorAdapter;
import net.bravatec.apis.training.Exercise;
import net.bravatec.apis.training.TrainingExercise;
import net.bravatec.apis.training.TrainingExerciseSet;
import net.bravatec.constants.UI;
import net.bravatec.fragments.BaseFragment;
import net.bravatec.services.UrlGenerator;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.VideoUrlParser;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.FrameLayout;
import org.holoeverywhere.widget.Toast;

/**
 * Keeps its view references in fields across the lifecycle methods and needs the "exercise"
 * parcelable argument that newInstance stores.
 */
public class ExercisePickerExerciseDetail extends BaseFragment {

    /**
     * Read from the arguments in onCreateView; its sets and notes are overwritten only when the
     * action-bar add icon is clicked.
     */
    private TrainingExercise mTrainingExercise;

    private View mLayout;
    private View mHeader;
    private View mFooter;

    //header widgets
    private ImageView mImage;
    private View mImageProgress;
    private ImageView mPlay;
    private FrameLayout mImageBox;

    private EditText mSetsCount;
    private EditText mSetsValue;
    private EditText mSetsNumber;
    private ImageButton mAddSetButton;
    private LinearLayout mSetsBox;

    // footer widgets
    private LinearLayout mNotesBox;
    private LinearLayout mNotesLabelWrapper;
    private LinearLayout mNotesContentWrapper;
    private TextView mNotesLabel;
    private EditText mNotesContent;
    private ImageView mNotesIcon;

    private LinearLayout mInstructionsBox;
    private LinearLayout mInstructionsLabelWrapper;
    private TextView mInstructionsLabel;
    private TextView mInstructionsContent;
    private ImageView mInstructionIcon;

    private ImageView addTrainingExerciseIcon;

    // sets list
    private DragSortListView mSetsList;
    /**
     * A new ArrayList, so adding, moving or removing sets leaves the exercise's own list alone
     * until the add icon assigns this one. The set objects are shared, though, so sortOrder
     * changes reach them at once.
     */
    private List<TrainingExerciseSet> mSets;
    private TrainingExerciseSetConfiguratorAdapter mAdapter;

    /**
     * The "exercise" key must match the one read back in onCreateView.
     */
    public static ExercisePickerExerciseDetail newInstance(TrainingExercise exercise, String backgroundUrl) {
        ExercisePickerExerciseDetail fragment = new ExercisePickerExerciseDetail();
        Bundle args = new Bundle();
        args.putParcelable("exercise", exercise);
        args.putString("AppMakerBase:backgroundUrl", backgroundUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Header and footer are inflated on their own and later attached to the sets list as its
        // header and footer views, so they scroll with the rows.
        mLayout = inflater.inflate(R.layout.fragment_training_exercise_details_configurator, null);
        mHeader = inflater.inflate(R.layout.fragment_training_exercise_details_configurator_header, null);
        mFooter = inflater.inflate(R.layout.fragment_training_exercise_details_configurator_footer, null);
        mTrainingExercise = getArguments().getParcelable("exercise");

        setBackground(mLayout);
        mImage = (ImageView) mHeader.findViewById(R.id.image);
        mImageProgress = mHeader.findViewById(R.id.progress);
        mPlay = (ImageView) mHeader.findViewById(R.id.play);
        mPlay.setColorFilter(UI.COLORS.getGlobalIcon(), PorterDuff.Mode.MULTIPLY);
        mImageBox = (FrameLayout) mHeader.findViewById(R.id.image_box);
        mNotesBox = (LinearLayout) mFooter.findViewById(R.id.notes_box);
        // Both the notes box and the instructions box contain R.id.title_bar and R.id.title, so
        // these lookups are scoped to each box instead of the whole footer.
        mNotesLabelWrapper = (LinearLayout) mNotesBox.findViewById(R.id.title_bar);
        mNotesLabel = (TextView) mNotesBox.findViewById(R.id.title);
        mNotesContent = (EditText) mFooter.findViewById(R.id.notes_box_content);
        mNotesContentWrapper = (LinearLayout) mFooter.findViewById(R.id.notes_box_content_wrapper);
        mNotesIcon = (ImageView) mFooter.findViewById(R.id.notes_icon);

        mInstructionsBox = (LinearLayout) mFooter.findViewById(R.id.instuctions_box);
        mInstructionsLabelWrapper = (LinearLayout) mInstructionsBox.findViewById(R.id.title_bar);
        mInstructionsLabel = (TextView) mInstructionsBox.findViewById(R.id.title);
        mInstructionsContent = (TextView) mFooter.findViewById(R.id.instuctions_box_content);
        mInstructionIcon = (ImageView) mFooter.findViewById(R.id.instruction_icon);

        mSetsCount = (EditText) mHeader.findViewById(R.id.set_count);
        mSetsValue = (EditText) mHeader.findViewById(R.id.set_value);
        mSetsNumber = (EditText) mHeader.findViewById(R.id.set_set);
        mAddSetButton = (ImageButton) mHeader.findViewById(R.id.add_new_set);
        mSetsBox = (LinearLayout) mHeader.findViewById(R.id.training_exercise_sets_header);
        mSetsList = (DragSortListView) mLayout.findViewById(R.id.training_exercise_sets_list);

        mSetsBox.setBackgroundColor(UI.COLORS.getTableBackground());

        mAddSetButton.setColorFilter(UI.COLORS.getTableIcon(), PorterDuff.Mode.MULTIPLY);
        mAddSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All three fields must be non-empty; if any one is empty the same toast is shown
                // and no set is added.
                if (StringUtils.isEmpty(mSetsCount.getText().toString())) {
                    Toast.makeText(getActivity(), getString(R.string.training_exercise_detail_fill_sets_values), Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(mSetsNumber.getText().toString())) {
                    Toast.makeText(getActivity(), getString(R.string.training_exercise_detail_fill_sets_values), Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(mSetsValue.getText().toString())) {
                    Toast.makeText(getActivity(), getString(R.string.training_exercise_detail_fill_sets_values), Toast.LENGTH_SHORT).show();
                } else {

                    TrainingExerciseSet set = new TrainingExerciseSet();
                    set.setRepetitionCount(mSetsCount.getText().toString());
                    set.setRepetitionSet(mSetsNumber.getText().toString());
                    set.setRepetitionValue(mSetsValue.getText().toString());
                    set.setTrainingExercise(mTrainingExercise);
                    // mSets is only assigned further down in onCreateView, but this listener reads
                    // it on a click, after onCreateView has returned. With three sets ordered 0 to
                    // 2, the new set gets 3 and sorts last, which matches the renumbering in
                    // onDrop and onRemove.
                    set.setSortOrder(mSets.size());

                    mSets.add(set);

                    mAdapter.notifyDataSetChanged();

                    // Clearing the fields and focusing the set field prepares the header for the
                    // next entry.
                    mSetsCount.setText("");
                    mSetsValue.setText("");
                    mSetsNumber.setText("");
                    mSetsNumber.requestFocus();
                }
            }
        });

        int dividerSize = getResources().getDimensionPixelSize(R.dimen.list_divider);
        mSetsList.setDivider(new ColorDrawable(UI.COLORS.getTableBorder()));
        mSetsList.setDividerHeight(dividerSize);

        // Header and footer are added before setAdapter, which ListView requires on older Android
        // versions.
        mSetsList.addHeaderView(mHeader);
        mSetsList.addFooterView(mFooter);

        // A null set list from the exercise becomes an empty list, so the add, drop and remove
        // code can always use mSets.
        if (mTrainingExercise.getSets() != null){
            mSets = new ArrayList<TrainingExerciseSet>(mTrainingExercise.getSets());
        } else {
            mSets = new ArrayList<TrainingExerciseSet>();
        }

        // mSets is handed to the adapter, and every later change to mSets is followed by
        // notifyDataSetChanged.
        mAdapter = new TrainingExerciseSetConfiguratorAdapter(getLayoutInflater(), mSets);

        mSetsList.setAdapter(mAdapter);

        // One controller serves as both float-view manager and touch listener. It reads the public
        // drag and remove fields only at this moment, so changing them after onCreateView does not
        // affect it.
        mController = buildController(mSetsList);
        mSetsList.setFloatViewManager(mController);
        mSetsList.setOnTouchListener(mController);

        mSetsList.setDragEnabled(dragEnabled);

        return mLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the exercise argument is missing, nothing below runs: no title, image, add icon or
        // drop and remove listeners.
        if (mTrainingExercise != null) {

            // With no video URL the play overlay is hidden and the image gets no click handler.
            // Otherwise a tap opens the web view with the YouTube id parsed from the URL and the
            // exercise title.
            if (StringUtils.isEmpty(mTrainingExercise.getExercise().getVideoUrl())) {
                mPlay.setVisibility(View.GONE);
            } else {
                mImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), AppMakerWebView.class);
                        intent.putExtra("YouTubeId", VideoUrlParser.getYouTubeVideoId(mTrainingExercise.getExercise().getVideoUrl()));
                        intent.putExtra("title", mTrainingExercise.getTitle());
                        startActivity(intent);
                    }
                });
            }

            ((BaseActivity) getActivity()).setActionbarTitle(mTrainingExercise.getTitle());
            // The image is requested at the full display width and a fixed height taken from
            // resources.
            int imageHeight = getResources().getDimensionPixelSize(R.dimen.training_exercise_details_image_height);
            int imageWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

            // The image box is hidden only when both the video URL and the image path are empty,
            // yet the image load below is still issued in that case.
            if (StringUtils.isEmpty(mTrainingExercise.getExercise().getVideoUrl()) && StringUtils.isEmpty(mTrainingExercise.getImagePath())) {
                mImageBox.setVisibility(View.GONE);
            } else {
                mImageBox.setVisibility(View.VISIBLE);
            }

            mBitmapCache.loadImage(UrlGenerator.getImageUrl(mCloudinary, mTrainingExercise.getImagePath(), imageWidth, imageHeight, 0), mImage, mImageProgress);

            addAddButton();
            setContentValues();

            mSetsList.setDropListener(onDrop);
            mSetsList.setRemoveListener(onRemove);

            // The hints show the exercise's translated unit for each input field.
            Exercise exercise = mTrainingExercise.getExercise();
            if (exercise != null) {
                mSetsCount.setHint(exercise.getTranslatedRepetitionCountUnit(getResources()));
                mSetsValue.setHint(exercise.getTranslatedRepetitionValueUnit(getResources()));
                mSetsNumber.setHint(exercise.getTranslatedRepetitionSetUnit(getResources()));
            }
        }
    }

    @Override
    public void onDetach() {
        // Removes the icon that addAddButton put on the activity's action bar. The field is still
        // null when onActivityCreated skipped addAddButton because the exercise was missing.
        if (addTrainingExerciseIcon != null) {
            ((BaseActivity) getActivity()).removeMenuItem(addTrainingExerciseIcon);
        }

        super.onDetach();
    }

    /**
     * Builds the tinted action-bar icon that commits the configuration. Its click handler copies
     * mSets and the notes text into the exercise and returns it as the activity result.
     */
    private void addAddButton() {
        ImageView icon = (ImageView) getLayoutInflater().inflate(R.layout.action_bar_item);
        icon.setImageResource(R.drawable.glyphicons_190_circle_plus);
        icon.setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
        icon.setBackgroundColor(UI.COLORS.getNavigationBackground());
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from the activity's starting intent, so the result keeps the extras the
                // caller sent and adds the exercise and the category number.
                Intent intent = new Intent(getActivity().getIntent());

                mTrainingExercise.setSets(mSets);
                mTrainingExercise.setNotes(mNotesContent.getText().toString());

                intent.putExtra("exercise", mTrainingExercise);

                // Assumes the host activity is an ExercisePickerExerciseDetailActivity.
                int categoryPosition = ((ExercisePickerExerciseDetailActivity) getActivity()).mCategoryPosition;
                intent.putExtra("Exercises:categoryNumber", categoryPosition);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        ((BaseActivity) getActivity()).addMenuItem(icon, 2, R.string.add);

        // Kept so onDetach can remove the icon again.
        addTrainingExerciseIcon = icon;
    }

    /**
     * The notes box is always shown, pre-filled with the exercise's notes. The instructions box is
     * shown and styled only when the exercise has non-empty instructions and is hidden otherwise.
     * Every styled area gets the same padding on all four sides.
     */
    private void setContentValues() {
        int padding = getResources().getDimensionPixelSize(R.dimen.fragment_details_content_padding);

        mNotesBox.setVisibility(View.VISIBLE);
        mNotesContent.setText(mTrainingExercise.getNotes());
        mNotesContentWrapper.setBackgroundDrawable(BackgroundUtils.getTableBackground(getResources()));
        mNotesContentWrapper.setPadding(padding, padding, padding, padding);
        mNotesLabel.setTextColor(UI.COLORS.getTableActionLabel());
        mNotesLabelWrapper.setBackgroundDrawable(BackgroundUtils.getTableActionBackground(getResources()));
        mNotesLabelWrapper.setPadding(padding, padding, padding, padding);
        mNotesIcon.setColorFilter(UI.COLORS.getTableActionIcon(), PorterDuff.Mode.MULTIPLY);
        mNotesIcon.setImageResource(R.drawable.glyphicons_030_pencil);

        Exercise exercise = mTrainingExercise.getExercise();

        if (!StringUtils.isEmpty(exercise.getInstructions())) {

            mInstructionsBox.setVisibility(View.VISIBLE);
            mInstructionsContent.setText(exercise.getInstructions());
            mInstructionsContent.setBackgroundDrawable(BackgroundUtils.getTableBackground(getResources()));
            mInstructionsContent.setTextColor(UI.COLORS.getTableText());
            mInstructionsContent.setPadding(padding, padding, padding, padding);
            mInstructionsLabel.setTextColor(UI.COLORS.getTableActionLabel());
            mInstructionsLabelWrapper.setBackgroundDrawable(BackgroundUtils.getTableActionBackground(getResources()));
            mInstructionsLabelWrapper.setPadding(padding, padding, padding, padding);
            mInstructionIcon.setColorFilter(UI.COLORS.getTableActionIcon(), PorterDuff.Mode.MULTIPLY);
            mInstructionIcon.setImageResource(R.drawable.glyphicons_195_circle_info);

        } else {
            mInstructionsBox.setVisibility(View.GONE);
        }
    }

    /**
     * Orders sets by ascending sort order through subtraction; for example, sort orders 1 and 4
     * give -3, so the first set comes first.
     */
    public static class TrainingExcerciseSetComparator implements Comparator<TrainingExerciseSet> {
        @Override
        public int compare(TrainingExerciseSet lhs, TrainingExerciseSet rhs) {
            return lhs.getSortOrder() - rhs.getSortOrder();
        }
    }

    /**
     * Uses the positions as indexes into both the adapter and mSets. For example, with [A0, B1,
     * C2], drop(0, 2) removes A to give [B, C], inserts it at 2 to give [B, C, A], then renumbers
     * to B0, C1, A2.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            // Dropping a row back where it started changes nothing and skips the refresh.
            if (from != to) {
                TrainingExerciseSet item = mAdapter.getItem(from);

                // move the set to its new place, then renumber the sort orders
                mSets.remove(from);
                mSets.add(to, item);

                int order = 0;

                for (TrainingExerciseSet set : mSets) {
                    set.setSortOrder(order++);
                }

                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * For example, with [A0, B1, C2], remove(1) leaves [A, C], renumbered to A0, C1. The
     * renumbering follows list order, so the sort that follows keeps that order.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            mSets.remove(which);

            int order = 0;

            for (TrainingExerciseSet set : mSets) {
                set.setSortOrder(order++);
            }

            Collections.sort(mSets, new TrainingExcerciseSetComparator());
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Defaults: dragging starts on touch-down, and removal happens by clicking a row's remove
     * view. buildController reads these fields when onCreateView calls it.
     */
    public int dragStartMode = DragSortController.ON_DOWN;

    public boolean removeEnabled = true;
    public int removeMode = DragSortController.CLICK_REMOVE;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;
    private DragSortController mController;

    /**
     * Each row's drag handle must have the id R.id.drag_holder, and its remove view must have the
     * id R.id.remove_set. Removal and sorting then reach onRemove and onDrop.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_holder);
        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        controller.setClickRemoveId(R.id.remove_set);

        return controller;
    }

}
