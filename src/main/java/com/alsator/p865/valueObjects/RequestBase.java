package com.alsator.p865.valueObjects;

import jalredor.FTRequest;

/**
 * Class containing the base for a request.
 */
public class RequestBase extends FTRequest
{
    /**
     * The device type value for Android.
     */
    public static final int DeviceTypeAndroid = 2;

    /**
     * Gets the user identifier.
     * @return The user identifier if there is one.
     */
    public Integer getUserId()
    {
        // A null result means no user identifier has been set.
        return getPropertyInteger("UserId");
    }

    /**
     * Sets the user identifier.
     * @param userId The user identifier.
     */
    public void setUserId(Integer userId)
    {
        // Stored through the int setter under the same "UserId" key the getter reads, so the two
        // must keep the same spelling.
        setPropertyInt("UserId", userId);
    }

    /**
     * Gets the project identifier.
     * @return The project identifier if there is one.
     */
    public Integer getProjectId()
    {
        return getPropertyInteger("ProjectId");
    }

    /**
     * Sets the project ID.
     * @param projectId The project identifier.
     */
    public void setProjectId(Integer projectId)
    {
        setPropertyInt("ProjectId", projectId);
    }

    /**
     * Gets the language code.
     * @return The language code if there is one.
     */
    public String getLanguageCode()
    {
        // The key "LanguageCode" has to match the getter and setter exactly; a mismatch reads back
        // null.
        return getPropertyString("LanguageCode");
    }

    /**
     * Sets the language code.
     * @param languageCode A string containing the language code.
     */
    public void setLanguageCode(String languageCode)
    {
        setProperty("LanguageCode", languageCode);
    }

    /**
     * Gets the device's type.
     * @return The device's type if it exists.
     */
    public Integer getDeviceType()
    {
        return getPropertyInteger("DeviceType");
    }

    /**
     * Sets the device type.
     * @param deviceType The device type.
     */
    public void setDeviceType(Integer deviceType)
    {
        // Uses the untyped setter, while the getter reads through getPropertyInteger; compare with
        // DeviceTypeAndroid, which is 2.
        setProperty("DeviceType", deviceType);
    }

    /**
     * Gets the application build.
     * @return A string containing the application build.
     */
    public String getApplicationBuild()
    {
        return getPropertyString("ApplicationBuild");
    }

    /**
     * Sets the application build.
     * @param applicationBuild The application build.
     */
    public void setApplicationBuild(String applicationBuild)
    {
        setPropertyString("ApplicationBuild", applicationBuild);
    }
}
