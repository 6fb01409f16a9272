package com.alsator.p865.valueObjects;

import jalredor.FTResponse;

import java.util.ArrayList;

/**
 * Class containing the request for the users.
 */
public class RequestUsers extends RequestBase
{
    /**
     * The property for the timestamp.
     */
    public static final String PropertyTimestamp = "Timestamp";

    /**
     * Gets the timestamp.
     * @return The timestamp when it exists.
     */
    public int getTimestamp()
    {
        // Uses the same "Timestamp" key as PropertyTimestamp.
        return getPropertyInt("Timestamp");
    }

    /**
     * Sets the timestamp.
     * @param value The timestamp.
     */
    public void setTimestamp(int value)
    {
        setPropertyInt("Timestamp", value);
    }

    /**
     * Response containing the information on the users.
     */
    public class ResponseUsers extends FTResponse
    {
        /**
         * The property for the users.
         */
        public static final String PropertyUsers = "Users";
        /**
         * The property identifier for the timestamp in the response.
         */
        public static final String PropertyTimestamp = "Timestamp";

        /**
         * Gets the timestamp.
         * @return The timestamp if there is one.
         */
        public int getTimestamp()
        {
            return getPropertyInt(PropertyTimestamp);
        }

        /**
         * Sets the timestamp.
         * @param value The timestamp of the response.
         */
        public void setTimestamp(int value)
        {
            setPropertyInt(PropertyTimestamp, value);
        }

        /**
         * Gets the users.
         * @return The users.
         */
        public ArrayList<RequestUser.ResponseUser> getUsers()
        {
            // Reads the key named by PropertyUsers; there is no setter for it.
            return (ArrayList<RequestUser.ResponseUser>)getProperty(PropertyUsers);
        }
    }
}
