/*
 * Reads longitude and latitude as text properties and turns them into floats that accept either a
 * comma or a dot as the decimal separator.
 */
package com.alsator.p865.valueObjects;

import java.text.NumberFormat;
import java.util.Locale;

public class ContainerLocation extends ContainerBase
{

  public boolean hasLocationInformation()
  {
    // Checks the raw strings because parseFloat returns 0 both for missing input and for a real
    // zero coordinate.
    return readProperty("Longitude") != null && readProperty("Latitude") != null;
  }

  public float getLongitude()
  {
    return parseFloat(readProperty("Longitude"));
  }

  public float getLatitude()
  {
    return parseFloat(readProperty("Latitude"));
  }

  private float parseFloat(final String number)
  {
    float retval = 0;
    if (number != null)
    {
      // Replacing commas lets "48,137" become "48.137", which the US-locale format parses as
      // 48.137.
      String cleanedString = number.replace(",", ".");
      final NumberFormat format = NumberFormat.getInstance(Locale.US);
      try
      {
        retval = format.parse(cleanedString).floatValue();
      }
      catch (Exception e)
      {
        // really nothing to do here
      }
    }
    // Stays 0 when the input is null or the parse throws.
    return retval;
  }

}
