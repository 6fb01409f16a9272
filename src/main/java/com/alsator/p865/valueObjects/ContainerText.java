/*
 * A timeline text item whose text is read and written through the Text content property rather
 * than a field.
 */
package com.alsator.p865.valueObjects;

public class ContainerText extends ContainerTimelineBase
{

  public static final String PropertyText = "Text";

  public String getText()
  {
    return readProperty(PropertyText);
  }

  public void setText(String newValue)
  {
    setProperty(PropertyText, newValue);
  }

}
