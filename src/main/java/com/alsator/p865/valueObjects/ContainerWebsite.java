/*
 * Timeline entry for a web page. Path and the personalization flag live in the property store,
 * while the open-external flag and the send command are plain fields that send no notification.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

public class ContainerWebsite extends ContainerTimelineBase
{
	public static final String PropertyPath = "Path";
	public static final String PropertyIsPersonalized = "IsPersonalized";
	
	private boolean _openExternal;
	
	public boolean getOpenExternal()
	{
		return _openExternal;
	}
	
	public void setOpenExternal(boolean openExternal)
	{
		_openExternal = openExternal;
	}
	
	public String getPath()
	{
		return readProperty(PropertyPath);
	}
	
	public void setPath(String path)
	{
		setProperty(PropertyPath, path);
	}
	
	public boolean getIsPersonalized()
	{
		// Only the exact string 1 reads as true; null, 0 or any other text reads as false.
		return "1".equals(readProperty(PropertyIsPersonalized));
	}
	
	public void setIsPersonalized(boolean isPersonalized)
	{
		setProperty(PropertyIsPersonalized, isPersonalized ? "1" : "0");
	}
	
	private ICommand _commandSend;
	
	public ICommand getCommandSend()
	{
		return _commandSend;
	}
	
	public void setCommandSend(ICommand commandSend)
	{
		_commandSend = commandSend;
	}
}
