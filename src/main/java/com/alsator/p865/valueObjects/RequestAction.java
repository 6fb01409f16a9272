/*
 * Request naming an action code, a target identifier, data and a creation time, all kept in the
 * typed property store of RequestBase. Only the identifier is a plain field outside that store.
 */
package com.alsator.p865.valueObjects;

public class RequestAction extends RequestBase
{
	public RequestAction()
	{
		
	}
	
	/**
	 * The Integer action is unboxed into setAction(int), so null throws NullPointerException.
	 */
	public RequestAction(Integer action)
	{
		setAction(action);		
	}
	
	public RequestAction(Integer action, String targetIdentifier, String data)
	{
		setAction(action);
		setTargetIdentifier(targetIdentifier);
		setData(data);
	}
		
	public static final String PropertyCreatedOn = "CreatedOn";
	public static final String PropertyAction = "Action";
	public static final String PropertyData = "Data";
	
	private String _identifier;
	
	public String getIdentifier()
	{
		return _identifier;
	}
	
	public void setIdentifier(String identifier)
	{
		_identifier = identifier;
	}
	
	public int getCreatedOn()
	{
		return getPropertyInt(PropertyCreatedOn);
	}

	public void setCreatedOn(int createdOn)
	{
		setPropertyInt(PropertyCreatedOn, createdOn);
	}

	public int getAction()
	{
		return getPropertyInt(PropertyAction);
	}

	public void setAction(int action)
	{
		setPropertyInt(PropertyAction, action);
	}
	
	/**
	 * TargetIdentifier has no constant, but it is the key used by both accessors and by the
	 * three-argument constructor.
	 */
	public String getTargetIdentifier()
	{
		return getPropertyString("TargetIdentifier");
	}

	public void setTargetIdentifier(String targetIdentifier)
	{
		setPropertyString("TargetIdentifier", targetIdentifier);
	}

	public String getData()
	{
		return getPropertyString(PropertyData);
	}

	public void setData(String data)
	{
		setPropertyString(PropertyData, data);
	}
}
