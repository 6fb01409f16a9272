/*
 * A session folder that reads its start, end, speaker ids and agenda flag as raw text properties.
 * Callers store the parsed dates, the list of speakers and the agenda add and remove commands in
 * fields. None of the setters calls notify.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

import java.util.ArrayList;
import java.util.Date;

public class ContainerSession extends ContainerFolder
{

  /**
   * These are content property names read by the string getters, not names passed to notify.
   */
  public final static String PropertyStartsOn = "StartsOn";
  public final static String PropertyEndsOn = "EndsOn";

  /**
   * Same name as ContainerSpeaker.PropertyUserId: sessions store the ids of their speakers under
   * the key that speakers use for their own id.
   */
  public final static String PropertyUserId = "UserId";

  /**
   * Null until setSpeakers is called; the list is stored as given.
   */
  private ArrayList<ContainerSpeaker> _speakers;
  private Date _startsOn;
  private Date _endsOn;
  private ICommand _commandAgendaRemove;
  private ICommand _commandAgendaAdd;

  public ICommand getCommandAgendaAdd()
  {
    return _commandAgendaAdd;
  }

  public void setCommandAgendaAdd(ICommand commandAgendaAdd)
  {
    _commandAgendaAdd = commandAgendaAdd;
  }

  public ICommand getCommandAgendaRemove()
  {
    return _commandAgendaRemove;
  }

  public void setCommandAgendaRemove(ICommand commandAgendaRemove)
  {
    _commandAgendaRemove = commandAgendaRemove;
  }

  public ArrayList<ContainerSpeaker> getSpeakers()
  {
    return _speakers;
  }

  public void setSpeakers(ArrayList<ContainerSpeaker> speakers)
  {
    _speakers = speakers;
  }

  public Date getStartsOn()
  {
    return _startsOn;
  }

  public void setStartsOn(Date startsOn)
  {
    _startsOn = startsOn;
  }

  public Date getEndsOn()
  {
    return _endsOn;
  }

  public void setEndsOn(Date endsOn)
  {
    _endsOn = endsOn;
  }

  public String getSpeakerIdentifiersString()
  {
    return readProperty(PropertyUserId);
  }

  public String getStartsOnString()
  {
    return readProperty(PropertyStartsOn);
  }

  public String getEndsOnString()
  {
    return readProperty(PropertyEndsOn);
  }

  public boolean getIsAgendaEnabled()
  {
    // True only for exactly "1". Values such as "true", "01" or a missing property give false.
    return "1".equals(readProperty("IsMyAgendaEnabled"));
  }

}
