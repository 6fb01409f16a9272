/*
 * Message container for a chat that also holds a ContainerUser, which is set and read without
 * notification.
 */
package com.alsator.p865.valueObjects;

public class ContainerChat extends ContainerMessages {
    // Properties
    private ContainerUser _userChat;
    public ContainerUser getUserChat() {
        return _userChat;
    }
    public void setUserChat(ContainerUser userChat) {
        _userChat = userChat;
    }

}
