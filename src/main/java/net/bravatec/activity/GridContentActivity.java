/*
 * Shows the content of one tab picked from the grid menu. It reads the tab from the intent extras
 * under TAB_CONTENT, colours the content frame with the global background, and refreshes the tab
 * bar with that tab.
 */
package net.bravatec.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import net.bravatec.R;
import net.bravatec.constants.UI;

public class GridContentActivity extends MainContentActivity
{
	public final static String TAB_CONTENT = "GridContentTab";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid_content);

		content = (FrameLayout) findViewById(R.id.content);
		content.setBackgroundColor(UI.COLORS.getGlobalBackground());

		currentTab = getIntent().getExtras().getParcelable(TAB_CONTENT);
		if (currentTab == null)
		{
			finish();
		}
		refreshTabBar(currentTab);
	}
}
