/*
 * Common base for controllers. Every instance registers itself in a static list, so the static
 * methods ending in All can broadcast container steps (create, initialize, dispose, load, unload,
 * select) to all live handlers in construction order. It also gives subclasses shared helpers over
 * the Model and Database singletons: finding and showing containers on the opened-container stack,
 * filling metadata placeholders, converting resource records between the two resource types, and
 * storing name/value settings. The listener methods are empty defaults for subclasses to override.
 */
package com.alsator.p865.controller;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;

import com.alsator.p865.MainActivity;
import com.alsator.p865.commands.ICommand;
import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.globals.Globals;
import com.alsator.p865.model.Database;
import com.alsator.p865.model.Model;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerFolder;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.ObservableStack;

import content.ContentContainer;
import content.ContentHandler;
import content.ContentProperty;
import content.ContentResource;

import jalredor.valueObjects.FTResponseResource;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

public abstract class BaseHandler
implements
RelayCommand.IRelayCommandListener,
PropertyChangeListener,
ObservableCollection.IObservableCollectionListener<Object>,
ObservableStack.IObservableStackListener<ContainerBase>,
DialogInterface.OnClickListener
{
	/**
	 * Registry of live handlers in construction order. The constructor adds entries and only
	 * dispose removes them, so a handler that is never disposed keeps receiving broadcasts.
	 */
	private static ArrayList<BaseHandler> _handlers = new ArrayList<BaseHandler>();
	
	protected Model _model;
	protected Database _database;

	public BaseHandler()
	{
		super();
		
		_model = Model.getInstance();
		_database = Database.getInstance();
		_handlers.add(this);
	}
	
	public void dispose()
	{
		_handlers.remove(this);
		_model = null;
		_database = null;
	}

	protected Context getContext()
	{
		return MainActivity.getSharedActivity();
	}

	public void applicationDidStart()
	{
		
	}

	public void applicationDidResume()
	{
		
	}

	public void applicationDidPause()
	{
		
	}

	public void applicationDidStop()
	{
		
	}

	public void didReceiveRemoteNotification(HashMap<String, Object> userInfo)
	{
	}

	protected String createGUID()
	{
		return UUID.randomUUID().toString();
	}
	
	/**
	 * Walks the opened containers in the stack's iteration order. It adds each one that is an
	 * instance of type, and for folders it also adds the matching direct children right after the
	 * folder. Deeper descendants are not searched, and duplicates are not removed.
	 */
	protected <T extends ContainerBase> ArrayList<T> getVisibleContainersOfClass(Class<T> type)
	{
		ArrayList<T> containers = new ArrayList<T>();
		
		for(ContainerBase container : _model.getOpenedContainers())
		{
			if(type.isInstance(container))
			{
				containers.add(type.cast(container));
			}
			
			ArrayList<ContentContainer> children = new ArrayList<ContentContainer>();
			
			if(container.getChildren() != null && container instanceof ContainerFolder)
			{
				children.addAll(container.getChildren());
			}
			
			for(ContentContainer child : children)
			{
				if(type.isInstance(child))
				{
					containers.add(type.cast(child));
				}
			}
		}
		
		return containers;
	}
	
	protected ArrayList<ContainerBase> getVisibleContainersWithIdentifier(String identifier)
	{
		ArrayList<ContainerBase> containers = getVisibleContainersOfClass(ContainerBase.class);
		
		for(int i = 0; i < containers.size(); i++)
		{
			ContainerBase container = containers.get(i);
			
			// Filters the list in place, stepping i back after a removal so the element moved into
			// slot i is not skipped. identifier must not be null.
			if(!identifier.equals(container.getIdentifier()))
			{
				containers.remove(i);
				i--;
			}
		}
		
		return containers;
	}

	/**
	 * Matches the exact class, not subclasses. The top container is reused as it is; otherwise the
	 * stack is searched from just below the top downwards and popped back to the nearest match, so
	 * with [A, B, C] and class A it pops to A. Only when there is no match is a new container
	 * built, initialized by every handler and pushed.
	 */
	@SuppressWarnings("unchecked")
	protected ContainerBase showContainerWithClass(Class<?> cl)
	{
		ContainerBase containerRequested = null;
		
		if(_model.getOpenedContainers().size() > 0)
		{
			if(_model.getOpenedContainers().peek().getClass() == cl)
			{
				containerRequested = _model.getOpenedContainers().peek();
			}
			else
			{
				for(int i = _model.getOpenedContainers().size() - 2; i >= 0; i--)
				{
					ContainerBase containerCurrent = _model.getOpenedContainers().get(i);
					
					if(containerCurrent.getClass() == cl)
					{
						_model.getOpenedContainers().popTo(containerCurrent);
						containerRequested = containerCurrent;
						break;
					}
				}
			}
		}
		
		if(containerRequested == null)
		{
			try
			{
				Constructor<?>[] constructors = cl.getDeclaredConstructors();
				// The last declared constructor is invoked with no arguments, so it must take
				// none; any reflection failure is rethrown as a RuntimeException.
				Constructor<ContainerBase> constructor = (Constructor<ContainerBase>)constructors[constructors.length - 1];
				
				containerRequested = constructor.newInstance();

				initializeContainerAll(containerRequested);
				_model.getOpenedContainers().push(containerRequested);
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
		}
		
		return containerRequested;
	}

	protected boolean showContainerWithIdentifier(String identifier)
	{
		// Looks the identifier up in the whole content tree and offers the first match to the
		// opened containers' select commands in stack iteration order, stopping at the first
		// command that accepts it. Returns true once a match is found, even if no command accepted
		// it. Returns false for a null identifier, an empty stack or no match.
		if(identifier != null && _model.getOpenedContainers().size() != 0)
		{
			ArrayList<ContainerBase> containers = ContentHandler.getAllContainerFromParent(_model.getContainerContent(), ContainerBase.class);

			for(ContainerBase container : containers)
			{
				if(identifier.equals(container.getIdentifier()))
				{
					for(ContainerBase visibleContainer : _model.getOpenedContainers())
					{
						if(visibleContainer.getCommandSelect() != null)
						{
							if(visibleContainer.getCommandSelect().canExecute(container))
							{
								visibleContainer.getCommandSelect().execute(container);
								break;
							}
						}
					}
					
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Replaces every {metadata_N} token with the user's value for metadata N. It uses empty text
	 * when there is no value, when N is 0, or when N does not fit an Integer. For example, 'Hi
	 * {metadata_7}' becomes 'Hi X' when metadata 7 holds X.
	 */
	protected String textByReplacingPlaceholdersForContainer(ContainerBase container, String nameProperty)
	{
		ContentProperty property = container.getPropertyWithName(nameProperty);
		
		String text = property.getValue();
		
		if(text != null && text.length() > 0)
		{
			Pattern pattern = Pattern.compile("\\{metadata_([0-9]+)\\}");

			while(true)
			{
				// The matcher is rebuilt on the changed text each pass, and String.replace removes
				// all copies of the found token at once, so each distinct token needs only one
				// pass.
				Matcher matcher = pattern.matcher(text);

				if(matcher.find())
				{
					String textToReplace = matcher.group();
					String metadataIdString = matcher.group(1);
					
					Integer metadataId = 0;

					try
					{
						metadataId = Integer.valueOf(metadataIdString);
					}
					catch (Exception e)
					{
					}
					
					String textReplacement = null;
					
	            	if(metadataId > 0)
					{
						textReplacement = _model.getUser().getValueForMetadata(metadataId);
					}
					
					if(textReplacement == null)
					{
						textReplacement = "";
					}
					
					text = text.replace(textToReplace, textReplacement);
				}
				else
				{
					break;
				}
			}
		}

		return text;
	}

	protected FTResponseResource resourceContentToJalreDor(ContentResource contentResource)
	{
		FTResponseResource resource = null;
		
		if(contentResource != null)
		{
			resource = new FTResponseResource();
			resource.setId(contentResource.getResourceId());
			resource.setHash(contentResource.getHash());
			resource.setExtension(contentResource.getExtension());
			resource.setFileName(contentResource.getFileName());
			resource.setSize(contentResource.getSize());
			resource.setLength(contentResource.getLength());
			resource.setPixelWidth(contentResource.getPixelWidth());
			resource.setPixelHeight(contentResource.getPixelHeight());
		}
		
		return resource;
	}
	
	protected ContentResource resourceJalreDorToContent(FTResponseResource ftResource)
	{
		ContentResource resource = null;
		
		if(ftResource != null)
		{
			resource = new ContentResource();
			resource.setResourceId(ftResource.getId());
			// Only the base name of the hash is kept, so dir/abc.bin becomes abc, and the local
			// file path is that name inside the files directory. With a null hash no path is set.
			resource.setHash(FilenameUtils.getBaseName(ftResource.getHash()));
			resource.setExtension(ftResource.getExtension());
			
		    if(resource.getHash() != null)
		    {
		    	resource.setValue(FilenameUtils.concat(Globals.directoryFiles().getAbsolutePath(), FilenameUtils.getBaseName(ftResource.getHash())));
		    }
			resource.setFileName(ftResource.getFileName());
			resource.setSize(ftResource.getSize());
			resource.setLength(ftResource.getLength());
			resource.setPixelWidth(ftResource.getPixelWidth());
			resource.setPixelHeight(ftResource.getPixelHeight());
		}
		
		return resource;
	}

	/**
	 * A null value deletes the setting's row instead of storing null.
	 */
	protected void baseHandlerSettingsSave(String key, String value)
	{
		if(value == null)
		{
			_database.remove("Settings", whereEquals("name", key));
		}
		else
		{
			ContentValues properties = new ContentValues();
			properties.put("name", key);
			properties.put("value", value);
			
			_database.save("Settings", properties, whereEquals("name", key));
		}
	}
	
	protected String baseHandlerSettingsLoad(String key)
	{
		String value = null;
		
		// Returns the value of the first matching row, or null when no row matches.
		ArrayList<ContentValues> loadedSettings = _database.select("Settings", whereEquals("name", key), new String[] { "value" });
		
		if(loadedSettings.size() != 0)
		{
			value = loadedSettings.get(0).getAsString("value");
		}
		
		return value;
	}
	
	/**
	 * Builds column='value' with the value quoted by sqlEscapeString, so O'Hara becomes 'O''Hara'.
	 * A null value becomes the quoted text 'null', not SQL NULL.
	 */
	private static String whereEquals(String column, String value)
	{
		return column + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	protected void commandDispose(ICommand command)
	{
		if(command != null)
		{
			command.dispose();
		}
	}
	
	/**
	 * Asks handlers in registration order and returns the first non-null container. A null
	 * identifier, or no handler taking it, gives null.
	 */
	public static ContainerBase createContainerWithIdentifierAll(String identifier)
	{
		if(identifier != null)
		{
			for(BaseHandler handler : _handlers)
			{
				ContainerBase container = handler.createContainerWithIdentifier(identifier);
				
				if(container != null)
				{
					return container;
				}
			}
		}
		
		return null;
	}
	
	protected ContainerBase createContainerWithIdentifier(String identifier)
	{
		return null;
	}

	/**
	 * Every handler initializes the container in registration order; the same container is
	 * returned for chaining.
	 */
	public static ContainerBase initializeContainerAll(ContainerBase container)
	{
		if(container != null)
		{
			for(BaseHandler handler : _handlers)
			{
				handler.initializeContainer(container);
			}
		}
		
		return container;
	}
	
	public static void disposeContainerAll(ContainerBase container)
	{
		if(container != null)
		{
			for(BaseHandler handler : _handlers)
			{
				handler.disposeContainer(container);
			}
		}
	}
	
	/**
	 * By default, initialization first runs disposeContainer, and loadContainer below first runs
	 * unloadContainer. A subclass that overrides the undo step therefore gets it applied before
	 * setting up again.
	 */
	protected void initializeContainer(ContainerBase container)
	{
		disposeContainer(container);
	}
	
	protected void disposeContainer(ContainerBase container)
	{
	}
	
	public static void loadContainerAll(ContainerBase container)
	{
		if(container != null)
		{
			for(BaseHandler handler : _handlers)
			{
				handler.loadContainer(container);
			}
		}
	}

	public static void unloadContainerAll(ContainerBase container)
	{
		if(container != null)
		{
			for(BaseHandler handler : _handlers)
			{
				handler.unloadContainer(container);
			}
		}
	}

	protected void loadContainer(ContainerBase container)
	{
		unloadContainer(container);
	}

	protected void unloadContainer(ContainerBase container)
	{
	}

	/**
	 * All handlers must agree: one refusal short-circuits to false, and an empty registry allows
	 * selection.
	 */
	public static boolean canSelectContainerAll(ContainerBase container)
	{
		for(BaseHandler handler : _handlers)
		{
			if(!handler.canSelectContainer(container))
			{
				return false;
			}
		}
		
		return true;
	}
	
	public boolean canSelectContainer(ContainerBase container)
	{
		return true;
	}
	
	/**
	 * The first handler that claims the selection stops the loop; the result is false when none
	 * does.
	 */
	public static boolean selectContainerAll(ContainerBase container)
	{
		for(BaseHandler handler : _handlers)
		{
			if(handler.selectContainer(container))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public boolean selectContainer(ContainerBase container)
	{
		return false;
	}
	
	/**
	 * Relay commands whose handler does not override this are never executable.
	 */
	@Override
	public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
	{
		return false;
	}

	@Override
	public void relayCommandExecute(RelayCommand command, Object parameter)
	{
	}

	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
	
	
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
	}
	
	
	@Override
	public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object)
	{
	}

	@Override
	public void observableCollectionDidAddObjects(ObservableCollection<Object> collection, Collection<? extends Object> objects)
	{
	}

	@Override
	public void observableCollectionDidRemoveObject(ObservableCollection<Object> collection, Object object)
	{
	}
	
	@Override
	public void observableCollectionDidReplaceObjects(ObservableCollection<Object> collection, Collection<? extends Object> oldObjects, Collection<? extends Object> newObjects)
	{
	}
	
	@Override
	public void observableCollectionDidClear(ObservableCollection<Object> collection)
	{
	}

	
	
	@Override
	public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object)
	{
	}

	@Override
	public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object)
	{
	}

	@Override
	public void stackDidPopToObject(ObservableStack<ContainerBase> stack, ContainerBase object, ArrayList<ContainerBase> removedObjects)
	{
	}

	@Override
	public void stackDidClear(ObservableStack<ContainerBase> stack)
	{
	}
}
