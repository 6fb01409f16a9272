/*
 * Runs a banner that shows a background image and cross-fades through its child images every five
 * seconds. loadView sizes the content from the background resource and stacks three image views,
 * background first. load listens to the children, resets the index and fills the background and
 * the first two images. show starts a self-rescheduling timer; each tick fades the current view
 * out and the next one in, after which showNextImage swaps the two views and preloads the
 * following child. hide stops the timer, and unload stops listening and clears every image.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerImage;
import com.alsator.p865.valueObjects.ContainerLiveBanner;
import com.alsator.p865.view.controls.AlphaAnimation;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.SimplifiedAnimationListener;
import com.alsator.p865.view.styles.Styles;

import content.ContentContainer;
import content.ContentResource;

import java.beans.PropertyChangeEvent;

public class ContainerPreviewLiveBannerTemplate
extends ContainerPreviewBaseTemplate
{
// ======================================================
// Declaration
// ======================================================



	private Handler _timerImages;
	/**
	 * Index of the next child to load. A child hash change points it at that child, and
	 * showNextImage clamps it and wraps it.
	 */
	private int _indexImage;
	/**
	 * Holds the image faded in on the next tick; showNextImage swaps it with _imageViewCurrent
	 * after each fade.
	 */
	private ImageView _imageViewNext;
	private ImageView _imageViewCurrent;
	private ImageView _imageViewBackground;
	private ContainerLiveBanner _bannerContainer;



