package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerProject;
import com.alsator.p865.valueObjects.ContainerWizardProjects;
import com.alsator.p865.view.controls.CustomView.Rect;
import com.ibm.anzthink.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Folder list of the wizard's projects, sorted by start date and headed by an image scaled to the
 * content width.
 */
public class ContainerWizardProjectsTemplate extends ContainerFolderTemplate {

    private ContainerWizardProjects _projectsContainer;

    public ContainerWizardProjectsTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    /*
     *
     * If any class extends this view, it is supposed to override
     * initialize method and then call super.initialize first
     * with its view model.
     *
     */

    @Override
    protected void initialize(Object data) {
        // The cast assumes the view model is always a ContainerWizardProjects.
        super.initialize(data);

        // View special
        _projectsContainer = (ContainerWizardProjects) data;
    }

    // Template methods

    @Override
    protected boolean baseTemplateLoadsBarTab() {
        return false;
    }

    @Override
    protected void baseTemplateSetNavigationTitle() {
        // No null check here, unlike the other wizard pages, so this template relies on the
        // navigation bar being loaded.
        _barNavigationLabelTitle.setText(R.string.main_application_name);
    }

    @Override
    protected ArrayList<Object> folderTemplateGetSortedChilren() {
        // Better copy, so we can sort the list
        ArrayList<Object> children = new ArrayList<>(_projectsContainer.getChildren());

        // Sort by start date, projects without one go last
        Collections.sort(children, new Comparator<Object>() {
            @Override
            public int compare(Object object1, Object object2) {
                ContainerProject project1 = (ContainerProject) object1;
                ContainerProject project2 = (ContainerProject) object2;

                // A project without a start date compares as greater than one with a date. Two
                // projects without dates compare as equal, so they keep their order.
                return ((project1.getStartsOn() == null) ? ((project2.getStartsOn() == null) ? 0 : 1) : ((project2.getStartsOn() == null) ? -1 : (project1.getStartsOn().compareTo(project2.getStartsOn()))));
            }
        });

        // Add header view. Its height keeps the image's aspect ratio at the content view's width
        Drawable dImage = getContext().getResources().getDrawable(R.drawable.header_login);
        // The cast only holds while header_login resolves to a bitmap drawable.
        Bitmap bitmap = ((BitmapDrawable) dImage).getBitmap();
        ImageView viewImage = new ImageView(getContext());
        // The header goes in at index 0 after sorting, so it is always the first child and never
        // compared as a project.
        children.add(0, viewImage);
        Rect frameImage = new Rect(0, 0, _viewContent.getBounds().width(), 0);
        // Height keeps the bitmap's aspect ratio, e.g. a 1080 wide content view and a 540x200
        // bitmap give a height of 400.
        frameImage.size.height = (int) (((double) frameImage.width() / (double) bitmap.getWidth()) * (double) bitmap.getHeight());
        viewImage.setLayoutParams(frameImage.toLayoutParams());
        viewImage.setImageBitmap(bitmap);

        return (children);
    }
}
