/*
 * Holds global UI state in static fields. COLORS is created when the class loads, while GLOBALS
 * and INIT are left for other code to set.
 */
package net.bravatec.constants;

import net.bravatec.apis.Colors;
import net.bravatec.apis.Globals;

public class UI {
	
	public static Colors COLORS;
	public static Globals GLOBALS;
	public static boolean INIT = false;
	
	static {
		UI.COLORS = new Colors();
	}
}
