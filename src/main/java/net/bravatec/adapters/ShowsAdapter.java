/*
 * Binds a list of Show items to recycled rows showing an optional image, the name, the start date
 * and time, info text and an in-progress marker. Times arrive as "yyyy-MM-dd HH:mm:ss" text; they
 * are parsed with sdf and shown in the device locale's medium date style and short time style.
 */
package net.bravatec.adapters;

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
import net.bravatec.apis.Show;
import net.bravatec.constants.UI;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

public class ShowsAdapter extends BaseAdapter {
	private final List<Show> shows;
	private final LayoutInflater inflater;
	private final BitmapCache mBitmapCache;
	/**
	 * Corner radius in pixels, read from a dimension resource and passed to the bitmap cache on
	 * each image load.
	 */
	private final int mCornerRadius;
	/**
	 * Parses the incoming time text, while dateFormat and timeFormat render the parsed Date for
	 * display. All three use the default locale as it was at construction.
	 */
	private final SimpleDateFormat sdf;
	private final DateFormat dateFormat;
	private final DateFormat timeFormat;


	public ShowsAdapter(LayoutInflater inflater, BitmapCache bitmapCache,
			List<Show> shows) {
		this.shows = shows;
		this.inflater = inflater;
		mBitmapCache = bitmapCache;
		mCornerRadius = inflater.getContext().getResources()
				.getDimensionPixelSize(R.dimen.corner_radius);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		dateFormat = DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, Locale.getDefault());
		timeFormat = DateFormat.getTimeInstance(java.text.DateFormat.SHORT,  Locale.getDefault());

	}

	@Override
	public int getCount() {
		return shows.size();
	}

	@Override
	public Object getItem(int position) {
		return shows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Show show = shows.get(position);

		ViewHolder holder;
		// Views are looked up, the image box background is set and fixed text colors are applied
		// only when a new row is inflated; recycled rows reuse the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_show_item);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.image);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.progress);
			holder.imageBox = convertView
					.findViewById(R.id.image_box);
			holder.imageBox.setBackgroundDrawable(
					BackgroundUtils.getListAvatarBackground(
							inflater.getContext().getResources()));
			holder.title = (TextView) convertView
					.findViewById(R.id.title);
			holder.title.setTextColor(UI.COLORS.getCellTitle());
			holder.created = (TextView) convertView
					.findViewById(R.id.date);
			holder.created.setTextColor(UI.COLORS.getCellSubtitle());
			holder.description = (TextView) convertView
					.findViewById(R.id.description);
			holder.description.setTextColor(UI.COLORS.getCellText());
			holder.inProgress = convertView.findViewById(R.id.in_progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position 0 counts as the first, "odd" row, so even positions get getCellOdd and odd
		// positions get getCellEven.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(UI.COLORS.getCellOdd());
		} else {
			convertView.setBackgroundColor(UI.COLORS.getCellEven());
		}
		// With no image URL the whole image box is hidden. Otherwise it is made visible again,
		// since a recycled row may have hidden it, and the cache loads the image together with the
		// progress bar.
		if(StringUtils.isEmpty(show.getImageUrl())){
			holder.imageBox.setVisibility(View.GONE);
		}else{
			holder.imageBox.setVisibility(View.VISIBLE);
			mBitmapCache.loadImage(show.getImageUrl(),
					holder.image, holder.progress, mCornerRadius);
		}
		holder.title.setText(show.getName());
		// Time text the pattern cannot parse raises ParseException, and the row then shows the
		// not-available string instead of a date.
		try {
			Date date = sdf.parse(show.getTime());
			// Date and time are joined by one space, with the date first.
			holder.created.setText(dateFormat.format(date)+" "+timeFormat.format(date));
		} catch (ParseException e) {
			holder.created.setText(R.string.not_available);
		}
		
		holder.description.setText(show.getInfo());
		// Both branches set the visibility because the row may be recycled from one in the other
		// state.
		if (show.isInProgress()) {
			holder.inProgress.setVisibility(View.VISIBLE);
		} else {
			holder.inProgress.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		View imageBox;
		ProgressBar progress;
		TextView title;
		TextView created;
		TextView description;
		View inProgress;
	}
}
