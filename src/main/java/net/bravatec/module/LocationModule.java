/*
 * Sets proximity alerts for locations whose isFbCheckinEnabled is true and remembers, per
 * location, when a dialog was last shown. Registering first removes the alerts set earlier. It
 * then adds a one-shot broadcast alert for each eligible location and loads that location's stored
 * last-shown time from shared preferences. isShowedDialog and showedDialog then use that in-memory
 * map, and showedDialog also saves the time, so a dialog can be held to once per calendar day. All
 * state is static and shared across the process.
 */
package net.bravatec.module;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.bravatec.LocationReminder;
import net.bravatec.apis.Location;
import net.bravatec.constants.LocationReminderAction;

public class LocationModule {

    /**
     * Maps a location id to the time in milliseconds its dialog was last shown; filled from
     * preferences on registration and by showedDialog.
     */
    private static HashMap<String, Long> showedDialogTimes = new HashMap<String, Long>();

    /**
     * Locations with live alerts, kept so the next registration can remove exactly those alerts.
     */
    private static List<Location> locations = new ArrayList<Location>();

    public static void registerLocations(Context context, List<Location> registredLocations) {
        removeLocationsAlerts(context);
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "Preferences", Context.MODE_PRIVATE);
        for (Location loc : registredLocations) {
            if (loc.isFbCheckinEnabled()) {
                // The request code from the id's hash gives one PendingIntent per location;
                // removeLocationsAlerts rebuilds the same action and code to match it.
                Intent intent = new Intent(
                        LocationReminderAction.getLocationReminderActionString(context));
                intent.putExtra(LocationReminder.INTENT_LOCATION, loc);
                PendingIntent proximityIntent = PendingIntent.getBroadcast(context, loc.getId().hashCode(),
                        intent, PendingIntent.FLAG_ONE_SHOT);
                // Radius of 500 metres; an expiration of -1 means the platform never expires the
                // alert.
                locationManager.addProximityAlert(Double.valueOf(loc.getLatitude()),
                        Double.valueOf(loc.getLongitude()), 500, -1,
                        proximityIntent);
                locations.add(loc);
                // -1 means no stored time; a stored time is loaded so isShowedDialog still works
                // after a restart.
                long informedAt = sharedPreferences.getLong("Location:"
                        + loc.getId(), -1);
                if (informedAt > -1) {
                    showedDialogTimes.put(loc.getId(), informedAt);
                }
            }
        }
    }

    /**
     * True only when the stored time falls on today's year and day of year in the default time
     * zone. For example, shown at 23:50 and checked at 00:10 the next day gives false. Comparing
     * the year too stops day 40 of last year from matching.
     */
    public static boolean isShowedDialog(String id) {
        if (showedDialogTimes.containsKey(id)) {
            long locTime = showedDialogTimes.get(id);
            Calendar locCal = Calendar.getInstance();
            locCal.setTimeInMillis(locTime);
            Calendar currCal = Calendar.getInstance();

            int currYear = currCal.get(Calendar.YEAR);
            int currDay = currCal.get(Calendar.DAY_OF_YEAR);

            int locYear = locCal.get(Calendar.YEAR);
            int locDay = locCal.get(Calendar.DAY_OF_YEAR);

            if (currYear == locYear && currDay == locDay) {
                return true;
            }
        }
        return false;
    }

    public static void showedDialog(Context context, Location loc) {
        Log.d("AppMaker", "Showed dialog");
        // Updates memory and preferences together; commit writes synchronously.
        long currTime = Calendar.getInstance().getTimeInMillis();
        showedDialogTimes.put(loc.getId(), currTime);
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "Preferences", Context.MODE_PRIVATE);
        sharedPreferences.edit()
                .putLong("Location:" + loc.getId(), currTime).commit();
    }

    private static void removeLocationsAlerts(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        // PendingIntent matching ignores extras, so the same action and request code are what
        // identify the alert to remove.
        for (Location loc : locations) {
            Intent intent = new Intent(
                    LocationReminderAction.getLocationReminderActionString(context));
            intent.putExtra(LocationReminder.INTENT_LOCATION, loc);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, loc.getId().hashCode(), intent,
                    PendingIntent.FLAG_ONE_SHOT);
            locationManager.removeProximityAlert(pendingIntent);
        }

        // Cleared after removal so alerts are never removed twice and the list holds only the next
        // registration's locations.
        locations.clear();

    }

    @SuppressWarnings("unused")
    private static void registerTestLocation(Context context) {
        Location loc = new Location();
        loc.setId("test");
        loc.setName("Moj domek");
        loc.setFbId("000000000000000");

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "Preferences", Context.MODE_PRIVATE);

        long informedAt = sharedPreferences.getLong("Location:"
                + loc.getId(), -1);
        if (informedAt > -1) {
            showedDialog(context, loc);
        }

        Intent intent = new Intent(
                LocationReminderAction.getLocationReminderActionString(context));
        intent.putExtra(LocationReminder.INTENT_LOCATION, loc);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        LocationManager manager = ((LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE));
        manager.addProximityAlert(51.208319, 17.378513, 5000, 1000 * 60 * 10, pendingIntent);
        locations.add(loc);
    }

}
