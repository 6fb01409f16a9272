package com.alsator.p865.view.controls;

import android.view.animation.Animation;

/**
 * Animation listener with empty callbacks, so anonymous subclasses override only the ones they
 * need (mostly onAnimationEnd).
 */
public abstract class SimplifiedAnimationListener implements Animation.AnimationListener {
    //region Animation.AnimationListener
    @Override
    public void onAnimationStart(Animation animation) {
    }
    @Override
    public void onAnimationEnd(Animation animation) {
    }
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    //endregion
}
