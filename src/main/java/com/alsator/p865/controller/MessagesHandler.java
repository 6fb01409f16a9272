/*
 * Keeps a local store of messages in step with a server and feeds it into screen containers. A
 * repeating timer, the app resuming, push notifications and login changes queue a RequestMessages
 * sync keyed by the last server timestamp; the completed-request listener writes the returned
 * users and messages to the Messages and Timeline tables, then refreshes visible containers and
 * unread badges. Containers pass through loadContainer and unloadContainer, which attach and
 * dispose RelayCommands whose enablement and actions are decided in relayCommandCanExecute and
 * relayCommandExecute. Sending runs an optional resource upload before the RequestMessage, and the
 * shared _syncRunning flag both drives loading indicators and blocks overlapping syncs.
 */
package com.alsator.p865.controller;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.Toast;

import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerChat;
import com.alsator.p865.valueObjects.ContainerComments;
import com.alsator.p865.valueObjects.ContainerDashboard;
import com.alsator.p865.valueObjects.ContainerInbox;
import com.alsator.p865.valueObjects.ContainerLogin;
import com.alsator.p865.valueObjects.ContainerMessage;
import com.alsator.p865.valueObjects.ContainerMessages;
import com.alsator.p865.valueObjects.ContainerNotifications;
import com.alsator.p865.valueObjects.ContainerTimeline;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.valueObjects.ContainerWebsite;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.RequestMessage;
import com.alsator.p865.valueObjects.RequestMessage.ResponseMessage;
import com.alsator.p865.valueObjects.RequestMessages;
import com.alsator.p865.valueObjects.RequestResource;
import com.alsator.p865.valueObjects.RequestResourceUpload;
import com.alsator.p865.valueObjects.RequestUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ibm.anzthink.R;

import content.ContentContainer;

import jalredor.valueObjects.FTResponseResource;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

/**
 * Registers itself on the model user and on the completed-requests collection when constructed, so
 * dispose must run to detach both listeners.
 */
public class MessagesHandler extends ResourceBaseHandler
{
	/**
	 * Wall-clock seconds of the last successful sync response, compared against a 15 or 30 second
	 * interval; it starts at 0 and is set back to 0 on a push notification, so the next timed
	 * check passes.
	 */
	private int _syncLastSyncTimestamp;
	/**
	 * True while a sync or a send is in flight; it makes syncMessagesIgnoringTimeout return early
	 * and is mirrored onto isLoading of visible message and timeline containers until a completed
	 * request clears it.
	 */
	private boolean _syncRunning;
	/**
	 * Created on resume to post the 5-second sync tick and set to null on pause.
	 */
	private Handler _syncTimer;
	//
	private ArrayList<String> _resourcesDownloading = new ArrayList<String>();
	//
	private static final String SettingsKeyLastTimestamp = "MessagesLastTimestamp";
	
	//
	// BaseHandler Methods
	
