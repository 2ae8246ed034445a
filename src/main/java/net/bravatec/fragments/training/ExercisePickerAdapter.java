/*
 * Binds exercise rows for the exercise picker screen and opens a detail screen when a row is
 * tapped. The constructor keeps the hosting ExercisePickerActivity, the background URL and the
 * Cloudinary client. It also reads the corner radius and a square image size, both in pixels, from
 * dimension resources. getView reuses row views through a ViewHolder stored in each row's tag and
 * fills the text with the inherited format strings. It loads a thumbnail through the bitmap cache
 * and attaches a click listener that wraps the row's Exercise in a TrainingExercise and starts
 * ExercisePickerExerciseDetailActivity for a result.
 */
package net.bravatec.fragments.training;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cloudinary.Cloudinary;

import java.util.List;

import net.bravatec.R;
import net.bravatec.activity.training.ExercisePickerActivity;
import net.bravatec.activity.training.ExercisePickerExerciseDetailActivity;
import net.bravatec.adapters.ListAdapter;
import net.bravatec.apis.training.Exercise;
import net.bravatec.apis.training.TrainingExercise;
import net.bravatec.constants.UI;
import net.bravatec.interace.DataProvider;
import net.bravatec.services.UrlGenerator;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.widget.TextView;

/**
 * The click handler casts each tapped item to Exercise, so every entry in the data list must be an
 * Exercise or the tap throws ClassCastException; the DataProvider view is only used for text and
 * the image path.
 */
public class ExercisePickerAdapter extends ListAdapter {
    private ExercisePickerActivity mContext;
    private String mBackgroundUrl;
    private FragmentManager mFragmentManager;
    private Cloudinary mCloudinary;
    private int mCornerRadius;
    private int mImageSize;

    public ExercisePickerAdapter(ExercisePickerActivity context, AdapterType type, LayoutInflater inflater, BitmapCache bitmapCache, List<DataProvider> data, String backgroundUrl, FragmentManager fragmentManager, Cloudinary cloudinary) {
        super(type, inflater, bitmapCache, data);
        this.mContext = context;
        this.mBackgroundUrl = backgroundUrl;
        this.mFragmentManager = fragmentManager;
        this.mCloudinary = cloudinary;
        // Both sizes are resolved once here, so every row requests its image with the same square
        // size and the same rounding.
        mCornerRadius = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.corner_radius);
        mImageSize = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.list_image_size);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated, and its child views are looked up and coloured, only once; a
        // recycled row reuses the ViewHolder from its tag and skips findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_exercise_item, null);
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

        // Rows alternate colours by index: position 0 gets getCellOdd, position 1 gets getCellEven
        // and position 2 gets getCellOdd again, so the first row counts as odd.
        if (position % 2 == 0)
            convertView.setBackgroundColor(UI.COLORS.getCellOdd());
        else
            convertView.setBackgroundColor(UI.COLORS.getCellEven());

        DataProvider item = getItem(position);

        holder.title.setText(String.format(mTitleFormat, item.getTitle()));
        // The switch only makes subtitle and description visible for the matching adapter type and
        // never hides them, so a recycled row keeps its earlier visibility.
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

        // Subtitle and description text is written on every bind, whatever the adapter type, as
        // long as the layout contains those views.
        if (holder.subtitle != null)
            holder.subtitle.setText(String.format(mSubtitleFormat, item.getSubTitle()));
        if (holder.description != null)
            holder.description.setText(String.format(mDescriptionFormat, item.getDescription()));

        // The thumbnail shows only when the item has a non-empty image path and the inherited
        // mImage flag is on. The URL asks for an mImageSize by mImageSize image rounded by
        // mCornerRadius, and the progress view is handed to the cache along with the image.
        if (!StringUtils.isEmpty(item.getImagePath()) && mImage) {
            holder.imageBox.setVisibility(View.VISIBLE);
            mBitmapCache.loadImage(
                    UrlGenerator.getImageUrl(mCloudinary, item.getImagePath(), mImageSize, mImageSize, mCornerRadius),
                    holder.image,
                    holder.progress, mCornerRadius);
        } else {
            holder.imageBox.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind, so a recycled row opens the exercise at the
        // position it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Exercise exercise = (Exercise) mData.get(position);
                TrainingExercise trainingExercise = new TrainingExercise();
                trainingExercise.setExercise(exercise);

                Intent intent = new Intent(mContext, ExercisePickerExerciseDetailActivity.class);
                // The detail activity must read these same string keys. mCategoryPosition is read
                // from the activity when the row is tapped, not when the row was bound.
                intent.putExtra("ExercisePickerExerciseDetailActivity:ExerciseDetail", trainingExercise);
                intent.putExtra("AppMakerBase:backgroundUrl", mBackgroundUrl);
                intent.putExtra("Exercises:categoryNumber", mContext.mCategoryPosition);
                // The outcome comes back to ExercisePickerActivity under the EXERCISE_DETAILS
                // request code.
                mContext.startActivityForResult(intent, ExercisePickerActivity.EXERCISE_DETAILS);
            }
        });
        return convertView;
    }

    /**
     * Holds one row's child views; image, imageBox and progress are passed to the bitmap cache
     * together.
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
