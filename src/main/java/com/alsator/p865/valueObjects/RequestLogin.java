package com.alsator.p865.valueObjects;

/**
 * Class containing the request to login to the server.
 */
public class RequestLogin extends RequestUserUpdate
{
    /**
     * Gets the identifier.
     * @return The identifier.
     */
    public String getIdentifier()
    {
        // Inherits every field of RequestUserUpdate; Identifier and Password are added on top of
        // them.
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
     * Gets the password.
     * @return The password.
     */
    public String getPassword()
    {
        return getPropertyString("Password");
    }

    /**
     * Sets the password.
     * @param value The password.
     */
    public void setPassword(String value)
    {
        setPropertyString("Password", value);
    }
}
