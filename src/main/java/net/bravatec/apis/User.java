/*
 * Holds read-only user id, icon and splash screen strings, with no parsing or logic.
 */
package net.bravatec.apis;

public class User {

	private String userId;

	private String icon;

	private String splashscreen;

	public String getUserId() {
		return userId;
	}

	public String getIcon() {
		return icon;
	}

	public String getSplashscreen() {
		return splashscreen;
	}

}
