/*
 * Checked LoginException subtype carrying only a message, thrown by the user database for lookup,
 * write and password failures.
 */
package ucs.security;

import javax.security.auth.login.LoginException;

/**
 * 
 * User or group creation exception
 * 
 */
public class IdentityException extends LoginException {
  private static final long serialVersionUID = 7869311248096136545L;

  public IdentityException(String message) {
    super(message);
  }
}
