/*
 * Abstract base activity that shows the app's tabs as fragments swapped into a single container
 * and routes replies from the service layer to them. It needs an Init parcel under the "Settings"
 * extra, copies its tabs, installs a handler and sends the first requests. Tab selection goes
 * through refreshTabBar, which builds the fragment with one shared builder and stores it under the
 * tag "content". IncomingHandler then looks fragments up by tag ("content", "player" or a tab
 * type's lower-case name) to pass message codes and payloads to whatever is on screen. The back
 * key and back button try the fragment back stack and web history before leaving.
 */
package net.bravatec.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.apis.Init;
import net.bravatec.apis.Location;
import net.bravatec.apis.Message;
import net.bravatec.apis.PlayerStatus;
import net.bravatec.apis.Tab;
import net.bravatec.constants.AppData;
import net.bravatec.constants.UI;
import net.bravatec.fragments.DetailsFragment;
import net.bravatec.fragments.FavoritesFragment;
import net.bravatec.fragments.MediaPlayerFragment;
import net.bravatec.fragments.WebViewFragment;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.module.LocationModule;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.FragmentManager;
import net.bravatec.utils.Log;
import net.bravatec.utils.ShowDetailScreenHelper;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Toast;

public abstract class MainContentActivity extends BaseActivity {
	protected static final String TAG = "AppMakerTab";

	public static final String INTENT_SETTINGS = "Settings";

	protected FrameLayout content;
	/**
	 * One builder is reused by every tab switch, so a value set by an earlier call, such as the
	 * index set in changeCourseTab, stays on it unless a later caller overwrites it.
	 */
	protected FragmentManager.Builder fragmentBuilder = new FragmentManager.Builder();
	/**
	 * Filled once in onCreate from the settings; while it is empty, refreshData does nothing.
	 */
	protected List<Tab> mTabsData = new ArrayList<Tab>();
	/**
	 * Set only by refreshTabBar; the handler's default branch reads it to pick which fragment gets
	 * a reply.
	 */
	protected Tab currentTab;
	protected Init mSettings;
	protected TabAdapter tabAdapter;
	/**
	 * Static, so every instance shares it, and each onCreate overwrites it from the application;
	 * when it is null, no grid button is added.
	 */
	protected static Tab mGridMenuConfiguration = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without settings the activity finishes and returns before a handler is installed, so
		// none of the requests below are sent.
		mSettings = getIntent().getParcelableExtra(INTENT_SETTINGS);
		if (mSettings == null) {
			finish();
			return;
		}

		mGridMenuConfiguration = ((AppMakerApp) getApplication()).getGridTabConfiguration();
		mTabsData.addAll(mSettings.getTabs());

		setHandler(new IncomingHandler(this));
		
		sendApiRequest(ServiceLayer.MSG_TRACKS);
		sendApiRequest(ServiceLayer.MSG_LOCATIONS);
		addGridMenuItem();

		if (isConnectedWithFacebook()) {
			login();
		}

		// Any UnsupportedOperationException from push registration is swallowed, so startup
		// continues without it.
		try {
			registerGCM();
		} catch (UnsupportedOperationException e) {
			// ignored
		}

		// An activity started from a notification shows that notification's message as an alert
		// right away.
		if ("AppMaker:Notification".equals(getIntent().getAction())) {
			showAlert(AppData.TITLE, (Message) getIntent().getParcelableExtra("AppMaker:Message"));
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Favorites are requested again on each start, but only if a favorites fragment is already
		// in the manager under its type's name.
		FavoritesFragment favoritesFragment = (FavoritesFragment) getSupportFragmentManager().findFragmentByTag(
				Tab.TabType.FAVORITE.name());
		if (favoritesFragment != null) {
			sendApiRequest(ServiceLayer.MSG_FAVORITES);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean goBack;
		WebViewFragment webViewFragment = getWebViewFragment();
		// Back key presses go to web history first; only when the page cannot go back does the key
		// reach the default handling.
		if (webViewFragment != null && keyCode == KeyEvent.KEYCODE_BACK && webViewFragment.canGoBack()) {
			webViewFragment.goBack();
			goBack = true;
		} else {
			goBack = super.onKeyDown(keyCode, event);
		}
		return goBack;
	}

	/** The web page tab's (or a single store link's) WebViewFragment, shown under the tag "content". */
	protected WebViewFragment getWebViewFragment() {
		android.support.v4.app.Fragment content = getSupportFragmentManager().findFragmentByTag("content");
		return content instanceof WebViewFragment ? (WebViewFragment) content : null;
	}

	@Override
	public void onBackPressed() {
		// If a back-stack entry was popped, nothing else happens. On an empty stack, a web view
		// goes back a page or ends the activity, and the default back handling runs only when no
		// web view is shown.
		if (!getSupportFragmentManager().popBackStackImmediate()) {
			WebViewFragment webViewFragment = getWebViewFragment();
			if (webViewFragment != null) {
				if (webViewFragment.canGoBack()) {
					webViewFragment.goBack();
				} else {
					finish();
				}
			} else {
				super.onBackPressed();
			}
		}
	}
	
	/**
	 * Replace current content by another one.
	 * In some condition, BackPressed will not happen (ie : content vs context)
	 * 
	 * @param context
	 *            tag for backstack
	 * @param content
	 *            New content for display
	 */
	public void replaceContent(final String context, final Fragment content) {
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, content, context);
		// Content under the tag "content" is swapped without a back-stack entry, so tab switches
		// do not pile up on back. Any other tag is pushed, so back returns to the previous
		// fragment.
		if (!context.equals("content")) {
			ft.addToBackStack(context);
		}
		ft.commit();
	}

