/*
 * Binds a list of Video items to recycled rows showing a thumbnail, a title, a source label chosen
 * from a short type code and an optional length. Every thumbnail is requested from the bitmap
 * cache with the shared corner radius.
 */
package net.bravatec.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import net.bravatec.R;
import net.bravatec.apis.Video;
import net.bravatec.constants.UI;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.cache.BitmapCache;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

public class VideosAdapter extends BaseAdapter {
	private final List<Video> videos;
	private final LayoutInflater inflater;
	private final BitmapCache mBitmapCache;
	/**
	 * Corner radius in pixels, read once from the dimension resource and reused for every image
	 * load.
	 */
	private final int mCornerRadius;


	public VideosAdapter(LayoutInflater inflater, BitmapCache bitmapCache,
			List<Video> videos) {
		this.videos = videos;
		this.inflater = inflater;
		mBitmapCache = bitmapCache;
		mCornerRadius = inflater.getContext().getResources()
				.getDimensionPixelSize(R.dimen.corner_radius);

	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Video video = videos.get(position);

		ViewHolder holder;
		// Lookups, the image box background and the fixed text colors happen only on first
		// inflation; recycled rows take their holder from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_video_item);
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
			holder.type = (TextView) convertView
					.findViewById(R.id.video_type);
			holder.type.setTextColor(UI.COLORS.getCellText());

			holder.length = (TextView) convertView
					.findViewById(R.id.video_length);
			holder.length.setTextColor(UI.COLORS.getCellText());

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position 0 gets getCellOdd, position 1 gets getCellEven, and the colors alternate from
		// there.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(UI.COLORS.getCellOdd());
		} else {
			convertView.setBackgroundColor(UI.COLORS.getCellEven());
		}
			mBitmapCache.loadImage(video.getImageUrl(),
					holder.image, holder.progress, mCornerRadius);
		holder.title.setText(video.getTitle());
		// The codes "fb", "v" and "y" each select a label resource. Any other code sets empty
		// text, so a recycled row does not keep its previous label.
		if(video.getType().equals("fb")){
			holder.type.setText(R.string.video_type_fb);
		}else if(video.getType().equals("v")){
			holder.type.setText(R.string.video_type_vimeo);
		}else if(video.getType().equals("y")){
			holder.type.setText(R.string.video_type_youtube);
		}else{
			holder.type.setText("");
		}
		// A length of exactly "0:00" hides the length view. Any other text, such as "3:25", is
		// inserted into the video_length format string, which is read from resources on each bind.
		if(video.getLength().equals("0:00")){
			holder.length.setVisibility(View.GONE);
		}else{
			holder.length.setVisibility(View.VISIBLE);
			holder.length.setText(String.format(inflater.getContext().getResources().getString(R.string.video_length),video.getLength()));
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		ProgressBar progress;
		TextView title;
		TextView type;
		TextView length;
	}

}
