/*
 * A recommendation tile link with text, a validity period and a FileHash resource. The ValidFrom
 * and ValidTo properties are exposed as raw strings, while the Date fields are set by callers and
 * are not parsed here.
 */
package com.alsator.p865.valueObjects;

import content.ContentResource;

import java.util.Date;

public class ContainerRecommendationsTile extends ContainerLink
{

  private Date _validFrom;
  private Date _validTo;

  public String getText()
  {
    return readProperty("Text");
  }

  /**
   * Raw text; getValidFrom returns the separately stored Date.
   */
  public String getValidFromString()
  {
    return readProperty("ValidFrom");
  }

  public Date getValidFrom()
  {
    return _validFrom;
  }

  public void setValidFrom(Date validFrom)
  {
    _validFrom = validFrom;
  }

  public String getValidToString()
  {
    return readProperty("ValidTo");
  }

  public Date getValidTo()
  {
    return _validTo;
  }

  public void setValidTo(Date validTo)
  {
    _validTo = validTo;
  }

  public ContentResource getResource()
  {
    // The cast expects FileHash to hold a ContentResource.
    return (ContentResource)getPropertyWithName("FileHash");
  }

}
