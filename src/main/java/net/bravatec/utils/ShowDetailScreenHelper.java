/*
 * Opens the detail view for one content object. getTabType maps the object's class to a tab type,
 * and showDetails switches on that type. For most types it starts the matching activity with the
 * object in the intent extras. For a menu item it replaces the current content in place.
 * getObjectClass maps the same seven tab types back to their classes.
 */
package net.bravatec.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bravatec.activity.AppMakerWebView;
import net.bravatec.activity.DetailsActivity;
import net.bravatec.activity.MainContentActivity;
import net.bravatec.activity.MusicTrackDetailsActivity;
import net.bravatec.activity.NewsDetailsActivity;
import net.bravatec.activity.PhotoZoomActivity;
import net.bravatec.activity.VideoDetailsActivity;
import net.bravatec.apis.Link;
import net.bravatec.apis.News;
import net.bravatec.apis.Photo;
import net.bravatec.apis.Show;
import net.bravatec.apis.SubMenu;
import net.bravatec.apis.Tab;
import net.bravatec.apis.Track;
import net.bravatec.apis.Video;
import net.bravatec.fragments.menu.MenuCategory;
import net.bravatec.fragments.menu.MenuFragment;

/**
 * Class handling the generic detail activity.
 */
public class ShowDetailScreenHelper {

  /**
   * The object must be a News, Show, Track, Link, Video, Photo or SubMenu; the casts below rely on
   * the type getTabType picked, and any other object makes getTabType throw before anything
   * starts.
   */
  public static void showDetails(MainContentActivity context, Object object) {
    Tab.TabType type = getTabType(object);
    switch (type) {
      case LINK: {
        Link link = (Link) object;
        // Only a link whose type is exactly "internal" opens in the in-app web view, with its name
        // as title; every other link type goes to whichever app handles ACTION_VIEW for the URL.
        if (link.getType().equals("internal")) {
          Intent intent = new Intent(context, AppMakerWebView.class);
          intent.putExtra("title", link.getName());
          intent.putExtra("url", link.getUrl());
          context.startActivity(intent);
        } else {
          Intent browser = new Intent(Intent.ACTION_VIEW);
          browser.setData(Uri.parse(link.getUrl()));
          context.startActivity(browser);
        }
        break;
      }
      case SHOW: {
        Intent i = new Intent(context, DetailsActivity.class);
        i.putExtra(DetailsActivity.INTENT_DETAILS_TITLE, ((Show) object).getName());
        // The type extra is the lowercased enum name, which is "show" here.
        i.putExtra(DetailsActivity.INTENT_DETAILS_TYPE,
            Tab.TabType.SHOW.name().toLowerCase(Locale.getDefault()));
        i.putExtra(DetailsActivity.INTENT_DETAILS_OBJECT, ((Show) object));
        context.startActivity(i);
        break;
      }
      case IMAGE: {
        Photo photo = (Photo) object;
        Intent intent = new Intent(context, PhotoZoomActivity.class);
        intent.putExtra("title", photo.getAlbumTitle());
        // The single photo is wrapped in a one-element list, and position 0 makes the zoom screen
        // open on it.
        intent.putExtra("position", 0);
        ArrayList<Parcelable> photos = new ArrayList<>();
        photos.add(photo);
        intent.putParcelableArrayListExtra("Photos", photos);
        context.startActivity(intent);
        break;
      }
      case NEWS: {
        News news = (News) object;
        Intent intent = new Intent(context, NewsDetailsActivity.class);
        intent.putExtra("News", news);
        context.startActivity(intent);
        break;
      }
      case VIDEO: {
        Intent i = new Intent(context, VideoDetailsActivity.class);
        i.putExtra("Video", (Video) object);
        context.startActivity(i);
        break;
      }
      case TRACK: {
        Track track = (Track) object;
        Intent intent = new Intent(context, MusicTrackDetailsActivity.class);
        intent.putExtra("Track", track);
        context.startActivity(intent);
        break;
      }
      case MENU: {
        SubMenu subMenu = (SubMenu) object;
        // Menu items start no activity: the tab bar is switched to MENU, and the content is
        // replaced under the tag "menu" with a MenuFragment whose category holds only this
        // submenu.
        context.refreshTabBar(Tab.TabType.MENU);
        MenuCategory menuCategory = new MenuCategory();
        List<SubMenu> submenus = new ArrayList<>();
        submenus.add(subMenu);
        menuCategory.setSubmenus(submenus);
        MenuFragment menuFragment = MenuFragment.newInstance(null, "", menuCategory);
        context.replaceContent(Tab.TabType.MENU.name().toLowerCase(), menuFragment);
        break;
      }
    }
  }

  /**
   * Returns null for any tab type outside the seven handled here.
   */
  public static Class getObjectClass(Tab.TabType tabType) {
    Class c = null;
    switch (tabType) {
      case LINK: {
        c = Link.class;
        break;
      }
      case SHOW: {
        c = Show.class;
        break;
      }
      case IMAGE: {
        c = Photo.class;
        break;
      }
      case NEWS: {
        c = News.class;
        break;
      }
      case VIDEO: {
        c = Video.class;
        break;
      }
      case TRACK: {
        c = Track.class;
        break;
      }
      case MENU: {
        c = SubMenu.class;
        break;
      }
    }
    return c;
  }

  /**
   * The instanceof checks run in this fixed order, and the first match wins; any other class, and
   * also null (for which instanceof is false), throws UnsupportedOperationException.
   */
  public static Tab.TabType getTabType(Object object) {
    Tab.TabType type;
    if (object instanceof News) {
      type = Tab.TabType.NEWS;
    } else if (object instanceof Show) {
      type = Tab.TabType.SHOW;
    } else if (object instanceof Track) {
      type = Tab.TabType.TRACK;
    } else if (object instanceof Link) {
      type = Tab.TabType.LINK;
    } else if (object instanceof Video) {
      type = Tab.TabType.VIDEO;
    } else if (object instanceof Photo) {
      type = Tab.TabType.IMAGE;
    } else if (object instanceof SubMenu) {
      type = Tab.TabType.MENU;
    } else {
      throw new UnsupportedOperationException();
    }
    return type;
  }
}
