/*
 * Holds one wheel row's text and its display style. setSelected switches colour and size together,
 * so a row is always either black at 24 or gray at 20.
 */
package com.belvetia.bloodpressuretv.bean;

import android.graphics.Color;

/**
 * One row of a wheel column. The wheel adapters show mText in mColor at mSize dip; the selected
 * row stands out in colour and size.
 */
public class TextInfo {

    private static final int COLOR_SELECTED = Color.BLACK;
    private static final int COLOR_NORMAL = Color.GRAY;
    private static final int SIZE_SELECTED = 24;
    /**
     * Sizes are in dip, as the wheel adapters apply them. The selected row is 4 larger than the
     * others.
     */
    private static final int SIZE_NORMAL = 20;

    public String mText;
    public int mColor;
    public int mSize;

    /**
     * @param index    the row's position in its column; callers read rows back by position, so it
     *                 is not kept
     * @param selected whether this is the column's chosen row
     */
    public TextInfo(int index, String text, boolean selected) {
        mText = text;
        setSelected(selected);
    }

    /**
     * Marks the row as chosen or not; the wheel calls this on its rows when the selection moves.
     */
    public void setSelected(boolean selected) {
        // Colour and size are set together here so the two cannot disagree, e.g.
        // setSelected(false) gives GRAY at 20.
        mColor = selected ? COLOR_SELECTED : COLOR_NORMAL;
        mSize = selected ? SIZE_SELECTED : SIZE_NORMAL;
    }
}
