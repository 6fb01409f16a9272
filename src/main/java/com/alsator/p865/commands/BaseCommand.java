/*
 * Base for commands: it reads the shared Model when constructed, reports itself not executable and
 * does nothing by default, and tells its single listener when executability may have changed.
 * dispose drops both references, and after that the notification does nothing.
 */
package com.alsator.p865.commands;

import android.content.Context;

import com.alsator.p865.MainActivity;
import com.alsator.p865.model.Model;

public class BaseCommand implements ICommand
{
	private ICommandListener _listener;
	protected Model _model;

	public BaseCommand()
	{
		super();

		_model = Model.getInstance();
	}
	
	public void dispose()
	{
		_model = null;
		_listener = null;
	}
	
	public Boolean canExecute(Object parameter)
	{
		return false;
	}
	
	public void execute(Object parameter)
	{
		// Implement in subclass
	}
	
	protected void trigerCanExecuteChanged()
	{
		if(_listener != null)
		{
			_listener.commandCanExecuteChanged(this);
		}
	}
	
	public void setListener(ICommandListener listener)
	{
		_listener = listener;
	}

	protected Context getContext()
	{
		return MainActivity.getSharedActivity();
	}

}
