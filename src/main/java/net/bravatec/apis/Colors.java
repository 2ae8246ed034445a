/*
 * Turns a theme's color strings, as Gson reads them from JSON keys such as "color.cell.even", into
 * Android ARGB ints for each part of the UI. Every field holds a string, and each getter passes
 * one of them to getColorFromHex together with an opacity. The opacity is either a fixed fraction
 * or another field read from the same theme. getGlobalInputLightBorder also changes the parsed
 * color in HSV space. The same strings travel between components as a Parcel, and writeToParcel
 * and the Parcel constructor must keep their order in step.
 */
package net.bravatec.apis;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

public class Colors implements Parcelable {

    /**
     * Decimal opacity from 0 to 1, kept as a string, shared by getCellEven and getCellOdd; while
     * it stays empty, parsing it fails and both getters return opaque black.
     */
    @SerializedName("color.cell.alpha")
    private String cellAlpha = "";

    /**
     * Each color field must hold "0x" followed by six hex digits, e.g. "0x336699", because
     * getColorFromHex places the alpha byte right after that prefix.
     */
    @SerializedName("color.cell.cat.bg")
    private String cellCategoryBackground = "";

    @SerializedName("color.cell.even")
    private String cellEven = "";

    @SerializedName("color.cell.icon")
    private String cellIcon = "";

    @SerializedName("color.cell.odd")
    private String cellOdd = "";

    /**
     * Opacity string used only for cellCategoryBackground; it follows the same 0 to 1 rule as
     * cellAlpha.
     */
    @SerializedName("color.cell.cat.alpha")
    private String cellCategoryAlpha = "";

    @SerializedName("color.cell.cat.label")
    private String cellCategoryLabel = "";

    @SerializedName("color.cell.text")
    private String cellText = "";

    @SerializedName("color.cell.title")
    private String cellTitle = "";

    @SerializedName("color.cell.separator")
    private String cellSeparator = "";

    @SerializedName("color.cell.subtitle")
    private String cellSubtitle = "";

    @SerializedName("color.global.bg")
    private String globalBackground = "";

    @SerializedName("color.global.icon")
    private String globalIcon = "";

    @SerializedName("color.global.input.text")
    private String globalInputText = "";

    @SerializedName("color.global.input.bg")
    private String globalInputBackground = "";

    @SerializedName("color.global.input.border")
    private String globalInputBorder = "";

    @SerializedName("color.global.input.placeholder")
    private String globalInputPlaceholder = "";

    @SerializedName("color.global.subtitle")
    private String globalSubtitle = "";

    @SerializedName("color.global.text")
    private String globalText = "";

    @SerializedName("color.global.title")
    private String globalTitle = "";

    @SerializedName("color.navigation.label")
    private String navigationLabel = "";

    @SerializedName("color.navigation.action.bg")
    private String navgationActionBackground = "";

    @SerializedName("color.navigation.action.label")
    private String navigationActionLabel = "";

    @SerializedName("color.navigation.bar")
    private String navigationBar = "";

    @SerializedName("color.navigation.icon")
    private String navigationIcon = "";

    @SerializedName("color.navigation.label.shadow")
    private String navigationLabelShadow = "";

    /**
     * Opacity string used only for playerBackground; left empty, getPlayerBackground returns
     * opaque black.
     */
    @SerializedName("color.player.alpha")
    private String playerAlpha = "";

    @SerializedName("color.player.slider.state")
    private String playerSliderState = "";

    @SerializedName("color.player.bg")
    private String playerBackground = "";

    @SerializedName("color.player.icon")
    private String playerIcon = "";

    @SerializedName("color.player.label")
    private String playerLabel = "";

    @SerializedName("color.player.slider.bg")
    private String playerSliderBackground = "";

    @SerializedName("color.tab.bar")
    private String tabBar = "";

    @SerializedName("color.tab.icon")
    private String tabIcon = "";

    @SerializedName("color.tab.icon.selected")
    private String tabIconSelected = "";

    @SerializedName("color.tab.label")
    private String tabLabel = "";

    @SerializedName("color.tab.bar.selected")
    private String tabBarSelected = "";

    @SerializedName("color.table.action.icon")
    private String tableActionIcon = "";

    @SerializedName("color.table.action.label")
    private String tableActionLabel = "";

