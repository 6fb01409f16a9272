/*
 * Stores user actions as rows in the local Actions table and uploads them in batches. Each loaded
 * container gets a relay command, and executing it saves the RequestAction it is given. Stack
 * changes and application resume are turned into such actions through the user's action command. A
 * batch is one RequestList added to the model's requests; when it appears among the completed
 * requests, the acknowledged rows are deleted and the next batch is tried.
 */
package com.alsator.p865.controller;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerMessages;
import com.alsator.p865.valueObjects.ContainerPDF;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.ObservableStack;
import com.alsator.p865.valueObjects.RequestAction;
import com.alsator.p865.valueObjects.RequestBase;
import com.alsator.p865.valueObjects.RequestList;

import jalredor.FTResponse;

import java.util.ArrayList;
import java.util.Date;

public class ActionHandler extends BaseHandler
{
	/**
	 * Set when a batch is submitted and cleared only when that batch reaches the completed
	 * requests; while it is set, syncActions returns at once.
	 */
	private boolean _isSyncing;

	public ActionHandler()
	{
		super();

		_model.getCompletedRequests().addListener(this);
		_model.getOpenedContainers().addListener(this);
	}

	public void dispose()
	{
		// The listeners are removed before super.dispose nulls _model, because these calls read
		// it.
		_model.getCompletedRequests().removeListener(this);
		_model.getOpenedContainers().removeListener(this);

		super.dispose();
	}

	private void saveAction(RequestAction action)
	{
		// Actions are stored only for an authenticated user with a nonzero project id; otherwise
		// they are dropped.
		if(_model.getUser().getIsAuthenticated() && _model.getProject().getProjectId() != null && _model.getProject().getProjectId() != 0)
		{
			ContentValues properties = new ContentValues();
			
			// Missing fields get defaults: a fresh GUID, the current time in whole seconds
			// (milliseconds divided by 1000, cast to int), and action 0 for a non-positive code.
			properties.put("identifier", action.getIdentifier() != null ? action.getIdentifier() : createGUID());
			properties.put("createdOn", action.getCreatedOn() > 0 ? action.getCreatedOn() : (int)(new Date().getTime() / 1000));
			properties.put("action", action.getAction() > 0 ? action.getAction() : 0);
			properties.put("targetIdentifier", action.getTargetIdentifier() != null ? action.getTargetIdentifier() : null);
			properties.put("data", action.getData() != null ? action.getData() : null);
			properties.put("userId", _model.getUser().getUserId());
			properties.put("projectId", _model.getProject().getProjectId());
			
			
			_database.save("Actions", properties, whereEquals("identifier", properties.getAsString("identifier")));
			
			syncActions(false);
		}
	}
	
	private void syncActions(boolean ignoringCount)
	{
		if(!_isSyncing)
		{
			boolean syncContinue = true;
			
			// A batch needs at least five stored rows unless ignoringCount is set. Resume sets it,
			// which submits whatever is stored, even when nothing is.
			if(!ignoringCount)
			{
				int minActionsToSubmit = 5;
				syncContinue = _database.rowCount("Actions") >= minActionsToSubmit;
			}
			if(syncContinue)
			{
				_isSyncing = true;
			
				ArrayList<ContentValues> loadedActions = _database.select("Actions");
				ArrayList<RequestBase> requests = new ArrayList<RequestBase>();
				
				for(int i = 0; i < loadedActions.size(); i++)
				{
					ContentValues loadedAction = loadedActions.get(i);
					Integer projectId = loadedAction.getAsInteger("projectId");
					
					// Rows without a project id are deleted rather than sent, so they are not
					// retried.
					if(projectId != null && projectId != 0)
					{
						RequestAction request = new RequestAction();
						requests.add(request);
						
						request.setIdentifier(loadedAction.getAsString("identifier"));
						request.setAction(loadedAction.getAsInteger("action"));
						request.setTargetIdentifier(loadedAction.getAsString("targetIdentifier"));
						request.setData(loadedAction.getAsString("data"));
						request.setUserId(loadedAction.getAsInteger("userId"));
						request.setProjectId(projectId);
						request.setCreatedOn(loadedAction.getAsInteger("createdOn"));
					}
					else
					{
						_database.remove("Actions", whereEquals("identifier", loadedAction.getAsString("identifier")));
					}
				}
				
				RequestList request = new RequestList();
				request.setRequests(requests);
				// This listener registration is what later lets the completion handler recognise
				// the batch through isListener.
				request.addPropertyChangeListener(this);
				
				_model.getRequests().add(request);
			}
		}
	}
	
