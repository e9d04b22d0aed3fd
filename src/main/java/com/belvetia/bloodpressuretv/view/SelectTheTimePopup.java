/*
 * Subclasses ChoicePopup with the date-range layout and four choice ids, ordered one week, two
 * weeks, one month and custom, so a click reaches the listener as 0 to 3 in that order.
 */
package com.belvetia.bloodpressuretv.view;

import android.content.Context;
import android.view.View;

import com.belvetia.bloodpressuretv.R;

/**
 * The date-range menu shown under the range text: 7 days, 14 days, 30 days or a custom range.
 * A choice is passed to the listener as 0, 1, 2 or 3; the listener dismisses the popup.
 */
public class SelectTheTimePopup extends ChoicePopup {

    private OnGetTheTimeDataListener mListener;

    public SelectTheTimePopup(Context context, View anchor) {
        super(context, anchor, R.layout.select_thetime_popup, new int[] { R.id.dialog_oneweek_tv,
                R.id.dialog_twoweek_tv, R.id.dialog_onemonth_tv, R.id.dialog_custom_tv });
    }

    public void setOnGetTheTimeDataListener(OnGetTheTimeDataListener listener) {
        mListener = listener;
    }

    @Override
    void onChoice(int type) {
        // Choices made before a listener is set are dropped, and nothing closes the popup.
        if (mListener != null) {
            mListener.obtainMessage(type);
        }
    }

    public interface OnGetTheTimeDataListener {

        /**
         * @param type 0, 1 or 2 for the last 7, 14 or 30 days, 3 for a custom range
         */
        void obtainMessage(int type);
    }
}
