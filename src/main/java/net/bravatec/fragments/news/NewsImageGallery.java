/*
 * Shows one image from a list of URLs, picked by position, as a page of a news gallery. Tapping it
 * opens GalleryActivity with the title, the position and the whole URL list, so the full gallery
 * can start at the same image.
 */
package net.bravatec.fragments.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.GalleryActivity;
import net.bravatec.utils.cache.BitmapCache;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class NewsImageGallery extends Fragment {

    private ImageView mImage;

    private View mProgress;

    private int mPosition;
    /**
     * The whole list is kept, not only the URL shown, because the tap handler passes all of it on.
     */
    private ArrayList<String> mImageUrls;

    /**
     * Position must be a valid index into images, since onCreateView calls get on it; for example,
     * position 2 needs at least three URLs.
     */
    public static NewsImageGallery newInstance(String title, int position, ArrayList<String> images) {
        NewsImageGallery fragmentNewsImageGallery = new NewsImageGallery();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("position", position);
        args.putStringArrayList("imageUrl", images);
        fragmentNewsImageGallery.setArguments(args);
        return fragmentNewsImageGallery;
    }

    public NewsImageGallery() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery_item, null);
        mImage = (ImageView) rootView.findViewById(R.id.image);
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GalleryActivity.class);
                // The title is read from the arguments at tap time rather than kept in a field.
                intent.putExtra("Gallery:Title",getArguments().getString("title"));
                intent.putExtra("Gallery:Position",mPosition);
                intent.putExtra("Gallery:Urls",mImageUrls);
                startActivity(intent);
            }
        });
        mProgress = rootView.findViewById(R.id.image_progress);
        final BitmapCache bitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();
        // Assigned after the listener is set, but before any tap can run it, so the handler always
        // sees these values.
        mPosition = getArguments().getInt("position");

        mImageUrls = getArguments().getStringArrayList("imageUrl");

        // The progress view is handed to the loader together with the image view.
        bitmapCache.loadImage(mImageUrls.get(mPosition), mImage, mProgress);

        return rootView;
    }

}
