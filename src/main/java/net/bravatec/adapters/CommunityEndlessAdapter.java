/*
 * Wraps a CommunityAdapter in a MyEndlessAdapter so the community list loads more pages as the
 * user scrolls. When more data is needed, cacheInBackground sends a community request through the
 * activity, using the number of profiles already held as the offset and searchQuery as the filter.
 * The inherited appending flag stops a second request while one is set. setThereIsNoMoreData
 * clears keepOnAppending to stop further loading.
 */
package net.bravatec.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import java.util.List;

import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.apis.Profile;
import net.bravatec.services.ServiceLayer;
import net.bravatec.services.request.CommunityRequest;
import net.bravatec.utils.cache.BitmapCache;
import net.bravatec.widgets.common.MyEndlessAdapter;

import org.holoeverywhere.LayoutInflater;

public class CommunityEndlessAdapter extends MyEndlessAdapter {

    /**
     * Full turn about the view's center, lasting 600 ms and restarting forever, as configured in
     * the constructor.
     */
    private RotateAnimation rotate = null;
    private View pendingView = null;
    private BaseActivity activity;
    
    /**
     * Filter text sent with every page request; it starts as an empty string and callers set it
     * directly.
     */
    public String searchQuery="";

    public CommunityEndlessAdapter(BaseActivity activity, LayoutInflater inflater, BitmapCache bitmapCache, List<Profile> profiles) {
        super(new CommunityAdapter(inflater, bitmapCache, profiles));

        rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotate.setDuration(600);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);

        this.activity = activity;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {        
            return super.getView(position, convertView, parent);
    }

    @Override
    protected View getPendingView(ViewGroup parent) {
        // Row shown at the end of the list while the next page is pending.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pending, null);
    }

    @Override
    protected boolean cacheInBackground() {
        // Only the first call while appending is false sends a request. With 20 profiles already
        // in the wrapped adapter, the request asks for offset 20.
        if(!appending){
            appending = true;
            CommunityRequest request = new CommunityRequest();
            request.setOffset(getWrappedAdapter().getCount());
            request.setFilter(searchQuery);
            // community list request
            activity.sendApiRequest(ServiceLayer.MSG_COMMUNITY, request);
        }
        // Returns true whether or not a request was sent on this call.
        return true;
    }

    public void setThereIsNoMoreData(){
        keepOnAppending.set(false);
    }

}
