/*
 * Keeps users, and roles found by name, as elements directly under one XML root element, loaded
 * into a DOM from a file. A single process-wide instance comes from instance(resourceName,
 * autoClose), and open must run before lookups; check throws IdentityException when no document is
 * loaded. Each edit changes the DOM, sets modified and calls write, which rewrites the whole file.
 * Passwords are stored as lowercase hex of an MD5 digest and checked by comparing digests byte by
 * byte.
 */
package ucs.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is an entry point for authentication: having a name it attempts 
 * to return a principal or a password
 * database is a file in the format XML
 * example sintax:
 *	<user_database>
 *	  <user name="name" roles="roles" password="password"></user>
 *	</user_database>
 * Element name: user
 * Attribute: name, of the user, it must be unique
 * Attribute: password, the encrypted password
 * Attribute: roles, a comma separated list of roles
 *
 */
public class UserDatabase {
  // user database xml tag
  private static final String USER_DATABASE_NODE = "user_database";
  /**
   * find searches both user and role elements, but this class only ever creates user elements.
   */
  private static final String USER_NODE = "user";
  private static final String ROLE_NODE = "role";
  private static final String NAME_ATTRIBUTE = "name";
  private static final String ROLES_ATTRIBUTE = "roles";
  private static final String PASSWORD_ATTRIBUTE = "password";
  private static final String DESCRIPTION_ATTRIBUTE = "description";
  
  /**
   * File path, set by the creating instance call or by open(String).
   */
  private String resourceName = null;
  private Document doc = null;
  /**
   * True after an edit that has not yet been written; a successful write clears it.
   */
  private boolean modified = false;

  /**
   * Shared singleton. Later instance(...) calls ignore their arguments until close sets this back
   * to null.
   */
  private static UserDatabase db = null;

  /**
   * Does not open the file. Example: instance("users.xml", true) creates the object; a later call
   * with another path still returns that object, bound to "users.xml".
   */
  public static UserDatabase instance(String resourceName, boolean autoClose) {
    if (db == null) {
      db = new UserDatabase();
      db.resourceName = resourceName;
      
      // The hook is registered only by the call that creates the object, so recreating it after
      // close adds another hook.
      if(autoClose)
        Runtime.getRuntime().addShutdownHook(new ShutdownHook());
    }
    
    return db;
  }
  
  /**
   * Null before the first instance(String, boolean) call and after close.
   */
  public static UserDatabase instance() {
    return db;
  }
  
  private static class ShutdownHook extends Thread {
    public void run() {
      // a failed write was already reported to the edit that made it
      try {
        // The hook reads the static field at shutdown; if close already ran, it is null and
        // nothing is written.
        if(db != null)
          db.close();
      }
      catch (IdentityException e) {}
    }
  }

  /** Retrieve user or role. */
  public Principal getPrincipal(String name) throws IdentityException {
    // find throws for an unknown name, so the branch below always has an element.
    check();

    // Search by name
    Element e = find(name, true);

    // Any element that is not a user is a role element, returned as a Role carrying only its name.
    if (USER_NODE.equals(e.getNodeName())) {
      String roles = e.getAttribute(ROLES_ATTRIBUTE);

      // An empty or missing attribute yields an empty array, because "".split(",") would give one
      // empty entry.
      return new User(name, (roles.length() == 0 ? new String[]{}:roles.split(",")), e.getAttribute(DESCRIPTION_ATTRIBUTE));
    } 
    else
      return new Role(name);
  }
  
  /** Retrieve users. */
  public List<User> getUsers() throws IdentityException {
    check();

    List<User> list = new ArrayList<User>();
    // Only direct children of the root are scanned; role elements and text nodes are skipped.
    Element e = doc.getDocumentElement();		
    Node node = e.getFirstChild();		
    Element principal;

    while (node != null) {
      if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(USER_NODE)) {
        principal = (Element)node;
        
        String roles = principal.getAttribute(ROLES_ATTRIBUTE);
        list.add(new User(principal.getAttribute(NAME_ATTRIBUTE), (roles.length() == 0 ? new String[]{}:roles.split(",")), principal.getAttribute(DESCRIPTION_ATTRIBUTE)));
      }

      node = node.getNextSibling();
    }
    
