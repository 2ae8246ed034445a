/*
 * Bridges Google Cloud Messaging callbacks to ServiceLayer. A new registration id and each
 * incoming push are packed into intents with ServiceLayer actions and handed over as service
 * starts. Unregistration and errors are only logged.
 */
package net.bravatec;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import net.bravatec.apis.Message;
import net.bravatec.constants.AppData;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.Log;

/**
 * GCM callbacks: passes the registration id and incoming push messages on to ServiceLayer.
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    /**
     * The sender id passed to the base class selects which GCM project's messages this service
     * receives.
     */
    public GCMIntentService() {
        super(AppData.GCM_PROJECT_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // The registration id goes to ServiceLayer under INTENT_ID, so the service, not this
        // callback, decides what to do with it.
        Intent intent = new Intent(context, ServiceLayer.class);
        intent.setAction(ServiceLayer.ACTION_GCM_REGISTRATION);
        intent.putExtra(ServiceLayer.INTENT_ID, registrationId);
        context.startService(intent);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Unregistered: " + registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent message) {
        // A push is rebuilt from three string extras, and any extra the payload lacks arrives as
        // null in the Message.
        Message push = new Message(message.getStringExtra("message"), message.getStringExtra("object_type"),
                message.getStringExtra("object_id"));
        Intent intent = new Intent(context, ServiceLayer.class);
        intent.setAction(ServiceLayer.ACTION_GCM_NOTIFICATION);
        intent.putExtra(ServiceLayer.INTENT_MESSAGE, push);
        context.startService(intent);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.e(TAG, "GCM error: " + errorId);
    }
}
