/*
 * Scans one plugin directory, creating it if it is missing, for archives whose names end in .jar
 * or .zip in any letter case. Each archive gets its own class loader, and every entry whose name
 * ends in "pluginop.class" in any case is loaded and instantiated if it is an
 * ImageFactoryPluginOp. Each such plugin adds a KeyLabel to the name list, which always starts
 * with "None". All the work happens in the constructor; the getters return the arrays built then,
 * or null if the scan stopped before the end.
 */
package com.norvinor.mainlib.config;

import com.norvinor.operator.plugins.ImageFactoryPluginOp;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;


public final class PluginLoader {

	private String pluginDirectory = null;

	private Object[] pluginNames = null;

	private URL[] pluginUrls = null;

	/**
	 * Accepts every directory and any regular file whose absolute path ends in ".class" and
	 * contains no '$'; a '$' anywhere in the path, even in a folder name, rejects the file.
	 */
	private static final FileFilter CLASS_FILTER = new FileFilter() {
		public boolean accept(File pathname) {
			if (pathname.isDirectory())
				return true;
			if (!pathname.isFile())
				return false;
			String fileName = pathname.getAbsolutePath();
			if (fileName.endsWith(".class") == false)
				return false;
			if (fileName.indexOf((int) '$') >= 0)
				return false;
			return true;
		}
	};

	public PluginLoader(String pluginDir) {
		pluginDirectory = pluginDir;
		loadPlugins();
	}

	private void loadPlugins() {
		try {
			File dir = new File(pluginDirectory);
			if (dir.exists() == false) {
				// mkdir creates only the last path element; if the parent is missing, the
				// existence check below ends the scan and leaves both arrays null.
				dir.mkdir();
			}
			if (dir.exists() == false || dir.isDirectory() == false) {
				return;
			}
			File[] files = dir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					name = name.toLowerCase();
					if (name.endsWith(".jar") || name.endsWith(".zip")) {
						return true;
					}
					return false;
				}
			});
			if (files == null) {
				return;
			}
			List<URL> pluginURLs = new ArrayList<URL>();
			List<Object> pluginNameList = new ArrayList<Object>();
			pluginNameList.add("None");
			for (int i = 0; i < files.length; ++i) {
				// The URL is recorded before the archive is opened, so archives that fail to open
				// still appear in pluginUrls, just without names.
				URL pluginUrl = files[i].toURL();
				pluginURLs.add(pluginUrl);
				ZipFile zipFile;
				try {
					zipFile = new ZipFile(files[i], ZipFile.OPEN_READ);
				} catch (IOException ex) {
					ex.printStackTrace();
					continue;
				}
				URL[] urlList = { pluginUrl };
				// The loader sees only this archive plus its parent loader, so a plugin class
				// cannot see classes in other plugin archives.
				ClassLoader newClassLoader = URLClassLoader
						.newInstance(urlList);
				try {
					for (Enumeration enum1 = zipFile.entries(); enum1
							.hasMoreElements();) {
						ZipEntry zipEntry = (ZipEntry) enum1.nextElement();
						String fileEntryName = zipEntry.getName();
						if (!(fileEntryName.toLowerCase())
								.endsWith("pluginop.class")) {
							continue;
						}
						// Removes the six characters of ".class" and turns slashes into dots; for
						// example, "a/b/BlurPluginOp.class" becomes "a.b.BlurPluginOp".
						String pluginClazzName = fileEntryName.substring(0,
								fileEntryName.length() - 6);
						pluginClazzName = pluginClazzName.replace('/', '.');
						try {
							Class<?> clazz = newClassLoader
									.loadClass(pluginClazzName);
							if (ImageFactoryPluginOp.class
									.isAssignableFrom(clazz)) {
								ImageFactoryPluginOp pluginInstance = null;
								try {
									// Needs an accessible no-argument constructor; any failure is
									// printed and the entry is skipped.
									pluginInstance = (ImageFactoryPluginOp) clazz
											.newInstance();
								} catch (IllegalAccessException ex) {
									ex.printStackTrace();
									continue;
								} catch (InstantiationException ex) {
									ex.printStackTrace();
									continue;
								} catch (NoClassDefFoundError ex) {
									ex.printStackTrace();
									continue;
								} catch (Exception ex) {
									ex.printStackTrace();
									continue;
								}
								KeyLabel label = new KeyLabel(pluginInstance
										.getPluginName(), pluginClazzName);
								// Duplicates are dropped only as far as KeyLabel.equals treats two
								// labels as equal.
								if (!pluginNameList.contains(label)) {
									pluginNameList.add(label);
								}
							}
						} catch (Exception ex) {
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					try {
						zipFile.close();
					} catch (IOException e) {
					}
				}
			}
			// These arrays are assigned only when the whole scan finishes without an uncaught
			// exception.
			pluginNames = pluginNameList.toArray();
			pluginUrls = pluginURLs.toArray(new URL[pluginURLs.size()]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final URL[] getPluginUrls() {
		return pluginUrls;
	}

	public final Object[] getPluginNames() {
		return pluginNames;
	}

	public final Object[] getPluginEntries() { return getPluginNames(); }
	public final Object[] getPluginsList() { return getPluginNames(); }
	public final URL[] getPluginsPath() { return getPluginUrls(); }
}
