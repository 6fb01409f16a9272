package com.alsator.p865.valueObjects;

/**
 * Request for a single file resource, named by its hash plus extension and sized for the screen.
 */
public class RequestResource extends RequestBaseFile
{
    public static final String PropertyHashWithExtension = "HashWithExtension";

    /**
     * Gets the hash with extension.
     * 
     * @return The hash with extension.
     */
    public String getHashWithExtension()
    {
        return getPropertyString(PropertyHashWithExtension);
    }

    /**
     * Sets the hash with extension.
     * 
     * @param value
     *            The hash with extension.
     */
    public void setHashWithExtension(String value)
    {
        setPropertyString(PropertyHashWithExtension, value);
    }

    /**
     * Gets the screen width.
     * 
     * @return The screen width.
     */
    public int getScreenWidth()
    {
        // Screen size goes in as int properties; an unset value cannot be told apart from an
        // explicit number.
        return getPropertyInt("ScreenWidth");
    }

    /**
     * Sets the screen width.
     * 
     * @param value
     *            The screen width.
     */
    public void setScreenWidth(int value)
    {
        setPropertyInt("ScreenWidth", value);
    }

    /**
     * Gets the screen height.
     * 
     * @return The screen height.
     */
    public int getScreenHeight()
    {
        return getPropertyInt("ScreenHeight");
    }

    /**
     * Sets the screen height.
     * 
     * @param value
     *            The screen height.
     */
    public void setScreenHeight(int value)
    {
        setPropertyInt("ScreenHeight", value);
    }
}
