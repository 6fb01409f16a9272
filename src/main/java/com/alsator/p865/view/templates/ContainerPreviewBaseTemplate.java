/*
 * Turns the base container template into a compact preview tile. The scroll view is dropped, the
 * content view is attached directly to the tile, and an optional coloured bar is drawn above it.
 * While the tile is shown, a tap runs the container's select command with the container as
 * argument, if the command allows it; hiding removes the click listener. Subclasses turn off the
 * bar or the selection by overriding the two hook methods, and tab and navigation bars are not
 * loaded.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

public class ContainerPreviewBaseTemplate extends ContainerBaseTemplate {

    protected CustomView _viewColoredBar;

    public ContainerPreviewBaseTemplate (ContainerBase container, Context context) {

        super(container, context);
    }

    @Override
    protected void buttonClicked (View button) {

        super.buttonClicked(button);

        // The tile itself is the click target; show registers it.
        if(button == this) {

            if(_container.getCommandSelect().canExecute(_container)) {

                _container.getCommandSelect().execute(_container);
            }
        }
    }

    @Override
    public void show () {

        super.show();

        if(previewBaseTemplateCanSelect() == true) {

            setOnClickListener(this);
        }
    }

    @Override
    public void hide () {

        super.hide();

        setOnClickListener(null);
    }

    @Override
    protected void loadView () {

        super.loadView();

        _viewContent.setBackgroundColor(
                Styles.colorBackgroundDefault()
        );

        _viewContent.setPadding(
                0,
                0,
                0,
                0
        );

        if(previewBaseTemplateHasColoredBar() == true) {

            _viewColoredBar = new CustomView(getContext());
            addView(_viewColoredBar);
            // The bar spans the content width minus one default margin on each side, and its
            // height is the separator margin.
            _viewColoredBar.setFrame(
                    new CustomView.Rect(
                            Styles.marginDefault(),
                            0,
                            _viewContent.getBounds().width() - (Styles.marginDefault() * 2),
                            Styles.marginSeparator()
                    )
            );

            // A preview colour of 0 falls back to the separator colour.
            _viewColoredBar.setBackgroundColor(
                    (_container.getColorPreview() != 0)
                            ? _container.getColorPreview()
                            : Styles.colorSeparator()
            );

            // The content is pushed down so it starts at the bar's bottom edge.
            _viewContent.setFrame(
                    _viewContent.getFrame().offset(
                            new CustomView.Point(
                                    0,
                                    _viewColoredBar.getFrame().bottom()
                            )
                    )
            );
        }

        ((ViewGroup)_viewScroll.getParent()).removeView(_viewScroll);
        _viewScroll = null;
        ((ViewGroup)_viewContent.getParent()).removeView(_viewContent);
        // Once the scroll view is detached and cleared, the content view moves from its old parent
        // onto the tile itself.
        addView(_viewContent);

        if(_barSocial != null) {

            _barSocial.removeFromSuperview();
            // The social bar is removed and added again so it comes after the content view among
            // the tile's children.
            addView(_barSocial);
        }
    }

    protected boolean previewBaseTemplateHasColoredBar () {

        return (true);
    }

    protected boolean previewBaseTemplateCanSelect () {

        return (true);
    }

    @Override
    protected boolean baseTemplateLoadsBarTab () {

        return (false);
    }

    @Override
    protected boolean baseTemplateLoadsBarNavigation () {

        return (false);
    }
}
