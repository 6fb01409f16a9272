/*
 * Command that hands both the executability check and the execution to an IRelayCommandListener.
 * It passes itself as sender, so the listener can read the attached object, for instance the
 * container the command belongs to. With no listener set it reports false and executes nothing.
 */
package com.alsator.p865.commands;

public class RelayCommand extends BaseCommand
{
	private IRelayCommandListener _relayListener;
	private Object _object;
	
	public RelayCommand(Object object, IRelayCommandListener relayListener)
	{
		super();
		
		_object = object;
		_relayListener = relayListener;
	}
	
	@Override
	public void dispose()
	{
		_relayListener = null;
		super.dispose();
	}
	
	@Override
	public Boolean canExecute(Object parameter)
	{
		boolean canExecute = false;
		
		if(_relayListener != null)
		{
			canExecute = _relayListener.relayCommandCanExecute(this, parameter);
		}
		
		return canExecute;
	}
	
	@Override
	public void execute(Object parameter)
	{
		super.execute(parameter);
		
		if(_relayListener != null)
		{
			_relayListener.relayCommandExecute(this, parameter);
		}
	}
	
	/**
	 * Overridden only to make the method public, so code holding a RelayCommand can raise the
	 * change notification.
	 */
	@Override
	public void trigerCanExecuteChanged()
	{
		super.trigerCanExecuteChanged();
	}
	
	public IRelayCommandListener getRelayListener()
	{
		return _relayListener;
	}

	public void setRelayCommandListener(IRelayCommandListener listener)
	{
		_relayListener = listener;
	}
	
	public Object getObject()
	{
		return _object;
	}
	
	public void setObject(Object object)
	{
		_object = object;
	}
	
	public interface IRelayCommandListener
	{
		public boolean relayCommandCanExecute(RelayCommand sender, Object parameter);
		public void relayCommandExecute(RelayCommand sender, Object parameter);
	}
}
