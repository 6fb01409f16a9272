package com.alsator.p865.valueObjects;

import java.io.File;

/**
 * Class containing the base file information for all file requests.
 */
public abstract class RequestBaseFile extends RequestBase {
    /**
     * The property for tracking upload or download progress.
     */
    public final static String ProgressProperty = "progress";
    /** The progress. */
    private float _progress;
    /** The download path. */
    private File _downloadPath;
    /** The path to upload. */
    private File _uploadPath;

    /**
     * Initializes a new instance of the RequestBaseFile class.
     */
    public RequestBaseFile()
    {
    }

    /**
     * Gets the progress.
     */
    public float getProgress()
    {
        return _progress;
    }

    /**
     * Sets the progress.
     */
    public void setProgress(float value)
    {
        // Listeners are notified only on a real change, so setting the same value twice sends no
        // event under ProgressProperty.
        if (value != _progress)
        {
            float oldValue = _progress;
            _progress = value;
            // The old value is passed first and the new one second, so listeners can see the
            // delta, for example 0.25 then 0.5.
            notify(RequestBaseFile.ProgressProperty, oldValue, _progress);
        }
    }

    /**
     * Gets the download path.
     */
    public File getDownloadPath()
    {
        return _downloadPath;
    }

    /**
     * Sets the download path.
     */
    public void setDownloadPath(File value)
    {
        // Held in a plain field rather than a property, so unlike progress, changes here raise no
        // notification.
        _downloadPath = value;
    }

    /**
     * Gets the upload path.
     */
    public File getUploadPath()
    {
        return _uploadPath;
    }

    /**
     * Sets the upload path.
     */
    public void setUploadPath(File value)
    {
        _uploadPath = value;
    }
}
