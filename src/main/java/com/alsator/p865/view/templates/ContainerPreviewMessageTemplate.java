/*
 * Shows a chat-style message preview as a vertical stack inside _viewContent: an optional image
 * scaled to the content width with the resource's aspect ratio, optional HTML text, then a
 * right-aligned date label. loadView creates only the controls the message needs and sets all
 * heights. show and loading-state changes call showPhoto, which decodes the image from a local
 * file whose path is the resource hash. updateState rewrites the date as a relative or absolute
 * time. Every step reads _messageContainer, which initialize sets.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.model.Model;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerMessage;
import com.alsator.p865.view.controls.CustomActivityIndicatorView;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import jalredor.valueObjects.FTResponseResource;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.Date;
import java.util.Locale;

public class ContainerPreviewMessageTemplate extends ContainerPreviewBaseTemplate
{
	// region Properties
	private ContainerMessage _messageContainer;
	// endregion

	// region Controls
	private CustomActivityIndicatorView _imageViewResourceLoadingIndicator;
	/**
	 * Created in loadView only when the resource has a positive pixel height, so it and the
	 * loading indicator may stay null; showPhoto and hide check it first.
	 */
	private ImageView _imageViewResource;
	/**
	 * Exists only when visibleFrom is positive; otherwise updateState leaves the date alone.
	 */
	private TextView _labelDate;
	// endregion

	// region Constructor
	public ContainerPreviewMessageTemplate(ContainerBase container, Context context) {
		super(container, context);
	}
	// endregion

	// region Initialization
	@Override
	protected void initialize(Object argument) {
		super.initialize(argument);

		// Throws ClassCastException if the argument is not a ContainerMessage.
		_messageContainer = (ContainerMessage)argument;
	}
	// endregion

	// region State
	@Override
	protected void updateState()
	{
		super.updateState();

		if (_labelDate != null) {
			String dateString;
			// visibleFrom is in seconds since the epoch, since it is compared with the current
			// time divided by 1000.
			int dateInterval = _messageContainer.getMessage().getVisibleFrom();
			int currentInterval = (int)(new Date().getTime() / 1000);
			// Example: 200 s ago gives "now", 1500 s gives 25 minutes, 7300 s gives 2 hours, 90000
			// s gives an absolute date and time; a future timestamp gives a negative difference
			// and so also reads "now".
			int differenceInterval = currentInterval - dateInterval;

			if (differenceInterval < 300)
				dateString = getContext().getResources().getString(R.string.TimelineDateNow);
			else if (differenceInterval < 3600) {
				// Integer division truncates, so anything from 300 to 359 seconds shows 5 minutes.
				dateString = String.format(Locale.getDefault(), getContext().getResources().getString(R.string.TimelineDateMinutes), differenceInterval / 60);
			}
			else if (differenceInterval < 86400) {
				int hours = differenceInterval / 3600;
				// A difference of 3600 to 7199 seconds truncates to 1 hour and uses the singular
				// string.
				if (hours == 1)
					dateString = getContext().getResources().getString(R.string.TimelineDateHoursOne);
				else
					dateString = String.format(Locale.getDefault(), getContext().getResources().getString(R.string.TimelineDateHours), hours);
			}
			else {
				// Widening to long before multiplying keeps the millisecond value from overflowing
				// an int.
				dateString = DateUtils.formatDateTime(getContext(), (long)dateInterval * 1000, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
			}
			_labelDate.setText(dateString);
		}
	}

	@SuppressWarnings("ObjectEquality")
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		super.propertyChange(event);

		// The source is compared by identity, so only this template's own container re-runs
		// showPhoto; this stops the spinner once the image has arrived.
		if (event.getSource() == _messageContainer && event.getPropertyName().equals("isLoading")) {
			showPhoto();
		}
	}
	// endregion

	// region Load & Dispose
	@Override
	public void load() {
		super.load();

		updateState();
	}

	@Override
	public void show() {
		super.show();

		showPhoto();
		updateState();
	}

	protected void showPhoto()
	{
		if (_imageViewResource != null) {
			Bitmap bitmap = null;
			FTResponseResource resource = _messageContainer.getMessage().getResource();
			if (resource != null && resource.getHash() != null) {
				// The resource hash is used directly as a local file path; if the file is missing
				// the view is cleared and may keep spinning.
				File targetFile = new File(resource.getHash());

				if (targetFile.exists()) {
					// Decodes at the size set by the layout in loadView, so the bitmap is no
					// larger than its view.
					CustomView.Rect targetRect = CustomView.Rect.fromLayoutParams(_imageViewResource.getLayoutParams());
					bitmap = Styles.getBitmapFromFile(targetFile, targetRect.size);
				}
			}
			if (bitmap != null)
				_imageViewResource.setImageBitmap(bitmap);
			else
				_imageViewResource.setImageResource(android.R.color.transparent);

			// The spinner runs only while no bitmap could be shown and the container still reports
			// loading.
			_imageViewResourceLoadingIndicator.setIsAnimating(bitmap == null && _messageContainer.getIsLoading());
		}
	}

	@Override
	public void hide()
	{
		super.hide();

		// Hiding drops the bitmap so it is not held while off-screen; show reloads it.
		if (_imageViewResource != null)
			_imageViewResource.setImageResource(android.R.color.transparent);
	}
	// endregion

	// region Layout
	@SuppressWarnings("NumericCastThatLosesPrecision")
	@Override
	protected void loadView() {
		super.loadView();

		// Narrows the frame by four margins, leaving room for the indent applied to the current
		// user's messages at the end.
		setFrame(new CustomView.Rect(0, 0, getBounds().width() - Styles.marginDefault() * 4, getFrame().height()));

		_viewContent.setFrame(getBounds());

		int margin = Styles.marginDefault();
		int offsetY = 0;

		if (_messageContainer.getMessage().getResource() != null && _messageContainer.getMessage().getResource().getPixelHeight() > 0) {
			FTResponseResource resource = _messageContainer.getMessage().getResource();
			int width = _viewContent.getBounds().width();
			// Height follows the aspect ratio: content width 600 and a 1200x800 resource give 600
			// / 1200 * 800 = 400.
			int height = (int)(((float)width / (float)resource.getPixelWidth()) * (float)resource.getPixelHeight());

			_imageViewResource = new ImageView(getContext());
			_viewContent.addView(_imageViewResource);

			CustomView.Rect targetRect = new CustomView.Rect(0, offsetY, width, height);
			_imageViewResource.setLayoutParams(targetRect.toLayoutParams());

			_imageViewResourceLoadingIndicator = new CustomActivityIndicatorView(getContext());
			_viewContent.addView(_imageViewResourceLoadingIndicator);
			_imageViewResourceLoadingIndicator.setStyle(CustomActivityIndicatorView.StyleSmallDark);
			_imageViewResourceLoadingIndicator.setCenter(new CustomView.Point(targetRect.origin.x + targetRect.size.width / 2, targetRect.origin.y + targetRect.size.height / 2));

			// offsetY always holds the bottom edge of the last placed control.
			offsetY = targetRect.bottom();
		}

		if (_messageContainer.getMessage().getText() != null && _messageContainer.getMessage().getText().length() > 0) {
			offsetY += margin;

			TextView labelText = baseTemplateCreateLabelHTML(_viewContent, _messageContainer.getMessage().getText());
			CustomView.Rect rectLabelText = CustomView.Rect.fromLayoutParams(labelText.getLayoutParams());
			// The label keeps the size measured by baseTemplateCreateLabelHTML; only its top is
			// moved below the image.
			rectLabelText.origin.y = offsetY;
			labelText.setLayoutParams(rectLabelText.toLayoutParams());

			offsetY = rectLabelText.bottom();
		}

		int dateInterval = _messageContainer.getMessage().getVisibleFrom();
		if (dateInterval > 0) {
			_labelDate = new TextView(getContext());
			_viewContent.addView(_labelDate);
			_labelDate.setSingleLine();
			_labelDate.setTextColor(Styles.colorTextAlternative1());
			_labelDate.setTypeface(Styles.fontDefault());
			_labelDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
			_labelDate.setGravity(Gravity.RIGHT);
			// Placeholder text measures one line's height; updateState puts in the real date
			// later.
			_labelDate.setText("MEASURE");

			// Height starts at 0 and is replaced by the measured height on the next line.
			CustomView.Rect targetRect = new CustomView.Rect(Styles.marginDefault(), offsetY, _viewContent.getBounds().width() - Styles.marginDefault() * 2, 0);
			targetRect.size.height = customViewMeasureViewWithMaxWidth(_labelDate, targetRect.width()).height;
			_labelDate.setLayoutParams(targetRect.toLayoutParams());

			offsetY += targetRect.size.height;
		}

		// Bottom padding after the last control.
		offsetY += Styles.marginDefault();

		CustomView.Rect contentRect = _viewContent.getFrame();
		contentRect.size.height = offsetY;
		_viewContent.setFrame(contentRect);

		// The outer frame counts a visible social bar, while _viewContent's height does not.
		if (_barSocial != null && _barSocial.getVisibility() == VISIBLE)
			offsetY += _barSocial.getFrame().size.height;

		CustomView.Rect frame = getFrame();
		// The current user's own messages are shifted right by four margins, using the space freed
		// at the start of loadView.
		frame.origin.x = _messageContainer.getMessage().getUserId() == Model.getInstance().getUser().getUserId() ? Styles.marginDefault() * 4 : 0;
		frame.size.height = offsetY;
		setFrame(frame);
	}

	@Override
	protected boolean previewBaseTemplateHasColoredBar() {
		// Message previews draw no colored bar.
		return false;
	}

	@Override
	protected boolean baseTemplateLoadsBarSocial() {
		// Message previews load no social bar.
		return false;
	}
	// endregion
}
