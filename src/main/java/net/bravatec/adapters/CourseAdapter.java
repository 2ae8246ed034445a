/*
 * Binds courses to rows built from a shared list-item layout. Inflated rows are reused through a
 * view holder, so view lookups and fixed styling happen once per row view. Each bind sets an
 * alternating background colour and hides an empty description or image. Image loading with
 * rounded corners is handed to the bitmap cache.
 */
package net.bravatec.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import net.bravatec.R;
import net.bravatec.apis.Course;
import net.bravatec.constants.UI;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;

public class CourseAdapter extends BaseAdapter {
	private final List<Course> courses;
	private final LayoutInflater inflater;
	private final BitmapCache mBitmapCache;
	private final int mCornerRadius;

	public CourseAdapter(LayoutInflater inflater, BitmapCache bitmapCache, List<Course> courses) {
		this.courses = courses;
		this.inflater = inflater;
		mBitmapCache = bitmapCache;
		// The corner radius is read once, in pixels, and passed to every image load.
		mCornerRadius = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.corner_radius);
	}

	@Override
	public int getCount() {
		return courses.size();
	}

	@Override
	public Course getItem(int position) {
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows have no distinct ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Text colours and the avatar frame are applied only when a row is inflated. Recycled rows
		// keep them, so these calls do not repeat.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.title.setTextColor(UI.COLORS.getCellTitle());
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.description.setTextColor(UI.COLORS.getCellText());
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.imageBox = convertView.findViewById(R.id.image_box);
			holder.imageBox.setBackgroundDrawable(BackgroundUtils.getListAvatarBackground(inflater.getContext().getResources()));
			holder.progress = convertView.findViewById(R.id.progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position 0 gets the cell-odd colour: positions 0, 2 and 4 use getCellOdd, and 1, 3 and 5
		// use getCellEven. Both branches set a colour, so a recycled row never keeps its old one.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(UI.COLORS.getCellOdd());
		} else {
			convertView.setBackgroundColor(UI.COLORS.getCellEven());
		}

		Course course = getItem(position);
		holder.title.setText(course.getTitle());
		// Visibility is set in both branches on every bind, because a recycled row may still hold
		// the previous course's state.
		if (StringUtils.isEmpty(course.getDescription())) {
			holder.description.setVisibility(View.GONE);
		} else {
			holder.description.setVisibility(View.VISIBLE);
			holder.description.setText(course.getDescription());
		}
		if (StringUtils.isEmpty(course.getImagePath())) {
			holder.imageBox.setVisibility(View.GONE);
		} else {
			holder.imageBox.setVisibility(View.VISIBLE);
			mBitmapCache.loadImage(course.getImagePath(), holder.image, holder.progress, mCornerRadius);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView description;
		ImageView image;
		View progress;
		View imageBox;
	}
}
