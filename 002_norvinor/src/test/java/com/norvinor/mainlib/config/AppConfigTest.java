package com.norvinor.mainlib.config;

import static org.junit.Assert.assertEquals;

import com.norvinor.mainlib.tools.FileMenuItem;

import java.awt.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppConfigTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void keepsATypedValueAndARecentFileAcrossSaveAndLoad() {
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getRoot().getPath());
		try {
			AppConfig.load();
			AppConfig.put("di_backcolor", new Color(10, 20, 30));
			AppConfig.addRecentFile("/data/sample.jmv");
			AppConfig.save();
			AppConfig.put("di_backcolor", Color.white);
			AppConfig.load();
			assertEquals(new Color(10, 20, 30), AppConfig.getColor("di_backcolor"));
			assertEquals("/data/sample.jmv", ((FileMenuItem) AppConfig.getReopenItems().get(0)).getFilePath());
		} finally {
			System.setProperty("user.home", userHome);
		}
	}
}
