/*
 * Fills a timeline card from a user container: the icon is the user's photo or the default user
 * icon, and both subtitles are user metadata values; the title, date, text and image keep the base
 * behaviour.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import content.ContentResource;

import java.io.File;

public class ContainerTimelineUserTemplate extends ContainerTimelineBaseTemplate
{
    private ContainerUser _userContainer;

    public ContainerTimelineUserTemplate(ContainerBase container, Context context)
    {
        super(container, context);
    }

    @Override
    protected void initialize(Object container)
    {
        super.initialize(container);

        // Fails with a ClassCastException when the container is not a ContainerUser.
        _userContainer = (ContainerUser)container;
    }

    @Override
    protected Bitmap timelineBaseTemplateGetIcon()
    {
        ContentResource resource = _userContainer.getPhoto();

        if(resource != null && resource.getValue() != null)
        {
            File file = new File(resource.getValue());
            if (file.exists())
            {
                // Decodes the photo at the icon view's layout size.
                return Styles.getBitmapFromFile(file, CustomView.Rect.fromLayoutParams(_imageViewIcon.getLayoutParams()).size);
            }
        }

        // With no photo file, the default user icon is returned, so the base's round default icon
        // is not used.
        return ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.icon_user_default)).getBitmap();
    }

    @Override
    protected String timelineBaseTemplateGetSubtitle1()
    {
        // A null or empty value leaves out the label in loadView.
        return _userContainer.getValueForMetadata(8);
    }

    @Override
    protected String timelineBaseTemplateGetSubtitle2()
    {
        return _userContainer.getValueForMetadata(6);
    }
}
