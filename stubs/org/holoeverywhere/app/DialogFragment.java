// Stands in for HoloEverywhere 1.6.0's app.DialogFragment (library not buildable here, see shared/BUILD.md):
// a SherlockDialogFragment with the holo onCreateView/getLayoutInflater, show(FragmentManager|Activity), dismissAllowingStateLoss.
package org.holoeverywhere.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockDialogFragment;

import org.holoeverywhere.LayoutInflater;

public class DialogFragment extends SherlockDialogFragment {
    private FragmentManager mManager;
    private boolean mDismissed;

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

    public void show(FragmentManager manager) {
        mManager = manager;
        mDismissed = false;
        show(manager, getClass().getName());
    }

    public void show(Activity activity) {
        show(activity.getSupportFragmentManager());
    }

    /** Not in support-v4 r7: closes the dialog and removes this fragment even after the state was saved. */
    public void dismissAllowingStateLoss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        if (getDialog() != null) {
            getDialog().dismiss();
        }
        (mManager != null ? mManager : getFragmentManager()).beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
