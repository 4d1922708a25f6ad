package com.zallevan.officehelper.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	// how AppUpdate.localUpdate reads the version back from a cached update file
	private static String versionAsLocalUpdateReadsIt(File f) {
		String path = f.getPath();
		return path.substring(path.lastIndexOf("_") + 1, path.indexOf(".apk"));
	}

	@Test
	public void updateFileNameCarriesTheVersionOfTheUrl() {
		File stub = FileUtil.getAppUpdateFile("http://stub.test:8080/files/update/officehelper_1.0.10.apk");
		assertEquals(new File(FileUtil.getCacheFilePath() + "/apkUpdate/"), stub.getParentFile());
		assertEquals("1.0.10", versionAsLocalUpdateReadsIt(stub));

		assertEquals("2.3", versionAsLocalUpdateReadsIt(FileUtil.getAppUpdateFile("https://h.test/dl/app-release-2.3.apk?t=1_2")));
		assertEquals("0", versionAsLocalUpdateReadsIt(FileUtil.getAppUpdateFile("https://h.test/download?id=7")));
	}
}
