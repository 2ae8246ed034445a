/*
 * Hosts the MemberRegistration form fragment in the fragment container and relays service messages
 * to it. IncomingHandler shows a toast on connection errors and an alert for notifications. After
 * that, every message, handled or not, is passed to the fragment in the container if that fragment
 * implements MessageListener.
 */
package net.bravatec.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.lang.ref.WeakReference;

import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.constants.AppData;
import net.bravatec.fragments.member.MemberRegistration;
import net.bravatec.interace.MessageListener;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.Log;

import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Toast;

public class RegisterAccountActivity extends BaseActivity {

    /**
     * Log tag for the handler's debug output.
     */
    private final static String TAG = RegisterAccountActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // The container view carries the themed background.
        setBackground(findViewById(R.id.fragment_container));

        // Add the form, unless it is restored with the activity
        if (savedInstanceState == null) {
            // Get fragment manager
            FragmentManager fragmentManager = getSupportFragmentManager();

            // Start transaction
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Add fragment
            fragmentTransaction.add(R.id.fragment_container, new MemberRegistration());
            // When the activity is recreated, the fragment manager restores the fragment, so
            // adding it again would stack a second form.
            fragmentTransaction.commit();
        }

        // The handler is bound through a weak reference, so replies arriving after the activity is
        // destroyed are ignored.
        setHandler(new IncomingHandler(this));
    }

    /**
     * Receive android system response
     */
    private static class IncomingHandler extends Handler {
        /**
         * Weak reference, so pending messages don't keep a finished activity in memory.
         */
        WeakReference<RegisterAccountActivity> activity;

        public IncomingHandler(RegisterAccountActivity activity) {
            this.activity = new WeakReference<RegisterAccountActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterAccountActivity activity = this.activity.get();

            if(activity != null) {
                Log.d(TAG, "Receive message: " + msg.what);
                switch (msg.what) {
                    case ServiceLayer.MSG_CONNECTION_ERROR:
                        // Only a short toast; the form itself is still notified below.
                        Toast.makeText(activity, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
                        break;
                    case ServiceLayer.MSG_NOTIFICATION:
                        net.bravatec.apis.Message notificationMessage = (net.bravatec.apis.Message) msg.obj;
                        activity.showAlert(AppData.TITLE, notificationMessage);
                        break;
                }

                // Forwarding runs after the switch for every message code, so the fragment also
                // sees connection errors and notifications.
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                Fragment mContentFragment = (Fragment) fragmentManager.findFragmentById(R.id.fragment_container);
                if (mContentFragment != null){
                    if (mContentFragment instanceof MessageListener) {
                        ((MessageListener)mContentFragment).onReceiveMessage(msg.what, msg.obj);
                    } else {
                        // Messages are silently dropped for fragments without MessageListener;
                        // only this log line records it.
                        Log.d(TAG, "Content fragment doesn't implement MessageListener");
                    }
                } else {
                    Log.d(TAG, "Activity doesn't attach content fragment");
                }
            }
        }
    }
}
