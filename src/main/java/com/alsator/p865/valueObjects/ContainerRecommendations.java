/*
 * A folder that remembers a scroll position so callers can restore it; a new instance starts at 0.
 */
package com.alsator.p865.valueObjects;

public class ContainerRecommendations extends ContainerFolder
{

  private int _lastScrollPosition;

  public int getLastScrollPosition()
  {
    return _lastScrollPosition;
  }

  public void setLastScrollPosition(int lastScrollPosition)
  {
    _lastScrollPosition = lastScrollPosition;
  }

}
