/*
 * Main tab screen. A ViewPager shows the tab bar in pages of five buttons, and the selected tab's
 * content fragment sits under the "content" tag. refreshTabBar runs at start for the first tab and
 * again whenever a TabFragment button is clicked. It swaps the content fragment only when the tab
 * type changes.
 */
package net.bravatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.PageIndicator;

import net.bravatec.R;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.fragments.WebViewFragment;
import net.bravatec.interace.OnRefreshListener;

public class TabActivity extends MainContentActivity {

    private ViewPager tabs;
    private PageIndicator indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);


        if (finishIfEmptyUiConst()) {
            Intent myIntent = new Intent(TabActivity.this, SplashScreen.class);
            startActivity(myIntent);
        }

        setContentView(R.layout.activity_tab);


        // Pages come from mTabsData through TabAdapter, five tabs per page.
        tabAdapter = new TabAdapter(getSupportFragmentManager(), mTabsData);
        tabs = (ViewPager) findViewById(R.id.tab_pager);
        tabs.setBackgroundColor(UI.COLORS.getTabBar());
        tabs.setAdapter(tabAdapter);

        indicator = (PageIndicator) findViewById(R.id.tab_pager_indicator);
        indicator.setViewPager(tabs);

        this.content = ((FrameLayout) findViewById(R.id.content));
        this.content.setBackgroundColor(UI.COLORS.getGlobalBackground());

        // Shows the first tab's content on start.
        refreshTabBar(0);
    }

    @Override
    public void onBackPressed() {

        // Back first undoes a fragment transaction. Only when none is left does it step back
        // through web history, then close.
        if (!getSupportFragmentManager().popBackStackImmediate()) {

            WebViewFragment wf = getWebViewFragment();
            if (wf != null) {
                if (wf.canGoBack()) {
                    wf.goBack();
                } else {
                    finish();
                }
            } else {
                finish();
            }

        } else {
            ((OnRefreshListener) getSupportFragmentManager().findFragmentByTag("content")).refreshData(0, null);
        }

    }

    public void refreshTabBar(int position) {

        // An empty tab list leaves the screen without content.
        if (!mTabsData.isEmpty()) {

            currentTab = mTabsData.get(position);

            currentTab.setSelected(true);
            setActionbarTitle(mTabsData.get(position).getTitle());

            Tab.TabType type = Tab.TabType.parse(mTabsData.get(position).getId());

            OnRefreshListener currentFragment = (OnRefreshListener) getSupportFragmentManager().findFragmentByTag("content");

            // The content fragment is rebuilt only when there is none or its type differs from the
            // chosen tab's type.
            if (currentFragment == null || currentFragment.getType() != type) {


                clearActionBar();


                // Unknown, web page and account tabs get no refresh action.
                if (type != Tab.TabType.UNKNOWN && type != Tab.TabType.WEBPAGE && type != Tab.TabType.ACCOUNT)
                    addRefreshItem();

                fragmentBuilder.setChoosenTab(position);
                fragmentBuilder.setTab(mTabsData);
                fragmentBuilder.setTabType(type);
                org.holoeverywhere.app.Fragment fragment = fragmentBuilder.build();

                replaceContent("content", fragment);

                // TabAdapter returns POSITION_NONE, so this recreates the bar pages and redraws
                // the selection highlight.
                tabAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        switch (item.getItemId()) {


            default:
                break;
        }

        return ret;
    }

}
