/*
 * Forwards every key to Activity unchanged, so each screen's own onKeyDown can end in super and
 * still get D-pad focus movement and Back.
 */
package com.belvetia.bloodpressuretv.activity;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Base of every screen. It adds no behaviour of its own: the screens' onKeyDown overrides end in
 * super.onKeyDown, and every key they do not consume (D-pad moves between focusable views, Back
 * closes the screen) must reach the framework's default handling unchanged.
 */
public class BaseActivity extends Activity {

    /**
     * Passes every key on to Activity, so nothing is consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
