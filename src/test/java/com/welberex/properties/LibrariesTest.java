/*
 * Tests for PropertiesLoader, WelberexProperties and JSONFactory, using files and zips built in a
 * temporary folder. Properties are read from plain files or zip entries in either key=value or XML
 * form. They are written back into a zip entry while the other entries are kept.
 * WelberexProperties takes them from one source: an explicit file, the APK or the manifest
 * meta-data.
 */
package com.welberex.properties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.alletra.gd2utils.JSONFactory;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {

	/**
	 * The entry path that holds the properties inside the test zips and the APK.
	 */
	static final String ENTRY = "META-INF/welberex.properties";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	File file(String text) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** A zip of entry names and their texts. */
	File zip(String... entries) throws Exception {
		File zip = folder.newFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Arguments are read as name-then-text pairs, so the count must be even.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return zip;
	}

	static String read(File zip, String entry) throws Exception {
		try (ZipFile zipFile = new ZipFile(zip); InputStream in = zipFile.getInputStream(zipFile.getEntry(entry))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String xml(String key, String value) {
		// Builds a Java XML properties document with a single entry; the key and value are
		// inserted without escaping, so they must contain no XML special characters.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
				+ "<properties><entry key=\"" + key + "\">" + value + "</entry></properties>\n";
	}

	@Test
	public void propertiesLoadFromFilesAndZipEntriesAndStoreIntoZips() throws Exception {
		assertEquals("kv", PropertiesLoader.loadPropertiesFromFile(file("server=kv\n")).getProperty("server"));
		assertEquals("xml", PropertiesLoader.loadPropertiesFromFile(file(xml("server", "xml"))).getProperty("server"));
		File zip = zip(ENTRY, "server=zip\n", "classes.dex", "dex");
		assertEquals("zip", PropertiesLoader.loadPropertiesFromZip(zip.getPath(), ENTRY).getProperty("server"));

		Properties stored = new Properties();
		stored.setProperty("server", "stored");
		assertTrue(PropertiesLoader.storePropertiesToZip(zip, ENTRY, stored));
		// Storing under a new name adds an entry, and storing under an existing name replaces it;
		// classes.dex survives both rewrites.
		assertTrue(PropertiesLoader.storePropertiesToZip(zip, "extra.properties", stored));
		assertEquals(stored, PropertiesLoader.loadPropertiesFromZip(zip.getPath(), ENTRY));
		assertEquals(stored, PropertiesLoader.loadPropertiesFromZip(zip.getPath(), "extra.properties"));
		assertEquals("dex", read(zip, "classes.dex"));

		// an archive cut off after its first entry fails mid-copy and is left as it was
		File cut = zip("classes.dex", "dex", ENTRY, "server=zip\n");
		byte[] cutBytes = Arrays.copyOf(Files.readAllBytes(cut.toPath()), 100);
		Files.write(cut.toPath(), cutBytes);
		assertFalse(PropertiesLoader.storePropertiesToZip(cut, ENTRY, stored));
		// Comparing raw bytes, rather than entries, shows that nothing of the failed rewrite
		// reached the file.
		assertArrayEquals(cutBytes, Files.readAllBytes(cut.toPath()));
	}

	@Test
	public void xmlIsChosenOverKeyValueAndWhatIsMissingGivesEmpty() throws Exception {
		Properties fromXml = PropertiesLoader.loadPropertiesFromFile(file(xml("server", "xml")));
		assertEquals(1, fromXml.size()); // its lines read as key=value too, but the XML result is taken
		assertEquals(fromXml, PropertiesLoader.loadPropertiesFromZip(zip(ENTRY, xml("server", "xml")).getPath(), ENTRY));

		// Each unreadable source gives an empty Properties rather than null or an exception: a
		// missing file, an empty file, a zip without the entry and a missing zip.
		assertTrue(PropertiesLoader.loadPropertiesFromFile(new File(folder.getRoot(), "missing")).isEmpty());
		assertTrue(PropertiesLoader.loadPropertiesFromFile(file("")).isEmpty());
		assertTrue(PropertiesLoader.loadPropertiesFromZip(zip("other", "x=1").getPath(), ENTRY).isEmpty());
		assertTrue(PropertiesLoader.loadPropertiesFromZip(new File(folder.getRoot(), "missing.zip").getPath(), ENTRY).isEmpty());
	}

	@Test
	public void welberexPropertiesTakeTheFileThenTheApkThenTheManifest() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putString("server", "manifest");
		metaData.putBoolean("debug", true);
		// The manifest meta-data is given server and debug values, and the APK path is pointed at
		// a zip whose entry sets server=apk, so the test can tell which source won.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		app.getApplicationInfo().sourceDir = zip(ENTRY, "server=apk\n").getPath();

		WelberexProperties.loadProperties(app);
		assertEquals("apk", WelberexProperties.getProperty("server"));
		// debug exists only in the manifest, and once the APK is chosen a key it lacks gives an
		// empty string, not null.
		assertEquals("", WelberexProperties.getProperty("debug")); // sources are not merged

		WelberexProperties.loadPropertiesFromFile(file("server=file\n"));
		// Loading an explicit file replaces the values taken from the APK.
		assertEquals("file", WelberexProperties.getProperty("server"));
	}

	@Test
	public void jsonFactoryMakesJsonOfAMap() throws Exception {
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("level", "3");
		data.put("hero", "goblin");
		JSONObject json = JSONFactory.getJSON(data);

		// Both map entries become string members of the object.
		assertEquals(2, json.length());
		assertEquals("goblin", json.getString("hero"));
		// A null map gives null rather than an empty object.
		assertNull(JSONFactory.getJSON(null));
	}
}
