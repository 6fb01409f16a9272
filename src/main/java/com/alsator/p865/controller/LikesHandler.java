/*
 * Tracks the user's likes on content containers and shows them in those containers and on the
 * dashboard. The user's own like history lives in the LikesUser table and server counts in
 * LikesGlobal. Tapping a container's like command appends a toggled, unsynced row. syncLikes then
 * queues one RequestLikes plus one RequestLike per unsynced row. The completed-requests listener
 * either marks a row synced or rebuilds the synced and global tables from the server, and then
 * refreshes the visible containers. _syncCount counts requests still in flight, so a new sync
 * starts only after every earlier one has come back; syncs also start on resume and when
 * authentication changes.
 */
package com.alsator.p865.controller;

import android.content.ContentValues;

import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerDashboard;
import com.alsator.p865.valueObjects.ContainerMessage;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.RequestLike;
import com.alsator.p865.valueObjects.RequestLikes;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class LikesHandler extends BaseHandler
{
	// Variables
	private int _syncCount;
	
	// Methods.Constructor
	public LikesHandler()
	{
		// Listen for changes
		_model.getUser().addPropertyChangeListener(this);
		// Completed requests are delivered to observableCollectionDidAddObject, which is where
		// sync results are written back to the database.
		_model.getCompletedRequests().addListener(this);
	}
	public void dispose()
	{
		// Dispose objects
		_model.getUser().removePropertyChangeListener(this);
		// Both registrations from the constructor are undone here; otherwise the user object and
		// the request collection would keep calling this handler after disposal.
		_model.getCompletedRequests().removeListener(this);
		
		// Call super
		super.dispose();
	}
	
	// Methods.Private
	private static String escapeSql(String value)
	{
		// Escape single quotes for use inside a quoted SQL literal
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Stores a server-confirmed like with isSynced set, passing the target and createdOn as the
	 * filter for the same row syncLikes read, which ties a confirmation to its pending local
	 * entry. Always returns true, so callers that test the result always proceed.
	 */
	private boolean saveLike(RequestLike.ResponseLike like)
	{
		// Save
		ContentValues properties = new ContentValues();
		properties.put("targetIdentifier", like.getTargetIdentifier());
		properties.put("createdOn", like.getCreatedOn());
		properties.put("isLiked", like.getIsLike());
		properties.put("isSynced", true);
		_database.save("LikesUser", properties, "targetIdentifier='" + escapeSql(like.getTargetIdentifier()) + "' AND createdOn=" + like.getCreatedOn());
		
		// Return
		return true;
	}
	/**
	 * Skips when the user is signed out or requests from an earlier sync are still outstanding.
	 * One increment covers the RequestLikes fetch and one more each unsynced row; e.g. two pending
	 * rows give 3, and their three completions bring it back to 0.
	 */
	private void syncLikes()
	{
		// Valid
		if (_model.getUser().getIsAuthenticated() && _syncCount <= 0)
		{
			// Load state
			_syncCount++;
			_model.getRequests().add(new RequestLikes());
			
			// Sync stored likes
			ArrayList<ContentValues> likes = _database.select("LikesUser", "isSynced=0");
			for (ContentValues like : likes)
			{
				// Add request
				_syncCount++;
				RequestLike requestLike = new RequestLike();
				RequestLike.ResponseLike responseLike = requestLike.new ResponseLike();
				responseLike.setTargetIdentifier(like.getAsString("targetIdentifier"));
				responseLike.setCreatedOn(like.getAsInteger("createdOn"));
				responseLike.setIsLike(like.getAsBoolean("isLiked"));
				requestLike.setLike(responseLike);
				_model.getRequests().add(requestLike);
			}
		}
	}
	/**
	 * Containers without an identifier are left untouched.
	 */
	private void updateContainer(ContainerBase container)
	{
		// Valid
		if (container.getIdentifier() != null)
		{
			// Update container
			ArrayList<ContentValues> likesUser = _database.select("LikesUser", "targetIdentifier='" + escapeSql(container.getIdentifier()) + "'", new String[] { "createdOn", "isLiked" });
			ArrayList<ContentValues> likesGlobal = _database.select("LikesGlobal", "targetIdentifier='" + escapeSql(container.getIdentifier()) + "'", new String[] { "count" });
			
			// Setup container
			if (likesUser.size() > 0)
			{
				// Rows are sorted by createdOn ascending so the last one is the most recent action
				// and decides isLiked; e.g. rows (100, liked) and (160, unliked) leave the
				// container unliked. With no rows the container keeps its current isLiked value.
				Collections.sort(likesUser, new Comparator<ContentValues>()
				{
					@Override
					public int compare(ContentValues lhs, ContentValues rhs)
					{
						return lhs.getAsInteger("createdOn").compareTo(rhs.getAsInteger("createdOn"));
					}
				});
				container.setLikesIsLiked(likesUser.get(likesUser.size() - 1).getAsBoolean("isLiked"));
			}
			container.setLikesCount(likesGlobal.size() > 0 ? likesGlobal.get(0).getAsInteger("count") : 0);
			// The shown count is the stored global count plus one while the user's latest row is a
			// like, e.g. a stored count of 5 and a liked latest row show 6; with no global row the
			// base is 0.
			container.setLikesCount(container.getLikesCount() + (container.getLikesIsLiked() ? 1 : 0));
		}
	}
	/**
	 * Builds the dashboard list of currently liked targets from the whole LikesUser history.
	 */
	private void updateDashboard(ContainerDashboard dashboard)
	{
		// Get user likes
		ArrayList<ContentValues> likes = _database.select("LikesUser");
		Collections.sort(likes, new Comparator<ContentValues>()
		{
			@Override
			public int compare(ContentValues lhs, ContentValues rhs)
			{
				return lhs.getAsInteger("createdOn").compareTo(rhs.getAsInteger("createdOn"));
			}
		});
		
		// Remove entries that are superseded by a later entry or not liked
		for (int indexStart = 0; indexStart < likes.size(); indexStart++)
		{
			// Determine if liked
			ContentValues likeStart = likes.get(indexStart);
			// A row survives only if it is the latest for its target and is a like; e.g. A@1
			// liked, A@2 unliked, B@3 liked leaves only B@3.
			boolean isLiked = true;
			for (int indexEnd = indexStart + 1; indexEnd < likes.size(); indexEnd++)
			{
				// Determine if a later entry exists for the same target
				ContentValues likeEnd = likes.get(indexEnd);
				// The strict less-than means two rows for the same target with equal createdOn do
				// not supersede each other.
				if (likeStart.getAsString("targetIdentifier").equals(likeEnd.getAsString("targetIdentifier")) && likeStart.getAsInteger("createdOn") < likeEnd.getAsInteger("createdOn"))
				{
					// Superseded
					isLiked = false;
					break;
				}
			}
			isLiked &= likeStart.getAsBoolean("isLiked");
			
			// Valid
			if (!isLiked)
			{
				// Remove start
				likes.remove(indexStart);
				// Removing shifts the next row into indexStart, so stepping back makes the loop
				// examine it instead of skipping it.
				indexStart--;
			}
		}
		
		// Generate and sort items
		ArrayList<ContainerBase> containers = new ArrayList<ContainerBase>();
		for (ContentValues like : likes)
		{
			// Load container
			ContainerBase container = BaseHandler.createContainerWithIdentifierAll(like.getAsString("targetIdentifier"));
			// Targets for which no container can be created are left off the dashboard.
			if (container != null)
			{
				// Add container
				BaseHandler.initializeContainerAll(container);
				containers.add(container);
			}
		}
		// Sessions come first, ordered by start time ascending; other containers follow ordered by
		// content type name descending, a missing type counting as an empty name and so sorting
		// last.
		Collections.sort(containers, new Comparator<ContainerBase>()
		{
			@Override
			public int compare(ContainerBase lhs, ContainerBase rhs)
			{
				// Both are session events
				int compare = 0;
				if (lhs instanceof ContainerSession && rhs instanceof ContainerSession)
					compare = ((ContainerSession)lhs).getStartsOn().compareTo(((ContainerSession)rhs).getStartsOn());
				
				// LHS is session, RHS is not
				else if (lhs instanceof ContainerSession && !(rhs instanceof ContainerSession))
					compare = -1;
				
				// RHS is session, LHS is not
				else if (!(lhs instanceof ContainerSession) && rhs instanceof ContainerSession)
					compare = 1;
				
				// Both are not session events
				else
					compare = (rhs.getContentType() != null ? rhs.getContentType().getName() : "").compareTo(lhs.getContentType() != null ? lhs.getContentType().getName() : "");
				
				// Return
				return compare;
			}
		});
		
		// Setup dashboard
		dashboard.setLikes(containers);
	}
	
	// Methods.BaseHandler
	protected void loadContainer(ContainerBase container)
	{
		// Call super
		super.loadContainer(container);
		
		// Setup like command
		container.setCommandLike(new RelayCommand(container, this));
		
		// Update container
		if (container instanceof ContainerDashboard)
			updateDashboard((ContainerDashboard)container);
		// Runs for every loaded container, the dashboard included, so each one takes its isLiked
		// state and count from the stored tables.
		updateContainer(container);
	}
	protected void unloadContainer(ContainerBase container)
	{
		// Unload container
		super.unloadContainer(container);
		// Disposes the like command created in loadContainer; the dashboard list is cleared so it
		// is rebuilt on the next load.
		commandDispose(container.getCommandLike());
		
		// Clear dashboard likes
		if (container instanceof ContainerDashboard)
			((ContainerDashboard)container).setLikes(null);
	}
	
	// Methods.BaseHandlerConnection
	public void applicationDidResume()
	{
		// Resume
		super.applicationDidResume();
		
		// Sync
		syncLikes();
	}
	
	// Methods.RelayCommand
	public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
	{
		// Handle the default event anyways
		boolean canExecute = super.relayCommandCanExecute(command, parameter);
		
		// Determine the appropriate can execute
		ContainerBase container = (ContainerBase)command.getObject();
		// Only the like command's result is replaced: sessions can always be liked, messages only
		// when the receiver role id is 3, and every other container is refused whatever the base
		// class said.
		if (command == container.getCommandLike())
		{
			// Session container can always like
			if (container instanceof ContainerSession)
				canExecute = true;
			
			// Messages to receiver role 3 can be liked
			else if (container instanceof ContainerMessage && ((ContainerMessage)container).getMessage().getReceiverRoleId() == 3)
				canExecute = true;
			
			// Not handled
			else
				canExecute = false;
		}
		
		// Return
		return canExecute;
	}
	public void relayCommandExecute(RelayCommand command, Object parameter)
	{
		// Handle the default event anyways
		super.relayCommandExecute(command, parameter);
		
		// Determine the appropriate can respond
		ContainerBase container = (ContainerBase)command.getObject();
		// createdOn is whole seconds since the epoch; if a row already exists for this target in
		// the same second the tap does nothing, so repeated taps within one second record one
		// toggle.
		if (command == container.getCommandLike())
		{
			// Determine created on
			int createdOn = (int)((new Date()).getTime() / 1000);
			
			// Check if already liked or not
			int count = _database.rowCount("LikesUser", "targetIdentifier='" + escapeSql(container.getIdentifier()) + "' AND createdOn=" + createdOn);
			if (count <= 0)
			{
				// Save
				ContentValues properties = new ContentValues();
				properties.put("targetIdentifier", container.getIdentifier());
				properties.put("createdOn", createdOn);
				// The new row inverts the current state, so liking a liked container stores an
				// unlike; isSynced=false marks it for the next sync.
				properties.put("isLiked", !container.getLikesIsLiked());
				properties.put("isSynced", false);
				_database.save("LikesUser", properties);
				
				// Update visible containers
				ArrayList<ContainerBase> visibleContainers = getVisibleContainersWithIdentifier(container.getIdentifier());
				for (ContainerBase visibleContainer : visibleContainers)
					updateContainer(visibleContainer);
				
				// Update dashboard
				if (_model.getOpenedContainers().peek() instanceof ContainerDashboard)
					updateDashboard((ContainerDashboard)_model.getOpenedContainers().peek());
				
				// Sync
				syncLikes();
			}
		}
	}
	
	// Methods.ObservableCollectionInterface
	public void observableCollectionDidAddObject(ObservableCollection<Object> observableCollection, Object object)
	{
		// Determine the appropriate collection
		if (observableCollection == _model.getCompletedRequests())
		{
			// Handle the request
			if (object instanceof RequestLike)
			{
				// Verify success
				observableCollection.remove(object);
				RequestLike request = (RequestLike)object;
				// Status code 0 counts as success; only then is the row marked synced, otherwise
				// it keeps isSynced=0 and the next syncLikes resends it. The counter is
				// decremented either way.
				if (request.getResponse() != null && request.getResponse().getStatusCode() == 0)
					saveLike(request.getLike());
				
				// End
				_syncCount--;
			}
			else if (object instanceof RequestLikes)
			{
				// Verify success
				observableCollection.remove(object);
				RequestLikes request = (RequestLikes)object;
				// A response of any other type leaves the tables untouched but still decrements
				// the counter below.
				if (request.getResponse() instanceof RequestLikes.ResponseLikes)
				{
					// Get response
					RequestLikes.ResponseLikes response = (RequestLikes.ResponseLikes)request.getResponse();
					
					// Replace all likes with global likes
					ArrayList<String> identifiers = new ArrayList<String>();
					// Within one transaction, synced user rows and all global counts are deleted
					// and rebuilt from the response, while unsynced local rows are kept.
					_database.beginTransaction();
					_database.remove("LikesUser", "isSynced=1");
					_database.remove("LikesGlobal");
					if (response.getLikesGlobal() != null)
					{
						for (String identifier : response.getLikesGlobal().keySet())
						{
							// Add global value
							ContentValues values = new ContentValues();
							values.put("targetIdentifier", identifier);
							// Global counts arrive as Double values and are truncated to int.
							values.put("count", ((Double)response.getLikesGlobal().get(identifier)).intValue());
							_database.save("LikesGlobal", values);
							identifiers.add(identifier);
						}
					}
					
					// Replace non-synced with relevant items
					Integer createdOn = 0;
					if (response.getLikes() != null)
					{
						for (RequestLike.ResponseLike responseLike : response.getLikes())
						{
							// Determine like
							createdOn++;
							responseLike.setCreatedOn(createdOn);
							responseLike.setIsLike(true);
							if (saveLike(responseLike))
								identifiers.add(responseLike.getTargetIdentifier());
						}
					}
					_database.endTransaction();
					
					// Update all containers
					ArrayList<ContainerBase> visibleContainers = getVisibleContainersOfClass(ContainerBase.class);
					for (ContainerBase visibleContainer : visibleContainers)
						if (visibleContainer.getIdentifier() != null && identifiers.contains(visibleContainer.getIdentifier()))
							updateContainer(visibleContainer);
					
					// Update the dashboard
					if (_model.getOpenedContainers().peek() instanceof ContainerDashboard)
						updateDashboard((ContainerDashboard)_model.getOpenedContainers().peek());
				}
				
				// End
				_syncCount--;
			}
		}
	}
	
	// Methods.PropertyChangeListener
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Handle super
		super.propertyChange(evt);
		
		// Sync when authentication changes
		if (_model != null && evt.getSource() == _model.getUser() && evt.getPropertyName().equals("isAuthenticated"))
			syncLikes();
	}
}
