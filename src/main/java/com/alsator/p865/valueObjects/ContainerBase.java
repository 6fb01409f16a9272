/*
 * Base class for the container types: it extends ContentContainer with a slot for each command a
 * screen can run, a login reference and display values. Some values are read and written by key in
 * the container's stored properties through readProperty and setProperty, while others live in
 * plain fields. The like, share, comment, loading and badge setters call notify with old and new
 * values on a real change. The unread setters pass only the property name. Commands, the user, the
 * preview color int and the downloadable flag are set silently.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

import content.ContentContainer;

public class ContainerBase extends ContentContainer {

    // Commands
    private ICommand _commandBack;
    /**
     * Each command slot in this block is a plain field that starts null and is assigned from
     * outside. A caller that reads a slot gets null until that command is set.
     */
    public ICommand getCommandBack() {
        return _commandBack;
    }
    public void setCommandBack( ICommand commandBack ) {
        _commandBack = commandBack;
    }

    private ICommand _commandHome;
    public ICommand getCommandHome() {
        return _commandHome;
    }

    public void setCommandHome( ICommand commandHome ) {
        _commandHome = commandHome;
    }

    private ICommand _commandSelect;
    public ICommand getCommandSelect() {
        return _commandSelect;
    }
    public void setCommandSelect( ICommand commandSelect ) {
        _commandSelect = commandSelect;
    }

    private ICommand _commandLoad;
    public ICommand getCommandLoad() {
        return _commandLoad;
    }
    public void setCommandLoad( ICommand commandLoad ) {
        _commandLoad = commandLoad;
    }

    private ICommand _commandUnload;
    public ICommand getCommandUnload() {
        return _commandUnload;
    }
    public void setCommandUnload( ICommand commandUnload ) {
        _commandUnload = commandUnload;
    }

    private ICommand _commandDialog;
    public ICommand getCommandDialog() {
        return _commandDialog;
    }
    public void setCommandDialog( ICommand commandDialog ) {
        _commandDialog = commandDialog;
    }

    private ICommand _commandLike;
    public ICommand getCommandLike() {
        return _commandLike;
    }
    public void setCommandLike( ICommand commandLike ) {
        _commandLike = commandLike;
    }

    private ICommand _commandComment;
    public ICommand getCommandComment() {
        return _commandComment;
    }
    public void setCommandComment( ICommand commandComment ) {
        _commandComment = commandComment;
    }

    private ICommand _commandReply;
    public ICommand getCommandReply() {
        return _commandReply;
    }
    public void setCommandReply( ICommand commandReply ) {
        _commandReply = commandReply;
    }

    private ICommand _commandAction;
    public ICommand getCommandAction() {
        return _commandAction;
    }
    public void setCommandAction( ICommand commandAction ) {
        _commandAction = commandAction;
    }

    private ICommand _commandShare;
    public ICommand getCommandShare() {
        return _commandShare;
    }
    public void setCommandShare( ICommand commandShare ) {
        _commandShare = commandShare;
    }

    private ICommand _commandFeed;
    public ICommand getCommandFeed() {
        return _commandFeed;
    }
    public void setCommandFeed( ICommand commandFeed ) {
        _commandFeed = commandFeed;
    }

    private ICommand _commandProfile;
    public ICommand getCommandProfile() {
        return _commandProfile;
    }
    public void setCommandProfile( ICommand commandProfile ) {
        _commandProfile = commandProfile;
    }

    private ICommand _commandInbox;
    public ICommand getCommandInbox() {
        return _commandInbox;
    }
    public void setCommandInbox( ICommand commandInbox ) {
        _commandInbox = commandInbox;
    }

    private ICommand _commandPost;
    public ICommand getCommandPost() {
        return _commandPost;
    }
    public void setCommandPost( ICommand commandPost ) {
        _commandPost = commandPost;
    }

    private ICommand _commandStartChat;
    public ICommand getCommandStartChat() {
        return _commandStartChat;
    }
    public void setCommandStartChat( ICommand commandStartChat ) {
        _commandStartChat = commandStartChat;
    }

    private ICommand _commandPolling;
    public ICommand getCommandPolling() {
        return _commandPolling;
    }
    public void setCommandPolling( ICommand commandPolling ) {
        _commandPolling = commandPolling;
    }

    private ICommand _commandQAndA;
    public ICommand getCommandQAndA() {
        return _commandQAndA;
    }
    public void setCommandQAndA( ICommand commandQAndA ) {
        _commandQAndA = commandQAndA;
    }

    private ICommand _commandMoments;
    public ICommand getCommandMoments() {
        return _commandMoments;
    }
    public void setCommandMoments( ICommand commandMoments ) {
        _commandMoments = commandMoments;
    }

    private ICommand _commandScan;
    public ICommand getCommandScan() {
        return _commandScan;
    }
    public void setCommandScan( ICommand commandScan ) {
        _commandScan = commandScan;
    }

    private ICommand _commandChatbot;
    public ICommand getCommandChatbot() {
        return _commandChatbot;
    }
    public void setCommandChatbot( ICommand commandChatbot ) {
        _commandChatbot = commandChatbot;
    }

    private ICommand _commandNotifications;
    public ICommand getCommandNotifications() {
        return _commandNotifications;
    }
    public void setCommandNotifications ( ICommand commandNotifications ) {
        _commandNotifications = commandNotifications;
    }

    // User
    private ContainerLogin _user;
    /**
     * Starts null until setUser is called. It is a separate reference from Model.getUser unless a
     * caller passes that same object.
     */
    public ContainerLogin getUser() {
        return _user;
    }
    public void setUser (ContainerLogin user) {
        _user = user;
    }

    // Properties
    private int _colorPreview;
    /**
     * The int field is kept apart from the PreviewColor text that getColorPreviewString returns.
     * Nothing here converts one into the other.
     */
    public int getColorPreview() {
        return _colorPreview;
    }
    public void setColorPreview( int colorPreview ) {
        _colorPreview = colorPreview;
    }

    /**
     * getPreviewSubtitle and setPreviewSubtitle both use this key.
     */
    public static final String PropertyPreviewSubtitle = "PreviewSubtitle";
    public String getPreviewSubtitle() {
        return readProperty( ContainerBase.PropertyPreviewSubtitle );
    }
    public void setPreviewSubtitle(String previewSubtitle) {
        setProperty(ContainerBase.PropertyPreviewSubtitle, previewSubtitle);
    }

    public String getPreviewNotes() {
        return readProperty( "PreviewNotes" );
    }
    public void setPreviewNotes( String previewNotes ) {
        setProperty( "PreviewNotes", previewNotes  );
    }

    public static final String PropertyPreviewColor = "PreviewColor";
    public String getColorPreviewString() {
        return readProperty( ContainerBase.PropertyPreviewColor );
    }

    /**
     * The key is IconFileHash, so getFilePathIcon returns whatever text is stored under that key.
     */
    public static final String PropertyFilePathIcon = "IconFileHash";
    public String getFilePathIcon() {
        return readProperty( ContainerBase.PropertyFilePathIcon );
    }

    public static final String PropertyFilePathPreviewImage = "PreviewFileHash";
    public String getFilePathPreviewImage() {
        return readProperty( ContainerBase.PropertyFilePathPreviewImage );
    }

    public String getLinkName() {
        return readProperty( "LinkName" );
    }


    // LIKES BEGIN
    public static final String PropertyLikesIsLiked = "likesIsLiked";
    private boolean _likesIsLiked;
    public boolean getLikesIsLiked() {
        return _likesIsLiked;
    }
    /**
     * Fires only on a real change and passes both values. For example, going from false to true
     * sends likesIsLiked with false and true, and a second call with true sends nothing.
     */
    public void setLikesIsLiked( boolean likesIsLiked ) {
        if( likesIsLiked != _likesIsLiked ) {
            boolean oldvalue = _likesIsLiked;
            _likesIsLiked = likesIsLiked;

            notify( ContainerBase.PropertyLikesIsLiked, oldvalue, likesIsLiked );
        }
    }

    public static final String PropertyLikesCount = "likesCount";
    private int _likesCount;
    public int getLikesCount() {
        return _likesCount;
    }
    /**
     * The count is taken unchecked, so negative values are accepted. Going from 3 to 4 sends
     * likesCount with 3 and 4, and setting 4 again sends nothing.
     */
    public void setLikesCount( int likesCount ) {
        if( likesCount != _likesCount ) {
            int oldvalue = _likesCount;
            _likesCount = likesCount;

            notify( ContainerBase.PropertyLikesCount, oldvalue, likesCount );
        }
    }
    // LIKES END

    // SHARES BEGIN
    public static final String PropertySharesCount = "sharesCount";
    private int _sharesCount;
    public int getSharesCount() {
        return _sharesCount;
    }
    /**
     * Same rule as likesCount: only a different value changes the field and notifies with the old
     * and new counts.
     */
    public void setSharesCount( int sharesCount ) {
        if( sharesCount != _sharesCount ) {
            int oldvalue = _sharesCount;
            _sharesCount = sharesCount;
            
            notify( ContainerBase.PropertySharesCount , oldvalue, sharesCount);
        }
    }
    // SHARES END

    // COMMENTS BEGIN
    public static final String PropertyCommentsCount = "commentsCount";
    private int _commentsCount;
    public int getCommentsCount() {
        return _commentsCount;
    }
    /**
     * Works like the other counters: an equal value is ignored, and a new one sends commentsCount
     * with both values.
     */
    public void setCommentsCount( int commentsCount ) {
        if( commentsCount != _commentsCount ) {
            int oldvalue = _commentsCount;
            _commentsCount = commentsCount;

            notify( ContainerBase.PropertyCommentsCount, oldvalue, commentsCount );
        }
    }
    // COMMENTS END

    // LOADING BEGIN
    public static final String PropertyIsLoading = "isLoading";
    private boolean _isLoading;
    public boolean getIsLoading() {
        return _isLoading;
    }
    /**
     * Notifies only when the flag flips, so calling setIsLoading(true) twice sends a single event.
     */
    public void setIsLoading( boolean isLoading ) {
        if( isLoading != _isLoading  ) {
            boolean oldvalue = _isLoading;
            _isLoading = isLoading;

            notify( ContainerBase.PropertyIsLoading, oldvalue, isLoading );
        }
    }
    // LOADING END

    // BADGE BEGIN
    public static final String PropertyBadgeCount = "badgeCount";
    private int _badgeCount;
    public int getBadgeCount() {
        return _badgeCount;
    }
    /**
     * Going from 0 to 5 sends badgeCount with 0 and 5, and a repeated 5 sends nothing.
     */
    public void setBadgeCount( int badgeCount ) {
        if( badgeCount != _badgeCount ) {
            int oldvalue = _badgeCount;
            _badgeCount = badgeCount;

            notify( ContainerBase.PropertyBadgeCount, oldvalue, badgeCount );
        }
    }
    // BADGE END


    // PROPS START
    public String getSharingTextTwitter() {
        return readProperty( "SharingTextTwitter" );
    }
    public void setSharingTextTwitter(String sharingTextTwitter) {
        setProperty( "SharingTextTwitter", sharingTextTwitter );
    }

    public String getCategoriesString() {
        return readProperty( "Categories" );
    }

    public static final String PropertyNotificationsUnread = "notificationsUnread";
    private int _notificationsUnread;
    public int getNotificationsUnread() {
        return _notificationsUnread;
    }
    /**
     * Unlike the counters above, notify gets only the property name, without old or new values.
     */
    public void setNotificationsUnread( int notificationsUnread ) {
        if( notificationsUnread != _notificationsUnread ) {
            _notificationsUnread = notificationsUnread;

            notify( ContainerBase.PropertyNotificationsUnread );
        }
    }

    public static final String PropertyMessagesUnread = "messagesUnread";
    private int _messagesUnread;
    public int getMessagesUnread() {
        return _messagesUnread;
    }
    /**
     * Follows the same pattern as notificationsUnread: it changes only on a new value and notifies
     * with the name alone.
     */
    public void setMessagesUnread( int messagesUnread ) {
        if( messagesUnread != _messagesUnread ) {
            _messagesUnread = messagesUnread;

            notify( ContainerBase.PropertyMessagesUnread );
        }
    }

    /**
     * True only when the stored text is exactly "1", so null, "0" or "true" all give false. equals
     * is called on the literal, so a missing property does not throw.
     */
    public boolean isSendButtonVisible() {
        return "1".equals(readProperty("IsSendButtonVisible"));
    }

    /**
     * Returns the raw IsDownloadable text. The boolean below is a separate field set through
     * setIsDownloadable and is not parsed from this text here.
     */
    public String getIsDownloadableString() {
        return readProperty("IsDownloadable");
    }
    private boolean _isDownloadable;
    public boolean getIsDownloadable() {
        return _isDownloadable;
    }
    public void setIsDownloadable( boolean isDownloadable ) {
        _isDownloadable = isDownloadable;
    }

    // PROPS END
}