// ======================================================
// Construction & Destruction
// ======================================================



	public ContainerPreviewLiveBannerTemplate(ContainerBase container,  Context context)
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

		_bannerContainer = (ContainerLiveBanner) parameter;
	}

	/**
	 * When unloaded, clears all three views; when loaded, sets only the background, and only if
	 * the resource has a value, since the rotating views are filled by showNextImage.
	 */
	private void updateImages()
	{
		if (!getIsLoaded())
		{
			_imageViewBackground.setImageDrawable(null);
			_imageViewCurrent.setImageDrawable(null);
			_imageViewNext.setImageDrawable(null);
		}
		else
		{
			ContentResource resource;

			resource = _bannerContainer.getResourceBackground();

			if (resource != null)
			{
				if (resource.getValue() != null)
					_imageViewBackground.setImageBitmap(Styles.getBitmapFromFile(resource.getValue(), CustomView.Rect.fromLayoutParams(_imageViewBackground.getLayoutParams()).size));
			}
		}
	}

	/**
	 * Trace with three children from a fresh load: the current view is empty, so child 0 goes into
	 * it and the index becomes 1; child 1 goes into the next view at alpha 0 and the index becomes
	 * 2. After a fade the views swap, child 2 is preloaded and the index becomes 3, which wraps to
	 * 0 on the following call.
	 */
	private void showNextImage()
	{
		if (_indexImage < 0)
			_indexImage = 0;

		if (_bannerContainer.getChildren().size() <= _indexImage)
		{
			// With no children at all, nothing is loaded.
			if (_indexImage == 0)
				return;

			_indexImage = 0;
		}

		// An empty current view means a fresh start, so the current child is shown directly;
		// otherwise a fade has just finished and the two views swap roles.
		if (_imageViewCurrent.getDrawable() == null)
		{
			ContainerImage imageContainer;

			imageContainer = (ContainerImage) _bannerContainer.getChildren().get(_indexImage);
			_imageViewCurrent.setImageBitmap((imageContainer.getFilePathImage() != null) ? Styles.getBitmapFromFile(imageContainer.getFilePathImage(), CustomView.Rect.fromLayoutParams(_imageViewCurrent.getLayoutParams()).size) : null);
			_indexImage++;
		}
		else
		{
			ImageView tempView;

			tempView = _imageViewCurrent;
			_imageViewCurrent = _imageViewNext;
			_imageViewNext = tempView;
		}

		// The following child wraps to the first, so with one child both views show it.
		if (_indexImage >= _bannerContainer.getChildren().size())
			_indexImage = 0;

		if (_indexImage < _bannerContainer.getChildren().size())
		{
			ContainerImage imageContainer;

			imageContainer = (ContainerImage) _bannerContainer.getChildren().get(_indexImage);
			_imageViewNext.setImageBitmap((imageContainer.getFilePathImage() != null) ? Styles.getBitmapFromFile(imageContainer.getFilePathImage(), CustomView.Rect.fromLayoutParams(_imageViewNext.getLayoutParams()).size) : null);
			// The preloaded view starts hidden and becomes visible only through the next fade.
			_imageViewNext.setAlpha(0.0f);
		}

		_indexImage++;
	}

	private void timerImagesEllapsed()
	{
		AlphaAnimation animation;

		// Both fades run 500 ms, and only the fade-in carries the listener, so showNextImage runs
		// once per tick.
		animation = new AlphaAnimation(_imageViewCurrent, 1.0f, 0.0f);
		animation.setDuration(500);
		_imageViewCurrent.startAnimation(animation);

		animation = new AlphaAnimation(_imageViewNext, 0.0f, 1.0f);
		animation.setDuration(500);
		animation.setAnimationListener(new SimplifiedAnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				showNextImage();
			}
		});
		_imageViewNext.startAnimation(animation);
	}

	@Override
	public void load()
	{
		super.load();

		// Listening to each child lets propertyChange react to a change of a child's file hash.
		for (ContentContainer container : _bannerContainer.getChildren())
			container.addPropertyChangeListener(this);

		_indexImage = 0;
		updateImages();
		showNextImage();
	}

	@Override
	public void show()
	{
		super.show();
		startTimerImages();
	}

	private void startTimerImages()
	{
		// A Handler created without arguments posts to the calling thread's looper. Each tick runs
		// the fade, clears the old handler's queue and schedules the next tick 5000 ms later on a
		// new handler.
		_timerImages = new Handler();
		_timerImages.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				timerImagesEllapsed();
				_timerImages.removeCallbacksAndMessages(null);
				startTimerImages();
			}
		}, 5000);
	}

	@Override
	public void hide()
	{
		super.hide();

		if (_timerImages != null)
		{
			// Each tick stores its new handler in this field, so clearing this one cancels the
			// pending tick and stops the cycle.
			_timerImages.removeCallbacksAndMessages(null);
			_timerImages = null;
		}
	}

	@Override
	public void unload()
	{
		super.unload();

		for (ContentContainer container : _bannerContainer.getChildren())
			container.removePropertyChangeListener(this);

		updateImages();
	}

	@Override
	protected void loadView()
	{
		ContentResource resource;

		super.loadView();
		resource = _bannerContainer.getResourceBackground();
		setBackgroundColor(Color.TRANSPARENT);
		_viewContent.setBackgroundColor(Color.TRANSPARENT);

		CustomView.Rect frame;

		frame = _viewContent.getFrame();
		frame.size.height = 0;

		// The height follows the background's aspect ratio at the content width, e.g. width 800
		// and a 1600x400 background give 200; it stays 0 without a background or with a pixel
		// height of zero.
		if ((resource != null) && (resource.getPixelHeight() != 0))
			frame.size.height = (int)((float) resource.getPixelHeight() * frame.size.width / resource.getPixelWidth());

		_viewContent.setFrame(frame);

		// Views added later draw on top, so this order keeps the background underneath both
		// rotating views.
		_imageViewBackground = createImageView();
		_imageViewCurrent = createImageView();
		_imageViewNext = createImageView();

		frame = getFrame();
		frame.size.height = _viewContent.getFrame().bottom();
		setFrame(frame);
	}

	private ImageView createImageView()
	{
		ImageView imageView;

		imageView = new ImageView(getContext());
		_viewContent.addView(imageView);
		// Each view fills the content bounds, so all three overlap exactly.
		imageView.setLayoutParams(_viewContent.getBounds().toLayoutParams());

		return imageView;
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

		// Only file hash changes are acted on: on the banner itself for the background, and on any
		// child as handled below.
		if (event.getSource() == _bannerContainer)
		{
			if (event.getPropertyName().equals("FileHash"))
				updateImages();
		}
		else if (_bannerContainer.getChildren().contains(event.getSource()))
		{
			if (event.getPropertyName().equals("FileHash"))
			{
				// Points at the changed child so the next advance loads it again. Only the
				// background is reloaded directly.
				_indexImage = _bannerContainer.getChildren().indexOf(event.getSource());
				updateImages();
			}
		}
	}



}
