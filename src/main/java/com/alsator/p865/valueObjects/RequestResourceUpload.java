package com.alsator.p865.valueObjects;

/**
 * Class containing the request to upload the file at the upload path; the server answers with an
 * FTResponseResource describing the stored file.
 */
public class RequestResourceUpload extends RequestBaseFile
{
}
