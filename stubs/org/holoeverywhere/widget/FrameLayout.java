// Stands in for HoloEverywhere 1.6.0's widget.FrameLayout (its served sources do not compile against Android SDK 35):
// the platform widget under the holo name, inflatable by its full class name in layouts.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FrameLayout extends android.widget.FrameLayout {

    public FrameLayout(Context context) {
        super(context);
    }

    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