	public MessagesHandler()
	{
		// The user listener catches the isAuthenticated change handled in propertyChange; the
		// collection listener routes finished requests to observableCollectionDidAddObject.
		_model.getUser().addPropertyChangeListener(this);
		_model.getCompletedRequests().addListener(this);
	}
	public void dispose()
	{
		// Detaches the same two listeners the constructor added, before the base cleanup runs.
		_model.getUser().removePropertyChangeListener(this);
		_model.getCompletedRequests().removeListener(this);
		//
		super.dispose();
	}
	/**
	 * String.valueOf turns null into the text "null", so a null value becomes the quoted literal
	 * 'null', not SQL NULL; sqlEscapeString wraps the value in single quotes and doubles embedded
	 * ones, so O'Neil becomes 'O''Neil'.
	 */
	private static String sqlString(String value)
	{
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	//
	// badge
	
	private void updateState()
	{
		// With no container every opened container is recalculated and visible inboxes are
		// rebuilt.
		updateState(null);
	}
	private void updateState(ContainerBase container)
	{
		// A given container is updated only while it is still on the opened stack.
		if ((container == null) || (_model.getOpenedContainers().contains(container) == true))
	    {
	        // get unread
	    	int messagesUnread = _database.rowCount("Messages", "isRead=0");
	        // Unread rows with senderRoleId 4 are counted apart and subtracted from the total, so
	        // the two badges do not overlap. Example: 7 unread rows, 2 of them with senderRoleId
	        // 4, gives a messages badge of 5 and a notifications badge of 2; when not
	        // authenticated nothing is subtracted.
	        int notificationsUnread = _model.getUser().getIsAuthenticated() ? _database.rowCount("Messages", "senderRoleId=4 AND isRead=0") : 0;
	        messagesUnread -= notificationsUnread;
	        
	        // set containers
	        if (container == null)
	        {
	        	for (ContainerBase cont : _model.getOpenedContainers())
		        {
		        	cont.setMessagesUnread(messagesUnread);
		        	// The notifications badge is set only where the notifications command can
		        	// execute, which relayCommandCanExecute limits to stack positions 0 and 1.
		        	if ((cont.getCommandNotifications() != null) && (cont.getCommandNotifications().canExecute(null) == true))
		        	{
		        		cont.setNotificationsUnread(notificationsUnread);
		        	}
		        }
	        	
	        	// Visible inboxes are rebuilt through loadInbox so their children are recreated
	        	// after the counts change.
	        	ArrayList<ContainerInbox> inboxes = getVisibleContainersOfClass(ContainerInbox.class);
	        	for (ContainerInbox inbox : inboxes)
	        	{
	        		loadInbox(inbox);
	        	}
	        }
	        else
	        {
	        	container.setMessagesUnread(messagesUnread);
	        	if ((container.getCommandNotifications() != null) && (container.getCommandNotifications().canExecute(null) == true))
	        	{
	        		container.setNotificationsUnread(notificationsUnread);
	        	}
	        }
	    }
	}
	
	//
	// messages
	
	private boolean handleMessageData(HashMap<String, Object> data, boolean onlyAnalyse)
	{
		// Keys are tested in a fixed order and only the first match acts: "2" selects a container
		// by identifier, "1" opens a website path, a sender with senderRoleId 0 opens a chat,
		// receiverRoleId 3 runs the feed command. With onlyAnalyse true nothing is opened and the
		// result only reports whether some key matched; it is false for null data or when the user
		// state is not StateCompleted.
		boolean result = false;
		if (data != null)
		{
			if (_model.getUser().getState() == ContainerLogin.StateCompleted)
    		{
        		if (data.get("2") != null)
        		{
					result = true;
					
					if (onlyAnalyse == false)
					{
						ContainerBase container = BaseHandler.createContainerWithIdentifierAll((String)data.get("2"));
						if (container != null)
						{
							// A container without a load command has not been initialised yet, so
							// it is initialised before being offered to the select command.
							if (container.getCommandLoad() == null)
							{
								initializeContainerAll(container);
							}
							
							// The container on top of the opened stack decides whether the target
							// can be selected; if it refuses, nothing opens although the result
							// stays true.
							ContainerBase visibleContainer = _model.getOpenedContainers().peek();
	        				if ((visibleContainer != null) && (visibleContainer.getCommandSelect() != null) && (visibleContainer.getCommandSelect().canExecute(container) == true))
	        				{
	        					visibleContainer.getCommandSelect().execute(container);
							}
						}
					}
        		}
        		else if (data.get("1") != null)
        		{
					result = true;
					
					if (onlyAnalyse == false)
					{
						ContainerWebsite websiteContainer = new ContainerWebsite();
						websiteContainer.setPath((String)data.get("1"));
						initializeContainerAll(websiteContainer);
						_model.getOpenedContainers().push(websiteContainer);
					}
        		}
        		else if ((data.get("sender") != null) && (data.get("senderRoleId") != null) && (((Double)data.get("senderRoleId")).intValue() == 0))
        		{
					result = true;
            		
					if (onlyAnalyse == false)
					{
						ContainerUser userObject = new ContainerUser();
	            		userObject.setIdentifier((String)data.get("sender"));
	        			userBaseHandlerLoadUser(userObject);
	        			// The chat opens only when loading the sender filled in a title.
	        			if (userObject.getTitle() != null)
	    				{
	        				ContainerChat containerObject = new ContainerChat();
	        				containerObject.setTargetIdentifier((String)data.get("sender"));
	        				containerObject.setUserChat(userObject);
	    					initializeContainerAll(containerObject);
	    					_model.getOpenedContainers().push(containerObject);
	    				}
					}
        		}
				else if ((data.get("receiverRoleId") != null) && (((Double)data.get("receiverRoleId")).intValue() == 3))
				{
					result = true;
					
					if (onlyAnalyse == false)
					{
						// Runs the feed command of the top container, if it has one and it can
						// execute.
						ContainerBase containerObject = _model.getOpenedContainers().peek();
	        			if ((containerObject != null) && (containerObject.getCommandFeed() != null) && (containerObject.getCommandFeed().canExecute(null) == true))
	        			{
	        				containerObject.getCommandFeed().execute(null);
	        			}
					}
				}
    		}
		}
		
		//
		return result;
	}
	/**
	 * Returns null when the user is not authenticated or identifier, userId and senderRoleId are
	 * all empty. The query is chosen in order: a senderRoleId above 0 wins, then a userId above 0
	 * loads both directions of a conversation, otherwise messages targeting the identifier. Unread
	 * rows are marked read, rows not yet visible are dropped, the rest are sorted by visibleFrom,
	 * ascending lists keep only the newest 25, and each row becomes a message container.
	 */
	private ArrayList<ContentContainer> loadMessagesWithTargetIdentifierOrUserId(String identifier, int userId, int senderRoleId, final boolean sortAsc)
	{
		ArrayList<ContentContainer> objects = null;
		if (_model.getUser().getIsAuthenticated() == true)
		{
			if ((identifier != null) || (userId != 0) || (senderRoleId != 0))
			{
				ArrayList<ContentValues> objectsStubs = new ArrayList<ContentValues>();
				
				// When only one side is given, the other is looked up in Users; if the lookup
				// finds no row the value stays as passed.
				if ((userId == 0) && (identifier != null))
				{
					ArrayList<ContentValues> users = _database.select("Users", ("identifier=" + sqlString(identifier)), new String[] { "id" });
					if (users.size() > 0)
					{
						userId = users.get(0).getAsInteger("id");
					}
				}
				else if ((userId > 0) && (identifier == null))
				{
					ArrayList<ContentValues> users = _database.select("Users", ("id=" + userId), new String[] { "identifier" });
					if (users.size() > 0)
					{
						identifier = users.get(0).getAsString("identifier");
					}
				}
				
				if (senderRoleId > 0)
				{
					objectsStubs.addAll(_database.select("Messages", ("senderRoleId=" + senderRoleId), new String[] { "identifier", "visibleFrom", "isRead" }));
				}
				else if (userId > 0)
				{
					// The two queries form both sides of a chat: messages the current user sent to
					// the identifier, plus messages that user sent to the current user's
					// identifier.
					objectsStubs.addAll(_database.select("Messages", (("targetIdentifier=" + sqlString(identifier) + " AND userId=" + _model.getUser().getUserId())), new String[] { "identifier", "visibleFrom", "isRead" }));
					objectsStubs.addAll(_database.select("Messages", (("targetIdentifier=" + sqlString(_model.getUser().getIdentifier()) + " AND userId=" + userId)), new String[] { "identifier", "visibleFrom", "isRead" }));
				}
				else
				{
					objectsStubs.addAll(_database.select("Messages", "targetIdentifier=" + sqlString(identifier), new String[] { "identifier", "visibleFrom", "isRead" }));
				}
				
				boolean oneMessageUnread = false;
				// Each unread stub is reloaded as a full row and saved with isRead true. This
				// happens before the visibility filter and the 25-row cut, so rows that are not
				// returned are marked read too.
				for (ContentValues objectStub : objectsStubs)
				{
					if (objectStub.getAsBoolean("isRead") == false)
					{
						ArrayList<ContentValues> stubs = _database.select("Messages", "identifier=" + sqlString(objectStub.getAsString("identifier")));
						ContentValues stub = stubs.get(0);
						stub.put("isRead", true);
						_database.save("Messages", stub, "identifier=" + sqlString(objectStub.getAsString("identifier")));
						oneMessageUnread = true;
					}
				}
				// Badges are recomputed once after the loop, and only if some row changed.
				if (oneMessageUnread == true)
				{
					updateState();
				}
				
				// Seconds since the epoch, the same unit as visibleFrom. After a removal, i--
				// makes the loop re-check the element that shifted into slot i. Example: at time
				// 1000, visibleFrom values [900, 1200, 1300, 950] become [900, 950].
				int time = (int)(new Date().getTime() / 1000);
				for (int i = 0; i < objectsStubs.size(); i++)
				{
					if (objectsStubs.get(i).getAsInteger("visibleFrom") > time)
					{
						objectsStubs.remove(i); i--;
					}
				}
				
				// Ascending compares item1 to item2; descending swaps the operands so the newest
				// row comes first.
				Collections.sort(objectsStubs, new Comparator<ContentValues>()
				{
					@Override
					public int compare(ContentValues item1, ContentValues item2)
					{
						Integer itemDateComparision1 = (sortAsc == true) ? item1.getAsInteger("visibleFrom") : item2.getAsInteger("visibleFrom");
						return itemDateComparision1.compareTo((sortAsc == true) ? item2.getAsInteger("visibleFrom") : item1.getAsInteger("visibleFrom"));
					}
				});
				if (sortAsc == true)
				{
					// In ascending order the oldest rows are at the front, so removing index 0
					// keeps the 25 newest; with 30 rows, the first 5 go. Descending lists are not
					// capped.
					while (objectsStubs.size() > 25)
					{
						objectsStubs.remove(0);
					}
				}
				
				objects = new ArrayList<ContentContainer>();
				for (ContentValues objectStub : objectsStubs)
				{
					// Each kept row is loaded again as a full container, one query per message.
					objects.add(loadMessageWithIdentifier(objectStub.getAsString("identifier")));
				}
			}
		}
		return objects;
	}
	
	//
	// message
	
	private ContainerMessage loadMessageWithIdentifier(String identifier)
	{
		// Initialisation runs first, then updateMessage fills the message from its Messages row.
		ContainerMessage container = new ContainerMessage();
		container.setIdentifier(identifier);
		initializeContainerAll(container);
		
		//
		updateMessage(container);
		
		//
		return container;
	}
	
	private void updateMessage(ContainerMessage container)
	{
		// A null identifier or a missing row leaves the container without a message.
		if (container.getIdentifier() != null)
		{
			ArrayList<ContentValues> stubs = _database.select("Messages", "identifier=" + sqlString(container.getIdentifier()));
			if (stubs.size() != 0)
			{
				ContentValues stub = stubs.get(0);
				RequestMessage request = new RequestMessage();
				// ResponseMessage is an inner class, so it needs an enclosing RequestMessage
				// instance; that request is used for nothing else here.
				ResponseMessage message = request.new ResponseMessage();
				container.setMessage(message);
				//
				message.setMessageId(stub.getAsInteger("id"));
				message.setIdentifier(container.getIdentifier());
				message.setUserId(stub.getAsInteger("userId"));
				message.setTargetIdentifier(stub.getAsString("targetIdentifier"));
				message.setSenderRoleId(stub.getAsInteger("senderRoleId"));
				message.setReceiverRoleId(stub.getAsInteger("receiverRoleId"));
				message.setCreatedOn(stub.getAsInteger("createdOn"));
				message.setVisibleFrom(stub.getAsInteger("visibleFrom"));
				message.setText(stub.getAsString("text"));
				//
				message.setData(null);
				if (stub.get("data") != null)
				{
					@SuppressWarnings("serial")
					HashMap<String, Object> data = new Gson().fromJson(stub.getAsString("data"), new TypeToken<HashMap<String, Object>>(){ }.getType());
					if (data != null)
					{
						message.setData(data);
					}
				}
				//
				if (stub.getAsString("resourceHash") != null)
				{
					FTResponseResource resource = new FTResponseResource();
					// resourceHash is stored as base name plus extension; the hash becomes the
					// absolute path of the base name in the files directory, with the extension
					// kept apart. Example: "abc.jpg" gives <files>/abc and extension "jpg".
					resource.setHash((new File(Globals.directoryFiles(), FilenameUtils.removeExtension(stub.getAsString("resourceHash")))).getAbsolutePath());
					resource.setExtension(FilenameUtils.getExtension(stub.getAsString("resourceHash")));
					resource.setPixelWidth(stub.getAsInteger("resourceWidth"));
					resource.setPixelHeight(stub.getAsInteger("resourceHeight"));
					container.getMessage().setResource(resource);
					//
					downloadMessageResource(resource);
					//
					container.setIsLoading(_resourcesDownloading.contains(FilenameUtils.getName(container.getMessage().getResource().getHash())));
				}
				//
				container.setTitle(container.getIdentifier());
				// The author is represented by a ContainerLogin keyed by the message's userId.
				container.setUser(new ContainerLogin());
				container.getUser().setUserId(container.getMessage().getUserId());
				BaseHandler.loadContainerAll(container.getUser());
			}
		}
	}
	
	/**
	 * Upserts by identifier: an existing row is reused, then every listed column is overwritten.
	 * Data and resource columns are nulled first so a message without them clears old values. The
	 * read state is computed here and written both to the row and back onto the message, where the
	 * sync handler reads it. Always returns true.
	 */
	private boolean saveMessage(ResponseMessage message)
	{
		ArrayList<ContentValues> stubs = _database.select("Messages", "identifier=" + sqlString(message.getIdentifier()));
		ContentValues stub;
		if (stubs.size() > 0)
		{
			stub = stubs.get(0);
		}
		else
		{
			stub = new ContentValues();
		}
		//
		stub.put("id", message.getMessageId());
		stub.put("identifier", message.getIdentifier());
		stub.put("userId", message.getUserId());
		// An empty target is stored as NULL, the form other queries and the timeline rule treat as
		// no target.
		stub.put("targetIdentifier", ((message.getTargetIdentifier() != null) && (message.getTargetIdentifier().length() > 0)) ? message.getTargetIdentifier() : null);
		stub.put("senderRoleId", message.getSenderRoleId());
		stub.put("receiverRoleId", message.getReceiverRoleId());
		stub.put("createdOn", message.getCreatedOn());
		stub.put("visibleFrom", message.getVisibleFrom());
		stub.put("text", (message.getText() != null) ? message.getText() : null);
		stub.putNull("data");
		stub.putNull("resourceHash");
		stub.putNull("resourceWidth");
		stub.putNull("resourceHeight");
		//
		if (message.getData() != null)
		{
			String data = new Gson().toJson(message.getData());
			if (data != null)
			{
				stub.put("data", data);
			}
		}
		//
		if (message.getResource() != null)
		{
			// Stored as base name plus extension, the form updateMessage splits again.
			stub.put("resourceHash", FilenameUtils.getBaseName(message.getResource().getHash()) + "." + message.getResource().getExtension());
			stub.put("resourceWidth", message.getResource().getPixelWidth());
			stub.put("resourceHeight", message.getResource().getPixelHeight());
			//
			downloadMessageResource(message.getResource());
		}
		// isRead
		message.setIsRead(false);
		// Read rules in order: the current user's own messages are read, and so are messages
		// targeting some identifier other than the current user's. A message to the current user
		// stays unread unless the top container is a messages view for this target or for the
		// sender.
		message.setIsRead(message.getIsRead() || (message.getUserId() == _model.getUser().getUserId()));
		message.setIsRead(message.getIsRead() || ((message.getTargetIdentifier() != null) && (message.getTargetIdentifier().equals(_model.getUser().getIdentifier()) == false)));
		//
		if ((message.getIsRead() == false) && (message.getTargetIdentifier() != null))
		{
			// Only the top container counts, and only when it is a messages view with a target.
			ContainerMessages container = (_model.getOpenedContainers().peek() instanceof ContainerMessages) ? (ContainerMessages)_model.getOpenedContainers().peek() : null;
			if ((container != null) && (container.getTargetIdentifier() != null))
			{
				// Matches the open view against the message target first, then against the
				// sender's identifier looked up from Users by userId.
				message.setIsRead(container != null && (message.getTargetIdentifier().equals(container.getTargetIdentifier()) == true));
				//
				if (message.getIsRead() == false)
				{
					ArrayList<ContentValues> users = _database.select("Users", ("id=" + message.getUserId()), new String[] { "identifier" });
					if (users.size() > 0)
					{
						String userIdentifier = users.get(0).getAsString("identifier");
						message.setIsRead(container.getTargetIdentifier().equals(userIdentifier));
					}
				}
			}
		}
		//
		stub.put("isRead", message.getIsRead());
		// update messages
		_database.save("Messages", stub, "identifier=" + sqlString(message.getIdentifier()));
		// update timeline
		_database.remove("Timeline", "identifier=" + sqlString(message.getIdentifier()));
		// The Timeline row is always removed and re-added only for receiverRoleId 3, so a message
		// whose role changes leaves the timeline.
		if (message.getReceiverRoleId() == 3)
		{
			stub = new ContentValues();
			stub.put("identifier", message.getIdentifier());
			stub.put("dateShow", message.getVisibleFrom());
			stub.put("containerClass", ContainerMessage.class.getSimpleName());
			stub.put("delegate", getClass().getSimpleName());
			_database.save("Timeline", stub);
		}
		return true;
	}
	
	/**
	 * Files are named by the hash base name in the files directory. Nothing happens if that name
	 * is already downloading or the file exists; otherwise a bundled asset copy is tried, and only
	 * if it fails is a RequestResource queued and the name recorded so the same file is not queued
	 * twice. The name is removed when the request completes.
	 */
	private void downloadMessageResource(FTResponseResource resource)
	{
		if ((resource != null) && (resource.getHash() != null))
		{
			File file = new File(Globals.directoryFiles(), FilenameUtils.getBaseName(resource.getHash()));
			if ((_resourcesDownloading.contains(file.getName()) == false) && (file.exists() == false))
			{
				if (Globals.copyAssetToFile(file, getContext()) == false)
				{
					// Checked again because the asset copy attempt may have changed the state.
					if ((file.exists() == false) && (_resourcesDownloading.contains(file.getName()) == false))
					{
						_resourcesDownloading.add(file.getName());
						//
						RequestResource request = new RequestResource();
						// Registering as listener lets observableCollectionDidAddObject pick out
						// this handler's own downloads through isListener.
						request.addPropertyChangeListener(this);
						request.setHashWithExtension(FilenameUtils.getBaseName(resource.getHash()) + "." + resource.getExtension());
						request.setDownloadPath(file);
						//
						_model.getRequests().add(request);
					}
				}
			}
		}
	}
	
	//
	// sync
	
	private boolean syncMessagesIgnoringTimeout(boolean ignoreTimeout)
	{
		// A timed run needs no sync in flight, an authenticated user and at least 15 seconds since
		// the last sync when a messages view is on top, otherwise 30; ignoreTimeout skips only the
		// interval. Example: last sync at 1000, now 1020: runs with messages on top (20 ≥ 15), not
		// otherwise (20 < 30).
		boolean syncBegin = false;
		//
		if ((_syncRunning == false) && (_model.getUser().getIsAuthenticated() == true))
		{
			if (ignoreTimeout == false)
			{
				int timeout = (_model.getOpenedContainers().peek() instanceof ContainerMessages) ? 15 : 30;
				int timeSinceLastSync = (int)(new Date().getTime() / 1000) - _syncLastSyncTimestamp;
				if (timeSinceLastSync >= timeout)
				{
					syncBegin = true;
				}
			}
			else
			{
				syncBegin = true;
			}
		}
		
		//
		if (syncBegin == true)
		{
			// Set before queuing so loading indicators turn on and further calls return early
			// until the response clears it.
			_syncRunning = true;
			//
			updateTimelineAndMessages();
			//
			RequestMessages request = new RequestMessages();
			String lastTimestamp = baseHandlerSettingsLoad(SettingsKeyLastTimestamp);
			// The last server timestamp from settings, or 0 when none is stored; propertyChange
			// stores "0" on an authentication change.
			request.setTimestamp((lastTimestamp != null) ? Integer.valueOf(lastTimestamp) : 0);
			_model.getRequests().add(request);
		}
		
		//
		return syncBegin;
	}
	
	//
	// container
	
	private void updateContainer(ContainerBase container)
	{
		// The comments count is the number of Messages rows targeting this container's identifier.
		if (container.getIdentifier() != null)
		{
			container.setCommentsCount(_database.rowCount("Messages", "targetIdentifier=" + sqlString(container.getIdentifier())));
		}
	}
	
	//
	
	private void updateTimelineAndMessages()
	{
		// Mirrors _syncRunning onto isLoading of visible messages and timeline containers; it has
		// to be called after every change of the flag.
		ArrayList<ContainerMessages> messagesObjects = getVisibleContainersOfClass(ContainerMessages.class);
		for (ContainerMessages object : messagesObjects)
		{
			object.setIsLoading(_syncRunning);
		}
		ArrayList<ContainerTimeline> timelineObjects = getVisibleContainersOfClass(ContainerTimeline.class);
		for (ContainerTimeline object : timelineObjects)
		{
			object.setIsLoading(_syncRunning);
		}
	}
	
	//
	// timeline
	
	private void loadTimeline(ContainerTimeline container)
	{
		// Timeline content is not loaded here; only the loading state follows the sync flag.
		container.setIsLoading(_syncRunning);
	}
	
	private void unloadTimeline(ContainerTimeline container)
	{
		
	}
	
	//
	// inbox
	
	@SuppressLint("UseSparseArrays")
	private void loadInbox(ContainerInbox container)
	{
		// Children are a chatbot container made from a fixed identifier, if some handler can
		// create it, then a concierge user if a Users row with that identifier exists. When not
		// authenticated the children are left unchanged.
		if (_model.getUser().getIsAuthenticated() == true)
		{
			ArrayList<ContentContainer> items = new ArrayList<ContentContainer>();
			// chatbot
			ContainerBase chatbot = BaseHandler.createContainerWithIdentifierAll("f15841fb-f664-466a-ae1b-db4fcf403f59");
			if (chatbot != null)
			{
				items.add(chatbot);
			}
			// concierge
			if (_database.rowCount("Users", "identifier='" + "concierge" + "'") > 0)
			{
				ContainerUser concierge = new ContainerUser();
				items.add(concierge);
				concierge.setIdentifier("concierge");
				userBaseHandlerLoadUser(concierge);
				initializeContainerAll(concierge);
			}
			//
			container.setChildren(items);
		}
	}
	
	private void unloadInbox(ContainerInbox container)
	{
		// Dropping the children lets loadInbox rebuild them on the next load.
		container.setChildren(null);
	}
	
	//
	// messages
	
	private void updateMessages(ContainerMessages container)
	{
		// Notification views list only senderRoleId 4 rows, newest first and uncapped; other
		// message views list rows for their target identifier, oldest first, capped at 25.
		container.setIsLoading(_syncRunning);
		//
		boolean sortAsc = true;
		int senderRoleId = 0;
		if (container instanceof ContainerNotifications)
		{
			sortAsc = false;
			senderRoleId = 4;
		}
		ArrayList<ContentContainer> items = loadMessagesWithTargetIdentifierOrUserId(container.getTargetIdentifier(), 0, senderRoleId, sortAsc);
		if (items != null)
		{
			for (ContentContainer item : items)
			{
				// Setting the parent lets canSelectContainer recognise messages shown inside a
				// list and refuse them.
				item.setParent(container);
			}
		}
		container.setChildren(items);
		// Badges are refreshed because loading the list marked rows read.
		updateState();
	}
	
	private void loadMessages(ContainerMessages container)
	{
		// The submit command exists before the list loads; the listener is added last so text and
		// image changes re-evaluate submit in propertyChange.
		container.setCommandSubmit(new RelayCommand(container, this));
		//
		updateMessages(container);
		//
		container.addPropertyChangeListener(this);
	}
	
	private void unloadMessages(ContainerMessages container)
	{
		// Undoes loadMessages: disposes submit, detaches the listener and empties the list.
		commandDispose(container.getCommandSubmit());
		container.removePropertyChangeListener(this);
		container.getChildren().clear();
	}
	
	//
	// user
	
	private void loadUser(ContainerUser container)
	{
		container.setCommandChat(new RelayCommand(container, this));
		// The badge counts unread rows sent by this user id.
		container.setBadgeCount(_database.rowCount("Messages", "userId=" + container.getUserId() + " AND isRead=0"));
	}

	private void unloadUser(ContainerUser container)
	{
		commandDispose(container.getCommandChat());
	}
	
	//
	// message
	
	private void loadMessage(ContainerMessage container)
	{
		// The message is filled before the reply command is attached.
		updateMessage(container);
		container.setCommandReply(new RelayCommand(container, this));
	}
	
	private void unloadMessage(ContainerMessage container)
	{
		commandDispose(container.getCommandReply());
	}

	//
	// load unload select can
	
	protected void loadContainer(ContainerBase container)
	{
		// Every container gets five shared commands; its notifications badge is updated only where
		// that command can execute. The type chain then runs at most one branch, so a subtype is
		// handled by the first branch that matches, and the comments count is refreshed last.
		super.loadContainer(container);
		container.setCommandComment(new RelayCommand(container, this));
		container.setCommandPost(new RelayCommand(container, this));
		container.setCommandStartChat(new RelayCommand(container, this));
		container.setCommandInbox(new RelayCommand(container, this));
		container.setCommandNotifications(new RelayCommand(container, this));
		if (container.getCommandNotifications().canExecute(null) == true)
		{
			updateState(container);
		}
		// types
		if (container instanceof ContainerTimeline)
		{
			loadTimeline((ContainerTimeline)container);
		}
		else if (container instanceof ContainerInbox)
		{
			loadInbox((ContainerInbox)container);
		}
		else if (container instanceof ContainerMessages)
		{
			loadMessages((ContainerMessages)container);
		}
		else if (container instanceof ContainerMessage)
		{
			loadMessage((ContainerMessage)container);
		}
		else if (container instanceof ContainerUser)
		{
			loadUser((ContainerUser)container);
		}
		//
		updateContainer(container);
	}
	
	protected void unloadContainer(ContainerBase container)
	{
		// Disposes the five shared commands, then undoes the matching type-specific load.
		super.unloadContainer(container);
		commandDispose(container.getCommandComment());
		commandDispose(container.getCommandPost());
		commandDispose(container.getCommandStartChat());
		commandDispose(container.getCommandInbox());
		commandDispose(container.getCommandNotifications());
		// types
		if (container instanceof ContainerTimeline)
		{
			unloadTimeline((ContainerTimeline)container);
		}
		else if (container instanceof ContainerInbox)
		{
			unloadInbox((ContainerInbox)container);
		}
		else if (container instanceof ContainerMessages)
		{
			unloadMessages((ContainerMessages)container);
		}
		else if (container instanceof ContainerMessage)
		{
			unloadMessage((ContainerMessage)container);
		}
		else if (container instanceof ContainerUser)
		{
			unloadUser((ContainerUser)container);
		}
	}
	
	public boolean canSelectContainer(ContainerBase container)
	{
		// For messages: data that handleMessageData can route makes it selectable; otherwise
		// messages inside a messages list, or with senderRoleId 2 or 5, are not; any other message
		// keeps the base result.
		boolean result = super.canSelectContainer(container);
		//
		if (container instanceof ContainerMessage)
		{
			ContainerMessage containerObject = (ContainerMessage)container;
			if ((containerObject.getMessage().getData() != null) && (handleMessageData(containerObject.getMessage().getData(), true) == true))
			{
				result = true;
			}
			else if (containerObject.getParent() instanceof ContainerMessages)
			{
				result = false;
			}
			else if ((containerObject.getMessage().getSenderRoleId() == 2) || (containerObject.getMessage().getSenderRoleId() == 5))
			{
				result = false;
			}
		}
		//
		return result;
	}
	
	public boolean selectContainer(ContainerBase container)
	{
		// A concierge user opens a chat with it. Every message returns true: its data is routed
		// when possible, otherwise the author's user container is opened, which is also what
		// happens when data is null because handleMessageData returns false.
		boolean result = false;
		//
		if (container instanceof ContainerUser)
		{
			ContainerUser containerObject = (ContainerUser)container;
			if ("concierge".equalsIgnoreCase(containerObject.getIdentifier()) == true)
			{
				result = true;
				ContainerChat modelObject = new ContainerChat();
				modelObject.setTargetIdentifier(containerObject.getIdentifier());
				modelObject.setUserChat(containerObject);
				initializeContainerAll(modelObject);
				_model.getOpenedContainers().push(modelObject);
			}
		}
		else if (container instanceof ContainerMessage)
		{
			result = true;
			ContainerMessage containerObject = (ContainerMessage)container;
			if (handleMessageData(containerObject.getMessage().getData(), false) == false)
			{
				ContainerUser userObject = new ContainerUser();
				userObject.setUserId(containerObject.getMessage().getUserId());
				initializeContainerAll(userObject);
				_model.getOpenedContainers().push(userObject);
			}
		}
		//
		return result;
	}
	
	protected ContainerBase createContainerWithIdentifier(String identifier)
	{
		ContainerBase container = null;
		// A message container is created only when a Messages row with this identifier exists;
		// otherwise null.
		if (_database.rowCount("Messages", "identifier=" + sqlString(identifier)) != 0)
		{
			container = loadMessageWithIdentifier(identifier);
		}
		return container;
	}
	
	//
	// state management
	
	public void applicationDidResume()
	{
		// Order: forced sync, badges, then old timer callbacks are cancelled before the timer
		// restarts so only one tick chain runs. A notification payload saved in shared preferences
		// is routed once and then removed so it is not handled again on the next resume.
		super.applicationDidResume();
		syncMessagesIgnoringTimeout(true);
		updateState();
		//
		if (_syncTimer != null)
		{
			_syncTimer.removeCallbacksAndMessages(null);
		}
		startSyncTimer();
		// if notification has been fired, handle it
		SharedPreferences settings = getContext().getSharedPreferences(Globals.sharedPreferencesKey(), Context.MODE_PRIVATE);
		String dataString = settings.getString(Globals.notificationDataKey(), null);
		if (dataString != null)
		{
			@SuppressWarnings("serial")
			HashMap<String, Object> data = new Gson().fromJson(dataString, new TypeToken<HashMap<String, Object>>(){ }.getType());
			handleMessageData(data, false);
			SharedPreferences.Editor settingsEditor = settings.edit();
			settingsEditor.remove(Globals.notificationDataKey());
			settingsEditor.commit();
		}
	}
	private void startSyncTimer()
	{
		// Each tick runs a timed sync, clears pending callbacks and schedules the next tick on a
		// new Handler, giving 5-second polling whose real sync rate is limited by the 15 or 30
		// second check.
		_syncTimer = new Handler();
		final MessagesHandler handler = this;
		_syncTimer.postDelayed(new Runnable()
		{
			public void run()
			{
				handler.syncMessagesIgnoringTimeout(false);
				_syncTimer.removeCallbacksAndMessages(null);
				//
				handler.startSyncTimer();
			}
		}, 5000);
	}
	public void applicationDidPause()
	{
		super.applicationDidPause();
		// Stops the tick chain; resume creates a new timer.
		_syncTimer.removeCallbacksAndMessages(null);
		_syncTimer = null;
	}
	public void didReceiveRemoteNotification(HashMap<String, Object> userInfo)
	{
		super.didReceiveRemoteNotification(userInfo);
		// Zeroing the timestamp makes the interval check pass, so the sync starts unless one is
		// already running.
		_syncLastSyncTimestamp = 0;
		syncMessagesIgnoringTimeout(false);
	}
	
	//
	// command
	
	public boolean relayCommandCanExecute(RelayCommand command, Object object)
	{
		// Starts from the base result and overrides it for the commands of this handler. The
		// comment, chat and reply commands are never executable. Post is disabled while a messages
		// view without a target is on top, start chat while a chat is on top or no concierge user
		// exists, inbox while an inbox is on top. Submit needs an image or non-empty text.
		boolean result = super.relayCommandCanExecute(command, object);
		
		//
		ContainerBase container = (ContainerBase)command.getObject();
		if (command == container.getCommandComment())
		{
			result = false;
		}
		else if (command == container.getCommandPost())
		{
			ContainerMessages top = (_model.getOpenedContainers().peek() instanceof ContainerMessages) ? (ContainerMessages)_model.getOpenedContainers().peek() : null;
			result = ((top != null) && (top.getTargetIdentifier() == null)) ? false : true;
		}
		else if (command == container.getCommandStartChat())
		{
			ContainerBase top = _model.getOpenedContainers().peek();
			result = (top instanceof ContainerChat) ? false : true;
			if ((result == true) && (_database.rowCount("Users", "identifier='" + "concierge" + "'") == 0))
			{
				result = false;
			}
		}
		else if (command == container.getCommandInbox())
		{
			result = !(_model.getOpenedContainers().peek() instanceof ContainerInbox);
		}
		else if (command == container.getCommandNotifications())
		{
			result = false;
			if (_model.getOpenedContainers().contains(container) == true)
			{
				int index = _model.getOpenedContainers().indexOf(container);
				// Index 0 always qualifies; index 1 only for timeline, dashboard or inbox
				// containers; index 2 or more never.
				if ((index <= 1) && ((index != 1) || (container instanceof ContainerTimeline) || (container instanceof ContainerDashboard) || (container instanceof ContainerInbox)))
				{
					result = true;
				}
			}
		}
		else
		{
			if (container instanceof ContainerMessages)
			{
				ContainerMessages containerObject = (ContainerMessages)container;
				if (command == containerObject.getCommandSubmit())
				{
					result = ((containerObject.getImage() != null) || ((containerObject.getText() != null) && (containerObject.getText().length() > 0))) ? true : false;
				}
			}
			else if (container instanceof ContainerUser)
			{
				ContainerUser containerObject = (ContainerUser)container;
				if (command == containerObject.getCommandChat())
				{
					result = false;
				}
			}
			else if (container instanceof ContainerMessage)
			{
				ContainerMessage containerObject = (ContainerMessage)container;
				if (command == containerObject.getCommandReply())
				{
					result = false;
				}
			}
		}
		
		//
		return result;
	}
	
	public void relayCommandExecute(RelayCommand command, Object object)
	{
		// Handles the same commands as relayCommandCanExecute. Post shows a messages container and
		// sets its target for a String argument or its image for a File. Inbox runs the home
		// command first when there is one.
		super.relayCommandExecute(command, object);
		
		//
		ContainerBase container = (ContainerBase)command.getObject();
		if (command == container.getCommandComment())
		{
			ContainerComments comments = new ContainerComments();
			comments.setTargetIdentifier(container.getIdentifier());
			initializeContainerAll(comments);
			_model.getOpenedContainers().push(comments);
		}
		else if (command == container.getCommandPost())
		{
			ContainerMessages messagesContainer = (ContainerMessages)showContainerWithClass(ContainerMessages.class);
			if (object instanceof String)
			{
				messagesContainer.setTargetIdentifier((String)object);
			}
			else if (object instanceof File)
			{
				messagesContainer.setImage((File)object);
			}
		}
		else if (command == container.getCommandStartChat())
		{
			ContainerUser userObject = new ContainerUser();
			userObject.setIdentifier("concierge");
			userBaseHandlerLoadUser(userObject);
			ContainerChat modelObject = new ContainerChat();
			modelObject.setTargetIdentifier(userObject.getIdentifier());
			modelObject.setUserChat(userObject);
			initializeContainerAll(modelObject);
			_model.getOpenedContainers().push(modelObject);
		}
		else if (command == container.getCommandInbox())
		{
			if (container.getCommandHome() != null)
			{
				container.getCommandHome().execute(null);
			}
			showContainerWithClass(ContainerInbox.class);
		}
		else if (command == container.getCommandNotifications())
		{
			showContainerWithClass(ContainerNotifications.class);
		}
		else
		{
			if (container instanceof ContainerMessages)
			{
				ContainerMessages containerObject = (ContainerMessages)container;
				if (command == containerObject.getCommandSubmit())
				{
					RequestMessage request = new RequestMessage();
					ResponseMessage message = request.new ResponseMessage();
					message.setIdentifier(createGUID());
					message.setCreatedOn((int)(new Date().getTime() / 1000));
					message.setVisibleFrom(message.getCreatedOn());
					message.setTargetIdentifier(containerObject.getTargetIdentifier());
					message.setUserId(_model.getUser().getUserId());
					message.setText(containerObject.getText());
					message.setSenderRoleId(0);
					message.setReceiverRoleId(0);
					// Without a target the message is a post: receiverRoleId 3, which saveMessage
					// places on the timeline.
					if (message.getTargetIdentifier() == null)
					{
						message.setReceiverRoleId(3);
					}
					if (containerObject.getImage() != null)
					{
						saveImage(containerObject.getImage());
						
						FTResponseResource resource = new FTResponseResource();
						resource.setHash(containerObject.getImage().getAbsolutePath());
						message.setResource(resource);
					}
					// With a resource, the upload carries the message as its context and the
					// completion handler attaches the uploaded resource and sends it; without one
					// the message request goes out directly.
					if (message.getResource() != null)
					{
						RequestResourceUpload uploadRequest = new RequestResourceUpload();
						uploadRequest.setUploadPath(new File(message.getResource().getHash()));
						uploadRequest.setContext(message);
						uploadRequest.addPropertyChangeListener(this);
						_model.getRequests().add(uploadRequest);
					}
					else
					{
						request.setMessage(message);
						_model.getRequests().add(request);
					}
					//
					_syncRunning = true;
					// With _syncRunning just set, loading shows until the RequestMessage completes
					// or the upload fails.
					updateTimelineAndMessages();
				}
			}
			else if (container instanceof ContainerUser)
			{
				ContainerUser containerObject = (ContainerUser)container;
				if (command == containerObject.getCommandChat())
				{
					ContainerChat modelObject = new ContainerChat();
					modelObject.setTargetIdentifier(containerObject.getIdentifier());
					modelObject.setUserChat(containerObject);
					initializeContainerAll(modelObject);
					_model.getOpenedContainers().push(modelObject);
				}
			}
			else if (container instanceof ContainerMessage)
			{
				ContainerMessage containerObject = (ContainerMessage)container;
				if (command == containerObject.getCommandReply())
				{
					// The reply opens a chat with the author found by the message's userId.
					ContainerUser userObject = new ContainerUser();
					userObject.setUserId(containerObject.getMessage().getUserId());
					userBaseHandlerLoadUser(userObject);
					ContainerChat modelObject = new ContainerChat();
					modelObject.setTargetIdentifier(userObject.getIdentifier());
					modelObject.setUserChat(userObject);
					initializeContainerAll(modelObject);
					_model.getOpenedContainers().push(modelObject);
				}
			}
		}
	}
	
	//
	// list
	
	public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object)
	{
		// Handles finished requests from the completed collection. RequestMessage and
		// RequestMessages are removed and processed unconditionally; RequestResource and
		// RequestResourceUpload only when this handler is their listener.
		super.observableCollectionDidAddObject(collection, object);
		
		//
		if (collection == _model.getCompletedRequests())
		{
			if (object instanceof RequestMessage)
			{
				// get objects
				collection.remove(object);
				RequestMessage request = (RequestMessage)object;
				ArrayList<ContainerMessages> messagesContainers = getVisibleContainersOfClass(ContainerMessages.class);
				//
				if (request.getResponse() instanceof RequestMessage.ResponseMessage)
				{
					ResponseMessage message = (ResponseMessage)request.getResponse();
					// After saving, a targeted message is appended to matching open views and
					// their composer is cleared; a timeline post pops the composer if it is on top
					// and shows the timeline.
					saveMessage(message);
					boolean isPostToTimeline = (message.getTargetIdentifier() == null) ? true : false;
					
					if (isPostToTimeline == false)
					{
						for (ContainerMessages messagesContainer : messagesContainers)
						{
							if (message.getTargetIdentifier().equals(messagesContainer.getTargetIdentifier()) == true)
							{
								// The list is changed in place, so notify("children") is raised by
								// hand; appending at the end matches the ascending order of chats.
								messagesContainer.getChildren().add(loadMessageWithIdentifier(message.getIdentifier()));
								messagesContainer.notify("children");
								messagesContainer.setText(null);
								messagesContainer.setImage(null);
							}
						}
					}
					else
					{
						ContainerBase container = _model.getOpenedContainers().peek();
						if (container instanceof ContainerMessages)
						{
							ContainerMessages containerObject = (ContainerMessages)container;
							if ((isPostToTimeline == true) && (containerObject.getTargetIdentifier() == null))
							{
								_model.getOpenedContainers().pop();
							}
						}
						if (isPostToTimeline == true)
						{
							showContainerWithClass(ContainerTimeline.class);
						}
					}
				}
				// Cleared even when no response arrived so loading indicators stop.
				_syncRunning = false;
				updateTimelineAndMessages();
			}
			else if (object instanceof RequestMessages)
			{
				// get objects
				collection.remove(object);
				ArrayList<ContainerBase> containers = getVisibleContainersOfClass(ContainerBase.class);
				//
				RequestMessages request = (RequestMessages)object;
				if (request.getResponse() instanceof RequestMessages.ResponseMessages)
				{
					RequestMessages.ResponseMessages response = (RequestMessages.ResponseMessages)request.getResponse();
					if ((response.getUsers() != null) && (response.getUsers().size() > 0))
					{
						// Users are saved in one transaction, skipping the current user.
						_database.beginTransaction();
						for (RequestUser.ResponseUser user : response.getUsers())
						{
							if (user.getUserId() != _model.getUser().getUserId())
							{
								ContainerUser userObject = new ContainerUser();
								userBaseHandlerCopyUser(user, userObject);
								userBaseHandlerSaveUser(userObject);
							}
						}
						_database.endTransaction();
					}
					if ((response.getMessages() != null) && (response.getMessages().size() > 0))
					{
						_database.beginTransaction();
						for (ResponseMessage message : response.getMessages())
						{
							// Deleted messages are removed from both tables; others are upserted
							// through saveMessage.
							if (message.getIsDeleted() == true)
							{
								_database.remove("Messages", "identifier=" + sqlString(message.getIdentifier()));
								_database.remove("Timeline", "identifier=" + sqlString(message.getIdentifier()));
							}
							else
							{
								saveMessage(message);
							}
						}
						_database.endTransaction();
						//
						boolean hasOneUnreadMessage = false;
						// These lists make each container's count refresh and each chat reload
						// happen once per response. Example: three new messages in one open chat
						// cause a single updateMessages.
						ArrayList<String> updatedContainers = new ArrayList<String>();
						ArrayList<String> updatedChats = new ArrayList<String>();
						for (ResponseMessage message : response.getMessages())
						{
							if (message.getIsDeleted() == false)
							{
								// Relies on the read state that saveMessage wrote onto the
								// message.
								hasOneUnreadMessage |= (message.getIsRead() == false);
								//
								if (message.getTargetIdentifier() != null)
								{
									for (ContainerBase containerObject : containers)
									{
										if ((containerObject.getIdentifier() != null) && (message.getTargetIdentifier().equals(containerObject.getIdentifier()) == true) && (updatedContainers.contains(containerObject.getIdentifier()) == false))
										{
											updateContainer(containerObject);
											updatedContainers.add(containerObject.getIdentifier());
										}
										
										if (containerObject instanceof ContainerMessages)
										{
											ContainerMessages messagesContainer = (ContainerMessages)containerObject;
											if ((messagesContainer.getTargetIdentifier() != null) && (updatedChats.contains(messagesContainer.getTargetIdentifier()) == false))
											{
												// A chat is reloaded only when it does not already
												// show the message.
												boolean messageExists = false;
												for (ContentContainer child : messagesContainer.getChildren())
												{
													if (child.getIdentifier().equals(message.getIdentifier()))
													{
														messageExists = true;
														break;
													}
												}
												if (messageExists == false)
												{
													// A message to the current user belongs to the chat
													// with its sender, found by userId in Users; any
													// other message belongs to the chat with its target.
													if (message.getTargetIdentifier().equals(_model.getUser().getIdentifier()) == true)
													{
														ArrayList<ContentValues> users = _database.select("Users", ("id=" + message.getUserId()), new String[] { "identifier" });
														if (users.size() > 0)
														{
															if (messagesContainer.getTargetIdentifier().equals(users.get(0).getAsString("identifier")) == true)
															{
																updateMessages(messagesContainer);
																updatedChats.add(messagesContainer.getTargetIdentifier());
															}
														}
													}
													else
													{
														if (message.getTargetIdentifier().equals(messagesContainer.getTargetIdentifier()))
														{
															updateMessages(messagesContainer);
															updatedChats.add(messagesContainer.getTargetIdentifier());
														}
													}
												}
											}
										}
									}
								}
							}
						}
						updateState();
						//
						if (hasOneUnreadMessage == true)
						{
							// One 300 ms vibration when the response had at least one unread
							// message.
							Vibrator vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
							vibrator.vibrate(300);
						}
					}
					// The server timestamp and sync time are stored only for a valid response, so
					// after a failure the next tick requests from the old timestamp again.
					baseHandlerSettingsSave(SettingsKeyLastTimestamp, String.valueOf(response.getTimestamp()));
					_syncLastSyncTimestamp = (int)(new Date().getTime() / 1000);
				}
				_syncRunning = false;
				updateTimelineAndMessages();
			}
			else if (object instanceof RequestResource)
			{
				RequestResource request = (RequestResource)object;
				if (request.isListener(this) == true)
				{
					collection.remove(object);
					// The name is dropped before the status check, so a failed download can be
					// queued again later.
					_resourcesDownloading.remove(request.getDownloadPath().getName());
					//
					if ((request.getResponse() != null) && (request.getResponse().getStatusCode() == 0))
					{
						ArrayList<ContainerMessage> messages = getVisibleContainersOfClass(ContainerMessage.class);
						for (ContainerMessage message : messages)
						{
							// Visible messages are matched by the downloaded file name at the end
							// of their resource hash and stop loading.
							if ((message.getMessage() != null) && (message.getMessage().getResource() != null) && (message.getMessage().getResource().getHash().endsWith(request.getDownloadPath().getName())))
							{
								message.setIsLoading(false);
							}
						}
					}
				}
			}
			else if (object instanceof RequestResourceUpload)
			{
				RequestResourceUpload request = (RequestResourceUpload)object;
				if (request.isListener(this) == true)
				{
					collection.remove(object);
					//
					if (request.getResponse() instanceof FTResponseResource)
					{
						if (request.getContext() instanceof ResponseMessage)
						{
							ResponseMessage message = (ResponseMessage)request.getContext();
							// The server's resource replaces the local one; the local upload file
							// is moved into the files directory under the returned hash, or
							// deleted when a file of that name already exists, before the message
							// request is queued.
							message.setResource((FTResponseResource)request.getResponse());
							File file = new File(Globals.directoryFiles(), message.getResource().getHash());
							if (file.exists() == true)
							{
								request.getUploadPath().delete();
							}
							else
							{
								request.getUploadPath().renameTo(file);
							}
							//
							RequestMessage messageRequest = new RequestMessage();
							messageRequest.setMessage(message);
							_model.getRequests().add(messageRequest);
						}
					}
					else
					{
						// On failure the message is not sent; a toast is shown and the sync flag
						// is cleared.
						Toast.makeText(getContext(), R.string.GeneralServerNotAvailable, Toast.LENGTH_LONG).show();
						_syncRunning = false;
						updateTimelineAndMessages();
					}
				}
			}
		}
	}
	
	//
	
	public void propertyChange(PropertyChangeEvent event)
	{
		super.propertyChange(event);
		if (_model != null)
		{
			//
			if (event.getSource() == _model.getUser())
			{
				// An authentication change stores a timestamp of "0", forces a sync and recomputes
				// badges.
				if (event.getPropertyName().equals("isAuthenticated") == true)
				{
					baseHandlerSettingsSave(SettingsKeyLastTimestamp, "0");
					syncMessagesIgnoringTimeout(true);
					updateState();
				}
			}
			//
			else if (event.getSource() instanceof ContainerMessages)
			{
				ContainerMessages container = (ContainerMessages)event.getSource();
				// Text and image changes re-evaluate whether submit can execute.
				if (event.getPropertyName().equals("text") == true)
				{
					((RelayCommand)container.getCommandSubmit()).trigerCanExecuteChanged();
				}
				else if (event.getPropertyName().equals("image") == true)
				{
					((RelayCommand)container.getCommandSubmit()).trigerCanExecuteChanged();
				}
			}
			
		}
	}
}
