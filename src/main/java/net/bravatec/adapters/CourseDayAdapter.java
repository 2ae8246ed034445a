/*
 * Builds, for one given day, a flat list of course entries that start on that day, sorted by their
 * start time, and binds them to rows with title, time, location and course image. The constructor
 * walks every entry of every course, keeps those for which isStartOfDay(day) is true, and stores
 * display strings plus a minute-of-day sort key in DayCourse items. getView reuses rows through a
 * ViewHolder and reads only from that prepared list, so later changes to the courses are not
 * reflected.
 */
package net.bravatec.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.bravatec.R;
import net.bravatec.apis.Course;
import net.bravatec.apis.CourseEntries;
import net.bravatec.constants.UI;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.cache.BitmapCache;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

public class CourseDayAdapter extends BaseAdapter {

	private List<DayCourse> data;
	private LayoutInflater inflater;
	private BitmapCache mBitmapCache;
	private int cornerRadius;
	
	/**
	 * One row: the owning course plus the index of the matching entry inside that course's entry
	 * list, which callers can use to find the entry again.
	 */
	public class DayCourse
	{
		public Course course;
		public int position;
		String title;
		String time;
		String location;	
		String imageUrl;
		int minuteOfDay;
	}
	
	public CourseDayAdapter(LayoutInflater inflater, BitmapCache bitmapCache, final int day, List<Course> data)
	{		
		this.inflater = inflater;		
		
		this.data = new ArrayList<DayCourse>();
		for(Course course : data)
		{
			for(int i=0;i<course.getEntries().size(); i++)
			{
				CourseEntries entries = course.getEntries().get(i);
				// A course contributes one row per matching entry, so a course with two entries
				// starting on the same day gives two rows.
				if(entries.isStartOfDay(day))
				{
					DayCourse dayCourse = new DayCourse();
					dayCourse.title = course.getTitle();
					dayCourse.time = entries.getTime();
					dayCourse.location = entries.getLocation();
					dayCourse.imageUrl = course.getImagePath();
					dayCourse.course = course;
					dayCourse.position = i;
					Calendar start = Calendar.getInstance();
					start.setTimeInMillis(entries.getTimeInMiliseconds());
					// Start time in the device's default time zone turned into minutes since
					// midnight, e.g. 14:30 gives 14 × 60 + 30 = 870.
					dayCourse.minuteOfDay = start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE);
					this.data.add(dayCourse);
				}
			}
		}
		// Ascending by start minute. Values lie in 0..1439, so the subtraction stays small, and
		// Collections.sort is stable, so entries with equal times keep their course order.
		Collections.sort(this.data, new Comparator<DayCourse>()
		{
			@Override
			public int compare(DayCourse lhs, DayCourse rhs)
			{
				return lhs.minuteOfDay - rhs.minuteOfDay;
			}
		});
		mBitmapCache = bitmapCache;
		cornerRadius = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.corner_radius);
	}
	
	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public DayCourse getItem(int position)
	{
		// Returns the prepared DayCourse, giving callers access to the course and entry index.
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.list_course_day_item);
			holder = new ViewHolder();
			holder.layout =convertView.findViewById(R.id.main_layout);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.title.setTextColor(UI.COLORS.getCellTitle());
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.time.setTextColor(UI.COLORS.getCellSubtitle());
			holder.location = (TextView) convertView.findViewById(R.id.location);
			holder.location.setTextColor(UI.COLORS.getCellText());
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            convertView.findViewById(R.id.image_box).setBackgroundDrawable(BackgroundUtils.getListAvatarBackground(inflater.getContext().getResources()));
			convertView.setTag(holder);
		}
		else holder = (ViewHolder) convertView.getTag();
		
		
		
		// The alternating color goes on the inner main_layout rather than the row root; position 0
		// gets the odd-row color.
		if(position%2==0){
			holder.layout.setBackgroundColor(UI.COLORS.getCellOdd());
		}else{
			holder.layout.setBackgroundColor(UI.COLORS.getCellEven());
		}
		holder.title.setText(data.get(position).title);
		holder.time.setText(data.get(position).time);
		holder.location.setText(data.get(position).location);
		// The course image path is passed to the cache as is, with no empty check before loading.
		mBitmapCache.loadImage(data.get(position).imageUrl, holder.image, holder.progress,cornerRadius);	
		
		
		return convertView;
	}
	
	private static class ViewHolder
	{
		private View layout;
		private TextView title;
		private TextView time;
		private TextView location;
		private ImageView image;
		private ProgressBar progress;
	}
}
