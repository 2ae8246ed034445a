/*
 * Lists the sets of a training exercise for editing. Each row shows count, set and value with
 * translated units, plus a remove icon and a drag-handle icon. Rows are inflated once and reused
 * through a ViewHolder kept in the view tag. The list is held by reference, so the rows reflect
 * whatever the caller's list contains. The adapter only tints the two icons and sets no click or
 * drag handling on them.
 */
package net.bravatec.adapters.training;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import net.bravatec.R;
import net.bravatec.apis.training.TrainingExerciseSet;
import net.bravatec.constants.UI;

import org.holoeverywhere.widget.TextView;

public class TrainingExerciseSetConfiguratorAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * Not copied, so the row count and contents come straight from the caller's list.
     */
    private List<TrainingExerciseSet> mData;

    public TrainingExerciseSetConfiguratorAdapter(LayoutInflater inflater, List<TrainingExerciseSet> data) {
        mData = data;
        mInflater = inflater;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public TrainingExerciseSet getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot identify a set.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_training_exercise_set_configurator, null);
            viewHolder = new ViewHolder();

            viewHolder.repetitionCount = (TextView) convertView.findViewById(R.id.repetition_count);
            viewHolder.repetitionSet = (TextView) convertView.findViewById(R.id.repetition_set);
            viewHolder.repetitionValue = (TextView) convertView.findViewById(R.id.repetition_value);
            viewHolder.listItem = convertView.findViewById(R.id.list_item_element_repetition_sets);

            // Icons for removing a set and for dragging it to a new position. Only their tint is
            // set in this class.
            viewHolder.removeSetButton = (ImageView) convertView.findViewById(R.id.remove_set);
            viewHolder.dragHolderButton = (ImageView) convertView.findViewById(R.id.drag_holder);


            viewHolder.repetitionCount.setTextColor(UI.COLORS.getCellTitle());
            viewHolder.repetitionSet.setTextColor(UI.COLORS.getCellTitle());
            viewHolder.repetitionValue.setTextColor(UI.COLORS.getCellTitle());

            // MULTIPLY multiplies each icon pixel by the table icon colour, so white areas take
            // that colour and transparent areas stay transparent.
            viewHolder.removeSetButton.setColorFilter(UI.COLORS.getTableIcon(), PorterDuff.Mode.MULTIPLY);
            viewHolder.dragHolderButton.setColorFilter(UI.COLORS.getTableIcon(), PorterDuff.Mode.MULTIPLY);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TrainingExerciseSet exerciseSet = getItem(position);

        // Example: a count of 3 with the unit "sets" shows "3 sets". The units come from the
        // exercise of the set's training exercise on each bind.
        viewHolder.repetitionCount.setText(exerciseSet.getRepetitionCount() + " " + exerciseSet.getTrainingExercise().getExercise().getTranslatedRepetitionCountUnit(mInflater.getContext().getResources()));
        viewHolder.repetitionSet.setText(exerciseSet.getRepetitionSet() + " " + exerciseSet.getTrainingExercise().getExercise().getTranslatedRepetitionSetUnit(mInflater.getContext().getResources()));
        viewHolder.repetitionValue.setText(exerciseSet.getRepetitionValue() + " " + exerciseSet.getTrainingExercise().getExercise().getTranslatedRepetitionValueUnit(mInflater.getContext().getResources()));

        // Replaces the title colours set at inflation, so the table text colour is what shows.
        viewHolder.repetitionCount.setTextColor(UI.COLORS.getTableText());
        viewHolder.repetitionSet.setTextColor(UI.COLORS.getTableText());
        viewHolder.repetitionValue.setTextColor(UI.COLORS.getTableText());


        viewHolder.listItem.setBackgroundColor(UI.COLORS.getTableBackground());

        // Repeats the tint already applied at inflation, so every bound row ends up with the same
        // icon colour.
        viewHolder.removeSetButton.setColorFilter(UI.COLORS.getTableIcon(), PorterDuff.Mode.MULTIPLY);
        viewHolder.dragHolderButton.setColorFilter(UI.COLORS.getTableIcon(), PorterDuff.Mode.MULTIPLY);

        return convertView;
    }

    private class ViewHolder {
        TextView repetitionCount;
        TextView repetitionSet;
        TextView repetitionValue;
        View listItem;

        ImageView removeSetButton;
        ImageView dragHolderButton;
    }
}