    @SerializedName("color.table.border")
    private String tableBorder = "";

    @SerializedName("color.table.subtitle")
    private String tableSubtitle = "";

    @SerializedName("color.table.text")
    private String tableText = "";

    @SerializedName("color.table.title")
    private String tableTitle = "";

    @SerializedName("color.table.action.bg")
    private String tableActionBackground = "";

    @SerializedName("color.table.bg")
    private String tableBackground = "";

    @SerializedName("color.table.icon")
    private String tableIcon = "";

    @SerializedName("color.user.theme")
    private String userTheme = "";

    /**
     * Gson can call this constructor, so any key missing from the JSON keeps its "" default
     * instead of null.
     */
    public Colors() {
    }

    /**
     * The alpha comes from cellAlpha rather than a fixed value, so even and odd rows always share
     * one opacity.
     */
    public int getCellEven() {
        return getColorFromHex(cellEven, cellAlpha);
    }

    public int getCellOdd() {
        return getColorFromHex(cellOdd, cellAlpha);
    }

    /**
     * A fixed "1.0" becomes alpha 255, hex "ff", so "0x336699" yields opaque 0xff336699; most
     * getters below use this same opacity.
     */
    public int getCellText() {
        return getColorFromHex(cellText, "1.0");
    }

    public int getCellTitle() {
        return getColorFromHex(cellTitle, "1.0");
    }

    public int getCellIcon() {
        return getColorFromHex(cellIcon, "1.0");
    }

    public int getCellSeparator() {
        return getColorFromHex(cellSeparator, "1.0");
    }

    public int getCellSubtitle() {
        return getColorFromHex(cellSubtitle, "1.0");
    }

    public int getCellCategoryBackground() {
        return getColorFromHex(cellCategoryBackground, cellCategoryAlpha);
    }

    public int getCellCategoryLabel() {
        return getColorFromHex(cellCategoryLabel, "1.0");
    }

    public int getGlobalBackground() {
        return getColorFromHex(globalBackground, "1.0");
    }

    public int getGlobalIcon() {
        return getColorFromHex(globalIcon, "1.0");
    }

    public int getGlobalInputBackground() {
        return getColorFromHex(globalInputBackground, "1.0");
    }

    public int getGlobalInputBorder() {
        return getColorFromHex(globalInputBorder, "1.0");
    }

    /**
     * Parses the border as opaque, then multiplies its HSV value (brightness) by 0.7, e.g. 1.0
     * becomes 0.7, so the result is darker; HSVToColor returns it with alpha 0xff.
     */
    public int getGlobalInputLightBorder() {
        float[] hsv = new float[3];
        int color = getColorFromHex(globalInputBorder, "1.0");
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.7f;
        return Color.HSVToColor(hsv);
    }

    public int getGlobalInputText() {
        return getColorFromHex(globalInputText, "1.0");
    }

    public int getGlobalInputPlaceholder() {
        return getColorFromHex(globalInputPlaceholder, "1.0");
    }

    public int getGlobalSubtitle() {
        return getColorFromHex(globalSubtitle, "1.0");
    }

    public int getGlobalText() {
        return getColorFromHex(globalText, "1.0");
    }

    public int getGlobalTitle() {
        return getColorFromHex(globalTitle, "1.0");
    }

    public int getNavigationBackground() {
        return getColorFromHex(navigationBar, "1.0");
    }


    /**
     * Both a null and an empty label fall back to Color.WHITE, whereas an empty value in the other
     * getters gives black.
     */
    public int getNavigationLabel() {
        return StringUtils.isEmpty(navigationLabel) ? Color.WHITE : getColorFromHex(navigationLabel, "1.0");
    }

    public int getNavigationLabelShadow() {
        return getColorFromHex(navigationLabelShadow, "1.0");
    }

    public int getNavigationIcon() {
        return getColorFromHex(navigationIcon, "1.0");
    }

    /**
     * Same icon color at 40% opacity: round(0.4 * 255) = 102, hex "66", so "0x336699" becomes
     * 0x66336699.
     */
    public int getNavigationNoActiveIcon() {
        return getColorFromHex(navigationIcon, "0.4");
    }

    public int getNavigationActionLabel() {
        return getColorFromHex(navigationActionLabel, "1.0");
    }

