/*
 * Shows the help container's children as horizontally paged previews inside a horizontal scroll
 * view, which replaces the base template's vertical scroller. load relies on the scroll view that
 * loadView builds, so loadView must have run first. load creates one preview template per child,
 * lays the previews side by side and sizes the scroll view to one page, centred in this view.
 * scrollEnded snaps to whole pages using that page width. unload detaches and clears the previews
 * so that load can run again.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerHelp;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.IObservableScrollView;
import com.alsator.p865.view.controls.ObservableScrollViewHorizontal;
import com.alsator.p865.view.selectors.ContainerPreviewTemplateSelector;
import com.ibm.anzthink.R;

import java.util.ArrayList;

public class ContainerHelpTemplate extends ContainerBaseTemplate {
    /**
     * Cast from the initialize arguments; it supplies both the children to page through and the
     * next command.
     */
    private ContainerHelp           _helpContainer;
    private CustomButton            _buttonNext;
    private ObservableScrollViewHorizontal
                                    _viewScrollHorizontal;
    /**
     * Holds the previews created by load, in order, and is emptied by unload.
     */
    private ArrayList<ContainerPreviewBaseTemplate>
                                    _templates;

    public ContainerHelpTemplate(ContainerBase containerBase, Context context) {
        super(containerBase, context);
    }

    @Override
    protected void initialize(Object arguments) {
        super.initialize(arguments);
        // The arguments must be a ContainerHelp, or the cast throws ClassCastException.
        _helpContainer = (ContainerHelp)arguments;
        _templates = new ArrayList<ContainerPreviewBaseTemplate>();
    }

    @Override
    protected void buttonClicked(View sender) {
        super.buttonClicked(sender);
        // _buttonNext stays null unless the navigation bar created it, and then no sender can
        // match it.
        if (sender == _buttonNext)
            _helpContainer.getCommandNext().execute(null);
    }

    @Override
    public void load() {
        super.load();
        for (int index = 0; index < _helpContainer.getChildren().size(); index++) {
            ContainerBase containerChild = (ContainerBase)_helpContainer.getChildren().get(index);
            // Children with no matching preview template are skipped. The offset below still uses
            // the loop index, not the number of previews already added.
            ContainerPreviewBaseTemplate template = ContainerPreviewTemplateSelector.selectTemplateForContainer(containerChild,
                                                                                                               this.getContext());
            if (template != null) {
                _viewContent.addView(template);
                _templates.add(template);
                template.load();
                template.show();
                // Each page is shifted by its width times the index, so with 300-wide previews
                // child 2 starts at x 600.
                template.setFrame(template.getFrame().offset(new CustomView.Point(template.getFrame().width() * index, 0)));
            }
        }
        if (_templates.size() > 0) {
            ContainerPreviewBaseTemplate template = _templates.get(_templates.size() - 1);
            CustomView.Rect frameContent = _viewContent.getFrame();
            // The content is made as wide as the last page's right edge so the scroll view can
            // reach every page.
            frameContent.size.width = template.getFrame().right();
            _viewContent.setFrame(frameContent);
            CustomView.Rect bounds = template.getBounds();
            // The scroll view gets one page's size, centred in this view: in an 800×600 view a
            // 300×400 page gets origin (250, 100). Its layout width then serves as the page width
            // in scrollEnded.
            bounds.origin.x = (this.getBounds().width() - bounds.width()) / 2;
            bounds.origin.y = (this.getBounds().height() - bounds.height()) / 2;
            _viewScrollHorizontal.setLayoutParams(bounds.toLayoutParams());
        }
        this.updateState();
    }

    @Override
    public void unload() {
        super.unload();
        for (ContainerPreviewBaseTemplate template : _templates) {
            template.hide();
            ViewGroup parent = (ViewGroup)template.getParent();
            // Each preview is removed from whatever parent holds it and then unloaded. Clearing
            // the list after the loop lets a later load rebuild from scratch.
            parent.removeView(template);
            template.unload();
        }
        _templates.clear();
    }

    @Override
    protected void loadView() {
        super.loadView();
        _viewScrollHorizontal = new ObservableScrollViewHorizontal(this.getContext());
        this.addView(_viewScrollHorizontal);
        _viewScrollHorizontal.setScrollbarFadingEnabled(false);
        _viewScrollHorizontal.setVerticalFadingEdgeEnabled(false);
        _viewScrollHorizontal.setVerticalScrollBarEnabled(false);
        _viewScrollHorizontal.setHorizontalFadingEdgeEnabled(false);
        _viewScrollHorizontal.setHorizontalScrollBarEnabled(false);
        _viewScrollHorizontal.setListener(this);
        // The base content view moves out of its original parent into the horizontal scroller. The
        // vertical scroller is then removed and set to null, so code that runs after this must not
        // use _viewScroll.
        ViewGroup viewContentParent = (ViewGroup)_viewContent.getParent();
        viewContentParent.removeView(_viewContent);
        _viewScrollHorizontal.addView(_viewContent);
        ViewGroup viewScrollParent = (ViewGroup)_viewScroll.getParent();
        viewScrollParent.removeView(_viewScroll);
        _viewScroll = null;
    }

    @Override
    protected void baseTemplateLoadBarNavigation() {
        super.baseTemplateLoadBarNavigation();
        // The back button is swapped for a next button only when a next command exists and can run
        // now.
        if (_helpContainer.getCommandNext() != null &&
            _helpContainer.getCommandNext().canExecute(null)) {
            if (_barNavigationButtonBack != null) {
                ViewGroup parent = (ViewGroup)_barNavigationButtonBack.getParent();
                parent.removeView(_barNavigationButtonBack);
                _barNavigationButtonBack = null;
            }
            _buttonNext = this.baseViewCreateButtonWithImage(R.drawable.button_arrow_next);
            _barNavigation.addView(_buttonNext);
            // The centre x is the bar width minus the button width, so a 44-wide button in a
            // 320-wide bar is centred at 276 and spans 254 to 298. It is also centred vertically.
            _buttonNext.setCenter(new CustomView.Point(_barNavigation.getBounds().width() - _buttonNext.getFrame().width(),
                                            _barNavigation.getBounds().height() / 2));
        }
    }

    // Listener
    @Override
    public void scrollEnded(IObservableScrollView sender, boolean animated) {
        super.scrollEnded(sender, animated);
        // After a non-animated scroll the position snaps to the nearest page: scrollX 450 with
        // 300-wide pages rounds to index 2 and scrolls to 600. The index is clamped to the valid
        // page range.
        if (!animated) {
            int index = Math.round((float)_viewScrollHorizontal.getScrollX() / (float)_viewScrollHorizontal.getLayoutParams().width);
            if (index < 0)
                index = 0;
            if (index >= _templates.size())
                index = _templates.size() - 1;
            int x = index * _viewScrollHorizontal.getLayoutParams().width;
            if (x != _viewScrollHorizontal.getScrollX())
                _viewScrollHorizontal.scrollTo(x, 0, true);
        }
    }
}
