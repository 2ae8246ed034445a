// Stands in for HoloEverywhere 1.6.0's app.Activity (its served sources do not compile against Android SDK 35):
// a SherlockFragmentActivity handing out the holo LayoutInflater and SharedPreferences types.
package org.holoeverywhere.app;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.preference.SharedPreferences;

public class Activity extends SherlockFragmentActivity {
    private LayoutInflater mLayoutInflater;

    @Override
    public LayoutInflater getLayoutInflater() {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(super.getLayoutInflater());
        }
        return mLayoutInflater;
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return SharedPreferences.wrap(super.getSharedPreferences(name, mode));
    }
}