	/**
	 * Replace current content by another one and add another content on top of back stack
	 * 
	 * @param context
	 *            tag for backstack
	 * @param content
	 *            New content for display
	 */
	public void addContent(final String context, final Fragment content) {
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, content, context);
		ft.addToBackStack(context);
		ft.commit();
	}

	/**
	 * Stored under "content" with no back-stack entry, so getWebViewFragment finds it and back
	 * moves through its history.
	 */
	public void replaceContentOnWebView(String webViewUrl) {
		clearActionBar();
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, WebViewFragment.newInstance(webViewUrl), "content");
		ft.commit();
	}

	public void replaceContentOnDetails(Tab.TabType tabType, int itemId, Object selectedItem, String webTab) {
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The tab type's lower-case name is passed as the first argument. selectedItem must be
		// Parcelable, or the cast throws ClassCastException.
		ft.replace(R.id.content, DetailsFragment.newInstance(tabType.name().toLowerCase(Locale.getDefault()),
				(Parcelable) selectedItem, webTab), "content");

		ft.commit();
	}
	
	/**
	 * Does nothing when no tab in mTabsData parses to the given type.
	 */
	public void refreshTabBar(Tab.TabType tabType) {
		Tab tab = getTab(tabType);
		if(tab != null) {
			refreshTabBar(tab, null);
		}
	}

	public void refreshTabBar(Tab selectedTab) {
		refreshTabBar(selectedTab, null);
	}

	public void refreshTabBar(Tab selectedTab, String webTab) {
		if (selectedTab != null) {
			currentTab = selectedTab;
			selectedTab.setSelected(true);
			setActionbarTitle(selectedTab.getTitle());
			Tab.TabType tabType = Tab.TabType.parse(selectedTab.getId());

			// Check the current fragment
			OnRefreshListener fragment = (OnRefreshListener) getSupportFragmentManager().findFragmentByTag("content");
			if(fragment == null || fragment.getType() != tabType) {
				clearActionBar();
				// UNKNOWN and WEBPAGE tabs get no action-bar items, ACCOUNT gets only the grid
				// button, and every other type gets refresh plus grid.
				if (tabType != Tab.TabType.UNKNOWN && tabType != Tab.TabType.WEBPAGE) {
					if (tabType != Tab.TabType.ACCOUNT) {
						addRefreshItem();
					}
					addGridMenuItem();
				}
				fragmentBuilder.setSelectedTab(selectedTab);
				fragmentBuilder.setTab(mTabsData);
				fragmentBuilder.setTabType(Tab.TabType.parse(selectedTab.getId()));
				Fragment contentFragment;
				// A non-empty webTab is handed to the builder. Both null and "" fall through to
				// the plain build.
				if (webTab != null && !StringUtils.isEmpty(webTab)) {
					contentFragment = fragmentBuilder.build(webTab);
				} else {
					contentFragment = fragmentBuilder.build();
				}
	
				replaceContent("content", contentFragment);
			}
		}
	}
	
	public void changeCourseTab() {
		clearActionBar();
		addRefreshItem();
		addGridMenuItem();
		// The static flag flips on every call, so two calls bring back the first view. It flips,
		// and the bar items are re-added, even when there is no courses tab and nothing is
		// rebuilt.
		FragmentManager.COURSE_WEEK_VIEW = !FragmentManager.COURSE_WEEK_VIEW;
		Tab coursesTab = getCoursesTab(mTabsData);
		Fragment contentFragment;
		if (coursesTab != null) {
			// The courses tab is passed by its position in mTabsData, not through setSelectedTab,
			// and currentTab is left unchanged.
			fragmentBuilder.setChoosenTab(mTabsData.indexOf(coursesTab));
			fragmentBuilder.setTab(mTabsData);
			fragmentBuilder.setTabType(Tab.TabType.parse(coursesTab.getId()));
			contentFragment = fragmentBuilder.build();
			replaceContent("content", contentFragment);
			if (tabAdapter != null) {
				tabAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void changeMemberTab() {
		clearActionBar();
		Tab memberTab = getMemberTab(mTabsData);
		refreshTabBar(memberTab);
		if (tabAdapter != null) {
			// Exactly one tab in the adapter stays marked selected: the one whose id matches the
			// member tab's.
			for(Tab tab : tabAdapter.tabs) {
				tab.setSelected(tab.getId().equals(memberTab.getId()));
			}
			tabAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the first tab whose id parses to COURSES, or null.
	 */
	private Tab getCoursesTab(List<Tab> tabs) {
		for (Tab tab : tabs) {
			if (Tab.TabType.parse(tab.getId()) == Tab.TabType.COURSES) {
				return tab;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first tab whose id parses to ACCOUNT, or null.
	 */
	private Tab getMemberTab(List<Tab> tabs) {
		for (Tab tab : tabs) {
			if (Tab.TabType.parse(tab.getId()) == Tab.TabType.ACCOUNT) {
				return tab;
			}
		}
		return null;
	}
	
	private Tab getTab(Tab.TabType tabType) {
		if(mTabsData != null) {
			for(Tab tab : mTabsData) {
				if(Tab.TabType.parse(tab.getId()) == tabType) {
					return tab;
				}
			}
		}
		return null;
	}

	/**
	 * Asks the fragment stored under "content" to request its data again; it is skipped when no
	 * tabs are loaded or no such fragment exists.
	 */
	public void refreshData() {
		if (!mTabsData.isEmpty()) {
			OnRefreshListener fragment = (OnRefreshListener) getSupportFragmentManager().findFragmentByTag("content");
			if (fragment != null) {
				fragment.requestData();
			}
		}
	}

	public void showGridMenu() {

		Intent gridTabActivity = new Intent(this, GridTabActivity.class);
		// The grid screen gets both the shared grid configuration and the settings, so it can
		// start from the same Init.
		gridTabActivity.putExtra("GridTabConfig", mGridMenuConfiguration);
		gridTabActivity.putExtra(INTENT_SETTINGS, mSettings);
		startActivity(gridTabActivity);
	}

	public void addGridMenuItem() {
		// The grid button is not added inside GridTabActivity itself, nor when no grid
		// configuration was loaded.
		if (mGridMenuConfiguration != null && !(this instanceof GridTabActivity)) {
			ImageView actionBarItem = (ImageView) getLayoutInflater().inflate(R.layout.action_bar_item);
			actionBarItem.setImageResource(R.drawable.glyphicons_156_show_thumbnails);
			actionBarItem.setBackgroundColor(UI.COLORS.getNavigationBackground());
			actionBarItem.setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
			actionBarItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showGridMenu();
				}
			});

			addMenuItem(actionBarItem, 2, R.string.menu);
		}
	}

	/**
	 * Holds the activity only weakly, so queued messages do not keep a finished activity
	 * reachable. Messages that arrive after it has been collected are dropped.
	 */
	protected static class IncomingHandler extends Handler {
		WeakReference<MainContentActivity> activity;

		public IncomingHandler(MainContentActivity activity) {
			this.activity = new WeakReference<MainContentActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			final MainContentActivity activity = this.activity.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
				case ServiceLayer.MSG_CONNECTION_ERROR: // no internet connection
					activity.refreshActionBarIcons();
					Toast.makeText(activity, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
					break;

				case ServiceLayer.MSG_NOTIFICATION: // notification message
					Message notificationMessage = (Message) msg.obj;
					activity.showAlert(AppData.TITLE, notificationMessage);
					break;
				case ServiceLayer.MSG_CHECKIN: // location reached
					// The payload must be a Location. The dialog text is formatted with its name.
					final Location location = (Location) msg.obj;
					String title = activity.getString(R.string.location_alert_title);
					String message = String.format(activity.getString(R.string.location_alert_message),
							location.getName());
					String okLabel = activity.getString(R.string.location_yes);
					String cancelLabel = activity.getString(R.string.location_no);
					activity.showChooseDialog(title, message, okLabel, cancelLabel, new DialogActivity.OnDialogClickListener() {

						@Override
						public void ok() {
							// Both answers record that the dialog was shown for this location;
							// only "yes" also sends a Facebook check-in with its id.
							LocationModule.showedDialog(activity, location);
							activity.sendFacebookCheckIn(location.getFbId());
						}
						@Override
						public void cancel() {
							LocationModule.showedDialog(activity, location);
						}
					});
					break;
				case ServiceLayer.MSG_MEDIA_STATUS: // player status
					Log.d(TAG, "Get player status");
					PlayerStatus data = (PlayerStatus) msg.obj;
					// An active status updates the existing "player" fragment or adds a new one;
					// an inactive status removes it. commitAllowingStateLoss lets these commits
					// run even if the message arrives after the activity saved its state.
					if (data.isActive()) {

						// Check if fragment exists
						MediaPlayerFragment mediaPlayer = (MediaPlayerFragment) activity.getSupportFragmentManager()
								.findFragmentByTag("player");
						if (mediaPlayer != null) {
							mediaPlayer.update(data);
						} else {
							final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
							ft.add(R.id.media_player, MediaPlayerFragment.newInstance(data), "player");
							ft.commitAllowingStateLoss();
						}
					} else {
						// remove the Media Player
						MediaPlayerFragment mediaPlayer = (MediaPlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(
								"player");
						if (mediaPlayer != null) {
							final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
							ft.remove(mediaPlayer);
							ft.commitAllowingStateLoss();
						}
					}
					// After the player is handled, the same status is also forwarded to the
					// current content fragment.
					OnRefreshListener fragmentForData = GetRefreshContentListener(activity);
					if (fragmentForData != null) {
						fragmentForData.refreshData(msg.what, msg.obj);
					}

					break;
				case ServiceLayer.MSG_TRACK_POSITION: // player progress
					MediaPlayerFragment mediaPlayer = (MediaPlayerFragment) activity.getSupportFragmentManager()
							.findFragmentByTag("player");
					if (mediaPlayer != null) {
						// Progress is ignored while no player fragment is shown; the payload must
						// be an Integer.
						mediaPlayer.updateProgress((Integer) msg.obj);
					}
					break;
				case ServiceLayer.MSG_COUPONS: // coupons from the server are stored
					OnRefreshListener fragmentCoupons = GetRefreshContentListener(activity);
					if (fragmentCoupons != null) {
						// The coupon fragment gets true instead of the message payload, and the
						// action bar is refreshed only when such a fragment exists.
						fragmentCoupons.refreshData(msg.what, true);
						activity.refreshActionBarIcons();
					}
					break;
				case ServiceLayer.MSG_GCM_DATA: // show details
					ShowDetailScreenHelper.showDetails(activity, msg.obj);
					break;
				default:
					OnRefreshListener fragmentData = GetRefreshContentListener(activity);
					// The fragment stored under the current tab type's lower-case name wins over
					// the "content" fragment; for example, a COURSES tab looks up "courses".
					// Nothing is forwarded while no tab has been selected.
					if (activity != null && activity.currentTab != null) {
						final Tab.TabType type = Tab.TabType.parse(activity.currentTab.getId());
						android.support.v4.app.Fragment current = activity.getSupportFragmentManager().findFragmentByTag(
								type.name().toLowerCase(Locale.getDefault()));
						if (current != null && current instanceof OnRefreshListener) {
							fragmentData = (OnRefreshListener) current;
						} 
						if (fragmentData != null) {
							fragmentData.refreshData(msg.what, msg.obj);
						}
						activity.refreshActionBarIcons();
					}
					break;
			}
		}

		/**
		 * Returns the fragment under "content" only if it implements OnRefreshListener, otherwise
		 * null.
		 */
		private OnRefreshListener GetRefreshContentListener(final MainContentActivity activity) {
			OnRefreshListener fragment = null;
			android.support.v4.app.Fragment current = activity.getSupportFragmentManager().findFragmentByTag("content");
			if (current != null && current instanceof OnRefreshListener) {
				fragment = (OnRefreshListener) current;
			}
			return fragment;
		}
	}
}
