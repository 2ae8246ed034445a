/*
 * Loads app-wide settings from the raw resource app_data into public static fields, matching each
 * line by key prefix and keeping the text after '='. A user id stored in the shared preferences
 * then replaces the one from the file. Callers must run initData with a Context before reading the
 * fields, which stay null until then.
 */
package net.bravatec.constants;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.bravatec.R;

public final class AppData {
	/**
	 * Matched with startsWith, so a line only has to begin with the key. A line that matches none
	 * of the keys is ignored.
	 */
	private static final String USER_ID_DATA     = "appmaker.user.id";
	private static final String VERSION_DATA     = "appmaker.user.version_name";
	private static final String NAME_DATA     	 = "appmaker.user.name";
	private static final String TITLE_DATA     	 = "appmaker.user.title";
	private static final String API_DATA     	 = "appmaker.user.api";
	private static final String DEV_API_DATA     = "appmaker.user.devapi";
	private static final String URL_DATA     	 = "appmaker.url";
	private static final String GCM_PROJECT_ID_DATA = "appmaker.gcm.projectid";
	
	public static String USER_ID = null;
	public static String VERSION = null;
	public static String NAME = null;
	public static String TITLE = null;
	public static String API = null;
	public static String DEV_API = null;
	public static String URL = null;
	public static String GCM_PROJECT_ID = null;
	
	public static void initData(final Context context) {
		// USER_ID doubles as the loaded flag, so once it is set, later calls do nothing. If
		// neither the file nor the preferences set it, each call reads the file again.
		if (USER_ID == null) {
			BufferedReader reader = null;
			try {
				InputStream data = context.getResources().openRawResource(R.raw.app_data);
		        reader = new BufferedReader(new InputStreamReader(data));
		        String line = reader.readLine();
		        while(line != null) {
		        	
		            if (line.startsWith(USER_ID_DATA)) {
		            	USER_ID = getValue(line);
		            } else if (line.startsWith(VERSION_DATA)) {
			            	 VERSION = getValue(line);
			            } else if (line.startsWith(NAME_DATA)) {
			            	 NAME = getValue(line);
			            } else if (line.startsWith(TITLE_DATA)) {
			            	 TITLE = getValue(line);
			            } else if (line.startsWith(API_DATA)) {
				             API = getValue(line);
			            } else if (line.startsWith(DEV_API_DATA)) {
						     DEV_API = getValue(line);
			            } else if (line.startsWith(URL_DATA)) {
						     URL = getValue(line);
		            } else if (line.startsWith(GCM_PROJECT_ID_DATA)) {
					    GCM_PROJECT_ID = getValue(line);
		}
		            line = reader.readLine();
		           
		           // The stored preference wins, and the file value is only the default. This runs
		           // after every line, so whenever a stored id exists it is the final value.
		           SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		           USER_ID = prefs.getString(Preferences.USER_ID, USER_ID);
		        }
			} catch (IOException e) {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
					}
				}
			}  finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
					}
				}
			}
		}
	}
	
	/**
	 * Returns the text between the first and second '=', so "appmaker.url=a=b" yields "a". A line
	 * with no '=' throws ArrayIndexOutOfBoundsException.
	 */
	private static String getValue(String data) {
		return data.split("=")[1];
	}
}
