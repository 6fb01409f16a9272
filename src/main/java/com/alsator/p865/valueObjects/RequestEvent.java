package com.alsator.p865.valueObjects;

import jalredor.FTResponse;

/**
 * Class containing the request for an event.
 */
public class RequestEvent extends RequestBase
{
    /**
     * Gets the event.
     * @return The event if it exists.
     */
    public ResponseEvent getEvent()
    {
        // Unchecked cast to the inner ResponseEvent type; the stored value has to be one of those.
        return (ResponseEvent)getProperty("Event");
    }

    /**
     * Sets event.
     * @param event The event.
     */
    public void setEvent(ResponseEvent event)
    {
        setProperty("Event", event);
    }

    /**
     * Class containing the event response.
     */
    public class ResponseEvent extends FTResponse
    {
        /**
         * Gets the identifier.
         * @return The identifier.
         */
        public String getIdentifier()
        {
            return getPropertyString("Identifier");
        }

        /**
         * Sets the identifier.
         * @param value The identifier.
         */
        public void setIdentifier(String value)
        {
            setPropertyString("Identifier", value);
        }

        /**
         * Gets the class name.
         * @return The class name.
         */
        public String getClassName()
        {
            // Stored under the key "Class", not "ClassName", so both accessors must keep that key.
            return getPropertyString("Class");
        }

        /**
         * Sets the class name.
         * @param value The class name.
         */
        public void setClassName(String value)
        {
            setProperty("Class", value);
        }

        /**
         * Gets the timestamp of the event.
         * @return The timestamp.
         */
        public Integer getTimestamp()
        {
            return getPropertyInteger("Timestamp");
        }

        /**
         * Sets the timestamp.
         * @param value The timestamp.
         */
        public void setTimestamp(Integer value)
        {
            setProperty("Timestamp", value);
        }

        /**
         * Gets a value indicating whether this instance is in the agenda.
         * @return <b>true</b> if this instance is in the agenda; otherwise, <b>false</b>.
         */
        public boolean getIsInAgenda()
        {
            // Returns a primitive boolean, so an unset flag cannot be told apart from false here.
            return getPropertyBoolean("IsInAgenda");
        }

        /**
         * Sets a value indicating whether this instance is in the agenda.
         * @param value The value indicating whether this instance is in the agenda; otherwise not.
         */
        public void setIsInAgenda(boolean value)
        {
            setProperty("IsInAgenda", value);
        }
    }
}
