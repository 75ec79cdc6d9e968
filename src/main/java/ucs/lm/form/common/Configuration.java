/*
 * Reads application settings from config.properties in the working directory and sets up log4j
 * logging. instance() creates one shared object and loads it on first use. getAcceptLanguage
 * builds an HTTP Accept-Language value from the default locale.
 */
package ucs.lm.form.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

public class Configuration {
	private static Configuration configuration = null;
	private Properties properties = null;

	public static Configuration instance() {
		if (configuration == null) {
			configuration = new Configuration();
			configuration.load();
		}
		return configuration;
	}

	/**
	 * A missing or unreadable file leaves properties empty, so each lookup falls back to its
	 * default.
	 */
	private void load() {
		File file = new File(System.getProperty("user.dir"), "config.properties"); //$NON-NLS-1$ //$NON-NLS-2$
		properties = new Properties();
		try (InputStream inputStream = new FileInputStream(file)) {
			properties.load(inputStream);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	public String serverURL() {
		// An unset or empty key falls back to the built-in server address.
		String s = properties.getProperty("serverURL"); //$NON-NLS-1$
		if (s == null || s.equals("")) { //$NON-NLS-1$
			s = "http://203.0.113.10:8080/license/"; //$NON-NLS-1$
		}
		return s;
	}

	private static String logFileName() {
		String fileName = System.getProperty("user.dir"); //$NON-NLS-1$
		String fileSeparator = System.getProperty("file.separator"); //$NON-NLS-1$
		fileName = new StringBuilder(fileName).append(fileSeparator).toString();
		fileName = new StringBuilder(fileName).append("log4j.properties").toString(); //$NON-NLS-1$
		return fileName;
	}

	/**
	 * Prefers log4j.properties in the working directory; if it is absent or cannot become a URL,
	 * the classpath copy is used.
	 */
	public static void initLoging() {
		String fileName = Configuration.logFileName();
		File file = new File(fileName);
		URL configFileResource = null;
		if (file.exists()) {
			try {
				configFileResource = file.toURL();
			} catch (MalformedURLException e) {
			}
		}
		if (configFileResource == null) {
			String resource = "/log4j.properties"; //$NON-NLS-1$
			configFileResource = Configuration.class.getResource(resource);
		}
		PropertyConfigurator.configure(configFileResource);
	}
	
	/**
	 * The default locale comes first, then English with weight 0.5 unless they are equal. For
	 * example, fr_FR gives "fr-fr,en;q=0.5", en_US gives "en-us,en;q=0.5", and plain en gives
	 * "en".
	 */
	public String getAcceptLanguage(){
	    List<Locale> locales = new ArrayList<Locale>();
        Locale defaultLocale = Locale.getDefault();
        locales.add(defaultLocale);
       
        Locale eng = Locale.ENGLISH;
        if(!eng.equals(defaultLocale)){
           locales.add(eng);
        }
        StringBuffer sb = new StringBuffer();
        
        for(Locale l : locales){
        	if(sb.length() > 0){
                  sb.append(',');
            } 
            sb.append(l.getLanguage());
            String country = l.getCountry();
            if(country.length() > 0){
            	sb.append('-');
                sb.append(country.toLowerCase());
            }
            if(!defaultLocale.equals(l)){
            	sb.append(";q=0.5"); //$NON-NLS-1$
    		}
    	}
        return sb.toString();
	}

}
