/*
 * Turns the model's queue of pending requests into HTTP posts one at a time and moves each
 * finished request, with its parsed response, into the model's completed collection. Adding to the
 * queue starts a 100 ms timer that calls sendNextRequest; that method takes the first queued
 * request, can merge queued resource downloads into one archive request, fills in shared request
 * data, serializes it and starts a WebClient. The WebClient callbacks lead to requestDidComplete,
 * which clears the running flag and starts the next request. The same message converter is reused
 * for every request, with its data source reset before each serialization.
 */
package com.alsator.p865.controller;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.alsator.p865.MainActivity;
import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.RequestBase;
import com.alsator.p865.valueObjects.RequestBaseFile;
import com.alsator.p865.valueObjects.RequestChatbot;
import com.alsator.p865.valueObjects.RequestChatbotUpdate;
import com.alsator.p865.valueObjects.RequestEvent;
import com.alsator.p865.valueObjects.RequestEvents;
import com.alsator.p865.valueObjects.RequestGames;
import com.alsator.p865.valueObjects.RequestLike;
import com.alsator.p865.valueObjects.RequestLikes;
import com.alsator.p865.valueObjects.RequestList;
import com.alsator.p865.valueObjects.RequestMessage;
import com.alsator.p865.valueObjects.RequestMessages;
import com.alsator.p865.valueObjects.RequestProjectPackage;
import com.alsator.p865.valueObjects.RequestResource;
import com.alsator.p865.valueObjects.RequestResources;
import com.alsator.p865.valueObjects.RequestShares;
import com.alsator.p865.valueObjects.RequestUser;
import com.alsator.p865.valueObjects.RequestUsers;
import com.alsator.webclient.IWebClientListener;
import com.alsator.webclient.WebClient;

import jalredor.FTMessage;
import jalredor.FTMessageConverter;
import jalredor.FTMessageConverterDataSource;
import jalredor.FTRequest;
import jalredor.FTResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Acts as the listener for both model collections and for every WebClient it creates, and as the
 * default factory that the converter uses to build response objects from class identifiers.
 */
public class WebHandler extends BaseHandler implements IWebClientListener, FTMessageConverterDataSource {
	
	// Data
	private static final String DownloadFilePathExtension = "download";
	
	// Data
    private Handler _timerRequest;
    /**
     * True from the moment a WebClient is started until requestDidComplete runs, so only one
     * request is in flight at a time.
     */
    private boolean _isRequestRunning;
    /**
     * Shared by request serialization and response parsing; it is given the interface AES key once
     * in the constructor.
     */
    private FTMessageConverter _messageConverter = new FTMessageConverter();

	///////////////////////////////////////////////////
	// region Initialization 
	///////////////////////////////////////////////////
    
    public WebHandler() {
        super();
        
        // Initialization
        _messageConverter.setEncryptionKey(Globals.interfaceAESKey());
        // Queue additions trigger the delayed send, and completed additions let grouped archive
        // requests be removed again.
        _model.getRequests().addListener(this);
        _model.getCompletedRequests().addListener(this);
        // Picks up any requests that were already queued before this handler started listening.
        this.sendNextRequest();
    }
    
    @Override
	public void dispose() {
		// Both listeners are removed before the base dispose so no collection event reaches a
		// handler that has been torn down.
		_model.getRequests().removeListener(this);
		_model.getCompletedRequests().removeListener(this);
		super.dispose();
	}
    
    // endregion
 		
	///////////////////////////////////////////////////
	// region Methods
	///////////////////////////////////////////////////
    
