/*
 * Builds a password-reset screen inside the content view: a header image scaled to the content
 * width, a text block, an e-mail field and a reset button, stacked top to bottom with default
 * margins. The content view is then sized to end at the button. Typing in the e-mail field copies
 * the text into the password container and refreshes the controls, and isLoading changes from the
 * container refresh them too. updateState reads the field and button that loadView creates, so it
 * must not run before loadView.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerPassword;
import com.alsator.p865.valueObjects.ContainerText;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomTextField;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.selectors.ContainerPreviewTemplateSelector;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import java.beans.PropertyChangeEvent;

public class ContainerPasswordTemplate extends ContainerBaseTemplate {

    /**
     * Set in initialize by casting the object passed to it; it holds the mail text, the loading
     * flag and the reset command that the controls reflect.
     */
    private ContainerPassword _passwordContainer;

    private CustomTextField _textFieldMail;

    private ContainerBaseTemplate _templateText;

    private CustomButton _buttonReset;

    public ContainerPasswordTemplate (ContainerBase container, Context context) {

        super(container, context);
    }

    @Override
    protected void initialize (Object object) {

        super.initialize(object);

        _passwordContainer = (ContainerPassword) object;
    }

    @Override
    protected void updateState () {

        super.updateState();

        // While loading, the field is locked and the button shows busy. The button's enabled state
        // follows the reset command, which is queried with a null argument.
        _textFieldMail.setEnabled(!_passwordContainer.getIsLoading());
        _buttonReset.setEnabled(_passwordContainer.getCommandReset().canExecute(null));
        _buttonReset.setIsBusy(_passwordContainer.getIsLoading());
    }

    @Override
    protected void buttonClicked (View button) {

        super.buttonClicked(button);

        if(button == _buttonReset) {

            // Runs the reset command with the same null argument that canExecute is given in
            // updateState.
            _passwordContainer.getCommandReset().execute(null);
        }
    }

    @Override
    public void load () {

        super.load();

        // Brings the field and button in line with the container's current mail and loading state
        // once the view exists.
        updateState();
    }

    @Override
    protected void loadView () {

        super.loadView();

        /* Image */

        Bitmap image = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.header_login)).getBitmap();
        ImageView viewImage = new ImageView(getContext());
        _viewContent.addView(viewImage);

        CustomView.Rect frameViewImage = new CustomView.Rect(0, 0, _viewContent.getBounds().width(), 0);
        // Keeps the image's aspect ratio at the content width. For a 600-pixel content view and a
        // 300 by 100 image, height is 600 / 300 * 100 = 200; doubles keep the fraction until the
        // cast truncates it.
        frameViewImage.size.height = (int)(((double)frameViewImage.width() / (double)image.getWidth()) * image.getHeight());
        viewImage.setLayoutParams(frameViewImage.toLayoutParams());
        viewImage.setImageBitmap(image);

        /* Text */

        ContainerText text = new ContainerText();
        text.setText(
                getContext().getResources().getString(
                        R.string.PasswordText
                )
        );

        // The text is drawn by whatever template the selector returns for a ContainerText, then
        // moved down to sit one default margin below the image.
        _templateText = ContainerPreviewTemplateSelector.selectTemplateForContainer(
                text,
                getContext()
        );
        _templateText.setFrame(
                _templateText.getFrame().offset(
                        new CustomView.Point(
                                0,
                                frameViewImage.bottom() + Styles.marginDefault()
                        )
                )
        );
        _viewContent.addView(_templateText);

        /* Mail */

        _textFieldMail = baseTemplateCreateTextField();
        _textFieldMail.setHint(R.string.PasswordMail);
        _textFieldMail.setInputType(
                InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        );

        FrameLayout.LayoutParams mailLayoutParams = (FrameLayout.LayoutParams)_textFieldMail.getLayoutParams();
        // The field is placed through its top margin, one default margin below the text template's
        // bottom edge.
        mailLayoutParams.topMargin = _templateText.getFrame().bottom() + Styles.marginDefault();
        _textFieldMail.setLayoutParams(mailLayoutParams);

        /* Reset */

        _buttonReset = baseViewCreateButtonWithText(R.string.PasswordReset);
        // The button moves below the field by the field's top margin plus its layout height plus
        // one margin, added to the button's existing frame origin.
        _buttonReset.setFrame(
                _buttonReset.getFrame().offset(
                        new CustomView.Point(
                                0,
                                mailLayoutParams.topMargin + mailLayoutParams.height + Styles.marginDefault()
                        )
                )
        );

        /* Height */

        CustomView.Rect frame = _viewContent.getFrame();
        // The content view's height is set so it ends exactly at the button's bottom edge.
        frame.size.height = _buttonReset.getFrame().bottom();
        _viewContent.setFrame(
                frame
        );
    }

    @Override
    protected CustomTextField baseTemplateCreateTextField () {

        CustomTextField textField = super.baseTemplateCreateTextField();

        // The created field joins the content view here, so loadView only has to position it.
        _viewContent.addView(textField);

        return (textField);
    }

    @Override
    protected CustomButton baseViewCreateButtonWithText (int textId) {

        CustomButton button = super.baseViewCreateButtonWithText(textId);

        // The created button joins the content view here, so loadView only offsets its frame.
        _viewContent.addView(button);

        return (button);
    }

    @Override
    protected boolean baseTemplateLoadsBarTab () {

        return (false);
    }

    @Override
    protected void baseTemplateSetNavigationTitle () {

        _barNavigationLabelTitle.setText(R.string.PasswordNavigationTitle);
    }

    @Override
    public boolean baseViewHandlesKeyboard () {

        return (true);
    }

    @Override
    public void afterTextChanged (Editable s) {

        super.afterTextChanged(s);

        // Only edits in the mail field reach the container. After the mail is stored, the state is
        // refreshed so the reset button follows the command's canExecute.
        if(_textFieldCurrent == _textFieldMail) {

            _passwordContainer.setMail(s.toString());

            updateState();
        }
    }

    @Override
    public void propertyChange (PropertyChangeEvent event) {

        super.propertyChange(event);

        // Reacts only to isLoading changes from this template's own container, keeping the field
        // and button in step with a running reset.
        if((event.getSource() == _passwordContainer)
            && event.getPropertyName().equals("isLoading")) {

            updateState();
        }
    }
}
