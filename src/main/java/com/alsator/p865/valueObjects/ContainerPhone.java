/*
 * Reads and writes the phone number through the PhoneNumber content property, not through a field.
 */
package com.alsator.p865.valueObjects;

public class ContainerPhone extends ContainerBase
{

  public String getNumber()
  {
    return readProperty("PhoneNumber");
  }

  public void setNumber(String number)
  {
    setProperty("PhoneNumber", number);
  }

}
