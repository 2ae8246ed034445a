// Stands in for HoloEverywhere's nested (child) FragmentManager, which support-v4 r7 lacks: it hands everything to the
// activity's manager; a pager filled while that manager runs its transactions (e.g. from onActivityCreated) leaves its
// own to that running pass instead of re-entering it, as a separate child manager would run them.
package org.holoeverywhere.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.io.FileDescriptor;
import java.io.PrintWriter;

class ChildFragmentManager extends FragmentManager {
    private final FragmentManager parent;

    ChildFragmentManager(FragmentManager parent) {
        this.parent = parent;
    }

    @Override
    public boolean executePendingTransactions() {
        try {
            return parent.executePendingTransactions();
        } catch (IllegalStateException e) {
            if (!"Recursive entry to executePendingTransactions".equals(e.getMessage())) {
                throw e;
            }
            return false;
        }
    }

    @Override
    public FragmentTransaction beginTransaction() {
        return parent.beginTransaction();
    }

    @Override
    public Fragment findFragmentById(int id) {
        return parent.findFragmentById(id);
    }

    @Override
    public Fragment findFragmentByTag(String tag) {
        return parent.findFragmentByTag(tag);
    }

    @Override
    public void popBackStack() {
        parent.popBackStack();
    }

    @Override
    public boolean popBackStackImmediate() {
        return parent.popBackStackImmediate();
    }

    @Override
    public void popBackStack(String name, int flags) {
        parent.popBackStack(name, flags);
    }

    @Override
    public boolean popBackStackImmediate(String name, int flags) {
        return parent.popBackStackImmediate(name, flags);
    }

    @Override
    public void popBackStack(int id, int flags) {
        parent.popBackStack(id, flags);
    }

    @Override
    public boolean popBackStackImmediate(int id, int flags) {
        return parent.popBackStackImmediate(id, flags);
    }

    @Override
    public int getBackStackEntryCount() {
        return parent.getBackStackEntryCount();
    }

    @Override
    public BackStackEntry getBackStackEntryAt(int index) {
        return parent.getBackStackEntryAt(index);
    }

    @Override
    public void addOnBackStackChangedListener(OnBackStackChangedListener listener) {
        parent.addOnBackStackChangedListener(listener);
    }

    @Override
    public void removeOnBackStackChangedListener(OnBackStackChangedListener listener) {
        parent.removeOnBackStackChangedListener(listener);
    }

    @Override
    public void putFragment(Bundle bundle, String key, Fragment fragment) {
        parent.putFragment(bundle, key, fragment);
    }

    @Override
    public Fragment getFragment(Bundle bundle, String key) {
        return parent.getFragment(bundle, key);
    }

    @Override
    public Fragment.SavedState saveFragmentInstanceState(Fragment fragment) {
        return parent.saveFragmentInstanceState(fragment);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        parent.dump(prefix, fd, writer, args);
    }
}
