/*
 * Binds community profiles to rows with avatar, name, location and employer. getView reuses rows
 * via a ViewHolder stored as the view tag and alternates background colors by position. Avatars
 * come from BitmapCache unless the URL is null or empty. Location and employer are shown as
 * "prefix: value" using labels read from resources once in the constructor, or cleared when the
 * value is blank.
 */
package net.bravatec.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import net.bravatec.R;
import net.bravatec.apis.Profile;
import net.bravatec.constants.UI;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.cache.BitmapCache;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

public class CommunityAdapter extends BaseAdapter {

	private final List<Profile> profiles;
	private final LayoutInflater inflater;
	private final BitmapCache mBitmapCache;
	/**
	 * Resource labels fetched once so each bind only concatenates strings.
	 */
	private final String locationPrefix;
	private final String employerPrefix;
	private final int mCornerRadius;
	
	public CommunityAdapter(LayoutInflater inflater, BitmapCache bitmapCache, List<Profile> profiles)
	{
		this.profiles = profiles;
		this.inflater = inflater;		
		this.locationPrefix = inflater.getContext().getResources().getString(R.string.global_location);
		this.employerPrefix = inflater.getContext().getResources().getString(R.string.tab_account_employer);
		mBitmapCache = bitmapCache;
		mCornerRadius = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.corner_radius);
	}	
	
	@Override
	public int getCount()
	{
		return profiles.size();
	}

	@Override
	public Object getItem(int Position)
	{
		return profiles.get(Position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {			
		Profile profile = profiles.get(position);

		ViewHolder holder;
		
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.list_item_community);
			
			holder = new ViewHolder();
                        holder.image = (ImageView)convertView.findViewById(R.id.image);
                        holder.progress = (ProgressBar)convertView.findViewById(R.id.progress);
			// The avatar frame background is set only on inflation; recycled rows keep it.
			convertView.findViewById(R.id.image_box).setBackgroundDrawable(BackgroundUtils.getListAvatarBackground(inflater.getContext().getResources()));
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.title.setTextColor(UI.COLORS.getCellTitle());
			holder.location = (TextView)convertView.findViewById(R.id.location);
			holder.location.setTextColor(UI.COLORS.getCellSubtitle());
			holder.employer = (TextView)convertView.findViewById(R.id.employer);
			holder.employer.setTextColor(UI.COLORS.getCellSubtitle());
			
			// Both lines stay visible for the row's lifetime; blank values are handled later by
			// setting empty text rather than hiding the view.
			holder.location.setVisibility(View.VISIBLE);
			holder.employer.setVisibility(View.VISIBLE);
			convertView.setTag(holder);			
		}
		else holder = (ViewHolder) convertView.getTag();
		
		// Even positions (the 1st, 3rd, … row) get the odd-row color; odd positions get the
		// even-row color.
		if(position%2==0){
			convertView.setBackgroundColor(UI.COLORS.getCellOdd());
		}else{
			convertView.setBackgroundColor(UI.COLORS.getCellEven());
		}

		//IMAGE
		if(StringUtils.isEmpty(profile.getProfileUrl())){
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setImageResource(R.drawable.default_profile_image);
                        holder.progress.setVisibility(View.GONE);            
		}
		else
		{
                    mBitmapCache.loadImage(profile.getProfileUrl(), holder.image, holder.progress,mCornerRadius);
		}
		
		//TITLE
		holder.title.setText(profile.getName());

        //Location
        //Make it look nice.
        if (StringUtils.isWhitespace(profile.getLocation()) || StringUtils.isEmpty(profile.getLocation())){
            // Text is cleared explicitly so a recycled row does not keep the previous profile's
            // location; the employer line below does the same.
            holder.location.setText("");
        } else {
            holder.location.setText(locationPrefix +": "+ profile.getLocation());
        }
        //Employer
        if (StringUtils.isWhitespace(profile.getEmployer()) || StringUtils.isEmpty(profile.getEmployer())){
            holder.employer.setText("");
        } else {
            holder.employer.setText(employerPrefix +": "+ profile.getEmployer());
        }
		
		return convertView;
	}
	
	private class ViewHolder
	{
		ImageView image;
                ProgressBar progress;
		TextView title, location, employer;
	}	
}
