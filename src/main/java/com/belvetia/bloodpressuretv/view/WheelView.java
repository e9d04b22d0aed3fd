/*
 * Extends TosGallery as a non-focusable wheel whose extra setSelection also flags exactly one
 * TextInfo entry as selected before moving the selection.
 */
package com.belvetia.bloodpressuretv.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belvetia.bloodpressuretv.bean.TextInfo;

import java.util.ArrayList;

/**
 * A wheel of text rows. It never takes focus: the column around it holds focus, and the screen
 * steps the wheel with setSelection on up and down.
 */
public class WheelView extends TosGallery {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
    }

    /**
     * Selects a row and marks it in the adapter's data, so the chosen entry is shown apart from
     * the others. The caller then calls notifyDataSetChanged on the adapter.
     */
    public void setSelection(int position, ArrayList<TextInfo> data) {
        // Every entry is rewritten, so the previous mark is cleared; a position outside the list
        // leaves no entry marked.
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setSelected(i == position);
        }
        setSelection(position);
    }
}
