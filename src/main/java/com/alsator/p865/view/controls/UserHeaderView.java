package com.alsator.p865.view.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import content.ContentContainer;

/**
 * Header for one user: the round photo (or the default user icon) beside the name, the job
 * (metadata 8) and the company (metadata 6). The height follows from the width and the texts, so
 * setFrame keeps only the origin and width it is given. A tap goes to the IUserHeaderViewListener.
 * While shown, it follows the user's name, metadata and photo changes.
 */
public class UserHeaderView extends CustomView implements View.OnClickListener, PropertyChangeListener {
    /**
     * Extends ICustomViewListener, so a template that is both (every ContainerBaseTemplate) calls
     * setListener(this) unambiguously, and the same listener hears when the header's height
     * changes.
     */
    public interface IUserHeaderViewListener extends ICustomViewListener {
        /**
         * Called for a tap anywhere on the header; the labels are set not clickable.
         */
        public void userHeaderViewSelected(UserHeaderView view);
    }

    // Private member variables
    private ContainerUser _user;
    /**
     * When not null, this file is shown instead of the user's own photo.
     */
    private File _filePhoto;
    private IUserHeaderViewListener _userHeaderListener;
    /**
     * The insets are 0 until setInsets is called.
     */
    private int _insetLeft;
    private int _insetTop;
    private int _insetRight;
    private int _insetBottom;
    private CustomImageView _imageViewPhoto;
    private TextView _labelName;
    private TextView _labelJob;
    private TextView _labelCompany;

    //region Construction overrides
    public UserHeaderView(ContainerUser user, Context context) {
        super(context, user);
    }
    @Override
    protected void initialize(Object tag) {
        super.initialize(tag);

        // The tag is the user that the constructor handed to super.
        _user = (ContainerUser) tag;
    }
    //endregion

    //region Standard view overrides
    @Override
    protected void loadView() {
        super.loadView();

        // Setup view
        this.setBackgroundColor(Styles.colorBackgroundDefault());
        this.setOnClickListener(this);

        // Setup the photo
        _imageViewPhoto = new CustomImageView(getContext());
        addView(_imageViewPhoto);
        // 60 dp square. updateLayout moves only its origin, and showPhoto decodes the bitmap at
        // this size.
        _imageViewPhoto.setLayoutParams(new Rect(0, 0, Styles.ConvertDPToPX(60), Styles.ConvertDPToPX(60)).toLayoutParams());
        // Centre crop fills the whole circle whatever the photo's aspect ratio.
        _imageViewPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Setup the labels
        _labelName = createLabel(Styles.fontMedium(), Styles.fontSize2(), Styles.colorTextDefault());
        _labelJob = createLabel(Styles.fontDefault(), Styles.fontSizeDefault(), Styles.color2());
        _labelCompany = createLabel(Styles.fontDefault(), Styles.fontSizeDefault(), Styles.colorTextAlternative1());

        // Texts first, as the height is measured from them
        updateTexts();
    }
    @Override
    public void show() {
        super.show();

        // Registered once, however often show runs (a folder child can also be shown by its
        // template); removed again in hide.
        if (!_user.isListener(this)) {
            _user.addPropertyChangeListener(this);
        }

        // Changes made while hidden are not heard, so texts, frame and photo are refreshed on
        // every show.
        updateTexts();
        updateFrame();
        showPhoto();
    }
    @Override
    public void hide() {
        super.hide();

        // Pairs with the registration in show, so a hidden header hears no changes.
        _user.removePropertyChangeListener(this);

        // Releases the bitmap while hidden; show loads it again.
        _imageViewPhoto.setImageResource(android.R.color.transparent);
    }
    //endregion

