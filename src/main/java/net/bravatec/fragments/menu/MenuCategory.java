/*
 * Holds one menu section (title, description, image, currency and its sub-menus) and exposes it
 * through DataProvider so list code can show it. It also travels between components as a
 * Parcelable: writeToParcel and the Parcel constructor must read and write the fields in the same
 * order.
 */
package net.bravatec.fragments.menu;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import net.bravatec.apis.SubMenu;
import net.bravatec.interace.DataProvider;

/**
 * Menu section built client side (Menus.sort()): a menu with its sub menus and the currency.
 */
public class MenuCategory implements Parcelable, DataProvider {

    private String title;

    private String description;

    private String imagePath;

    private String currency;

    private List<SubMenu> submenus;

    public MenuCategory() {
        // Starting with an empty list means getSubmenus and getSubmenu work before any setter is
        // called.
        submenus = new ArrayList<SubMenu>();
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The subtitle and the description both return the same description field.
     */
    @Override
    public String getSubTitle() {
        return description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * A category carries no id, so this is always null.
     */
    @Override
    public String getId() {
        return null;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public List<SubMenu> getSubmenus() {
        return submenus;
    }

    public void setSubmenus(List<SubMenu> submenus) {
        this.submenus = submenus;
    }

    public SubMenu getSubmenu(int position) {
        // An index outside the list throws IndexOutOfBoundsException.
        return submenus.get(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.imagePath);
        dest.writeString(this.currency);
        // Sub-menus are written as a typed list and read back with SubMenu.CREATOR. This must stay
        // the last field on both sides.
        dest.writeTypedList(this.submenus);
    }

    protected MenuCategory(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        this.imagePath = in.readString();
        this.currency = in.readString();
        this.submenus = new ArrayList<SubMenu>();
        in.readTypedList(this.submenus, SubMenu.CREATOR);
    }

    public static final Parcelable.Creator<MenuCategory> CREATOR = new Parcelable.Creator<MenuCategory>() {
        @Override
        public MenuCategory createFromParcel(Parcel source) {
            return new MenuCategory(source);
        }

        @Override
        public MenuCategory[] newArray(int size) {
            return new MenuCategory[size];
        }
    };
}
