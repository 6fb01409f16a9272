/*
 * A sharing screen for a moment that holds an image file plus save, Twitter and Facebook commands.
 * Each field is set and returned as is, and none of the setters calls notify.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

import java.io.File;

public class ContainerMomentsShare extends ContainerBase
{

  private ICommand _commandSave;
  private ICommand _commandTwitter;
  private ICommand _commandFacebook;
  /**
   * No change notification, unlike the image setters in ContainerMessages and ContainerProfile.
   */
  private File _image;

  public ICommand getCommandSave()
  {
    return _commandSave;
  }

  public void setCommandSave(ICommand commandSave)
  {
    _commandSave = commandSave;
  }

  public ICommand getCommandTwitter()
  {
    return _commandTwitter;
  }

  public void setCommandTwitter(ICommand commandTwitter)
  {
    _commandTwitter = commandTwitter;
  }

  public ICommand getCommandFacebook()
  {
    return _commandFacebook;
  }

  public void setCommandFacebook(ICommand commandFacebook)
  {
    _commandFacebook = commandFacebook;
  }

  public File getImage()
  {
    return _image;
  }

  public void setImage(File image)
  {
    _image = image;
  }

}
