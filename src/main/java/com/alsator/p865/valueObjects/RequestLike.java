package com.alsator.p865.valueObjects;

import jalredor.FTResponse;

/**
 * Liking or disliking a container.
 */
public class RequestLike extends RequestBase
{
    /**
     * Gets the response.
     * @return The response object if there is one.
     */
    public ResponseLike getLike()
    {
        // Unchecked cast; a null return means no like has been attached to the request.
        return (ResponseLike)getProperty("Like");
    }

    /**
     * Sets the response.
     * @param value The value of the response.
     */
    public void setLike(ResponseLike value)
    {
        setProperty("Like", value);
    }

    /**
     * Class containing the like response.
     */
    public class ResponseLike extends FTResponse
    {
        /**
         * Gets the target identifier.
         * @return The target identifier if there is one.
         */
        public String getTargetIdentifier()
        {
            return getPropertyString("TargetIdentifier");
        }

        /**
         * Sets the target identifier.
         * @param value The target identifier.
         */
        public void setTargetIdentifier(String value)
        {
            setPropertyString("TargetIdentifier", value);
        }

        /**
         * Gets the target class.
         * @return The target class.
         */
        public String getTargetClass()
        {
            return getPropertyString("TargetClass");
        }

        /**
         * Sets the target class.
         * @param value The target class.
         */
        public void setTargetClass(String value)
        {
            setPropertyString("TargetClass", value);
        }

        /**
         * Gets the created on.
         * @return The created on.
         */
        public int getCreatedOn()
        {
            // Primitive int, unlike the Integer timestamps elsewhere, so an unset value cannot be
            // told apart from a real number here.
            return getPropertyInt("CreatedOn");
        }

        /**
         * Sets the created on.
         * @param value The created on.
         */
        public void setCreatedOn(int value)
        {
            setPropertyInt("CreatedOn", value);
        }

        /**
         * Gets a value indicating whether this instance is like.
         * @return <b>true</b> if this instance is like; otherwise not.
         */
        public boolean getIsLike()
        {
            return getPropertyBoolean("IsLike");
        }

        /**
         * Sets a value indicating whether this instance is like.
         * @param value The value indicating whether this instance is like; otherwise not.
         */
        public void setIsLike(boolean value)
        {
            // Stored through the untyped setter while read back through getPropertyBoolean under
            // the same "IsLike" key.
            setProperty("IsLike", value);
        }
    }
}
