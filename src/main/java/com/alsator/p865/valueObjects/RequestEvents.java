package com.alsator.p865.valueObjects;

import jalredor.FTResponse;

import java.util.ArrayList;

/**
 * Class containing the request for the user's agenda events.
 */
public class RequestEvents extends RequestBase
{
    /**
     * Class containing the events response.
     */
    public class ResponseEvents extends FTResponse
    {
        /**
         * Gets the events.
         * @return The events, oldest first, if there are any.
         */
        public ArrayList<RequestEvent.ResponseEvent> getEvents()
        {
            // Unchecked cast: element types are not verified until each element is used.
            return (ArrayList<RequestEvent.ResponseEvent>)getProperty("Events");
        }
    }
}
