/*
 * Builds and refreshes the background of a MaterialButton host. createBackground puts a white fill
 * tinted by backgroundTint under a transparent stroked shape and insets the pair. It then wraps
 * them in a RippleDrawable masked by a third shape with the same corner radius. The
 * package-visible fields are set first, then updateBackground applies a change.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.design.button.MaterialButton;
import android.support.design.ripple.RippleUtils;
import android.support.v4.graphics.drawable.DrawableCompat;

final class MaterialBackgroundHelper {
    /**
     * RippleDrawable exists only from API 21 on, which gates the rebuild path in updateBackground.
     */
    static final boolean LOLLIPOP_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    int cornerRadius;
    int insetLeft;
    int insetRight;
    int insetTop;
    int insetBottom;
    int strokeWidth;
    ColorStateList backgroundTint;
    PorterDuff.Mode tintMode;
    ColorStateList strokeColor;
    ColorStateList rippleColor;
    @SuppressWarnings("WeakerAccess")
    GradientDrawable fillDrawable;
    Drawable fillLayer;
    @SuppressWarnings("WeakerAccess")
    GradientDrawable strokeDrawable;
    @SuppressWarnings("WeakerAccess")
    GradientDrawable rippleDrawable;
    GradientDrawable fillShape;
    GradientDrawable strokeShape;
    Drawable strokeLayer;
    /**
     * The button whose background is replaced.
     */
    final MaterialButton host;
    final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Rect bounds = new Rect();
    final RectF boundsF = new RectF();
    boolean shapeChanged = false;

    public MaterialBackgroundHelper(MaterialButton host) {
        this.host = host;
    }

    final InsetDrawable insetLayer(Drawable layer) {
        // The insets shrink the fill and stroke inside the host's bounds.
        return new InsetDrawable(layer, insetLeft, insetTop, insetRight, insetBottom);
    }

    final void applyTint() {
        if (fillDrawable != null) {
            DrawableCompat.setTintList(fillDrawable, backgroundTint);
            // A null mode leaves the drawable's current tint mode in place.
            if (tintMode != null)
                DrawableCompat.setTintMode(fillDrawable, tintMode);
        }
    }

    final Drawable createBackground() {
        fillDrawable = new GradientDrawable();
        // The fill is white so that, with the default SRC_IN tint mode, backgroundTint alone sets
        // the visible color.
        fillDrawable.setCornerRadius(cornerRadius + 0.00001f);
        fillDrawable.setColor(Color.WHITE);
        applyTint();
        strokeDrawable = new GradientDrawable();
        strokeDrawable.setCornerRadius(cornerRadius + 0.00001f);
        strokeDrawable.setColor(Color.TRANSPARENT);
        strokeDrawable.setStroke(strokeWidth, strokeColor);
        InsetDrawable contentDrawable = insetLayer(new LayerDrawable(new Drawable[] {fillDrawable, strokeDrawable}));
        rippleDrawable = new GradientDrawable();
        rippleDrawable.setCornerRadius(cornerRadius + 0.00001f);
        rippleDrawable.setColor(Color.WHITE);
        // The opaque mask shape bounds the ripple to the rounded outline shared by all three
        // shapes.
        return new RippleDrawable(RippleUtils.convertToRippleDrawableColor(rippleColor), contentDrawable, rippleDrawable);
    }

    final void updateBackground() {
        // A non-null strokeDrawable shows createBackground has already run, so later property
        // changes rebuild it. Before that, nothing is replaced.
        if (LOLLIPOP_OR_LATER && strokeDrawable != null)
            host.setBackground(createBackground());
        else if (!LOLLIPOP_OR_LATER)
            host.invalidate();
    }
}
