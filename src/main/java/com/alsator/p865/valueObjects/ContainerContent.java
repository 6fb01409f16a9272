/*
 * Language container that adds a search command slot, returned as set and null until a caller
 * provides one.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

public class ContainerContent extends ContainerLanguage {
    private ICommand _commandSearch;
    public ICommand getCommandSearch() {
        return _commandSearch;
    }
    public void setCommandSearch( ICommand commandSearch ) {
        _commandSearch = commandSearch;
    }
}
