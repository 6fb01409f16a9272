/*
 * Adds a search button to the folder template's navigation bar that runs the content container's
 * search command. `initialize` keeps the source as a `ContainerContent`.
 * `baseTemplateLoadBarNavigation` creates the button and right-aligns it. `buttonClicked` matches
 * the button by identity.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.view.View;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerContent;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

/** Template to show a content container */
public class ContainerContentTemplate extends ContainerFolderTemplate {

    /** Button to open the search */
    private CustomButton _buttonSearch;
    /** The content container */
    private ContainerContent _contentContainer;

    public ContainerContentTemplate(final ContainerBase container, final Context context) {
        super(container, context);
    }

    /** Initialize the template */
    @Override
    protected void initialize(final Object source) {
        super.initialize(source);
        // The source must be a `ContainerContent`; any other type makes this cast throw
        // `ClassCastException`.
        _contentContainer = (ContainerContent)source;
    }

    /** One of the buttons was clicked */
    @Override
    protected void buttonClicked(final View button) {
        super.buttonClicked(button);
        if(button == _buttonSearch) {
            // If the container has no search command, or the command refuses to run, a click on
            // the search button does nothing.
            if(_contentContainer.getCommandSearch() != null && _contentContainer.getCommandSearch().canExecute(null)) {
                _contentContainer.getCommandSearch().execute(null);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected boolean baseTemplateLoadsBarTab() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    protected void baseTemplateLoadBarNavigation() {
        super.baseTemplateLoadBarNavigation();
        //search
        _buttonSearch = baseViewCreateButtonWithImage(R.drawable.nav_search);
        // The button is added first and then centered, so its right edge sits one default margin
        // inside the bar's right edge. For example, with a bar 320 wide, a margin of 10 and a
        // button 40 wide, the center x is 320-10-20 = 290. The button is centered vertically at
        // half the bar height.
        _barNavigation.addView(_buttonSearch);
        //layout
        _buttonSearch.setCenter(new CustomView.Point(
            _barNavigation.getBounds().width()-Styles.marginDefault()-(int)((_buttonSearch.getFrame().width()) * 0.5),
            (int)(_barNavigation.getBounds().height() * 0.5)));
    }

}
