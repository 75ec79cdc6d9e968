package ucs.security;

import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.CredentialNotFoundException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * This class is an implementation interface LoginModule for authentication 
 * and authorization using standard database with user, password and role.
 * For password is characted an MD5 encryption.
 * 
 */
public class Login implements LoginModule {
  // initial state
  private Subject subject;
  private CallbackHandler callbackHandler;

  // the user database where plugin get authentication data
  private String dbPath = null;
  private UserDatabase db = null;
  
  // authentication state
  private boolean succeeded = false;
  private boolean commitSucceeded = false;

  // username and password
  private char[] password;
  private String name;

  // user
  private Principal userPrincipal = null;

  /**
   * Commit the authentication, adding the user and its roles to the subject.
   * 
   * @return true if the authentication succeeded, false otherwise
   */
  public boolean commit() throws LoginException {
    if (!succeeded)
      return false;
    else {      
      authenticate();
      populateRoles();
      
      name = null;
      for (int i = 0; i < password.length; i++)
        password[i] = ' ';

      password = null;
      commitSucceeded = true;

      return true;
    }
  }
    
  private void populateRoles() throws IdentityException {
    if (userPrincipal == null)
      return;

    for (Role role : db.getRoles(userPrincipal))
      subject.getPrincipals().add(role);
  }

  private void authenticate() {
    if (!subject.getPrincipals().contains(userPrincipal))
      subject.getPrincipals().add(userPrincipal);
  }

  /**
   * Initialize this LoginModule.
   * 
   * @param subject
   *            the Subject to be authenticated.
   * @param callbackHandler
   *            a CallbackHandler for communicating with the end user (prompting
   *            for usernames and passwords, for example).
   * @param sharedState
   *            state shared with other configured LoginModules.
   * @param options
   *            options of this LoginModule; "userDatabase" is the path of the
   *            user database
   */
  public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {
    // initialize class member data
    this.subject = subject;
    this.callbackHandler = callbackHandler;
    dbPath = (String)options.get("userDatabase");    
    db = UserDatabase.instance(dbPath, true);    
    db.open();
  }

  /**
   * Authenticate the user by prompting for a user name and password.
   * 
   * @return true in all cases since this LoginModule should not be ignored
   */
  public boolean login() throws LoginException {
    NameCallback name = new NameCallback("User name");
    PasswordCallback password = new PasswordCallback("Password", true);

    try {
      callbackHandler.handle(new Callback[] { name, password });

      this.name = name.getName();
      this.password = password.getPassword();
    }
    catch (Exception e) {
      throw new LoginException(e.getMessage());
    }

    if (this.name == null || this.name.equals(""))
      throw new CredentialNotFoundException("User name is required");

    if (this.password == null || this.password.length == 0)
      throw new CredentialNotFoundException("Password is required");

    try {
      userPrincipal = db.getPrincipal(this.name);
      if (userPrincipal == null || !(userPrincipal instanceof User))
        throw new FailedLoginException("Invalid user name");
      
      if(!db.verifyPassword(userPrincipal, this.password))
        throw new FailedLoginException("Invalid password");  
    }
    catch (IdentityException e) {
      throw new LoginException(e.getMessage());
    }

    succeeded = true;

    return true;
  }

  /** Logout the user. */
  public boolean logout() throws LoginException {
    subject.getPrincipals().remove(userPrincipal);
    subject.getPrincipals().removeAll(subject.getPrincipals(Role.class));

    // The method logout is called to log out this Subject (user is logged out). 
    // It should remove the Principal and credentials that were populated 
    // into the Subject object in the commit method. 
    succeeded = false;
    
    // If however the commit method didn't succeed, it should delete 
    // all the principals and credentials.
    succeeded = commitSucceeded;
    
    name = null;

    if (password != null) {
      for (int i = 0; i < password.length; i++)
        password[i] = ' ';

      password = null;
    }

    userPrincipal = null;
     
    return true;
  }

  /**
   * This method is called if the LoginContext's overall authentication failed.
   * It cleans up any state that was originally saved. (Cleans up state like
   * username and password).
   */
  public boolean abort() throws LoginException {
    if (!succeeded)
      return false;
    else if (succeeded == true && commitSucceeded == false) {
      succeeded = false;
      name = null;

      if (password != null) {
        for (int i = 0; i < password.length; i++)
          password[i] = ' ';

        password = null;
      }

      userPrincipal = null;
    }
    else
      logout();
    
    return true;
  }

  public static void main(String arg[]) {
    byte[] test = UserDatabase.cryptPassword("ucs".toCharArray());

    StringBuffer buff = new StringBuffer();

    for (byte b : test) {
      int iPwd = b & 255;

      String sPwd = Integer.toHexString(iPwd);

      if (sPwd.length() == 1)
        buff.append("0");

      buff.append(sPwd);
    }

    System.out.println(buff.toString());
  }
}
