/*
 * Subclasses ListView only to change what onFocusChanged passes up: the gain flag and the
 * direction still reach ListView, but the previously focused rect never does.
 */
package com.belvetia.bloodpressuretv.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A category list whose selection drives the screen's detail pane. It remembers the selected row
 * while focus is elsewhere, so moving back into the list keeps the row whose detail is shown.
 */
public class MemListView extends ListView {

    public MemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Without the previously focused rect ListView does not move the selection to the row
     * nearest the view focus came from.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, null);
    }
}
