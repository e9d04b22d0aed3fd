package com.belvetia.bloodpressuretv.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belvetia.bloodpressuretv.R;

/**
 * The date-range menu shown under the range text: 7 days, 14 days, 30 days or a custom range.
 * A choice is passed to the listener as 0, 1, 2 or 3; the listener dismisses the popup.
 */
public class SelectTheTimePopup extends PopupWindow implements View.OnClickListener {

    /** The choices in the order of their type numbers. */
    private static final int[] CHOICES = { R.id.dialog_oneweek_tv, R.id.dialog_twoweek_tv,
            R.id.dialog_onemonth_tv, R.id.dialog_custom_tv };

    private final View mAnchor;
    private OnGetTheTimeDataListener mListener;

    /**
     * @param anchor the clicked view; the popup opens just below it
     */
    public SelectTheTimePopup(Context context, View anchor) {
        super(LayoutInflater.from(context).inflate(R.layout.select_thetime_popup, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mAnchor = anchor;
        for (int id : CHOICES) {
            View choice = getContentView().findViewById(id);
            choice.setFocusable(true);
            choice.setOnClickListener(this);
        }
        // A background lets Back and a touch outside close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.AnimBottom);
    }

    /**
     * Shows the popup in parent's window, under the anchor.
     */
    public void showPopup(View parent) {
        int[] location = new int[2];
        mAnchor.getLocationOnScreen(location);
        showAtLocation(parent, Gravity.LEFT | Gravity.TOP, location[0], location[1] + mAnchor.getHeight());
    }

    public void setOnGetTheTimeDataListener(OnGetTheTimeDataListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        for (int type = 0; type < CHOICES.length; type++) {
            if (v.getId() == CHOICES[type] && mListener != null) {
                mListener.obtainMessage(type);
            }
        }
    }

    public interface OnGetTheTimeDataListener {

        /**
         * @param type 0, 1 or 2 for the last 7, 14 or 30 days, 3 for a custom range
         */
        void obtainMessage(int type);
    }
}
