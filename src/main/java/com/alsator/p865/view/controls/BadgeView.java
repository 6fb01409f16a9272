/*
 * Shows a count inside a filled rounded badge that can hide itself at zero. loadView fixes a 15dp
 * frame, adds a centred white label and calls updateState. updateState sets visibility, rebuilds
 * the background through updateLayout and writes the capped count. setCount and setHidesWhenZero
 * rerun updateState only when the value changes, while setCountMax always reruns it. setFrame
 * rebuilds the background only when the size really changes.
 */
package com.alsator.p865.view.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsator.p865.view.styles.Styles;

public class BadgeView extends CustomView {
    // Private member variables
    private TextView _labelCount;
    /**
     * This starts at 0, so with the default hide-at-zero setting a new badge is GONE until a count
     * is set.
     */
    private int _count;
    private int _countMax;
    private boolean _hidesWhenZero;

    //region Construction overrides
    public BadgeView(Context context) { super(context); }
    @Override
    protected void initialize(Object object) {
        super.initialize(object);

        // Counts above the cap show the cap itself: a count of 150 displays "99", with no extra
        // marker.
        _countMax = 99;
        _hidesWhenZero = true;
    }
    //endregion

    //region Private methods
    private void updateState() {
        // Set visibility as required
        this.setVisibility((_hidesWhenZero && (_count == 0)) ? View.GONE : View.VISIBLE);

        // Update the layout
        this.updateLayout();

        // Set the count text
        if (this.getVisibility() == View.VISIBLE) {
            // Text is written only while visible, so a hidden badge keeps its old text until it
            // shows again.
            _labelCount.setText(String.valueOf(_count > _countMax ? _countMax : _count));
        }
    }
    private void updateLayout() {
        // All eight radii, an x and a y value for each of the four corners, take the current
        // width, which rounds the 15dp square as far as its bounds allow.
        int radius = this.getBounds().width();
        float[] radii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
        // A new drawable is built on every call, so this runs on each state update as well as each
        // resize.
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
        background.setIntrinsicWidth(this.getBounds().width());
        background.setIntrinsicHeight(this.getBounds().height());
        background.getPaint().setColor(Styles.color2());
        background.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        this.setBackground(background);
    }
    //endregion

    //region Standard view overrides
    @Override
	protected void loadView() {
		super.loadView();

        // Setup view
        setFrame(new Rect(0, 0, Styles.ConvertDPToPX(15), Styles.ConvertDPToPX(15)));
        // Starts non-clickable so touches pass through; setOnClickListener turns clicking back on.
        setClickable(false);

        // Setup the label
		_labelCount = new TextView(getContext());
		addView(_labelCount);
        _labelCount.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
        _labelCount.setGravity(Gravity.CENTER);
        _labelCount.setSingleLine();
        _labelCount.setTypeface(Styles.fontBold());
		_labelCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.ConvertSPToPX(10));
		_labelCount.setTextColor(Color.WHITE);

        // Update state
        this.updateState();
	}
    //endregion

    //region Public methods
    public void setCount(int count) {
        // Unchanged counts return early, which avoids rebuilding the background drawable.
        if (count != _count) {
            _count = count;
            updateState();
        }
    }
    public void setCountMax(int countMax) {
        _countMax = countMax;
        updateState();
    }
    public void setHidesWhenZero(boolean hidesWhenZero) {
        if (hidesWhenZero != _hidesWhenZero) {
            _hidesWhenZero = hidesWhenZero;
            updateState();
        }
    }
    //endregion

    //region Accessor Methods
    @Override
    public void setFrame(Rect frame) {
        // Determine if we've changed size
        final boolean changedSize = (getFrame() != null) && ((frame.width() != getFrame().width()) || (frame.height() != getFrame().height()));

        // Update the frame
        super.setFrame(frame);

        // Update the layout if required
        if (changedSize) {
            // getFrame() is null before the first frame is set, so the first setFrame skips this.
            // The background then comes from updateState at the end of loadView.
            updateLayout();
        }
    }
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        // Clicking is switched back on because loadView turned it off. A null listener also leaves
        // the badge clickable.
        setClickable(true);
    }
    //endregion
}