    /**
     * Alpha comes from playerAlpha, so the background can be translucent while player icons and
     * labels stay opaque.
     */
    public int getPlayerBackground() {
        return getColorFromHex(playerBackground, playerAlpha);
    }

    public int getPlayerIcon() {
        return getColorFromHex(playerIcon, "1.0");
    }

    public int getPlayerLabel() {
        return getColorFromHex(playerLabel, "1.0");
    }

    public int getPlayerSliderState() {
        return getColorFromHex(playerSliderState, "1.0");
    }

    public int getPlayerSliderBackground() {
        return getColorFromHex(playerSliderBackground, "1.0");
    }

    public int getTabBar() {
        return getColorFromHex(tabBar, "1.0");
    }

    public int getTabBarSelected() {
        return getColorFromHex(tabBarSelected, "1.0");
    }

    public int getTabLabel() {
        return getColorFromHex(tabLabel, "1.0");
    }

    public int getTabIcon() {
        return getColorFromHex(tabIcon, "1.0");
    }

    public int getTabIconSelected() {
        return getColorFromHex(tabIconSelected, "1.0");
    }

    public int getTableActionBackground() {
        return getColorFromHex(tableActionBackground, "1.0");
    }

    public int getTableActionIcon() {
        return getColorFromHex(tableActionIcon, "1.0");
    }

    public int getTableActionLabel() {
        return getColorFromHex(tableActionLabel, "1.0");
    }

    public int getTableBackground() {
        return getColorFromHex(tableBackground, "1.0");
    }

    public int getTableBorder() {
        return getColorFromHex(tableBorder, "1.0");
    }

    /**
     * Lvl1 to Lvl3 vary only the opacity of tableBorder: 0.1 gives 26 ("1a"), 0.5 gives
     * round(127.5) = 128 ("80"), and 0.9 gives round(229.5) = 230 ("e6").
     */
    public int getTableBorderLvl1() {
        return getColorFromHex(tableBorder, "0.1");
    }

    public int getTableBorderLvl2() {
        return getColorFromHex(tableBorder, "0.5");
    }

    public int getTableBorderLvl3() {
        return getColorFromHex(tableBorder, "0.9");
    }

    public int getTableIcon() {
        return getColorFromHex(tableIcon, "1.0");
    }

    public int getTableSubtitle() {
        return getColorFromHex(tableSubtitle, "1.0");
    }

    public int getTableText() {
        return getColorFromHex(tableText, "1.0");
    }

    public int getTableTitle() {
        return getColorFromHex(tableTitle, "1.0");
    }

    /**
     * Builds an ARGB int by turning the 0 to 1 alpha fraction into a hex byte and inserting it
     * after "0x". For example, "0x336699" with "0.5" gives "0x80336699".
     */
    private int getColorFromHex(String colorString, String alphaString) {
        // The default is opaque black, 0xff000000, and it is what comes back whenever either
        // string fails to parse.
        long color = 0xff000000;
        try {
            // Below 16 the hex has a single digit, e.g. 13 gives "d". Because the result
            // "0xd336699" still decodes to 0x0d336699, the value stays correct.
            int alpha = Math.round(Float.parseFloat(alphaString) * 255);
            String alphaHex = Integer.toHexString(alpha);
            // Only a leading "0x" gets the alpha. "#336699" passes through unchanged, and
            // Long.decode then gives 0x00336699, which is fully transparent.
            String result = colorString.replaceFirst("0x", "0x" + alphaHex);
            // Decoding to a long is required, because values such as 0xff336699 are larger than
            // Integer.MAX_VALUE, and Integer.decode would reject them.
            color = Long.decode(result);
        } catch (NumberFormatException e) {

        }
        // The cast keeps the low 32 bits, which is the signed ARGB int that Android color APIs
        // expect.
        return (int) color;
    }

