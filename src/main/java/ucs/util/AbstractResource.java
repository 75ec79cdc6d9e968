/*
 * Loads localized strings, images and cursors for a subclass, which names its bundle, icon folder,
 * bundle folder and resource jar through getResourceName. Strings come from a ResourceBundle that
 * is loaded lazily through ResourceClassLoader. Icons are read through that same loader, so both
 * search the class path first and then look outside it. Failures do not throw: a missing string
 * gives back its key, and a missing image gives null.
 */
package ucs.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractResource {

	/**
	 * These four constants are the only keys passed to getResourceName.
	 */
	public static final int BUNDLE_NAME = 0;

	public static final int ICON_FOLDER_NAME = 1;

	public static final int BUNDLE_FOLDER_NAME = 2;

	public static final int RESOURCE_LIB_NAME = 3;

	public final static String DEFAULT_RESOURCE_BUNDLE_FOLDER_NAME = "i18n";

	private static Logger logger = Logger.getLogger(AbstractResource.class);

	/**
	 * As an inner-class instance, the loader reaches this object's getResourceName on every
	 * lookup.
	 */
	private ClassLoader classLoader = new ResourceClassLoader();

	private ResourceBundle bundle = null;

	private ResourceBundle getBundle() {
		// A failed load leaves bundle null, so the next call tries again and logs again.
		if (bundle == null) {
			String bundleName = getResourceName(BUNDLE_NAME);
			try {
				bundle = ResourceBundle.getBundle(bundleName,
						Locale.getDefault(), classLoader);
			} catch (Exception e) {
				logger.error("Can not load resource(s) " + bundleName, e);
			}
		}
		return bundle;
	}

	public String getString(String key) {
		ResourceBundle resourceBundle = getBundle();
		if (resourceBundle == null) {
			// Without a bundle, the key itself is returned; for example, getString("title") then
			// yields "title".
			return key;
		}
		try {
			return resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Looks a resource up on the class path first, then in the bundle folder
	 * below the working directory, otherwise in the resource library jar.
	 */
	private class ResourceClassLoader extends ClassLoader {
		/**
		 * ResourceBundle looks bundles up here since Java 9, and getResourceAsStream opens what
		 * this finds.
		 */
		@Override
		public URL getResource(String name) {
			String folderName = getResourceName(BUNDLE_FOLDER_NAME);
			String resourceLibName = getResourceName(RESOURCE_LIB_NAME);
			URL url = AbstractResource.class.getResource(name);
			try {
				// The jar is searched only when no bundle folder name is given. When a folder name
				// is set and the file is not found there, the URL stays null.
				if (url == null && folderName != null) {
					File file = new File(
							new File(System.getProperty("user.dir"), folderName),
							name);
					url = file.isFile() ? file.toURI().toURL() : null;
				} else if (url == null && resourceLibName != null) {
					// Any failure here, including a missing entry, leaves the URL null.
					File file = new File(System.getProperty("user.dir"),
							resourceLibName);
					// Jar entry names have no leading slash, so "/a/b.png" becomes "a/b.png".
					String entry = name.replaceFirst("^/", "");
					JarFile jarFile = new JarFile(file);
					if (jarFile.getJarEntry(entry) != null) {
						url = new URL("jar:" + file.toURI() + "!/" + entry);
					}
					// The jar is closed once the entry has been checked; reading the jar: URL
					// later opens the jar again.
					jarFile.close();
				}
			} catch (Exception e) {
			}
			return url;
		}

		@Override
		public InputStream getResourceAsStream(String name) {
			URL url = getResource(name);
			try {
				// Null is returned both when nothing is found and when the stream cannot be
				// opened.
				return url == null ? null : url.openStream();
			} catch (IOException e) {
				return null;
			}
		}
	}

	public Image loadImage(String name) {
		ImageData imageData = loadImageData(name);
		// Display.getCurrent is the calling thread's display, so this must be called on the UI
		// thread; the caller owns the new Image and must dispose it.
		return imageData == null ? null : new Image(Display.getCurrent(), imageData);
	}

	public Cursor loadCursor(String name,int width,int height) {
		ImageData imageData = loadImageData(name);
		// The two ints go to the Cursor constructor as the hotspot's x and y.
		return imageData == null ? null : new Cursor(Display.getCurrent(), imageData,width,height);
	}

	/**
	 * The first image of the icon folder's file, read and closed; null when it is not found or
	 * cannot be read.
	 */
	private ImageData loadImageData(String name) {
		String folderName = getResourceName(ICON_FOLDER_NAME);

		// The path is the icon folder plus the file name; for example, "/ucs/util/icons" and
		// "open.png" give "/ucs/util/icons/open.png".
		InputStream is = this.classLoader.getResourceAsStream(folderName + "/"
				+ name);

		if (is == null) {
			return null;
		}

		ImageLoader loader = new ImageLoader();
		try (InputStream in = is) {
			// Only the first frame is used, for example of an animated GIF.
			return loader.load(in)[0];
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Returns the name for one of the four constants, or null where the subclass has none.
	 */
	protected abstract String getResourceName(int resourceType);

	/**
	 * For the package ucs.util this returns ".ucs.util.messages".
	 */
	protected String getDefaultBundleName(Class<?> clazz) {
		StringBuffer sb = new StringBuffer();
		sb.append('.');
		sb.append(clazz.getPackage().getName());
		sb.append('.');
		sb.append("messages");
		return sb.toString();
	}

	/**
	 * For the package ucs.util this returns "/ucs/util/icons"; the leading slash makes the
	 * class-path lookup absolute.
	 */
	protected String getDefaultIconFolderName(Class<?> clazz) {
		StringBuffer sb = new StringBuffer();
		sb.append('/');
		sb.append(clazz.getPackage().getName().replace(".", "/"));
		sb.append('/');
		sb.append("icons");
		return sb.toString();
	}

}
