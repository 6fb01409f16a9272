/*
 * Shows a moment's image with a column of share buttons below it, in the order Facebook, Twitter,
 * Post and Save. A button is created only when its command exists and accepts a null argument.
 * Clicks go to the matching command. load decodes the image at the image view's size, and unload
 * swaps in a transparent resource.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerMomentsShare;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

public class ContainerMomentsShareTemplate extends ContainerBaseTemplate {

	private ContainerMomentsShare _shareContainer;
	private ImageView _viewImage;
	private CustomButton _buttonFacebook;
	private CustomButton _buttonTwitter;
	private CustomButton _buttonPost;
	private CustomButton _buttonSave;

	public ContainerMomentsShareTemplate(ContainerBase container, Context context) {
		super(container, context);
	}

	@Override
	protected void initialize(Object container) {
		super.initialize(container);
		_shareContainer = (ContainerMomentsShare)container;
	}

	@Override
	protected void buttonClicked(View view) {
		// Buttons that were never created stay null, so the view cannot match them.
		super.buttonClicked(view);
		if (view == _buttonSave) {
			_shareContainer.getCommandSave().execute(null);
		}
		else if (view == _buttonPost) {
			// Post gets the image file as its argument, although loadView checked canExecute with
			// null.
			_shareContainer.getCommandPost().execute(_shareContainer.getImage());
		}
		else if (view == _buttonTwitter) {
			_shareContainer.getCommandTwitter().execute(null);
		}
		else if (view == _buttonFacebook) {
			_shareContainer.getCommandFacebook().execute(null);
		}
	}

	@Override
	public void load() {
		super.load();
		// The file is decoded at the image view's layout size rather than at full resolution.
		_viewImage.setImageBitmap(Styles.getBitmapFromFile(_shareContainer.getImage(), CustomView.Rect.fromLayoutParams(_viewImage.getLayoutParams()).size));
	}

	@Override
	public void unload() {
		super.unload();
		// The view no longer shows the decoded bitmap once a transparent resource replaces it.
		_viewImage.setImageResource(android.R.color.transparent);
	}

	@Override
	protected void loadView() {
		super.loadView();
		int sizeImage = Styles.ConvertDPToPX(250);
		_viewImage = new ImageView(getContext());
		_viewContent.addView(_viewImage);
		// A 250 dp square, centred across the content and two margins from the top: a content
		// width of 1080 and an image of 750 px give x 165.
		CustomView.Rect frameViewImage = new CustomView.Rect((_viewContent.getBounds().width() - sizeImage) / 2, Styles.marginDefault() * 2, sizeImage, sizeImage);
		_viewImage.setLayoutParams(frameViewImage.toLayoutParams());
		_viewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		int y = frameViewImage.bottom();
		y += Styles.marginDefault() * 2;
		// Stack a button for each available share action below the image
		if (_shareContainer.getCommandFacebook() != null) {
			if (_shareContainer.getCommandFacebook().canExecute(null)) {
				_buttonFacebook = baseViewCreateButtonWithText(R.string.MomentsShareFacebook);
				_viewContent.addView(_buttonFacebook);
				// Each button is moved down by y from its own frame, and y then moves to its
				// bottom plus one margin. With an image bottom of 770 and a margin of 20, the
				// first button starts at 810; if it is 100 tall, the next starts at 930.
				_buttonFacebook.setFrame(_buttonFacebook.getFrame().offset(0, y));
				y = _buttonFacebook.getFrame().bottom();
				y += Styles.marginDefault();
			}
		}
		if (_shareContainer.getCommandTwitter() != null) {
			if (_shareContainer.getCommandTwitter().canExecute(null)) {
				_buttonTwitter = baseViewCreateButtonWithText(R.string.MomentsShareTwitter);
				_viewContent.addView(_buttonTwitter);
				_buttonTwitter.setFrame(_buttonTwitter.getFrame().offset(0, y));
				y = _buttonTwitter.getFrame().bottom();
				y += Styles.marginDefault();
			}
		}
		if (_shareContainer.getCommandPost() != null) {
			if (_shareContainer.getCommandPost().canExecute(null)) {
				_buttonPost = baseViewCreateButtonWithText(R.string.MomentsSharePost);
				_viewContent.addView(_buttonPost);
				_buttonPost.setFrame(_buttonPost.getFrame().offset(0, y));
				y = _buttonPost.getFrame().bottom();
				y += Styles.marginDefault();
			}
		}
		if (_shareContainer.getCommandSave() != null) {
			if (_shareContainer.getCommandSave().canExecute(null)) {
				_buttonSave = baseViewCreateButtonWithText(R.string.MomentsShareSave);
				_viewContent.addView(_buttonSave);
				_buttonSave.setFrame(_buttonSave.getFrame().offset(0, y));
				y = _buttonSave.getFrame().bottom();
				y += Styles.marginDefault();
			}
		}
		CustomView.Rect frameViewContent = _viewContent.getFrame();
		// The content's frame grows to hold the buttons; the last addition to y is not used.
		frameViewContent.size.height = y;
		_viewContent.setFrame(frameViewContent);
		y += Styles.marginDefault();
	}

	@Override
	protected void baseTemplateSetNavigationTitle() {
		_barNavigationLabelTitle.setText(R.string.MomentsShareNavigationTitle);
	}
}