    @Override
    public int describeContents() {
        // Zero, since the object writes only strings and holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cellAlpha);
        dest.writeString(this.cellCategoryAlpha);
        dest.writeString(this.cellCategoryBackground);
        dest.writeString(this.cellCategoryLabel);
        dest.writeString(this.cellEven);
        dest.writeString(this.cellIcon);
        dest.writeString(this.cellOdd);
        dest.writeString(this.cellSeparator);
        dest.writeString(this.cellSubtitle);
        dest.writeString(this.cellText);
        dest.writeString(this.cellTitle);
        dest.writeString(this.globalBackground);
        dest.writeString(this.globalIcon);
        dest.writeString(this.globalInputBackground);
        dest.writeString(this.globalInputBorder);
        dest.writeString(this.globalInputPlaceholder);
        dest.writeString(this.globalInputText);
        dest.writeString(this.globalSubtitle);
        dest.writeString(this.globalText);
        dest.writeString(this.globalTitle);
        dest.writeString(this.navgationActionBackground);
        dest.writeString(this.navigationActionLabel);
        dest.writeString(this.navigationBar);
        dest.writeString(this.navigationIcon);
        dest.writeString(this.navigationLabel);
        dest.writeString(this.navigationLabelShadow);
        dest.writeString(this.playerAlpha);
        dest.writeString(this.playerBackground);
        dest.writeString(this.playerIcon);
        dest.writeString(this.playerLabel);
        dest.writeString(this.playerSliderBackground);
        dest.writeString(this.playerSliderState);
        dest.writeString(this.tabBar);
        dest.writeString(this.tabBarSelected);
        dest.writeString(this.tabIcon);
        dest.writeString(this.tabIconSelected);
        dest.writeString(this.tabLabel);
        dest.writeString(this.tableActionBackground);
        dest.writeString(this.tableActionIcon);
        dest.writeString(this.tableActionLabel);
        dest.writeString(this.tableBackground);
        dest.writeString(this.tableBorder);
        dest.writeString(this.tableIcon);
        dest.writeString(this.tableSubtitle);
        dest.writeString(this.tableText);
        dest.writeString(this.tableTitle);
        dest.writeString(this.userTheme);
    }

    /**
     * Reads the strings in the same order writeToParcel wrote them; if either list changes alone,
     * every value after the change lands in the wrong field.
     */
    protected Colors(Parcel in) {
        this.cellAlpha = in.readString();
        this.cellCategoryAlpha = in.readString();
        this.cellCategoryBackground = in.readString();
        this.cellCategoryLabel = in.readString();
        this.cellEven = in.readString();
        this.cellIcon = in.readString();
        this.cellOdd = in.readString();
        this.cellSeparator = in.readString();
        this.cellSubtitle = in.readString();
        this.cellText = in.readString();
        this.cellTitle = in.readString();
        this.globalBackground = in.readString();
        this.globalIcon = in.readString();
        this.globalInputBackground = in.readString();
        this.globalInputBorder = in.readString();
        this.globalInputPlaceholder = in.readString();
        this.globalInputText = in.readString();
        this.globalSubtitle = in.readString();
        this.globalText = in.readString();
        this.globalTitle = in.readString();
        this.navgationActionBackground = in.readString();
        this.navigationActionLabel = in.readString();
        this.navigationBar = in.readString();
        this.navigationIcon = in.readString();
        this.navigationLabel = in.readString();
        this.navigationLabelShadow = in.readString();
        this.playerAlpha = in.readString();
        this.playerBackground = in.readString();
        this.playerIcon = in.readString();
        this.playerLabel = in.readString();
        this.playerSliderBackground = in.readString();
        this.playerSliderState = in.readString();
        this.tabBar = in.readString();
        this.tabBarSelected = in.readString();
        this.tabIcon = in.readString();
        this.tabIconSelected = in.readString();
        this.tabLabel = in.readString();
        this.tableActionBackground = in.readString();
        this.tableActionIcon = in.readString();
        this.tableActionLabel = in.readString();
        this.tableBackground = in.readString();
        this.tableBorder = in.readString();
        this.tableIcon = in.readString();
        this.tableSubtitle = in.readString();
        this.tableText = in.readString();
        this.tableTitle = in.readString();
        this.userTheme = in.readString();
    }

    /**
     * Android uses this Creator to rebuild Colors objects, and arrays of them, from a Parcel.
     */
    public static final Creator<Colors> CREATOR = new Creator<Colors>() {
        @Override
        public Colors createFromParcel(Parcel source) {
            return new Colors(source);
        }

        @Override
        public Colors[] newArray(int size) {
            return new Colors[size];
        }
    };
}
