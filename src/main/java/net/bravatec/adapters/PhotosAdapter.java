/*
 * Fills a grid with photo thumbnails. Each cell is inflated once and reused through a holder. The
 * bitmap cache loads the thumbnail url of each position into the cell's image and is also given
 * the cell's progress view.
 */
package net.bravatec.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import net.bravatec.R;
import net.bravatec.apis.Photo;
import net.bravatec.utils.cache.BitmapCache;

import org.holoeverywhere.LayoutInflater;

public class PhotosAdapter extends BaseAdapter {
	private final List<Photo> photos;
	private final LayoutInflater inflater;
	private final BitmapCache mBitmapCache;

	public PhotosAdapter(LayoutInflater inflater, BitmapCache bitmapCache, List<Photo> photos) {
		this.photos = photos;
		this.inflater = inflater;
		mBitmapCache = bitmapCache;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All items share id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_photo_item);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.progress = convertView.findViewById(R.id.progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Loads on every bind, including recycled cells, so each cell shows the thumbnail of its
		// current position rather than an earlier one.
		mBitmapCache.loadImage(photos.get(position).getImageThumbUrl(), holder.image, holder.progress);
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		View progress;
	}
}
