/*
 * Holds shared string constants: the shared preferences file name and its keys, plus a graphics
 * folder name and image file names.
 */
package net.bravatec.constants;

public class Preferences {
	public static final String EXTERNAL_DIR     = "Graphics";
	public static final String FILE_ICON     = "icon.png";
	public static final String FILE_TOP_BANNER     = "topbanner.png";
	public static final String API     		 = "Api";	
	public static final String USER_ID    		 = "UserId";
	/**
	 * Name of the private SharedPreferences file that AppData reads the stored user id from.
	 */
	public static final String PREFERENCES    	 = "Preferences";
	public static final String LOCATION    	 	= "Location:";
	public static final String SHAKE    		 = "Shake";
	public static final String INIT_DATA			 = "InitData";

}
