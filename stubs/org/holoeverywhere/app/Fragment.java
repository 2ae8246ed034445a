// Stands in for HoloEverywhere 1.6.0's app.Fragment (its served sources do not compile against Android SDK 35):
// a SherlockFragment whose onCreateView receives the holo LayoutInflater.
package org.holoeverywhere.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import org.holoeverywhere.LayoutInflater;

public class Fragment extends SherlockFragment {

    @Override
    public final View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(LayoutInflater.from(inflater), container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public LayoutInflater getLayoutInflater() {
        return getSupportActivity().getLayoutInflater();
    }

    public Activity getSupportActivity() {
        return (Activity) getActivity();
    }

    public FragmentManager getSupportFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    public Object getSystemService(String name) {
        return getActivity().getSystemService(name);
    }
}
