/*
 * Shows one training exercise taken from the fragment arguments: an optional image with video
 * playback, its sets, notes and instructions. onCreateView reads the exercise and builds the sets
 * block. onActivityCreated then fills the remaining content, loads the image and can add an "Add"
 * action bar item that hands the exercise back to the calling activity. It relies on mBitmapCache,
 * mCloudinary and setBackground from BaseFragment. The host must be both a BaseActivity and a
 * DetailsActivity.
 */
package net.bravatec.fragments.training;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

import net.bravatec.R;
import net.bravatec.activity.AppMakerWebView;
import net.bravatec.activity.BaseActivity;
import net.bravatec.activity.DetailsActivity;
import net.bravatec.adapters.training.TrainingExerciseAdapter;
import net.bravatec.apis.training.Exercise;
import net.bravatec.apis.training.TrainingExercise;
import net.bravatec.apis.training.TrainingExerciseSet;
import net.bravatec.constants.UI;
import net.bravatec.fragments.BaseFragment;
import net.bravatec.services.UrlGenerator;
import net.bravatec.utils.AppMakerViewBuilder;
import net.bravatec.utils.VideoUrlParser;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.FrameLayout;

/**
 * Exercise detail fragment
 */
public class ExerciseDetails extends BaseFragment{

    //Views
    private LinearLayout mListView;
    /**
     * Shown only when the exercise has notes.
     */
    private LinearLayout mNotesBox;
    private LinearLayout mInstructionsBox;
    private ImageView mImage;
    private ImageView mPlay;
    /**
     * Hidden when the exercise has neither a video URL nor an image path.
     */
    private FrameLayout mImageBox;
    private View mLayout;
    /**
     * Passed to the image loader together with mImage.
     */
    private View mImageProgress;

    //Adapters
    private TrainingExerciseAdapter mAdapter;

    //Data
    private List<TrainingExerciseSet> mSets;
    /**
     * Read from the arguments in onCreateView. Every later step reads from it.
     */
    private TrainingExercise mExercise;

