package util;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The settings of a package, kept in a properties file.
 *
 * <p>The defaults ship with the code as the classpath resource
 * <code>pkg/as/path/file</code>. The user's stored settings live in
 * <code>&lt;dir&gt;/file</code>, where dir is the system property
 * <code>props.dir</code> or else <code>~/.sama</code>; they are read over the
 * defaults, and {@link #storeProperties(String)} writes only them, never the
 * shipped file.
 *
 * <p>A list is kept under one key as comma separated values.
 */
public class PackageProperty {
	/** System property naming the folder of the user's settings files. */
	public static final String DIR_PROPERTY = "props.dir";

	private final Properties defaults = new Properties();
	private final Properties props = new Properties(defaults);
	private final File userFile;

	/**
	 * Reads the shipped settings of pkg/file, then the user's over them.
	 * A missing shipped file gives empty defaults.
	 */
	public PackageProperty(String pkg, String file) throws IOException {
		this(pkg, file, false);
	}

	/**
	 * As {@link #PackageProperty(String, String)}; with mustExist a missing
	 * shipped file throws a FileNotFoundException.
	 */
	public PackageProperty(String pkg, String file, boolean mustExist) throws IOException {
		String resource = pkg.replace('.', '/') + "/" + file;
		InputStream in = PackageProperty.class.getClassLoader().getResourceAsStream(resource);
		if (in == null) {
			if (mustExist)
				throw new FileNotFoundException("resource " + resource);
		}
		else {
			try { defaults.load(in); }
			finally { in.close(); }
		}
		String dir = System.getProperty(DIR_PROPERTY,
			System.getProperty("user.home") + File.separator + ".sama");
		userFile = new File(dir, file);
		if (userFile.isFile()) {
			InputStream uin = new FileInputStream(userFile);
			try { props.load(uin); }
			finally { uin.close(); }
		}
	}

	/** Returns the value under key, or def when there is none. */
	public String getProperty(String key, String def) {
		return props.getProperty(key, def);
	}

	/** Returns the int under key, or def when it is missing or malformed. */
	public int intProperty(String key, int def) {
		try { return Integer.parseInt(props.getProperty(key).trim()); }
		catch (Exception e) { return def; }
	}

	/** Returns the double under key, or def when it is missing or malformed. */
	public double doubleProperty(String key, double def) {
		try { return Double.parseDouble(props.getProperty(key).trim()); }
		catch (Exception e) { return def; }
	}

	/** Returns the float under key, or def when it is missing or malformed. */
	public float floatProperty(String key, float def) {
		try { return Float.parseFloat(props.getProperty(key).trim()); }
		catch (Exception e) { return def; }
	}

	/** Returns true/false under key (any case), or def for anything else. */
	public boolean booleanProperty(String key, boolean def) {
		String value = props.getProperty(key, "").trim();
		if (value.equalsIgnoreCase("true")) return true;
		if (value.equalsIgnoreCase("false")) return false;
		return def;
	}

	/**
	 * Returns the colour kept under key as an integer RGB (decimal, or hex as
	 * 0xRRGGBB or #RRGGBB), or def when it is missing or malformed.
	 */
	public Color getColorInt(String key, Color def) {
		try { return new Color(Integer.decode(props.getProperty(key).trim()).intValue()); }
		catch (Exception e) { return def; }
	}

	/** Returns the comma separated list under key; an empty array when there is none. */
	public String[] stringArrayProperty(String key) {
		ArrayList list = new ArrayList();
		String value = props.getProperty(key);
		if (value != null) {
			String[] items = value.split(",");
			for (int i = 0; i < items.length; i++)
				if (items[i].trim().length() > 0) list.add(items[i].trim());
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	/** Puts value first in the list under key, dropping an equal entry further down. */
	public void insertStringProperty(String key, String value) {
		String[] old = stringArrayProperty(key);
		StringBuffer buffer = new StringBuffer(value.trim());
		for (int i = 0; i < old.length; i++)
			if (!old[i].equals(value.trim())) buffer.append(',').append(old[i]);
		props.setProperty(key, buffer.toString());
	}

	/** Saves the user's settings (not the shipped defaults) to the user's file. */
	public void storeProperties(String header) throws IOException {
		File dir = userFile.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs())
			throw new IOException("cannot create " + dir);
		OutputStream out = new FileOutputStream(userFile);
		try { props.store(out, header); }
		finally { out.close(); }
	}
}
