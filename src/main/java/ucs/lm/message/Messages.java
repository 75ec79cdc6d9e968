package ucs.lm.message;

import ucs.util.AbstractResource;
import ucs.util.ResourceFactory;

/**
 * This class is a provider of the localized resources format messages.
 * 
 */
public class Messages {
  private static AbstractResource resource = ResourceFactory.instance(Messages.class);

  /**
   * Get a localized message
   * 
   * @param key   the message key
   * 
   * @return the localized message
   */
  public static String getString(String key) {
    return resource.getString(key);
  }
}
