/*
 * Shows a dashboard with three tabs (QR code, sessions, likes) on top of the folder template's
 * scrolling list. The selected tab decides which children `folderTemplateGetSortedChilren` returns
 * and which margins separate them. On the QR tab, a square image view centered in the scroll area
 * shows the container's bitmap once it arrives through a "qrcode" property change. On the sessions
 * tab, a `SessionsHeader` is inserted below the navigation bar and the scroll frame is pushed down
 * by its height; the header's visible sessions then become the list. Property changes rebuild a
 * list only while its own tab is selected; otherwise, the next tab selection rebuilds it.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerDashboard;
import com.alsator.p865.valueObjects.ContainerMessage;
import com.alsator.p865.valueObjects.ContainerProfile;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.SessionsHeader;
import com.alsator.p865.view.selectors.ContainerTimelineTemplateSelector;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

/** Template for the dashboard container */
public class ContainerDashboardTemplate extends ContainerBaseTabsTemplate implements SessionsHeader.Listener {

    /** Button to open the achievements */
    private CustomButton _buttonArchievements;
    /** Tab button for the likes */
    private TextView _buttonTabLikes;
    /** Tab button for the QRCode */
    private TextView _buttonTabQRCode;
    /** Tab button for the sessions */
    private TextView _buttonTabSessions;
    /** The dashboard container */
    private ContainerDashboard _dashboardContainer;
    /** Size for the image */
    private int _sizeImage;
    /** Edit view */
    private ImageView _viewEdit;
    /** Header to show the visible sessions */
    private SessionsHeader _viewSessionsHeader;
    /** Image with the QRCode */
    private ImageView _viewImageQRCode;

    public ContainerDashboardTemplate(final ContainerBase container, final Context context) {
        super(container, context);
    }

    /** Initialize the template */
    @Override
    protected void initialize(final Object source) {
        super.initialize(source);
        // The source must be a `ContainerDashboard`; any other type makes this cast throw
        // `ClassCastException`.
        _dashboardContainer = (ContainerDashboard)source;
    }

    /** One of the buttons was clicked */
    @Override
    protected void buttonClicked(final View button) {
        super.buttonClicked(button);
        if(button == _buttonArchievements) {
            // The achievements button is only created in `baseTemplateLoadBarNavigation` when this
            // command exists and can execute, so the check is not repeated here.
            _dashboardContainer.getCommandArchievements().execute(null);
        }
    }

