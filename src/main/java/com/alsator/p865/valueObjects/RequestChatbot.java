package com.alsator.p865.valueObjects;

import jalredor.FTResponse;

import java.util.ArrayList;

/**
 * Class containing the request for the user's chatbot sessions.
 */
public class RequestChatbot extends RequestBase
{
    /**
     * Class containing the chatbot response.
     */
    public class ResponseChatbot extends FTResponse
    {
        /**
         * Gets the sessions.
         * @return The sessions if there are any.
         */
        public ArrayList<RequestChatbotUpdate.RequestChatbotSession> getSessions()
        {
            // Unchecked cast: the elements are expected to be RequestChatbotSession, which the
            // cast does not verify.
            return (ArrayList<RequestChatbotUpdate.RequestChatbotSession>)getProperty("Sessions");
        }
    }
}