	private static String whereEquals(String column, String value)
	{
		return column + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	private void logVisibleContainer()
	{
		ContainerBase container = _model.getOpenedContainers().peek();
		
		if(container != null)
		{
			String identifier = container.getIdentifier();
			
			if(identifier == null)
			{
				if(container instanceof ContainerMessages)
				{
					identifier = ((ContainerMessages)container).getTargetIdentifier();
				}
			}
			
			// Code 1001 carries the top container's own identifier (or ??? when it is null) and
			// its class simple name. The message-target fallback above is used only for the PDF
			// code.
			logAction(1001, container.getIdentifier() != null ? container.getIdentifier() : "???", container.getClass().getSimpleName());

			if(container instanceof ContainerPDF)
			{
				if(identifier == null)
				{
					identifier = "???";
				}

				logAction(1013, identifier, null);
			}
		}
	}

	private void logAction(int action, String targetIdentifier, String data)
	{
		RequestAction request = new RequestAction();
		request.setAction(action);
		request.setTargetIdentifier(targetIdentifier);
		request.setData(data);
		
		
		// The action is acted on only if the user's action command accepts it.
		if(_model.getUser().getCommandAction().canExecute(request))
		{
			_model.getUser().getCommandAction().execute(request);
		}
	}
	
	@Override
	protected void loadContainer(ContainerBase container)
	{
		super.loadContainer(container);
		
		// An existing action command is kept, so reloading a container does not replace it.
		if(container.getCommandAction() == null)
		{
			container.setCommandAction(new RelayCommand(container, this));
		}
	}

	@Override
	protected void unloadContainer(ContainerBase container)
	{
		super.unloadContainer(container);
	}

	
	@Override
	public void applicationDidResume()
	{
		super.applicationDidResume();

		logAction(1002, null, "applicationDidBecomeActive");
		
		syncActions(true);
	}

	
	@Override
	public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
	{
		// Only the container's own action command is decided here. It is true exactly when the
		// parameter is a RequestAction with a positive code, so code 0 or a String parameter gives
		// false. Other commands keep the base answer.
		boolean canExecute = super.relayCommandCanExecute(command, parameter);
		
		ContainerBase container = (ContainerBase)command.getObject();
		
		if(command == container.getCommandAction())
		{
			if(parameter instanceof RequestAction)
			{
				RequestAction action = (RequestAction)parameter;
				canExecute = action.getAction() > 0;
			}
			else
			{
				canExecute = false;
			}
		}
		
		return canExecute;
	}

	@Override
	public void relayCommandExecute(RelayCommand command, Object parameter)
	{
		ContainerBase container = (ContainerBase)command.getObject();
		
		if(command == container.getCommandAction())
		{
			if(parameter instanceof RequestAction)
			{
				saveAction((RequestAction)parameter);
			}
		}
	}
	
	@Override
	public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object)
	{
		super.observableCollectionDidAddObject(collection, object);
		
		if(collection == _model.getCompletedRequests())
		{
			if(object instanceof RequestList)
			{
				RequestList request = (RequestList)object;

				// Only the batch this handler submitted is consumed; other completed RequestLists
				// stay in the collection.
				if(request.isListener(this))
				{
					collection.remove(object);
					
					request.removePropertyChangeListener(this);
					
					// Cleared before the response check, so a batch returned without a
					// ResponseList still lets the next sync start.
					_isSyncing = false;
					
					if(request.getResponse() instanceof RequestList.ResponseList)
					{
						RequestList.ResponseList response = (RequestList.ResponseList)request.getResponse();
						
						for(int i = 0; i < request.getRequests().size(); i++)
						{
							RequestAction actionRequest = (RequestAction)request.getRequests().get(i);
							// Responses match requests by position, and only status code 0 deletes
							// a row. With three responses for five requests, the last two rows
							// wait for a later batch.
							FTResponse ftResponse = response.getResponses().size() <= i ? null : response.getResponses().get(i);

							if(ftResponse != null && ftResponse.getStatusCode() == 0)
							{
								_database.remove("Actions", whereEquals("identifier", actionRequest.getIdentifier()));
							}
						}
						
						// The follow-up batch proceeds only if five or more rows remain.
						syncActions(false);
					}
				}
			}
		}
	}


	@Override
	public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object)
	{
		// Logging first means the PDF container is still on top when it is recorded.
		logVisibleContainer();
		
		// PDF containers are only logged, not kept on the stack
		if(object instanceof ContainerPDF)
		{
			stack.pop();
		}
	}

	@Override
	public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object)
	{
		// Each stack change logs whichever container is now on top; an empty stack logs nothing.
		logVisibleContainer();
	}

	@Override
	public void stackDidPopToObject(ObservableStack<ContainerBase> stack, ContainerBase object, ArrayList<ContainerBase> removedObjects)
	{
		logVisibleContainer();
	}

	@Override
	public void stackDidClear(ObservableStack<ContainerBase> stack)
	{
		logVisibleContainer();
	
	}

}
