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
 * The display-mode menu shown under the mode text: each reading ("次") or one average a day
 * ("天"). A choice is passed to the listener as 0 or 1; the listener dismisses the popup.
 */
public class SelectDayTimePopup extends PopupWindow implements View.OnClickListener {

    /** The choices in the order of their type numbers. */
    private static final int[] CHOICES = { R.id.dialog_time_tv, R.id.dialog_day_tv };

    private final View mAnchor;
    private OnGetDayTimeDataListener mListener;

    /**
     * @param anchor the clicked view; the popup opens just below it
     */
    public SelectDayTimePopup(Context context, View anchor) {
        super(LayoutInflater.from(context).inflate(R.layout.select_day_time_popup, null),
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

    public void setOnGetDayTimeDataListener(OnGetDayTimeDataListener listener) {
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

    public interface OnGetDayTimeDataListener {

        /**
         * @param type 0 for each reading ("次"), 1 for one average a day ("天")
         */
        void obtainMessage(int type);
    }
}