    return list;
  }

  /** Retrieve roles where is included a user. */
  public List<Role> getRoles(Principal user) throws IdentityException {
    // Unlike the other lookups, an unknown name or a role element gives null instead of an
    // exception.
    check();

    // Search by name
    Element e = find(user.getName(), false);

    if(e != null && USER_NODE.equals(e.getNodeName())) {
      String roles = e.getAttribute(ROLES_ATTRIBUTE);
      
      if (roles != null) {
        List<Role> roleList = new ArrayList<Role>();
        
        // Example: "a,b" gives roles a and b; an empty attribute gives an empty list.
        for(String role : roles.length() == 0 ? new String[]{} : roles.split(","))
          roleList.add(new Role(role));
        
        return roleList;
      }
    }

    return null;
  }

  /** Retrieve password for authentication. */
  private byte[] getPassword(Principal principal) throws IdentityException {
    check();

    // Search by name
    Element e = find(principal.getName(), true);
    // A missing attribute reads as "", so this returns an empty array. That matches only
    // cryptPassword of a null or empty password.
    String pass = e.getAttribute(PASSWORD_ATTRIBUTE);

    return pass == null || pass.length() == 0 ? new byte[] {}:fromPasswordAttr(pass);
  }

  /** Retrieve true if role exist for the user; false otherwise. */
  public boolean hasRole(Principal principal, String role) throws IdentityException {
    check();

    // Search by name
    Element e = find(principal.getName(), true);
    String roles = e.getAttribute(ROLES_ATTRIBUTE);

    // The comparison ignores case, but entries are not trimmed, so " b" does not match "b".
    if(roles == null || roles.length() <= 0)
      return false;

    String tempRoles[] = roles.split(",");

    for(String r : tempRoles) {
      if(r.equalsIgnoreCase(role))
        return true;
    }
    
    return false;
  }

  /**
   * doc is null before open, after a failed open or create, and after close.
   */
  private void check() throws IdentityException {
    if(doc == null)
      throw new IdentityException("Could not open user database");
  }
  
  /** Create new user database */
  public synchronized void create() {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

    factory.setValidating(false);

    try {
      DocumentBuilder builder = factory.newDocumentBuilder();
      
      doc = builder.newDocument();
      Element e = doc.createElement(USER_DATABASE_NODE);
      doc.appendChild(e);   
      
      modified = false;
    } 
    catch (ParserConfigurationException e) {
      doc = null;
    }
  }
  
  /** Open user database */
  public synchronized void open(String resourceName) {
    this.resourceName = resourceName;
    
    open();
  }
  
  /** Open user database */
  public synchronized void open() {
    // Any failure, such as a missing file or a parse error, leaves doc null; callers see it later
    // when check throws.
    try (InputStream stream = new FileInputStream(new File(resourceName))) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

      factory.setValidating(false);
      // do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      DocumentBuilder builder = factory.newDocumentBuilder();

      doc = builder.parse(stream);
      
      modified = false;
    } 
    catch (Exception e) {
      doc = null;
    }
  }
  
  /** Close user database; a database that could not be written stays open */
  public synchronized void close() throws IdentityException {
    // If write throws, doc and db stay set, so the database remains open with its changes
    // unwritten.
    write();
    doc = null;
    db = null;
  }
  
  /** Write user database; on failure it stays modified */
  private void write() throws IdentityException {
    // Overwrites the whole file with the serialized document.
    if(doc != null && modified) {
      File file = new File(resourceName);
      try (OutputStream stream = new FileOutputStream(file)) {
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer t = tf.newTransformer();
        StreamResult res = new StreamResult(stream);

        t.transform(new DOMSource(doc), res);
      } 
      catch (Exception e) {
        throw new IdentityException("Could not write user database");
      }
    }
    
    // Reached only without an exception; on failure modified stays true, so a later write retries.
    modified = false;
  }

  /**
   * Scans the root's direct children and returns the first whose name matches case-sensitively.
   * Users and roles share one name space here. doc must be non-null, which callers ensure through
   * check.
   */
  private Element find(String name, boolean failIfNotFound) throws IdentityException {
    Element e = doc.getDocumentElement();		
    Node node = e.getFirstChild();		
    Element principal;
    
    while (node != null) {
      if (node.getNodeType() == Node.ELEMENT_NODE && (node.getNodeName().equals(USER_NODE) || node.getNodeName().equals(ROLE_NODE))) {
        principal = (Element)node;

        if (name.equals(principal.getAttribute(NAME_ATTRIBUTE)))
          return principal;
      }

      node = node.getNextSibling();
    }

    if(failIfNotFound)
      throw new IdentityException("Principal with this name not found");

    return null;
  }
  
  /** Add new user. */
  public synchronized void addUser(String name, char[] password, String[] roles, String descr) throws IdentityException {
    check();
    
    // A role with the same name also blocks the new user, since find searches roles too.
    Element e = find(name, false);
    
    if(e != null)
      throw new IdentityException("User name already exists");

    // insert a user
    e = doc.createElement(USER_NODE);
    // doEditUser sets modified, so the write below saves the new element.
    doEditUser(e, name, password, roles, descr);
    doc.getDocumentElement().appendChild(e);	
    
    write();
  }
  
  /** Change information for an user */
  public synchronized void editUser(String name, String newName, char[] password, String[] roles, String descr) throws IdentityException {
    check();
    
    // A name that belongs to a role is rejected with the same message as an unknown name.
    Element e = find(name, true);
    
    if (e.getNodeName().equals(USER_NODE)) {
      doEditUser(e, newName, password, roles, descr);
      write();
    }
    else
      throw new IdentityException("Principal with this name not found");
  }
  
  private void doEditUser(Element e, String name, char[] password, String[] roles, String descr) {
    // add attributes
    e.setAttribute(NAME_ATTRIBUTE, name);
    
    // A null or empty password keeps the stored one, so this path cannot clear a password;
    // changePassword can.
    if (password != null && password.length != 0)
      e.setAttribute(PASSWORD_ATTRIBUTE, toPasswordAttr(cryptPassword(password)));
    
    String tmpRoles = null;

    // Null and empty entries are dropped. Example: {"a","","b"} gives "a,b"; if nothing is left,
    // the attribute is removed.
    if (roles != null && roles.length > 0) {
      for (String r : roles) {
        if (r != null && r.length() != 0) {
          if (tmpRoles == null)
            tmpRoles = r;
          else
            tmpRoles = tmpRoles + "," + r;
        }
      }
    }
    
    if (tmpRoles != null)
      e.setAttribute(ROLES_ATTRIBUTE, tmpRoles);
    else
      e.removeAttribute(ROLES_ATTRIBUTE);
    
    // Null removes the description, while an empty string is stored as empty.
    if(descr == null)
      e.removeAttribute(DESCRIPTION_ATTRIBUTE);
    else
      e.setAttribute(DESCRIPTION_ATTRIBUTE, descr);
    
    modified = true;
  }
  
  /** Encrypt user password. */
  protected static byte[] cryptPassword(char[] password)  {
    if(password == null || password.length == 0)
      return new byte[]{};

    // getBytes uses the platform default charset, so digests of non-ASCII passwords depend on it.
    byte[] pass = String.valueOf(password).getBytes();
    
    // hash the password with MD5
    try {
      MessageDigest algorithm = MessageDigest.getInstance("MD5");
      algorithm.reset();
      algorithm.update(pass);
      pass = algorithm.digest();        
    }
    catch (NoSuchAlgorithmException e) { }
    
    return pass;     
  }
  
  /**
   * Example: bytes 0x0A and 0xFF give "0aff". The mask keeps each byte in 0..255 so negative bytes
   * do not sign-extend, and the zero padding keeps two characters per byte.
   */
  private String toPasswordAttr(byte[] cryptPassword) {
    StringBuffer buff = new StringBuffer();

    for (byte b : cryptPassword) { 
      int iPwd = b & 255; 
      
      String sPwd = Integer.toHexString(iPwd);
      
      if(sPwd.length() == 1)
        buff.append("0");
      
      buff.append(sPwd);  
    }
    
    return buff.toString();
  }
  
  /**
   * Reverses toPasswordAttr: "0aff" gives {10, -1}. An odd trailing character is ignored because
   * length/2 rounds down, and a non-hex pair throws NumberFormatException.
   */
  private byte[] fromPasswordAttr(String pwAttr) {
    if(pwAttr == null || pwAttr.length() == 0)
      return new byte[]{};
    
    byte[] buff = new byte[pwAttr.length()/2];

    for (int i = 0; i < buff.length; i++) {
      String s = pwAttr.substring(i*2, (i*2)+2);
      
      buff[i] = (byte)Integer.parseInt(s, 16);
    }
    
    return buff;
  }

  /** Remove user. */
  public synchronized void removeUser(String name) throws IdentityException {
    check();
    
    Element e = find(name, true);
    // Removes whichever principal matches, whether a user or a role element.
    doc.getDocumentElement().removeChild(e);
    modified = true;
    write();
  }
  
  /** Change user password. */
  public synchronized void changePassword(String name, char[] oldPassword, char[] newPassword) throws IdentityException  {
    check();
    
    Element e = find(name, true);
    // A missing attribute gives an empty array, which only a null or empty old password matches.
    byte[] savedPassword = fromPasswordAttr(e.getAttribute(PASSWORD_ATTRIBUTE));
    byte[] oldCryptedPassword = cryptPassword(oldPassword);
    
    // A length mismatch or any differing byte rejects the change before anything is modified.
    if(savedPassword.length != oldCryptedPassword.length)
      throw new IdentityException("Invalid user password");
    
    for(int i = 0; i < savedPassword.length; i++) {
      if(savedPassword[i] != oldCryptedPassword[i])
        throw new IdentityException("Invalid user password");
    }


    // An empty new password removes the attribute, leaving the stored password empty.
    if(newPassword == null || newPassword.length == 0)
      e.removeAttribute(PASSWORD_ATTRIBUTE);
    else
      e.setAttribute(PASSWORD_ATTRIBUTE, toPasswordAttr(cryptPassword(newPassword)));
    
    modified = true;
    write();
  }
  
  /** Add role. */
  public synchronized void addRole(String name, String role, boolean failOnError) throws IdentityException {
    check();
    
    String roles;
    Element e = find(name, true);
    roles = e.getAttribute(ROLES_ATTRIBUTE);
    
    // Example: with "a,b", adding "A" is a case-insensitive match, so nothing is appended, or an
    // exception is thrown if failOnError is set; adding "c" gives "a,b,c". The file is written
    // either way.
    if(roles == null || roles.length() <= 0)
      roles = role;
    else {
      String tempRoles[] = roles.split(",");

      boolean found = false;
      
      for(String r : tempRoles) {
        if(r.equalsIgnoreCase(role)) {
          found = true;
          
          if(failOnError)
            throw new IdentityException("User already added to this role");
          
          break;
        }
      }
      
      if(!found)
        roles += "," + role;
    }
    
    e.setAttribute(ROLES_ATTRIBUTE, roles);
    
    modified = true;
    write();
  }
  
  /** Remove role. */
  public synchronized boolean removeRole(String name, String role) throws IdentityException {
    check();
    
    String roles;
    Element e = find(name, true);
    roles = e.getAttribute(ROLES_ATTRIBUTE);

    boolean found = false;

    if(roles != null && roles.length() > 0) {
      String tempRoles[] = roles.split(",");
      
      roles = null;
      
      for(String r : tempRoles) {
        if(r.equalsIgnoreCase(role))
          found = true;
        else {
          if(roles == null)
            roles = r;
          else
            roles += "," + r;
        }
      }

      if(roles == null)
        e.removeAttribute(ROLES_ATTRIBUTE);
      else
        e.setAttribute(ROLES_ATTRIBUTE, roles);

      // Set only when roles existed; otherwise the write below does nothing.
      modified = true;
    }

    write();
    
    return found;
  }
  
  /**
   * getPassword throws if the principal is missing. Otherwise the stored digest is compared with a
   * fresh digest of the given password.
   */
  protected boolean verifyPassword(Principal principal, char[] password) throws IdentityException {
    byte[] savedCryptedPassword = getPassword(principal);
    byte[] checkedPassword = cryptPassword(password);

    // Example: a stored empty password against a 16-byte digest fails on length.
    if(savedCryptedPassword.length != checkedPassword.length)
      return false;
    
    for(int i = 0; i < savedCryptedPassword.length; i++) {
      if(savedCryptedPassword[i] != checkedPassword[i])
        return false;
    }
    
    return true;
  }
}
