/*
 * Shows a session header under the navigation bar and lists, below it in the scroll view, only the
 * sessions the header reports as visible. loadView builds the header from the folder container's
 * children, places it directly under the navigation bar and shrinks the scroll view so it starts
 * where the header ends. When the header's visible set changes, the scroll position returns to the
 * top and the folder layout is rebuilt through folderTemplateGetSortedChilren.
 */
package com.alsator.p865.view.templates;

import android.content.Context;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.SessionsHeader;

import java.util.ArrayList;

public class ContainerSessionFolderTemplate extends ContainerFolderTemplate implements SessionsHeader.Listener {
    
    private SessionsHeader _headerSessions;
    
    public ContainerSessionFolderTemplate(ContainerBase containerForTemplate, Context context) {
        super(containerForTemplate, context);
    }
    
    @Override
    protected ArrayList<Object> folderTemplateGetSortedChilren() {
        ArrayList<Object> sortedChildren = new ArrayList<Object>();
        // _headerSessions is only assigned in loadView, so this relies on the view being loaded
        // first; a null result from the header yields an empty list rather than null.
        ArrayList<ContainerSession> sessionsSelected = _headerSessions.getSessionsVisible();
        
        if (sessionsSelected != null) {
            for (ContainerSession sessionSelected : sessionsSelected) {
                sortedChildren.add(sessionSelected);
            }
            return sortedChildren;
        }
        else {
            return sortedChildren;
        }
    }
    
    /**
     * Zero margins before and after each child keep the session rows flush against one another.
     */
    protected int folderTemplateMarginBeforeChild(Object forChild) {
        return 0;
    }
    
    protected int folderTemplateMarginAfterChild(Object forChild) {
        return 0;
    }

    protected void loadView() {
        super.loadView();
        
        // The header receives every child of the folder container and decides which of them count
        // as visible.
        _headerSessions = new SessionsHeader(_folderContainer.getChildren(), getContext());
        addView(_headerSessions);
        
        // Full width, directly below the navigation bar, keeping the height the header already
        // has.
        _headerSessions.setFrame(new CustomView.Rect(0, _barNavigation.getFrame().bottom(), getBounds().width(), _headerSessions.getFrame().height()));
        _headerSessions.setHeaderListener(this);
        
        CustomView.Rect frameViewScroll = CustomView.Rect.fromLayoutParams(_viewScroll.getLayoutParams());
        frameViewScroll.origin.y = _headerSessions.getFrame().bottom();
        // The height shrinks by the amount the top moved so the bottom edge stays put: a scroll
        // view at y 100 with height 500 and a header ending at 160 gives a delta of 60 and a new
        // height of 440, still ending at 600.
        int deltaOriginY = frameViewScroll.origin.y - CustomView.Rect.fromLayoutParams(_viewScroll.getLayoutParams()).origin.y;
        frameViewScroll.size.height -= deltaOriginY;
        _viewScroll.setLayoutParams(frameViewScroll.toLayoutParams());
    }
    
    @Override
    public void sessionHeaderVisibleSessionsChanged(SessionsHeader forHeader) {
        // The list contents are replaced, so the old offset may point past the new content.
        _viewScroll.setScrollY(0);
        folderTemplateUpdateLayout();
    }
}
