/*
 * Declares no members of its own, so it behaves exactly as ContainerChatbotAnswerOption under a
 * distinct type.
 */
package com.alsator.p865.valueObjects;

public class ContainerChatbotAnswerStar extends ContainerChatbotAnswerOption {
}
