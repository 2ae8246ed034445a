/*
 * Lists the sets of a training exercise as read-only rows with three texts each: count, set and
 * value. Each number is followed by its unit, which is translated through the set's exercise and
 * the inflater's resources. Rows are reused through a ViewHolder kept in the view tag. The adapter
 * keeps the list it is given and does not copy it.
 */
package net.bravatec.adapters.training;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.bravatec.R;
import net.bravatec.apis.training.TrainingExerciseSet;
import net.bravatec.constants.UI;

import org.holoeverywhere.widget.TextView;

public class TrainingExerciseAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * Stored as passed in, so the row count and contents always come from the caller's own list.
     */
    private List<TrainingExerciseSet> mData;

    public TrainingExerciseAdapter(LayoutInflater inflater, List<TrainingExerciseSet> data) {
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

    /**
     * Always 0, so item ids cannot be used to tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_training_exercise_set, null);
            viewHolder = new ViewHolder();

            viewHolder.repetitionCount = (TextView) convertView.findViewById(R.id.repetition_count);
            viewHolder.repetitionSet = (TextView) convertView.findViewById(R.id.repetition_set);
            viewHolder.repetitionValue = (TextView) convertView.findViewById(R.id.repetition_value);
            viewHolder.listItem = convertView.findViewById(R.id.list_item_element_repetition_sets);

            // These title colours last only until the first bind, where the table text colour
            // below replaces them.
            viewHolder.repetitionCount.setTextColor(UI.COLORS.getCellTitle());
            viewHolder.repetitionSet.setTextColor(UI.COLORS.getCellTitle());
            viewHolder.repetitionValue.setTextColor(UI.COLORS.getCellTitle());

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TrainingExerciseSet exerciseSet = getItem(position);

        // Example: a count of 12 with the unit "reps" shows "12 reps". The unit is looked up
        // through the training exercise and its exercise on every bind, so a set without them
        // would throw a NullPointerException here.
        viewHolder.repetitionCount.setText(exerciseSet.getRepetitionCount() + " " + exerciseSet.getTrainingExercise().getExercise().getTranslatedRepetitionCountUnit(mInflater.getContext().getResources()));
        viewHolder.repetitionSet.setText(exerciseSet.getRepetitionSet() + " " + exerciseSet.getTrainingExercise().getExercise().getTranslatedRepetitionSetUnit(mInflater.getContext().getResources()));
        viewHolder.repetitionValue.setText(exerciseSet.getRepetitionValue() + " " + exerciseSet.getTrainingExercise().getExercise().getTranslatedRepetitionValueUnit(mInflater.getContext().getResources()));

        // Runs on every bind, so this is the colour the texts actually show.
        viewHolder.repetitionCount.setTextColor(UI.COLORS.getTableText());
        viewHolder.repetitionSet.setTextColor(UI.COLORS.getTableText());
        viewHolder.repetitionValue.setTextColor(UI.COLORS.getTableText());

        // Set on every bind, so recycled rows always get the table background.
        viewHolder.listItem.setBackgroundColor(UI.COLORS.getTableBackground());

        return convertView;
    }

    private class ViewHolder {
        TextView repetitionCount;
        TextView repetitionSet;
        TextView repetitionValue;
        View listItem;
    }
}
