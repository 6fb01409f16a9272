/*
 * Shows a single image container as one image stretched to the content width, with the height
 * taken from the image resource's aspect ratio and both backgrounds transparent. The bitmap is
 * decoded only while the template is loaded, is cleared to transparent on unload, and is reloaded
 * when the container's preview hash changes.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerImage;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

import content.ContentResource;

import java.beans.PropertyChangeEvent;

public class ContainerPreviewImageTemplate
extends ContainerPreviewBaseTemplate
{
// ======================================================
// Declaration
// ======================================================



	private ImageView _imageView;
	/**
	 * Resource describing the shown image; its pixel size drives the height and its value is
	 * passed as the file to decode.
	 */
	private ContentResource _resourceImage;
	private ContainerImage _imageContainer;



// ======================================================
// Construction & Destruction
// ======================================================



	public ContainerPreviewImageTemplate(ContainerBase container,  Context context)
	{
		super(container, context);
	}



// ======================================================
// Overridden
// ======================================================



	@Override
	protected void initialize(Object parameter)
	{
		super.initialize(parameter);

		_imageContainer = (ContainerImage) parameter;
		// Finds the resource whose value equals the preview image path, falling back to the full
		// image path; it stays null when neither matches.
		_resourceImage = (ContentResource) _imageContainer.getPropertyWithValue(_imageContainer.getFilePathPreviewImage());

		if (_resourceImage == null)
			_resourceImage = (ContentResource) _imageContainer.getPropertyWithValue(_imageContainer.getFilePathImage());
	}

	/**
	 * Shows the bitmap only while loaded and when the resource has a value; otherwise the view is
	 * set to transparent, which is how unload releases the image.
	 */
	private void updateImage()
	{
		if (getIsLoaded() && (_resourceImage != null) && (_resourceImage.getValue() != null))
			_imageView.setImageBitmap(Styles.getBitmapFromFile(_resourceImage.getValue(), CustomView.Rect.fromLayoutParams(_imageView.getLayoutParams()).size));
		else
			_imageView.setImageResource(android.R.color.transparent);
	}

	@Override
	public void load()
	{
		super.load();
		updateImage();
	}

	@Override
	public void unload()
	{
		super.unload();
		updateImage();
	}

	@Override
	protected void loadView()
	{
		super.loadView();
		getBackground().setAlpha(0);
		_viewContent.getBackground().setAlpha(0);

		CustomView.Rect frame;

		frame = _viewContent.getFrame();
		// The height keeps the image's aspect ratio at the content width, e.g. width 600 and a
		// 1200x800 image give 400; without a resource or with a pixel width of zero it is 0.
		frame.size.height = ((_resourceImage != null) && (_resourceImage.getPixelWidth() != 0)) ? (int)(((float) frame.width() / _resourceImage.getPixelWidth()) * _resourceImage.getPixelHeight()) : 0;
		_viewContent.setFrame(frame);

		_imageView = new ImageView(getContext());
		_viewContent.addView(_imageView);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(_viewContent.getBounds().width(), _viewContent.getBounds().height());
		_imageView.setLayoutParams(layoutParams);
		// FIT_XY stretches the bitmap to the view, whose size already follows the image's
		// proportions.
		_imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		frame = getFrame();
		// The template ends at the content's bottom edge, so any top offset of the content is
		// included.
		frame.size.height = _viewContent.getFrame().bottom();
		setFrame(frame);
	}
	
	@Override
	protected boolean previewBaseTemplateHasColoredBar()
	{
		return false;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		super.propertyChange(event);

		// Only a preview hash change on this template's own container reloads the image.
		if ((event.getSource() == _container) && event.getPropertyName().equals("PreviewFileHash"))
			updateImage();
	}



}
