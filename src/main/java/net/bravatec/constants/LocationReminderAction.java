/*
 * Builds the location reminder intent action by appending ".location.LOCATION_REMINDER" to the
 * app's package name.
 */
package net.bravatec.constants;

import android.content.Context;

public class LocationReminderAction {
	
	public static String getLocationReminderActionString(final Context context) {
		return context.getPackageName() + ".location.LOCATION_REMINDER";
	}
}
