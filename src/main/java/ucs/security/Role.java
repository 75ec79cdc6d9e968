package ucs.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * This class implements a role principal that a user of the user database
 * belongs to; it is known by its name only
 * 
 */
public class Role implements Principal, Serializable {
  private static final long serialVersionUID = 1L;

  private final String name;

  public Role(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public int hashCode() {
    return name.hashCode();
  }

  public String toString() {
    return name;
  }

  public boolean equals(Object o) {
    return o instanceof Role && name.equals(((Role)o).getName());
  }
}
