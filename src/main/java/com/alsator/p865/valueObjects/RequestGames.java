package com.alsator.p865.valueObjects;

import jalredor.FTResponse;

import java.util.HashMap;

/**
 * Class containing the request for the game results of the project's users.
 */
public class RequestGames extends RequestBase
{
    /**
     * Class containing the games response.
     */
    public class ResponseGames extends FTResponse
    {
        /**
         * Gets the results.
         * @return The results keyed by user id, each a map of ResponseResult keyed by game id.
         */
        public HashMap<String, Object> getResults()
        {
            // Plain maps without a class identifier; the keys are the ids as text.
            return (HashMap<String, Object>)getProperty("Results");
        }
    }

    /**
     * Class containing the result of one user in one game.
     */
    public class ResponseResult extends FTResponse
    {
        /**
         * Gets the count.
         * @return The count, or null when it was not sent.
         */
        public Integer getCount()
        {
            // Null rather than 0 when the value is absent, so unboxing into an int needs a null
            // check first.
            return getPropertyInteger("Count");
        }

        /**
         * Gets the badge.
         * @return The badge ordinal, or null when it was not sent.
         */
        public Integer getBadge()
        {
            // An ordinal of Games.badges, for example 3 for BadgeGold.
            return getPropertyInteger("Badge");
        }

        /**
         * Gets the points.
         * @return The points, or null when they were not sent.
         */
        public Integer getPoints()
        {
            return getPropertyInteger("Points");
        }
    }
}
