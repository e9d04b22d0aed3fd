/*
 * Links a horizontal scroll view to another view, so that a scroll of one moves the other to the
 * same x while the other keeps its own y.
 */
package com.belvetia.bloodpressuretv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that scrolls another view along with it, so two charts stay aligned.
 * Each of the two is given the other.
 */
public class SynHorizontalScrollView extends HorizontalScrollView {

    /**
     * Until setAnotherView is called, scrolling affects only this view.
     */
    private View mAnotherView;

    public SynHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnotherView(View anotherView) {
        mAnotherView = anotherView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The other view calls back with the same x, which stops here.
        if (mAnotherView != null && mAnotherView.getScrollX() != l) {
            mAnotherView.scrollTo(l, mAnotherView.getScrollY());
        }
    }
}
