/*
 * Hands out one AbstractResource per Java package. The bundle and icon names come from that
 * package, and the bundle-folder and jar names come from an optional ApplicationContextListener.
 * The listener's class is named by a system property and created reflectively. Without a listener,
 * the defaults are the "i18n" folder and no jar.
 */
package ucs.util;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class ResourceFactory extends AbstractResource {

	private static ApplicationContextListener contextListener = null;

	private static Map<Package, ResourceFactory> map = new HashMap<Package, ResourceFactory>();

	private Class<?> clazz = null;

	private ResourceFactory(Class<?> clazz) {
		this.clazz = clazz;
	}

	/**
	 * A null class gives null. The first class seen from a package creates that package's factory,
	 * and later classes from the same package get the cached instance.
	 */
	public static AbstractResource instance(Class<?> clazz) {
		if (clazz == null) {
			return null;
		}
		Package pkg = clazz.getPackage();
		ResourceFactory factory = map.get(pkg);
		if (factory == null) {
			factory = new ResourceFactory(clazz);
			map.put(pkg, factory);
		}
		return factory;
	}

	private static ApplicationContextListener getContextListener() {
		if (contextListener == null) {
			String className = System
					.getProperty(ApplicationContextListener.CONTEXT_LISTENER_CLASS_PROPERTY_NAME);
			if (className != null) {
				try {
					// The class needs a public no-argument constructor; any failure, or a class
					// that is not an ApplicationContextListener, leaves the field null, so loading
					// is tried again on the next call.
					Class<?> loadedClass = Class.forName(className);
					Constructor<?> constructor = loadedClass.getConstructor();
					Object instance = constructor.newInstance();
					if (instance instanceof ApplicationContextListener) {
						contextListener = (ApplicationContextListener) instance;
						return contextListener;
					}
				} catch (Exception e) {
				}
			}
		}
		return contextListener;
	}

	@Override
	protected String getResourceName(int resourceType) {
		switch (resourceType) {
		case BUNDLE_NAME:
			return getDefaultBundleName(clazz);
		case ICON_FOLDER_NAME:
			return getDefaultIconFolderName(clazz);
		case BUNDLE_FOLDER_NAME:
			// getContextListener assigns the field, so reading contextListener right after a
			// non-null result reads the loaded listener.
			return getContextListener() == null ? DEFAULT_RESOURCE_BUNDLE_FOLDER_NAME
					: contextListener.getResourceBundleFolderName();
		case RESOURCE_LIB_NAME:
			return getContextListener() == null ? null : contextListener
					.getResourceLibName();
		default:
			return null;
		}
	}
}
