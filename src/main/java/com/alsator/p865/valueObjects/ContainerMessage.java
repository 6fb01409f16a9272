/*
 * A timeline item that carries one ResponseMessage, which is set and read through plain accessors
 * with no notification.
 */
package com.alsator.p865.valueObjects;

public class ContainerMessage extends ContainerTimelineBase
{

  private RequestMessage.ResponseMessage _message;

  public RequestMessage.ResponseMessage getMessage()
  {
    return _message;
  }

  public void setMessage(RequestMessage.ResponseMessage message)
  {
    _message = message;
  }

}
