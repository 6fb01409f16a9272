/*
 * Dialog that carries one game result and one more command beside the inherited close command.
 * Neither setter sends a notification.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

public class DialogBadge extends DialogBase
{
	private GameResult _result;
	
	public GameResult getResult()
	{
		return _result;
	}
	
	public void setResult(GameResult result)
	{
		_result = result;
	}
	
	private ICommand _commandArchievements;
	
	public ICommand getCommandArchievements()
	{
		return _commandArchievements;
	}
	
	public void setCommandArchievements(ICommand commandArchievements)
	{
		_commandArchievements = commandArchievements;
	}
}
