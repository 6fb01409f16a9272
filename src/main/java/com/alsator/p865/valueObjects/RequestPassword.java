package com.alsator.p865.valueObjects;

/**
 * Class containing the request for the password.
 */
public class RequestPassword extends RequestBase
{
    /**
     * Gets the mail address of the user.
     * @return The mail address if there is one.
     */
    public String getMail()
    {
        return getPropertyString("Mail");
    }

    /**
     * Sets the user's e-mail address.
     * @param value The e-mail address.
     */
    public void setMail(String value)
    {
        // Stored under "Mail" through the untyped setter and read back as a string.
        setProperty("Mail", value);
    }
}
