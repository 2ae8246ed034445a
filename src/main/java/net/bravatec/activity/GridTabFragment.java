/*
 * Builds one page of the grid menu as a table of tab cells, columns per row. Each cell shows the
 * tab's icon, title and a background chosen by its type, and tapping it opens GridContentActivity
 * with that tab. newInstance copies a slice of the settings' tabs into the fragment arguments.
 * onCreateView reads them back, or falls back to saved state, and lays the cells out row by row.
 * The Init settings sit in a static field shared by every instance and set by the latest
 * newInstance call. The dp constants also size the pager in GridTabActivity.
 */
package net.bravatec.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.List;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.apis.Init;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.utils.cache.BitmapCache;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

public class GridTabFragment extends Fragment
{
	/**
	 * Sizes in dp; GridTabActivity computes the pager height from these same values, so changing
	 * them changes both layouts.
	 */
	public static final int TAB_MENU_BOTTOM_MARGIN = 12;
	public static final int TAB_MENU_ROW_SIZE = 64;
	public static final int TAB_MENU_ITEMS_MARGIN = 2;
	private static final String TABS_ARRAY = "GridTabFragment:TabsArray";

	private BitmapCache mBitmapCache;

	private List<Tab> tabs;

	private Tab gridTabConfiguration;

	private int columns;

	/**
	 * Static, so each newInstance call overwrites it for all instances; it is kept in neither the
	 * arguments nor the saved state.
	 */
	private static Init settings;

	public static GridTabFragment newInstance(int start, int end, int columns, Init settings, Tab gridTabConfiguration)
	{
		GridTabFragment f = new GridTabFragment();
		Bundle args = new Bundle();
		args.putInt("columns", columns);
		args.putParcelable("gridTab", gridTabConfiguration);
		List<Tab> tabs = new ArrayList<Tab>();
		GridTabFragment.settings = settings;
		List<Tab> tabsFromSettings = settings.getTabs();
		// Copies tabs in [start, end) and stops at the end of the list, so the last page can hold
		// fewer tabs. For example, 10 tabs with start 8 and end 16 give 2 tabs.
		for (int i = start; i < end && i < tabsFromSettings.size(); i++)
		{
			tabs.add(tabsFromSettings.get(i));
		}
		// The cast holds because tabs was created as an ArrayList just above.
		args.putParcelableArrayList("tabs", (ArrayList<Tab>) tabs);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mBitmapCache = ((AppMakerApp) getActivity().getApplication()).getBitmapCache();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Fragments made by newInstance always carry arguments and take this branch; the
		// saved-state branch serves only a fragment created without arguments.
		if (getArguments() != null)
		{
			columns = getArguments().getInt("columns");
			gridTabConfiguration = getArguments().getParcelable("gridTab");
			tabs = new ArrayList<Tab>();
			List<Parcelable> list = getArguments().getParcelableArrayList("tabs");
			for (int i = 0; i < list.size(); i++)
				tabs.add((Tab) list.get(i));
		}
		else if (savedInstanceState != null)
		{
			tabs = savedInstanceState.getParcelableArrayList(TABS_ARRAY);
			columns = savedInstanceState.getInt("columns");
			gridTabConfiguration = savedInstanceState.getParcelable("gridTab");
		}
		View view = inflater.inflate(R.layout.fragment_grid_tab, null);
		TableLayout layout = (TableLayout) view.findViewById(R.id.grid_menu_table);
		// This first row is never attached to the table; at i = 0 the modulo test replaces it with
		// a row added through addNewRow.
		TableRow row = new TableRow(getActivity());
		for (int i = 0; i < tabs.size(); i++)
		{
			Tab tab = tabs.get(i);
			// A new row starts every columns tabs; with 4 columns, tabs 0, 4 and 8 each begin a
			// row.
			if (i % columns == 0)
			{
				row = addNewRow(layout);
			}
			addMenuElement(inflater, row, tab);
		}
		return view;
	}

