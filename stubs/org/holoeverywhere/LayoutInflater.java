// Stands in for HoloEverywhere 1.6.0's LayoutInflater (its served sources do not compile against Android SDK 35):
// wraps the context's inflater (all inflation is done by it) and adds inflate(int).
package org.holoeverywhere;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.xmlpull.v1.XmlPullParser;

public class LayoutInflater extends android.view.LayoutInflater {
    private final android.view.LayoutInflater mOriginal;

    protected LayoutInflater(android.view.LayoutInflater original, Context context) {
        super(original, context);
        mOriginal = original;
    }

    public static LayoutInflater from(Context context) {
        return from(android.view.LayoutInflater.from(context));
    }

    public static LayoutInflater from(android.view.LayoutInflater inflater) {
        if (inflater instanceof LayoutInflater) {
            return (LayoutInflater) inflater;
        }
        return new LayoutInflater(inflater, inflater.getContext());
    }

    @Override
    public android.view.LayoutInflater cloneInContext(Context newContext) {
        return from(mOriginal.cloneInContext(newContext));
    }

    public View inflate(int resource) {
        return inflate(resource, null);
    }

    @Override
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        // With the platform inflater doing the work, layout tags give platform widgets;
        // HoloEverywhere's inflater replaces them with its own holo widgets.
        return mOriginal.inflate(resource, root, attachToRoot);
    }

    @Override
    public View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
        return mOriginal.inflate(parser, root, attachToRoot);
    }
}
