/*
 * Holds the state of a login flow: a numeric step code, the entered name and password,
 * authenticating and authenticated flags, and login and password commands that callers supply.
 * Each setter for state, name, password and the two flags calls notify with its property constant
 * only when the new value differs from the stored one. Setting the same value twice therefore
 * reports nothing the second time. The command setters only store their value.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

public class ContainerLogin extends ContainerProfile
{

  /**
   * The step codes are spaced apart and not in declaration order: StatePrivacy (7) lies between
   * StateTerms (5) and StateLogin (10) even though it is declared after StateLogin.
   */
  public static final int StateUnknown = 0;
  public static final int StateTerms = 5;
  public static final int StateLogin = 10;
  public static final int StatePrivacy = 7;
  public static final int StatePassword = 15;
  public static final int StateProjects = 20;
  public static final int StateSync = 30;
  public static final int StatePush = 40;
  public static final int StateDynamicContent = 53;
  public static final int StateChatbot = 56;
  public static final int StateCompleted = 70;
  /**
   * These names are passed to notify by the matching setters.
   */
  public static final String PropertyState = "state";
  public static final String PropertyLoginPassword = "loginPassword";
  public static final String PropertyLoginName = "loginName";
  public static final String PropertyIsAuthenticating = "isAuthenticating";
  public static final String PropertyIsAuthenticated = "isAuthenticated";

  /**
   * A new instance is at StateUnknown (0) until setState changes it.
   */
  private int _state = StateUnknown;
  /**
   * Both commands stay null until their setters are called.
   */
  private ICommand _commandLogin;
  private ICommand _commandPassword;
  private String _loginName;
  private String _loginPassword;
  private boolean _isAuthenticating;
  private boolean _isAuthenticated;

  public ICommand getCommandLogin()
  {
    return _commandLogin;
  }

  public void setCommandLogin(ICommand commandLogin)
  {
    _commandLogin = commandLogin;
  }

  public ICommand getCommandPassword()
  {
    return _commandPassword;
  }

  public void setCommandPassword(ICommand commandPassword)
  {
    _commandPassword = commandPassword;
  }

  public int getState()
  {
    return _state;
  }

  public void setState(int state)
  {
    // Setting the current state again, for example 10 while already at 10, makes no call to
    // notify.
    if (state != _state)
    {
      _state = state;
      notify(PropertyState);
    }
  }

  public String getLoginName()
  {
    return _loginName;
  }

  public void setLoginName(String loginName)
  {
    if (loginName != _loginName)
    {
      _loginName = loginName;
      notify(PropertyLoginName);
    }
  }

  public String getLoginPassword()
  {
    return _loginPassword;
  }

  public void setLoginPassword(String loginPassword)
  {
    if (loginPassword != _loginPassword)
    {
      _loginPassword = loginPassword;
      notify(PropertyLoginPassword);
    }
  }

  public boolean getIsAuthenticating()
  {
    return _isAuthenticating;
  }

  public void setIsAuthenticating(boolean isAuthenticating)
  {
    if (isAuthenticating != _isAuthenticating)
    {
      _isAuthenticating = isAuthenticating;
      notify(PropertyIsAuthenticating);
    }
  }

  public boolean getIsAuthenticated()
  {
    return _isAuthenticated;
  }

  public void setIsAuthenticated(boolean isAuthenticated)
  {
    if (isAuthenticated != _isAuthenticated)
    {
      _isAuthenticated = isAuthenticated;
      notify(PropertyIsAuthenticated);
    }
  }

}
