/*
 * Subclasses ChoicePopup with the day/time layout and two choice ids; their order in the array
 * fixes the numbers, so dialog_time_tv gives 0 and dialog_day_tv gives 1, which onChoice passes on
 * to the listener.
 */
package com.belvetia.bloodpressuretv.view;

import android.content.Context;
import android.view.View;

import com.belvetia.bloodpressuretv.R;

/**
 * The display-mode menu shown under the mode text: each reading ("次") or one average a day
 * ("天"). A choice is passed to the listener as 0 or 1; the listener dismisses the popup.
 */
public class SelectDayTimePopup extends ChoicePopup {

    private OnGetDayTimeDataListener mListener;

    public SelectDayTimePopup(Context context, View anchor) {
        super(context, anchor, R.layout.select_day_time_popup, new int[] { R.id.dialog_time_tv,
                R.id.dialog_day_tv });
    }

    public void setOnGetDayTimeDataListener(OnGetDayTimeDataListener listener) {
        mListener = listener;
    }

    @Override
    void onChoice(int type) {
        // With no listener set, a choice does nothing and the popup stays open.
        if (mListener != null) {
            mListener.obtainMessage(type);
        }
    }

    public interface OnGetDayTimeDataListener {

        /**
         * @param type 0 for each reading ("次"), 1 for one average a day ("天")
         */
        void obtainMessage(int type);
    }
}
