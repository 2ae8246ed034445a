/*
 * Turns proximity broadcasts into ServiceLayer starts. It keeps the broadcast's action on the
 * service intent and puts the location parcel back under the same key.
 */
package net.bravatec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Parcelable;

import net.bravatec.services.ServiceLayer;

/**
 * Receives the proximity alerts registered by LocationModule and forwards entering events to ServiceLayer.
 */
public class LocationReminder extends BroadcastReceiver {

    public static String INTENT_LOCATION = "LocationReminder:Location";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Exit events carry false under this key, and a missing key defaults to false, so both are
        // dropped.
        if (intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)) {
            Intent service = new Intent(context, ServiceLayer.class);
            service.setAction(intent.getAction());
            service.putExtra(INTENT_LOCATION, (Parcelable) intent.getParcelableExtra(INTENT_LOCATION));
            context.startService(service);
        }
    }
}
