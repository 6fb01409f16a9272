package com.alsator.p865.valueObjects;

import jalredor.FTResponse;

import java.util.ArrayList;

/**
 * Class containing the request messages.
 */
public class RequestMessages extends RequestBase
{
    /**
     * Gets the timestamp.
     * @return The timestamp if there is one.
     */
    public int getTimestamp()
    {
        return getPropertyInt("Timestamp");
    }

    /**
     * Sets the message timestamp.
     * @param value The timestamp.
     */
    public void setTimestamp(int value)
    {
        setPropertyInt("Timestamp", value);
    }

    /**
     * Class containing the messages response.
     */
    public class ResponseMessages extends FTResponse
    {
        /**
         * Gets the timestamp.
         * @return The timestamp if there is one.
         */
        public int getTimestamp()
        {
            return getPropertyInt("Timestamp");
        }

        /**
         * Gets the messages.
         * @return The messages if there are any.
         */
        public ArrayList<RequestMessage.ResponseMessage> getMessages()
        {
            // Messages and users come back together in one response.
            return (ArrayList<RequestMessage.ResponseMessage>)getProperty("Messages");
        }

        /**
         * Gets the users.
         * @return The users.
         */
        public ArrayList<RequestUser.ResponseUser> getUsers()
        {
            return (ArrayList<RequestUser.ResponseUser>)getProperty("Users");
        }
    }
}
