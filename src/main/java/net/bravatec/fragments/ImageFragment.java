/*
 * Shows one image inside a fragment, either as a fixed ImageView or as a pinch-zoom
 * ImageViewTouch, and loads it through the application-wide BitmapCache. The two factory methods
 * store either a bare url or a Homescreen item in the arguments. onCreateView reads them back and
 * picks a layout. onActivityCreated adds a click handler for Homescreen items, takes the url from
 * the item, gets the cache and calls onRefresh to start loading. onStop cancels the pending load
 * for the same url and view, and canScroll tells the CustomViewPager whether a zoomed image can
 * still pan.
 */
package net.bravatec.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.Locale;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.activity.AppMakerWebView;
import net.bravatec.activity.DetailsActivity;
import net.bravatec.activity.MusicTrackDetailsActivity;
import net.bravatec.activity.NewsDetailsActivity;
import net.bravatec.activity.PhotoZoomActivity;
import net.bravatec.activity.VideoDetailsActivity;
import net.bravatec.apis.Homescreen;
import net.bravatec.apis.Link;
import net.bravatec.apis.News;
import net.bravatec.apis.Photo;
import net.bravatec.apis.Show;
import net.bravatec.apis.Tab;
import net.bravatec.apis.Track;
import net.bravatec.apis.Video;
import net.bravatec.utils.CustomViewPager;
import net.bravatec.utils.Log;
import net.bravatec.utils.cache.BitmapCache;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ProgressBar;

public class ImageFragment extends Fragment implements CustomViewPager.CanScrollListener {

    /**
     * Obtained from the application in onActivityCreated and null before that, so onRefresh and
     * onStop both depend on that step having run.
     */
    private BitmapCache mBitmapCache;
    /**
     * Set from the "url" argument, then overwritten by data.getUrl() whenever a Homescreen item
     * was supplied.
     */
    private String url;
    private ImageView.ScaleType scaleType;
    private Homescreen data;
    private View progress;
    private String align;
    private ImageView image;
    private boolean pinchToZoom;
    String imageTransformation;

    /**
     * The scaleType is stored as its ordinal and mapped back through values() in onCreateView. A
     * null scaleType throws here.
     */
    public static ImageFragment newInstance(String url, ImageView.ScaleType
            scaleType, boolean pinchToZoom) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("pinchToZoom", pinchToZoom);
        args.putInt("scaleType", scaleType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No "url" key is written here; the url is taken from the Homescreen item in onActivityCreated
     * and onRefresh.
     */
    public static ImageFragment newInstance(Homescreen data, ImageView.ScaleType scaleType,
                                            String align, boolean pinchToZoom) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", data);
        args.putInt("scaleType", scaleType.ordinal());
        args.putBoolean("pinchToZoom", pinchToZoom);
        args.putString("align", align);
        fragment.setArguments(args);
        return fragment;
    }

    public ImageFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read again on every view creation. Without arguments, pinchToZoom
        // stays false and scaleType stays null.
        if (getArguments() != null) {
            url = getArguments().getString("url");
            // Reverses the ordinal written by newInstance. The index is only valid for the same
            // enum order that wrote it.
            scaleType = ImageView.ScaleType.values()[getArguments().getInt("scaleType")];
            data = getArguments().getParcelable("data");
            align = getArguments().getString("align");
            pinchToZoom = getArguments().getBoolean("pinchToZoom");
        }

        View layout;
        if (pinchToZoom) {
            layout = inflater.inflate(R.layout.fragment_image_zoom);
        } else {
            layout = inflater.inflate(R.layout.fragment_homescreen_fit);
        }
        image = (ImageView) layout.findViewById(R.id.image);

        // The class of the inflated view decides this branch, not the flag. A touch view is
        // limited to 1x to 1.5x zoom and starts fitted to the screen. Any other ImageView gets the
        // requested scaleType.
        if (image instanceof ImageViewTouch) {
            ImageViewTouch image = (ImageViewTouch) this.image;
            // Scaling and double tap follow the flag, so a touch view with pinchToZoom false would
            // stay fixed.
            image.setScaleEnabled(pinchToZoom);
            image.setDoubleTapEnabled(pinchToZoom);
            image.setMinScale(1f);
            image.setMaxScale(1.5f);
            image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        } else {
            this.image.setScaleType(scaleType);
        }

