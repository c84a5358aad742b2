/*
 * Collects configuration values from up to three sources held in static fields and serves them by
 * key. loadProperties fills the manifest and APK sources, while loadPropertiesFromFile replaces
 * the file source on every call; getProperty then picks one source by fixed precedence.
 */
package com.welberex.properties;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.Properties;

/**
 * Three property sources. getProperty reads only the first non-empty one: an explicit file, then
 * META-INF/welberex.properties inside the APK, then manifest meta-data. Keys are never merged across
 * sources.
 */
public class WelberexProperties {
	
	private static final String TAG = WelberexProperties.class.getSimpleName();
	
	private static final String WELBEREX_PROPERTIES_PATH = "META-INF/welberex.properties";
	
	private static Properties propertiesFromAPKMetaInf = null;
	private static Properties propertiesFromManifestMetaInf = null;
	private static Properties propertiesFromFile = null;
	
	/**
	 * Each source is loaded only while its field is null, so repeated calls never refresh values;
	 * the file source is not touched here.
	 */
	public static void loadProperties(Context context) {
		if (propertiesFromManifestMetaInf == null) {
			propertiesFromManifestMetaInf = loadPropertiesFromManifestMetaInf(context);
		}
		if (propertiesFromAPKMetaInf == null) {
			propertiesFromAPKMetaInf = loadPropertiesFromAPK(context);
		}
	}
	
	private static Properties loadPropertiesFromAPK(Context context) {
		// sourceDir is the path of the installed APK, which is read as a zip to find the
		// properties entry.
		String APKPath = context.getApplicationInfo().sourceDir;
		return PropertiesLoader.loadPropertiesFromZip(APKPath, WELBEREX_PROPERTIES_PATH);
	}
	
	public static void loadPropertiesFromFile(File file) {
		// A missing or unreadable file yields empty Properties, which getProperty skips in favour
		// of the next source.
		propertiesFromFile = PropertiesLoader.loadPropertiesFromFile(file);
	}
	
	private static Properties loadPropertiesFromManifestMetaInf(Context context) {
		Properties properties = new Properties();
		try {
			Bundle bundle = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// metaData is null when the manifest declares no meta-data
			if (bundle != null) {
				for (String key : bundle.keySet()) {
					// String.valueOf turns non-string meta-data such as an integer 5 into "5";
					// values whose text is empty are skipped.
					if(!String.valueOf(bundle.get(key)).isEmpty()) {
						properties.put(key, String.valueOf(bundle.get(key)));
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Could not find self package application info! Something weird happened");
			e.printStackTrace();
		}
		// If the package lookup fails, the empty set is returned and getProperty skips this
		// source.
		return properties;
	}
	
	public static String getProperty(String key) {
		// Example: if the file source holds only key a, asking for b returns "" even when the APK
		// source has b.
		String value = "";
		if(propertiesFromFile != null && !propertiesFromFile.isEmpty()) {
			value = propertiesFromFile.getProperty(key, "");
		} else if(propertiesFromAPKMetaInf != null && !propertiesFromAPKMetaInf.isEmpty()) {
			value = propertiesFromAPKMetaInf.getProperty(key, "");
		} else if(propertiesFromManifestMetaInf != null && !propertiesFromManifestMetaInf.isEmpty()) {
			value =  propertiesFromManifestMetaInf.getProperty(key, "");
		} else {
			Log.d(TAG, "Properties are empty or not loaded, for key: " + key);
		}
		return value;
	}
}
