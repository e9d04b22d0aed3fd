/*
 * Implements a small AdapterView that rebuilds all its rows on every layout pass. setSelection and
 * data changes only request a layout; onLayout then asks the adapter for the selected row, centres
 * it, and adds rows above and below until the view is filled. The rows removed at the start of a
 * pass are offered back to the adapter as convertView for that pass only.
 */
package com.belvetia.bloodpressuretv.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * A vertical gallery: the selected row sits in the middle and its neighbours fill the space above
 * and below it. The selection only changes through setSelection, so there is no scrolling;
 * android.widget.Gallery lays its items out horizontally only, and a ListView does not keep an
 * unfocused selection in the middle.
 */
public class TosGallery extends AdapterView<Adapter> {

    private Adapter mAdapter;
    private int mSelected = 0;
    /**
     * Adapter position of the top child after the last layout; getSelectedView turns mSelected
     * into a child index by subtracting it.
     */
    private int mFirst = 0;
    /** Rows of the last layout, handed back to the adapter as convertView. */
    private final ArrayList<View> mSpare = new ArrayList<View>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A data change reaches the rows only through the next onLayout, which asks the
            // adapter again.
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        // The old rows belong to the previous adapter, so they are removed here and never offered
        // as convertView.
        removeAllViewsInLayout();
        mObserver.onChanged();
    }

    @Override
    public int getSelectedItemPosition() {
        return mSelected;
    }

    @Override
    public View getSelectedView() {
        return getChildAt(mSelected - mFirst);
    }

    /**
     * Moves the given row to the middle. The rows are laid out again on the next layout pass.
     */
    @Override
    public void setSelection(int position) {
        mSelected = position;
        requestLayout();
        invalidate();
    }

    /**
     * Lays the rows out again from the adapter: the selected row in the middle, then the rows
     * above and below it as far as they show. The old rows are handed back as convertView.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            mSpare.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = (mAdapter == null) ? 0 : mAdapter.getCount();
        if (count > 0) {
            int height = bottom - top;
            // A selection past either end is clamped for drawing without changing mSelected.
            int sel = Math.max(0, Math.min(mSelected, count - 1));
            View row = addRow(sel, -1);
            // Example: a 300-pixel view with 50-pixel rows places the selected row at y 125.
            int y = (height - row.getMeasuredHeight()) / 2;
            placeRow(row, y);
            mFirst = sel;
            // Rows above are added at child index 0 so the children stay in adapter order; the
            // loop stops once a row's top reaches 0 or less, so with the numbers above the rows
            // land at 75, 25 and -25, the last one partly hidden.
            for (int above = sel - 1, rowTop = y; above >= 0 && rowTop > 0; above--) {
                row = addRow(above, 0);
                rowTop -= row.getMeasuredHeight();
                placeRow(row, rowTop);
                mFirst = above;
            }
            // Child sel - mFirst is the selected row, since mFirst is now the topmost position
            // added.
            y += getChildAt(sel - mFirst).getMeasuredHeight();
            // Rows below follow until one would start at or past the bottom; continuing the
            // example, they land at 175, 225 and 275, which makes seven rows in all.
            for (int below = sel + 1; below < count && y < height; below++) {
                row = addRow(below, -1);
                placeRow(row, y);
                y += row.getMeasuredHeight();
            }
        }
        // Spares the adapter did not take are dropped here, so views are reused only between one
        // layout and the next.
        mSpare.clear();
    }

    private View addRow(int position, int index) {
        View convertView = mSpare.isEmpty() ? null : mSpare.remove(mSpare.size() - 1);
        View row = mAdapter.getView(position, convertView, this);
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Passing true keeps addViewInLayout from requesting another layout, which matters because
        // this runs inside onLayout.
        addViewInLayout(row, index, lp, true);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // A fixed width is used as it is, MATCH_PARENT fills the space inside the padding exactly,
        // and WRAP_CONTENT may use up to that space.
        int widthSpec = (lp.width >= 0)
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(width, lp.width == ViewGroup.LayoutParams.MATCH_PARENT
                        ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        // Height is left free unless it is fixed, so a row measures to its content height.
        int heightSpec = (lp.height >= 0)
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        row.measure(widthSpec, heightSpec);
        return row;
    }

    private void placeRow(View row, int top) {
        int left = getPaddingLeft()
                + (getWidth() - getPaddingLeft() - getPaddingRight() - row.getMeasuredWidth()) / 2;
        row.layout(left, top, left + row.getMeasuredWidth(), top + row.getMeasuredHeight());
    }

    /**
     * Size of one row, set by the adapters on the views they make.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
