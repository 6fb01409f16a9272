/*
 * Picker dialog over a list of items with one selected item. setSelectedItem fires
 * PropertySelectedItem with the old and new values, and DialogBase also forwards that event to its
 * listener.
 */
package com.alsator.p865.valueObjects;

import java.util.List;

public class DialogPickerList extends DialogBase
{
	private List<DialogPickerListItem> _items;
	public static final String PropertyItems = "items";
	
	private DialogPickerListItem _selectedItem;
	public static final String PropertySelectedItem = "item";
	
	/**
	 * Stores both values directly with no event. selectedItem is not checked against items and may
	 * be null.
	 */
	public DialogPickerList(List<DialogPickerListItem> items, DialogPickerListItem selectedItem)
	{
		_items = items;
		_selectedItem = selectedItem;
	}
	
	public List<DialogPickerListItem> getItems()
	{
		return _items;
	}
	
	public void setItems(List<DialogPickerListItem> items)
	{
		_items = items;
	}
	
	public DialogPickerListItem getSelectedItem()
	{
		return _selectedItem;
	}
	
	public void setSelectedItem(DialogPickerListItem item)
	{
		if (_selectedItem == item)
			return;
		
		DialogPickerListItem oldvalue = _selectedItem;
		_selectedItem = item;
		
		notify(PropertySelectedItem, oldvalue, _selectedItem);
	}
}
