package com.alsator.p865.valueObjects;

import jalredor.FTResponse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class containing the request for the likes of the project.
 */
public class RequestLikes extends RequestBase
{
    /**
     * Class containing the likes response.
     */
    public class ResponseLikes extends FTResponse
    {
        /**
         * Gets the global likes.
         * @return The like count per target identifier, if there are any.
         */
        public HashMap<String, Object> getLikesGlobal()
        {
            // A plain map without a class identifier; the counts arrive as Double values.
            return (HashMap<String, Object>)getProperty("LikesGlobal");
        }

        /**
         * Gets the likes of the user.
         * @return The likes if there are any.
         */
        public ArrayList<RequestLike.ResponseLike> getLikes()
        {
            // Unchecked cast. Unlike the global likes, the user's own likes come as a list, not a
            // map.
            return (ArrayList<RequestLike.ResponseLike>)getProperty("Likes");
        }
    }
}
