/*
 * A moments screen that only holds the command callers set for a captured moment.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

public class ContainerMoments extends ContainerBase
{

  private ICommand _commandCaptured;

  public ICommand getCommandCaptured()
  {
    return _commandCaptured;
  }

  public void setCommandCaptured(ICommand commandCaptured)
  {
    _commandCaptured = commandCaptured;
  }

}
