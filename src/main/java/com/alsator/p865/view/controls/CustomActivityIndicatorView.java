/*
 * Spinner drawn as a bitmap background that rotates without end while animating. setStyle picks
 * one of two drawables and resizes the frame to the bitmap while keeping the centre in place.
 * setIsAnimating and setIsAlwaysVisible both go through updateState. The view is visible when
 * either flag is set, and the rotation is started or cleared to match _isAnimating.
 */
package com.alsator.p865.view.controls;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.ibm.anzthink.R;

public class CustomActivityIndicatorView extends CustomView {
    // Public member variables
    public static final int StyleSmallDark  = 2;
    public static final int StyleSmallLight = 3;

    // Private member variables
    private int _style;
    /**
     * When true, the view stays visible while idle and shows the still bitmap.
     */
    private boolean _isAlwaysVisible;
    private boolean _isAnimating;

    //region Construction overrides
    public CustomActivityIndicatorView(Context context) { super(context); }
    @Override
    protected void initialize(Object object) { super.initialize(object); }
    //endregion

    //region Standard view overrides
    @Override
    protected void loadView() {
        super.loadView();

        // Clip children to our bounds
        setClipChildren(true);

        // Set default style
        setStyle(StyleSmallDark);

        // Update our state
        updateState();
    }
    //endregion

    //region Helper methods
    private void updateState() {
        // Set visibility
        this.setVisibility((_isAlwaysVisible || _isAnimating) ? View.VISIBLE : View.GONE);

        // Update animation
        if (_isAnimating) {
            // startAnimation replaces any animation already on the view, so calling it again
            // restarts the rotation at 0 degrees.
            startAnimating();
        } else {
            stopAnimating();
        }
    }
    private void startAnimating() {
        // Pivots at half the view's width and half its height, both relative to itself, so the
        // bitmap spins around its own centre.
        RotateAnimation animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setStartOffset(0);
        // One turn every 3000 ms at constant speed, repeating until stopAnimating clears it.
        animation.setDuration(3 * 1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        startAnimation(animation);
    }
    private void stopAnimating() {
        clearAnimation();
    }
    //endregion

    //region Public methods
    public void setStyle(int style) {
        if (style != _style) {
            // A style value other than the two constants leaves id at 0, so nothing is changed.
            int id = 0;
            switch (style) {
                case StyleSmallDark:  id = R.drawable.animation_loading_small_blue;  break;
                case StyleSmallLight: id = R.drawable.animation_loading_small_white; break;
            }
            if (id > 0) {
                BitmapDrawable image = (BitmapDrawable) getContext().getResources().getDrawable(id);
                // The centre is read before the frame is resized, so the indicator grows or
                // shrinks around the same point rather than around its top-left corner.
                Point ptCenter = getCenter();
                setFrame(new Rect(0, 0, image.getBitmap().getWidth(), image.getBitmap().getHeight()));
                setCenter(ptCenter);
                setBackgroundDrawable(image);
            }
        }
    }
    public void setIsAnimating(boolean isAnimating) {
        // Only real changes reach updateState, so repeated true calls do not restart a spin that
        // is already running.
        if (isAnimating != _isAnimating) {
            _isAnimating = isAnimating;
            updateState();
        }
    }
    public void setIsAlwaysVisible(boolean isAlwaysVisible) {
        if (isAlwaysVisible != _isAlwaysVisible) {
            _isAlwaysVisible = isAlwaysVisible;
            updateState();
        }
    }
    //endregion
}
