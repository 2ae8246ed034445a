// Stands in for HoloEverywhere 1.6.0's widget.Toast (library not buildable here, see shared/BUILD.md):
// the platform Toast under the holo name; the app uses its inherited makeText/LENGTH_* and show().
package org.holoeverywhere.widget;

import android.content.Context;

public class Toast extends android.widget.Toast {

    public Toast(Context context) {
        super(context);
    }
}
