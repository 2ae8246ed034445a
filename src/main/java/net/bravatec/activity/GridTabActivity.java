/*
 * Shows a paged grid menu of tabs described by a Tab configuration, with a page indicator under
 * the pager and a background image loaded into the content frame. The configuration is read before
 * super.onCreate, first from the intent and then from saved state. It is saved again in
 * onSaveInstanceState, so it survives recreation. The pager height comes from the configuration's
 * row count, so one grid page fits exactly.
 */
package net.bravatec.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.viewpagerindicator.PageIndicator;

import net.bravatec.R;
import net.bravatec.constants.UI;

public class GridTabActivity extends MainContentActivity
{
	@SuppressWarnings("unused")
	private static final String TAG = "GridTabActivity";

	public static final String INTENT_SETTINGS = "Settings";

	public static final String INTENT_GRID_TAB_CONFIG = "GridTabConfig";

	private ViewPager tabs;

	private PageIndicator indicator;

	private TabAdapter tabAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The intent extra takes precedence; saved state is consulted only when the intent does
		// not carry the configuration.
		mGridMenuConfiguration = getIntent().getParcelableExtra(INTENT_GRID_TAB_CONFIG);

		if (mGridMenuConfiguration == null && savedInstanceState != null)
		{
			mGridMenuConfiguration = savedInstanceState.getParcelable(INTENT_GRID_TAB_CONFIG);
		}

		if (mGridMenuConfiguration == null)
		{
			finish();
		}

		if (finishIfEmptyUiConst())
		{
			Intent intent = new Intent(this, SplashScreen.class);
			startActivity(intent);
		}

		super.onCreate(savedInstanceState);
		// Stops setup once the activity is finishing, for example after finish() above when no
		// configuration was found.
		if (isFinishing())
		{
			return;
		}
		setActionbarTitle(mGridMenuConfiguration.getTitle());
		setContentView(R.layout.activity_grid_tab);

		tabs = (ViewPager) findViewById(R.id.tab_pager);

		int rows = mGridMenuConfiguration.getRowsCount();

		tabAdapter = new GridTabAdapter(getSupportFragmentManager(), mSettings, mGridMenuConfiguration);

		ViewGroup.LayoutParams params = tabs.getLayoutParams();

		// Height in dp is rows × 64 + 12 + rows × 2 + 24. For example, 2 rows give 128 + 12 + 4 +
		// 24 = 168 dp, which is then converted to pixels for the screen density.
		params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rows * GridTabFragment.TAB_MENU_ROW_SIZE
				+ GridTabFragment.TAB_MENU_BOTTOM_MARGIN + rows * GridTabFragment.TAB_MENU_ITEMS_MARGIN + 24, getResources().getDisplayMetrics());

		tabs.setLayoutParams(params);
		tabs.setBackgroundColor(Color.TRANSPARENT);
		tabs.setAdapter(tabAdapter);

		indicator = (PageIndicator) findViewById(R.id.tab_pager_indicator);
		indicator.setViewPager(tabs);

		content = (FrameLayout) findViewById(R.id.content);
		content.setBackgroundColor(UI.COLORS.getGlobalBackground());
		initGridTabContent();
	}

	private void initGridTabContent()
	{
		mBitmapCache.loadBackground(mGridMenuConfiguration.getBackground(), content);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		// The configuration is put under the same key that onCreate reads when the intent lacks
		// it.
		savedInstanceState.putParcelable(INTENT_GRID_TAB_CONFIG, mGridMenuConfiguration);
		super.onSaveInstanceState(savedInstanceState);
	}
}
