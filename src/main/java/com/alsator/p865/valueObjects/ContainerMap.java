/*
 * Describes a map screen: raw text properties for the map image, the pin image, the pin center and
 * the corner coordinates, plus parsed values that callers store in separate fields. Only the user
 * center has a change notification, and it fires only when the point actually changes. Coordinate
 * is an inner class, so each instance is tied to an enclosing ContainerMap.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.view.controls.CustomView;

public class ContainerMap extends ContainerBase
{

  /**
   * Name that setUserCenter passes to notify.
   */
  public final static String PropertyUserCenter = "userCenter";

  /**
   * Parsed counterparts of the string properties. Their setters fill them; the getters never
   * compute them from the strings.
   */
  private CustomView.Point _pinCenter;
  private CustomView.Point _userCenter;
  private Coordinate _coordinateUpperLeft;
  private Coordinate _coordinateLowerRight;

  public String getFilePathMap()
  {
    return readProperty("MapFileHash");
  }

  public String getFilePathPin()
  {
    return readProperty("PinFileHash");
  }

  public String getPinCenterString()
  {
    return readProperty("PinCenter");
  }

  public String getUpperLeftCornerCoordinateString()
  {
    return readProperty("UpperLeftCornerCoordinate");
  }

  public String getLowerRightCornerCoordinateString()
  {
    return readProperty("LowerRigthCornerCoordinate");
  }

  public CustomView.Point getPinCenter()
  {
    return _pinCenter;
  }

  public void setPinCenter(CustomView.Point pinCenter)
  {
    _pinCenter = pinCenter;
  }

  public CustomView.Point getUserCenter()
  {
    return _userCenter;
  }

  public void setUserCenter(CustomView.Point userCenter)
  {
    // The first assignment always notifies because _userCenter starts null. After that, notify is
    // called only when pointEqualToPoint reports a different point.
    if (_userCenter == null || !_userCenter.pointEqualToPoint(userCenter))
    {
      _userCenter = userCenter;
      notify(PropertyUserCenter);
    }
  }

  /**
   * Coordinate of the upper left corner.
   */
  public Coordinate getCoordinateUpperLeft()
  {
    return _coordinateUpperLeft;
  }

  public void setCoordinateUpperLeft(Coordinate coordinateUpperLeft)
  {
    _coordinateUpperLeft = coordinateUpperLeft;
  }

  /**
   * Coordinate of the lower right corner.
   */
  public Coordinate getCoordinateLowerRight()
  {
    return _coordinateLowerRight;
  }

  public void setCoordinateLowerRight(Coordinate coordinateLowerRight)
  {
    _coordinateLowerRight = coordinateLowerRight;
  }

  /**
   * Because this class is not static, it is created as map.new Coordinate(lat, lon) from an
   * existing ContainerMap.
   */
  public class Coordinate
  {

    private double _latitude;
    private double _longitude;

    /**
     * Leaves latitude and longitude at 0.0.
     */
    public Coordinate()
    {
    }

    /**
     * Latitude comes first in the parameters, longitude second.
     */
    public Coordinate(double latitude, double longitude)
    {
      _latitude = latitude;
      _longitude = longitude;
    }

    public double getLongitude()
    {
      return _longitude;
    }

    public void setLongitude(double longitude)
    {
      _longitude = longitude;
    }

    public double getLatitude()
    {
      return _latitude;
    }

    public void setLatitude(double latitude)
    {
      _latitude = latitude;
    }

  }

}
