/*
 * Binds a messages container to a scrolling list of child views, a bottom bar with a multi-line
 * text field and a photo button, and a Post button in the navigation bar. Typed text goes into the
 * container through afterTextChanged. Container changes to "text", "image" and "isLoading" come
 * back through propertyChange into updateState and updateImage. load registers this template as
 * the submit command's listener and unload clears it, so the two calls belong in pairs. The photo
 * button opens a picker dialog, and the saved choice is passed on as a capture or gallery action.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerMessages;
import com.alsator.p865.valueObjects.DialogBase;
import com.alsator.p865.valueObjects.DialogPickerList;
import com.alsator.p865.valueObjects.DialogPickerListItem;
import com.alsator.p865.view.controls.CustomActivityIndicatorView;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomTextField;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.selectors.ContainerTimelineTemplateSelector;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;

public class ContainerMessagesTemplate extends ContainerFolderTemplate {

	protected CustomButton _buttonPost;
	private CustomButton _buttonResource;
	private CustomView _barFunctions;
	protected CustomTextField _textViewMessage;
	private ContainerMessages _messagesContainer;

	public ContainerMessagesTemplate(ContainerBase container, Context context) {
		super(container, context);
	}

	@Override
	protected void initialize(Object container) {
		super.initialize(container);
		// Keeps a typed reference for every later call; a container of another class fails here
		// with a ClassCastException.
		this._messagesContainer = (ContainerMessages)container;
	}

	@Override
	protected void updateState() {
		super.updateState();
		// Empty text and null are both treated as null, so a field showing "" and a container
		// holding null count as equal. setText runs only on a real difference, so text the user
		// typed and the container now holds is not written back into the field.
		if (_textViewMessage != null) {
			String textShown = _textViewMessage.getText().toString();
			String textContainer = _messagesContainer.getText();
			if (textShown != null) {
				if (textShown.equals("")) {
					textShown = null;
				}
			}
			if (textContainer != null) {
				if (textContainer.equals("")) {
					textContainer = null;
				}
			}
			if (!TextUtils.equals(textContainer, textShown)) {
				_textViewMessage.setText(textContainer);
			}
		}
		if (_buttonPost != null) {
			// Post is enabled only while the submit command accepts a null argument, and it shows
			// its spinner while the container is loading.
			_buttonPost.setEnabled(_messagesContainer.getCommandSubmit().canExecute(null));
			_buttonPost.setIsBusy(_messagesContainer.getIsLoading());
		}
		if (_buttonResource != null) {
			// While loading, the photo button is disabled and busy, so it cannot open a second
			// picker.
			_buttonResource.setEnabled(!_messagesContainer.getIsLoading());
			_buttonResource.setIsBusy(_messagesContainer.getIsLoading());
		}
	}
	/**
	 * Uses the container's image file, decoded at the button's size, when the file exists. It
	 * falls back to the stock photo drawable when there is no file, the file is missing, or
	 * decoding returns null.
	 */
	private void updateImage() {
		if (_buttonResource != null) {
			Bitmap bitmap = null;
			if (_messagesContainer.getImage() != null) {
				if (_messagesContainer.getImage().exists()) {
					bitmap = Styles.getBitmapFromFile(_messagesContainer.getImage(), _buttonResource.getBounds().size);
				}
			}
			if (bitmap == null) {
				bitmap = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.button_photo)).getBitmap();
			}
			_buttonResource.setBackgroundImage(bitmap);
		}
	}

	@Override
	protected void buttonClicked(View view) {
		// While loading, every click is ignored, including the base class handling.
		if (!_messagesContainer.getIsLoading()) {
			super.buttonClicked(view);
			if (view == _buttonPost) {
				_messagesContainer.getCommandSubmit().execute(null);
			}
			else if (view == _buttonResource) {
				ArrayList<DialogPickerListItem> listItems = new ArrayList<DialogPickerListItem>();
				// Each item carries an Integer action value, which propertyChange casts back when
				// the dialog is saved.
				listItems.add(new DialogPickerListItem(getContext().getResources().getString(R.string.MessagesPhotoCapture), Integer.valueOf(ResourceActionValueCapture)));
				listItems.add(new DialogPickerListItem(getContext().getResources().getString(R.string.MessagesPhotoGallery), Integer.valueOf(ResourceActionValueGallery)));
				DialogPickerList dialog = new DialogPickerList(listItems, null);
				// This template becomes the dialog's listener only if the command accepts the
				// dialog, so its "state" changes reach propertyChange.
				if (_messagesContainer.getCommandDialog().canExecute(dialog)) {
					dialog.setListener(this);
					dialog.setContext(view);
					_messagesContainer.getCommandDialog().execute(dialog);
				}
			}
		}
	}

	@Override
	public void load() {
		super.load();
		// Makes this template the submit command's listener; unload clears it again.
		if (_messagesContainer.getCommandSubmit() != null) {
			_messagesContainer.getCommandSubmit().setListener(this);
		}
		// Brings the controls and image in line with the container once, before any change event
		// arrives.
		updateState();
		updateImage();
	}

	@Override
	public void show() {
		super.show();
		if (_textViewMessage != null) {
			// The keyboard opens by itself only when the list has no children yet.
			if (_messagesContainer.getChildren().size() == 0) {
				baseTemplateKeyboardShow(_textViewMessage);
			}
		}
	}

	@Override
	public void unload() {
		super.unload();
		_messagesContainer.getCommandSubmit().setListener(null);
	}

	@Override
	protected void loadView() {
		super.loadView();
		setBackgroundColor(Styles.colorGray());
		messagesTemplateLoadBarFunctions();
		_buttonPost = baseViewCreateButtonWithText(R.string.MessagesPost);
		_barNavigation.addView(_buttonPost);
		_buttonPost.getBusyIndicator().setStyle(CustomActivityIndicatorView.StyleSmallDark);
		_buttonPost.setBackgroundColor(Color.TRANSPARENT);
		_buttonPost.getTextLabel().setTextColor(Styles.colorWhite());
		_buttonPost.getTextLabel().setTypeface(Styles.fontName1());
		_buttonPost.sizeToFit();
		// Centre x is the bar width minus half the button width minus one margin, so the button's
		// right edge sits one default margin inside the bar; it is centred vertically.
		_buttonPost.setCenter(new CustomView.Point(_barNavigation.getBounds().width() - (_buttonPost.getFrame().width() / 2) - Styles.marginDefault(), _barNavigation.getFrame().height() / 2));
	}

	protected void messagesTemplateLoadBarFunctions() {
		_barFunctions = new CustomView(getContext());
		addView(_barFunctions);
		// The bar is 1.5 default heights tall, and its bottom meets the tab bar's top.
		int height = (int)(1.5 * Styles.heightDefault1());
		_barFunctions.setFrame(new CustomView.Rect(0, _barTab.getFrame().top() - height, getBounds().size.width, height));
		_barFunctions.setBackgroundColor(Styles.colorBackgroundDefault());
		CustomView viewSeparator = new CustomView(getContext());
		_barFunctions.addView(viewSeparator);
		viewSeparator.setLayoutParams(new CustomView.Rect(0, 0, _barFunctions.getBounds().size.width, Styles.marginSeparator()).toLayoutParams());
		viewSeparator.setBackgroundColor(Styles.colorSeparator());
		_buttonResource = baseViewCreateButtonWithImage(R.drawable.button_photo);
		_barFunctions.addView(_buttonResource);
		_buttonResource.getBusyIndicator().setStyle(CustomActivityIndicatorView.StyleSmallDark);
		// Right-aligned one margin in from the bar's edge and centred vertically.
		_buttonResource.setCenter(new CustomView.Point(_barFunctions.getBounds().width() - (_buttonResource.getFrame().width() / 2) - Styles.marginDefault(), _barFunctions.getBounds().height() / 2));
		_textViewMessage = baseTemplateCreateTextField();
		_barFunctions.addView(_textViewMessage);
		_textViewMessage.setSingleLine(false);
		// The field fills the space left of the photo button with one margin on each side; for
		// example, a margin of 10 and a button left of 300 give x 10 and width 280, so the field
		// ends 10 before the button.
		_textViewMessage.setLayoutParams(new CustomView.Rect(Styles.marginDefault(), Styles.marginDefault(), _buttonResource.getFrame().left() - Styles.marginDefault() * 2, _barFunctions.getBounds().height() - (Styles.marginDefault() * 2)).toLayoutParams());
		_textViewMessage.setHint(R.string.MessagesYourMessage);
		_textViewMessage.setGravity(Gravity.TOP);
		_textViewMessage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// Shrink the scroll view so it ends above the functions bar and the tab bar
		FrameLayout.LayoutParams layoutParamsScroll = (FrameLayout.LayoutParams)_viewScroll.getLayoutParams();
		int heightScroll = layoutParamsScroll.height;
		// h is the functions bar height plus the space below it; with a bar of 60 and a tab bar of
		// 50, h is 110 and the scroll view loses 60.
		int h = getBounds().size.height - _barFunctions.getFrame().top();
		// The scroll view already ends above the tab bar, so it loses the space from the bar's top
		// to the bottom edge less the tab bar height.
		layoutParamsScroll.height = heightScroll - (h - (_barTab != null ? _barTab.getBounds().height() : 0));
		_viewScroll.setLayoutParams(layoutParamsScroll);
	}

	/**
	 * Returning false skips the scroll-to-bottom in folderTemplateUpdateLayout.
	 */
	protected boolean messagesTemplateIsSortedASC() {
		return true;
	}

	@Override
	protected void folderTemplateUpdateLayout() {
		super.folderTemplateUpdateLayout();
		if (messagesTemplateIsSortedASC()) {
			// Scroll to the bottom so the newest messages are visible
			_viewScroll.setListener(null);
			CustomView.Rect frameViewContent = _viewContent.getFrame();
			// The content height is made huge for the moment so the first jump to
			// Integer.MAX_VALUE is not cut short; the second setScrollY then aims at the content
			// frame's bottom after the children have been updated.
			frameViewContent.size.height = Integer.MAX_VALUE;
			_viewContent.setFrame(frameViewContent);
			final ContainerMessagesTemplate that = this;
			_viewScroll.post(new Runnable() {
				@Override
				public void run() {
					_viewScroll.setScrollY(Integer.MAX_VALUE);
					folderTemplateUpdateChildrenViews();
					_viewScroll.setScrollY(_viewContent.getFrame().bottom());
					// A second post lets the new scroll position take effect before the children
					// are updated again.
					_viewScroll.post(new Runnable() {
						@Override
						public void run() {
							folderTemplateUpdateChildrenViews();
							_viewScroll.setListener(that);
						}
					});
				}
			});
		}
	}

	@Override
	protected Object folderTemplateViewForChild(Object object) {
		return ContainerTimelineTemplateSelector.selectTemplateForContainer((ContainerBase)object, getContext());
	}
	@Override
	protected int folderTemplateMarginAfterChild(Object object) {
		// Each child except the last is followed by the default margin; the last child, or any
		// object when the list is empty, gets the base class margin.
		return (_children.size() > 0 && object != _children.get(_children.size() - 1)) ? Styles.marginDefault() : super.folderTemplateMarginAfterChild(object);
	}

	@Override
	protected void baseResourcesTemplateDidSelectResource(File file) {
		// Clearing first means picking the same file again still goes through a different value
		// before the file is set.
		_messagesContainer.setImage(null);
		_messagesContainer.setImage(file);
	}

	@Override
	protected void baseTemplateSetNavigationTitle() {
		_barNavigationLabelTitle.setText(R.string.MessagesNavigationTitle);
	}

	@Override
	public boolean baseViewHandlesKeyboard() {
		return true;
	}

	@Override
	public void baseViewKeyboardDidShowWithHeight(int height) {
		super.baseViewKeyboardDidShowWithHeight(height);
		CustomView.Rect frame = _barFunctions.getFrame();
		// The keyboard covers the tab bar's space too, so the bar rises by the keyboard height
		// minus the tab bar height: a keyboard of 300 and a tab bar of 50 give 250. Hiding the
		// keyboard undoes this by the same amount.
		frame.origin.y -= height - (_barTab != null ? _barTab.getBounds().height() : 0);
		_barFunctions.setFrame(frame);
	}
	@Override
	public void baseViewKeyboardDidHideWithHeight(int height) {
		super.baseViewKeyboardDidHideWithHeight(height);
		CustomView.Rect frame = _barFunctions.getFrame();
		frame.origin.y += height - (_barTab != null ? _barTab.getBounds().height() : 0);
		_barFunctions.setFrame(frame);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		// Events from the container are handled by property name; other names are ignored.
		if (event.getSource() == _messagesContainer) {
			if (event.getPropertyName().equals("text")) {
				updateState();
			}
			else if (event.getPropertyName().equals("image")) {
				updateState();
				updateImage();
			}
			else if (event.getPropertyName().equals("isLoading")) {
				updateState();
			}
		}
		else if (event.getSource() instanceof DialogPickerList) {
			if (event.getPropertyName().equals("state")) {
				DialogPickerList dialog = (DialogPickerList)event.getSource();
				// Saved passes the chosen item's Integer action on, and both saved and cancelled
				// close the dialog; other states leave it open.
				if (dialog.getState() == DialogBase.StateSaved) {
					baseResourcesTemplateSelectResourceWithAction((Integer)dialog.getSelectedItem().getValue());
				}
				if (dialog.getState() == DialogBase.StateSaved || dialog.getState() == DialogBase.StateCancelled) {
					dialog.getCommandClose().execute(null);
				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		super.afterTextChanged(editable);
		// Only edits in the message field are copied into the container.
		if (_textFieldCurrent == _textViewMessage) {
			_messagesContainer.setText(editable.toString());
		}
	}
}
