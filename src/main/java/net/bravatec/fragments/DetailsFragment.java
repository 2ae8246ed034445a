/*
 * Hosts the detail screen for either a location or a show. It reads a type name, the object and a
 * background URL from its arguments. It then adds a matching details fragment and a social bar as
 * child fragments under fixed tags, in one transaction. refreshData forwards each message to both
 * children, found by those tags. requestData sends an API request only for locations. getType
 * reports the parsed type.
 */
package net.bravatec.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.apis.Location;
import net.bravatec.apis.Show;
import net.bravatec.apis.Tab;
import net.bravatec.fragments.location.LocationDetails;
import net.bravatec.fragments.show.ShowDetails;
import net.bravatec.interace.MessageListener;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class DetailsFragment extends Fragment implements OnRefreshListener {

    /**
     * The tags under which onActivityCreated adds the children and refreshData looks them up
     * again.
     */
    private static String FRAGMENT_CONTENT_TAG = "AppMaker:Content";

    private static String FRAGMENT_SOCIALBAR_TAG = "AppMaker:SocialBar";

    private Tab.TabType objectType;

    protected String backgroundUrl;

    /**
     * The object must be a Location or a Show that matches the type name, because
     * onActivityCreated casts it to the class chosen by that type.
     */
    public static DetailsFragment newInstance(String type, Parcelable object, String backgroundUrl) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putParcelable("object", object);
        args.putString("AppMakerBase:backgroundUrl", backgroundUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_details);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String type = getArguments().getString("type");
        backgroundUrl = getArguments().getString("AppMakerBase:backgroundUrl");
        // objectType is set only here. Before onActivityCreated, getType returns null, and
        // requestData would throw NullPointerException when it switches on the null value.
        objectType = Tab.TabType.parseName(type);
        Parcelable object = getArguments().getParcelable("object");
        Fragment details = null;
        SocialBarFragment socialBar = null;
        switch (objectType) {
            case LOCATION:
                Location location = (Location) object;
                details = LocationDetails.newInstance(location, backgroundUrl);
                //socialBar
                socialBar = SocialBarFragment.newInstance(location.getId(), objectType.name().toLowerCase(Locale.getDefault()),
                        location.getName(), location.getAddress(), backgroundUrl);
                break;
            case SHOW:
                Show show = (Show) object;
                details = ShowDetails.newInstance(show);
                socialBar = SocialBarFragment.newInstance(show.getId(), objectType.name().toLowerCase(Locale.getDefault()), "",
                        show.getName(), show.getTime(), backgroundUrl);
                break;
            default:
                break;
        }
        // Both children go in one transaction. commit runs it later, so findFragmentByTag in
        // refreshData finds them only after the transaction has executed.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.content, details, FRAGMENT_CONTENT_TAG);
        transaction.add(R.id.social_bar, socialBar, FRAGMENT_SOCIALBAR_TAG);
        transaction.commit();
    }

    @Override
    public void refreshData(int what, Object data) {
        // The content child must implement MessageListener, or this cast throws
        // ClassCastException.
        MessageListener details = (MessageListener) getChildFragmentManager().findFragmentByTag(FRAGMENT_CONTENT_TAG);
        details.onReceiveMessage(what, data);

        SocialBarFragment socialBar = (SocialBarFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_SOCIALBAR_TAG);
        socialBar.onReceiveMessage(what, data);
    }

    @Override
    public void requestData() {
        // Only LOCATION maps to a request, and it sends MSG_LOCATIONS. SHOW and every other type
        // send nothing.
        switch (objectType) {
            case LOCATION:
                ((BaseActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_LOCATIONS);
                break;
        }
    }

    @Override
    public Tab.TabType getType() {
        return objectType;
    }


}
