/*
 * Tracks synchronization progress as total and done item counts. Each setter calls notify with the
 * old and new values only when the new value differs from the stored one. Both counts are Integer
 * and start as null, so "not yet known" is distinct from 0.
 */
package com.alsator.p865.valueObjects;

public class ContainerSynchronization extends ContainerBase
{

  public final static String PropertyCountItemsTotal = "countItemsTotal";
  public final static String PropertyCountItemsDone = "countItemsDone";

  /**
   * Both start as null until their setters are called.
   */
  private Integer _countItemsTotal;
  private Integer _countItemsDone;

  public Integer getCountItemsDone()
  {
    return _countItemsDone;
  }

  public void setCountItemsDone(Integer countItemsDone)
  {
    if (countItemsDone != _countItemsDone)
    {
      final Integer oldvalue = _countItemsDone;
      final Integer newvalue = countItemsDone;
      _countItemsDone = countItemsDone;
      // Passing the old value as well as the new one lets a receiver compute the step, for example
      // from 3 to 4 done.
      notify(PropertyCountItemsDone, oldvalue, newvalue);
    }
  }

  public Integer getCountItemsTotal()
  {
    return _countItemsTotal;
  }

  public void setCountItemsTotal(Integer countItemsTotal)
  {
    if (countItemsTotal != _countItemsTotal)
    {
      final Integer oldvalue = _countItemsTotal;
      final Integer newvalue = countItemsTotal;
      _countItemsTotal = countItemsTotal;
      notify(PropertyCountItemsTotal, oldvalue, newvalue);
    }
  }

}
