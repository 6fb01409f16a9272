package com.alsator.p865.view.templates;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerFolder;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.IObservableScrollView;
import com.alsator.p865.view.selectors.ContainerPreviewTemplateSelector;
import com.alsator.p865.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

/** Template for a container with children */
public class ContainerFolderTemplate extends ContainerBaseResourcesTemplate {

    /** The children for the container */
    protected ArrayList<Object> _children;
    /** Currently visible content */
    protected ArrayList<Object> _childrenVisible;
    /** The folder container */
    protected ContainerFolder _folderContainer;
    /** Flag to indicate if the bars are visible */
    protected boolean _isBarsVisible;

    public ContainerFolderTemplate(final ContainerBase container, final Context context) {
        super(container, context);
    }

    /** Initialize the template */
    @Override
    protected void initialize(final Object source) {
        super.initialize(source);
        _folderContainer = (ContainerFolder)source;
        // The list starts empty so the first layout has nothing to hide.
        _childrenVisible = new ArrayList<Object>();
    }

    /** Show the bars */
    protected void folderTemplateShowBarsAnimated(final boolean animated) {
    }

    /** Hide the bars */
    protected void folderTemplateHideBarsAnimated(final boolean animated) {
    }

    /** Check if a frame is visible */
    private boolean isFrameVisible(final CustomView.Rect frame) {
        // The scroll viewport is measured in content coordinates: top is the scroll offset, size
        // is the scroll view size.
        final CustomView.Rect scrollBounds = new CustomView.Rect(0, _viewScroll.getScrollY(),
            _viewScroll.getLayoutParams().width, _viewScroll.getLayoutParams().height);
        return scrollBounds.intersects(frame);
    }

    /** {@inheritDoc} */
    @Override
    public void load() {
        super.load();
        //update layout
        _viewScroll.setListener(this);
        folderTemplateUpdateLayout();
        updateState();
    }

    /** {@inheritDoc} */
    @Override
    public void show() {
        super.show();
        //trigger visibility checks
        folderTemplateUpdateChildrenVisibility();
    }

    /** {@inheritDoc} */
    @Override
    public void hide() {
        super.hide();
        //show bars
        folderTemplateShowBarsAnimated(false);
        //trigger visibility checks
        folderTemplateUpdateChildrenVisibility();
    }

    /** {@inheritDoc} */
    @Override
    public void unload() {
        super.unload();
        //hide all children
        folderTemplateUpdateChildrenVisibility();
        //reset listeners
        _viewScroll.setListener(null);
    }

    /** {@inheritDoc} */
    @Override
    protected void loadView() {
        super.loadView();
        folderTemplateHideBarsWhenScrolling();
        _isBarsVisible = true;
    }

    /** Update the entire layout */
    protected void folderTemplateUpdateLayout() {
        //get content offset
        final int contentOffset = _viewScroll.getScrollY();
        //hide all children
        for(final Object visibleChild : _childrenVisible) {
            // Every current view is released before the child list is rebuilt.
            hideVisibleChild(visibleChild);
        }
        //empty array list
        _childrenVisible.clear();
        //add children
        _children = folderTemplateGetSortedChilren();
        if(_children != null) {
            //create vector for visible children
            for(int index = 0; index < _children.size(); index++) {
                // There is one null slot per child, meaning not laid out yet. A slot later holds
                // either a View or the remembered Rect of an off-screen child.
                _childrenVisible.add(null);
            }
        }
        //update child views
        final CustomView.Rect frame = _viewContent.getFrame();
        // The huge height keeps setScrollY below from being clamped by the old content height.
        frame.size.height = 9999999;//large height so the content is not restricted
        _viewContent.setFrame(frame);
        //disable scroll updates when setting the scroll offset, or we will loop
        _viewScroll.setListener(null);
        _viewScroll.setScrollY(contentOffset);
        _viewScroll.setListener(this);
        //update
        folderTemplateUpdateChildrenViews();
    }

