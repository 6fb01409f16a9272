/*
 * A user profile screen that adds save, photo import, photo remove and logout commands and a photo
 * file to ContainerUser. Only a photo change is reported, through notify with PropertyPhotoImage,
 * and only when the new file differs from the stored one. The commands stay null until their
 * setters are called.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

import java.io.File;

public class ContainerProfile extends ContainerUser
{

  /**
   * Name that setPhotoImage passes to notify.
   */
  public final static String PropertyPhotoImage = "PhotoImage";

  private ICommand _commandSave;
  private ICommand _commandPhotoImport;
  private ICommand _commandPhotoRemove;
  private ICommand _commandLogout;
  private File _photoImage;

  public ICommand getCommandSave()
  {
    return _commandSave;
  }

  public void setCommandSave(ICommand commandSave)
  {
    _commandSave = commandSave;
  }

  public ICommand getCommandPhotoImport()
  {
    return _commandPhotoImport;
  }

  public void setCommandPhotoImport(ICommand commandPhotoImport)
  {
    _commandPhotoImport = commandPhotoImport;
  }

  public ICommand getCommandPhotoRemove()
  {
    return _commandPhotoRemove;
  }

  public void setCommandPhotoRemove(ICommand commandPhotoRemove)
  {
    _commandPhotoRemove = commandPhotoRemove;
  }

  public ICommand getCommandLogout()
  {
    return _commandLogout;
  }

  public void setCommandLogout(ICommand commandLogout)
  {
    _commandLogout = commandLogout;
  }

  public File getPhotoImage()
  {
    return _photoImage;
  }

  public void setPhotoImage(File photoImage)
  {
    // Assigning the same file again calls notify no second time.
    if (photoImage != _photoImage)
    {
      _photoImage = photoImage;
      notify(PropertyPhotoImage);
    }
  }

}