    private void sendNextRequest() {
    	// Does nothing while a request is running; requestDidComplete calls this again once the
    	// flag is cleared.
    	if (!_isRequestRunning && _model.getRequests().size() != 0) {
    		// Download-Requests to one request
    		FTRequest request = null;
    		// A pending debounce timer is cancelled because this call already does the work that
    		// the timer would trigger.
    		if (_timerRequest != null) {
    			_timerRequest.removeCallbacksAndMessages(null);
    			_timerRequest = null;
    		}
    		// Set before the WebClient exists so that a re-entrant call from a collection event
    		// cannot start a second request.
    		_isRequestRunning = true;
        	
    		// Set Request
        	request = (FTRequest)_model.getRequests().get(0);
        	
        	// Group download resource request (and return the first object read in a set new single request)
        	if (request instanceof RequestResource) {
        		ArrayList<String> files = null;
        		// Collects the hashes of later queued resource requests into a single list,
        		// starting with the first request's hash and skipping duplicates, so that several
        		// queued images can travel in one archive download.
        		for(int index=1;index<_model.getRequests().size()-1;index++) {
                	FTRequest requestLoop = (FTRequest)_model.getRequests().get(index);
                	if (requestLoop instanceof RequestResource) {
                		if (files==null) {
                			files = new ArrayList<String>();
                			files.add(((RequestResource)request).getHashWithExtension());
                		}
                		String fileHash = ((RequestResource)requestLoop).getHashWithExtension();
                		if (!files.contains(fileHash)) {
                			files.add(fileHash);
                		}
                	}
        		}
        		// The grouped request is never added to the queue; the original first
        		// RequestResource stays queued and is completed in requestDidComplete when its
        		// hash is matched.
        		if (files!=null && files.size()>0) {
        			RequestResources newRequest = new RequestResources();
        			// The archive is downloaded to a new GUID-named file in the cache directory,
        			// which requestDidComplete unzips and then deletes.
        			newRequest.setDownloadPath(new File(Globals.directoryCache(), this.createGUID()));
        			newRequest.setFiles(files);
        			request = newRequest;
        		}
        	}
        	
        	// Add base request data 
        	if (request instanceof RequestBase) {
        		RequestBase requestBase = (RequestBase)request;
        		requestBase.setLanguageCode(Locale.getDefault().getLanguage());
        		requestBase.setDeviceType(RequestBase.DeviceTypeAndroid);
        		try {
					// If the package lookup fails, the build is left unset and the request is
					// still sent.
					requestBase.setApplicationBuild(this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0).versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
        		// The logged-in user id is filled in only when the request has none (null or 0)
        		// and the model holds a positive id.
        		if ((requestBase.getUserId()==null || requestBase.getUserId()==0) && _model.getUser().getUserId()>0) {
        			requestBase.setUserId(_model.getUser().getUserId());
        		}
        		if ((requestBase.getProjectId()==null || requestBase.getProjectId()==0) && _model.getProject().getProjectId()!=null) {
        			requestBase.setProjectId(_model.getProject().getProjectId());
        		}
        	}
        	// Resource requests carry the screen size in pixels.
        	if (request instanceof RequestResource) {
        		RequestResource requestResource = (RequestResource)request;
        		DisplayMetrics displayMetrics = MainActivity.getSharedActivity().getResources().getDisplayMetrics();
        		requestResource.setScreenWidth(displayMetrics.widthPixels);
        		requestResource.setScreenHeight(displayMetrics.heightPixels);
        	}
        	
    		// Set default data source for message converter
        	if (request.getMessageConverterDataSource()==null) {
        		// Requests that bring their own data source keep it, and all others use this
        		// handler's createMessageForClassIdentifier for parsing.
        		request.setMessageConverterDataSource(this);
        	}
    		
        	// Configure message converter and serialize the request
        	_messageConverter.setDataSource(request.getMessageConverterDataSource());
        	String message = _messageConverter.convertMessageToString(request);
        	
        	// Upload, Download
        	WebClient webClient;
        	// Upload mode is used only when an upload path is set, and every other request,
        	// including plain non-file ones, uses download mode.
        	if (request instanceof RequestBaseFile && ((RequestBaseFile)request).getUploadPath()!=null) {
        		webClient = new WebClient(Globals.interfaceURL(), WebClient.Modes.Upload, this);
        	} else {
        		webClient = new WebClient(Globals.interfaceURL(), WebClient.Modes.Download, this);
        	}
        	if (request instanceof RequestBaseFile) {
	        	if (((RequestBaseFile)request).getDownloadPath()!=null) {  
	        		// The download goes to a temporary sibling file; for a download path of
	        		// /cache/abc the WebClient writes /cache/abc.download, which
	        		// onWebClientCompleted renames when the request succeeds.
	        		webClient.setFile(new File(((RequestBaseFile)request).getDownloadPath().getAbsolutePath()+"."+DownloadFilePathExtension));
	        	} else {
	        		webClient.setFile(((RequestBaseFile)request).getUploadPath());
	        	}
        	}
        	webClient.addPostData("Request", message);
        	// The tag is how the WebClient callbacks find their request again.
        	webClient.setTag(request);
        	webClient.execute();
    	}
    }

    /**
     * Stores the response, moves the request from the queue to the completed list and starts the
     * next send. A null response means the request failed.
     */
    private void requestDidComplete(FTRequest request, FTResponse response) {
    	if (_model!=null) {
    		// Reassign downloaded responses to new query while completing the query
	    	if (request instanceof RequestResources) {
	    		// For a grouped archive request, the archive is extracted into the files directory
	    		// only when the status code is 0 and the file exists.
	    		_model.getRequests().remove(request);
	    		RequestResources requestResources = (RequestResources)request;
	    		if (response!=null && response.getStatusCode()==0 && requestResources.getDownloadPath().exists()) {
	    			this.zipUncompress(requestResources.getDownloadPath(), Globals.directoryFiles());
	    			requestResources.getDownloadPath().delete();
	    		}
	    		// Each queued RequestResource whose hash was in the archive is completed with
	    		// status 0 if its own download path now exists, or 404 otherwise; index is stepped
	    		// back after each removal so the element that shifts into that slot is not
	    		// skipped.
	    		for(String file : requestResources.getFiles()) {
	                for(int index=0;index<_model.getRequests().size();index++) {
	                	if (_model.getRequests().get(index) instanceof RequestResource) {
	                		RequestResource requestResource = (RequestResource)_model.getRequests().get(index);
	                		if (requestResource.getHashWithExtension().equals(file)) {
	                			requestResource.setResponse(new FTResponse());
	                			requestResource.getResponse().setStatusCode(requestResource.getDownloadPath().exists() ? 0 : 404);
	                			_model.getRequests().remove(requestResource);
	                			_model.getCompletedRequests().add(requestResource);
	                			index--;
	                		}
	                	}
	                }
	    		}
	    	}
	    	
	    	// Completed request
	    	request.setResponse(response);
	    	// _model is checked again because the completed-list events above may have run
	    	// listener code.
	    	if (_model!=null) {
		    	_model.getRequests().remove(request);
		    	_model.getCompletedRequests().add(request);
		    	_isRequestRunning = false;
		    	this.sendNextRequest();
	    	}
    	}
    }
	
	/**
	 * Extracts every zip entry into destination and returns false on any I/O error; files that
	 * were already written stay in place.
	 */
	private boolean zipUncompress(File source, File destination) {
		try (InputStream inputStream = getContext().getContentResolver().openInputStream(Uri.fromFile(source));
			ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream))) {
			final int BUFFER = 1024;
			byte data[] = new byte[BUFFER];
			
			// The trailing separator makes the prefix test reject sibling paths such as /files2
			// when destination is /files.
			String destinationPath = destination.getCanonicalPath() + File.separator;
			ZipEntry zipEntry;
			while ((zipEntry=zipInputStream.getNextEntry())!=null) {
				String entryName = zipEntry.getName();
				// Skip entries that would end up outside the destination directory
				if (!new File(destination, entryName).getCanonicalPath().startsWith(destinationPath)) {
					zipInputStream.closeEntry();
					continue;
				}
				if(zipEntry.isDirectory()){
					new File(destination, entryName).mkdirs();
					continue;
				}
				
				// The last extension is stripped from the entry name, so "abc.png" is written as
				// "abc"; a name whose only dot is at index 0 is kept whole.
				int i = entryName.lastIndexOf(".");
				if (i>0) {
					entryName = entryName.substring(0, i);
				}
				try (FileOutputStream outputStream  = new FileOutputStream(new File(destination, entryName))) {
					int count;
					while((count=zipInputStream.read(data))!=-1){
						outputStream.write(data, 0, count);
					}
				}
				zipInputStream.closeEntry();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
    
    // endregion
    
    ///////////////////////////////////////////////////
  	// region Events M-Models
  	///////////////////////////////////////////////////
    
    @Override
    public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object) {
    	// Each addition to the queue restarts a 100 ms timer, so a burst of additions results in
    	// one send attempt after the burst ends, which gives resource requests a chance to be
    	// grouped.
    	if (collection==_model.getRequests()) {
	        if (_timerRequest != null) {
	            _timerRequest.removeCallbacksAndMessages(null);
	            _timerRequest = null;
	        }
        	_timerRequest = new Handler();
        	_timerRequest.postDelayed(new Runnable() {
    	        public void run() {
    	        	sendNextRequest();
    	        }
    	     }, 100); 
    	} else if (collection==_model.getCompletedRequests()) {
			// Grouped archive requests are internal, so they are removed from the completed list
			// as soon as they are added.
			if (object instanceof RequestResources) {
				collection.remove(object);
			}
		}
	}
    
	// endregion

	///////////////////////////////////////////////////
	// region Events O-WebClient
	///////////////////////////////////////////////////
	
	@Override
	public void onWebClientStarted(WebClient webClient) {
		// Nothing to do here
	}
	
	@Override
	public void onWebClientProgressChanged(WebClient webClient, Integer percent) {
		// Progress is forwarded only to file requests; other request types ignore it.
		FTRequest query = (FTRequest)webClient.getTag();
		if (query instanceof RequestBaseFile) {
			((RequestBaseFile)query).setProgress(percent);
		}
	}

	@Override
	public void onWebClientCompleted(WebClient webClient, String result) {
		FTRequest request = (FTRequest)webClient.getTag();
		// Any HTTP status other than 200 completes the request with a null response.
		if (webClient.getResponseCode()!=200) {
			this.requestDidComplete(request, null);
		} else {
			// Allow multiple requests to be completed from download
			if (request instanceof RequestBaseFile && ((RequestBaseFile)request).getDownloadPath()!=null) {
				RequestBaseFile requestFile = (RequestBaseFile)request;
				
				// Rename (completed) file
				File sourcePath = new File(requestFile.getDownloadPath().getAbsolutePath()+"."+DownloadFilePathExtension);
				if (requestFile.getDownloadPath().exists()) {
					requestFile.getDownloadPath().delete();
				}
				sourcePath.renameTo(requestFile.getDownloadPath());
				
				// All resources completed
				this.requestDidComplete(request, new FTResponse());
			} else {
				FTMessage message = _messageConverter.convertStringToMessage(result);
				// If the parsed message is not an FTResponse, the request completes with null,
				// just as for a failed request.
				this.requestDidComplete(request, message instanceof FTResponse ? (FTResponse)message : null);
			}
		}
	}
	
	// endregion
	
	///////////////////////////////////////////////////
	// region Events O-MessageConverterDataSource
	///////////////////////////////////////////////////
	
	@Override
	public FTMessage createMessageForClassIdentifier(String classIdentifier) {
		// Matches the identifier against the simple names of the known inner response classes;
		// each of those is an inner class, so it is built through a new instance of its outer
		// request class.
		FTMessage result = null;
		if (classIdentifier.equals(RequestUser.ResponseUser.class.getSimpleName())) {
			result = new RequestUser().new ResponseUser();
		} else if (classIdentifier.equals(RequestUser.ResponseMetadata.class.getSimpleName())) {
			result = new RequestUser().new ResponseMetadata();
		} else if (classIdentifier.equals(RequestUser.ResponseProject.class.getSimpleName())) {
			result = new RequestUser().new ResponseProject();
		} else if (classIdentifier.equals(RequestUser.ResponseQuestion.class.getSimpleName())) {
			result = new RequestUser().new ResponseQuestion();
		} else if (classIdentifier.equals(RequestUser.ResponseQuestionAnswer.class.getSimpleName())) {
			result = new RequestUser().new ResponseQuestionAnswer();
		} else if (classIdentifier.equals(RequestProjectPackage.ResponseProjectPackage.class.getSimpleName())) {
			result = new RequestProjectPackage().new ResponseProjectPackage();
		} else if (classIdentifier.equals(RequestLikes.ResponseLikes.class.getSimpleName())) {
			result = new RequestLikes().new ResponseLikes();
		} else if (classIdentifier.equals(RequestShares.ResponseShares.class.getSimpleName())) {
			result = new RequestShares().new ResponseShares();
		} else if (classIdentifier.equals(RequestLike.ResponseLike.class.getSimpleName())) {
			result = new RequestLike().new ResponseLike();
		} else if (classIdentifier.equals(RequestList.ResponseList.class.getSimpleName())) {
			result = new RequestList().new ResponseList();
		} else if (classIdentifier.equals(RequestMessages.ResponseMessages.class.getSimpleName())) {
			result = new RequestMessages().new ResponseMessages();
		} else if (classIdentifier.equals(RequestMessage.ResponseMessage.class.getSimpleName())) {
			result = new RequestMessage().new ResponseMessage();
		} else if (classIdentifier.equals(RequestUsers.ResponseUsers.class.getSimpleName())) {
			result = new RequestUsers().new ResponseUsers();
		} else if (classIdentifier.equals(RequestGames.ResponseGames.class.getSimpleName())) {
			result = new RequestGames().new ResponseGames();
		} else if (classIdentifier.equals(RequestGames.ResponseResult.class.getSimpleName())) {
			result = new RequestGames().new ResponseResult();
		} else if (classIdentifier.equals(RequestEvents.ResponseEvents.class.getSimpleName())) {
			result = new RequestEvents().new ResponseEvents();
		} else if (classIdentifier.equals(RequestEvent.ResponseEvent.class.getSimpleName())) {
			result = new RequestEvent().new ResponseEvent();
		} else if (classIdentifier.equals(RequestChatbot.ResponseChatbot.class.getSimpleName())) {
			result = new RequestChatbot().new ResponseChatbot();
		} else if (classIdentifier.equals(RequestChatbotUpdate.RequestChatbotSession.class.getSimpleName())) {
			result = new RequestChatbotUpdate().new RequestChatbotSession();
		} else if (classIdentifier.equals(RequestChatbotUpdate.RequestChatbotAnswer.class.getSimpleName())) {
			result = new RequestChatbotUpdate().new RequestChatbotAnswer();
		} else {
			try {
				// Any other identifier is taken as a class name in ContainerBase's package and
				// built through its no-argument constructor; a missing class, a failed cast or a
				// failed construction leaves the result null.
				Class<?> objectClass = Class.forName(ContainerBase.class.getPackage().getName() + "." + classIdentifier);
				if (objectClass!=null) {
					result = (FTMessage)objectClass.newInstance();
				}
			} catch (Exception e) {
				// Unknown or unusable class identifier
			}
		}
		return result;
	}
	
	// endregion
}