        // Only for non-zoom mode. "top" becomes "north" and "center" stays "center". Any other
        // non-null value, such as "bottom", becomes "south".
        if (!pinchToZoom && align != null) {
            if (align.equals("top")) {
                align = "north";
            } else if (align.equals("center")) {
                align = "center";
            } else {
                align = "south";
            }
        }
        // Kept as a plain View, because it is only handed to loadImage to show while loading.
        progress = (ProgressBar) layout.findViewById(R.id.image_progress);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only Homescreen items get a click target; fragments built from a bare url do not react
        // to taps.
        if (data != null) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each case casts data.getData() to the class for its type, so a payload that
                    // does not match throws ClassCastException. Types without a case do nothing on
                    // tap.
                    Tab.TabType type = Tab.TabType.parseName(data.getType());
                    switch (type) {
                        case LINK:
                            Link linkData = (Link) data.getData();
                            // "internal" links open in the in-app web view with a title and url.
                            // Any other link type goes to ACTION_VIEW for the system to resolve.
                            if (linkData.getType().equals("internal")) {
                                Intent webContent = new Intent(getActivity(), AppMakerWebView.class);
                                webContent.putExtra("title", linkData.getName());
                                webContent.putExtra("url", linkData.getUrl());
                                startActivity(webContent);
                            } else {
                                Intent intentLink = new Intent(Intent.ACTION_VIEW);
                                intentLink.setData(Uri.parse(linkData.getUrl()));
                                startActivity(intentLink);
                            }
                            break;
                        case SHOW:
                            Intent showIntent = new Intent(getActivity(), DetailsActivity.class);

                            showIntent.putExtra(DetailsActivity.INTENT_DETAILS_TITLE, ((Show) data.getData()).getName());
                            // The type extra is the lowercase enum name, for example "show".
                            showIntent.putExtra(DetailsActivity.INTENT_DETAILS_TYPE, Tab.TabType.SHOW.name().toLowerCase(Locale.getDefault()));
                            showIntent.putExtra(DetailsActivity.INTENT_DETAILS_OBJECT, (Show)data.getData());
							startActivity(showIntent);
                            break;
                        case IMAGE:
                            // The zoom activity takes a photo list plus a start index, so the
                            // single photo is wrapped in a one-element list at position 0.
                            Intent imageIntent = new Intent(getActivity(), PhotoZoomActivity.class);
                            imageIntent.putExtra("title", ""); // TODO -> Title
                            imageIntent.putExtra("position", 0);
                            ArrayList<Parcelable> list = new ArrayList<Parcelable>();
                            list.add((Photo) data.getData());
                            imageIntent.putParcelableArrayListExtra("Photos", list);
                            startActivity(imageIntent);
                            break;
                        case NEWS:
                            News newsData = (News) data.getData();
                            Intent newsIntent = new Intent(getActivity(), NewsDetailsActivity.class);
                            newsIntent.putExtra("News", newsData);
                            startActivity(newsIntent);
                            break;
                        case VIDEO:
                            Intent videoIntent = new Intent(getActivity(), VideoDetailsActivity.class);
                            videoIntent.putExtra("Video", (Video) data.getData());
                            startActivity(videoIntent);
                            break;
                        case TRACK:
                            Track trackData = (Track) data.getData();
                            Intent intent = new Intent(getActivity(), MusicTrackDetailsActivity.class);
                            intent.putExtra("Track", trackData);
                            startActivity(intent);
                            break;
                    }
                }
            });
            // The item's url replaces whatever the arguments held, before the first load.
            url = data.getUrl();
        }
        mBitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();
        // Loading starts here rather than in onCreateView, because the cache comes from the
        // activity's application.
        onRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels by the url and view pair, so a load still in flight does not deliver its bitmap
        // to this stopped view.
        mBitmapCache.cancelPotentialWork(url, image);
    }

    /**
     * Loads only when an activity is attached and url is non-null, and logs otherwise. Both
     * loading branches end in the same loadImage call. The non-zoom CENTER_CROP path also
     * refreshes url from the Homescreen item first.
     */
    public void onRefresh() {
        if (getActivity() != null) {
            if (url != null && !pinchToZoom) {
                if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    if (data != null) {
                        url = data.getUrl();
                    }
                }
                mBitmapCache.loadImage(url, image, progress);
            } else if (url != null) {
                mBitmapCache.loadImage(url, image, progress);
            } else {
                Log.d("AppMaker", "Url is null");
            }
        } else {
            Log.d("AppMaker", "Activity is null");
        }
    }

    /**
     * Returns true only when the touch view can pan in either direction (1 or -1), which lets the
     * pager leave the gesture to the image. A plain ImageView always returns false.
     */
    @Override
    public boolean canScroll() {
        if (image instanceof ImageViewTouch) {
            ImageViewTouch imageViewTouch = (ImageViewTouch) image;
            if (imageViewTouch.canScroll(1) || imageViewTouch.canScroll(-1)) {
                return true;
            }
        }
        return false;
    }
}
