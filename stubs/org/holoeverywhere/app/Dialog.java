// Stands in for HoloEverywhere 1.6.0's app.Dialog (its served sources do not compile against Android SDK 35): the type the app's
// onCreateDialog methods return. Built on the platform AlertDialog so AlertDialog/DatePickerDialog below use its layout.
package org.holoeverywhere.app;

import android.content.Context;

public class Dialog extends android.app.AlertDialog {

    protected Dialog(Context context) {
        super(context);
    }
}
