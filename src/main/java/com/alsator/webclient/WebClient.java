/*
 * Runs one HTTP request on a background thread and reports its start, progress and result to a
 * listener. Callers set the URL, mode, timeout, headers, form fields and an optional file before
 * starting the task, because doInBackground reads those fields directly. The background step opens
 * the connection and writes a multipart or url-encoded body when there are fields or an upload. It
 * then reads a 200 response into the file or into a string. Progress percentages pass through
 * publishProgress to the listener, and onPostExecute hands over the final string, which is null
 * for a file download, a non-200 status or any exception.
 */
package com.alsator.webclient;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * The task takes no input, reports progress as an Integer percentage and produces a String result.
 */
public class WebClient extends AsyncTask<Void, Integer, String>
{
	public enum Modes
	{
		Download,
		Upload,
	}
	
	public enum PostMethods
	{
		MultipartFormData,
		ApplicationXWWWFormUrlencoded,
	}
	
	public enum RequestMethods
	{
		Auto,
		POST,
		GET,
		PUT,
		DELETE,
	}

	private IWebClientListener _listener;
    private String _url;
    private Modes _mode;

    private int _timeout;
    private Object _tag;
    private int _responseCode;

	private final String lineEnd = "\r\n";
	private final String twoHyphens = "--";
	/**
	 * Every part delimiter, the closing delimiter and the multipart Content-Type header use this
	 * fixed boundary.
	 */
	private final String boundary =  "*****";
	/**
	 * Upload reads are capped at 1 MiB, and a smaller file gets a buffer only as large as its
	 * available size.
	 */
	private final int _maxBufferSize = 1024 * 1024;

	private File _file;
	/**
	 * Fields are written in HashMap iteration order, not insertion order, and a repeated key
	 * replaces the earlier value.
	 */
	private HashMap<String, String> _postData = new HashMap<String, String>();
	private PostMethods _postMethod;
	private RequestMethods _requestMethod;
	private HashMap<String, String> _headers = new HashMap<String, String>();

	public File getFile()
	{
		return _file;
	}
	
	public void setFile(File value)
	{
		_file = value;
	}
	
	public Object getTag()
	{
		return _tag;
	}
	
	public void setTag(Object value)
	{
		_tag = value;
	}
	
	public int getTimeout()
	{
		return _timeout;
	}
	
	public void setTimeout(int value)
	{
		_timeout = value;
	}
    
    /**
     * The defaults are multipart form data, a method chosen from whether fields exist, and a
     * 10-second timeout used for both connecting and reading.
     */
    public WebClient(String url, Modes mode, IWebClientListener listener)
    {
    	super();
    	
    	_url = url;
    	_mode = mode;
    	_postMethod = PostMethods.MultipartFormData;
		_requestMethod = RequestMethods.Auto;
    	_listener = listener;
    	_timeout = 10000;
    }
    
    public PostMethods getPostMethod()
    {
    	return _postMethod;
    }
    
    public void setPostMethod(PostMethods value)
    {
    	_postMethod = value;
    }
    
    public void setRequestMethod(RequestMethods value)
    {
    	_requestMethod = value;
    }
    
    public void addPostData(String key, String value)
    {
    	_postData.put(key, value);
    }

    public void addHeader(String key, String value)
    {
    	_headers.put(key, value);
    }
    
    public int getResponseCode()
    {
    	return _responseCode;
    }
    
