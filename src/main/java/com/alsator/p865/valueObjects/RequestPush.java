package com.alsator.p865.valueObjects;

/**
 * Class containing the request for the push token.
 */
public class RequestPush extends RequestBase
{
    /**
     * Gets the push token.
     * @return The push token.
     */
    public String getToken()
    {
        // The push token is sent as a plain string under "Token".
        return getPropertyString("Token");
    }

    /**
     * Sets the push token.
     * @param value The push token.
     */
    public void setToken(String value)
    {
        setPropertyString("Token", value);
    }
}
