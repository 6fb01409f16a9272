/*
 * Timeline container with a next-command slot, held in a plain field that is null until
 * setCommandNext is called.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

public class ContainerHelp extends ContainerTimelineBase {
    private ICommand _commandNext;
    public ICommand getCommandNext() {
        return _commandNext;
    }
    public void setCommandNext( ICommand commandNext ) {
        _commandNext = commandNext;
    }
}
