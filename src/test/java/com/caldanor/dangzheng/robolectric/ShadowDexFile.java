package com.caldanor.dangzheng.robolectric;

import dalvik.system.DexFile;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of DexFile: Robolectric runs the app from compiled classes, not from a dex, so
 * the entries are the class names found in the app's class folder.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

	@Implementation
	protected void __constructor__(String fileName) {
	}

	@Implementation
	protected Enumeration<String> entries() throws URISyntaxException {
		URL url = ShadowDexFile.class.getClassLoader().getResource("org/caldanor/android/client/Client.class");
		// Five parents up from Client.class (past client, android, caldanor, org) is the class
		// folder's root. Client must sit in that package and load from a folder, not a jar.
		File root = new File(url.toURI()).getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
		List<String> names = new ArrayList<String>();
		collect(root, "", names);
		return Collections.enumeration(names);
	}

	private static void collect(File dir, String prefix, List<String> names) {
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				collect(f, prefix + f.getName() + ".", names);
			} else if (f.getName().endsWith(".class")) {
				// This drops ".class", which is 6 letters, so org/a/B.class gives "org.a.B".
				names.add(prefix + f.getName().substring(0, f.getName().length() - 6));
			}
		}
	}
}
