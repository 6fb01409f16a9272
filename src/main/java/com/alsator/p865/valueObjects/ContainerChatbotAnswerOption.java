package com.alsator.p865.valueObjects;

/**
 * Chatbot answer offered as a button; its text is stored in the content properties under
 * PropertyText.
 */
public class ContainerChatbotAnswerOption extends ContainerChatbotAnswerBase {
    public static final String PropertyText = "Text";

    // Properties
    public String getText() {
        // The button label comes from the content properties, not from the inherited answer field.
        return readProperty( ContainerChatbotAnswerOption.PropertyText );
    }
}
