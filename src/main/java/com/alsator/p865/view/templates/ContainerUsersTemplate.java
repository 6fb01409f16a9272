/*
 * Shows the user list with a search field and a sort button in the navigation bar. Text typed into
 * the search field is pushed into the container's searchTerm, a searchTerm change reported by the
 * container scrolls the list back to the top, and updateState copies the term back into the field.
 * The sort button opens a picker dialog whose context is the button, which lets propertyChange
 * match the dialog's later state changes, apply the chosen sort and close it.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.text.Editable;
import android.view.View;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerUsers;
import com.alsator.p865.valueObjects.DialogBase;
import com.alsator.p865.valueObjects.DialogPickerList;
import com.alsator.p865.valueObjects.DialogPickerListItem;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

/**
 * This class is used as a view template for ContainerUsers.<br>
 * <br>
 * It takes the respective ContainerUsers as its context.
 *
 */
public class ContainerUsersTemplate extends ContainerFolderTemplate {

	//
	// MARK: private variables
	//
	private ContainerUsers _usersContainer;

	private CustomButton _buttonSort;
	
	//
	// MARK: constructor
	//
    /**
     * Instantiates the container users template.
     *
     * @param containerBase the associated container
     * @param context the context
     */
    public ContainerUsersTemplate(ContainerBase containerBase, Context context)
	{
		super(containerBase, context);

	}

	//
	// MARK: inits and loads

	@Override
	protected void initialize(Object context) {
		super.initialize(context);
		
		// save context
		_usersContainer = (ContainerUsers)context;
		
	}
	
	//
	// MARK: state and events
	//
	
	@Override
	protected void updateState() {
		super.updateState();
		
		if(_usersContainer.getSearchTerm() != null) {
			// Only writes when the text differs, so a term that already matches what the user
			// typed leaves the field untouched.
			if(!_usersContainer.getSearchTerm().equals(_barNavigationTextFieldSearch.getText().toString())) {
				_barNavigationTextFieldSearch.setText(_usersContainer.getSearchTerm());
			}
		}
		
	}
	
	@Override
	public void onClick(View sender) {
		super.onClick(sender);
		
		if(sender == _buttonSort) {
			ArrayList<DialogPickerListItem> items = new ArrayList<DialogPickerListItem>();
			
			// Item values 1 and 2 are passed unchanged to setSort when the dialog is saved.
			items.add(new DialogPickerListItem(getResources().getString(R.string.UsersSortLastName), 1));
			items.add(new DialogPickerListItem(getResources().getString(R.string.UsersSortFirstName), 2));
			
			DialogPickerList dialog = new DialogPickerList(items, null);
			
			if(_usersContainer.getCommandDialog().canExecute(dialog)) {
				// Marking the dialog with the button as its context is how propertyChange later
				// tells this dialog apart from others.
				dialog.setContext(sender);
				dialog.setListener(this);
				
				_usersContainer.getCommandDialog().execute(dialog);
			}
			
		}
		
	}

	@Override
	public void load() {
		super.load();
		
		updateState();
		
	}
	
	//
	// MARK: template
	//
	
	@Override
	protected boolean baseTemplateLoadsBarNavigationSearch() {
		return true;
	}
	
	@Override
	protected void baseTemplateLoadBarNavigation() {
		super.baseTemplateLoadBarNavigation();
		
		_buttonSort = baseViewCreateButtonWithImage(R.drawable.button_sort);
		_barNavigation.addView(_buttonSort);
		// Right-aligned with one margin of inset and centered vertically in the bar.
		_buttonSort.setCenter(new CustomView.Point(_barNavigation.getBounds().width() - Styles.marginDefault() - _buttonSort.getFrame().width()/2, _barNavigation.getBounds().height()/2));
		
	}
	
	//
	// MARK: listener
	//
	
	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		
		// Other text fields of the template do not affect the search term.
		if(_textFieldCurrent == _barNavigationTextFieldSearch) {
			_usersContainer.setSearchTerm(s.toString());
		}
		
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		
		if(event.getSource() == _usersContainer) {
			
			if(event.getPropertyName().equals("searchTerm")) {
				// reset scroll view
				_viewScroll.setScrollY(0);
			}
			
		} else if(event.getSource() instanceof DialogPickerList) {
			DialogPickerList dialog = (DialogPickerList)event.getSource();
			
			if(dialog.getContext() == _buttonSort) {
				
				if(dialog.getState() == DialogBase.StateSaved) {
					_usersContainer.setSort((Integer)dialog.getSelectedItem().getValue());
				}
				
				// Both saved and cancelled dialogs are closed; the sort is applied only on save.
				if(dialog.getState() == DialogBase.StateSaved || dialog.getState() == DialogBase.StateCancelled) {
					if(dialog.getCommandClose().canExecute(null)) {
						dialog.getCommandClose().execute(null);
					}
				}
				
			}
			
		}
		
	}
	
}
