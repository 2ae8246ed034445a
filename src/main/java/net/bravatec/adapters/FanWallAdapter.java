/*
 * Binds a list of Comment objects to fan-wall rows, inflating list_fanwall_item for new rows and
 * reusing recycled rows through a ViewHolder kept in the row's tag. Each bind tints a fresh
 * balloon drawable with alternating cell colours and loads the avatar through the shared
 * BitmapCache, or shows a default image. It rewrites the created string from the fixed server
 * pattern into the device's medium date and short time. Tapping the avatar opens the poster's
 * profile in the Facebook app and falls back to the Facebook web page.
 */
package net.bravatec.adapters;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

public class FanWallAdapter extends BaseAdapter {
    private final List<Comment> comments;
    private final LayoutInflater inflater;
    private final BitmapCache mBitmapCache;
    /**
     * Pixel size of the corner_radius dimension, read once here and passed to every avatar
     * loadImage call.
     */
    private final int mCornerRadius;

    /**
     * Parses created strings in year-month-day hours:minutes:seconds form; SimpleDateFormat is not
     * thread-safe, so it must stay on the thread that calls getView.
     */
    private final SimpleDateFormat sdf;
    private final DateFormat dateFormat;
    private final DateFormat timeFormat;

    public FanWallAdapter(LayoutInflater inflater, BitmapCache bitmapCache, List<Comment> comments) {
        this.comments = comments;
        this.inflater = inflater;
        this.mBitmapCache = bitmapCache;
        mCornerRadius = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.corner_radius);

        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Comment comment = comments.get(position);
        ViewHolder holder;

        // Only a freshly inflated row looks up its children and sets their text colours; a
        // recycled row already carries them in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_fanwall_item);
            holder = new ViewHolder();
            holder.balloon = convertView.findViewById(R.id.balloon);
            holder.avatar = (ImageView) convertView.findViewById(R.id.image);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            convertView.findViewById(R.id.image_box).setBackgroundDrawable(BackgroundUtils.getListAvatarBackground(inflater.getContext().getResources()));

            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.name.setTextColor(UI.COLORS.getCellTitle());
            holder.created = (TextView) convertView.findViewById(R.id.date);
            holder.created.setTextColor(UI.COLORS.getCellSubtitle());
            holder.comment = (TextView) convertView.findViewById(R.id.comment);
            holder.comment.setTextColor(UI.COLORS.getCellText());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // mutate() gives this row its own drawable state, so the colour filter does not spread to
        // other balloons loaded from the same resource.
        Drawable drawable = inflater.getContext().getResources().getDrawable(R.drawable.ballon).mutate();
        // Even positions (0, 2, 4...) get the "odd" colour, so the first row always uses
        // getCellOdd.
        if (position % 2 == 0) {
            drawable.setColorFilter(UI.COLORS.getCellOdd(), PorterDuff.Mode.MULTIPLY);
        } else {
            drawable.setColorFilter(UI.COLORS.getCellEven(), PorterDuff.Mode.MULTIPLY);
        }

        holder.balloon.setBackgroundDrawable(drawable);

        // Blank covers null, empty and whitespace-only paths; no load runs, so the progress
        // indicator is hidden by hand.
        if (StringUtils.isBlank(comment.getProfileImage())) {
            holder.avatar.setImageResource(R.drawable.default_profile_image);
            holder.avatar.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.INVISIBLE);
        } else {
            mBitmapCache.loadImage(comment.getProfileImage(), holder.avatar, holder.progress, mCornerRadius);
        }

        // A new listener is set on every bind, so a recycled avatar opens the profile of the
        // comment now shown, held through the final local.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String scheme = "fb://profile/" + comment.getUserFacebookId();
                    Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
                    inflater.getContext().startActivity(facebook);
                } catch (ActivityNotFoundException e) {
                    Intent site = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + comment.getUserFacebookId()));
                    inflater.getContext().startActivity(site);
                }
            }
        });

        holder.name.setText(comment.getName());
        try {
            // A created value in any other form lands in the catch and shows the not-available
            // string instead.
            Date date = sdf.parse(comment.getCreated());
            holder.created.setText(dateFormat.format(date) + " " + timeFormat.format(date));
        } catch (ParseException e) {
            holder.created.setText(R.string.not_available);
        }
        holder.comment.setText(comment.getMessage());

        return convertView;
    }

    /**
     * Holds the row's child views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        View balloon;
        ImageView avatar;
        ProgressBar progress;
        TextView name;
        TextView created;
        TextView comment;
    }
}
