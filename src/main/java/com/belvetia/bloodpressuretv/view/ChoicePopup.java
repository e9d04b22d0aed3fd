/*
 * Builds a focusable popup from a layout and an array of view ids and places it under an anchor
 * view; a click on one of those views is mapped to its index in the array, which subclasses
 * receive through onChoice.
 */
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
 * A menu of choices shown under the view that opened it. A click passes the choice's number, its
 * place in the choices array, to onChoice; the listener behind it dismisses the popup.
 */
abstract class ChoicePopup extends PopupWindow implements View.OnClickListener {

    private final View mAnchor;
    private final int[] mChoices;

    /**
     * @param anchor the clicked view; the popup opens just below it
     * @param choices the ids of the choices in the order of their numbers
     */
    ChoicePopup(Context context, View anchor, int layout, int[] choices) {
        // The last argument makes the popup focusable, so remote keys move among the choices
        // instead of going to the window below.
        super(LayoutInflater.from(context).inflate(layout, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mAnchor = anchor;
        mChoices = choices;
        for (int id : choices) {
            // Every id must exist in the inflated layout, or findViewById gives null and the
            // constructor fails.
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
        // Example: an anchor at (100, 40) on screen that is 30 pixels tall puts the popup's
        // top-left corner at (100, 70).
        showAtLocation(parent, Gravity.LEFT | Gravity.TOP, location[0], location[1] + mAnchor.getHeight());
    }

    @Override
    public void onClick(View v) {
        // type is the matching id's index; a click on a view whose id is not in the array calls
        // nothing.
        for (int type = 0; type < mChoices.length; type++) {
            if (v.getId() == mChoices[type]) {
                onChoice(type);
            }
        }
    }

    abstract void onChoice(int type);
}
