/*
 * Adds automatic web, e-mail and phone links to a TextView's text, puts back any URLSpan anchors
 * the text already had, and makes the view pass taps on to those spans.
 */
package net.bravatec.widgets.common;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Makes web, e-mail and phone links in a TextView clickable, keeping existing HTML anchors.
 */
public class LinkHelper {

    public static void applyCustomLinks(TextView textView) {
        // The copy keeps the spans of styled text, such as anchors from HTML, and is mutable so
        // spans can be added.
        SpannableString text = new SpannableString(textView.getText());
        URLSpan[] anchors = text.getSpans(0, text.length(), URLSpan.class);
        int[] starts = new int[anchors.length];
        int[] ends = new int[anchors.length];
        for (int i = 0; i < anchors.length; i++) {
            starts[i] = text.getSpanStart(anchors[i]);
            ends[i] = text.getSpanEnd(anchors[i]);
        }
        // Linkify.addLinks with a mask first removes existing URLSpans, which is why their ranges
        // were saved above and are set again below.
        Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        for (int i = 0; i < anchors.length; i++) {
            text.setSpan(anchors[i], starts[i], ends[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        // Without LinkMovementMethod the links are drawn but taps do not open them.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
