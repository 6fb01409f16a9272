/*
 * Keeps a local Users table in step with the server and builds the user lists the UI shows.
 * syncUsers queues a RequestUsers. When that request reaches the completed-requests collection,
 * each returned user is written to the database in one transaction, the server timestamp and local
 * sync time are stored, and an open ContainerUsers is rebuilt. updateUsers turns database rows
 * into profile, speaker or plain user containers after filtering, searching and sorting them.
 * Photo downloads are tracked by hash until their request completes. A search term change rebuilds
 * the list at once and, after one quiet second, executes an action with the term.
 */
package com.alsator.p865.controller;

import android.content.ContentValues;
import android.os.Handler;

import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerProfile;
import com.alsator.p865.valueObjects.ContainerSpeaker;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.valueObjects.ContainerUsers;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.RequestAction;
import com.alsator.p865.valueObjects.RequestResource;
import com.alsator.p865.valueObjects.RequestUser;
import com.alsator.p865.valueObjects.RequestUsers;

import content.ContentContainer;
import content.ContentHandler;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class UsersHandler extends UserBaseHandler {
	/**
	 * The timestamp key holds the value the server returned, which is sent with the next request;
	 * the sync key holds the local time in seconds of the last stored response.
	 */
	private static final String SettingsKeyLastTimestamp = "UserTimestamp";
	private static final String SettingsKeyLastSync = "UserLastSync";
	
	/**
	 * Hashes with a photo request in flight, so the same photo is not requested twice; an entry is
	 * removed when its RequestResource completes, matched by the download file's name, which is
	 * this hash.
	 */
	private ArrayList<String> _resourcesDownloading = new ArrayList<String>();
	/**
	 * Set when a RequestUsers is queued and cleared when its completion is handled, so only one
	 * sync request is outstanding at a time.
	 */
	private boolean _usersRequestIsRunning;
	
	/**
	 * Listens to the current user for authentication changes and to completed requests for sync
	 * and photo results; dispose removes both listeners.
	 */
	public UsersHandler() {
		_model.getUser().addPropertyChangeListener(this);
		_model.getCompletedRequests().addListener(this);
	}
	
	@Override
	public void dispose() {
		_model.getUser().removePropertyChangeListener(this);
		_model.getCompletedRequests().removeListener(this);
		
		super.dispose();
	}

	@Override
	protected void userBaseHandlerLoadUser(ContainerUser user) {
		super.userBaseHandlerLoadUser(user);
		downloadUserPhoto(user);
	}
	
	@Override
	protected void userBaseHandlerSaveUser(ContainerUser user) {
		super.userBaseHandlerSaveUser(user);
		downloadUserPhoto(user);
	}
	
	/**
	 * A request is queued only when the photo has a value, no request for this hash is pending,
	 * the file is not on disk, and copying it from the bundled assets fails. getName drops any
	 * path part of the hash.
	 */
	private void downloadUserPhoto(ContainerUser user) {
		if (user.getPhoto() != null && user.getPhoto().getValue() != null) {
			String hash = FilenameUtils.getName(user.getPhoto().getHash());
			if (!_resourcesDownloading.contains(hash)) {
				File downloadPath = new File(Globals.directoryFiles(), hash);
				if (!downloadPath.exists() && !Globals.copyAssetToFile(downloadPath, this.getContext())) {
					_resourcesDownloading.add(hash);
					
					RequestResource request = new RequestResource();
					request.setHashWithExtension(hash + "." + user.getPhoto().getExtension());
					request.setDownloadPath(downloadPath);
					// The user is the request context so the completion handler can notify that
					// container.
					request.setContext(user);
					request.addPropertyChangeListener(this);
					this._model.getRequests().add(request);
				}
			}
		}
	}
	
	/**
	 * Does nothing while a request runs or the user is not authenticated. Unless ignoreTimestamp
	 * is set, it returns when the last sync was under 300 seconds ago: last sync 1000 and now 1200
	 * gives 200, so no request. With no stored sync time the value is 0 and the check passes.
	 */
	private void syncUsers(boolean ignoreTimestamp) {
		if (!_usersRequestIsRunning) {
			if (_model.getUser().getIsAuthenticated()) {
				if (!ignoreTimestamp) {
					// init if empty
					String settingsLastSyncString = this.baseHandlerSettingsLoad(SettingsKeyLastSync);
					int timestampSync = 0;
					if (settingsLastSyncString != null)
						timestampSync = Integer.valueOf(settingsLastSyncString);
					
					// check if timespan reached (in seconds)
					long newTimestamp = new Date().getTime() / 1000;
					if (newTimestamp - timestampSync < 5 * 60)
						return;
				}
				
				// With no stored server timestamp, 0 is sent.
				int timestamp = 0;
				String settingsLastTimestamp = this.baseHandlerSettingsLoad(SettingsKeyLastTimestamp);
				if (settingsLastTimestamp != null)
					timestamp = Integer.valueOf(settingsLastTimestamp);
				
				_usersRequestIsRunning = true;

				RequestUsers request = new RequestUsers();
				request.setTimestamp(timestamp);
				_model.getRequests().add(request);
			}
		}
	}
	
	/**
	 * Rebuilds the container's children from the database rows with roleId 0 on every call.
	 */
	private void updateUsers(ContainerUsers container) {
		ArrayList<ContentValues> users = _database.select("Users", "roleId=0", new String[] {"id", "identifier", "roleId", "firstName", "lastName", "isVisible"});

		// remove invisible users
		for (int i=0; i<users.size(); i++) {
			ContentValues user = users.get(i);
			if (!user.getAsBoolean("isVisible")) {
				users.remove(i);
				// Steps the index back because remove shifts the next row into slot i.
				i--;
			}
		}

		// filter
		if (container.getSearchTerm() != null && container.getSearchTerm().length() > 0) {
			for (int i=0; i<users.size(); i++) {
				ContentValues user = users.get(i);
				// A row is kept if its first or last name contains the term, ignoring case; a null
				// name counts as no match.
				if ((user.getAsString("firstName") == null || !StringUtils.containsIgnoreCase(user.getAsString("firstName"), container.getSearchTerm())) &&
					(user.getAsString("lastName") == null || !StringUtils.containsIgnoreCase(user.getAsString("lastName"), container.getSearchTerm()))) {
					users.remove(i);
					i--;
				}
			}
		}
		
		// sort
		final int sort = container.getSort();
		// Keys are compared in order and the first that differs decides; a non-null value sorts
		// before a null, and two nulls end the comparison as equal. Sorting by last name,
		// ("Ann","Lee") vs ("bob","lee"): the last names match ignoring case, and "Ann" before
		// "bob" gives a negative result.
		Collections.sort(users, new Comparator<ContentValues>() {
			@Override
			public int compare(ContentValues lhs, ContentValues rhs) {
				int returnValue = 0;
				ArrayList<String> sortList = new ArrayList<String>();
				switch (sort) {
				case ContainerUsers.SortByFirstName:
					sortList.add("firstName");
					sortList.add("lastName");
					break;
					
				default:
					sortList.add("lastName");
					sortList.add("firstName");
					break;
				}
				
				for (String key : sortList) {
					String lhsString = lhs.getAsString(key);
					String rhsString = rhs.getAsString(key);
					
					if (lhsString == null && rhsString == null) {
						returnValue = 0;
						break;
					}
					else if (lhsString != null && rhsString == null) {
						returnValue = -1;
						break;
					}
					else if (lhsString == null && rhsString != null) {
						returnValue = 1;
						break;
					}
					else if (lhsString.compareToIgnoreCase(rhsString) != 0){
						returnValue = lhsString.compareToIgnoreCase(rhsString);
						break;
					}
				}
				return returnValue;
			}
		});
		
		// update children
		ArrayList<ContainerSpeaker> allSpeaker = ContentHandler.getAllContainerFromParent(_model.getContainerContent(), ContainerSpeaker.class);
		// Speaker identifiers found in the content tree, without duplicates.
		ArrayList<String> allSpeakerIdentifier = new ArrayList<String>();
		for (ContainerSpeaker speaker : allSpeaker) {
			if (!allSpeakerIdentifier.contains(speaker.getIdentifier()))
				allSpeakerIdentifier.add(speaker.getIdentifier());
		}

		ArrayList<ContentContainer> children = new ArrayList<ContentContainer>();
		for (ContentValues user : users) {
			ContainerUser containerUser;
			// The current user's row becomes a ContainerProfile, a row whose identifier is a
			// speaker's becomes a ContainerSpeaker, and any other row becomes a ContainerUser.
			int userId = user.getAsInteger("id");
			if (userId == _model.getUser().getUserId())
				containerUser = new ContainerProfile();
			else if (allSpeakerIdentifier.contains(user.getAsString("identifier")))
				containerUser = new ContainerSpeaker();
			else
				containerUser = new ContainerUser();
			children.add(containerUser);
			
			containerUser.setUserId(userId);
			containerUser.setIdentifier(user.getAsString("identifier"));
			initializeContainerAll(containerUser);
		}
		container.setChildren(children);
	}
	
	/**
	 * The sync is throttled; if it runs, its completion rebuilds the list again. Listening
	 * afterwards picks up searchTerm and sort changes.
	 */
	private void loadUsers(ContainerUsers container) {
		this.syncUsers(false);
		this.updateUsers(container);
		container.addPropertyChangeListener(this);
	}

	private void unloadUsers(ContainerUsers container) {
		container.removePropertyChangeListener(this);
		container.getChildren().clear();
	}
	
	private void loadUser(ContainerUser container) {
		this.userBaseHandlerLoadUser(container);
	}

	private void unloadUser(ContainerUser container) {
	}
	
	@Override
	protected void loadContainer(ContainerBase container) {
		super.loadContainer(container);
		
		if (container instanceof ContainerUsers)
			this.loadUsers((ContainerUsers)container);
		else if (container instanceof ContainerUser)
			this.loadUser((ContainerUser)container);
	}

	@Override
	protected void unloadContainer(ContainerBase container) {
		super.unloadContainer(container);

		if (container instanceof ContainerUsers)
			this.unloadUsers((ContainerUsers)container);
		else if (container instanceof ContainerUser)
			this.unloadUser((ContainerUser)container);
	}

	@Override
	protected ContainerBase createContainerWithIdentifier(String identifier) {
		ContainerUser containerUser = new ContainerUser();
		
		containerUser.setIdentifier(identifier);
		this.userBaseHandlerLoadUser(containerUser);
		
		return containerUser.getUserId() > 0 ? containerUser : null;
	}

	@Override
	public void applicationDidResume() {
		super.applicationDidResume();
		
		// Resuming forces a sync, bypassing the five-minute limit.
		syncUsers(true);
	}
	
	/**
	 * Pending delayed search action; replaced or cancelled on each term change.
	 */
	private Handler _timerLogSearch;	
	
	@Override
	public void observableCollectionDidAddObject(ObservableCollection<Object> observableCollection, Object object) {
		super.observableCollectionDidAddObject(observableCollection, object);
		
		if (observableCollection == _model.getCompletedRequests()) {
			if (object instanceof RequestUsers) {
				// Removed from the completed collection so it is handled only once.
				observableCollection.remove(object);
				RequestUsers request = (RequestUsers)object;

				ContainerUsers container = null;
				// Only the top opened container is refreshed, and only if it is a user list.
				ContainerBase openedContainer = _model.getOpenedContainers().peek();
				if (openedContainer instanceof ContainerUsers)
					container = (ContainerUsers)openedContainer;
				
				if (request.getResponse() instanceof RequestUsers.ResponseUsers) {
					RequestUsers.ResponseUsers response = (RequestUsers.ResponseUsers) request.getResponse();

					if (response.getUsers() != null) {
						_database.beginTransaction();
						for (RequestUser.ResponseUser responseuser : response.getUsers()) {
							// The current user's own record is skipped. Deleted users are removed
							// from the table; the rest are saved, and saving also starts a photo
							// download.
							if (responseuser.getUserId() != _model.getUser().getUserId()) {
								if (responseuser.getIsDeleted())
									_database.remove("Users", "id=" + responseuser.getUserId());
								else {
									ContainerUser containerUser = new ContainerUser();
									userBaseHandlerCopyUser(responseuser, containerUser);
									userBaseHandlerSaveUser(containerUser);
								}
							}
						}
						// Both settings are saved before the transaction ends; the sync time is
						// stored as whole seconds.
						baseHandlerSettingsSave(SettingsKeyLastTimestamp, String.valueOf(response.getTimestamp()));
						baseHandlerSettingsSave(SettingsKeyLastSync, String.valueOf((int)(new Date().getTime() / 1000)));
						_database.endTransaction();
						
						if (container != null)
							updateUsers(container);
					}
				}
				// Cleared whatever the response was, so a failed request does not block later
				// syncs.
				_usersRequestIsRunning = false;
			}
			else if (object instanceof RequestResource) {
				RequestResource request = (RequestResource)object;
				// Resource requests queued by other listeners are left in the collection.
				if (request.isListener(this)) {
					observableCollection.remove(object);
					ContainerUser containerUser = (ContainerUser)request.getContext();
					
					// Status code 0 is treated as success, and observers of "Photo" are told to
					// reload.
					if (request.getResponse() != null && request.getResponse().getStatusCode() == 0) {
						containerUser.notify("Photo");
					}
				
					// The hash is released whether or not the download succeeded, so a failed
					// photo can be requested again.
					_resourcesDownloading.remove(request.getDownloadPath().getName());
				}
			}
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);

		if (_model == null)
			return;
		
		// A change to isAuthenticated forces a sync.
		if (event.getSource() == _model.getUser()) {
			if (event.getPropertyName().equals("isAuthenticated"))
				syncUsers(true);
		}
		else if (event.getSource() instanceof ContainerUsers) {
			final ContainerUsers container = (ContainerUsers) event.getSource();

			if (event.getPropertyName().equals("searchTerm")) {
				// Cancels the pending action so only a term left unchanged for one second triggers
				// it; an empty term cancels without scheduling a new one.
				if (_timerLogSearch != null) {
					_timerLogSearch.removeCallbacksAndMessages(null);
					_timerLogSearch = null;
				}
				
				if (container.getSearchTerm() != null && container.getSearchTerm().length() > 0) {
					final String term = container.getSearchTerm(); 
					_timerLogSearch = new Handler();
					_timerLogSearch.postDelayed(new Runnable() {
						@Override
						public void run() {
							_timerLogSearch = null;
							
							if (_model.getUser().getCommandAction() != null)
								_model.getUser().getCommandAction().execute(new RequestAction(1008, null, term));
						}
					}, 1000);
				}
				
				// The list is filtered at once on every term change, independent of the delayed
				// action.
				this.updateUsers(container);		
			}
			else if (event.getPropertyName().equals("sort")) {
				this.updateUsers(container);		
			}
		}
	}
}
