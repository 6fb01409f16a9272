/*
 * Shows a badge-award dialog. The panel is sized to the bg_new_badge drawable and centered in the
 * template. It holds that image, a congratulations header, a close button, a transparent button
 * covering the area below the header, and a GameBadgeView built from the model's result. loadView
 * reads the DialogBadge model, so initialize must have stored it first. Clicks on the two buttons
 * run the model's close or achievements commands. load and showCompleted reset alphas, then
 * showCompleted fades in the background, badge image and badge text one after another. Each fade
 * is started from the previous fade's end callback.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.DialogBadge;
import com.alsator.p865.view.controls.AlphaAnimation;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.CustomView.Point;
import com.alsator.p865.view.controls.CustomView.Rect;
import com.alsator.p865.view.controls.GameBadgeView;
import com.alsator.p865.view.controls.SimplifiedAnimationListener;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

public class DialogBadgeTemplate extends DialogBaseTemplate {

    /**
     * Stored by initialize and read by loadView (for the badge result) and by buttonClicked (for
     * the commands).
     */
    private DialogBadge _badgeDialog;

    // Auto refs
    private CustomView _viewDialog;
    /**
     * Built in loadView as children of _viewDialog; the animation methods assume loadView has
     * already created them.
     */
    private ImageView _viewImageBackground;
    private GameBadgeView _viewBadge;
    private CustomButton _buttonClose;
    /**
     * An invisible hit area spanning the whole panel below the header, not a visible labelled
     * button.
     */
    private CustomButton _buttonArchievements;

    public DialogBadgeTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    /*
     *
     * If any class extends this view, it is supposed to override
     * initialize method and then call super.initialize first
     * with its view model.
     *
     */

    @Override
    protected void initialize(Object data) {
        super.initialize(data);

        // View specifics
        _badgeDialog = (DialogBadge) data;
    }

    /*
     *
     * Children views override this method, and then
     * call super.buttonClicked with the clicked button or other
     * view
     *
     */

    @Override
    protected void buttonClicked(View button) {
        // Base handling runs first, then the checks below for this dialog's own buttons.
        super.buttonClicked(button);

        // Custom controls
        if (button == _buttonClose) {
            // The close command is run without the null and canExecute checks applied to the
            // achievements command.
            _badgeDialog.getCommandClose().execute(null);
            return;
        } else if (button == _buttonArchievements) {
            // Runs only when the command exists and reports it can execute with a null parameter;
            // otherwise the click does nothing.
            if ((_badgeDialog.getCommandArchievements() != null) && (_badgeDialog.getCommandArchievements().canExecute(null))) {
                _badgeDialog.getCommandArchievements().execute(null);
            }
            return;
        }
    }

    /*
     *
     * Dialog animations
     *
     */

    private void resetAnimations() {
        // The panel becomes fully visible while the background, badge image and badge text start
        // at alpha 0, so each chained fade goes from hidden to visible.
        _viewDialog.setAlpha(1);
        _viewImageBackground.setAlpha(0);
        _viewBadge.getViewImage().setAlpha(0);
        _viewBadge.getLabelText().setAlpha(0);
    }

    @Override
    public void load() {
        super.load();
        // Resets after super.load, which clears the backdrop to transparent, so the dialog content
        // starts hidden as well.
        resetAnimations();
    }

    @Override
    public void showCompleted(boolean animated) {
        super.showCompleted(animated);
        // Resetting again here means that a repeated showCompleted restarts the fades from the
        // hidden state.
        resetAnimations();

        // Starts the three-step chain: background, then badge image, then badge text.
        showBackgroundImage(animated);
    }

    private void showBackgroundImage(final boolean animated) {
        AlphaAnimation animation = new AlphaAnimation(_viewImageBackground, 1);
        // When not animated, the duration is 0, but the end listener still fires, so all three
        // steps still run in order. At the 700 ms default, the whole sequence takes 2100 ms.
        animation.setDuration(animated ? getDefaultAnimationDuration() : 0);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new SimplifiedAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The badge image starts fading in only once the background fade has ended.
                showBadgeImage(animated);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        _viewImageBackground.startAnimation(animation);
    }

    private void showBadgeImage(final boolean animated) {
        AlphaAnimation animation = new AlphaAnimation(_viewBadge.getViewImage(), 1);
        animation.setDuration(animated ? getDefaultAnimationDuration() : 0);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new SimplifiedAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The text fades in only after the badge image has finished.
                showBadgeText(animated);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        _viewBadge.getViewImage().startAnimation(animation);
    }

    private void showBadgeText(final boolean animated) {
        // This is the last step in the chain, so no listener is attached.
        AlphaAnimation animation = new AlphaAnimation(_viewBadge.getLabelText(), 1);
        animation.setDuration(animated ? getDefaultAnimationDuration() : 0);
        animation.setInterpolator(new DecelerateInterpolator());
        _viewBadge.getLabelText().startAnimation(animation);
    }

    @Override
    public void hide() {
        // The base hide clears the backdrop; the panel alpha is also set to 0 here, and
        // resetAnimations restores it to 1 on the next load or showCompleted.
        super.hide();

        // Reset the dialog itself instead base one
        _viewDialog.setAlpha(0);
    }

    /*
     *
     * Loads the view from code
     *
     */

    @Override
    protected void loadView() {
        super.loadView();

        // The intrinsic size of this drawable sets the panel size, and the same drawable is the
        // panel's background image.
        Drawable drawableBackground = getContext().getResources().getDrawable(R.drawable.bg_new_badge);

        // Dialog content view
        _viewDialog = new CustomView(getContext());
        addView(_viewDialog);
        _viewDialog.setFrame(new Rect(0, 0, drawableBackground.getIntrinsicWidth(), drawableBackground.getIntrinsicHeight()));
        // The panel is centered in the template's bounds; for example, with bounds of 1080×1920
        // the center is (540, 960).
        _viewDialog.setCenter(new Point(getBounds().size.width / 2, getBounds().size.height / 2));
        _viewDialog.setBackgroundColor(Styles.colorWhite());

        // Image
        _viewImageBackground = new ImageView(getContext());
        _viewDialog.addView(_viewImageBackground);
        // The background image fills the whole panel.
        _viewImageBackground.setLayoutParams(_viewDialog.getBounds().toLayoutParams());
        _viewImageBackground.setImageDrawable(drawableBackground);

        // Label header
        TextView labelHeader = new TextView(getContext());
        _viewDialog.addView(labelHeader);
        // The header spans the full panel width at the top and is 35 dp tall, converted to pixels.
        Rect frameLabelHeader = new Rect(0, 0, _viewDialog.getBounds().size.width, Styles.ConvertDPToPX(35));
        labelHeader.setLayoutParams(frameLabelHeader.toLayoutParams());
        labelHeader.setBackgroundColor(Styles.color1());
        labelHeader.setGravity(Gravity.CENTER);
        labelHeader.setSingleLine();
        labelHeader.setTextColor(Styles.colorWhite());
        labelHeader.setTypeface(Styles.fontName1());
        labelHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSize3());
        labelHeader.setText(R.string.BadgeDialogCongratulations);

        // Close button
        _buttonClose = baseViewCreateButtonWithImage(R.drawable.button_close);
        _viewDialog.addView(_buttonClose);
        // Moves the close button to the top-right corner. With a panel width of 600 and a button
        // width of 90, the x offset is 510.
        _buttonClose.setFrame(_buttonClose.getFrame().offset(_viewDialog.getBounds().size.width - _buttonClose.getFrame().size.width, 0));

        // Archievements button
        _buttonArchievements = new CustomButton(getContext());
        _viewDialog.addView(_buttonArchievements);
        Rect frameButtonArchievements = new Rect(0, frameLabelHeader.bottom(), _viewDialog.getBounds().size.width, 0);
        // The button fills from the header's bottom to the panel's bottom. With a panel height of
        // 500 and a header bottom of 105, it starts at y 105 and is 395 tall.
        frameButtonArchievements.size.height = _viewDialog.getBounds().size.height - frameButtonArchievements.origin.y;
        _buttonArchievements.setFrame(frameButtonArchievements);
        _buttonArchievements.setOnClickListener(this);
        // A transparent background keeps it invisible while it still receives clicks over the
        // lower panel.
        _buttonArchievements.setBackgroundColor(Color.TRANSPARENT);

        // Badge
        _viewBadge = new GameBadgeView(getContext(), _badgeDialog.getResult().getGame());
        // Because it is added after the archievements button, the badge draws on top of it.
        _viewDialog.addView(_viewBadge);
        _viewBadge.setBadge(_badgeDialog.getResult().getBadge());
        // Centers the badge in the area below the header: y = 105 + (500 − 105) / 2 = 105 + 197 =
        // 302 with integer division.
        _viewBadge.setCenter(new Point(_viewDialog.getBounds().size.width / 2, frameLabelHeader.bottom() + (_viewDialog.getBounds().size.height - frameLabelHeader.bottom()) / 2));

    }

    /*
     *
     *
     * Convenience methods
     *
     *
     */

    @Override
    public long getDefaultAnimationDuration() {
        // Replaces the base 300 ms, so each of the three fades takes 700 ms.
        return (700);
    }

}
