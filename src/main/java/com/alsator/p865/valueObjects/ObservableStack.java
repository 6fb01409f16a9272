package com.alsator.p865.valueObjects;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Stack;

/**
 * Stack that holds each element at most once and notifies its listeners. peek and pop return null
 * on an empty stack instead of throwing.
 */
public class ObservableStack<E> extends Stack<E>
{
	private static final long serialVersionUID = 1L;
	
	public interface IObservableStackListener<E>
	{
		public void stackDidPushObject(ObservableStack<E> observableStack, E object);		
		public void stackDidPopObject(ObservableStack<E> observableStack, E object);
		public void stackDidPopToObject(ObservableStack<E> observableStack, E object, ArrayList<E> objects);
		public void stackDidClear(ObservableStack<E> observableStack);
	}
	
	private ArrayList<IObservableStackListener<E>> _listeners = new ArrayList<IObservableStackListener<E>>();
	
	@Override
	public E peek()
	{
		return this.size() == 0 ? null : super.peek();
	}
	
	@Override
	public E push(E object)
	{
		// A duplicate push returns null and leaves the stack unchanged.
		if (this.contains(object))
		{
			object = null;
		}
		else
		{
			super.push(object);
			
			// Iterates over a copy so listeners may unregister during a callback. A listener
			// removed earlier in the same pass is skipped.
			for (IObservableStackListener<E> listener : (new ArrayList<IObservableStackListener<E>>(_listeners)))
				if (_listeners.contains(listener))
					listener.stackDidPushObject(this, object);
		}
			
		return object;
	}
	
	@Override
	public E pop()
	{ 
		E object;
		
		if (this.size() == 0)
		{
			object = null;
		}
		else
		{
			object = super.pop();
	
			for (IObservableStackListener<E> listener : (new ArrayList<IObservableStackListener<E>>(_listeners)))
				if (_listeners.contains(listener))
					listener.stackDidPopObject(this, object);
		}
		
		return object;
	}
	
	/**
	 * Pops the entries above object and leaves it on top, collecting them top first. Example: with
	 * [a, b, c], popTo(a) removes [c, b]. The comparison is by equals, as in contains. If object is
	 * absent nothing happens, and if it is already on top the event still fires with an empty list.
	 */
	public void popTo(E object)
	{
		if (this.contains(object))
		{
			ArrayList<E> removedObjects = new ArrayList<E>();
			
			while (!Objects.equals(this.peek(), object))
			{
				removedObjects.add(this.peek());
				super.pop();
			}
	
			for (IObservableStackListener<E> listener : (new ArrayList<IObservableStackListener<E>>(_listeners)))
				if (_listeners.contains(listener))
					listener.stackDidPopToObject(this, object, removedObjects);
		}
	}
	
	@Override
	public void clear()
	{
		if (this.size() == 0)
			return;
		
		super.clear();
		
		for (IObservableStackListener<E> listener : (new ArrayList<IObservableStackListener<E>>(_listeners)))
			if (_listeners.contains(listener))
				listener.stackDidClear(this);
	}
	
	public void addListener(IObservableStackListener<E> listener)
	{
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}
	
	public void removeListener(IObservableStackListener<E> listener)
	{
		if (_listeners.contains(listener))
			_listeners.remove(listener);
	}
}
