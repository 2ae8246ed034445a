/*
 * Builds rows for a themed table, each with a title bar that holds a tinted icon and a label, and
 * sometimes an info section below it holding text or a caller's view. Every builder inflates a
 * layout, finds its icon, title and info children by id, and styles them with colours from
 * UI.COLORS and drawables from BackgroundUtils. The expandable variants start with the info hidden
 * and toggle it on title bar clicks; the WithoutCollapse variants always show it. Overloads taking
 * info fall back to the plain row when info is empty or null, and initTitleBar styles every
 * two-part row's title bar.
 */
package net.bravatec.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.constants.UI;
import net.bravatec.widgets.common.LinkHelper;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;

public class AppMakerViewBuilder {

	/**
	 * Builds a single-part row from R.layout.table_item. The action background and padding go on
	 * the whole row because it has no separate title bar. The overloads use it as their fallback
	 * when they get no info.
	 */
	public static View getTableItem(LayoutInflater inflater, String label,
			String icon, int defaultIconResId) {
		final View itemView = inflater.inflate(R.layout.table_item);
		itemView.setBackgroundDrawable(BackgroundUtils
				.getTableActionBackground(inflater.getContext().getResources()));
		final int tableItemPadding = inflater.getContext().getResources()
				.getDimensionPixelSize(R.dimen.global_action_button_padding);
		itemView.setPadding(tableItemPadding, tableItemPadding,
				tableItemPadding, tableItemPadding);
		ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
		// MULTIPLY tints the icon's pixels with the theme's action icon colour, so white areas
		// take exactly that colour and transparent areas stay transparent.
		iconView.setColorFilter(UI.COLORS.getTableActionIcon(),
				PorterDuff.Mode.MULTIPLY);
		// An empty name uses defaultIconResId, and a default of 0 means no icon, so the view is
		// removed from layout with GONE. A name is resolved to a drawable id through
		// BaseActivity.getResId, and only a positive id is applied; otherwise the image from the
		// layout stays.
		if (StringUtils.isEmpty(icon)) {
			if (defaultIconResId == 0) {
				iconView.setVisibility(View.GONE);
			} else {
				iconView.setImageResource(defaultIconResId);
			}
		} else {
			int drawableResource = BaseActivity.getResId(icon,
					R.drawable.class);
			if (drawableResource > 0) {
				iconView.setImageResource(drawableResource);
			}
		}
		TextView titleView = (TextView) itemView.findViewById(R.id.title);
		titleView.setTextColor(UI.COLORS.getTableActionLabel());
		titleView.setText(label);
		return itemView;
	}