    //region Private methods
    private TextView createLabel(Typeface font, float fontSize, int color) {
        TextView label = new TextView(getContext());
        addView(label);
        label.setClickable(false);
        label.setTypeface(font);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        label.setTextColor(color);

        return label;
    }
    /**
     * Empty values hide their label, so the labels below move up.
     */
    private void setTextToLabel(TextView label, String text) {
        label.setText(text);
        // Null or empty texts become GONE, which updateLayout skips when measuring and stacking.
        label.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
    }
    private void updateTexts() {
        setTextToLabel(_labelName, _user.getTitle());
        setTextToLabel(_labelJob, _user.getValueForMetadata(8));
        setTextToLabel(_labelCompany, _user.getValueForMetadata(6));
    }
    /**
     * The photo set with setPhoto comes first, then the user's own photo file, then the default
     * icon.
     */
    private void showPhoto() {
        Bitmap bitmap = null;

        File file = _filePhoto;
        if (file == null && _user.getPhoto() != null && _user.getPhoto().getValue() != null) {
            file = new File(_user.getPhoto().getValue());
        }
        // A missing file or a failed decode falls back to the default icon.
        if (file != null && file.exists()) {
            bitmap = Styles.getBitmapFromFile(file, Rect.fromLayoutParams(_imageViewPhoto.getLayoutParams()).size);
        }

        if (bitmap != null) {
            _imageViewPhoto.setImageBitmap(bitmap);
        } else {
            _imageViewPhoto.setImageResource(R.drawable.icon_user_default);
        }
    }
    /**
     * Lays out the photo and labels for the given width and returns the height they need. The
     * insets keep the content off the edges (the dashboard reserves the right edge for its edit
     * button), and the labels are centred vertically beside the photo when they are lower.
     */
    private int updateLayout(int width) {
        final int margin = Styles.marginDefault();

        // Photo at the top left
        Rect framePhoto = Rect.fromLayoutParams(_imageViewPhoto.getLayoutParams());
        // Only the origin changes; the size stays the 60 dp set in loadView.
        framePhoto.origin = new Point(_insetLeft + margin, _insetTop + margin);
        _imageViewPhoto.setLayoutParams(framePhoto.toLayoutParams());

        // Measure the visible labels right of the photo
        final TextView[] labels = new TextView[] { _labelName, _labelJob, _labelCompany };
        final int x = framePhoto.right() + margin;
        // Example: width 1080, margin 48, photo 180 px, no insets gives x = 276 and widthLabels =
        // 1080 - 48 - 276 = 756.
        final int widthLabels = width - _insetRight - margin - x;
        int heightLabels = 0;
        for (TextView label : labels) {
            if (label.getVisibility() == View.VISIBLE) {
                // Each visible label is measured here, because the stacking below reads
                // getMeasuredHeight.
                heightLabels += customViewMeasureViewWithMaxWidth(label, widthLabels).height;
            }
        }

        // Stack them
        int y = framePhoto.top() + Math.max(0, (framePhoto.height() - heightLabels) / 2);
        for (TextView label : labels) {
            if (label.getVisibility() == View.VISIBLE) {
                Rect frameLabel = new Rect(x, y, widthLabels, label.getMeasuredHeight());
                label.setLayoutParams(frameLabel.toLayoutParams());
                y = frameLabel.bottom();
            }
        }

        // The height runs to whichever ends lower, the photo or the labels, plus the margin and
        // the bottom inset.
        return Math.max(framePhoto.bottom(), y) + margin + _insetBottom;
    }
    /**
     * Runs the layout again with the current frame, which may change the height and so call the
     * listener's customViewDidUpdateBounds.
     */
    private void updateFrame() {
        // Before the first setFrame there is no frame; that first call lays the content out.
        if (getFrame() != null) {
            setFrame(getFrame());
        }
    }
    //endregion

    //region Public methods
    /**
     * Shows this file instead of the user's own photo; null goes back to the user's photo.
     */
    public void setPhoto(File file) {
        _filePhoto = file;

        // Hidden headers hold no bitmap; show loads it.
        if (getIsVisible()) {
            showPhoto();
        }
    }
    /**
     * Only the margins of the params are read, as left, top, right and bottom insets.
     */
    public void setInsets(MarginLayoutParams insets) {
        _insetLeft = insets.leftMargin;
        _insetTop = insets.topMargin;
        _insetRight = insets.rightMargin;
        _insetBottom = insets.bottomMargin;

        // New insets change both the layout and the height.
        updateFrame();
    }
    /**
     * Sets both the tap listener and the bounds listener of CustomView.
     */
    public void setListener(IUserHeaderViewListener listener) {
        // super keeps it as the ICustomViewListener that hears bounds changes.
        super.setListener(listener);

        _userHeaderListener = listener;
    }
    //endregion

    //region Accessor methods
    @Override
    public void setFrame(Rect frame) {
        // The height is always the one the content needs at this width.
        Rect frameSelf = new Rect(frame);
        // The origin and width stay as given; the height passed in is ignored.
        frameSelf.size.height = updateLayout(frameSelf.width());

        super.setFrame(frameSelf);
    }
    //endregion

    //region View.OnClickListener
    @Override
    public void onClick(View view) {
        if (_userHeaderListener != null) {
            _userHeaderListener.userHeaderViewSelected(this);
        }
    }
    //endregion

    //region PropertyChangeListener
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Events of other containers passed on by the user are ignored.
        if (event.getSource() == _user) {
            // The photo size is fixed, so a new photo needs no relayout.
            if (ContainerUser.PropertyPhoto.equals(event.getPropertyName())) {
                showPhoto();
            } else if (ContentContainer.PropertyTitle.equals(event.getPropertyName()) || ContainerUser.PropertyMetadatas.equals(event.getPropertyName())) {
                updateTexts();
                // New texts may need a different height, so the frame is laid out again.
                updateFrame();
            }
        }
    }
    //endregion
}
