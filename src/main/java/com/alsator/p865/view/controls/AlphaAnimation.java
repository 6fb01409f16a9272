/*
 * Animates a view's alpha in a straight line from a start value to an end value. The Animation
 * framework calls applyTransformation on each frame, and it writes the new alpha straight to the
 * view.
 */
package com.alsator.p865.view.controls;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AlphaAnimation extends Animation {
    // Private member variables
    private View _view;
    private float _alphaStart;
    private float _alphaEnd;

    //region Construction overrides
    public AlphaAnimation(View view, float alphaEnd) {
        // The start value is read from the view's alpha when this object is constructed, not when
        // the animation begins.
        this(view, view.getAlpha(), alphaEnd);
     }
    public AlphaAnimation(View view, float alphaStart, float alphaEnd) {
        _view = view;
        _alphaStart = alphaStart;
        _alphaEnd = alphaEnd;
    }
    //endregion

    //region Helper methods
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Worked example: start 0.3, end 1.0 and interpolatedTime 0.5 give 0.3 + 0.7 * 0.5 = 0.65.
        // The Transformation t is not used, so the value is set on the view itself and stays after
        // the animation finishes.
        _view.setAlpha(_alphaStart + ((_alphaEnd - _alphaStart) * interpolatedTime));
    }
    //endregion
}
