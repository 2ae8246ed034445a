/*
 * Splits the tab list into pager pages of five, each a TabFragment over one index range.
 */
package net.bravatec.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import net.bravatec.apis.Tab;

import org.holoeverywhere.app.Fragment;

public class TabAdapter extends FragmentPagerAdapter {

    protected List<Tab> tabs;


    public TabAdapter(FragmentManager fm, List<Tab> tabs) {
        super(fm);
        this.tabs = tabs;
    }


    @Override
    public Fragment getItem(int position) {
        return TabFragment.newInstance(position * 5, position * 5 + 5, tabs);
    }

    @Override
    public int getCount() {
        // Rounds up: 7 tabs give ceil(7/5) = 2 pages, and 0 tabs give 0.
        return (int) Math.ceil(((float) tabs.size()) / 5);
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be rebuilt on notifyDataSetChanged.
        return POSITION_NONE;
    }


}
