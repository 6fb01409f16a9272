package com.alsator.p865.view.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.view.styles.Styles;

/**
 * A flat button with optional background images, a text label and a busy spinner over the centre.
 */
public class CustomButton extends CustomView {
    // Private member variables
    private boolean _isBusy;
    private Bitmap _imageBackground;
    private Bitmap _imageBackgroundSelected;
    private ImageView _imageViewBackground;
    private TextView _labelText;
    private CustomActivityIndicatorView _viewIndicatorBusy;

    //region Construction overrides
    public CustomButton(Context context) {
        super(context);
    }
    //endregion

    //region Standard view overrides
    @Override
    protected void loadView() {
        super.loadView();

        // Setup default background colour
        this.setBackgroundColor(Styles.colorButtons());

        // Add an imageview for the background to the view
        _imageViewBackground = new ImageView(this.getContext());
        this.addView(_imageViewBackground, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _imageViewBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Add a label for the text to the view
        _labelText = new TextView(this.getContext());
        this.addView(_labelText);
        _labelText.setGravity(Gravity.CENTER);
        _labelText.setSingleLine();
        _labelText.setTypeface(Styles.fontMedium());
        _labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
        _labelText.setTextColor(Styles.colorBackgroundDefault());

        // Create the busy indicator
        _viewIndicatorBusy = new CustomActivityIndicatorView(this.getContext());
        this.addView(_viewIndicatorBusy);
        _viewIndicatorBusy.setStyle(CustomActivityIndicatorView.StyleSmallLight);

        // Update the state
        updateState();
    }
    //endregion

    //region Private methods
    private void updateState() {
        // Handle button state as they cannot be enabled if we're in a busy state
        final boolean shouldBeEnabled = isEnabled() && !_isBusy;
        // A busy button is drawn as disabled even though isEnabled may still be true.
        this.setAlpha(shouldBeEnabled ? 1.0F : Styles.disabledButtonAlpha());

        // Handle background state (including selection)
        if (_imageBackground != null) {
            // Once a background image is set the solid colour is cleared; removing the image later
            // does not bring the colour back.
            setBackgroundColor(Color.TRANSPARENT);
            _imageViewBackground.setVisibility(View.VISIBLE);
            // With selection on and no selected image set, the normal image is kept.
            _imageViewBackground.setImageBitmap(isSelected() && _imageBackgroundSelected != null ? _imageBackgroundSelected : _imageBackground);
        } else {
            _imageViewBackground.setVisibility(View.GONE);
        }

        // Handle label and busy indicator state
        if (_isBusy) {
            _labelText.setAlpha(Styles.disabledButtonAlpha());
            _viewIndicatorBusy.setIsAnimating(true);
        } else {
            _labelText.setAlpha(1.0F);
            _viewIndicatorBusy.setIsAnimating(false);
        }
    }
    //endregion

    //region Public methods
    public void sizeToFit() {
        // Get the size of the text label
        final Size size = customViewMeasureViewWithMaxWidth(_labelText, Integer.MAX_VALUE);

        // Update our frame with the correct size
        Rect frame = getFrame();
        frame.size = size;
        setFrame(frame);
    }
    //endregion

    //region Private methods
    private void updateLayout() {
        // Set the label bounds to the absolute size
        _labelText.setLayoutParams(getBounds().toLayoutParams());

        // Set the busy indicator centre to centre of the button
        _viewIndicatorBusy.setCenter(new Point(getBounds().width() / 2, getBounds().height() / 2));
    }
    //endregion

    //region Accessor methods
    @Override
    public void setFrame(Rect frame) {
        super.setFrame(frame);
        // The label and spinner are positioned from the bounds, so they are laid out again after
        // every frame change.
        updateLayout();
    }
    public void setBackgroundImage(Bitmap value) {
        _imageBackground = value;
        updateState();
    }
    public void setBackgroundImageSelected(Bitmap value) {
        _imageBackgroundSelected = value;
        updateState();
    }
    public void setIconImage(int icon) {
        // Remove the label from the view
        this.removeView(_labelText);

        // Create new layout params for the button
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        // Create a new button to replace the label
        Button button = new Button(this.getContext());
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        // The current label text is copied once; later text changes do not reach this button.
        button.setText(_labelText.getText());
        button.setSingleLine();
        button.setTypeface(Styles.fontMedium());
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
        button.setTextColor(Styles.colorBackgroundDefault());
        button.setLayoutParams(getBounds().toLayoutParams());
        // The inner button must not take touches, so clicks still go to this view.
        button.setClickable(false);
        this.addView(button, layoutParams);
    }
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateState();
    }
    public void setIsBusy(boolean isBusy) {
        if (isBusy != _isBusy) {
            _isBusy = isBusy;
            updateState();
        }
    }
    public boolean getIsBusy() { return _isBusy; }
    public void setText(String s) { _labelText.setText(s); }
    public TextView getTextLabel() { return _labelText; }
    public CustomActivityIndicatorView getBusyIndicator() { return _viewIndicatorBusy; }
    /**
     * Guarded because this may be called before loadView creates the label.
     */
    public void setTitleColor(int colour) { if (_labelText != null) { _labelText.setTextColor(colour); } }
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateState();
    }
    //endregion
}
