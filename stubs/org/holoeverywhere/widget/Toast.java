// Stands in for HoloEverywhere 1.6.0's widget.Toast (its served sources do not compile against Android SDK 35):
// the platform Toast under the holo name; the app uses its inherited makeText/LENGTH_* and show().
package org.holoeverywhere.widget;

import android.content.Context;

public class Toast extends android.widget.Toast {

    public Toast(Context context) {
        super(context);
    }
}
