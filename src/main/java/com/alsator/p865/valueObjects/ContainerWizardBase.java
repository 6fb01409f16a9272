/*
 * Abstract base for wizard screens that holds the next and skip commands. Both are plain fields,
 * set without notification, and stay null until assigned.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

public abstract class ContainerWizardBase extends ContainerBase
{
	private ICommand _commandNext;
	
	public ICommand getCommandNext()
	{
		return _commandNext;
	}
	
	public void setCommandNext(ICommand commandNext)
	{
		_commandNext = commandNext;
	}
	
	private ICommand _commandSkip;
	
	public ICommand getCommandSkip()
	{
		return _commandSkip;
	}
	
	public void setCommandSkip(ICommand commandSkip)
	{
		_commandSkip = commandSkip;
	}
}
