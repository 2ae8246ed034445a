/*
 * Lists every scheduled entry of a single course, one row each. Every row repeats the course's
 * title and image, and shows that entry's day name, time and location. Rows are reused through a
 * ViewHolder kept in the view tag and alternate background colors by position. The count and items
 * are read live from the course's entry list on each call.
 */
package net.bravatec.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.bravatec.R;
import net.bravatec.apis.Course;
import net.bravatec.apis.CourseEntries;
import net.bravatec.constants.UI;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.cache.BitmapCache;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

public class CourseEntriesAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private BitmapCache mBitmapCache;
	private int cornerRadius;
	private Course course;
	/**
	 * Localized day names from the days array resource, passed to each entry so it can pick its
	 * own day label.
	 */
	private String[] days;	
	
	public CourseEntriesAdapter(LayoutInflater inflater, BitmapCache bitmapCache, Course course)
	{
		this.inflater = inflater;
		this.course = course;
		days = inflater.getContext().getResources().getStringArray(R.array.days);	
		mBitmapCache = bitmapCache;
		cornerRadius = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.corner_radius);
	}
	
	@Override
	public int getCount()
	{
		// Read from the course each time, so the count follows the entry list as it is when the
		// list asks.
		return course.getEntries().size();
	}

	@Override
	public CourseEntries getItem(int position)
	{
		return course.getEntries().get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_course_entries_item);
			holder.day = (TextView) convertView.findViewById(R.id.day);
			holder.day.setTextColor(UI.COLORS.getCellTitle());
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.time.setTextColor(UI.COLORS.getCellSubtitle());
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.title.setTextColor(UI.COLORS.getCellText());
			holder.location = (TextView) convertView.findViewById(R.id.location);
			holder.location.setTextColor(UI.COLORS.getCellText());
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            // The avatar frame background is set once per inflated row; recycled rows keep it.
            convertView.findViewById(R.id.image_box).setBackgroundDrawable(BackgroundUtils.getListAvatarBackground(inflater.getContext().getResources()));			
			convertView.setTag(holder);
		}
		else holder = (ViewHolder) convertView.getTag();
		
		CourseEntries entries = getItem(position);
		
		// Position 0, the first row, gets the odd-row color; position 1 gets the even one.
		if(position%2==0){
			convertView.setBackgroundColor(UI.COLORS.getCellOdd());
		}else{
			convertView.setBackgroundColor(UI.COLORS.getCellEven());
		}
		// The same course image is requested for every row, so the cache is asked for one path
		// repeatedly.
		mBitmapCache.loadImage(course.getImagePath(), holder.image, holder.progress,cornerRadius);
		holder.title.setText(course.getTitle());
		// The entry turns its own day into a label using the day-name array loaded in the
		// constructor.
		holder.day.setText(entries.getDay(days));
		holder.time.setText(entries.getTime());
		holder.location.setText(entries.getLocation());
		
		return convertView;
	}
	
	private static class ViewHolder
	{
		private TextView title;
		private TextView day;
		private TextView time;
		private TextView location;
		private ImageView image;
		private ProgressBar progress;
	}
}
