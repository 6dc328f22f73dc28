// Stand-in for LWUIT's com.sun.lwuit.util.Resources. A .res file here is a ZIP archive on the
// class path: each image is an entry named as the callers ask for it (for example
// "RMConnected.png" or "softbuttonbar") holding PNG (or JPEG) bytes; each theme is an entry
// "<name>.theme" in java.util.Properties format with the keys UIManager reads.
package com.sun.lwuit.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.sun.lwuit.Image;

public class Resources {
	private static final String THEME = ".theme";
	private final Hashtable<String, byte[]> m_Entries = new Hashtable<String, byte[]>();

	public static Resources open(String path) throws IOException {
		InputStream in = Resources.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException("no resource file " + path);
		}
		Resources r = new Resources();
		ZipInputStream zip = new ZipInputStream(in);
		try {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = zip.read(buf)) > 0;) {
					b.write(buf, 0, n);
				}
				r.m_Entries.put(e.getName(), b.toByteArray());
			}
		} finally {
			zip.close();
		}
		return r;
	}

	/** null if there is no such image. */
	public Image getImage(String name) {
		byte[] b = m_Entries.get(name);
		try {
			return b == null ? null : Image.createImage(new ByteArrayInputStream(b));
		} catch (IOException e) {
			return null;
		}
	}

	public String[] getThemeResourceNames() {
		Vector<String> names = new Vector<String>();
		for (String n : m_Entries.keySet()) {
			if (n.endsWith(THEME)) {
				names.add(n.substring(0, n.length() - THEME.length()));
			}
		}
		return names.toArray(new String[0]);
	}

	/** The theme's keys and values as Strings. */
	public Hashtable getTheme(String name) {
		Properties p = new Properties();
		byte[] b = m_Entries.get(name + THEME);
		if (b != null) {
			try {
				p.load(new ByteArrayInputStream(b));
			} catch (IOException e) {
				// a byte array does not fail to read
			}
		}
		return p;
	}
}
