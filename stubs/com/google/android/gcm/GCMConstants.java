// Stands in for the GCM client library's GCMConstants (gcm.jar is not served by any registry): intent actions,
// extras and permission names of Google's push service, shared by GCMRegistrar, GCMBroadcastReceiver and GCMBaseIntentService.
package com.google.android.gcm;

public final class GCMConstants {
    public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";
    public static final String PERMISSION_GCM_INTENTS = "com.google.android.c2dm.permission.SEND";

    private GCMConstants() {
    }
}
