/*
 * Chatbot conversation container. Stored properties supply the raw TriggeredAfter, TriggeredUntil,
 * PlayMultiple and LinkedOnly texts, while typed fields hold the dates, flags and session id set
 * from outside. It keeps one live collection of visible items and a list of available answers. The
 * answer list sends availableAnswers on every assignment.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

import java.util.ArrayList;
import java.util.Date;

public class ContainerChatbotConversation extends ContainerBase {
    // Commands
    private ICommand _commandAnswer;
    public ICommand getCommandAnswer() {
        return _commandAnswer;
    }
    public void setCommandAnswer(ICommand commandAnswer) {
        _commandAnswer = commandAnswer;
    }

    // Properties
    private String _identifierSession;
    public String getIdentifierSession() {
        return _identifierSession;
    }
    public void setIdentifierSession(String identifierSession){
        _identifierSession = identifierSession;
    }

    /**
     * Returns the raw text. getTriggeredAfter instead returns the Date field, which stays null
     * until setTriggeredAfter is called, and nothing here parses one into the other.
     */
    public String getTriggeredAfterString() {
        return readProperty("TriggeredAfter");
    }

    private Date _triggeredAfter;
    public Date getTriggeredAfter() {
        return _triggeredAfter;
    }
    public void setTriggeredAfter( Date triggeredAfter ){
        _triggeredAfter = triggeredAfter;
    }

    public String getTriggeredUntilString() {
        return readProperty("TriggeredUntil");
    }

    private Date _triggeredUntil;
    public Date getTriggeredUntil() {
        return _triggeredUntil;
    }
    public void setTriggeredUntil( Date triggeredUntil ){
        _triggeredUntil = triggeredUntil;
    }

    /**
     * Reads the PlayMultiple key. The boolean returned by isIsMultiple is a separate field.
     */
    public String getIsMultipleString() {
        return readProperty("PlayMultiple");
    }

    private boolean _isMultiple;
    public boolean isIsMultiple() {
        return _isMultiple;
    }

    public void setIsMultiple( boolean isMultiple ) {
        _isMultiple = isMultiple;
    }

    private boolean _isLinkedOnly;
    public boolean isIsLinkedOnly() {
        return _isLinkedOnly;
    }

    public void setIsLinkedOnly( boolean isLinkedOnly ) {
        _isLinkedOnly = isLinkedOnly;
    }

    /**
     * Reads the LinkedOnly key. The typed value is the separate _isLinkedOnly field.
     */
    public String getIsLinkedOnlyString() {
        return readProperty("LinkedOnly");
    }

    /**
     * Created together with the conversation and returned itself, so callers add and remove
     * visible items on this one instance.
     */
    private  ObservableCollection<Object> _itemsVisible = new ObservableCollection<Object>();
    public ObservableCollection<Object> getItemsVisible() {
        return _itemsVisible;
    }


    // AVAILABLE ANSWERS BEGIN
    public final static String PropertyAvailableAnswers = "availableAnswers";
    private ArrayList<ContainerChatbotAnswerBase> _availableAnswers;
    public ArrayList<ContainerChatbotAnswerBase> getAvailableAnswers() {
        return _availableAnswers;
    }
    /**
     * Notifies on every call, even when the same list or null is passed again, unlike the
     * reference-checked setters in the other containers.
     */
    public void setAvailableAnswers( ArrayList<ContainerChatbotAnswerBase> availableAnswers ) {
        _availableAnswers = availableAnswers;

        notify( ContainerChatbotConversation.PropertyAvailableAnswers );
    }
    // AVAILABLE ANSWERS END
}
