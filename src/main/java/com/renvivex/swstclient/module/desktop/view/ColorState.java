/*
 * Holds the mark bar's current pen colour as one of five fixed states, starting at the first, RED.
 * next steps through the states in declaration order and wraps around. setColor selects the state
 * whose ARGB value matches exactly.
 */
package com.renvivex.swstclient.module.desktop.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.renvivex.swstclient.module.base.util.DimensionUtil;

/**
 * The pen colours of the mark bar, in the order a pen tap cycles through them.
 */
public class ColorState {

    public enum State {
        RED(0xFFFF3B30), YELLOW(0xFFFFCC00), GREEN(0xFF34C759), BLUE(0xFF007AFF), BLACK(0xFF000000);

        private final int color;

        State(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public Drawable getDrawable(Context context) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(color);
            // 24 dp is converted to pixels, so the dot has the same physical size on every screen
            // density.
            int size = DimensionUtil.dpToPxInt(24);
            dot.setSize(size, size);
            return dot;
        }
    }

    private State state = State.values()[0];

    public State getState() {
        return state;
    }

    public void reset() {
        state = State.values()[0];
    }

    public void next() {
        // Example: from BLACK, ordinal 4, (4 + 1) % 5 = 0 wraps back to RED.
        state = State.values()[(state.ordinal() + 1) % State.values().length];
    }

    /**
     * A colour that is not one of the pen colours leaves the state as it is.
     */
    public void setColor(int color) {
        for (State s : State.values()) {
            // The int match is exact, alpha included. The five values differ, so at most one state
            // matches.
            if (s.color == color) {
                state = s;
            }
        }
    }
}
