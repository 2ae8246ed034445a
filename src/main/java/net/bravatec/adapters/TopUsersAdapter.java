/*
 * Binds a list of Profile items to recycled rows showing a profile picture, a name and a points
 * line. The points line is built from a format string read once from resources. Pictures come
 * through the bitmap cache, or a default image is used when there is no URL.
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

public class TopUsersAdapter extends BaseAdapter {
	private final List<Profile> profiles;
	private final LayoutInflater inflater;
	/**
	 * Format string with one slot, which receives each profile's points value.
	 */
	private final String topUsersPoints;
	private final BitmapCache mBitmapCache;
	private final int mCornerRadius;


	public TopUsersAdapter(LayoutInflater inflater, BitmapCache bitmapCache,
			List<Profile> profiles) {
		this.profiles = profiles;
		this.inflater = inflater;
		topUsersPoints = inflater.getContext().getResources()
				.getString(R.string.top_usres_points);
		mBitmapCache = bitmapCache;
		mCornerRadius = inflater.getContext().getResources()
				.getDimensionPixelSize(R.dimen.corner_radius);

	}

	@Override
	public int getCount() {
		return profiles.size();
	}

	@Override
	public Object getItem(int position) {
		return profiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Profile profile = profiles.get(position);

		ViewHolder holder;
		if (convertView == null) {
			// The image box background and the fixed text colors are set only when a row is first
			// inflated.
			convertView = inflater.inflate(R.layout.list_item);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.image);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.progress);
			convertView.findViewById(R.id.image_box)
					.setBackgroundDrawable(
							BackgroundUtils.getListAvatarBackground(
									inflater.getContext().getResources()));
			holder.title = (TextView) convertView
					.findViewById(R.id.title);
			holder.title.setTextColor(UI.COLORS.getCellTitle());
			holder.subtitle = (TextView) convertView
					.findViewById(R.id.subtitle);
			holder.subtitle.setTextColor(UI.COLORS.getCellSubtitle());

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position 0 is treated as the first, "odd" row, so rows alternate starting with
		// getCellOdd.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(UI.COLORS.getCellOdd());
		} else {
			convertView.setBackgroundColor(UI.COLORS.getCellEven());
		}
		// An empty profile URL shows the bundled default image and hides the progress bar.
		// Otherwise loading, including the progress bar, is left to the cache.
		if(StringUtils.isEmpty(profile.getProfileUrl())){
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setImageResource(R.drawable.default_profile_image);
			holder.progress.setVisibility(View.GONE);
		}else{
			mBitmapCache.loadImage(profile.getProfileUrl(),
					holder.image, holder.progress, mCornerRadius);
		}

		holder.title.setText(profile.getName());
		// Empty points hide the subtitle, and other points fill the format string. Both visibility
		// states are set so that recycled rows stay correct.
		if (!StringUtils.isEmpty(profile.getPoints())) {
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText(String.format(topUsersPoints, profile.getPoints()));
		}else{
			holder.subtitle.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		ProgressBar progress;
		TextView title;
		TextView subtitle;
	}

}
