// Stands in for HoloEverywhere 1.6.0's app.Application (its served sources do not compile against Android SDK 35):
// the base type of the app's Application; the platform Application as is.
package org.holoeverywhere.app;

public class Application extends android.app.Application {
}
