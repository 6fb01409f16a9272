/*
 * Holds a project's metadata: name, dates, two colors, location, feature flags and the files and
 * directory it uses, plus a list of missing resources. Every field is set through a plain setter
 * except the timestamp, which calls notify when it changes. Integer fields can hold null, so a
 * project with no id or timestamp yet is representable.
 */
package com.alsator.p865.valueObjects;

import java.io.File;
import java.util.Date;

public class ContainerProject extends ContainerBase
{

  public static final String PropertyTimestamp = "timestamp";

  private String _name;
  private Date _endsOn;
  private Date _startsOn;
  private String _color1;
  private String _color2;
  private String _location;
  /**
   * Integer, not int, so it stays null until set.
   */
  private Integer _projectId;
  private File _filePathDataXML;
  private File _filePathPackage;
  private File _filePathProjectXML;
  private File _filePathSystemXML;
  private File _directoryProject;
  private boolean _supportsGamification;
  private boolean _supportsQRCode;
  /**
   * The only field whose setter calls notify, with PropertyTimestamp.
   */
  private Integer _timestamp;

  /**
   * Created once when the object is built and never replaced, so every caller of
   * getMissingResources works on the same collection.
   */
  private ObservableCollection<Object> _missingResources = new ObservableCollection<Object>();

  public Integer getProjectId()
  {
    return _projectId;
  }

  public void setProjectId(Integer projectId)
  {
    _projectId = projectId;
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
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

  public String getColor1()
  {
    return _color1;
  }

  public void setColor1(String color1)
  {
    _color1 = color1;
  }

  public String getColor2()
  {
    return _color2;
  }

  public void setColor2(String color2)
  {
    _color2 = color2;
  }

  public String getLocation()
  {
    return _location;
  }

  public void setLocation(String location)
  {
    _location = location;
  }

  public boolean getSupportsGamification()
  {
    return _supportsGamification;
  }

  public void setSupportsGamification(boolean supportsGamification)
  {
    _supportsGamification = supportsGamification;
  }

  public boolean getSupportsQRCode()
  {
    return _supportsQRCode;
  }

  public void setSupportsQRCode(boolean supportsQRCode)
  {
    _supportsQRCode = supportsQRCode;
  }

  public File getDirectoryProject()
  {
    return _directoryProject;
  }

  public void setDirectoryProject(File directoryProject)
  {
    _directoryProject = directoryProject;
  }

  public File getFilePathPackage()
  {
    return _filePathPackage;
  }

  public void setFilePathPackage(File filePathPackage)
  {
    _filePathPackage = filePathPackage;
  }

  public File getFilePathProjectXML()
  {
    return _filePathProjectXML;
  }

  public void setFilePathProjectXML(File filePathProjectXML)
  {
    _filePathProjectXML = filePathProjectXML;
  }

  public File getFilePathDataXML()
  {
    return _filePathDataXML;
  }

  public void setFilePathDataXML(File filePathDataXML)
  {
    _filePathDataXML = filePathDataXML;
  }

  public File getFilePathSystemXML()
  {
    return _filePathSystemXML;
  }

  public void setFilePathSystemXML(File filePathSystemXML)
  {
    _filePathSystemXML = filePathSystemXML;
  }

  /**
   * No setter exists; callers change the collection's contents instead.
   */
  public ObservableCollection<Object> getMissingResources()
  {
    return _missingResources;
  }

  public Integer getTimestamp()
  {
    return _timestamp;
  }

  public void setTimestamp(Integer newvalue)
  {
    // Only a differing value reaches notify; passing the stored value again does nothing.
    if (newvalue != _timestamp)
    {
      _timestamp = newvalue;
      notify(PropertyTimestamp);
    }
  }

}
