/*
 * Builds a login screen as a stacked form inside the content view: header image, intro text, token
 * and password fields, a login button and a forgot-password button. Typed text and button taps are
 * forwarded to the login container. load registers this template as listener on the login command
 * and unload removes it. updateState, also called on isAuthenticating or isAuthenticated changes,
 * keeps fields and buttons enabled or busy to match. It uses views built in loadView, so loadView
 * must run before it.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerLogin;
import com.alsator.p865.valueObjects.ContainerText;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomTextField;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.selectors.ContainerPreviewTemplateSelector;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import java.beans.PropertyChangeEvent;

public class ContainerLoginTemplate extends ContainerBaseTemplate {
    private ContainerBaseTemplate   _templateTextIntro;
    private CustomTextField         _textFieldToken;
    private CustomTextField         _textFieldPassword;
    private CustomButton            _buttonLogin;
    private CustomButton            _buttonPassword;
    private ContainerLogin          _loginContainer;

    public ContainerLoginTemplate(ContainerBase containerBase, Context context) {
        super(containerBase, context);
    }

    @Override
    protected void initialize(Object arguments) {
        super.initialize(arguments);
        // The arguments must be a ContainerLogin; every handler below reads it.
        _loginContainer = (ContainerLogin)arguments;
    }

    @Override
    protected void updateState() {
        super.updateState();
        // While authenticating, both fields are disabled and both buttons show busy. Whether each
        // button is enabled comes from its own command's canExecute.
        _textFieldToken.setEnabled(!_loginContainer.getIsAuthenticating());
        _textFieldPassword.setEnabled(!_loginContainer.getIsAuthenticating());
        _buttonLogin.setEnabled(_loginContainer.getCommandLogin().canExecute(null));
        _buttonLogin.setIsBusy(_loginContainer.getIsAuthenticating());
        _buttonPassword.setEnabled(_loginContainer.getCommandPassword().canExecute(null));
        _buttonPassword.setIsBusy(_loginContainer.getIsAuthenticating());
    }

    // Actions
    @Override
    protected void buttonClicked(View sender) {
        super.buttonClicked(sender);
        if (sender == _buttonLogin) {
            _loginContainer.getCommandLogin().execute(null);
        } else if (sender == _buttonPassword) {
            _loginContainer.getCommandPassword().execute(null);
        }
    }

    // ContainerBaseTemplate
    @Override
    public void load() {
        super.load();
        // Registers this template on the login command; unload sets the listener back to null.
        _loginContainer.getCommandLogin().setListener(this);
        this.updateState();
    }
    @Override
    public void unload() {
        super.unload();
        _loginContainer.getCommandLogin().setListener(null);
    }
    @Override
    protected void loadView() {
        super.loadView();
        Bitmap bitmap = ((BitmapDrawable)this.getContext().getResources().getDrawable(R.drawable.header_login)).getBitmap();
        ImageView viewImage = new ImageView(this.getContext());
        _viewContent.addView(viewImage);
        CustomView.Rect frameViewImage = new CustomView.Rect(0, 0, _viewContent.getBounds().width(), 0);
        // The image fills the content width and keeps its aspect ratio, so a 600×300 bitmap in
        // 300-wide content gets height 150.
        frameViewImage.size.height = (int)((double)frameViewImage.width() / (double)bitmap.getWidth() * (double)bitmap.getHeight());
        viewImage.setLayoutParams(frameViewImage.toLayoutParams());
        viewImage.setImageBitmap(bitmap);

        ContainerText textIntro = new ContainerText();
        textIntro.setText(this.getContext().getResources().getString(R.string.LoginIntroText));
        // The intro text is drawn by whatever template the selector picks for a plain
        // ContainerText. It is placed one default margin below the image.
        _templateTextIntro = ContainerPreviewTemplateSelector.selectTemplateForContainer(textIntro, this.getContext());
        _templateTextIntro.setFrame(_templateTextIntro.getFrame().offset(new CustomView.Point(0, frameViewImage.bottom() + Styles.marginDefault())));
        _viewContent.addView(_templateTextIntro);

        // Created through the override below, which already adds it to the content view. Each
        // element from here on is placed one default margin under the one before.
        _textFieldToken = this.baseTemplateCreateTextField();
        _textFieldToken.setHint(R.string.LoginLoginToken);
        _textFieldToken.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)_textFieldToken.getLayoutParams();
        layoutParams.topMargin = _templateTextIntro.getFrame().bottom() + Styles.marginDefault();
        _textFieldToken.setLayoutParams(layoutParams);

        _textFieldPassword = this.baseTemplateCreateTextField();
        _textFieldPassword.setHint(R.string.LoginLoginPassword);
        _textFieldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        FrameLayout.LayoutParams layoutParamsPassword = (FrameLayout.LayoutParams)_textFieldPassword.getLayoutParams();
        // The password top is the token top plus the token height plus the margin; for example 200
        // + 48 + 8 gives 256.
        layoutParamsPassword.topMargin = layoutParams.topMargin + layoutParams.height + Styles.marginDefault();
        _textFieldPassword.setLayoutParams(layoutParamsPassword);

        _buttonLogin = this.baseViewCreateButtonWithText(R.string.LoginLogin);
        _buttonLogin.setFrame(_buttonLogin.getFrame().offset(new CustomView.Point(0, layoutParamsPassword.topMargin + layoutParamsPassword.height + Styles.marginDefault())));

        _buttonPassword = this.baseViewCreateButtonWithText(R.string.LoginPasswordForgot);
        _buttonPassword.setFrame(_buttonPassword.getFrame().offset(new CustomView.Point(0, _buttonLogin.getFrame().bottom() + Styles.marginDefault())));
        // The forgot-password button is drawn as coloured text with no button background.
        _buttonPassword.setBackgroundColor(Color.TRANSPARENT);
        _buttonPassword.getTextLabel().setTextColor(Styles.colorButtons());

        CustomView.Rect frame = _viewContent.getFrame();
        // The content height ends at the last button's bottom edge so the whole form is covered.
        frame.size.height = _buttonPassword.getFrame().bottom();
        _viewContent.setFrame(frame);
    }
    @Override
    protected CustomTextField baseTemplateCreateTextField() {
        CustomTextField customTextField = super.baseTemplateCreateTextField();
        _viewContent.addView(customTextField);
        return customTextField;
    }
    @Override
    protected CustomButton baseViewCreateButtonWithText(int resourceIdentifier) {
        CustomButton customButton = super.baseViewCreateButtonWithText(resourceIdentifier);
        _viewContent.addView(customButton);
        return customButton;
    }
    @Override
    protected boolean baseTemplateLoadsBarTab() {
        // No tab bar is loaded for this screen.
        return false;
    }
    @Override
    protected void baseTemplateSetNavigationTitle() {
        _barNavigationLabelTitle.setText(R.string.LoginNavigationTitle);
    }
    @Override
    public boolean baseViewHandlesKeyboard() {
        // Tells the base view that this template handles the on-screen keyboard.
        return true;
    }
    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        // Changed text is routed by _textFieldCurrent: the token field sets the login name and the
        // password field sets the password. Text from any other field is ignored.
        if (_textFieldCurrent == _textFieldToken) {
            _loginContainer.setLoginName(s.toString());
        } else if (_textFieldCurrent == _textFieldPassword) {
            _loginContainer.setLoginPassword(s.toString());
        }
    }

    // Observe object changes
    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        super.propertyChange(propertyChangeEvent);
        if (propertyChangeEvent.getSource() == _loginContainer) {
            // Only changes to authentication state trigger a refresh; other properties of the
            // container are ignored here.
            if (propertyChangeEvent.getPropertyName().equals("isAuthenticating") ||
                propertyChangeEvent.getPropertyName().equals("isAuthenticated")) {
                this.updateState();
            }
        }
    }
}
