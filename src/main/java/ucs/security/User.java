/*
 * Principal for one user, holding a name, role names and a description. Equality and hashing use
 * the name alone, so two users with the same name but different roles compare equal. removeRole
 * does not touch this object: it edits the stored record through the shared UserDatabase instance.
 */
package ucs.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * This class implements a standard user that have a name,  
 * a password, a description and a set of roles
 * 
 */
public class User implements Principal, Serializable {
  private static final long serialVersionUID = -3176693776131312335L;
  
  private final String name;
  private char[] password;
  private String description;    
  private String roles[] = null;

  public User(String name, String[] roles, String descr) {
    this.name = name;
    this.roles = roles;
    description = descr;
  }

  public String getName() {
    return name;
  }

  public char[] getPassword() {
    return password;
  }

  public String getDescription() {
    return description;
  }

  public int hashCode() {
    return name.hashCode();
  }

  public String toString() {
    return name;
  }

  public boolean equals(Object o) {
    if (o == null)
      return false;

    if (this == o)
      return true;

    if (!(o instanceof User))
      return false;

    User that = (User)o;

    // Names are compared case-sensitively.
    if (this.getName().equals(that.getName()))
      return true;

    return false;
  }
  
  public String[] getRoles() {
    return roles;
  }

  /**
   * Matches exactly and case-sensitively, unlike UserDatabase.hasRole, which ignores case. role
   * must be non-null whenever roles is non-empty.
   */
  public boolean hasChildRole(String role) {
    if(roles == null || roles.length == 0)
      return false;
    
    for(String s : roles) {
      if(role.equals(s))
        return true;
    }

    return false;
  }
  
  /**
   * UserDatabase.instance() is null until instance(name, autoClose) has run. The stored record is
   * rewritten and saved, but this object's roles array stays as it was.
   */
  public boolean removeRole(String role) throws IdentityException {
    // remove the role from this user in the user database
    UserDatabase udb = UserDatabase.instance();
    return udb.removeRole(name, role);
  }
}