    /** Get the children that should be shown, sorted and excluded */
    protected ArrayList<Object> folderTemplateGetSortedChilren() {
        // The list is copied so removing hidden entries leaves the container's list intact.
        final ArrayList<Object> children = new ArrayList<Object>(_folderContainer.getChildren());
        for(int index = 0; index < children.size(); index++) {
            final ContainerBase child = (ContainerBase)children.get(index);
            if(child.getIsHidden()) {
                children.remove(index);
                // Stepping back rechecks the element that shifted into the removed slot.
                index--;
            }
        }
        return children;
    }

    /** Update all the child views */
    protected void folderTemplateUpdateChildrenViews() {
        //check for children
        if(_children != null) {
            boolean isBeforeVisibleContent = true;
            //layout from the top
            int y = 0;
            //edit children that are part of the content frame
            int childIndex;
            for(childIndex = 0; childIndex < _children.size(); childIndex++) {
                //get child
                final Object child = _children.get(childIndex);
                //get frame
                Object visibleChild = _childrenVisible.get(childIndex);
                CustomView.Rect frame = null;
                if(visibleChild instanceof CustomView.Rect) {
                    frame = (CustomView.Rect)visibleChild;
                    // A remembered frame that has scrolled into view is dropped so a new view gets
                    // created for it.
                    if(isFrameVisible(frame)) {
                        visibleChild = null;
                    }
                }
                //create view if needed
                if(visibleChild == null) {
                    if(child instanceof View) {
                        visibleChild = child;
                    }
                    else {
                        visibleChild = folderTemplateViewForChild(child);
                    }
                }
                //update layout
                if(visibleChild instanceof View) {
                    //get view
                    final View view = (View)visibleChild;
                    //check if visible child needs a new view
                    if(_childrenVisible.get(childIndex) != visibleChild) {
                        _childrenVisible.set(childIndex, visibleChild);
                        _viewContent.addView(view);
                    }
                    //get frame
                    if(view instanceof CustomView) {
                        frame = ((CustomView)view).getFrame();
                    }
                    else {
                        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
                        frame = new CustomView.Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.width, layoutParams.height);
                    }
                    //get margins
                    if(frame.height() > 0) {
                        final int marginAfterPrevious = childIndex == 0 ? 0 : folderTemplateMarginAfterChild(_children.get(childIndex-1));
                        final int marginBefore = folderTemplateMarginBeforeChild(child);
                        final int margin = marginBefore > marginAfterPrevious ? marginBefore : marginAfterPrevious;
                        y += margin;
                    }
                    //update frame
                    frame.origin.y = y;
                    if(view instanceof CustomView) {
                        ((CustomView)view).setFrame(frame);
                    }
                    else {
                        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
                        layoutParams.topMargin = y;
                    }
                }
                //get maximum y
                y = frame.bottom();
                //check if view is visible
                if(isFrameVisible(frame)) {
                    isBeforeVisibleContent = false;
                }
                else {
                    // Off-screen children above the viewport keep only their frame, so their
                    // heights still count toward y.
                    if(isBeforeVisibleContent) {
                        //still before visible content, hide any visible children
                        _childrenVisible.set(childIndex, hideVisibleChild(visibleChild));
                    }
                    else {
                        //after visible content, hide the current and following visible children
                        for(int index = childIndex; index < _childrenVisible.size(); index++) {
                            final Object otherVisibleChild = _childrenVisible.get(index);
                            if(otherVisibleChild == null) {
                                break;
                            }
                            _childrenVisible.set(index, hideVisibleChild(otherVisibleChild));
                        }
                        break;
                    }
                }
            }
            //update frame
            if(childIndex < _children.size()-1) {
                //add screen height as we did not reach the end
                y += _viewScroll.getLayoutParams().height;
            }
            final CustomView.Rect frame = _viewContent.getFrame();
            // Height only grows while layout is incomplete; once the end is reached it is set
            // exactly, which can shrink it.
            if(frame.height() < y || (childIndex >= _children.size()-1 && frame.height() != y)) {
                frame.size.height = y;
                _viewContent.setFrame(frame);
            }
            //show/hide if needed
            folderTemplateUpdateChildrenVisibility();
        }
        else {
            //we have no children, set height to zero
            final CustomView.Rect frame = _viewContent.getFrame();
            frame.size.height = 0;
            _viewContent.setFrame(frame);
        }
    }

    /** Hide a visible child */
    private Object hideVisibleChild(final Object visibleChild) {
        CustomView.Rect result = null;
        if(!(visibleChild instanceof CustomView.Rect)) {
            if(visibleChild instanceof View) {
                final View view = (View)visibleChild;
                //remove visible view
                ((ViewGroup)view.getParent()).removeView(view);
                //hide, unload and dispose visible child
                if(visibleChild instanceof CustomView) {
                    final CustomView child = (CustomView)visibleChild;
                    if(child.getIsVisible()) {
                        child.hide();
                    }
                    if(child.getIsLoaded()) {
                        child.unload();
                    }
                    // The frame is read before dispose so the slot can keep it.
                    result = child.getFrame();
                    child.dispose();
                }
                else {
                    final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
                    result = new CustomView.Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.width, layoutParams.height);
                }
            }
        }
        else {
            result = (CustomView.Rect)visibleChild;
        }
        return result;
    }

    /** Check visibility for all children */
    protected void folderTemplateUpdateChildrenVisibility() {
        //check visibility
        for(final Object visibleChild : _childrenVisible) {
            if(visibleChild instanceof CustomView) {
                final CustomView visibleView = (CustomView)visibleChild;
                // When the template itself is not loaded, every child counts as invisible and gets
                // unloaded. When it is hidden, the children it shows get hidden; those not shown yet
                // are still shown while it loads, so they are there while it fades in.
                if(getIsLoaded() && isFrameVisible(visibleView.getFrame()) && (getIsVisible() || !visibleView.getIsVisible())) {
                    //frame is visible
                    if(!visibleView.getIsLoaded()) {
                        visibleView.load();
                    }
                    if(!visibleView.getIsVisible()) {
                        visibleView.show();
                        if(visibleView instanceof CustomView) {
                            // Direct CustomView subviews are shown along with their parent.
                            for(final View subView : visibleView.getSubviews()) {
                                if(subView instanceof CustomView) {
                                    ((CustomView) subView).show();
                                }
                            }
                        }
                    }
                }
                else {
                    //frame is not visible
                    if(visibleView.getIsVisible()) {
                        visibleView.hide();
                    }
                    // Off-screen children, and those of a hidden template, stay loaded while the
                    // template is loaded; only the hidden state changes.
                    if(!getIsLoaded() && visibleView.getIsLoaded()) {
                        visibleView.unload();
                    }
                }
            }
        }
    }

    /** Get a view for the specified child */
    protected Object folderTemplateViewForChild(final Object child) {
        Object result = null;
        //create view, if available
        if(child instanceof ContainerBase) {
            result = ContainerPreviewTemplateSelector.selectTemplateForContainer((ContainerBase)child, getContext());
        }
        return result;
    }

    /** Get the margin before a specific child */
    protected int folderTemplateMarginBeforeChild(final Object child) {
        // The first child gets no top margin. A vertical margin value of 2 selects the default
        // margin; any other value selects the separator margin.
        return child == _children.get(0) ? 0 :
            (_folderContainer.getMarginVertical().intValue() == ContainerFolder.MarginLarge ? Styles.marginDefault() : Styles.marginSeparator());
    }

    /** Get the margin after a specific child */
    protected int folderTemplateMarginAfterChild(final Object child) {
        return 0;
    }

    /** Flag to enable hiding the bars when scrolling the content */
    protected boolean folderTemplateHideBarsWhenScrolling() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void scrollChanged(final IObservableScrollView scrollViewer, final int x, final int y) {
        super.scrollChanged(scrollViewer, x, y);
        //update child frames
        if(scrollViewer == _viewScroll) {
            // Scrolling creates and releases child views lazily around the viewport.
            folderTemplateUpdateChildrenViews();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        super.propertyChange(event);
        if(event.getSource() == _folderContainer) {
            if(event.getPropertyName().equals("children")) {
                // A changed child list triggers a full relayout followed by a state refresh.
                folderTemplateUpdateLayout();
                updateState();
            }
        }
    }

}
