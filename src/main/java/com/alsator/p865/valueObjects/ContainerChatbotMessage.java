/*
 * Chatbot message link that keeps its text under the Text property and its image under the
 * FileHash property.
 */
package com.alsator.p865.valueObjects;

import content.ContentResource;

public class ContainerChatbotMessage extends ContainerLink {
    // Notifications
    public static final String PropertyText = "Text";

    // Properties
    public String getText() {
        return readProperty( ContainerChatbotMessage.PropertyText );
    }
    public void setText( String text ) {
        setProperty( ContainerChatbotMessage.PropertyText, text );
    }

    /**
     * Casts whatever is stored under FileHash to ContentResource. A value of any other type throws
     * ClassCastException, and a missing value gives null.
     */
    public ContentResource getImage() {
        return (ContentResource) getPropertyWithName("FileHash");
    }
}
