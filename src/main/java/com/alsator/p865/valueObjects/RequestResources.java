package com.alsator.p865.valueObjects;

import java.util.ArrayList;

/**
 * Class containing the request to the server for resources with a list of filenames.
 */
public class RequestResources extends RequestBaseFile
{
    /**
     * Gets the files.
     * @return An array list with files.
     */
    public ArrayList<String> getFiles()
    {
        // Unchecked cast; the list holds filenames.
        return (ArrayList<String>)getProperty("Files");
    }

    /**
     * Sets the files.
     * @param value The value containing files.
     */
    public void setFiles(ArrayList<String> value)
    {
        setProperty("Files", value);
    }
}
