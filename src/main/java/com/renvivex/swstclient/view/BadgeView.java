/*
 * Stacks an icon that fills the view under a small round dot pinned to its top end corner. The dot
 * starts hidden, and only showBadge and hideBadge change it, so the icon setters never affect it.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An icon with a small red dot in its top end corner that can be shown or hidden.
 */
public class BadgeView extends FrameLayout {
    private final ImageView icon;
    private final View badge;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The dot is 8 dp wide and high, converted to pixels; at density 2.75 that is 22 px, and
        // the cast drops any fraction.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFE53935);
        badge = new View(context);
        badge.setBackground(dot);
        badge.setVisibility(GONE);
        // Added after the icon so it is drawn on top; END puts it at the right in left-to-right
        // layouts and at the left in right-to-left ones.
        addView(badge, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    public void setIconDrawable(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setIconColorFilter(int color) {
        icon.setColorFilter(color);
    }

    public void showBadge() {
        badge.setVisibility(VISIBLE);
    }

    public void hideBadge() {
        badge.setVisibility(GONE);
    }

    public boolean isBadgeShown() {
        return badge.getVisibility() == VISIBLE;
    }
}
