package com.welberex.properties;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Reads properties in either XML or key=value format from a file or a zip entry, and writes
 * properties back into a zip.
 */
public class PropertiesLoader {
	
	private static final String TAG = PropertiesLoader.class.getSimpleName();
	
	/**
	 * Never returns null; a null, missing or unparseable file gives empty Properties. Both formats
	 * are tried, and the XML result wins whenever it has any key.
	 */
	public static Properties loadPropertiesFromFile(File file) {
		Properties properties = new Properties();
		Properties propertiesXML = new Properties();
		Properties propertiesKeyValue = new Properties();
		
		if (file != null) {
			try (InputStream inputStream = new FileInputStream(file)) {
				propertiesXML.loadFromXML(inputStream);
			} catch (InvalidPropertiesFormatException e) {
				// not XML, the key-value format is tried next
			} catch (FileNotFoundException e) {
				Log.w(TAG, "Failed to load properties from file : Properties file not found");
				return properties;
			} catch (IOException e) {
				// ignored
			}
			
			try {
				// The file is opened again because the XML attempt has already consumed the first
				// stream.
				InputStream inputStream = new FileInputStream(file);
				propertiesKeyValue.load(inputStream);
				inputStream.close();
			} catch (FileNotFoundException e) {
				Log.w(TAG, "Failed to load properties from file : Properties file not found");
				return properties;
			} catch (IOException e) {
				// ignored
			}
			
			try {
				// Empty results from both formats are treated as a format error, so the caller
				// gets empty Properties.
				if(propertiesXML.isEmpty() && propertiesKeyValue.isEmpty()) {
					throw new InvalidPropertiesFormatException("Invalid properties format or empty");
				}
				properties = (!propertiesXML.isEmpty()) ? propertiesXML : propertiesKeyValue;
				Log.d(TAG, "Properties successfully loaded");
			} catch (InvalidPropertiesFormatException e) {
				Log.w(TAG, "Failed to load properties from file : Invalid properties format or empty");
			}
		}
		return properties;
	}

	/**
	 * Same contract as loadPropertiesFromFile, applied to the entry filePath inside the zip at
	 * zipPath, such as the installed APK.
	 */
	public static Properties loadPropertiesFromZip(String zipPath, String filePath) {
			Properties properties = new Properties();
			Properties propertiesXML = new Properties();
			Properties propertiesKeyValue = new Properties();
			try {
				ZipFile zipFile = new ZipFile(new File(zipPath));
				try {
					ZipEntry zipEntry = zipFile.getEntry(filePath);
					if (zipEntry == null) {
						// A missing entry is sent to the FileNotFoundException handler below,
						// which logs it and leaves the result empty.
						throw new FileNotFoundException();
					}
					
					InputStream inputStream = null;
					
					try {
						inputStream = zipFile.getInputStream(zipEntry);
						propertiesXML.loadFromXML(inputStream);
						inputStream.close();
					} catch (InvalidPropertiesFormatException e) {
						// not XML, the key-value format is tried next
					} catch (IOException e) {
						// ignored
					} 
					
					try {
						// A new stream is needed for the entry, because the XML attempt has
						// already read the first one.
						inputStream = zipFile.getInputStream(zipEntry);
						propertiesKeyValue.load(inputStream);
						inputStream.close();
					} catch (IOException e) {
						// ignored
					}
					
					if(propertiesXML.isEmpty() && propertiesKeyValue.isEmpty()) {
						throw new InvalidPropertiesFormatException("Invalid properties format or empty");
					}
					properties = (!propertiesXML.isEmpty()) ? propertiesXML : propertiesKeyValue;
					Log.d(TAG, "Properties successfully loaded");
				} catch (FileNotFoundException e) {
					Log.w(TAG, "Failed to load properties from file : Properties file not found");
				} catch (InvalidPropertiesFormatException e) {
					Log.w(TAG, "Failed to load properties from file : Invalid properties format or empty");
				}
				zipFile.close();
			} catch (ZipException e) {
				Log.w(TAG, "Failed access zipFile : ZipException occured");
				e.printStackTrace();
			} catch (IOException e) {
				Log.w(TAG, "Failed access zipFile : IOException occured");
				e.printStackTrace();
			}
			return properties;
	}
	
	/**
	 * Rewrites zipFile with the entry propsFile replaced by props, or appends that entry if it is
	 * absent, copying all other entries. Returns false if the original cannot be moved aside or on
	 * an I/O error, after which the original is moved back.
	 */
	public static boolean storePropertiesToZip(File zipFile, String propsFile, Properties props) {
		File tempFile = null;
		ZipInputStream zin = null;
		ZipOutputStream out = null;
		try {
			// get a temp file
		    tempFile = File.createTempFile(zipFile.getName(), null);
		    // delete it, otherwise you cannot rename your existing zip to it.
		    tempFile.delete();
		    
		    // The original archive becomes the input. If the rename fails, the zip file itself is
		    // left unchanged.
		    boolean renameOk = zipFile.renameTo(tempFile);
		    if (!renameOk) {
		    	Log.w(TAG, "Moving to temp file failed");
		    	return false;
		    }
		    byte[] buf = new byte[1024];

		    zin = new ZipInputStream(new FileInputStream(tempFile));
		    out = new ZipOutputStream(new FileOutputStream(zipFile));
		    
		    ZipEntry entry = null;
		    boolean propsUpdated = false;
		    while ((entry = zin.getNextEntry()) != null) {
		        String name = entry.getName();
		        // Add ZIP entry to output stream.
		        if (name.equalsIgnoreCase(propsFile)){
		        	Log.d(TAG, "Props file found, updating");
		            out.putNextEntry(new ZipEntry(propsFile));
		            props.store(out, null);
		            out.closeEntry();
		            propsUpdated = true;
		        }
		        else {
		        	// Only the entry name is carried over; the data is copied into a new entry
		        	// with default settings.
		        	out.putNextEntry(new ZipEntry(name));
			        // Transfer bytes from the ZIP file to the output file
			        int len;
			        while ((len = zin.read(buf)) > 0) {
			            out.write(buf, 0, len);
			        }
			        out.closeEntry();
		        }
		        
		    }
		    // No matching entry was found, so the properties are appended as a new entry at the
		    // end.
		    if (!propsUpdated){
		    	Log.d(TAG, "No props file found, writing new props file");
		    	out.putNextEntry(new ZipEntry(propsFile));
	            props.store(out, null);
	            out.closeEntry();
		    }
		    // Complete the ZIP file
		    zin.close();
		    out.close();
		    tempFile.delete();
			return true;
		} catch (IOException e) {
			Log.w(TAG, "Error while storing poperties");
			// The partly written zip is dropped and the original is moved back from the temp file.
			try {
				if (zin != null) zin.close();
				if (out != null) out.close();
			} catch (IOException closeError) {
				// the original is moved back all the same
			}
			if (tempFile != null) {
				zipFile.delete();
				tempFile.renameTo(zipFile);
			}
		}
		return false;
		
	}
}
