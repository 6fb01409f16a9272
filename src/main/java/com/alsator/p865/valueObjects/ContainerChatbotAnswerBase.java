/*
 * Link container that carries an answer string in a plain field, separate from the stored
 * properties.
 */
package com.alsator.p865.valueObjects;

public class ContainerChatbotAnswerBase extends ContainerLink {
    // Properties
    private String _answer;
    public String getAnswer() {
        return _answer;
    }
    public void setAnswer( String answer ) {
        _answer = answer;
    }
}
