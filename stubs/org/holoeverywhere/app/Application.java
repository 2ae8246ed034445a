// Stands in for HoloEverywhere 1.6.0's app.Application (library not buildable here, see shared/BUILD.md):
// the base type of the app's Application; the platform Application as is.
package org.holoeverywhere.app;

public class Application extends android.app.Application {
}
