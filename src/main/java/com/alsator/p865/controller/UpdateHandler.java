/*
 * Drives a content update: when the user becomes authenticated or the app resumes, it queues a
 * project package request, compares the returned timestamp with the stored one, downloads and
 * unpacks the package archive when they differ, and then queues one request per missing resource.
 * Every response comes back through the completed-requests collection, which
 * observableCollectionDidAddObject sorts by request type. The _isUpdateInProgress flag is shared
 * by all these steps and blocks a new update until the chain ends. The project timestamp is
 * written only after the archive has been unpacked.
 */
package com.alsator.p865.controller;

import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.RequestProjectPackage;
import com.alsator.p865.valueObjects.RequestResource;

import content.ContentResource;

import java.beans.PropertyChangeEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class UpdateHandler extends BaseHandler
{
	
	/**
	 * True from the moment the package request is queued until the chain ends through a failed
	 * response, a failed unpack or an empty missing-resources set; while it is true,
	 * downloadContent queues nothing, so resume and login events cannot start a second update.
	 */
	private boolean _isUpdateInProgress;


	public UpdateHandler()
	{
		// These registrations route isAuthenticated changes into propertyChange and each newly
		// completed request into observableCollectionDidAddObject.
		_model.getUser().addPropertyChangeListener(this);
		
		// listen to completed requests
		_model.getCompletedRequests().addListener(this);
	}
	
	@Override public void dispose()
	{
		// remove observers
		_model.getUser().removePropertyChangeListener(this);
		
		// Both registrations made in the constructor are undone before the base class is disposed,
		// so a disposed handler no longer reacts to login or completed requests.
		_model.getCompletedRequests().removeListener(this);	
		
		super.dispose();
	}
	
	private void downloadContent()
	{
		// Runs only for an authenticated user with no update running; the first request is a
		// metadata request, not a file request, whose response carries the server's package
		// timestamp.
		if (_model.getUser().getIsAuthenticated() && _isUpdateInProgress == false)
		{
			_isUpdateInProgress = true;
					
			_model.getRequests().add(new RequestProjectPackage());
		}
	}
	
	private void downloadMissingResources()
	{
		if (_isUpdateInProgress == true)
		{
			// An empty set ends the update at once, because the loop below then queues nothing and
			// no completion would ever clear the flag.
			if (_model.getProject().getMissingResources().size() == 0)
			{
				_isUpdateInProgress = false;
			}
				
			for (Object object : _model.getProject().getMissingResources())
			{
				ContentResource resource = (ContentResource)object;
				
				RequestResource request = new RequestResource();
				request.setContext(resource);
				// The file name is hash plus extension, e.g. hash "ab12" and extension "png" give
				// "ab12.png", while the target path comes from the resource's value.
				request.setHashWithExtension(resource.getHash() + "." + resource.getExtension());
				request.setDownloadPath(new File(resource.getValue()));
					
				// add listener
				request.addPropertyChangeListener(this);
					
				// add resource request to queue
				_model.getRequests().add(request);
			}
		}
	}
	
	@Override public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object)
	{
		// completed requests finished
		if (collection == _model.getCompletedRequests())
		{
			if (object instanceof RequestProjectPackage)
			{
				// Removing the request from the completed collection means it is handled only
				// once.
				collection.remove(object);
				
				RequestProjectPackage request = (RequestProjectPackage)object;
				request.removePropertyChangeListener(this);
				
				// is project request
				if (!request.getIsFileRequest())
				{
					// response arrived
					if (request.getResponse() instanceof RequestProjectPackage.ResponseProjectPackage)
					{
						RequestProjectPackage.ResponseProjectPackage response = (RequestProjectPackage.ResponseProjectPackage)request.getResponse();
						
						// timestamp differs
						if (_model.getProject().getTimestamp() .intValue() != response.getTimestamp())
						{
							// no project or other version stored locally, redownload
							RequestProjectPackage requestProject = new RequestProjectPackage();
							requestProject.setDownloadPath(_model.getProject().getFilePathPackage());
							requestProject.setIsFileRequest(true);
							// The new timestamp travels with the request and reaches the project
							// only after a successful download and unpack, so an aborted download
							// leaves the old value.
							requestProject.setPropertyInt("timestamp", response.getTimestamp());
							requestProject.addPropertyChangeListener("progress", this);
							_model.getRequests().add(requestProject);
						}
						
						// timestamp is the same
						else
						{
							downloadMissingResources();
						}
					}

					else
					{
						// A response of any other type ends the update without a retry.
						_isUpdateInProgress = false;
					}
				}
				
				// is file request
				else
				{
					// ok
					if (request.getResponse() != null && request.getResponse().getStatusCode().intValue() == 0)
					{
						// The archive is unpacked only if the download left a file at the package
						// path. A failed unpack keeps the old timestamp, so the package is
						// downloaded again on the next update.
						if (_model.getProject().getFilePathPackage().exists())
						{
							if (!unpackZip(_model.getProject().getFilePathPackage()))
							{
								_isUpdateInProgress = false;
								return;
							}
						}
							
						// store timestamp
						_model.getProject().setTimestamp(request.getPropertyInt("timestamp"));
							
						// download missing files
						downloadMissingResources();
					}

					else
					{
						// A null response or any status code other than 0 ends the update.
						_isUpdateInProgress = false;
					}
				}
			}

			else if (object instanceof RequestResource)
			{
				RequestResource request = (RequestResource)object;
				
				// Only resource requests queued by this handler carry it as a listener; any other
				// resource request is left in the collection for whoever queued it.
				if (request.isListener(this))
				{
					collection.remove(object);
					request.removePropertyChangeListener(this);

					// remove path from project missing resources
					_model.getProject().getMissingResources().remove(request.getContext());

					// The update ends once the last missing resource has completed.
					if (_model.getProject().getMissingResources().size() == 0)
					{
						_isUpdateInProgress = false;
					}
				}
			}
		}
	}
	
	/**
	 * Extracts each entry into the archive's own parent directory and returns true only if the
	 * whole archive was read without an IOException.
	 */
	private boolean unpackZip(File file)
	{
		boolean result = false;

		File directory = file.getParentFile();
		
		InputStream is;
		ZipInputStream zis = null;
		FileOutputStream fout = null;

		try
		{
			String filename;
			is = new FileInputStream(file);
			zis = new ZipInputStream(new BufferedInputStream(is));
			
			ZipEntry ze;

			byte[] buffer = new byte[1024];
			int count;

			while ((ze = zis.getNextEntry()) != null)
			{
				filename = ze.getName();

				// Need to create directories if not exists, or
				// it will generate an Exception...
				File target = resolveZipEntry(directory, filename);

				// An entry whose resolved path lies outside the target directory is skipped rather
				// than written.
				if (target == null)
				{
					zis.closeEntry();
					continue;
				}

				if (ze.isDirectory())
				{
					target.mkdirs();
					continue;
				}

				// Parent directories are created here because an archive need not contain explicit
				// directory entries.
				target.getParentFile().mkdirs();
				fout = new FileOutputStream(target);

				while ((count = zis.read(buffer)) != -1)
				{
					fout.write(buffer, 0, count);
				}

				fout.close();
				zis.closeEntry();
			}

			zis.close();

			result = true;
			
		}
		
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// On success both streams are already closed; after an exception these close whatever
			// was still open.
			IOUtils.closeQuietly(fout);
			IOUtils.closeQuietly(zis);
		}
		
		return result;
	}
	
	/**
	 * Returns the entry's file under directory, or null when its canonical path is neither the
	 * base itself nor below it; e.g. base /data/pkg with entry "../x" resolves to /data/x, which
	 * lacks the /data/pkg/ prefix.
	 */
	private File resolveZipEntry(File directory, String filename) throws IOException
	{
		File base = (directory != null ? directory : new File("")).getCanonicalFile();
		File target = new File(directory, filename);
		String targetPath = target.getCanonicalPath();
		String basePath = base.getPath();
		// The trailing separator stops a sibling such as /data/pkg2 from matching the base
		// /data/pkg.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix))
		{
			return null;
		}

		return target;
	}
	
	@Override public void applicationDidResume()
	{
		super.applicationDidResume();
		
		// Each resume checks for an update; the in-progress flag keeps this from overlapping a
		// running one.
		downloadContent();
	}
	
	@Override public void propertyChange(PropertyChangeEvent event)
	{
		super.propertyChange(event);
		
		// listen to model
		if (_model != null)
		{
			if (event.getSource() == _model.getUser())
			{
				// Any change of isAuthenticated calls downloadContent, which itself does nothing
				// unless the user is now authenticated.
				if (event.getPropertyName().equals("isAuthenticated"))
				{
					downloadContent();
				}
			}
		}
	}
	
}
