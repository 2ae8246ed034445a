/*
 * Splits the tab list into grid pages of columns × rows tabs, creating one GridTabFragment per
 * page from a start/end index range. The page count is the number of tabs divided by the page
 * size, rounded up.
 */
package net.bravatec.activity;

import android.support.v4.app.FragmentManager;

import net.bravatec.apis.Init;
import net.bravatec.apis.Tab;

import org.holoeverywhere.app.Fragment;

public class GridTabAdapter extends TabAdapter {

	protected final static int columns = 4;
	
	protected int rows;
	
	protected Tab gridTabConfiguration;

	protected Init settings;
	
	public GridTabAdapter(FragmentManager fm, Init settings, Tab gridTab) {
		super(fm, settings.getTabs());
		this.gridTabConfiguration = gridTab;
		rows = gridTab.getRowsCount();
		this.settings = settings;
	}

	@Override
	public Fragment getItem(int position) {
		
		// With 2 rows a page holds 8 tabs, so page 1 covers indexes 8 to 15. The end is exclusive,
		// and the fragment stops at the list size.
		int start = position * columns * rows;
		int end = (position + 1) * columns * rows; 
		
		return GridTabFragment.newInstance(start, end, columns, settings, gridTabConfiguration);
	}

	@Override
	public int getCount() {
		// For example, 10 tabs with 2 rows and 4 columns give ceil(10 / 8) = 2 pages.
		return (int) Math.ceil((float)tabs.size() / (rows * columns));
	}

}
