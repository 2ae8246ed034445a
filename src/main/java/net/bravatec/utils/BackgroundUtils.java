/*
 * Creates background drawables tinted with the current theme colours from UI.COLORS. Most methods
 * load a layered drawable resource, treat layer 0 as the border and layer 1 as the fill, and set
 * each layer's colour. When UI.COLORS is null, the guarded methods keep the resource's own
 * colours. AppMakerViewBuilder uses the table and table action backgrounds for row bodies and
 * title bars.
 */
package net.bravatec.utils;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

import net.bravatec.R;
import net.bravatec.constants.UI;
import net.bravatec.widgets.shapes.EditTextBackgroundShape;

public class BackgroundUtils {

    /**
     * Border from getTableBorder and fill from getTableBackground; AppMakerViewBuilder uses this
     * for the info sections of rows.
     */
    public static Drawable getTableBackground(Resources res) {
        // Drawables from one resource share constant state by default, so mutate() before setColor
        // keeps this recolouring from reaching other bg_table drawables.
        LayerDrawable bgLayerDrawable = (LayerDrawable) res.getDrawable(R.drawable.bg_table).mutate();
        GradientDrawable bgBorderShape = (GradientDrawable) bgLayerDrawable.getDrawable(0);
        if (UI.COLORS != null) {
            bgBorderShape.setColor(UI.COLORS.getTableBorder());
        }
        GradientDrawable bgSolidShape = (GradientDrawable) bgLayerDrawable.getDrawable(1);
        if (UI.COLORS != null) {
            bgSolidShape.setColor(UI.COLORS.getTableBackground());
        }
        return bgLayerDrawable;
    }

    /**
     * Same bg_table layers, but the fill always takes R.color.facebook from resources. Only the
     * border follows the theme, and only that step checks UI.COLORS for null.
     */
    public static Drawable getFacebookBackground(Resources res) {
        LayerDrawable bgLayerDrawable = (LayerDrawable) res.getDrawable(R.drawable.bg_table).mutate();
        GradientDrawable bgBorderShape = (GradientDrawable) bgLayerDrawable.getDrawable(0);
        if (UI.COLORS != null) {
            bgBorderShape.setColor(UI.COLORS.getTableBorder());
        }
        GradientDrawable bgSolidShape = (GradientDrawable) bgLayerDrawable.getDrawable(1);
        bgSolidShape.setColor(res.getColor(R.color.facebook));
        return bgLayerDrawable;
    }

    /**
     * EditTextBackgroundShape builds the drawable from the resources; this method applies no theme
     * colour itself.
     */
    public static Drawable getEditTextBackground(Resources res) {
        return new EditTextBackgroundShape(res);
    }

    /**
     * Differs from getTableBackground only in its fill colour, getTableActionBackground.
     * AppMakerViewBuilder uses it for title bars and plain rows.
     */
    public static Drawable getTableActionBackground(Resources res) {
        LayerDrawable layerDrawable = (LayerDrawable) res.getDrawable(R.drawable.bg_table).mutate();
        GradientDrawable bgBorderShape = (GradientDrawable) layerDrawable.getDrawable(0);
        if (UI.COLORS != null) {
            bgBorderShape.setColor(UI.COLORS.getTableBorder());
        }
        GradientDrawable bgSolidShape = (GradientDrawable) layerDrawable.getDrawable(1);
        if (UI.COLORS != null) {
            bgSolidShape.setColor(UI.COLORS.getTableActionBackground());
        }
        return layerDrawable;
    }

    /**
     * Recolours layers 0 and 1 of bg_table_expandable with the border and table background
     * colours.
     */
    public static Drawable getTableExpandableBackground(Resources res) {
        LayerDrawable layerDrawable = (LayerDrawable) res.getDrawable(R.drawable.bg_table_expandable);
        GradientDrawable bgBorderShape = (GradientDrawable) layerDrawable.getDrawable(0);
        if (UI.COLORS != null) {
            bgBorderShape.setColor(UI.COLORS.getTableBorder());
        }
        GradientDrawable bgSolidShape = (GradientDrawable) layerDrawable.getDrawable(1);
        if (UI.COLORS != null) {
            bgSolidShape.setColor(UI.COLORS.getTableBackground());
        }
        return layerDrawable;
    }

    /**
     * Only layer 0, the border, is recoloured; any other layers keep their resource colours.
     */
    public static Drawable getTableFbAttendersBackground(Resources res) {
        LayerDrawable layerDrawable = (LayerDrawable) res.getDrawable(R.drawable.bg_table_fb_attenders);
        GradientDrawable bgBorderShape = (GradientDrawable) layerDrawable.getDrawable(0);
        if (UI.COLORS != null) {
            bgBorderShape.setColor(UI.COLORS.getTableBorder());
        }
        return layerDrawable;
    }

