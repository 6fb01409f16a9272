/*
 * Checkbox made of a bitmap image on the left and a text label, with the checked state taken from
 * the view's selected flag. The two bitmaps are static and loaded once, by the first instance's
 * initialize. loadView sizes the image view to the bitmap and adds the label. updateState swaps
 * the bitmap and dims the view when it is disabled. sizeToFit needs loadView done and a frame
 * width set. It places the label right of the image, centres the image vertically on the text and
 * sets the height from the label.
 */
package com.alsator.p865.view.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

public class CustomCheckbox extends CustomView {
    // Private member variables
    private ImageView _viewImage;
    private TextView _labelText;
    /**
     * Both bitmaps are shared by every instance and loaded together, which is why only
     * _bitmapDefault is checked before loading.
     */
    private static Bitmap _bitmapDefault;
    private static Bitmap _bitmapSelected;

    //region Construction overrides
    public CustomCheckbox(Context context) { super(context); }
    @Override
    protected void initialize(Object object) {
        super.initialize(object);

        // Load the bitmaps
        if (_bitmapDefault == null) {
            _bitmapDefault = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.button_checkbox)).getBitmap();
            _bitmapSelected = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.button_checkbox_selected)).getBitmap();
        }
    }
    //endregion

    //region Standard view overrides
    @Override
    protected void loadView() {
        super.loadView();

        // Add an imageview for the image to the view
        _viewImage = new ImageView(this.getContext());
        this.addView(_viewImage);
        // The image frame is the bitmap's pixel size at origin 0,0, and sizeToFit reads it back
        // from these layout params.
        _viewImage.setLayoutParams(new Rect(0, 0, _bitmapDefault.getWidth(), _bitmapDefault.getHeight()).toLayoutParams());

        // Add a label for the text to the view
        _labelText = new TextView(this.getContext());
        this.addView(_labelText);
        _labelText.setTypeface(Styles.fontMedium());
        _labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
        _labelText.setTextColor(Styles.colorTextDefault());

        // Update the state
        updateState();
    }
    /**
     * updateState runs again so the alpha follows the enabled flag.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateState();
    }
    //endregion

    //region State update methods
    private void updateState() {
        // Set button alpha
        setAlpha(isEnabled() ? 1.0F : Styles.disabledButtonAlpha());

        // Update checkbox image
        _viewImage.setImageBitmap(this.isSelected() ? _bitmapSelected : _bitmapDefault);
    }
    public void sizeToFit() {
        final Rect frameViewImage = Rect.fromLayoutParams(_viewImage.getLayoutParams());
        // The label may use only the width to the right of the image: with bounds 300 px wide and
        // a 40 px image, it measures against a maximum of 260.
        final Size size = customViewMeasureViewWithMaxWidth(_labelText, getBounds().width() - frameViewImage.right());

        Rect frameLabelText = new Rect(new Point(0, 0), size);
        frameLabelText.origin.x = frameViewImage.right();
        _labelText.setLayoutParams(frameLabelText.toLayoutParams());

        // This centres the image on the label: a 50 px label and a 40 px image give y = 5. A label
        // shorter than the image gives a negative y.
        frameViewImage.origin.y = (size.height - frameViewImage.height()) / 2;
        _viewImage.setLayoutParams(frameViewImage.toLayoutParams());

        Rect frame = getFrame();
        // The height comes from the label alone, and the width stays as it was.
        frame.size.height = frameLabelText.bottom();
        setFrame(frame);
    }
    //endregion

    //region Accessor methods
    public String getText() {
        return _labelText.getText().toString();
    }
    public void setText(String text) {
        _labelText.setText(text);
    }
    @Override
    public void setSelected(boolean select) {
        // Selected means checked, and updateState swaps in the matching bitmap.
        super.setSelected(select);
        updateState();
    }
    //endregion
}
