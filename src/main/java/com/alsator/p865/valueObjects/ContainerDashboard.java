/*
 * Dashboard folder that holds the tab to show first, the QR-code and achievements commands, the
 * session and like lists, and a QR-code bitmap. The list and bitmap setters compare by reference
 * and call notify with a property name only when a different object arrives. The commands and the
 * start tab are set silently.
 */
package com.alsator.p865.valueObjects;

import android.graphics.Bitmap;

import com.alsator.p865.commands.ICommand;

import java.util.ArrayList;

public class ContainerDashboard extends ContainerFolder {

    // Tabs
    public enum Tabs {
        Default,
        QRCode,
        Agenda,
        Likes,
    }

    /**
     * Starts at Default until setTabVisibleAtStart picks another tab.
     */
    private Tabs _tabVisibleAtStart = Tabs.Default;
    public Tabs getTabVisibleAtStart() {
        return _tabVisibleAtStart;
    }
    public void setTabVisibleAtStart( Tabs tab ) {
        _tabVisibleAtStart = tab;
    }

    // Properties
    public final static String PropertyQRCode = "qrcode";
    private ICommand _commandQRCode;
    public ICommand getCommandQRCode() {
        return _commandQRCode;
    }
    public void setCommandQRCode( ICommand commandQRCode ) {
        _commandQRCode = commandQRCode;
    }

    private ICommand _commandArchievements;
    public ICommand getCommandArchievements() {
        return _commandArchievements;
    }

    public void setCommandArchievements( ICommand commandArchievements ) {
        _commandArchievements = commandArchievements;
    }


    // SESSIONS BEGIN
    public static final String PropertySessions = "sessions";
    private ArrayList<ContainerBase> _sessions;
    public ArrayList<ContainerBase> getSessions() {
        return _sessions;
    }
    /**
     * Changing the current list in place and passing it again sends nothing, because the same
     * reference skips the block.
     */
    public void setSessions( ArrayList<ContainerBase> sessions) {
        if( sessions != _sessions) {
            _sessions = sessions;

            notify( ContainerDashboard.PropertySessions );
        }
    }
    // SESSIONS END

    // LIKES BEGIN
    public final static String PropertyLikes = "likes";
    private ArrayList<ContainerBase> _likes;
    public ArrayList<ContainerBase> getLikes() {
        return _likes;
    }
    /**
     * Same reference rule as setSessions: only a different list object triggers the likes
     * notification.
     */
    public void setLikes( ArrayList<ContainerBase> likes) {
        if( likes != _likes) {
            _likes = likes;

            notify( ContainerDashboard.PropertyLikes );
        }
    }
    // LIKES END

    // QR CODE BEGIN
    private Bitmap _imageQRCode;
    public Bitmap getImageQRCode() {
        return _imageQRCode;
    }
    /**
     * Notifies under PropertyQRCode, so listeners registered for qrcode hear about each new
     * bitmap, including a change to null.
     */
    public void setImageQRCode( Bitmap imageQRCode ) {
        if( _imageQRCode != imageQRCode ) {
            _imageQRCode = imageQRCode;

            notify( ContainerDashboard.PropertyQRCode );
        }
    }
    // QR CODE END
}
