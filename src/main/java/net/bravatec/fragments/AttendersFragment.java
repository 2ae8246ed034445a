/*
 * Shows one row of attender avatars for the index range start (inclusive) to end (exclusive) of
 * the attender list, each cell taking equal width with the same margin on every side. onCreate
 * reads the range, margin and list from the arguments; onCreateView inflates one cell per index
 * and keeps its image and progress views in imageHolders; onActivityCreated loads each image
 * through the application's bitmap cache and adds a click that opens the attender's Facebook
 * profile. imageHolders is indexed from zero while attenders is indexed from start, so both
 * methods must walk the same range.
 */
package net.bravatec.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.apis.Attender;
import net.bravatec.utils.ImageHolder;
import net.bravatec.utils.cache.BitmapCache;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ProgressBar;

public class AttendersFragment extends Fragment {

    private int start;
    private int end;
    private int elementMargin;
    private List<Attender> attenders;
    private List<ImageHolder> imageHolders;
    private BitmapCache mBitmapCache;
    private static final String ID = "Attender:id";


    public static AttendersFragment newInstance(final int start,
                                                final int end,
                                                final int elementMargin,
                                                final List<Attender> attenders) {
        final AttendersFragment fragment = new AttendersFragment();
        final Bundle args = new Bundle();
        args.putInt("start", start);
        args.putInt("end", end);
        args.putInt("elementMargin", elementMargin);
        // The cast means callers must pass an ArrayList, and putParcelableArrayList requires
        // Attender to be Parcelable so the list can live in the arguments bundle.
        args.putParcelableArrayList("attenders", (ArrayList<Attender>) attenders);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        start = getArguments().getInt("start");
        end = getArguments().getInt("end");
        elementMargin = getArguments().getInt("elementMargin");
        attenders = getArguments().getParcelableArrayList("attenders");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        imageHolders = new ArrayList<ImageHolder>();
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.tab_fragment, null);
        // The weight sum equals the cell count and each cell has weight 1, so start 3 and end 7
        // give four cells of a quarter width each.
        layout.setWeightSum(end - start);
        for (int i = start; i < end; i++) {
            final View attenderLayout = inflater.inflate(R.layout.attender);
            final ImageHolder holder = new ImageHolder();
            holder.image = (ImageView) attenderLayout.findViewById(R.id.attender_image);
            holder.progress = (ProgressBar) attenderLayout.findViewById(R.id.attender_progress);
            imageHolders.add(holder);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1);
            params.setMargins(elementMargin, elementMargin, elementMargin, elementMargin);
            layout.addView(attenderLayout, params);
        }
        return layout;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();
        // j runs from zero beside i, so with start 3 attender 3 goes into holder 0; end must not
        // exceed the list size.
        for (int i = start,j = 0; i < end; i++, j++) {
            mBitmapCache.loadImage(attenders.get(i).getImagePath(),
                    imageHolders.get(j).image,
                    imageHolders.get(j).progress);

            // Copied into a final local so each listener opens the profile of its own attender,
            // not the last one in the loop.
            final long id = attenders.get(i).getId();
            attenders.get(i).getName();

            imageHolders.get(j).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Facebook app link is tried first; if no activity handles it,
                    // startActivity throws ActivityNotFoundException and the web profile URL is
                    // opened instead.
                    try {
                        final String facebookScheme = "fb://profile/" + id;
                        final Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookScheme));
                        startActivity(facebookIntent);
                    } catch (final ActivityNotFoundException e) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id));
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