    /** Show the QRCode, if available */
    private void showQRCode() {
        // Tab selection always hides the image view first; it becomes visible again only here, and
        // only once a bitmap exists.
        if(_dashboardContainer.getImageQRCode() != null) {
            _viewImageQRCode.setVisibility(View.VISIBLE);
            _viewImageQRCode.setImageBitmap(_dashboardContainer.getImageQRCode());
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void baseTabsTemplateUpdateLayout() {
        super.baseTabsTemplateUpdateLayout();
        //edit view
        if(_viewEdit != null) {
            // The edit icon is right-aligned inside the user header with one default margin and
            // centered vertically. For example, with a header of 320×80, an icon of 40×40 and a
            // margin of 10, the icon is placed at x 270, y 20.
            final BitmapDrawable image = (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.button_edit);
            _viewEdit.setImageDrawable(image);
            _viewEdit.setLayoutParams(new CustomView.Rect(_baseTabsViewUserHeader.getBounds().size.width-image.getIntrinsicWidth()-Styles.marginDefault(),
                (int)((_baseTabsViewUserHeader.getBounds().size.height-image.getIntrinsicHeight()) * 0.5), image.getIntrinsicWidth(), image.getIntrinsicHeight()).toLayoutParams());
        }
    }

    /** {@inheritDoc} */
    @Override
    public void load() {
        // The QR code is requested at `_sizeImage`, the side of the square image view set in
        // `loadView`, so the bitmap matches the view it is shown in.
        super.load();
        //request QRCode
        _dashboardContainer.getCommandQRCode().execute(_sizeImage);
    }

    /** {@inheritDoc} */
    @Override
    protected void loadView() {
        super.loadView();
        //edit view
        _viewEdit = new ImageView(getContext());
        _baseTabsViewUserHeader.addView(_viewEdit);
        //set edit view insets
        final BitmapDrawable image = (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.button_edit);
        // The header's right inset is the icon bitmap width plus the default margin, which keeps
        // the header content clear of the edit icon.
        final ViewGroup.MarginLayoutParams insets = new ViewGroup.MarginLayoutParams(100, 100);
        insets.setMargins(0, 0, image.getBitmap().getWidth()+Styles.marginDefault(), 0);
        _baseTabsViewUserHeader.setInsets(insets);
        //tabs
        _sizeImage = (int)(getBounds().size.width * 0.5);
        //add tabs
        _buttonTabQRCode = baseTabsTemplateAddTabWithTitle(getContext().getResources().getString(R.string.DashboardTabTitleQRCode));
        _buttonTabSessions = baseTabsTemplateAddTabWithTitle(getContext().getResources().getString(R.string.DashboardTabTitleSessions));
        _buttonTabLikes = baseTabsTemplateAddTabWithTitle(getContext().getResources().getString(R.string.DashboardTabTitleLikes));
        //select specific tab or default
        switch (_dashboardContainer.getTabVisibleAtStart()) {
            // `Default` falls through to the QR code tab, and `Agenda` selects the sessions tab.
            // Any value without a case leaves no tab selected.
            case Default:
            case QRCode:
                _buttonTabQRCode.setSelected(true);
                break;
            case Agenda:
                _buttonTabSessions.setSelected(true);
                break;
            case Likes:
                _buttonTabLikes.setSelected(true);
                break;
        }
        //picture
        final CustomView.Rect frameScroll = CustomView.Rect.fromLayoutParams(_viewScroll.getLayoutParams());
        // The image side starts at half the template width. If that is taller than the scroll
        // area, it shrinks to the scroll height minus two margins. For example, a width of 800
        // gives 400; with a scroll height of 300 and a margin of 10, it becomes 280.
        if(_sizeImage > frameScroll.size.height) {
            _sizeImage = frameScroll.size.height-Styles.marginDefault()*2;
        }
        _viewImageQRCode = new ImageView(getContext());
        addView(_viewImageQRCode);
        // The square is centered in the scroll frame: x = origin.x + (width-size)/2, and likewise
        // for y. For example, a scroll frame at (0,100) of size 320×400 with a side of 160 places
        // the image at (80,220).
        _viewImageQRCode.setLayoutParams(new CustomView.Rect(
            frameScroll.origin.x + (frameScroll.size.width-_sizeImage) / 2,
            frameScroll.origin.y + (frameScroll.size.height-_sizeImage) / 2,
            _sizeImage, _sizeImage).toLayoutParams());
        // `CENTER_CROP` fills the whole square even if the bitmap's aspect ratio differs.
        _viewImageQRCode.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /** Update frames of the session header view, if available */
    private void updateSessionHeaderFrames() {
        // The header exists only while the sessions tab is selected with a non-empty session list.
        // `folderTemplateUpdateLayout` reverses this shift when it removes the header.
        if(_viewSessionsHeader != null) {
            //start at top, under the navigation bar
            //layout scroller
            final CustomView.Rect frameViewScroll = CustomView.Rect.fromLayoutParams(_viewScroll.getLayoutParams());
            // The header takes the scroll view's top, and the scroll view moves down and shrinks
            // by the header height. For example, a scroll frame at top 100 with height 400 and a
            // 50-high header becomes top 150 with height 350.
            _viewSessionsHeader.setFrame(new CustomView.Rect(0, frameViewScroll.top(),
                getBounds().width(), _viewSessionsHeader.getFrame().height()));
            frameViewScroll.origin.y += _viewSessionsHeader.getFrame().height();
            frameViewScroll.size.height -= _viewSessionsHeader.getFrame().height();
            _viewScroll.setLayoutParams(frameViewScroll.toLayoutParams());
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void baseTemplateUpdateLayout() {
        super.baseTemplateUpdateLayout();
        //update session header frames
        updateSessionHeaderFrames();
    }

    /** {@inheritDoc} */
    @Override
    protected void baseTabsTemplateTabSelected(final TextView button) {
        super.baseTabsTemplateTabSelected(button);
        //hide QRCode
        _viewImageQRCode.setVisibility(View.GONE);
        if(button == _buttonTabQRCode) {
            showQRCode();
        }
        else {
            //scroll to top
            _viewScroll.setScrollY(0);
            // `updateStateAnimated` is posted to the scroll view's queue, so it runs after this
            // method, including the rebuild below, has finished.
            _viewScroll.post(new Runnable() {
                @Override
                public void run() {
                    updateStateAnimated(true);
                }
            });
        }
        // The list is rebuilt for the newly selected tab, because the children and margins are
        // read from the tabs' selected state.
        folderTemplateUpdateLayout();
    }

    /** {@inheritDoc} */
    @Override
    protected void baseTemplateLoadBarNavigation() {
        super.baseTemplateLoadBarNavigation();
        //badges
        if(_dashboardContainer.getCommandArchievements() != null && _dashboardContainer.getCommandArchievements().canExecute(null)){
            _buttonArchievements = baseViewCreateButtonWithImage(R.drawable.button_badges);
            _barNavigation.addView(_buttonArchievements);
            //layout
            _buttonArchievements.setCenter(new CustomView.Point(
                _barNavigation.getBounds().size.width-(int)(_buttonArchievements.getFrame().size.width * 0.5)-Styles.marginDefault(),
                (int)(_barNavigation.getBounds().size.height * 0.5)));
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void folderTemplateUpdateLayout() {
        //remove header, if not needed
        if(_viewSessionsHeader != null && (!_buttonTabSessions.isSelected() || _viewSessionsHeader.getTag() != _dashboardContainer.getSessions())) {
            //update frames
            final CustomView.Rect frameViewScroll = CustomView.Rect.fromLayoutParams(_viewScroll.getLayoutParams());
            // The header is removed when the sessions tab is not selected, or when its tag is no
            // longer the same list object as the container's sessions. This undoes the scroll
            // frame shift made in `updateSessionHeaderFrames`.
            frameViewScroll.origin.y -= _viewSessionsHeader.getFrame().height();
            frameViewScroll.size.height += _viewSessionsHeader.getFrame().height();
            _viewScroll.setLayoutParams(frameViewScroll.toLayoutParams());
            //remove header
            _viewSessionsHeader.removeFromSuperview();
            _viewSessionsHeader.setHeaderListener(null);
            // Clearing the field lets the block below build a fresh header for the current session
            // list.
            _viewSessionsHeader = null;
        }
        //add header, if needed
        if(_buttonTabSessions.isSelected() && _viewSessionsHeader == null) {
            //check sessions
            if(_dashboardContainer.getSessions() != null && _dashboardContainer.getSessions().size() > 0) {
                // Without sessions, no header is made, so `folderTemplateGetSortedChilren` returns
                // null and the sessions tab shows an empty list.
                _viewSessionsHeader = new SessionsHeader(_dashboardContainer.getSessions(), getContext());
                //place at correct index (before the tab bar)
                for(int index = 0; index < getChildCount(); index++) {
                    // The header is inserted at the tab bar's child index, so it comes before the
                    // tab bar in child order. If the tab bar is not found, the header is not added
                    // to this view.
                    if(getChildAt(index) == _baseTabsViewBarTab) {
                        addView(_viewSessionsHeader, index);
                        break;
                    }
                }
                _viewSessionsHeader.setHeaderListener(this);
                //update frames
                _viewSessionsHeader.setTag(_dashboardContainer.getSessions());
                updateSessionHeaderFrames();
            }
        }
        //folder
        super.folderTemplateUpdateLayout();
    }

    /** {@inheritDoc} */
    @Override
    protected ArrayList<Object> folderTemplateGetSortedChilren() {
        // The likes tab returns the container's likes. The sessions tab copies the header's
        // visible sessions into a `ContainerBase` list. The QR tab returns null, which the folder
        // template treats as having no children (content height zero). Unlike the folder version,
        // the hidden flag is not filtered here.
        ArrayList<ContainerBase> children = null;
        //show selected type
        if(_buttonTabLikes.isSelected()) {
            children = _dashboardContainer.getLikes();
        }
        else if(_buttonTabSessions.isSelected() && _viewSessionsHeader != null) {
            final ArrayList<ContainerSession> sessions = _viewSessionsHeader.getSessionsVisible();
            if(sessions != null) {
                children = new ArrayList<ContainerBase>();
                for(final ContainerSession session : sessions) {
                    children.add(session);
                }
            }
        }
        //create array list
        ArrayList<Object> items = null;
        // An empty result is turned into null as well, so an empty tab and the QR tab are laid out
        // the same way.
        if(children != null && children.size() > 0){
            items = new ArrayList<Object>();
            items.addAll(children);
        }
        return items;
    }

    /** {@inheritDoc} */
    @Override
    protected Object folderTemplateViewForChild(final Object child) {
        Object view = null;
        // Messages on the likes tab get a timeline template; every other child gets the folder
        // template's preview template.
        if(_buttonTabLikes.isSelected() && child instanceof ContainerMessage) {
            view = ContainerTimelineTemplateSelector.selectTemplateForContainer((ContainerBase)child, getContext());
        }
        else {
            view = super.folderTemplateViewForChild(child);
        }
        return view;
    }

    /** {@inheritDoc} */
    @Override
    protected int folderTemplateMarginBeforeChild(final Object child) {
        // Session rows are laid out flush. On other tabs, the folder layout uses the larger of
        // this margin and the previous child's after-margin. For example, with a separator of 1
        // and a default margin of 10, the gap is 10.
        return  _buttonTabSessions.isSelected() ? 0 : super.folderTemplateMarginBeforeChild(child);
    }

    /** {@inheritDoc} */
    @Override
    protected int folderTemplateMarginAfterChild(final Object child) {
        // Outside the sessions tab, every child is followed by the default margin, so the gap
        // between children is never smaller than it.
        return _buttonTabSessions.isSelected() ? 0 : Styles.marginDefault();
    }

    /** {@inheritDoc} */
    @Override
    protected void baseTabsTemplateUserHeaderSelected() {
        // Tapping the user header opens the profile, but only if the select command accepts the
        // `ContainerProfile` class.
        if(_dashboardContainer.getCommandSelect().canExecute(ContainerProfile.class)){
            _dashboardContainer.getCommandSelect().execute(ContainerProfile.class);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void baseTemplateSetNavigationTitle() {
        _barNavigationLabelTitle.setText(R.string.DashboardNavigationTitle);
    }

    /** {@inheritDoc} */
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        super.propertyChange(event);
        // Only changes from the dashboard container are handled, and each list is rebuilt only
        // while its tab is selected; otherwise, the next tab selection rebuilds it.
        if(event.getSource() == _dashboardContainer) {
            if(event.getPropertyName().equals("sessions")) {
                if(_buttonTabSessions.isSelected()) {
                    folderTemplateUpdateLayout();
                }
            }
            else if(event.getPropertyName().equals("likes")) {
                if(_buttonTabLikes.isSelected()) {
                    folderTemplateUpdateLayout();
                }
            }
            else if(event.getPropertyName().equals("qrcode")) {
                if(_buttonTabQRCode.isSelected()) {
                    showQRCode();
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void sessionHeaderVisibleSessionsChanged(final SessionsHeader sessionHeader) {
        // The scroll offset is reset before the rebuild, because `folderTemplateUpdateLayout`
        // restores the current offset and would otherwise keep the old position for the new
        // session list.
        _viewScroll.setScrollY(0);
        folderTemplateUpdateLayout();
    }

}
