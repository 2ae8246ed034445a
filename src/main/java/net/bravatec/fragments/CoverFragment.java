/*
 * Shows one image with a title caption below it. The URL and title come from saved state if there
 * is any, otherwise from the arguments. The image is loaded through the application's bitmap
 * cache, which is given the image view and its progress bar. onCreateView fills the holder and url
 * before onActivityCreated starts the load.
 */
package net.bravatec.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.constants.UI;
import net.bravatec.utils.ImageHolder;
import net.bravatec.utils.cache.BitmapCache;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

public class CoverFragment extends Fragment {

    private ImageHolder holder;

    private static final String EXTRA_URL = "Cover:ImageUrl";
    private static final String EXTRA_TITLE = "Cover:Title";
    private String url;
    private String title;

    public static CoverFragment newInstance(String url, String title) {
        CoverFragment fragment = new CoverFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_URL, url);
        args.putString(EXTRA_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Saved state wins over the arguments. Both are written under the same keys, so either
        // source gives the same values.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(EXTRA_URL);
            title = savedInstanceState.getString(EXTRA_TITLE);
        } else if (getArguments() != null) {
            url = getArguments().getString(EXTRA_URL);
            title = getArguments().getString(EXTRA_TITLE);
        }
        holder = new ImageHolder();
        View layout = inflater.inflate(R.layout.fragment_music_cover);
        holder.image = (ImageView) layout.findViewById(R.id.image);
        holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        holder.progress = (ProgressBar) layout.findViewById(R.id.image_progress);
        // This local variable shadows the title field, so the field is reached as this.title.
        TextView title = (TextView) layout.findViewById(R.id.title);
        title.setText(this.title);
        title.setTextColor(UI.COLORS.getCellTitle());
        title.setBackgroundColor(UI.COLORS.getCellEven());
        return layout;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BitmapCache bitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();
        // Relies on onCreateView having run first, because it fills holder and url.
        bitmapCache.loadImage(url, holder.image, holder.progress);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_TITLE, title);
        outState.putString(EXTRA_URL, url);
    }
}
