/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching intent, with one
 * ImageFragment per page, opening at the given index. The pager is built in code. The page-change
 * listener keeps the selected index in mPosition. The pager's scroll hook asks the fragment at
 * that index whether it can scroll. The URL list and the index are written to the saved state
 * bundle and read back from it.
 */
package net.bravatec.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.util.ArrayList;

import net.bravatec.R;
import net.bravatec.constants.UI;
import net.bravatec.fragments.ImageFragment;
import net.bravatec.utils.CustomViewPager;

public class GalleryActivity extends BaseActivity
{
	public static final String INTENT_TITLE = "Gallery:Title";
	public static final String INTENT_POSITION = "Gallery:Position";
	public static final String INTENT_URLS = "Gallery:Urls";
	/**
	 * Index of the page currently shown; onPageSelected sets it, the scroll hook reads it to find
	 * the visible fragment, and it is saved and restored with the state.
	 */
	private int mPosition;

	private ArrayList<String> urls = new ArrayList<String>();
	private GalleryAdapter adapter;
	private CustomViewPager pager;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra(INTENT_TITLE);
		setActionbarTitle(title);
		mPosition = getIntent().getIntExtra(INTENT_POSITION, 0);
		urls.addAll(getIntent().getStringArrayListExtra(INTENT_URLS));
		pager = new CustomViewPager(this);
		// The id is part of the tag FragmentPagerAdapter gives each page fragment, and
		// getCurrentFragment rebuilds that tag from the same R.id.photo_pager.
		pager.setId(R.id.photo_pager);
		setContentView(pager);
		pager.setBackgroundColor(UI.COLORS.getGlobalBackground());
		adapter = new GalleryAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setCurrentItem(mPosition);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int i)
			{

			}

			@Override
			public void onPageScrolled(int i, float v, int i2)
			{

			}

			@Override
			public void onPageSelected(int i)
			{
				mPosition = i;
			}
		});

		pager.setScrollListener(new CustomViewPager.CanScrollListener()
		{
			@Override
			public boolean canScroll()
			{
				// Returns false when no fragment is registered under the tag for this position,
				// for example when that page has not been added yet.
				ImageFragment fragment = adapter.getCurrentFragment(mPosition);
				return fragment != null ? fragment.canScroll() : false;
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putStringArrayList("urls", urls);
		savedInstanceState.putInt("position", mPosition);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		mPosition = savedInstanceState.getInt("position");
		urls.clear();
		urls.addAll(savedInstanceState.getStringArrayList("urls"));
		// Restoration runs after onCreate has already positioned the pager from the intent, so the
		// pager is moved again to the saved index.
		pager.setCurrentItem(mPosition);
	}

	private class GalleryAdapter extends FragmentPagerAdapter
	{

		public GalleryAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int i)
		{
			return ImageFragment.newInstance(urls.get(i), ImageView.ScaleType.FIT_CENTER, true);
		}

		@Override
		public int getCount()
		{
			return urls.size();
		}

		/**
		 * Rebuilds the tag FragmentPagerAdapter uses ("android:switcher:", container id, position)
		 * and returns null when no fragment with that tag exists.
		 */
		public ImageFragment getCurrentFragment(int position)
		{
			// Tag under which FragmentPagerAdapter stores its page fragments
			return (ImageFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.photo_pager + ":" + position);
		}
	}
}
