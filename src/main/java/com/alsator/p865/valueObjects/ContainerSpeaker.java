/*
 * A user who speaks at sessions; the list of those sessions is set from outside, and the own id is
 * read from the UserId property.
 */
package com.alsator.p865.valueObjects;

import java.util.ArrayList;

public class ContainerSpeaker extends ContainerUser
{

  public static final String PropertyUserId = "UserId";

  /**
   * Null until setSessions is called.
   */
  private ArrayList<ContainerSession> _sessions;

  public ArrayList<ContainerSession> getSessions()
  {
    return _sessions;
  }

  public void setSessions(ArrayList<ContainerSession> sessions)
  {
    _sessions = sessions;
  }

  public String getUserIdentifierString()
  {
    return readProperty(PropertyUserId);
  }

}
