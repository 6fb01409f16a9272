package com.alsator.p865.valueObjects;

import jalredor.FTResponse;

/**
 * Class containing the request for the project package.
 */
public class RequestProjectPackage extends RequestBaseFile
{
    /**
     * The property that identifies the property is file request.
     */
    public static final String PropertyIsFileRequest = "IsFileRequest";

    /**
     * Gets a value indicating whether this instance is file request.
     * @return <b>true</b> if this instance is file request; otherwise not.
     */
    public boolean getIsFileRequest()
    {
        // Reads the key named by PropertyIsFileRequest.
        return getPropertyBoolean("IsFileRequest");
    }

    /**
     * Sets a value indicating whether this instance is file request.
     * @param value The value indicating whether this instance is file request; otherwise not.
     */
    public void setIsFileRequest(boolean value)
    {
        setProperty("IsFileRequest", value);
    }

    /**
     * Class containing the response to a project package request.
     */
    public class ResponseProjectPackage extends FTResponse
    {
        /**
         * Names the key the timestamp accessors below use.
         */
        public static final String PropertyTimestamp = "Timestamp";

        /**
         * Gets the timestamp.
         * @return The timestamp.
         */
        public int getTimestamp()
        {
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
    }
}
