/*
 * Presents a gallery container's children one at a time. A media area on top shows the current
 * image or looping video, a title bar with previous and next buttons sits below it, and a caption
 * label follows. loadView builds the bar and caption, then calculateFrame sizes everything from
 * the first child's pixel dimensions and the tallest caption, storing the media height in
 * _mediaHeight. show registers for notifications and builds the current child's view; button
 * clicks step _currentIndex with wraparound and rebuild it; hide stops a playing video and drops
 * the views.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alsator.p865.notificationCenter.NotificationCenter;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerGallery;
import com.alsator.p865.valueObjects.ContainerImage;
import com.alsator.p865.valueObjects.ContainerVideo;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import content.ContentResource;

import java.io.File;

public class ContainerPreviewGalleryTemplate
extends ContainerPreviewBaseTemplate
implements NotificationCenter.INotificationCenterObserver
{
// ======================================================
// Declaration
// ======================================================



	private CustomButton _buttonNext;
	private CustomButton _buttonPrev;
	private TextView _labelText;
	private TextView _labelTitle;
	/**
	 * Child of _currentContentView holding the image, video or placeholder; it is checked for
	 * VideoView before teardown so playback can be stopped.
	 */
	private View _currentMediaView;
	/**
	 * Wrapper added to _viewContent for the current child; it is null when nothing is shown, which
	 * is what loadCurrentMedia and hide test before removing it.
	 */
	private CustomView _currentContentView;
	private CustomView _viewTitle;
	private ContainerGallery _galleryContainer;
	/**
	 * Position of the shown child among the container's children; it is kept across hide and show,
	 * so the gallery reopens on the same child.
	 */
	private int _currentIndex;
	/**
	 * Height of the media area, derived in calculateFrame from the first child's aspect ratio; it
	 * stays 0 if that child has no matching resource.
	 */
	private int _mediaHeight;



// ======================================================
// Construction & Destruction
// ======================================================



	public ContainerPreviewGalleryTemplate(ContainerBase container,  Context context)
	{
		super(container, context);

		_currentIndex = 0;
	}



