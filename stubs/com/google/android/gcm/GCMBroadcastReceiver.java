// Stands in for the GCM client library's GCMBroadcastReceiver (gcm.jar is not served by any registry):
// hands every GCM intent to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        // Unlike the library, this takes no wake lock.
        context.startService(intent);
    }
}
