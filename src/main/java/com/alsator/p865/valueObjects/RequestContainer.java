package com.alsator.p865.valueObjects;

/**
 * Class containing a request for a container.
 */
public class RequestContainer extends RequestBase
{
    /**
     * Gets the container's identifier.
     * @return The identifier of the container.
     */
    public String getIdentifier()
    {
        // Key "Identifier" names the container the request targets.
        return getPropertyString("Identifier");
    }

    /**
     * Sets the container's identifier.
     * @param value The identifier of the container.
     */
    public void setIdentifier(String value)
    {
        setProperty("Identifier", value);
    }
}
