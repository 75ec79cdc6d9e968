/*
 * Supplies the application-specific names that ResourceFactory uses to find bundle folders and
 * resource jars.
 */
package ucs.util;

public interface ApplicationContextListener {

	String CONTEXT_LISTENER_CLASS_PROPERTY_NAME = "contextListener.className";

	String getApplicationName();

	String getResourceLibName();
	
	String getResourceBundleFolderName();
}