    protected String doInBackground (Void... params)
    {
    	try
    	{
    		String result = null;

			URL url = new URL(_url);
			
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setUseCaches(false);
			// Redirects are not followed, so a 3xx status ends the request with a null result,
			// because only 200 is read.
			urlConnection.setInstanceFollowRedirects(false);
			urlConnection.setDoInput(true);
			urlConnection.setReadTimeout(_timeout);
			urlConnection.setConnectTimeout(_timeout);
			
			urlConnection.setRequestMethod(getRequestMethod());
			
			for (String key : _headers.keySet())
			{
				String headerValue = _headers.get(key);
				urlConnection.setRequestProperty(key, headerValue);
			}
			
			// A body is written when there are fields or in upload mode; otherwise the request is
			// sent with no body.
			if (_postData.size() > 0 || _mode == Modes.Upload)
			{
				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty("Connection", "Keep-Alive");
				
				// A Content-Type given through addHeader is kept, and the default is set only when
				// none was given.
				String contentType = urlConnection.getRequestProperty("Content-Type");
				if (contentType == null)
				{
					// Upload mode forces multipart even if url-encoded was chosen, because the
					// file must travel as its own part.
					if (!(_postMethod == PostMethods.MultipartFormData || _mode == Modes.Upload))
					{
						contentType = "application/x-www-form-urlencoded;";
						urlConnection.setRequestProperty("Content-Type", contentType);
					}
					else
					{
						contentType = "multipart/form-data;boundary=" + boundary;
						urlConnection.setRequestProperty("Content-Type", contentType);
					}
				}

				DataOutputStream request = new DataOutputStream(urlConnection.getOutputStream());
				
				if (_postData.size() > 0)
				{
					int count = 0;
					for (String param : _postData.keySet())
					{
						// For example, key "a" with value "b" becomes --*****, CRLF,
						// Content-Disposition: form-data; name="a", a blank line, then b and CRLF.
						if (_postMethod == PostMethods.MultipartFormData || _mode == Modes.Upload)
						{
							request.writeBytes(twoHyphens + boundary + lineEnd);
							request.writeBytes("Content-Disposition: form-data; name=\"");
				    		request.write(param.getBytes("UTF-8"));
				    		request.writeBytes("\"");
				    		request.writeBytes(lineEnd);
				    		request.writeBytes(lineEnd);
							
				    		String paramValue = _postData.get(param);
				    		request.write(paramValue.getBytes("UTF-8"));
				    		
				    		request.writeBytes(lineEnd);
						}
						else
						{
							// Url-encoded fields are joined by '&', so {a:"1 2", b:"x"} gives
							// a=1+2&b=x in map order.
							if (count > 0)
								request.writeBytes("&");
							// An empty key writes its value raw with no encoding, which lets a
							// caller supply a prebuilt body.
							if (!param.equals(""))
							{
								String paramValue = _postData.get(param);
								request.writeBytes(URLEncoder.encode(param, "UTF-8"));
								request.writeBytes("=");
								request.writeBytes(URLEncoder.encode(paramValue, "UTF-8"));
							}
							else 
							{
								String paramValue = _postData.get(param);
								// writeBytes keeps only the low byte of each char of the raw
								// value.
								request.writeBytes(paramValue);
							}
						}
						
						count++;
					}
				}
				
				if (_mode == Modes.Upload)
				{
					request.writeBytes(twoHyphens + boundary + lineEnd);
					request.writeBytes("Content-Disposition: form-data; name=\"");
					request.writeBytes("uploadedfile");
					request.writeBytes("\";");
					request.writeBytes("filename=\"" + _file.getName() + "\"");
					request.writeBytes(lineEnd);
					request.writeBytes(lineEnd);
					
					FileInputStream fileInputStream = new FileInputStream(_file);
					// Each pass sizes the next read from available(), capped at 1 MiB, and the
					// loop ends when a read returns 0 or -1.
					int bytesAvailable = fileInputStream.available();
					
					int bufferSize = Math.min(bytesAvailable, _maxBufferSize);
					byte[] buffer = new byte[ bufferSize];
					
					int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					
					while (bytesRead > 0)
					{
						request.write(buffer, 0, bufferSize);
						bytesAvailable = fileInputStream.available();
						bufferSize = Math.min(bytesAvailable, _maxBufferSize);
						
						bytesRead = fileInputStream.read(buffer, 0, bufferSize);   
					}
					
					fileInputStream.close();
					request.writeBytes(lineEnd);
				}

				// The closing delimiter --*****-- followed by CRLF ends every multipart body.
				if (_postMethod == PostMethods.MultipartFormData || _mode == Modes.Upload)
				{
					request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
				}
			}
			else
				urlConnection.connect();

			// The status is stored so the listener can read getResponseCode when the result is
			// null.
			_responseCode = urlConnection.getResponseCode();
			if (_responseCode != HttpURLConnection.HTTP_OK)
			{
				return result;
			}
			
			// this will be useful to display download percentage
			// might be -1: server did not report the length
			int fileLength = urlConnection.getContentLength();
			
			// download the file
	        InputStream input = urlConnection.getInputStream();
	        input = new BufferedInputStream(input);
	        
	        OutputStream output;
	        // Only a download with a file writes to disk; any other response is collected in
	        // memory and later turned into a string using the platform default charset.
	        if (_file != null && _mode == Modes.Download)
	        	output = new FileOutputStream(_file);
	        else
	        	output = new ByteArrayOutputStream();
	        
	        byte data[] = new byte[1024];
	        long total = 0;
	        int count;
	        while ((count = input.read(data)) != -1)
	        {
	            // For example, a 2048-byte body reports 50 after 1024 bytes; nothing is published
	            // when the length is -1 or 0.
	            total += count;
	            // publishing the progress....
	            // After this onProgressUpdate will be called
	            if (fileLength > 0)
	            	publishProgress((int)(total * 100 / fileLength));
	
	            // writing data to the output
	            output.write(data, 0, count);
	        }
	
	        // flushing output
	        output.flush();
	
	        // if we just downloading the file then return nothing
	        if (_file != null && _mode != Modes.Upload)
	        	result = null;
	        else // if we were reading the data then return it
	            result = ((ByteArrayOutputStream)output).toString();
	        
	        // closing streams
	        output.close();
	        input.close();
	        
	        return result;
	    } 
	    catch(Exception e)
	    {
			// Every failure is logged at debug level and gives null, and _responseCode keeps its
			// earlier value (0 for a new task) if no status was read.
			Log.d("WebClient", (e.getMessage() != null ? e.getMessage():"unknown error"));
	        return null;
	    }
    }

	/**
	 * Auto becomes GET when there are no fields and POST when there are any; the other values map
	 * to their own names, with GET as the fallback.
	 */
	private String getRequestMethod()
	{
		RequestMethods requestMethod = _requestMethod;

		if (_requestMethod == RequestMethods.Auto)
		{
			if (_postData.size() == 0)
				requestMethod = RequestMethods.GET;
			else
				requestMethod = RequestMethods.POST;
		}
		
		if (requestMethod == RequestMethods.POST)
			return "POST";
		if (requestMethod == RequestMethods.PUT)
			return "PUT";
		if (requestMethod == RequestMethods.DELETE)
			return "DELETE";
		return "GET";
	}
    
    @Override
    protected void onPreExecute()
    {
    	super.onPreExecute();
    	
        // Runs on the UI thread before the background work, and because the listener is called
        // unconditionally it must not be null.
        _listener.onWebClientStarted(this);
    }

	@Override
    protected void onProgressUpdate(Integer... progress)
    {
        super.onProgressUpdate(progress);

        // Only the first value is forwarded, because each publishProgress call passes a single
        // percentage.
        _listener.onWebClientProgressChanged(this, progress[0]);
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);

        _listener.onWebClientCompleted(this, result);
    }
}
