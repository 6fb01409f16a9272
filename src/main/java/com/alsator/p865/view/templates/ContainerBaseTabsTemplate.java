/*
 * Builds a folder screen with a horizontal tab bar of text buttons, an optional user header above
 * it and a selection indicator inside the bar. Subclasses create the views through loadView, add
 * tabs with baseTabsTemplateAddTabWithTitle and react through the empty hook methods. A click on
 * an unselected tab goes through buttonClicked, which leaves exactly one tab selected, restyles
 * the tabs and moves the indicator. Each layout pass stacks the header, tab bar and scroll view
 * vertically and splits the bar width equally among the tabs; it runs again whenever a tab is
 * added, the header resizes or the bounds change.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.UserHeaderView;
import com.alsator.p865.view.styles.Styles;

import java.util.ArrayList;

public class ContainerBaseTabsTemplate extends ContainerFolderTemplate implements UserHeaderView.IUserHeaderViewListener
{
    protected UserHeaderView _baseTabsViewUserHeader;
    protected CustomView _baseTabsViewBarTab;
    /**
     * Child of the tab bar, so its frame is relative to the bar; it lies along the bar's bottom
     * edge and only moves horizontally, under the selected tab.
     */
    private CustomView  _baseTabsViewIndicatorTabSelected;

    /**
     * Bounds at the last layout pass that had tabs; loadViewCompleted compares against it to skip
     * a redundant relayout.
     */
    private CustomView.Rect _boundsOld;
    /**
     * Tabs in the order they were added, which is also their left-to-right order in the bar; the
     * list is created in initialize and must exist before a tab is added or load runs.
     */
    private ArrayList<TextView> _baseTabsTabs;

    public ContainerBaseTabsTemplate(ContainerBase container, Context context)
    {
        super(container, context);
    }

    @Override
    protected void initialize(Object arguments)
    {
        super.initialize(arguments);

        _baseTabsTabs = new ArrayList<TextView>();
    }

    /**
     * Refreshes the base state, then walks the tab bar's TextView children: a selected tab gets
     * the medium font and the others the default font, and the indicator is centred on the
     * selected tab.
     */
    protected void updateStateAnimated(boolean animated)
    {
        updateState();

        for (int i = 0; i < _baseTabsViewBarTab.getChildCount(); i++)
        {
            if (_baseTabsViewBarTab.getChildAt(i) instanceof TextView)
            {
                TextView button;
                CustomView.Rect frameButton;

                button = (TextView) _baseTabsViewBarTab.getChildAt(i);
                button.setTypeface(button.isSelected() ? Styles.fontMedium() : Styles.fontDefault());

                frameButton = CustomView.Rect.fromLayoutParams(button.getLayoutParams());

                if (button.isSelected())
                {
                    // Centre x is right edge minus half the width, e.g. a tab at x 100 with width
                    // 100 gives 200 - 50 = 150; the indicator keeps its current y, which the
                    // layout pass sets.
                    _baseTabsViewIndicatorTabSelected.setCenter(new CustomView.Point(frameButton.right() - frameButton.width()/2, _baseTabsViewIndicatorTabSelected.getCenter().y));
                }
            }
        }
    }

    @Override
    protected void buttonClicked(View button)
    {
        super.buttonClicked(button);

        // Only registered tabs are handled here; other buttons are left to the superclass call
        // above.
        if (_baseTabsTabs.contains(button))
        {
            TextView tabSelected;

            tabSelected = (TextView) button;

            // Clicking the tab that is already selected does nothing, so the hook does not fire
            // twice for the same tab.
            if (!tabSelected.isSelected())
            {
                for (TextView buttonIt : _baseTabsTabs)
                {
                    buttonIt.setSelected(false);
                }

                tabSelected.setSelected(true);

                updateStateAnimated(true);

                // The hook runs after selection and styling are updated, so subclasses see the new
                // state.
                baseTabsTemplateTabSelected(tabSelected);
            }
        }
    }

    protected void baseTabsTemplateUpdateLayout()
    {
        // With no tabs nothing is laid out, so the tab bar keeps the y 0 frame from loadView and
        // the scroll view is not moved.
        if (_baseTabsTabs.size() != 0)
        {
            _boundsOld = getBounds();

            int widthButtons;
            // Integer division: a 300 px bar with 3 tabs gives 100 px per tab at x 0, 100 and 200;
            // any remainder is left empty at the right end.
            widthButtons = _baseTabsViewBarTab.getBounds().size.width/_baseTabsTabs.size();

            for (int i=0; i<_baseTabsTabs.size(); i++)
            {
                TextView button;
                CustomView.Rect frameButton;

                button = _baseTabsTabs.get(i);

                frameButton = new CustomView.Rect();
                frameButton.origin.x = i*widthButtons;
                frameButton.origin.y = 0;
                frameButton.size.width = widthButtons;
                frameButton.size.height = _baseTabsViewBarTab.getBounds().size.height;

                button.setLayoutParams(frameButton.toLayoutParams());
            }

            /* Indicator */
            CustomView.Rect frameViewIndicatorTabSelected;

            int width;
            // Tab width minus one margin per gap between tabs, e.g. 100 - 2*8 = 84 for three tabs
            // and an 8 px margin, so the indicator narrows as tabs are added.
            width = _baseTabsViewBarTab.getBounds().size.width/_baseTabsTabs.size() - (_baseTabsTabs.size()-1)*Styles.marginDefault();

            frameViewIndicatorTabSelected = new CustomView.Rect();

            frameViewIndicatorTabSelected.origin.x = 0;
            frameViewIndicatorTabSelected.origin.y = 0;

            frameViewIndicatorTabSelected.size.width = width;
            frameViewIndicatorTabSelected.size.height = Styles.marginSeparator()*4;

            // Aligns the indicator's bottom with the bar's bottom edge.
            frameViewIndicatorTabSelected.origin.y = _baseTabsViewBarTab.getBounds().size.height - frameViewIndicatorTabSelected.size.height;

            _baseTabsViewIndicatorTabSelected.setFrame(frameViewIndicatorTabSelected);


            if (_baseTabsViewUserHeader != null)
            {
                /* View user */
                CustomView.Rect frameViewUser;

                // The header sits directly under the navigation bar at the scroll view's width and
                // keeps its current height, or 0 before it has a frame.
                frameViewUser = new CustomView.Rect(0, _barNavigation.getFrame().bottom(), _viewScroll.getLayoutParams().width, _baseTabsViewUserHeader.getFrame() != null ? _baseTabsViewUserHeader.getFrame().height() : 0);

                _baseTabsViewUserHeader.setFrame(frameViewUser);
            }

            /* View tab */
            CustomView.Rect frameViewTab;

            frameViewTab = _baseTabsViewBarTab.getFrame();
            // The stacking order is navigation bar, then header (if any), then tab bar, then
            // scroll view, with the scroll view ending at the top of the bottom bar.
            frameViewTab.origin.y = _baseTabsViewUserHeader != null ? _baseTabsViewUserHeader.getFrame().bottom() : _barNavigation.getFrame().bottom();

            _baseTabsViewBarTab.setFrame(frameViewTab);

            /* View scroll */
            CustomView.Rect frameViewScroll;

            frameViewScroll = CustomView.Rect.fromLayoutParams(_viewScroll.getLayoutParams());
            frameViewScroll.origin.y = _baseTabsViewBarTab.getFrame().bottom();
            // The scroll view fills the gap from the tab bar's bottom down to the top of the
            // bottom bar.
            frameViewScroll.size.height = _barTab.getFrame().top() - frameViewScroll.top();

            _viewScroll.setLayoutParams(frameViewScroll.toLayoutParams());

            // Re-centres the indicator, since the tab frames it depends on have just changed.
            updateStateAnimated(false);
        }
    }

    @Override
    public void load()
    {
        super.load();

        if (_baseTabsViewUserHeader != null)
        {
            _baseTabsViewUserHeader.show();
            _baseTabsViewUserHeader.setListener(this);
        }

        if (_baseTabsTabs.size() > 0)
        {
            boolean isOneTabSelected = false;

            for (TextView buttonIt : _baseTabsTabs)
            {
                if (buttonIt.isSelected())
                {
                    isOneTabSelected = true;
                    break;
                }
            }

            // If no tab is selected yet, the first one is selected by simulating a click, which
            // also fires baseTabsTemplateTabSelected; a selection kept from an earlier load is
            // left as is.
            if (!isOneTabSelected)
            {
                buttonClicked(_baseTabsTabs.get(0));
            }
        }
    }

    /**
     * Counterpart of load: hides the header and detaches this template as its listener, so header
     * selections stop arriving while unloaded.
     */
    @Override
    public void unload()
    {
        super.unload();

        if (_baseTabsViewUserHeader != null)
        {
            _baseTabsViewUserHeader.hide();
            _baseTabsViewUserHeader.setListener(null);
        }
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        // The header is created only when baseTabsTemplateUserHeaderIsVisible returns true;
        // otherwise the field stays null and every header step in layout, load and unload is
        // skipped.
        if (baseTabsTemplateUserHeaderIsVisible())
        {
            _baseTabsViewUserHeader = new UserHeaderView(getContainer().getUser(), getContext());
            addView(_baseTabsViewUserHeader);
        }

        _baseTabsViewBarTab = new CustomView(getContext());
        addView(_baseTabsViewBarTab);

        // The tab bar starts at y 0; the layout moves it below the header or the navigation bar.
        _baseTabsViewBarTab.setFrame(new CustomView.Rect(0, 0, _viewScroll.getLayoutParams().width, Styles.heightDefault1()));

        _baseTabsViewBarTab.setBackgroundColor(Styles.color2());

        _baseTabsViewIndicatorTabSelected = new CustomView(getContext());
        // The indicator is added to the bar before any tab, so tabs are laid out over it in
        // insertion order.
        _baseTabsViewBarTab.addView(_baseTabsViewIndicatorTabSelected);

        _baseTabsViewIndicatorTabSelected.setBackgroundColor(Styles.color1());

        baseTabsTemplateUpdateLayout();
    }

    @Override
    public void loadViewCompleted()
    {
        super.loadViewCompleted();

        // Relayout only when the bounds differ from those of the last layout pass.
        if (!getBounds().isEqualToRect(_boundsOld))
        {
            baseTabsTemplateUpdateLayout();
        }
    }

    /**
     * Shows the header by default; subclasses override this to return false.
     */
    protected boolean baseTabsTemplateUserHeaderIsVisible()
    {
        return true;
    }

    /**
     * Adds the button both to the bar for display and to _baseTabsTabs for selection handling,
     * registers this template as its click listener and relays out so all tabs share the bar
     * equally; must run after loadView, which creates the bar.
     */
    protected TextView baseTabsTemplateAddTabWithTitle(String title)
    {
        TextView  button;

        button = new TextView(getContext());
        _baseTabsViewBarTab.addView(button);

        _baseTabsTabs.add(button);

        button.setGravity(Gravity.CENTER);
        // Styles.fontSizeSmall is applied as a raw pixel size, not a scaled one.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeSmall());

        button.setTextColor(Styles.colorWhite());

        button.setText(title);

        button.setOnClickListener(this);

        baseTabsTemplateUpdateLayout();

        return button;
    }

    /**
     * Hook called after the selection changes to a different tab; empty by default.
     */
    protected void baseTabsTemplateTabSelected(TextView button)
    {

    }

    /**
     * Hook called when the user header reports a selection; empty by default.
     */
    protected void baseTabsTemplateUserHeaderSelected()
    {

    }

    @Override
    protected void baseTemplateUpdateLayout()
    {
        // The base layout runs first, so this pass positions its views from the frames the base
        // layout leaves.
        super.baseTemplateUpdateLayout();

        baseTabsTemplateUpdateLayout();
    }

    @Override
    public void userHeaderViewSelected(UserHeaderView view)
    {
        baseTabsTemplateUserHeaderSelected();
    }

    @Override
    public void customViewDidUpdateBounds(CustomView customView)
    {
        super.customViewDidUpdateBounds(customView);

        // The header's height can change after creation, so its bounds updates trigger a relayout
        // that moves the tab bar and scroll view to match.
        if (customView == _baseTabsViewUserHeader)
        {
            baseTabsTemplateUpdateLayout();
        }
    }
}
