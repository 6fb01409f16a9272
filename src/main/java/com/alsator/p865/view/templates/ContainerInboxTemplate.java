/*
 * Inbox variant of the folder view: puts a header image, scaled to the content width, ahead of the
 * folder's children and shows the inbox title in the navigation bar.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.view.controls.CustomView;
import com.ibm.anzthink.R;

import java.util.ArrayList;

public class ContainerInboxTemplate extends ContainerFolderTemplate {
    public ContainerInboxTemplate(ContainerBase containerBase, Context context) {
        super(containerBase, context);
    }

    // Overridden methods
    @Override
    protected ArrayList<Object> folderTemplateGetSortedChilren() {
        ArrayList<Object> sorted = new ArrayList<Object>();
        BitmapDrawable drawable = (BitmapDrawable)this.getContext().getResources().getDrawable(R.drawable.header_inbox);
        ImageView viewImage = new ImageView(this.getContext());
        // The header is always the first item, so the list holds one entry more than the children.
        sorted.add(viewImage);
        // The height keeps the bitmap's aspect ratio at the content width, so a 640×200 image in
        // 320-wide content gets height 100.
        viewImage.setLayoutParams(new CustomView.Rect(0, 0, _viewContent.getBounds().width(), (int)((float)drawable.getBitmap().getHeight() * ((float)_viewContent.getBounds().size.width / (float)drawable.getBitmap().getWidth()))).toLayoutParams());
        viewImage.setImageDrawable(drawable);
        // With null children, the list holds only the header image.
        if (_folderContainer.getChildren() != null)
            sorted.addAll(_folderContainer.getChildren());
        return sorted;
    }
    @Override
    protected void baseTemplateSetNavigationTitle() {
        _barNavigationLabelTitle.setText(R.string.InboxNavigationTitle);
    }
}
