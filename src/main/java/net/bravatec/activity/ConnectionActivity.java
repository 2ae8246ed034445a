/*
 * Binds to ServiceLayer while the activity is started and talks to it through Messengers. Requests
 * are queued as jobs and sent whenever a connection exists, and replies come back to the Handler
 * given to setHandler. setHandler must run before onStart, since without it binding is skipped. On
 * connect, a registration message joins the queue and the queue is drained; onStop sends an
 * unregister message and unbinds.
 */
package net.bravatec.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;

import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.Log;

import org.holoeverywhere.app.Activity;

public class ConnectionActivity extends Activity {
	private static final String TAG = "AppMaker:ConnectionActivity";

    /**
     * mService is non-null only while bound; mMessenger wraps the subclass handler and goes out as
     * replyTo on every request.
     */
    private Messenger mService = null;
    private Messenger mMessenger = null;

    /**
     * Holds requests made before binding completes or after a failed send dropped the connection.
     */
    private LinkedBlockingQueue<Job> mQueue = new LinkedBlockingQueue<Job>();

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);

        	// register this client with the service
        	Message msg = Message.obtain(null, ServiceLayer.MSG_REGISTER_CLIENT);
        	msg.replyTo = mMessenger;
        	// Appended at the back, so requests queued before the connection are sent ahead of the
        	// registration.
        	mQueue.add(new Job(msg));
        	
        	sendMessages();
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    protected void sendMessages() {    	
        // Stops when the queue empties or when a failed send has cleared mService. Since emptiness
        // is checked first, take returns without waiting on this single thread.
        while (!mQueue.isEmpty() && mService != null) {
        	Job j = null;
        	try {
        		j = mQueue.take();
        		j.process();
        	} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }    	
    }

    /**
     * Delivers a message straight to this activity's own handler, not to the service.
     */
    protected void sendReturnMessages(int what) {
    	Message msg = null;
        try {
            msg = Message.obtain(null, what);
        
            mMessenger.send(msg);
        } catch (RemoteException e) {
        	Log.e(TAG, e.getLocalizedMessage());
        }
    }
    
    protected void sendReturnMessages(int what, Object object) {
        Message msg = null;
        try {
            msg = Message.obtain(null, what, object);
        
            mMessenger.send(msg);
        } catch (RemoteException e) {
        	Log.e(TAG, e.getLocalizedMessage());
        }
    }

    protected void setHandler(Handler handler) {
    	mMessenger = new Messenger(handler);
    }
    
    private void doBindService() {
    	// Without a handler, only a log line is written and nothing is bound; an existing
    	// connection is never bound twice.
    	if (mMessenger != null) {
    		if (mService == null) {
                Log.d(TAG, "Bind service");
    			bindService(new Intent(this, ServiceLayer.class), mConnection, Context.BIND_AUTO_CREATE);
    		}
    	} else {
    	    Log.d(TAG, "Set handler");
    	}
    }

    private void doUnbindService() {
        if (mService != null) {
            // unregister this client from the service
            Message msg = Message.obtain(null, ServiceLayer.MSG_UNREGISTER_CLIENT);
            msg.replyTo = mMessenger;
            mQueue.add(new Job(msg));
            
        	// The unregister message is sent while mService is still set, before unbinding.
        	sendMessages();
            
        	unbindService(mConnection);
            mService = null;
        }
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	doBindService();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
        doUnbindService();    	
    }
    
	public void sendApiRequest(int what) {
		Message msg = Message.obtain(null, what);			
		msg.replyTo = mMessenger;
		mQueue.add(new Job(msg));

		sendMessages();
	}
	
	public void sendApiRequest(int what, Object object) {
		Message msg = Message.obtain(null, what, object);			
		msg.replyTo = mMessenger;
		mQueue.add(new Job(msg));

		sendMessages();
	}

	private class Job {

		private Message msg;

		public Job(Message msg) {
			this.msg = msg;
		}

		public void process() {

			if (mService != null) {
				try {
	            	Log.i(TAG, "Send in process " + msg.what);

					mService.send(msg);
				} catch (RemoteException e) {
					// the service is gone: keep the job until it is connected again
					mService = null;
					mQueue.add(this);
					Log.e(TAG, e.getLocalizedMessage());
				}
			}
		}
	}
}
