/*
 * Turns ScrollView into a view that only code scrolls: it never takes focus, ignores keys, and its
 * fullScroll jumps straight to the top or bottom without moving focus.
 */
package com.belvetia.bloodpressuretv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ScrollView;

/**
 * A scroll view that takes no focus and no keys: the screen scrolls it with scrollBy and
 * fullScroll while focus stays where it is.
 */
public class NoFocusScrollView extends ScrollView {

    public NoFocusScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ScrollView makes itself focusable after reading the attributes.
        setFocusable(false);
    }

    /**
     * Scrolls to the top (FOCUS_UP) or the bottom (FOCUS_DOWN). Unlike ScrollView it does not
     * hand focus to a view at that edge.
     */
    @Override
    public boolean fullScroll(int direction) {
        int y = 0;
        if (direction == FOCUS_DOWN && getChildCount() > 0) {
            int shown = getHeight() - getPaddingTop() - getPaddingBottom();
            // The largest scroll is the child's height minus the visible height: a 1000-pixel
            // child in a 400-pixel view gives 600, and a child that fits gives 0.
            y = Math.max(0, getChildAt(0).getHeight() - shown);
        }
        int oldY = getScrollY();
        scrollTo(getScrollX(), y);
        // True only when the scroll position actually moved, so it is false when the view is
        // already at that edge.
        return getScrollY() != oldY;
    }

    /**
     * Leaves every key to the screen, which scrolls by its own steps.
     */
    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        return false;
    }
}
