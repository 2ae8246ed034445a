/*
 * Draws an input-field background as a rounded rectangle. A second outline in the light border
 * colour is drawn half a stroke further right and down, and the fill and the main border are then
 * drawn on top of it. Corner radius, stroke width and padding all scale with screen density.
 */
package net.bravatec.widgets.shapes;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import java.util.Arrays;

import net.bravatec.constants.UI;

/**
 * EditText background: rounded rectangle filled with the input background colour and a border in the
 * global input border colours (darker bottom/right edge).
 */
public class EditTextBackgroundShape extends ShapeDrawable {

    private final float mStrokeWidth;
    private final Paint mFillPaint;
    private final Paint mLightPaint;

    public EditTextBackgroundShape(Resources res) {
        super(createShape(res.getDisplayMetrics().density * 4));
        // The stroke is at least one pixel; e.g. density 2 gives a 2px stroke, an 8px corner
        // radius and 16px padding.
        mStrokeWidth = Math.max(1f, res.getDisplayMetrics().density);
        int padding = Math.round(res.getDisplayMetrics().density * 8);
        setPadding(padding, padding, padding, padding);

        getPaint().setAntiAlias(true);
        getPaint().setStyle(Paint.Style.STROKE);
        getPaint().setStrokeWidth(mStrokeWidth);
        getPaint().setColor(UI.COLORS.getGlobalInputBorder());

        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(UI.COLORS.getGlobalInputBackground());

        // Copies the stroke settings set above, so it must be built after them; only the colour
        // differs.
        mLightPaint = new Paint(getPaint());
        mLightPaint.setColor(UI.COLORS.getGlobalInputLightBorder());
    }

    private static Shape createShape(float radius) {
        float[] radii = new float[8];
        Arrays.fill(radii, radius);
        return new RoundRectShape(radii, null, null);
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        float half = mStrokeWidth / 2;
        // Shrinks the shape by 1.5 strokes so the offset outline still fits. With stroke 2 and a
        // width of 100, the shape is 97 wide, the light outline runs from 2 to 99, and its stroke
        // reaches 100.
        shape.resize(getBounds().width() - 3 * half, getBounds().height() - 3 * half);
        canvas.save();
        canvas.translate(mStrokeWidth, mStrokeWidth);
        shape.draw(canvas, mLightPaint);
        // The net offset is now half a stroke, so the outer edge of the main border touches the
        // top and left bounds.
        canvas.translate(-half, -half);
        shape.draw(canvas, mFillPaint);
        shape.draw(canvas, paint);
        canvas.restore();
    }
}
