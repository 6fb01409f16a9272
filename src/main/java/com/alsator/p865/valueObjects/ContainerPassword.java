/*
 * A password reset screen that holds the entered mail address and the reset command, with no
 * change notifications.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

public class ContainerPassword extends ContainerBase
{

  private String _mail;
  private ICommand _commandReset;

  public ICommand getCommandReset()
  {
    return _commandReset;
  }

  public void setCommandReset(ICommand commandReset)
  {
    _commandReset = commandReset;
  }

  public String getMail()
  {
    return _mail;
  }

  public void setMail(String mail)
  {
    _mail = mail;
  }

}
