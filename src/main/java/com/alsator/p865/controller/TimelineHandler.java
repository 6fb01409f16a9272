/*
 * Builds the children of timeline containers from the Timeline table and rebuilds them when the
 * database reports changes. Rows are sorted newest first by their dateShow timestamp, capped,
 * cleared of rows dated in the future, and turned into containers by reflection from a stored
 * class name. Every container also gets a feed command that goes home and opens the timeline.
 */
package com.alsator.p865.controller;

import android.content.ContentValues;

import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.model.Database;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerTimeline;
import com.alsator.p865.valueObjects.ContainerTimelineBase;

import content.ContentContainer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class TimelineHandler extends BaseHandler implements Database.IDatabaseListener
{
	/**
	 * Applied before future rows are dropped, so fewer children than this can result when some of
	 * the newest rows are still in the future.
	 */
	public final int MaxItemsInTimeline = 200;

	public TimelineHandler()
	{
		super();

		this._database.addListener(this);
	}

	@Override
	public void dispose()
	{
		this._database.removeListener(this);

		super.dispose();
	}

	private void loadTimeline(ContainerTimeline container)
	{
		ArrayList<ContentValues> items = this._database.select("Timeline", new String[]{"identifier", "dateShow", "containerClass"});
		Collections.sort(items, new Comparator<ContentValues>()
		{
			@Override
			public int compare(ContentValues first, ContentValues second)
			{
				return (second.getAsInteger("dateShow").compareTo(first.getAsInteger("dateShow")));
			}
		});
		while (items.size() > MaxItemsInTimeline)
		{
			items.remove(items.size()-1);
		}
		// dateShow is compared in seconds since the epoch; after removing a future row the index
		// steps back so the following row is not skipped.
		Integer currentTimestamp = (int)(new Date().getTime() / 1000);
		for (int i = 0; i < items.size(); i++)
		{
			ContentValues item = items.get(i);
			if (currentTimestamp < item.getAsInteger("dateShow"))
			{
				items.remove(i);
				i--;
			}
		}
		// The rebuild is skipped when the newest remaining row has the same identifier as the
		// current first child.
		if (items.size() > 0 && container.getChildren().size() > 0)
		{
			if (items.get(0).getAsString("identifier").equals(container.getChildren().get(0).getIdentifier()))
			{
				return;
			}
		}

		ArrayList<ContentContainer> children = new ArrayList<>();
		for (ContentValues item : items)
		{
			ContainerTimelineBase product = null;
			try
			{
				// The stored class name is resolved within the package of ContainerBase
				Class classDeclaration = Class.forName(ContainerBase.class.getName().replace(ContainerBase.class.getSimpleName(), "") + item.getAsString("containerClass"));
				// Uses the first declared constructor with no arguments; a row whose class cannot
				// be found, built or cast is skipped.
				Constructor constructor = classDeclaration.getDeclaredConstructors()[0];
				product = (ContainerTimelineBase)constructor.newInstance();
			}
			catch (Exception e)
			{
				continue;
			}
			
			children.add(product);
			product.setParent(container);
			product.setIdentifier(item.getAsString("identifier"));

			BaseHandler.initializeContainerAll(product);
		}
		container.setChildren(children);
	}
	private void unloadTimeline(ContainerTimeline container)
	{
		container.getChildren().clear();
	}

	@Override
	protected void loadContainer(ContainerBase container)
	{
		super.loadContainer(container);

		container.setCommandFeed(new RelayCommand(container, this));

		if (container instanceof ContainerTimeline)
		{
			this.loadTimeline((ContainerTimeline)container);
		}
	}
	@Override
	protected void unloadContainer(ContainerBase container)
	{
		super.unloadContainer(container);

		this.commandDispose(container.getCommandFeed());

		if (container instanceof ContainerTimeline)
		{
			this.unloadTimeline((ContainerTimeline)container);
		}
	}

	@Override
	public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
	{
		ContainerBase container = (ContainerBase)command.getObject();

		if (command == container.getCommandFeed())
		{
			// Disabled while a timeline is already the top opened container.
			return (!(this._model.getOpenedContainers().peek() instanceof ContainerTimeline));
		}

		return (super.relayCommandCanExecute(command, parameter));
	}
	@Override
	public void relayCommandExecute(RelayCommand command, Object parameter)
	{
		super.relayCommandExecute(command, parameter);

		ContainerBase container = (ContainerBase)command.getObject();

		if (command == container.getCommandFeed())
		{
			// Goes home first, then opens the timeline container.
			container.getCommandHome().execute(null);
			this.showContainerWithClass(ContainerTimeline.class);
		}
	}

	@Override
	public void databaseTableUpdated(Database database, String table)
	{
		// A Timeline change reloads only the top timeline and only while it is loading; any other
		// table change reloads every visible timeline.
		if (table.equals("Timeline"))
		{
			if (this._model.getOpenedContainers().peek() instanceof ContainerTimeline)
			{
				ContainerTimeline container = (ContainerTimeline)this._model.getOpenedContainers().peek();
				if (container.getIsLoading())
				{
					this.loadTimeline(container);
				}
			}
		}
		else
		{
			ArrayList<ContainerTimeline> containers = this.getVisibleContainersOfClass(ContainerTimeline.class);
			if (containers.size() > 0)
			{
				for (ContainerTimeline container : containers)
				{
					this.loadTimeline(container);
				}
			}
		}
	}
}
