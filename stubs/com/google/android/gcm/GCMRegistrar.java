// Stands in for the GCM client library's GCMRegistrar (gcm.jar is not served by any registry and Google's push
// service is a server): register() makes this device's registration id itself and delivers it like the service would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_DEVICE_ID = "deviceId";

    private GCMRegistrar() {
    }

    /**
     * Only the API level is checked; the GCM library also requires the Google Services Framework.
     */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    public static void checkManifest(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String permissionName = packageName + ".permission.C2D_MESSAGE";
        try {
            packageManager.getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
            if (info.receivers != null) {
                // Only a receiver named exactly GCMBroadcastReceiver passes, whatever its
                // permission; the GCM library instead looks for receivers guarded by the GCM send
                // permission.
                for (ActivityInfo receiver : info.receivers) {
                    if (GCMBroadcastReceiver.class.getName().equals(receiver.name)) {
                        return;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permissionName);
        }
        throw new IllegalStateException("No receiver " + GCMBroadcastReceiver.class.getName() + " for package " + packageName);
    }

    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * senderIds go unused here, while the GCM library passes them to the service.
     */
    public static void register(Context context, String... senderIds) {
        String regId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (regId == null || regId.length() == 0) {
            SharedPreferences prefs = getPreferences(context);
            regId = prefs.getString(PROPERTY_DEVICE_ID, null);
            if (regId == null) {
                regId = UUID.randomUUID().toString();
                prefs.edit().putString(PROPERTY_DEVICE_ID, regId).commit();
            }
        }
        setRegistrationId(context, regId);
        Intent intent = new Intent(GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(GCMConstants.EXTRA_REGISTRATION_ID, regId);
        context.sendBroadcast(intent);
    }

    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