    public static ExerciseDetails newInstance(TrainingExercise exercise, boolean addButton, String backgroundUrl) {
        ExerciseDetails f = new ExerciseDetails();
        Bundle args = new Bundle();
        args.putParcelable("exercise", exercise);
        args.putBoolean("addButton", addButton);
        // Same background key that ExercisePicker stores its background URL under.
        args.putString("AppMakerBase:backgroundUrl", backgroundUrl);
        f.setArguments(args);
        return  f;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are assumed present, as newInstance always sets them.
        mExercise = getArguments().getParcelable("exercise");
        mLayout = inflater.inflate(R.layout.fragment_training_exercise_details, null);

        mImage = (ImageView) mLayout.findViewById(R.id.image);
        mImageBox = (FrameLayout) mLayout.findViewById(R.id.image_box);
        mImageProgress = mLayout.findViewById(R.id.progress);
        mPlay = (ImageView) mLayout.findViewById(R.id.play);
        // Multiplies the play icon by the theme's global icon colour.
        mPlay.setColorFilter(UI.COLORS.getGlobalIcon(), PorterDuff.Mode.MULTIPLY);

        // A new list holding the exercise's sets, so the adapter and the row loop share one list.
        mSets = new ArrayList<>(mExercise.getSets());
        mAdapter = new TrainingExerciseAdapter(inflater, mSets);

        mListView = (LinearLayout) mLayout.findViewById(R.id.exercise_sets_box);
        // Must follow the mSets assignment, because setLinearLayoutAdapter loops over mSets rather
        // than the adapter's own count.
        setLinearLayoutAdapter(mListView, mAdapter);

        mNotesBox = (LinearLayout) mLayout.findViewById(R.id.notes_box);
        mInstructionsBox = (LinearLayout) mLayout.findViewById(R.id.instuctions_box);

        return mLayout;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setBackground(mLayout);

        // Without a video URL, the play icon is hidden and the image gets no click handler.
        // Otherwise a tap opens AppMakerWebView with the YouTube id parsed from the URL.
        if (StringUtils.isEmpty(mExercise.getExercise().getVideoUrl())) {
            mPlay.setVisibility(View.GONE);
        }else {
            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent videoIntent = new Intent(getActivity(), AppMakerWebView.class);
                    videoIntent.putExtra("YouTubeId", VideoUrlParser.getYouTubeVideoId(mExercise.getExercise().getVideoUrl()));
                    videoIntent.putExtra("title", mExercise.getTitle());
                    startActivity(videoIntent);
                }
            });
        }

        setContentValues();
        ((BaseActivity)getActivity()).setActionbarTitle(mExercise.getTitle());

        // Height comes from a dimension resource and width is the full display width. Both are
        // passed to the image URL generator so the requested image fits the box.
        int height = getResources().getDimensionPixelSize(R.dimen.training_exercise_details_image_height);
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        // The box is shown if either a video or an image exists. The image load below runs in both
        // cases.
        if(StringUtils.isEmpty(mExercise.getExercise().getVideoUrl()) && StringUtils.isEmpty(mExercise.getImagePath()))
            mImageBox.setVisibility(View.GONE);
        else
            mImageBox.setVisibility(View.VISIBLE);

        mBitmapCache.loadImage(UrlGenerator.getImageUrl(mCloudinary, mExercise.getImagePath(), width, height, 0),
                mImage,
                mImageProgress);

        ((DetailsActivity)getActivity()).hideSocialBar();

        // The flag comes from newInstance.
        if (getArguments().getBoolean("addButton"))
            addAddButton();
    }

    /** Add add button to the actionbar.
     */
    private void addAddButton(){
        // When tapped, the item finishes the activity with RESULT_OK.
        TextView add = (TextView) getLayoutInflater().inflate(R.layout.actionbar_text_item, null);
        add.setText("Add");
        add.setTextColor(UI.COLORS.getNavigationLabel());
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies the activity's own launch intent so the caller gets its extras back, plus
                // "exercise" holding the plain Exercise rather than the TrainingExercise.
                Intent intent = new Intent(getActivity().getIntent());
                intent.putExtra("exercise", mExercise.getExercise());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        ((BaseActivity)getActivity()).addMenuItem(add, 2);
    }

    /**
     * Fills a LinearLayout with one adapter view per set instead of a ListView. Every row is built
     * at once with no recycling. The rows sit inside a table item labelled as sets. Existing
     * children are removed first, so calling it again does not stack blocks.
     */
    private void setLinearLayoutAdapter(LinearLayout linearLayout, BaseAdapter adapter){
        linearLayout.removeAllViews();
        LinearLayout ll =new LinearLayout(getSupportActivity());
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.VERTICAL);

        // Half of body_padding on each side, e.g. 16px gives 8px.
        final int padding = getLayoutInflater().getContext().getResources().getDimensionPixelSize(R.dimen.body_padding)/2;
        for(int i = 0; i<mSets.size(); i++){
            // A null convertView makes the adapter build a new view for each row.
            View v = adapter.getView(i, null, linearLayout);
            v.setBackgroundColor(UI.COLORS.getTableBackground());
            v.setPadding(padding, padding, padding, padding);
            ll.addView(v);
        }

        View setsBox = AppMakerViewBuilder.getTableItemWithoutCollapse(getLayoutInflater(), getString(R.string.training_exercise_detail_sets_label), ll, null, 0);
        linearLayout.addView(setsBox);
    }

    /**
     * Each text box is filled only when its text is non-empty and is hidden otherwise.
     */
    private void setContentValues(){
        //Notes
        if (!StringUtils.isEmpty(mExercise.getNotes())){
            mNotesBox.setVisibility(View.VISIBLE);
            View notes = AppMakerViewBuilder.getTableItem(getLayoutInflater(),
                    getString(R.string.training_exercise_detail_notes_label),
                    mExercise.getNotes(),
                    null,
                    R.drawable.glyphicons_030_pencil);
            mNotesBox.addView(notes);
        }else
            mNotesBox.setVisibility(View.GONE);

        //Instructions
        Exercise exercise = mExercise.getExercise();
        if (!StringUtils.isEmpty(exercise.getInstructions())){
            mInstructionsBox.setVisibility(View.VISIBLE);
            View instructions = AppMakerViewBuilder.getTableItem(getLayoutInflater(),
                    getString(R.string.training_exercise_detail_instruction_label),
                    exercise.getInstructions(),
                    null,
                    R.drawable.glyphicons_195_circle_info);
            mInstructionsBox.addView(instructions);
        } else
            mInstructionsBox.setVisibility(View.GONE);

    }

}
