package com.alsator.p865.view.controls;

import android.content.Context;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ObservableStack;
import com.alsator.p865.view.selectors.ContainerTemplateSelector;
import com.alsator.p865.view.templates.ContainerBaseTemplate;

import java.util.ArrayList;

public class ContainerStackView extends CustomView implements ObservableStack.IObservableStackListener<ContainerBase> {
    // Private member variables
    private ObservableStack<ContainerBase> _stack;
    /**
     * Mirrors the child views in push order, so the last entry is the top of the stack.
     */
    private ArrayList<ContainerBaseTemplate> _templates;

    //region Construction overrides
    public ContainerStackView(ObservableStack<ContainerBase> stack, Context context) { super(context, stack); }
    @Override
    protected void initialize(Object object) {
        super.initialize(object);

        _stack = (ObservableStack<ContainerBase>)object;
        _templates = new ArrayList<>();
    }
    //endregion

    //region Private methods
    private void addContainer(ContainerBase container) {
        // Create a view for the container (if possible)
        ContainerBaseTemplate template = ContainerTemplateSelector.selectTemplateForContainer(container, getContext());
        if (template != null) {
            // Hide the previous container (and unload it)
            if (getChildCount() > 0) {
                // Only the current top is hidden and unloaded; deeper containers stay as children
                // but are already unloaded.
                ContainerBaseTemplate templateToHide = (ContainerBaseTemplate)getChildAt(getChildCount() - 1);
                templateToHide.hide();
                templateToHide.setVisibility(GONE);
                templateToHide.unload();
            }

            // Load and show this container
            template.load();
            _templates.add(template);
            addView(template);
            // The new template is added last, which makes it the top child that later pops and
            // hides look at.
            template.show();
        }
    }
    private void removeContainer(ContainerBase container) {
        // Hide the specified container
        ContainerBaseTemplate containerBaseTemplate;
        // Searches from the top down, since pops normally remove the last child.
        for (int iChild = getChildCount() - 1; iChild >= 0; iChild--) {
            containerBaseTemplate = (ContainerBaseTemplate)getChildAt(iChild);
            if (containerBaseTemplate.getContainer() == container) {
                // Remove the container from our list and then from our parent.
                // Also, unload the child (as its being disposed of)
                _templates.remove(containerBaseTemplate);
                containerBaseTemplate.hide();
                removeView(containerBaseTemplate);
                // Unload comes after removal and dispose comes last, so the template is no longer
                // in the tree when it is torn down.
                containerBaseTemplate.unload();
                containerBaseTemplate.dispose();

                // If we removed the top view (and it wasn't the only one), then show the new top one
                if ((iChild > 0) && (iChild == getChildCount())) {
                    // After removal the child count dropped by one, so iChild equal to it means
                    // the removed view was the top; the one below is reloaded and shown because it
                    // was unloaded when covered.
                    ContainerBaseTemplate templateToShow = (ContainerBaseTemplate)getChildAt(iChild - 1);
                    templateToShow.load();
                    templateToShow.setVisibility(VISIBLE);
                    templateToShow.show();
                }

                // We've now unloaded the correct container
                break;
            }
        }
    }
    //endregion

    //region Container overrides
    @Override
    public void load() {
        // Call our base implementation
        super.load();

        // Add all containers if none have been added yet
        if (_templates.size() == 0) {
            // Templates are built only on the first load; later loads reuse them and just reload
            // the unloaded ones.
            for (ContainerBase container : _stack) {
                addContainer(container);
            }
        }

        // Now load the top container
        for (ContainerBaseTemplate template : _templates) {
            // Covered containers were unloaded on push and stay so until they become the top.
            if (!template.getIsLoaded() && template == _templates.get(_templates.size() - 1)) {
                // Only do this if the container hasn't already been loaded
                template.load();
            }
        }

        // Register to be notified of updates to the stack
        _stack.addListener(this);
    }
    @Override
    public void show() {
        // Call our base implementation
        super.show();

        // Show the top container; covered ones stay hidden
        for (ContainerBaseTemplate template : _templates) {
            if (!template.getIsVisible() && template == _templates.get(_templates.size() - 1)) {
                // Only do this if the container is not currently visible
                template.show();
            }
        }
    }
    @Override
    public void hide() {
        // Call our base implementation
        super.hide();

        // Hide all containers
        for (ContainerBaseTemplate template : _templates) {
            if (template.getIsVisible()) {
                // Only do this if the container is currently visible
                template.hide();
            }
        }
    }
    @Override
    public void unload() {
        // Call our base implementation
        super.unload();

        // Unload all containers
        for (ContainerBaseTemplate template : _templates) {
            if (template.getIsLoaded()) {
                // Only do this if the container is currently loaded
                template.unload();
            }
        }

        // Unregister from updates to the stack
        _stack.removeListener(this);
    }
    //endregion

    //region IObservableStackListener methods
    @Override
    public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
        // Pushes from the stack arrive here only while this view is loaded, as the listener is
        // added in load and removed in unload.
        addContainer(object);
    }
    @Override
    public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
        removeContainer(object);
    }
    @Override
    public void stackDidPopToObject(ObservableStack<ContainerBase> stack, ContainerBase object, ArrayList<ContainerBase> poppedObjects) {
        // Remove containers from top level until we reach the specified object
        ContainerBaseTemplate template;
        // Each removal shrinks the child list from the top, so counting down keeps iChild valid.
        for (int iChild = getChildCount() - 1; iChild >= 0; iChild--) {
            template = (ContainerBaseTemplate)getChildAt(iChild);
            if (template.getContainer() == object) {
                // We've reached the specified object, so stop removing containers
                break;
            }

            // Remove this container, and continue with the next one
            removeContainer(template.getContainer());
        }
    }
    @Override
    public void stackDidClear(ObservableStack<ContainerBase> stack) {
        // A clear on the stack while this view listens ends in this exception.
        throw new RuntimeException("stackDidClear not implemented");
    }
    //endregion

    //region Accessor Methods
    public ObservableStack<ContainerBase> getStack() { return _stack; }
    //endregion
}
