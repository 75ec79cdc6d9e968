package ucs.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;

/**
 * Looks up strings from a resource bundle and images and cursors from an icon folder. Subclasses
 * map the type constants below to names.
 */
public abstract class AbstractResource {

	/**
	 * Keys passed to getResourceName.
	 */
	public static final int BUNDLE_NAME = 0;

	public static final int ICON_FOLDER_NAME = 1;

	public static final int BUNDLE_FOLDER_NAME = 2;

	public static final int RESOURCE_LIB_NAME = 3;

	public final static String DEFAULT_RESOURCE_BUNDLE_FOLDER_NAME = "i18n";

	private static Logger logger = Logger.getLogger(AbstractResource.class);

	private ClassLoader classLoader = new ResourceClassLoader();

	private ResourceBundle bundle = null;

	/**
	 * Loaded lazily. On failure the error is logged and bundle stays null, so the next call tries
	 * again.
	 */
	private ResourceBundle getBundle() {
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

	/**
	 * A missing bundle or a missing key yields the key itself.
	 */
	public String getString(String key) {
		ResourceBundle resourceBundle = getBundle();
		if (resourceBundle == null) {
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
		 * ResourceBundle looks bundles up here since Java 9; the same places as
		 * getResourceAsStream.
		 */
		@Override
		public java.net.URL getResource(String name) {
			String folderName = getResourceName(BUNDLE_FOLDER_NAME);
			String resourceLibName = getResourceName(RESOURCE_LIB_NAME);
			java.net.URL url = AbstractResource.class.getResource(name);
			try {
				if (url == null && folderName != null) {
					File file = new File(new File(System.getProperty("user.dir"), folderName), name);
					url = file.isFile() ? file.toURI().toURL() : null;
				} else if (url == null && resourceLibName != null
						&& getResourceAsStream(name) != null) {
					File file = new File(System.getProperty("user.dir"), resourceLibName);
					url = new java.net.URL("jar:" + file.toURI() + "!/" + name.replaceFirst("^/", ""));
				}
			} catch (Exception e) {
			}
			return url;
		}

		@Override
		public java.io.InputStream getResourceAsStream(String name) {
			InputStream stream = null;
			String folderName = getResourceName(BUNDLE_FOLDER_NAME);
			String resourceLibName = getResourceName(RESOURCE_LIB_NAME);
			try {
				stream = AbstractResource.class.getResourceAsStream(name);
			} catch (Exception e) {
			}
			// Because of the else-if, the jar is tried only when no bundle folder name is given. A
			// miss in the folder returns null.
			if (stream == null && folderName != null) {
				File file = new File(
						new File(System.getProperty("user.dir"), folderName),
						name);
				try {
					stream = new FileInputStream(file);
				} catch (Exception e) {
				}
			} else if (stream == null && resourceLibName != null) {
				// Any failure here, including a missing entry, leaves the stream null.
				try {
					File file = new File(System.getProperty("user.dir"),
							resourceLibName);
					JarFile jarFile = new JarFile(file);
					JarEntry jarEntry = jarFile.getJarEntry(name.replaceFirst("^/", ""));
					stream = jarFile.getInputStream(jarEntry);
				} catch (Exception e) {
				}
			}
			return stream;
		}
	}

	/**
	 * Returns null when the file is not found. Only the first image in the file is used, e.g. the
	 * first frame of an animated GIF.
	 */
	public Image loadImage(String name) {
		String folderName = getResourceName(ICON_FOLDER_NAME);

		InputStream is = this.classLoader.getResourceAsStream(folderName + "/"
				+ name);

		if (is == null) {
			return null;
		}

		ImageLoader loader = new ImageLoader();
		ImageData[] imageData = loader.load(is);

		return new Image(Display.getCurrent(), imageData[0]);
	}
	
	/**
	 * width and height are passed as the cursor's hotspot x and y.
	 */
	public Cursor loadCursor(String name,int width,int height) {
		String folderName = getResourceName(ICON_FOLDER_NAME);

		InputStream is = this.classLoader.getResourceAsStream(folderName + "/"
				+ name);

		if (is == null) {
			return null;
		}

		ImageLoader loader = new ImageLoader();
		ImageData[] imageData = loader.load(is);

		return new Cursor(Display.getCurrent(), imageData[0],width,height);
	}

	protected abstract String getResourceName(int resourceType);

	/**
	 * For package a.b this gives ".a.b.messages".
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
	 * For package a.b this gives "/a/b/icons".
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
