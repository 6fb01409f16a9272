package com.alsator.p865.valueObjects;

import jalredor.FTMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A class containing the request to update the chatbot status.
 */
public class RequestChatbotUpdate extends RequestBase
{
    /**
     * Gets the sessions.
     */
    public ArrayList<RequestChatbotSession> getSessions()
    {
        // Unchecked cast: the list read back is trusted to hold RequestChatbotSession items as
        // stored by setSessions.
        return (ArrayList<RequestChatbotSession>)getProperty("Sessions");
    }

    /**
     * Sets the sessions.
     */
    public void setSessions(ArrayList<RequestChatbotSession> value)
    {
        setProperty("Sessions", value);
    }

    /**
     * Gets the answers.
     */
    public HashMap<String, ArrayList<RequestChatbotAnswer>> getAnswers()
    {
        // Answers are grouped by a string key, each key holding its own list of answers.
        return (HashMap<String, ArrayList<RequestChatbotAnswer>>)getProperty("Answers");
    }

    /**
     * Sets the answers.
     */
    public void setAnswers(HashMap<String, ArrayList<RequestChatbotAnswer>> value)
    {
        setProperty("Answers", value);
    }

    /**
     * Class containing the information on the chatbot session.
     */
    public class RequestChatbotSession extends FTMessage
    {
        /**
         * Gets the project identifier.
         */
        public Integer getProjectId()
        {
            return getPropertyInteger("ProjectId");
        }

        /**
         * Sets the project identifier.
         */
        public void setProjectId(Integer value)
        {
            setProperty("ProjectId", value);
        }

        /**
         * Gets the user identifier.
         */
        public Integer getUserId()
        {
            return getPropertyInteger("UserId");
        }

        /**
         * Sets the user identifier.
         */
        public void setUserId(Integer value)
        {
            setProperty("UserId", value);
        }

        /**
         * Gets the identifier.
         */
        public String getIdentifier()
        {
            return getPropertyString("Identifier");
        }

        /**
         * Sets the identifier.
         */
        public void setIdentifier(String value)
        {
            setProperty("Identifier", value);
        }

        /**
         * Gets the conversation identifier.
         */
        public String getIdentifierConversation()
        {
            return getPropertyString("IdentifierConversation");
        }

        /**
         * Sets the conversation identifier.
         */
        public void setIdentifierConversation(String value)
        {
            setProperty("IdentifierConversation", value);
        }

        /**
         * Gets the started on.
         */
        public Integer getStartedOn()
        {
            // StartedOn and EndedOn are held as Integer and may be null when not set.
            return getPropertyInteger("StartedOn");
        }

        /**
         * Sets the started on.
         */
        public void setStartedOn(Integer value)
        {
            setProperty("StartedOn", value);
        }

        /**
         * Gets the ended on.
         */
        public Integer getEndedOn()
        {
            return getPropertyInteger("EndedOn");
        }

        /**
         * Sets the ended on.
         */
        public void setEndedOn(Integer value)
        {
            setProperty("EndedOn", value);
        }
    }

    /**
     * Class containing a chatbot answer.
     */
    public class RequestChatbotAnswer extends FTMessage
    {
        /** The identifier. */
        private String _identifier;

        /**
         * Gets the identifier.
         */
        public String getIdentifier()
        {
            return _identifier;
        }

        /**
         * Sets the identifier.
         */
        public void setIdentifier(String value)
        {
            _identifier = value;
        }

        /**
         * Gets the identifier message.
         */
        public String getIdentifierMessage()
        {
            return getPropertyString("IdentifierMessage");
        }

        /**
         * Sets the identifier message.
         */
        public void setIdentifierMessage(String value)
        {
            setProperty("IdentifierMessage", value);
        }

        /**
         * Gets the answer identifier.
         */
        public String getIdentifierAnswer()
        {
            return getPropertyString("IdentifierAnswer");
        }

        /**
         * Sets the answer identifier.
         */
        public void setIdentifierAnswer(String value)
        {
            setProperty("IdentifierAnswer", value);
        }

        /**
         * Gets the value.
         */
        public String getValue()
        {
            return getPropertyString("Value");
        }

        /**
         * Sets the value.
         */
        public void setValue(String value)
        {
            setProperty("Value", value);
        }
    }
}
