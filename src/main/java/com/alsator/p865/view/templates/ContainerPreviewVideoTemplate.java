/*
 * Plays a container's video file in place and sizes the template to the video's aspect ratio.
 * load, show, hide, unload and a "FileHash" change all call updateVideo to bring the VideoView in
 * line with the template's state. It removes the view when the template is not visible, and
 * creates or restarts it when the template is loaded, visible and the file exists. The white
 * background shown while the player prepares is cleared in onPrepared.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerVideo;

import content.ContentResource;

import java.beans.PropertyChangeEvent;
import java.io.File;

public class ContainerPreviewVideoTemplate extends ContainerPreviewBaseTemplate implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
{
    private VideoView _videoView;
    
    private ContentResource _resourceVideo;
    private ContainerVideo _videoContainer;
    
	public ContainerPreviewVideoTemplate(ContainerBase container, Context context)
	{
		super(container, context);
	}


	@Override protected void initialize(Object object)
	{
		super.initialize(object);

		_videoContainer = (ContainerVideo)object;
        _resourceVideo = (ContentResource)_videoContainer.getPropertyWithValue(_videoContainer.getFilePathVideo());
	}

	/**
	 * The view is first removed if hidden, then created if missing and started only when loaded,
	 * visible, and the file at the container's path exists; an existing view is restarted with its
	 * current path.
	 */
	public void updateVideo()
	{
		if(getIsVisible() == false &&
           _videoView != null)
		{
			removeView(_videoView);
        	// Clearing the listener keeps a pending prepare callback from reaching onPrepared
        	// after _videoView is set to null.
        	_videoView.setOnPreparedListener(null);
        	_videoView = null;
		}
		
        if(getIsLoaded() &&
           _videoContainer.getFilePathVideo() != null)
        {
        	File fileVideo = new File(_videoContainer.getFilePathVideo());
            if(fileVideo.exists() && 
               getIsVisible())
            {
            	if(_videoView == null)
            	{
            		_videoView = new VideoView(getContext());
            		addView(_videoView);

                	_videoView.setLayoutParams(getBounds().toLayoutParams());
                	_videoView.setBackgroundColor(Color.WHITE);

                	_videoView.setVideoPath(fileVideo.getPath());
                	_videoView.setOnPreparedListener(this);
                	_videoView.setOnCompletionListener(this);
            	}

            	_videoView.start();
            }
        }
	}
	
	@Override public void load()
	{
		super.load();

		updateVideo();
	}

    @Override
	public void show()
	{
		super.show();
        
        updateVideo();
	}

    @Override
	public void hide()
	{
		super.hide();
        
        updateVideo();
	}

    @Override
	public void unload()
	{
		super.unload();
        
        updateVideo();
	}

	@Override
	protected void loadView()
	{
		super.loadView();
		
		//remove previous content view
		_viewContent.removeFromSuperview();
		
		Rect frame = getFrame();
		// The height follows the video's aspect ratio at the current width: 1920 by 1080 pixels at
		// width 720 gives 1080 * 720 / 1920 = 405. With no resource or a zero pixel width, the
		// height is 0, which avoids dividing by zero.
		frame.size.height = (_resourceVideo != null && _resourceVideo.getPixelWidth() != 0 ? (int)((float)_resourceVideo.getPixelHeight() * ((float)frame.width() / (float)_resourceVideo.getPixelWidth())) : 0);
        setFrame(frame);
	}
	
    //<ModelDelegate>
    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        super.propertyChange(event);

        if(event.getSource() == _videoContainer)
        {
	        // A "FileHash" change means the video file may have been replaced, so the view is
	        // refreshed. An existing video view keeps its old path, so it is dropped first and
	        // updateVideo opens the new file.
	        if(event.getPropertyName().equals("FileHash"))
	        {
	        	if(_videoView != null)
	        	{
	        		removeView(_videoView);
	        		_videoView.setOnPreparedListener(null);
	        		_videoView = null;
	        	}
	        	updateVideo();
	        }
        }
    }
    //</ModelDelegate>

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// The view's white background covers the video until the player is prepared; making it
		// transparent lets the frames show.
		_videoView.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
	}
}
