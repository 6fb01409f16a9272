/*
 * Folder container holding two lists of users. Both lists are stored by reference and set without
 * any notification.
 */
package com.alsator.p865.valueObjects;

import java.util.ArrayList;

public class ContainerArchievements extends ContainerFolder {
    ArrayList<ContainerUser> _usersBetter;
    public ArrayList<ContainerUser> getUsersBetter() {
        return (_usersBetter);
    }
    /**
     * The reference check only avoids reassigning the same list. No event is sent either way, so a
     * view has to reread the list.
     */
    public void setUsersBetter(ArrayList<ContainerUser> _value) {
        if (_value != _usersBetter) {
            _usersBetter = _value;
        }
    }

    ArrayList<ContainerUser> _usersWorse;
    public ArrayList<ContainerUser> getUsersWorse() {
        return (_usersWorse);
    }
    public void setUsersWorse(ArrayList<ContainerUser> _value) {
        if (_value != _usersWorse) {
            _usersWorse = _value;
        }
    }

}
