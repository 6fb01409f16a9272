/*
 * A link item that pairs its TargetName content property with a target container and a link kind.
 * Callers set the target and the kind from outside; nothing here derives them from TargetName.
 */
package com.alsator.p865.valueObjects;

public class ContainerLink extends ContainerBase
{

  /**
   * Stays null until setTarget is called.
   */
  private ContainerBase _target;
  /**
   * Starts as Unknown and keeps that value until setType assigns a kind.
   */
  private Types _type = Types.Unknown;

  public enum Types
  {
    Unknown,
    Container,
    Website,
    Logout,
    QRCode,
    Agenda,
    Profile,

    Moments,
    Inbox
  }

  public Types getType()
  {
    return _type;
  }

  public void setType(Types type)
  {
    _type = type;
  }

  public String getTargetName()
  {
    return readProperty("TargetName");
  }

  public ContainerBase getTarget()
  {
    return _target;
  }

  public void setTarget(ContainerBase target)
  {
    _target = target;
  }

}
