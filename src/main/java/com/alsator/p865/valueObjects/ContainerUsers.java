/*
 * Folder container holding a user search term and a sort key, each notifying only when its value
 * changes. SortByLastName and SortByFirstName are the defined sort values.
 */
package com.alsator.p865.valueObjects;

public class ContainerUsers extends ContainerFolder
{
	public static final String PropertySearchTerm = "searchTerm";
		
	private String _searchTerm;
	
	public String getSearchTerm()
	{
		return _searchTerm;
	}
	
	public void setSearchTerm(String searchTerm)
	{
		if (searchTerm == _searchTerm)
			return;
		
		_searchTerm = searchTerm;
		notify(PropertySearchTerm);
	}
	
	private int _sort;
	
	public int getSort()
	{
		return _sort;
	}
	
	/**
	 * sort is unboxed, so it must not be null.
	 */
	public void setSort(Integer sort)
	{
		if (sort.intValue() == _sort)
			return;
		
		_sort = sort;
		notify(PropertySort);
	}
	
	public static final String PropertySort = "sort";
	
	public static final int SortByLastName = 1;
	public static final int SortByFirstName = 2;
}
