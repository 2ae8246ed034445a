/*
 * Builds the screen fragment for one app tab. A Builder takes a tab type, plus either an explicit
 * tab or a tab list and an index into it. A build call then turns the chosen tab and a background
 * string into the fragment that matches the type. Each build clears the list and the index, so the
 * next build needs them set again unless a selected tab is still present. The static
 * COURSE_WEEK_VIEW flag decides which courses screen is built.
 */
package net.bravatec.utils;

import java.util.List;

import net.bravatec.apis.Tab;
import net.bravatec.fragments.AccountFragment;
import net.bravatec.fragments.CollectionsFragment;
import net.bravatec.fragments.CommunityFragment;
import net.bravatec.fragments.CopyrightFragment;
import net.bravatec.fragments.CouponsFragment;
import net.bravatec.fragments.CoursesFragment;
import net.bravatec.fragments.CoursesWeekFragment;
import net.bravatec.fragments.FanWallFragment;
import net.bravatec.fragments.FavoritesFragment;
import net.bravatec.fragments.FranchiseFragment;
import net.bravatec.fragments.HomeFragment;
import net.bravatec.fragments.LinksFragment;
import net.bravatec.fragments.MusicFragment;
import net.bravatec.fragments.NewsFragment;
import net.bravatec.fragments.PhotoFragment;
import net.bravatec.fragments.StoreFragment;
import net.bravatec.fragments.TopUsersFragment;
import net.bravatec.fragments.VideosCategoriesFragment;
import net.bravatec.fragments.VideosFragment;
import net.bravatec.fragments.WebViewFragment;
import net.bravatec.fragments.location.LocationFragment;
import net.bravatec.fragments.menu.MenuCategoryFragment;
import net.bravatec.fragments.show.ShowsFragment;
import net.bravatec.fragments.training.TrainingPlansFragment;

import org.holoeverywhere.app.Fragment;

public class FragmentManager {

  /**
   * Static and mutable, so every builder shares it; when true, COURSES tabs get the week view,
   * otherwise the plain courses list.
   */
  public static boolean COURSE_WEEK_VIEW = true;

  public static class Builder {
    private Tab.TabType type;
    private Tab selectedTab;
    private List<Tab> tabs;
    /**
     * Index into tabs, used only while selectedTab is null; it is reset to -1 after every build.
     */
    private int choosenTab;

    public void setTabType(Tab.TabType type) {
      this.type = type;
    }

    public void setTab(List<Tab> tabs) {
      this.tabs = tabs;
    }

    /**
     * Clears any selected tab so the index takes effect; calling setSelectedTab afterwards makes
     * the explicit tab win again, so call order decides which tab is built.
     */
    public void setChoosenTab(int choosenTab) {
      this.choosenTab = choosenTab;
      selectedTab = null;
    }

    public void setSelectedTab(Tab selectedTab) {
      this.selectedTab = selectedTab;
    }

    /**
     * Uses the chosen tab's own background, while build(String) keeps the same tab choice but
     * takes the background from the caller.
     */
    public Fragment build() {
      Tab selectedTab;
      if (this.selectedTab != null) {
        selectedTab = this.selectedTab;
      } else {
        selectedTab = tabs.get(choosenTab);
      }
      return buildFragment(selectedTab, selectedTab.getBackground());
    }

    public Fragment build(String background) {
      Tab tab = selectedTab != null ? selectedTab : tabs.get(choosenTab);
      return buildFragment(tab, background);
    }

    /**
     * The fragment kind comes from the type set by setTabType, not from the tab, so the two must
     * be kept consistent by the caller; most branches pass only the background, and a few also
     * read fields of the tab.
     */
    private Fragment buildFragment(Tab tab, String background) {
      Fragment fragment;
      switch (type) {
        case HOME: {
          fragment = HomeFragment.newInstance(tab, background);
          break;
        }
        case VIDEO: {
          // Tabs with categorization open a category list first instead of the flat video list.
          if (tab.hasCategorization()) {
            fragment = VideosCategoriesFragment.newInstance(background);
          } else {
            fragment = VideosFragment.newInstance(background);
          }
          break;
        }
        case IMAGE: {
          // The tab layout is read as a column count, with 4 as the fallback: "3" gives 3 columns,
          // while a non-numeric layout such as "grid" (or null, which parseInt also rejects) gives
          // 4.
          int column = 4;
          try {
            column = Integer.parseInt(tab.getLayout());
          } catch (NumberFormatException ignored) {
          }
          fragment = PhotoFragment.newInstance(background, column);
          break;
        }
        case MENU: {
          fragment = MenuCategoryFragment.newInstance(tab.getHead(), background);
          break;
        }
        case LOCATION: {
          fragment = LocationFragment.newInstance(background);
          break;
        }
        case FRANCHISEES: {
          fragment = FranchiseFragment.newInstance(background);
          break;
        }
        case NEWS: {
          fragment = NewsFragment.newInstance(background);
          break;
        }
        case LINK: {
          fragment = LinksFragment.newInstance(background);
          break;
        }
        case STORE: {
          fragment = StoreFragment.newInstance(background);
          break;
        }
        case SHOW: {
          fragment = ShowsFragment.newInstance(background);
          break;
        }
        case TRACK: {
          fragment = MusicFragment.newInstance(background);
          break;
        }
        case FAVORITE: {
          // Favorites gets the whole tab list, which is read here before the cleanup below sets it
          // to null.
          fragment = FavoritesFragment.newInstance(background, tabs);
          break;
        }
        case COUPON: {
          fragment = CouponsFragment.newInstance(background);
          break;
        }
        case ACCOUNT:
          fragment = AccountFragment.newInstance(background, tab.getMembersEnabledState(), tab
              .getAccountEditEnabledState());
          break;
        case TOPUSERS:
          fragment = TopUsersFragment.newInstance(background);
          break;
        case COPYRIGHT: {
          fragment = new CopyrightFragment();
          break;
        }
        case WEBPAGE: {
          // The web page screen gets only the tab content and ignores the background.
          fragment = WebViewFragment.newInstance(tab.getContent());
          break;
        }
        case COLLECTIONS: {
          fragment = CollectionsFragment.newInstance(tab.getHead(), background);
          break;
        }
        case FANWALL:
          fragment = FanWallFragment.newInstance(background);
          break;
        case TRAININGPLAN:
          fragment = TrainingPlansFragment.newInstance(background);
          break;
        case COURSES: {
          if (COURSE_WEEK_VIEW) {
            fragment = CoursesWeekFragment.newInstance(background);
          } else {
            fragment = CoursesFragment.newInstance(background);
          }
          break;
        }
        case COMMUNITY: {
          fragment = CommunityFragment.newInstance(background);
          break;
        }
        default: {
          // Any type without a branch gets an empty Fragment rather than an error.
          fragment = new Fragment();
          break;
        }
      }
      // clear memory
      tabs = null;
      // selectedTab is left as it was, so a builder with an explicit tab can build again, while
      // one that relied on the index needs setTab and setChoosenTab first.
      choosenTab = -1;
      return fragment;
    }
  }
}
