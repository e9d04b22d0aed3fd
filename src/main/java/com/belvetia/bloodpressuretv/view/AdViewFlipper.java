/*
 * Wraps ViewFlipper so that each showNext or showPrevious, manual or automatic, also calls an
 * optional OnViewFlipperChangeState listener, which runs after the flipper has already changed its
 * displayed child.
 */
package com.belvetia.bloodpressuretv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The home screen's banner. It tells its listener about every flip forward or back, the
 * automatic ones included (ViewFlipper flips automatically through showNext), so the dots can
 * follow the banner.
 */
public class AdViewFlipper extends ViewFlipper {

    private OnViewFlipperChangeState mChangeState;

    public AdViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewFlipperChangeState(OnViewFlipperChangeState changeState) {
        mChangeState = changeState;
    }

    @Override
    public void showNext() {
        // The super call comes first, so the listener sees the new child as the displayed one;
        // with no listener set, the flip happens without any call.
        super.showNext();
        if (mChangeState != null) {
            mChangeState.changeNext();
        }
    }

    @Override
    public void showPrevious() {
        super.showPrevious();
        if (mChangeState != null) {
            mChangeState.changePre();
        }
    }

    /**
     * Told after the flipper has moved one view back (changePre) or forward (changeNext).
     */
    public interface OnViewFlipperChangeState {

        void changePre();

        void changeNext();
    }
}
