/*
 * Builds status-bar notifications that open SplashScreen: one for a push message, which carries
 * the message, and one for a location reminder, started like the launcher. Both go through show,
 * which wraps the intent in a PendingIntent, creates the channel on Android O and later, and posts
 * under a fixed id per kind.
 */
package net.bravatec.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.bravatec.R;
import net.bravatec.activity.SplashScreen;
import net.bravatec.apis.Message;
import net.bravatec.services.ServiceLayer;

/**
 * Status-bar notifications for push messages and location check-in reminders; both open the app.
 */
public class AppMakerNotification {

    private static final String CHANNEL_ID = "appmaker";
    /**
     * The ids are fixed per kind, so a new message notification replaces the previous one, and the
     * same holds for location reminders.
     */
    private static final int ID_MESSAGE = 1;
    private static final int ID_LOCATION = 2;

    public static void showNotification(Context context, Message message) {
        Intent intent = new Intent(context, SplashScreen.class);
        // The action and the message extra tell SplashScreen this launch came from a push message.
        intent.setAction(ServiceLayer.ACTION_GCM_NOTIFICATION);
        intent.putExtra(ServiceLayer.INTENT_MESSAGE, message);
        show(context, ID_MESSAGE, message.getMessage(), intent);
    }

    public static void showLocation(Context context, String text) {
        Intent intent = new Intent(context, SplashScreen.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        show(context, ID_LOCATION, text, intent);
    }

    @SuppressWarnings("deprecation")
    private static void show(Context context, int id, String text, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP reuses an
        // existing SplashScreen instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the id as request code keeps the two kinds' PendingIntents apart.
        // FLAG_UPDATE_CURRENT swaps in the latest extras, so tapping opens the newest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The title is the app's own label.
        CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());

        Notification.Builder builder;
        // Android O and later require a channel. Creating one with an existing id again does not
        // make a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Auto-cancel removes the notification when tapped, and DEFAULT_ALL uses the system sound,
        // vibration and lights.
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);
        manager.notify(id, builder.getNotification());
    }
}
