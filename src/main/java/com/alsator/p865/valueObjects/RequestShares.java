package com.alsator.p865.valueObjects;

import jalredor.FTResponse;

import java.util.HashMap;

/**
 * Class containing the request for the share counts of the project.
 */
public class RequestShares extends RequestBase
{
    /**
     * Class containing the shares response.
     */
    public class ResponseShares extends FTResponse
    {
        /**
         * Gets the shares.
         * @return The share count per target identifier.
         */
        public HashMap<String, Object> getShares()
        {
            // A plain map without a class identifier; the counts arrive as Double values.
            return (HashMap<String, Object>)getProperty("Shares");
        }
    }
}