// ======================================================
// Overridden
// ======================================================



	@Override
	protected void initialize(Object parameter)
	{
		super.initialize(parameter);

		// The parameter is the gallery container itself; calculateFrame reads its children for
		// sizing.
		_galleryContainer = (ContainerGallery) parameter;
	}

	@Override
	protected void buttonClicked(View view)
	{
		super.buttonClicked(view);

		// Next and previous wrap around the children: with 3 children, next from index 2 gives 3,
		// which resets to 0, and previous from 0 gives -1, which becomes 2.
		if (view == _buttonNext)
		{
			_currentIndex++;

			if (_currentIndex >= _container.getChildren().size())
				_currentIndex = 0;
		}
		else if (view == _buttonPrev)
		{
			_currentIndex--;

			if (_currentIndex < 0)
				_currentIndex = _container.getChildren().size() - 1;
		}

		// Runs for every click passed here, not only next and previous, rebuilding the view for
		// the current index.
		loadCurrentMedia();
	}

	/**
	 * Tears down the shown child's views and builds the one at _currentIndex; the container must
	 * have children, as get on an empty list throws.
	 */
	private void loadCurrentMedia()
	{
		if (_currentContentView != null)
		{
			// Playback is stopped before the view is removed so the player does not keep running
			// for a detached view.
			if (_currentMediaView instanceof VideoView)
			{
				VideoView videoView;

				videoView = (VideoView) _currentMediaView;
				videoView.stopPlayback();
			}

			_viewContent.removeView(_currentContentView);
		}

		createCurrentMedia((ContainerBase) _container.getChildren().get(_currentIndex));
	}

	/**
	 * Fills the title and caption, then builds a wrapper as wide as the content and _mediaHeight
	 * tall at the top of the content area, and puts a view for the child inside it.
	 */
	private void createCurrentMedia(ContainerBase container)
	{
		_labelTitle.setText(container.getTitle());
		_labelText.setText(getTextForMedia(container));

		if (_currentContentView != null)
			_currentContentView.removeFromSuperview();

		_currentContentView = new CustomView(getContext());
		_viewContent.addView(_currentContentView);
		_currentContentView.setFrame(new CustomView.Rect(0, 0, _viewContent.getBounds().size.width, _mediaHeight));

		if (container instanceof ContainerVideo)
		{
			ContainerVideo videoContainer;
			File videoFile;

			videoContainer = (ContainerVideo) container;
			videoFile = new File(videoContainer.getFilePathVideo());

			// A missing video file leaves a plain placeholder view on a black wrapper instead of a
			// player.
			if (videoFile.exists())
			{
				final VideoView videoView;

				videoView = new VideoView(getContext());
				videoView.setVideoPath(videoContainer.getFilePathVideo());
				videoView.setBackgroundColor(Color.TRANSPARENT);
				// The MediaPlayer is handed over once the video is prepared; setting looping there
				// makes the video repeat until it is paused or stopped.
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
				{
					@Override
					public void onPrepared(MediaPlayer mp)
					{
						mp.setLooping(true);
					}
				});

				videoView.start();
				_currentMediaView = videoView;
			}
			else
			{
				_currentMediaView = new View(getContext());
				_currentContentView.setBackgroundColor(Color.BLACK);
			}
		}
		else if (container instanceof ContainerImage)
		{
			ContainerImage imageContainer;
			ImageView imageView;

			imageContainer = (ContainerImage) container;
			imageView = new ImageView(getContext());
			// Prefers the full image file and falls back to the preview file when its path is
			// null, decoding it at the wrapper's layout size.
			imageView.setImageBitmap(Styles.getBitmapFromFile((imageContainer.getFilePathImage() != null) ? imageContainer.getFilePathImage() : imageContainer.getFilePathPreviewImage(), CustomView.Rect.fromLayoutParams(_currentContentView.getLayoutParams()).size));
			imageView.setAdjustViewBounds(true);
			_currentMediaView = imageView;
		}

		_currentContentView.addView(_currentMediaView, _currentContentView.getBounds().toLayoutParams());
	}


	/**
	 * Children are expected to be images or videos: any child that is not a ContainerImage is cast
	 * to ContainerVideo, which throws for other types.
	 */
	private String getTextForMedia(ContainerBase container)
	{
		return (container instanceof ContainerImage) ? ((ContainerImage) container).getText() : ((ContainerVideo) container).getText();
	}

	@Override
	public void show()
	{
		super.show();

		// Registering here and removing in hide limits pause and resume notifications to the time
		// the gallery is visible.
		NotificationCenter.addObserver(this);
		loadCurrentMedia();
	}

	@Override
	public void hide()
	{
		super.hide();

		NotificationCenter.removeObserver(this);

		if (_currentContentView != null)
		{
			if (_currentMediaView instanceof VideoView)
			{
				VideoView videoView;

				videoView = (VideoView) _currentMediaView;
				videoView.stopPlayback();
			}

			_viewContent.removeView(_currentContentView);
			// Clearing both fields lets the next show rebuild without removing views that are
			// already gone.
			_currentContentView = null;
			_currentMediaView = null;
		}
	}

	@Override
	protected void loadView()
	{
		super.loadView();

		setClipChildren(true);

		_buttonPrev = baseViewCreateButtonWithImage(R.drawable.button_slider_left);
		_buttonNext = baseViewCreateButtonWithImage(R.drawable.button_slider_right);

		_viewTitle = new CustomView(getContext());
		_viewContent.addView(_viewTitle);
		// The title bar gets the buttons' height now because calculateFrame adds this height to
		// the total; its width and position are set once the content frame is known.
		_viewTitle.setFrame(new CustomView.Rect(0, 0, 0, _buttonPrev.getBounds().height()));
		_viewTitle.addView(_buttonPrev);
		_viewTitle.addView(_buttonNext);

		_labelTitle = new TextView(getContext());
		_viewTitle.addView(_labelTitle);
		_labelTitle.setTextColor(Color.BLACK);
		_labelTitle.setBackgroundColor(Color.TRANSPARENT);
		_labelTitle.setTypeface(Styles.fontDefault());
		_labelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
		_labelTitle.setGravity(Gravity.CENTER);

		_labelText = new TextView(getContext());
		_viewContent.addView(_labelText);
		_labelText.setTextColor(Styles.colorTextDefault());
		_labelText.setTypeface(Styles.fontDefault());
		_labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
		_labelText.setGravity(Gravity.TOP);

		// calculateFrame also sets _mediaHeight and the caption label's size, which the steps
		// below depend on.
		_viewContent.setFrame(calculateFrame());

		CustomView.Rect frame;

		frame = _viewTitle.getFrame();
		frame.size.width = _viewContent.getBounds().width();
		// The title bar sits directly under the media area.
		frame.origin.y = _mediaHeight;
		_viewTitle.setFrame(frame);

		// Each button is centred vertically at one end of the bar: previous at half its width from
		// the left edge, next at half its width from the right edge.
		_buttonPrev.setCenter(new CustomView.Point(_buttonPrev.getFrame().width() / 2, _viewTitle.getBounds().height() / 2));
		_buttonNext.setCenter(new CustomView.Point(_viewTitle.getBounds().width() - _buttonNext.getFrame().width() / 2, _viewTitle.getBounds().height() / 2));

		// The title spans the gap between the buttons, from the previous button's right edge to
		// the next button's left edge, at the full bar height.
		_labelTitle.setLayoutParams(new CustomView.Rect(_buttonPrev.getFrame().right(), 0, _buttonNext.getFrame().left() - _buttonPrev.getFrame().right(), _viewTitle.getBounds().height()).toLayoutParams());
		// The caption keeps the size set in calculateFrame and moves right by the margin and down
		// to the bar's bottom.
		_labelText.setLayoutParams(CustomView.Rect.fromLayoutParams(_labelText.getLayoutParams()).offset(Styles.marginDefault(), _viewTitle.getFrame().bottom()).toLayoutParams());

		// The template's own height becomes the content height, so it wraps the media, bar and
		// caption.
		frame = getFrame();
		frame.size.height = _viewContent.getBounds().height();
		setFrame(frame);
	}

	/**
	 * Builds the content frame, inset by the default margin on both sides, with a height of 200
	 * when there are no children or no sized resource. Example: width 1000 and margin 20 give x 20
	 * and width 960; a 1920x1080 child then scales by 0.5 to a media height of 540, to which the
	 * bar height, the tallest caption and 1 dp are added.
	 */
	private CustomView.Rect calculateFrame()
	{
		CustomView.Rect frame;

		frame = getFrame();
		frame.origin.x = Styles.marginDefault();
		frame.size.width -= frame.origin.x * 2;
		frame.size.height = 200;

		if ((_galleryContainer.getChildren() != null) && (_galleryContainer.getChildren().size() != 0))
		{
			ContainerBase container;
			ContentResource resource;

			container = (ContainerBase) _galleryContainer.getChildren().get(0);

			// Videos are sized by their file resource, images by their preview resource, falling
			// back to the file resource below.
			resource = (ContentResource) container.getPropertyWithName((container instanceof ContainerVideo) ? "FileHash" : "PreviewFileHash");

			if ((resource == null) && (container instanceof ContainerImage))
				resource = (ContentResource) container.getPropertyWithName("FileHash");

			if (resource != null)
			{
				float factor;

				factor = (float) frame.size.width / resource.getPixelWidth();
				frame.size.height = (int)(resource.getPixelHeight() * factor);
				_mediaHeight = frame.size.height;
				frame.size.height += _viewTitle.getFrame().size.height;

				int heightTextMax;

				heightTextMax = 0;

				// Measures every child's caption at the content width less two margins and keeps
				// the tallest, so the layout reserves room for the largest caption and does not
				// change height when switching children.
				for (int i = 0;  i < getContainer().getChildren().size();  i++)
				{
					CustomView.Size size;

					_labelText.setText(getTextForMedia((ContainerBase) _galleryContainer.getChildren().get(i)));
					size = customViewMeasureViewWithMaxWidth(_labelText, _viewContent.getBounds().size.width - Styles.marginDefault() * 2);

					if (size.height > heightTextMax)
						heightTextMax = _labelText.getMeasuredHeight();
				}

				// The label keeps the last measured child's text after the loop;
				// createCurrentMedia replaces it when a child is shown.
				_labelText.setLayoutParams(new CustomView.Rect(0, 0, _viewContent.getBounds().width() - Styles.marginDefault() * 2, heightTextMax).toLayoutParams());

				frame.size.height += heightTextMax;
				frame.size.height += Styles.ConvertDPToPX(1.0f);
			}
		}

		return frame;
	}

	@Override
	protected boolean previewBaseTemplateHasColoredBar()
	{
		return false;
	}

	@Override
	public void notificationReceived(int notification)
	{
		switch (notification)
		{
		// Notification 1 pauses the current video and 4 starts it again. Other notifications are
		// ignored.
		case 1:
		case 4:
			if (_currentMediaView instanceof VideoView)
			{
				VideoView videoView;

				videoView = (VideoView) _currentMediaView;

				if (notification == 1)
					videoView.pause();
				else
					videoView.start();
			}

			break;
		default:
			break;
		}
	}



}
