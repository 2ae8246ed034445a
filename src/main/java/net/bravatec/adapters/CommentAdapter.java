/*
 * Binds a list of comments to rows showing avatar, author name, creation time and message. getView
 * reuses inflated rows through a ViewHolder kept in the view tag, alternates row colors by
 * position and loads avatars through the shared BitmapCache. It also turns the comment's timestamp
 * string into the device locale's medium date plus short time. The list is kept by reference and
 * read directly for the count and each item.
 */
package net.bravatec.adapters;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.bravatec.R;
import net.bravatec.apis.Comment;
import net.bravatec.constants.UI;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

public class CommentAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<Comment> comments;
    private final int cornerRadius;
    /**
     * Parses the first timestamp form tried in getView; built once and reused for every row.
     */
    private final SimpleDateFormat sdf;
    private final DateFormat dateFormat;
    private final DateFormat timeFormat;
    private final BitmapCache mBitmapCache;

    public CommentAdapter(LayoutInflater inflater, BitmapCache bitmapCache, List<Comment> comments) {
        this.comments = comments;
        this.inflater = inflater;
        this.mBitmapCache = bitmapCache;
        cornerRadius = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.corner_radius);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Output formats use the default locale captured at construction, so every row shows date
        // and time the same way.
        dateFormat = DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, Locale.getDefault());
        timeFormat = DateFormat.getTimeInstance(java.text.DateFormat.SHORT, Locale.getDefault());
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int Position) {
        return comments.get(Position);
    }

    @Override
    public long getItemId(int Position) {
        // Every row reports id 0, so the adapter offers no distinct row ids.
        return 0;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment comment = comments.get(position);
        ViewHolder holder;

        // Text colors and view lookups are done only when a row is first inflated; recycled rows
        // keep them and only get new content below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_comment_item);

            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.comment_item_avatar);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.comment_item_avatar_progress);
            holder.name = (TextView) convertView.findViewById(R.id.comment_item_name);
            holder.name.setTextColor(UI.COLORS.getCellTitle());
            holder.created = (TextView) convertView.findViewById(R.id.comment_item_date);
            holder.created.setTextColor(UI.COLORS.getCellSubtitle());
            holder.comment = (TextView) convertView.findViewById(R.id.comment_item_comment);
            holder.comment.setTextColor(UI.COLORS.getCellText());

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Position 0 is the first visible row, counted as row 1, so even positions take the "odd"
        // cell color, e.g. positions 0, 2, 4 are odd and 1, 3 are even.
        if(position%2==0){
			convertView.setBackgroundColor(UI.COLORS.getCellOdd());
		}else{
			convertView.setBackgroundColor(UI.COLORS.getCellEven());
		}

        // isBlank treats null, empty and whitespace-only strings alike. The default image is shown
        // and the progress bar hidden explicitly, because a recycled row may still show a previous
        // load's spinner or avatar.
        if (StringUtils.isBlank(comment.getProfileImage())) {
            holder.avatar.setImageResource(R.drawable.default_profile_image);
            holder.avatar.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.INVISIBLE);
        } else {
            mBitmapCache.loadImage(comment.getProfileImage(), holder.avatar, holder.progress,cornerRadius);
        }

        holder.name.setText(comment.getName());


        // The two timestamp forms are tried in order; only when both throw ParseException does the
        // row show the "not available" text instead of a date.
        try {
            // try first -> (0) 2012-04-03 10:04:02
            Date date = sdf.parse(comment.getCreated());
            holder.created.setText(dateFormat.format(date) + " " + timeFormat.format(date));
        } catch (ParseException e1) {
            try {
                // then try -> (1) 2012-02-01T21:50:00+02:00
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssZ");
                Date date = dateFormatter.parse(comment.getCreated());
                holder.created.setText(dateFormat.format(date) + " " + timeFormat.format(date));
            } catch (ParseException e2) {
                holder.created.setText(R.string.not_available);
            }
        }

        holder.comment.setText(comment.getMessage());

        return convertView;
    }

    /**
     * Holds the row's child views so getView can skip findViewById on recycled rows.
     */
    private class ViewHolder {
        ImageView avatar;
        ProgressBar progress;
        TextView name, created, comment;
    }

}
