package com.alsator.p865.valueObjects;

import jalredor.FTResponse;

import java.util.ArrayList;

/**
 * List of requests.
 */
public class RequestList extends RequestBase
{
    /**
     * The property identifier for the requests list.
     */
    public static final String PropertyRequests = "Requests";

    /**
     * Gets the requests.
     * @return An array list of requests.
     */
    public ArrayList<RequestBase> getRequests()
    {
        // Reads the same key as PropertyRequests; a list element can be any RequestBase subtype.
        return (ArrayList<RequestBase>)getProperty("Requests");
    }

    /**
     * Sets the requests.
     * @param value A list of requests.
     */
    public void setRequests(ArrayList<RequestBase> value)
    {
        setProperty("Requests", value);
    }

    /**
     * Class containing the request list response.
     */
    public class ResponseList extends FTResponse
    {
        /**
         * Gets the responses.
         * @return An array list of responses.
         */
        public ArrayList<FTResponse> getResponses()
        {
            // Read only; there is no setter for Responses in this class.
            return (ArrayList<FTResponse>)getProperty("Responses");
        }
    }
}
