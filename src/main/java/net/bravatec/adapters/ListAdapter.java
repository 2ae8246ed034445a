/*
 * Generic list adapter that shows DataProvider items in list_item rows, with an AdapterType
 * deciding which of title, subtitle and description are made visible. Each text goes through a
 * format string, "%s" by default and replaceable through the three setters. For example,
 * setTitleFormat("Room %s") turns the title "12" into "Room 12". Rows alternate background colours
 * by position. An image is loaded through the shared BitmapCache only when images are enabled and
 * the item has an image path.
 */
package net.bravatec.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import net.bravatec.R;
import net.bravatec.constants.UI;
import net.bravatec.interace.DataProvider;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.widget.TextView;

public class ListAdapter extends BaseAdapter {
    protected LayoutInflater mInflater;
    protected List<DataProvider> mData;
    protected AdapterType mType;
    /**
     * True by default for the four-argument constructor; when false, every row's image box is
     * hidden whatever the item's path.
     */
    protected boolean mImage = true;
    protected final BitmapCache mBitmapCache;
    /**
     * Pixel size of the corner_radius dimension, passed to every loadImage call.
     */
    protected final int mCornerRadius;
    /**
     * Each format takes one argument that is filled with a String, so a specifier such as %d would
     * make String.format throw when the row binds.
     */
    protected String mTitleFormat;
    protected String mSubtitleFormat;
    protected String mDescriptionFormat;

    public ListAdapter(AdapterType type, LayoutInflater inflater, BitmapCache bitmapCache, List<DataProvider> data) {
        mInflater = inflater;
        mData = data;
        mType = type;
        this.mBitmapCache = bitmapCache;

        mCornerRadius = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.corner_radius);
        mTitleFormat = "%s";
        mSubtitleFormat = "%s";
        mDescriptionFormat = "%s";
    }

    /**
     * This adapter displays an image if defined.
     *
     * @param image This parameter determines if the images are to be shown
     */
    public ListAdapter(AdapterType type, boolean image, LayoutInflater inflater, BitmapCache bitmapCache, List<DataProvider> data) {
        this.mImage = image;
        mInflater = inflater;
        mData = data;
        mType = type;
        this.mBitmapCache = bitmapCache;

        mCornerRadius = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.corner_radius);
        mTitleFormat = "%s";
        mSubtitleFormat = "%s";
        mDescriptionFormat = "%s";
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public DataProvider getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null root, so the inflater does not apply the layout params from
            // list_item's root element.
            convertView = mInflater.inflate(R.layout.list_item, null);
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

        // Even positions (0, 2, 4...) use the "odd" colour, so the first row always takes
        // getCellOdd.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(UI.COLORS.getCellOdd());
        } else {
            convertView.setBackgroundColor(UI.COLORS.getCellEven());
        }

        final DataProvider item = getItem(position);
        holder.title.setText(String.format(mTitleFormat, item.getTitle()));

        // mType is fixed for the adapter, so every row shows the same fields. The switch only ever
        // sets VISIBLE; fields it skips keep the visibility the layout gave them.
        switch (mType) {
            //Only the title field is to be shown
            case TITLE:
                break;

            //The title and subtitle fields are to be shown
            case TITLE_AND_SUBTITLE:
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(String.format(mSubtitleFormat, item.getSubTitle()));
                break;

            //The title and text fields are to be shown
            case TITLE_AND_TEXT:
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(String.format(mDescriptionFormat, item.getDescription()));
                break;

            //The title, subtitle and text fields are to be shown
            case TITLE_AND_SUBTITLE_AND_TEXT:
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(String.format(mSubtitleFormat, item.getSubTitle()));
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(String.format(mDescriptionFormat, item.getDescription()));
                break;
        }

        // Subtitle and description text is set on every row whatever the type, so hidden fields
        // still hold their text; both use the same formats as the switch.
        if (holder.subtitle != null)
            holder.subtitle.setText(String.format(mSubtitleFormat, item.getSubTitle()));
        if (holder.description != null)
            holder.description.setText(String.format(mDescriptionFormat, item.getDescription()));

        // A null or empty image path, or images turned off, removes the image box; otherwise the
        // image is loaded with the shared corner radius.
        if (StringUtils.isEmpty(item.getImagePath()) || mImage == false) {
            holder.imageBox.setVisibility(View.GONE);
        } else {
            holder.imageBox.setVisibility(View.VISIBLE);
            mBitmapCache.loadImage(item.getImagePath(), holder.image, holder.progress, mCornerRadius);
        }

        return convertView;
    }

    /**
     * Holds the row's child views in the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView description;
        ImageView image;
        View progress;
        View imageBox;
    }

    /**
     * Takes effect on rows bound afterwards; call notifyDataSetChanged to reformat rows already on
     * screen.
     */
    public void setTitleFormat(String titleFormat) {
        mTitleFormat = titleFormat;
    }

    public void setSubtitleFormat(String subtitleFormat) {
        mSubtitleFormat = subtitleFormat;
    }

    public void setDescriptionFormat(String descriptionFormat) {
        mDescriptionFormat = descriptionFormat;
    }

    /**
     * Chooses which text fields getView makes visible; the title is shown for every value.
     */
    public enum AdapterType {
        TITLE,                                  //Only the title field is to be shown
        TITLE_AND_SUBTITLE,                     //The title and subtitle fields are to be shown
        TITLE_AND_TEXT,                         //The title and text fields are to be shown
        TITLE_AND_SUBTITLE_AND_TEXT,            //The title, subtitle and text fields are to be shown
    }
}
