/*
 * A messages folder that holds a draft to send: the text, an optional image file, a target
 * identifier and a submit command. Text and image changes are reported through notify; the
 * identifier and the command are stored without notification.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

import java.io.File;

public class ContainerMessages extends ContainerFolder
{

  public final static String PropertyText = "text";
  public final static String PropertyImage = "image";

  /**
   * Plain field; setTargetIdentifier does not call notify.
   */
  private String _targetIdentifier;
  private String _text;
  private File _image;
  private ICommand _commandSubmit;

  public String getText()
  {
    return _text;
  }

  public void setText(String text)
  {
    if (text != _text)
    {
      final String oldvalue = _text;
      final String newvalue = text;
      _text = text;
      // Unlike setImage, which sends only the property name, this passes the old and new values to
      // notify.
      notify(PropertyText, oldvalue, newvalue);
    }
  }

  public File getImage()
  {
    return _image;
  }

  public void setImage(File image)
  {
    if (image != _image)
    {
      _image = image;
      notify(PropertyImage);
    }
  }

  public ICommand getCommandSubmit()
  {
    return _commandSubmit;
  }

  public void setCommandSubmit(ICommand commandSubmit)
  {
    _commandSubmit = commandSubmit;
  }

  public String getTargetIdentifier()
  {
    return _targetIdentifier;
  }

  public void setTargetIdentifier(String targetIdentifier)
  {
    _targetIdentifier = targetIdentifier;
  }

}
