/*
 * Fills a timeline card from a message container. The title, subtitles and icon come from the
 * message's user, while the text, date and image come from the message itself. The icon always
 * resolves to a bitmap, either the user's photo or the default user icon, so the base's round
 * default timeline icon is not used. The image file path is read from the resource's hash, and the
 * preview's colored bar is turned off.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerMessage;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import content.ContentResource;

import jalredor.valueObjects.FTResponseResource;

import java.io.File;

public class ContainerTimelineMessageTemplate extends ContainerTimelineBaseTemplate
{
    private ContainerMessage _messageContainer;

    public ContainerTimelineMessageTemplate(ContainerBase container, Context context)
    {
        super(container, context);
    }

    @Override
    protected void initialize(Object container)
    {
        super.initialize(container);

        // Kept beside the base's timeline container, and fails with a ClassCastException when the
        // container is not a ContainerMessage.
        _messageContainer = (ContainerMessage)container;
    }

    @Override
    protected String timelineBaseTemplateGetTitle()
    {
        return _messageContainer.getUser().getTitle();
    }

    @Override
    protected String timelineBaseTemplateGetSubtitle1()
    {
        // A null or empty metadata value leaves out the first subtitle label in loadView.
        return _messageContainer.getUser().getValueForMetadata(8);
    }

    @Override
    protected String timelineBaseTemplateGetSubtitle2()
    {
        return _messageContainer.getUser().getValueForMetadata(6);
    }

    @Override
    protected String timelineBaseTemplateGetText()
    {
        return _messageContainer.getMessage().getText();
    }

    @Override
    protected int timelineBaseTemplateGetDate()
    {
        // The message's visible-from value is used as the card date; zero or less hides the date
        // label.
        return _messageContainer.getMessage().getVisibleFrom();
    }

    @Override
    protected Bitmap timelineBaseTemplateGetIcon()
    {
        ContentResource resource = _messageContainer.getUser().getPhoto();

        if (resource != null && resource.getValue() != null)
        {
            File file = new File(resource.getValue());
            if (file.exists())
            {
                return Styles.getBitmapFromFile(file, CustomView.Rect.fromLayoutParams(_imageViewIcon.getLayoutParams()).size);
            }
        }

        // With no photo file, the default user icon is returned instead of null.
        return ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.icon_user_default)).getBitmap();
    }

    @Override
    protected CustomView.Size timelineBaseTemplateGetImageSize()
    {
        return (_messageContainer.getMessage().getResource() != null)
                ? new CustomView.Size(_messageContainer.getMessage().getResource().getPixelWidth(), _messageContainer.getMessage().getResource().getPixelHeight())
                : null;
    }

    @Override
    protected Bitmap timelineBaseTemplateGetImage()
    {
        Bitmap bitmap = null;

        FTResponseResource resource = _messageContainer.getMessage().getResource();

        // The image path is built from the resource's hash, not from a value field.
        if(resource != null && resource.getHash() != null)
        {
            File file = new File(resource.getHash());
            if (file.exists())
            {
                bitmap = Styles.getBitmapFromFile(file, CustomView.Rect.fromLayoutParams(_imageViewResource.getLayoutParams()).size);
            }
        }

        return bitmap;
    }

    /**
     * Turns off the colored bar that the preview base template can draw.
     */
    @Override
    protected boolean previewBaseTemplateHasColoredBar()
    {
        return false;
    }
}