	private LinearLayout addMenuElement(LayoutInflater inflater, TableRow row, final Tab tab)
	{
		LinearLayout tabLayout = (LinearLayout) inflater.inflate(R.layout.tab_item_grid);
		row.addView(tabLayout);
		// TableRow gives its children LinearLayout-based params, so the cast holds. Weight 1
		// against the row's weight sum of columns gives each cell an equal share of a full row.
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) tabLayout.getLayoutParams();
		params.weight = 1;
		params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TAB_MENU_ROW_SIZE, getResources().getDisplayMetrics());
		params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TAB_MENU_ROW_SIZE, getResources().getDisplayMetrics());
		int itemMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TAB_MENU_ITEMS_MARGIN, getResources().getDisplayMetrics());
		params.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
		tabLayout.setLayoutParams(params);
		setBackground(tab, tabLayout);
		TextView text = (TextView) tabLayout.findViewById(R.id.tab_text);
		ImageView icon = (ImageView) tabLayout.findViewById(R.id.tab_icon);
		// Image-backed cells hide the icon but keep its space, since INVISIBLE still takes part in
		// layout.
		if (tab.getGridTabItemBackgroundType() == Tab.GridTabBackgroundType.IMAGE){
			icon.setVisibility(View.INVISIBLE);
		} else {
			icon.setImageResource(tab.getIconResource());
		}
		text.setText(tab.getTitle());
		text.setTextColor(UI.COLORS.getTabLabel());
		text.setSelected(false);
		text.setEnabled(false);

		if (UI.GLOBALS.hasTabLabel())
		{
			text.setVisibility(View.VISIBLE);
		}
		else
		{
			text.setVisibility(View.GONE);
		}

		// The icon colour is multiplied into the icon's pixels, with a different colour for the
		// selected tab.
		if (tab.isSelected())
		{
			icon.setColorFilter(UI.COLORS.getTabIconSelected(), PorterDuff.Mode.MULTIPLY);
		}
		else
		{
			icon.setColorFilter(UI.COLORS.getTabIcon(), PorterDuff.Mode.MULTIPLY);
		}
		tabLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), GridContentActivity.class);
				intent.putExtra(GridContentActivity.TAB_CONTENT, tab);
				// Sends the static settings, which are those of the most recent newInstance call.
				intent.putExtra(GridTabActivity.INTENT_SETTINGS, settings);
				startActivity(intent);
			}
		});
		return tabLayout;
	}

	private TableRow addNewRow(TableLayout parent)
	{
		TableRow row = new TableRow(getActivity());
		parent.addView(row);
		// With weight sum columns and weight 1 per cell, a partly filled last row keeps cells at
		// 1/columns of the width and leaves the rest empty.
		row.setWeightSum(columns);
		// TableLayout.addView gives the row TableLayout.LayoutParams, so this cast holds only
		// after the row has been added.
		TableLayout.LayoutParams rowLayoutParams = (TableLayout.LayoutParams) row.getLayoutParams();
		rowLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TAB_MENU_ROW_SIZE, getResources().getDisplayMetrics());
		rowLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		rowLayoutParams.gravity = Gravity.LEFT;
		row.setLayoutParams(rowLayoutParams);
		return row;
	}

	private void setBackground(Tab tab, View layout)
	{
		ShapeDrawable roundedShape = new ShapeDrawable();
		roundedShape.setShape(new RoundRectShape(getCornersRadius(), null, null));
		// COLOR uses a rounded rectangle filled with the tab bar colour, and that drawable
		// replaces the plain colour set just before it. TRANSPARENT clears the background. IMAGE
		// loads the URL through the bitmap cache, passing the corner radius rounded to whole
		// pixels.
		switch (tab.getGridTabItemBackgroundType())
		{
			case COLOR:
				layout.setBackgroundColor(UI.COLORS.getTabBar());
				roundedShape.getPaint().setColor(UI.COLORS.getTabBar());
				layout.setBackgroundDrawable(roundedShape);
				break;
			case TRANSPARENT:
				layout.setBackgroundColor(Color.TRANSPARENT);
				break;
			case IMAGE:
				mBitmapCache.loadBackground(tab.getGridItemBackgroundImageUrl(), layout, Math.round(getResources().getDimension(R.dimen.corner_radius) ));
				break;
			default:
				break;
		}
	}

	private float[] getCornersRadius()
	{
		float dimension = getResources().getDimension(R.dimen.corner_radius);
		// Eight values, an x and a y radius for each of the four corners, all equal to the
		// corner_radius dimension in pixels.
		float[] roundPath = { dimension, dimension, dimension, dimension, dimension, dimension, dimension, dimension };
		return roundPath;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Stores the three values the saved-state branch of onCreateView reads back; the tabs use
		// TABS_ARRAY here but "tabs" in the arguments.
		outState.putParcelableArrayList(TABS_ARRAY, (ArrayList<Tab>) tabs);
		outState.putInt("columns", columns);
		outState.putParcelable("gridTab", gridTabConfiguration);
		super.onSaveInstanceState(outState);
	}
}
