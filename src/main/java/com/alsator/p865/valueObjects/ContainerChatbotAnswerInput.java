package com.alsator.p865.valueObjects;

/**
 * Chatbot answer typed in by the user; the typed text is kept in the inherited answer field.
 */
public class ContainerChatbotAnswerInput extends ContainerChatbotAnswerBase {
}
