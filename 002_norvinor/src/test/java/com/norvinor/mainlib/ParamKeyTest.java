package com.norvinor.mainlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norvinor.point.PointSampler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/** The slots of a saved project come back from the file under the same keys. */
public class ParamKeyTest {

	@Test
	public void slotsRoundTripThroughASavedProject() throws Exception {
		Object[] saved = new Object[ParamKey.values().length];
		saved[ParamKey.ZONE_LIST.getIndex()] = new ArrayList<String>(Arrays.asList("zone"));
		saved[ParamKey.GRID.getIndex()] = false; // what the saver stores without a grid
		File file = File.createTempFile("project", ".jmv");
		file.deleteOnExit();
		try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
			out.writeObject(NorviNorApp.FILE_HEADER);
			out.writeObject(saved);
		}
		Object[] read = ProjectFileHandler.loadProject(file.getPath());
		assertEquals(Arrays.asList("zone"), ParamKey.get(read, ParamKey.ZONE_LIST.getIndex(), ArrayList.class));
		assertNull(ParamKey.get(read, ParamKey.GRID.getIndex(), PointSampler.class));
		assertEquals(NorviNorApp.FILE_HEADER, ParamKey.getVersion(read));
	}
}
