/*
 * Configures log4j from log4j.properties in the working directory when that file exists, and
 * otherwise from the log4j.properties at the class-path root.
 */
package ucs.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.PropertyConfigurator;

public abstract class Loging {

	public static void initialize(){
		String fileName = logFileName();
		File file = new File(fileName);
		URL configFileResource = null;
		if(file.exists()){
			try {
				// If the file cannot be turned into a URL, configFileResource stays null and the
				// class-path copy is used.
				configFileResource = file.toURL();
			} catch (MalformedURLException e) {
			}
		}
		if(configFileResource == null){
			String resource = "/log4j.properties";
			configFileResource = Loging.class.getResource(resource);
		}
		PropertyConfigurator.configure(configFileResource);
	}
	
	private static String logFileName() {
		String fileName = System.getProperty("user.dir");
		String fileSeparator = System.getProperty("file.separator");
		fileName += fileSeparator;
		fileName += "log4j.properties";
		return fileName;
	}	
	
}
