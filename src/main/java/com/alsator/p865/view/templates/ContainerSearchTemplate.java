/*
 * Adds a search field in the navigation bar on top of the folder screen and passes each edit of
 * that field to ContainerSearch as the search term. When the container reports a new term, the
 * list is scrolled back to the top.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.text.Editable;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerSearch;

import java.beans.PropertyChangeEvent;

//##########################################################

public class ContainerSearchTemplate extends ContainerFolderTemplate
{
	private ContainerSearch _searchContainer;

//##########################################################

	public ContainerSearchTemplate(ContainerBase containerBase, Context context)
	{
		super(containerBase, context);
	}

//##########################################################

	@Override
	protected void initialize(Object containerConcrete)
	{
		super.initialize(containerConcrete);
		_searchContainer = (ContainerSearch)containerConcrete;
	}

	@Override
	public void show()
	{
		super.show();

		// With no results yet, the keyboard is opened on the search field so the user can type a
		// term straight away.
		if (_searchContainer.getChildren().size() == 0)
		{
			baseTemplateKeyboardShow(_barNavigationTextFieldSearch);
		}
	}

//##########################################################

	@Override
	protected boolean baseTemplateLoadsBarNavigationSearch()
	{
		return true;
	}

	@Override
	public boolean baseViewHandlesKeyboard()
	{
		return true;
	}

//##########################################################

	@Override
	public void afterTextChanged(Editable text)
	{
		super.afterTextChanged(text);
		// Only edits in the navigation search field change the term; other text fields are left to
		// the base class.
		if (_textFieldCurrent == _barNavigationTextFieldSearch)
		{
			_searchContainer.setTerm(text.toString());
		}
	}


//##########################################################

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		super.propertyChange(event);
		if (event.getSource() == _searchContainer)
		{
			if (event.getPropertyName().equals("term"))
			{
				// A new term scrolls back to the top so the first results are visible.
				_viewScroll.setScrollY(0);
			}
		}
	}

//##########################################################
}
