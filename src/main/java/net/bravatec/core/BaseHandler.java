/*
 * Handles messages delivered to an activity: it shows an alert for notifications and a toast for
 * connection errors. It then forwards every message, those two included, to the fragment in
 * R.id.fragment_container if that fragment implements MessageListener. Messages that arrive after
 * the activity is gone are dropped.
 */
package net.bravatec.core;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.constants.AppData;
import net.bravatec.interace.MessageListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.Log;

import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Toast;

public class BaseHandler extends Handler {

	private static final String TAG = "BaseHandler";

    /**
     * A weak reference lets the activity be garbage collected while messages are still queued, and
     * get() then returns null.
     */
    protected WeakReference<BaseActivity> activity;

    public BaseHandler(final BaseActivity activity) {
        this.activity = new WeakReference<BaseActivity>(activity);
    }

    @Override
    public void handleMessage(final Message msg) {
    	BaseActivity activity = this.activity.get();
        if (activity != null) {
        	Log.d(TAG, "Receive message: " + msg.what);
            switch(msg.what) {
            // notification received
            case ServiceLayer.MSG_NOTIFICATION:
            	// The notification text arrives as msg.obj and is shown under AppData.TITLE, so
            	// AppData.initData must have run for a title to appear.
            	String notificationMessage = (String) msg.obj;
        		activity.showAlert(AppData.TITLE, notificationMessage);
            	break;
            // internet connection error
            case ServiceLayer.MSG_CONNECTION_ERROR:
            	Toast.makeText(activity, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
            	// A connection error falls through to the empty default, and unknown codes go
            	// straight on to forwarding.
            	default:
        	}
            
            Fragment fragment = (Fragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            
            if (fragment != null) {
            	if (fragment instanceof MessageListener) {
            		MessageListener listener = (MessageListener) fragment;
            		listener.onReceiveMessage(msg.what, msg.obj);
            	} else {
            		Log.d(TAG, "Content fragment doesn't implement MessageListener");
            	}
            } else {
            	Log.d(TAG, "Activity doesn't attach content fragment");
            }
        }
    }
}
