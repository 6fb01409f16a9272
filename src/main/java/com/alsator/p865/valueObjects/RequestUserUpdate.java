package com.alsator.p865.valueObjects;

/**
 * Class containing the request to update the user on the server; answered with the stored user.
 */
public class RequestUserUpdate extends RequestBase
{
    /**
     * Gets the user.
     * @return The user if there is one.
     */
    public RequestUser.ResponseUser getUser()
    {
        // Unchecked cast; the user travels as a nested ResponseUser message.
        return (RequestUser.ResponseUser)getProperty("User");
    }

    /**
     * Sets the user.
     * @param value The user with the values to update.
     */
    public void setUser(RequestUser.ResponseUser value)
    {
        // Stored under the same "User" key that getUser reads, so the two keys must stay in step.
        setProperty("User", value);
    }
}