    /**
     * customshape is loaded as a single GradientDrawable and filled with the cell separator
     * colour.
     */
    public static Drawable getListAvatarBackground(Resources res) {
        GradientDrawable gradientDrawable = (GradientDrawable) res.getDrawable(R.drawable.customshape).mutate();
        if (UI.COLORS != null) {
            gradientDrawable.setColor(UI.COLORS.getCellSeparator());
        }
        return gradientDrawable;
    }

    /**
     * card_shadow is cast as four ColorDrawable layers: three border levels, then the fill.
     * ColorDrawable.setColor exists only from API 11, hence the check above GINGERBREAD_MR1 (API
     * 10); older versions keep the resource colours. UI.COLORS is read without a null check here,
     * so it must be set before this runs on newer versions.
     */
    public static Drawable getTableCardBackground(Resources res) {
        LayerDrawable layerDrawable = (LayerDrawable) res.getDrawable(R.drawable.card_shadow);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            final ColorDrawable bgBorderShapeLvl1 = (ColorDrawable) layerDrawable.getDrawable(0);
            final ColorDrawable bgBorderShapeLvl2 = (ColorDrawable) layerDrawable.getDrawable(1);
            final ColorDrawable bgBorderShapeLvl3 = (ColorDrawable) layerDrawable.getDrawable(2);
            final ColorDrawable bgSolidShape = (ColorDrawable) layerDrawable.getDrawable(3);
            bgBorderShapeLvl1.setColor(UI.COLORS.getTableBorderLvl1());
            bgBorderShapeLvl2.setColor(UI.COLORS.getTableBorderLvl2());
            bgBorderShapeLvl3.setColor(UI.COLORS.getTableBorderLvl3());
            bgSolidShape.setColor(UI.COLORS.getTableBackground());
        }
        return layerDrawable;
    }

    public static Drawable getShadow(Resources res) {
        LayerDrawable layerDrawable = (LayerDrawable) res.getDrawable(R.drawable.shadow);
        // Tints the first three ColorDrawable layers with the border colour using MULTIPLY, and
        // only above GINGERBREAD_MR1 when UI.COLORS is set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && UI.COLORS != null) {
            ((ColorDrawable) layerDrawable.getDrawable(0)).setColorFilter(UI.COLORS.getTableBorder(), PorterDuff.Mode.MULTIPLY);
            ((ColorDrawable) layerDrawable.getDrawable(1)).setColorFilter(UI.COLORS.getTableBorder(), PorterDuff.Mode.MULTIPLY);
            ((ColorDrawable) layerDrawable.getDrawable(2)).setColorFilter(UI.COLORS.getTableBorder(), PorterDuff.Mode.MULTIPLY);
        }
        return layerDrawable;
    }

    public static Drawable getListItemBackground(Resources res) {
        // bg_frame is handled as a plain Drawable, so it is tinted with a MULTIPLY colour filter
        // instead of setColor.
        Drawable itemBg = res.getDrawable(R.drawable.bg_frame);
        if (UI.COLORS != null) {
            itemBg.setColorFilter(UI.COLORS.getCellSeparator(), PorterDuff.Mode.MULTIPLY);
        }
        return itemBg;
    }

    /**
     * Same customshape as getListAvatarBackground, filled plain white whatever the theme.
     */
    public static Drawable getTableAvatarBackground(Resources res) {
        GradientDrawable gradientDrawable = (GradientDrawable) res.getDrawable(R.drawable.customshape).mutate();
        gradientDrawable.setColor(Color.WHITE);
        return gradientDrawable;
    }

    /**
     * bg_button layers get a border from getTableBorder and a fill from getTableActionBackground,
     * matching the table action rows.
     */
    public static Drawable getButtonBackground(Resources res) {
        LayerDrawable buttonBg = (LayerDrawable) res.getDrawable(R.drawable.bg_button);
        GradientDrawable bgBorderShape = (GradientDrawable) buttonBg.getDrawable(0);
        if (UI.COLORS != null) {
            bgBorderShape.setColor(UI.COLORS.getTableBorder());
        }
        GradientDrawable bgSolidShape = (GradientDrawable) buttonBg.getDrawable(1);
        if (UI.COLORS != null) {
            bgSolidShape.setColor(UI.COLORS.getTableActionBackground());
        }
        return buttonBg;
    }

    /**
     * ARGB 0xAAAAAAAA: the alpha and each colour channel are 0xAA (170 of 255), giving a partly
     * transparent grey.
     */
    public static int getDisabledListElementColor() {
        return 0xaaaaaaaa;
    }
}
