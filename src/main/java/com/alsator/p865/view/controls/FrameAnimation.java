/*
 * Animates a view's position and size by rewriting its FrameLayout.LayoutParams at every animation
 * step, moving linearly from a start rect to an end rect. The shorter constructor takes the start
 * rect from the view's current params through Rect.fromLayoutParams. The view's params must be
 * FrameLayout.LayoutParams, since each step casts them.
 */
package com.alsator.p865.view.controls;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class FrameAnimation extends Animation
{
    private View _view;
    private CustomView.Rect _frameStart;
    private CustomView.Rect _frameEnd;

    public FrameAnimation(View view, CustomView.Rect frameEnd)
    {
        this(view, CustomView.Rect.fromLayoutParams(view.getLayoutParams()), frameEnd);
    }

    public FrameAnimation(View view, CustomView.Rect frameStart, CustomView.Rect frameEnd)
    {
        this._view = view;
        _frameStart = frameStart;
        _frameEnd = frameEnd;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) _view.getLayoutParams();
        // Each value is start + (end - start) * t, truncated to int. For top going from 0 to 100,
        // t = 0.25 gives 25.
        layoutParams.topMargin = (int) (_frameStart.top() + (_frameEnd.top() - _frameStart.top()) *
                interpolatedTime);
        layoutParams.leftMargin = (int) (_frameStart.left() + (_frameEnd.left() - _frameStart.left()) *
                interpolatedTime);
        layoutParams.width = (int) (_frameStart.width() + (_frameEnd.width() - _frameStart.width()) *
                interpolatedTime);
        layoutParams.height = (int) (_frameStart.height() + (_frameEnd.height() - _frameStart.height()) *
                interpolatedTime);

        _view.setLayoutParams(layoutParams);
    }

    @Override
    public boolean willChangeBounds()
    {
        // Reports a bounds change only when the size differs, so a pure move reports false.
        return (_frameStart.width() != _frameEnd.width() || _frameStart.height() != _frameEnd.height());
    }

}
