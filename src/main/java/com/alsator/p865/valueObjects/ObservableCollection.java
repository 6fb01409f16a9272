/*
 * ArrayList that reports changes to registered listeners through IObservableCollectionListener
 * callbacks. Listeners are called in registration order after the list has changed, so they see
 * the new contents. replace swaps the whole contents and sends a single replace event instead of
 * clear and add events.
 */
package com.alsator.p865.valueObjects;

import java.util.ArrayList;
import java.util.Collection;

public class ObservableCollection<E> extends ArrayList<E>
{
	private static final long serialVersionUID = 1L;
	
	public interface IObservableCollectionListener<E>
	{
		public void observableCollectionDidAddObject(ObservableCollection<E> observableCollection, E object);
		public void observableCollectionDidAddObjects(ObservableCollection<E> observableCollection, Collection<? extends E> objects);
		public void observableCollectionDidRemoveObject(ObservableCollection<E> observableCollection, E object);
		public void observableCollectionDidClear(ObservableCollection<E> observableCollection);
		public void observableCollectionDidReplaceObjects(ObservableCollection<E> observableCollection, Collection<? extends E> oldObjects, Collection<? extends E> newObjects);
	}	
	
	/**
	 * addListener skips a listener already present by equals, so each listener is called once per
	 * event.
	 */
	private ArrayList<IObservableCollectionListener<E>> _listeners = new ArrayList<IObservableCollectionListener<E>>();
	
	@Override
	public boolean add(E object)
	{
		boolean result = super.add(object);
		if (result == true)
		{
			for (IObservableCollectionListener<E> listener : _listeners)
				listener.observableCollectionDidAddObject(this, object);
		}
		
		return result;
	}
	
	/**
	 * Uses the same callback as the append form, so listeners get the object but not the index.
	 */
	@Override
	public void add(int index, E object)	
	{
		super.add(index, object);
		
		for (IObservableCollectionListener<E> listener : _listeners)
			listener.observableCollectionDidAddObject(this, object);
	}
	
	/**
	 * Fires even when nothing was added: an empty collection still produces an add-objects event,
	 * with result false.
	 */
	@Override
	public boolean addAll(Collection<? extends E> collection)
	{
		boolean result = super.addAll(collection);		
		for (IObservableCollectionListener<E> listener : _listeners)
			listener.observableCollectionDidAddObjects(this, collection);		
		return result;
	}
	
	@Override
	public boolean remove(Object object)
	{
		boolean result = super.remove(object);
		if (result == true)
		{
			for (IObservableCollectionListener<E> listener : _listeners)
				listener.observableCollectionDidRemoveObject(this, (E)object);
		}
		
		return result;
	}
	
	@Override
	public void clear()
	{
		// An empty list returns early, so no clear event fires.
		if (this.size() == 0)
			return;
		
		super.clear();		
		for (IObservableCollectionListener<E> listener : _listeners)
			listener.observableCollectionDidClear(this);
	}
	
	public void replace(Collection<? extends E> objects)
	{
		// Snapshot taken before clearing so listeners receive the old elements. The new side
		// passed below is this list itself, not a copy.
		ArrayList<E> oldObjects = new ArrayList<E>(this);		
		
		super.clear();
		super.addAll(objects);
		
		for (IObservableCollectionListener<E> listener : _listeners)
			listener.observableCollectionDidReplaceObjects(this, oldObjects, this);
	}
	
	public void addListener(IObservableCollectionListener<E> listener)
	{
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}
	
	public void removeListener(IObservableCollectionListener<E> listener)
	{
		if (_listeners.contains(listener))
			_listeners.remove(listener);
	}
}
