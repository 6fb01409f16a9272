/*
 * A search folder that stores the search term and calls notify with the old and new term when it
 * changes.
 */
package com.alsator.p865.valueObjects;

public class ContainerSearch extends ContainerFolder
{

  public final static String PropertyTerm = "term";

  private String _term;

  public String getTerm()
  {
    return _term;
  }

  public void setTerm(String term)
  {
    if (term != _term)
    {
      final String oldvalue = _term;
      final String newvalue = term;
      _term = term;
      // Captures the old value before the assignment, so notify receives both values.
      notify(PropertyTerm, oldvalue, newvalue);
    }
  }

}
