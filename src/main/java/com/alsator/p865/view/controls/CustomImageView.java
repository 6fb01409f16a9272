package com.alsator.p865.view.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * ImageView that draws its image inside the circle (oval) of its bounds, for round user photos
 * and icons without a masking overlay. The background is drawn as set, unclipped.
 */
public class CustomImageView extends ImageView {
    // Private member variables
    private Path _pathClip;

    //region Construction overrides
    public CustomImageView(Context context) {
        super(context);

        _pathClip = new Path();
    }
    //endregion

    //region Standard view overrides
    @Override
    protected void onSizeChanged(int width, int height, int widthOld, int heightOld) {
        super.onSizeChanged(width, height, widthOld, heightOld);

        // The clip follows the view size, so a square view gives a circle.
        _pathClip.reset();
        // Until the first size change the path is empty, and clipping to it draws no image.
        _pathClip.addOval(new RectF(0, 0, width, height), Path.Direction.CW);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore limit the clip to the image; the background is drawn before onDraw and
        // stays unclipped.
        canvas.save();
        canvas.clipPath(_pathClip);
        super.onDraw(canvas);
        canvas.restore();
    }
    //endregion
}
