/*
 * Holds flat arrays of menus and submenus plus one currency and regroups them into MenuCategory
 * objects. A submenu belongs to the menu whose id equals its parent id. Parcel data holds the menu
 * count and menus, then the submenu count and submenus, then the currency.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import net.bravatec.fragments.menu.MenuCategory;

public class Menus implements Parcelable {
	private Menu[] menus;
	private SubMenu[] submenus;
    private String currency;

	public Menus() {
	}

	public Menu[] getMenus() {
		return menus;
	}

	public void setMenus(Menu[] menus) {
		this.menus = menus;
	}

	public SubMenu[] getSubmenus() {
		return submenus;
	}

	public void setSubmenus(SubMenu[] submenus) {
		this.submenus = submenus;
	}

	/**
	 * Walks the menus in array order and gives each one a MenuCategory holding its title,
	 * description, image, the shared currency and every submenu whose parent id equals the menu
	 * id, kept in submenu order. For example, menus "1" and "2" with submenu parents "2", "1", "2"
	 * give menu 1 the second submenu and menu 2 the first and third. Submenus with no matching
	 * menu are dropped. Both arrays must be non-null and every parent id set.
	 */
	public List<MenuCategory> sort() {
		List<MenuCategory> data = new ArrayList<MenuCategory>();
		for (Menu menu : menus) {
			MenuCategory container = new MenuCategory();
			container.setTitle(menu.getTitle());
			container.setDescription(menu.getDescription());
			List<SubMenu> submenus = new ArrayList<SubMenu>();
			for (SubMenu subMenu : this.submenus) {
				if (subMenu.getParentId().equals(menu.getId()))
					submenus.add(subMenu);
			}
			container.setSubmenus(submenus);
            container.setCurrency(currency);
            container.setImagePath(menu.getImagePath());
			data.add(container);
		}
		return data;
	}

    /**
     * Null arrays were written as count 0, so they come back as empty arrays; the currency is read
     * last, matching writeToParcel.
     */
    protected Menus(Parcel in) {
        int size = in.readInt();
        menus = new Menu[size];
        for (int i = 0; i < size; i++) {
            menus[i] = in.readParcelable(Menu.class.getClassLoader());
        }
        size = in.readInt();
        submenus = new SubMenu[size];
        for (int i = 0; i < size; i++) {
            submenus[i] = in.readParcelable(SubMenu.class.getClassLoader());
        }
        currency = in.readString();
    }

    public static final Creator<Menus> CREATOR = new Creator<Menus>() {
        @Override
        public Menus createFromParcel(Parcel in) {
            return new Menus(in);
        }

        @Override
        public Menus[] newArray(int size) {
            return new Menus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (menus == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(menus.length);
            for (Menu menu : menus) {
                dest.writeParcelable(menu, 0);
            }
        }
        if (submenus == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(submenus.length);
            for (SubMenu submenu : submenus) {
                dest.writeParcelable(submenu, 0);
            }
        }
        dest.writeString(currency);
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
