/*
 * Builds a user preview: a photo framed by a shared overlay image, the name to its right with up
 * to two optional metadata lines below, and a count badge on the photo's top-right corner.
 * initialize casts the container and loads the overlay once for all instances. loadView reads the
 * overlay's bitmap size to frame the photo, so it needs initialize first. The photo is decoded on
 * show, released on hide and reloaded on a "Photo" change, while the badge count is refreshed on
 * load and on a "badgeCount" change.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.view.controls.BadgeView;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import java.beans.PropertyChangeEvent;
import java.io.File;

public class ContainerPreviewUserTemplate extends ContainerPreviewBaseTemplate
{
	private ImageView _imageViewPhoto, _imageViewPhotoOverlay;
	
	/**
	 * This overlay drawable is shared by all instances, and its bitmap size fixes the photo frame
	 * in loadView.
	 */
	private static BitmapDrawable _imageOverlay;
	
	private BadgeView _viewBadge;
	
	private ContainerUser _userContainer;

	public ContainerPreviewUserTemplate(ContainerBase container, Context context)
	{
		super(container, context);
	}


	@Override protected void initialize(Object object)
	{
		super.initialize(object);

		_userContainer = (ContainerUser)object;

        if(_imageOverlay == null)
        {
        	_imageOverlay = (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.icon_layer);
        }
	}

	@Override
	protected void updateState()
	{
		super.updateState();
		
		// _viewBadge is created in loadView, so this needs loadView to have run.
		_viewBadge.setCount(_userContainer.getBadgeCount());
	}
	
	/**
	 * Decodes the photo at the photo view's size when the container has a path and the file
	 * exists; otherwise, or when decoding gives null, the default user icon is shown. The overlay
	 * is set again each time because hide clears it.
	 */
	protected void showPhoto()
	{
		Bitmap bitmap = null;

		if(_userContainer.getPhoto() != null && _userContainer.getPhoto().getValue() != null)
		{
			File photoFile = new File(_userContainer.getPhoto().getValue());
			if(photoFile.exists())
			{			
				Rect frameImageView = Rect.fromLayoutParams(_imageViewPhoto.getLayoutParams());
				bitmap = Styles.getBitmapFromFile(photoFile, frameImageView.size);
			}
		}
        
        if(bitmap == null)
        {
        	bitmap = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.icon_user_default)).getBitmap(); 
        }
        
		_imageViewPhoto.setImageBitmap(bitmap);
		_imageViewPhotoOverlay.setImageDrawable(_imageOverlay);
	}

	@Override
	public void load()
	{
		super.load();

		updateState();
	}

    @Override
	public void show()
	{
		super.show();

		showPhoto();
	}

    @Override
	public void hide()
	{
		super.hide();

        // Clearing both images drops references to the decoded bitmaps; show puts them back
        // through showPhoto.
        _imageViewPhoto.setImageResource(android.R.color.transparent);
        _imageViewPhotoOverlay.setImageResource(android.R.color.transparent);
	}

	@Override
	protected void loadView()
	{
		super.loadView();

		Rect frameContent = _viewContent.getFrame();
        int marginDefault = Styles.marginDefault();

        //image view photo
        Rect frameImageView = new Rect(0, 0, _imageOverlay.getBitmap().getWidth(), _imageOverlay.getBitmap().getHeight());
        _imageViewPhoto = new ImageView(getContext());
        _viewContent.addView(_imageViewPhoto);
        _imageViewPhoto.setLayoutParams(frameImageView.inset(new Size(marginDefault, marginDefault)).toLayoutParams());
        _imageViewPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        //image view photo overlay
        _imageViewPhotoOverlay = new ImageView(getContext());
        _viewContent.addView(_imageViewPhotoOverlay);
        _imageViewPhotoOverlay.setLayoutParams(frameImageView.toLayoutParams());

        //label name
        Rect frameLabelName = new Rect(frameImageView.right(), marginDefault, 0, 0);
        frameLabelName.size.width = frameContent.width() - frameLabelName.left() - marginDefault;
        TextView label = createLabelWithFont(Styles.fontMedium(), frameLabelName, _userContainer.getTitle());
        label.setTextColor(Styles.colorTextDefault());

        //label job
        String value;
        Rect frameLabelJob = Rect.fromLayoutParams(label.getLayoutParams());
        frameLabelJob.origin.y = frameLabelJob.bottom();
        frameLabelJob.size.width = frameContent.width() - frameLabelJob.left() - marginDefault;
        
    	TextView labelJob = null;
        value = _userContainer.getValueForMetadata(8);
        if(value != null && value.length() > 0)
        {
        	// A copy is passed because createLabelWithFont overwrites the rect's size;
        	// frameLabelJob keeps its width for the next label, and its y moves below this label.
        	labelJob = createLabelWithFont(Styles.fontDefault(), new Rect(frameLabelJob), value);
        	labelJob.setTextColor(Styles.color2());
        	
        	frameLabelJob.origin.y = Rect.fromLayoutParams(labelJob.getLayoutParams()).bottom();
        }
        
        //label company
    	TextView labelCompany = null;
    	// When no label was made for key 8, this label takes that row directly under the name.
    	value = _userContainer.getValueForMetadata(6);
        if(value != null && value.length() > 0)
        	labelCompany = createLabelWithFont(Styles.fontDefault(), new Rect(frameLabelJob), value);
        
        //update content frame
        frameContent.size.height = Math.max(frameImageView.bottom(), Rect.fromLayoutParams(label.getLayoutParams()).bottom());
        if(labelCompany != null)
	        frameContent.size.height = Math.max(frameContent.height(), Rect.fromLayoutParams(labelCompany.getLayoutParams()).bottom());
        if(labelJob != null)
	        frameContent.size.height = Math.max(frameContent.height(), Rect.fromLayoutParams(labelJob.getLayoutParams()).bottom());
        frameContent.size.height += Styles.marginDefault();
        _viewContent.setFrame(frameContent);
        
        //view badge
        _viewBadge = new BadgeView(getContext());
        _viewContent.addView(_viewBadge);
        // The badge's center is half its width left of and half its height below the photo's
        // top-right corner, which puts the badge's top-right corner on the photo's. For example, a
        // 20 by 20 badge on a photo with right 100 and top 10 gets center (90, 20).
        _viewBadge.setCenter(new Point(Rect.fromLayoutParams(_imageViewPhoto.getLayoutParams()).right() - _viewBadge.getFrame().width() / 2, Rect.fromLayoutParams(_imageViewPhoto.getLayoutParams()).top() + _viewBadge.getFrame().height() / 2));

        //update this height
		Rect frame = getFrame();
		frame.size.height = _viewContent.getFrame().bottom();
        setFrame(frame);
	}
	
	/**
	 * Creates a label in _viewContent at frameLabel's origin, measures it within frameLabel's
	 * width and writes the measured size back into frameLabel, so callers see the label's final
	 * size in the rect they passed.
	 */
	private TextView createLabelWithFont(Typeface font, Rect frameLabel, String text)
	{
		TextView label = new TextView(getContext());
		_viewContent.addView(label);
		label.setTextColor(Styles.colorTextAlternative1());
		label.setTypeface(font);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
		label.setText(text);
		frameLabel.size = customViewMeasureViewWithMaxWidth(label, frameLabel.width());
        label.setLayoutParams(frameLabel.toLayoutParams());
        
        return(label);
	}
	
    //<ModelDelegate>
    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        super.propertyChange(event);

        // Only changes from this template's own container are handled: "Photo" reloads the image
        // and "badgeCount" refreshes the badge.
        if(event.getSource() == _userContainer)
        {
        	if(event.getPropertyName().equals("Photo"))
        	{
    			showPhoto();
        	}
        	else if(event.getPropertyName().equals("badgeCount"))
        	{
        		updateState();
        	}
        }
    }
    //</ModelDelegate>
}
