package com.alsator.p865.valueObjects;

/**
 * One entry of a DialogPickerList: the text shown, the value handed back when it is picked, and
 * an optional icon (0 for none).
 */
public class DialogPickerListItem
{
	private String _name;
	private Object _value;
	/**
	 * Stays 0 until setImageResIdIcon is called. 0 means no icon, since it is never a valid
	 * resource id.
	 */
	private int _imageResIdIcon;
	
	public DialogPickerListItem(String name, Object value)
	{
		_name = name;
		_value = value;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public Object getValue()
	{
		return _value;
	}
	
	public int getImageResIdIcon()
	{
		return _imageResIdIcon;
	}
	
	public void setImageResIdIcon(int imageResIdIcon)
	{
		_imageResIdIcon = imageResIdIcon;
	}
}