	/**
	 * Returns the plain row when info is null or empty. Otherwise it returns a two-part row whose
	 * text section starts collapsed and is toggled by taps on the title bar.
	 */
	public static View getTableItem(LayoutInflater inflater, String label,
			String info, String icon, int defaultIconResId) {
		View itemView;
		if (StringUtils.isEmpty(info)) {
			itemView = getTableItem(inflater, label, icon, defaultIconResId);
		} else {
			itemView = inflater.inflate(R.layout.table_expandable_item);
			// The action background and padding go on the title bar, not the whole row, so the
			// info section below can carry the table background instead.
			initTitleBar(inflater, itemView);
			ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
			iconView.setColorFilter(UI.COLORS.getTableActionIcon(),
					PorterDuff.Mode.MULTIPLY);
			final ImageView expandCollapse = (ImageView) itemView
					.findViewById(R.id.expand_collapse);
			expandCollapse.setColorFilter(UI.COLORS.getTableActionIcon(),
					PorterDuff.Mode.MULTIPLY);
			if (StringUtils.isEmpty(icon)) {
				if (defaultIconResId == 0) {
					iconView.setVisibility(View.GONE);
				} else {
					iconView.setImageResource(defaultIconResId);
				}
			} else {
				int drawableResource = BaseActivity.getResId(
						icon, R.drawable.class);
				if (drawableResource > 0) {
					iconView.setImageResource(drawableResource);
				}
			}

			TextView titleView = (TextView) itemView.findViewById(R.id.title);
			titleView.setTextColor(UI.COLORS.getTableActionLabel());
			titleView.setText(label);

			// The info text may hold links: LinkMovementMethod makes them respond to taps, and
			// LinkHelper.applyCustomLinks is then run on the same view.
			final TextView infoView = (TextView) itemView
					.findViewById(R.id.info);
			infoView.setTextColor(UI.COLORS.getTableText());
			infoView.setText(info);
			final int padding = inflater.getContext().getResources()
					.getDimensionPixelSize(R.dimen.body_padding);
			infoView.setBackgroundDrawable(BackgroundUtils
					.getTableBackground(inflater.getContext().getResources()));
			infoView.setPadding(padding, padding, padding, padding);
			infoView.setMovementMethod(LinkMovementMethod.getInstance());
			LinkHelper.applyCustomLinks(infoView);
			// The listener captures this row's final infoView and expandCollapse, so each row
			// toggles only its own section.
			itemView.findViewById(R.id.title_bar).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A visible section is hidden and the arrow set to ic_collapse; a
							// hidden one is shown with ic_expand. The arrow follows the section's
							// state, so the initial pair set below must match the hidden case.
							if (infoView.getVisibility() == View.VISIBLE) {
								expandCollapse
										.setImageResource(R.drawable.ic_collapse);
								infoView.setVisibility(View.GONE);
							} else {
								expandCollapse
										.setImageResource(R.drawable.ic_expand);
								infoView.setVisibility(View.VISIBLE);
							}
						}
					});
			// Start collapsed, with the icon that the click handler pairs with a hidden section.
			infoView.setVisibility(View.GONE);
			expandCollapse.setImageResource(R.drawable.ic_collapse);
		}
		return itemView;
	}

	/**
	 * Like the View-taking getTableItem, but the info view is always shown and the title bar gets
	 * no click handler. Unlike that overload, a null info is not replaced by the plain row.
	 */
	public static View getTableItemWithoutCollapse(LayoutInflater inflater,
			String label, View info, String icon, int defaultIconResId) {
		View itemView;
		itemView = inflater.inflate(R.layout.table_expandable_view_item);
		initTitleBar(inflater, itemView);
		ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
		iconView.setColorFilter(UI.COLORS.getTableActionIcon(),
				PorterDuff.Mode.MULTIPLY);
		ImageView expandCollapse = (ImageView) itemView
				.findViewById(R.id.expand_collapse);
		// INVISIBLE rather than GONE keeps the arrow's space, so the title lines up with the title
		// in collapsible rows.
		expandCollapse.setVisibility(View.INVISIBLE);
		if (StringUtils.isEmpty(icon)) {
			if (defaultIconResId == 0) {
				iconView.setVisibility(View.GONE);
			} else {
				iconView.setImageResource(defaultIconResId);
			}
		} else {
			int drawableResource = BaseActivity.getResId(
					icon, R.drawable.class);
			if (drawableResource > 0) {
				iconView.setImageResource(drawableResource);
			}
		}
		TextView titleView = (TextView) itemView.findViewById(R.id.title);
		titleView.setTextColor(UI.COLORS.getTableActionLabel());
		titleView.setText(label);
		final LinearLayout infoView = (LinearLayout) itemView
				.findViewById(R.id.info);
		final int padding = inflater.getContext().getResources()
				.getDimensionPixelSize(R.dimen.body_padding);
		infoView.setBackgroundDrawable(BackgroundUtils
				.getTableBackground(inflater.getContext().getResources()));
		infoView.setPadding(padding, padding, padding, padding);
		// Under Android's ViewGroup rules, info must not already have a parent, or addView throws
		// IllegalStateException.
		infoView.addView(info);
		infoView.setVisibility(View.VISIBLE);
		return itemView;
	}

	/**
	 * Always-open text row: the info text sits under the title bar with link taps enabled through
	 * LinkMovementMethod. It skips the LinkHelper step that the collapsible text row runs.
	 */
	public static View getTableItemWithoutCollapse(LayoutInflater inflater,
			String label, String info, String icon, int defaultIconResId) {
		View itemView;
		itemView = inflater.inflate(R.layout.table_expandable_item);
		initTitleBar(inflater, itemView);
		ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
		iconView.setColorFilter(UI.COLORS.getTableActionIcon(),
				PorterDuff.Mode.MULTIPLY);
		ImageView expandCollapse = (ImageView) itemView
				.findViewById(R.id.expand_collapse);
		// Hidden but still taking space, as in the View overload, so the title stays aligned with
		// the collapsible rows.
		expandCollapse.setVisibility(View.INVISIBLE);
		if (StringUtils.isEmpty(icon)) {
			if (defaultIconResId == 0) {
				iconView.setVisibility(View.GONE);
			} else {
				iconView.setImageResource(defaultIconResId);
			}
		} else {
			int drawableResource = BaseActivity.getResId(icon, R.drawable.class);
			if (drawableResource > 0) {
				iconView.setImageResource(drawableResource);
			}
		}
		TextView titleView = (TextView) itemView.findViewById(R.id.title);
		titleView.setTextColor(UI.COLORS.getTableActionLabel());
		titleView.setText(label);
		TextView infoView = (TextView) itemView.findViewById(R.id.info);
		infoView.setTextColor(UI.COLORS.getTableText());
		infoView.setText(info);
		final int padding = inflater.getContext().getResources()
				.getDimensionPixelSize(R.dimen.body_padding);
		infoView.setBackgroundDrawable(BackgroundUtils
				.getTableBackground(inflater.getContext().getResources()));
		infoView.setPadding(padding, padding, padding, padding);
		infoView.setMovementMethod(LinkMovementMethod.getInstance());
		return itemView;
	}

	/**
	 * Collapsible row whose body is a caller-supplied view; a null info gives the plain row. An
	 * empty icon name passes defaultIconResId straight to setImageResource.
	 */
	public static View getTableItem(LayoutInflater inflater, String label,
			View info, String icon, int defaultIconResId) {
		View itemView;
		if (info == null) {
			itemView = getTableItem(inflater, label, icon, defaultIconResId);
		} else {
			itemView = inflater.inflate(R.layout.table_expandable_view_item);

			initTitleBar(inflater, itemView);
			ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
			iconView.setColorFilter(UI.COLORS.getTableActionIcon(),
					PorterDuff.Mode.MULTIPLY);
			final ImageView expandCollapse = (ImageView) itemView
					.findViewById(R.id.expand_collapse);
			expandCollapse.setColorFilter(UI.COLORS.getTableActionIcon(),
					PorterDuff.Mode.MULTIPLY);
			if (StringUtils.isEmpty(icon)) {
				iconView.setImageResource(defaultIconResId);
			} else {
				int drawableResource = BaseActivity.getResId(
						icon, R.drawable.class);
				if (drawableResource > 0) {
					iconView.setImageResource(drawableResource);
				}
			}

			TextView titleView = (TextView) itemView.findViewById(R.id.title);
			titleView.setTextColor(UI.COLORS.getTableActionLabel());
			titleView.setText(label);

			final LinearLayout infoView = (LinearLayout) itemView
					.findViewById(R.id.info);
			final int padding = inflater.getContext().getResources()
					.getDimensionPixelSize(R.dimen.body_padding);
			infoView.setBackgroundDrawable(BackgroundUtils
					.getTableBackground(inflater.getContext().getResources()));
			infoView.setPadding(padding, padding, padding, padding);
			// The view becomes a child of this row, so the same instance can't be added to a
			// second row.
			infoView.addView(info);
			infoView.setVisibility(View.GONE);
			// Same toggle as the text overload: a visible section goes hidden with ic_collapse,
			// and a hidden one goes visible with ic_expand.
			itemView.findViewById(R.id.title_bar).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (infoView.getVisibility() == View.VISIBLE) {
								expandCollapse
										.setImageResource(R.drawable.ic_collapse);
								infoView.setVisibility(View.GONE);
							} else {
								expandCollapse
										.setImageResource(R.drawable.ic_expand);
								infoView.setVisibility(View.VISIBLE);
							}
						}
					});
			// Start state: section hidden and arrow showing ic_collapse, matching the toggle's
			// hidden case.
			infoView.setVisibility(View.GONE);
			expandCollapse.setImageResource(R.drawable.ic_collapse);
		}
		return itemView;
	}

	/**
	 * Gives a two-part row's title bar the look that the plain getTableItem gives a whole row: the
	 * action background plus global_action_button_padding on all four sides.
	 */
	private static void initTitleBar(LayoutInflater inflater, View itemView) {
		View titleBar = itemView.findViewById(R.id.title_bar);
		titleBar.setBackgroundDrawable(BackgroundUtils
				.getTableActionBackground(inflater.getContext().getResources()));
		final int tableItemPadding = inflater.getContext().getResources()
				.getDimensionPixelSize(R.dimen.global_action_button_padding);
		titleBar.setPadding(tableItemPadding, tableItemPadding,
				tableItemPadding, tableItemPadding);
	}

	/**
	 * Returns a full-width line in the table border colour, R.dimen.list_divider pixels tall, to
	 * place between rows.
	 */
	public static View getSeparator(Context context) {
		View itemSeparator = new View(context);
		itemSeparator.setBackgroundColor(UI.COLORS.getTableBorder());
		// Width MATCH_PARENT and height in pixels, expressed as LinearLayout params for adding the
		// separator to a LinearLayout.
		LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, context.getResources()
						.getDimensionPixelSize(R.dimen.list_divider));
		itemSeparator.setLayoutParams(separatorParams);
		return itemSeparator;
	}
}
