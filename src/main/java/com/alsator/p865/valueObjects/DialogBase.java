/*
 * Base for dialogs. It tracks a state from StateVisible to StateCancelled, starting visible, plus
 * an auto-hide duration, a close command and an opaque context object. Every three-argument
 * notification goes to the base class first and then to one optional PropertyChangeListener.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class DialogBase extends ContainerBase
{
	private int _state = StateVisible;
	public static final String PropertyState = "state";
	
	public static final int StateVisible = 1;
	public static final int StateAutoHide = 2;
	public static final int StateSaved = 3;
	public static final int StateDeleted = 4;
	public static final int StateCancelled = 5;
	
	private int _autoHideDuration = 0;
	
	private ICommand _commandClose;
	
	public ICommand getCommandClose()
	{
		return _commandClose;
	}
	
	public void setCommandClose(ICommand commandClose)
	{
		_commandClose = commandClose;
	}
	
	private PropertyChangeListener _listener;
	
	public PropertyChangeListener getListener()
	{
		return _listener;
	}
	
	public void setListener(PropertyChangeListener listener)
	{
		_listener = listener;
	}

	/**
	 * The listener gets an event whose source is this dialog. Only one listener is held, so
	 * setListener replaces any earlier one.
	 */
	@Override
	protected void notify(String propertyName, Object oldValue, Object newValue)
	{
		super.notify(propertyName, oldValue, newValue);
		if (_listener != null)
			_listener.propertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
	}
	
	public int getAutoHideDuration()
	{
		return _autoHideDuration;
	}
	
	public void setAutoHideDuration(int autoHideDuration)
	{
		_autoHideDuration = autoHideDuration;
	}
	
	public int getState()
	{
		return _state;
	}
	
	public void setState(int state)
	{
		// An equal state returns early, so setting the current state again fires nothing.
		if (state == _state)
			return;

		_state = state;
		notify(PropertyState);
	}
	
	private Object _context;
	
	public Object getContext()
	{
		return _context;
	}
	
	public void setContext(Object context)
	{
		_context = context;
	}
}
